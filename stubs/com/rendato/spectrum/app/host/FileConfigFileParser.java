/* Stand-in for the host application's config file parser (the host is not part of this library and is not available here): written from this library's callers. */
package com.rendato.spectrum.app.host;

import com.rendato.spectrum.app.util.config.ConfigFileParser;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.omg.CORBA.StringHolder;

/**
 * Reads and saves XML config files below a root directory, one folder per sub-application:
 * root/&lt;sub-app&gt;/&lt;name&gt;.xml. A file is searched in the given sub-application's folder, then in
 * the folder of the context's own sub-application, then in STANDARD_SEARCH_PATH_ARRAY ("topo",
 * "common"); the first hit wins.
 */
public class FileConfigFileParser implements ConfigFileParser
{
	/** Global context parameter naming the config root directory. */
	public static final String CONFIG_ROOT_PARAMETER_NAME = "com.rendato.spectrum.app.host.configRoot";

	private static final String XML_EXT = ".xml";

	private final File root;
	private boolean started;

	/**
	 * Constructor used by ContextFactory; reads the root directory from the global parameter
	 * CONFIG_ROOT_PARAMETER_NAME.
	 */
	public FileConfigFileParser(ApplicationContext context, String id)
	{
		root = new File(context.getPathParameter(CONFIG_ROOT_PARAMETER_NAME, ApplicationContext.GLOBAL_SCOPE));
	}

	public void start(ApplicationContext context) throws ContextException
	{
		started = true;
	}

	public boolean isStarted()
	{
		return started;
	}

	public void stop()
	{
		started = false;
	}

	private static String stem(String name)
	{
		return name.endsWith(XML_EXT) ? name.substring(0, name.length() - XML_EXT.length()) : name;
	}

	/**
	 * Finds name in the search folders; stores the folder where it was found in found[0]. Returns
	 * null if absent and not mandatory.
	 */
	private File find(String name, String subApp, ApplicationContext ctx, boolean mandatory, String[] found)
		throws FileNotFoundException
	{
		Set<String> dirs = new LinkedHashSet<String>();
		dirs.add(subApp);
		dirs.add(ctx.getSubAppName());
		for (int i = 0; i < STANDARD_SEARCH_PATH_ARRAY.length; i++)
		{
			dirs.add(STANDARD_SEARCH_PATH_ARRAY[i]);
		}
		dirs.remove(null);
		String fileName = stem(name) + XML_EXT;
		for (String dir : dirs)
		{
			File f = new File(new File(root, dir), fileName);
			if (f.isFile())
			{
				found[0] = dir;
				return f;
			}
		}
		if (mandatory)
		{
			throw new FileNotFoundException("config file " + fileName + " not found under " + root + " in " + dirs);
		}
		return null;
	}

	private Document parse(String name, String subApp, ApplicationContext ctx, boolean mandatory, String[] found)
		throws Exception
	{
		File f = find(name, subApp, ctx, mandatory, found);
		return (f == null) ? null : new SAXBuilder().build(f);
	}

	public Element parseRootElement(String config_file_name, String sub_app_name, ApplicationContext app_context,
		boolean mandatory) throws Exception
	{
		return parseRootElement(config_file_name, sub_app_name, null, app_context, mandatory);
	}

	public Element parseRootElement(String config_file_name, String sub_app_name, StringHolder foundFileName,
		ApplicationContext app_context, boolean mandatory) throws Exception
	{
		String[] found = new String[1];
		Document doc = parse(config_file_name, sub_app_name, app_context, mandatory, found);
		if (foundFileName != null)
		{
			foundFileName.value = found[0];
		}
		return (doc == null) ? null : doc.getRootElement();
	}

	public Element[] parseRootElements(String[] config_file_names, String[] sub_app_names,
		ApplicationContext app_context, boolean mandatory) throws Exception
	{
		return parseRootElements(config_file_names, sub_app_names, null, app_context, mandatory);
	}

	/**
	 * config_sub_dirs, if not null, receives for each file the sub-application folder it was found in
	 * (null when not found).
	 */
	public Element[] parseRootElements(String[] config_file_names, String[] sub_app_names, String[] config_sub_dirs,
		ApplicationContext app_context, boolean mandatory) throws Exception
	{
		Element[] elems = new Element[config_file_names.length];
		String[] found = new String[1];
		for (int i = 0; i < elems.length; i++)
		{
			found[0] = null;
			Document doc = parse(config_file_names[i], sub_app_names[i], app_context, mandatory, found);
			elems[i] = (doc == null) ? null : doc.getRootElement();
			if (config_sub_dirs != null)
			{
				config_sub_dirs[i] = found[0];
			}
		}
		return elems;
	}

	public Document parseDocument(String config_file_name, String sub_app_name, ApplicationContext app_context,
		boolean mandatory) throws Exception
	{
		return parse(config_file_name, sub_app_name, app_context, mandatory, new String[1]);
	}

	/** Writes doc, or elem when doc is null, to f (UTF-8), creating missing folders. */
	private static void write(File f, Document doc, Element elem) throws Exception
	{
		f.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f))
		{
			XMLOutputter outputter = new XMLOutputter(Format.getRawFormat());
			if (doc != null)
			{
				outputter.output(doc, out);
			}
			else
			{
				outputter.output(elem, out);
			}
		}
	}

	public void saveRootElement(Element elem, File config_file) throws Exception
	{
		write(config_file, null, elem);
	}

	/**
	 * An absolute name is used as is; otherwise the file is root/&lt;context's sub-app, or
	 * "common"&gt;/&lt;name&gt;.xml.
	 */
	private File resolve(String name, ApplicationContext ctx)
	{
		File f = new File(name);
		if (f.isAbsolute())
		{
			return f;
		}
		String dir = ctx.getSubAppName();
		return new File(new File(root, (dir != null) ? dir : ApplicationContext.COMMON_APP_NAME), stem(name) + XML_EXT);
	}

	public void saveRootElement(Element elem, String config_file_name, ApplicationContext app_context) throws Exception
	{
		write(resolve(config_file_name, app_context), null, elem);
	}

	public void saveDocument(Document doc, String config_file_name, ApplicationContext app_context) throws Exception
	{
		write(resolve(config_file_name, app_context), doc, null);
	}
}
