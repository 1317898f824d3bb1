package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.config.ConfigFileParser;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Renderer that gives the value of a named parameter read from
 * a configuration file
 */
public class ConfigParamRenderer extends DefaultRenderer {
	private String fileName = "UNSET";
	private String appName = "UNSET";
	private String paramName = "UNSET";
	/**
	 * Static cache shared by all instances, keyed by file name only. The appName used on the first
	 * parse of a file decides its contents.
	 */
	private static HashMap fileMap = null;
	
	public ConfigParamRenderer() {
		super();
		// Every new instance replaces the shared cache, so all files are parsed again afterwards.
		fileMap = new HashMap();
	}
	
	/**
	 * @return Returns the fileName.
	 */
	public String getFileName() {
		return fileName;
	}
	/**
	 * @param fileName The fileName to set.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getAppName() {
		return appName;
	}
	
	/**
	 * @param appName The appName to set.
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	/**
	 * @return Returns the paramName.
	 */
	public String getParamName() {
		return paramName;
	}
	/**
	 * @param paramName The paramName to set.
	 */
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	/**
     * @param source is a source object (often a String).
     * @param context is the default context.  The object
     * implementing the context interface carries together
     * the utility functions we need in order to process expressions,
     * and the application context we need in order to retrieve other
     * attribute values.
     * @return the value of the parameter in the configuration file, or null.
     */
    public Object render(Object source, RenderContext context) throws RenderException {
    	Object retval = null;
		// For a cached file, a missing parameter yields null.
		if (fileMap.containsKey(fileName)) 
		{
			HashMap paramMap = (HashMap)fileMap.get(fileName);
			retval = paramMap.get(paramName);
		}
		else
		{
			try {
				// On any failure the error is printed and null is returned. The file is not
				// cached, so the next call tries again.
				parseFile(fileName, appName, context.getApplicationContext());
				HashMap paramMap = (HashMap)fileMap.get(fileName);
				retval = paramMap.get(paramName);
			}
			catch (ContextException ce) {
				System.err.println("Error retrieving ConfigFileParser for ConfigParamRenderer.");
			}
			catch (Throwable e) {
				System.err.println("Exception while rendering value." + e.toString());
			} 
		}
        return retval;
    }
    
    public Class getRenderedClass(RenderContext context)
    {
        return String.class;
    }
    
    private static void parseFile(String file_name, String app_name, ApplicationContext appContext) throws Throwable {
    	// The parser is looked up in the "global" scope.
    	ConfigFileParser parser = (ConfigFileParser)ContextFactory.getContextObject("com.rendato.spectrum.app.util.config.configFileParser","global", appContext);
    	Element root = parser.parseRootElement(file_name, app_name, appContext, true);
    	if (fileMap == null) fileMap = new HashMap();
    	List children = root.getChildren();
    	HashMap paramMap = new HashMap(); 
    	Iterator iter = children.iterator();
    	while (iter.hasNext()) 
    	{
    		Element elem = (Element)iter.next();
    		// Only direct children of the root with non-blank trimmed text are kept, so blank
    		// parameters count as absent.
    		if (!elem.getTextTrim().equals("")) paramMap.put(elem.getName(),elem.getTextTrim());
    	}
    	// A file is cached even when it holds no parameters.
    	fileMap.put(file_name,paramMap);    
    }
    // checks to see if a value exists in the parameter file specified
    // by this renderer
	public static boolean checkParamStatus(String fileName, String appName, String paramName) {
		if (fileMap == null) fileMap = new HashMap();
		if (!fileMap.containsKey(fileName)) 
		{
			try {
				parseFile(fileName, appName, new DefaultApplicationContext());
			}
			catch (ContextException ce) {
				System.err.println("Error retrieving ConfigFileParser for ConfigParamRenderer.");
				return false;
			}
			catch (Throwable e) {
				System.err.println("Exception while rendering value." + e.toString());
				return false;
			}
		}
		HashMap paramMap = (HashMap)fileMap.get(fileName);
		return paramMap.containsKey(paramName);
	}
}
