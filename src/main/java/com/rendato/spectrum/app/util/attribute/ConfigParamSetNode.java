/*
 * Represents a filter node that names one configuration parameter by its config file name,
 * application name and parameter name. The three values are read from a JDOM element that must
 * have exactly three named children. They are written back as a config-param-set element, unless a
 * parser context supplies its own element. The node refers to no attributes, and two nodes are
 * equal when all three strings match.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;

import java.util.Collections;
import java.util.List;

import org.jdom.Element;

public class ConfigParamSetNode implements AttributeFilterNode
{
	/**
	 * When loaded from XML these hold trimmed element text; the no-argument constructor leaves all
	 * three null until the setters are called.
	 */
	private String fileName;
	private String appName;
	private String paramName;
	
	public ConfigParamSetNode(){
	}
	
	/**
	 * Throws ConfigException unless the element has exactly three children that supply all three
	 * names.
	 */
	public ConfigParamSetNode(Element root) throws ConfigException{
		fromXML(root);
	}
	
	public ConfigParamSetNode(String fileName, String appName, String paramName){
		this.fileName = fileName;
		this.appName = appName;
		this.paramName = paramName;
	}
	
	public ConfigParamSetNode(ConfigParamSetNode param){
		this.fileName = param.getFileName();
		this.appName = param.getAppName();
		this.paramName = param.getParamName();
	}
	
	/**
	 * The new node shares the same String references, which cannot change.
	 */
	public Object clone(){
		return new ConfigParamSetNode(fileName, appName, paramName);
	}

	/**
	 * Get the config file name 
	 * @return The config file name.
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Sets the config file name.
	 * @param fileName The config file name.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Gets the application name.
	 * @return The application name.
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * Sets the application name.
	 * @param appName The application name.
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * Gets the parameter name.
	 * @return The parameter name.
	 */
	public String getParamName() {
		return paramName;
	}

	/**
	 * Sets the parameter name.
	 * @param paramName The parameter name.
	 */
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}
	
	/*
	 * @see com.rendato.spectrum.app.util.attribute.AttributeFilterNode#getRefAttrList()
	 */
	public List getRefAttrList() {
		// Returns the shared immutable empty list, so callers cannot add to it.
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * Loads node from xml node
	 * @param root
	 * @throws ConfigException
	 */
	protected void fromXML(Element root) throws ConfigException{
		List params = root.getChildren();
		Element element; String k;
		// Checked before the loop, so four children that include the three needed names plus an
		// extra one are still rejected.
		if (params.size() != 3) throw new ConfigException("ConfigParamSetNode: missing parameter.");
		
		// Cleared first so that values from an earlier load cannot pass the null check below.
		this.fileName = null;
		this.appName = null;
		this.paramName = null;
		
		for(int i=0; i<params.size(); i++) {
			element = (Element)params.get(i);
			k = element.getName();
			// Unknown names are ignored, and a repeated name overwrites the earlier value; with
			// exactly three children, two config-file-name elements and one app-name leave
			// paramName null.
			if (k.equals("config-file-name")) {
				this.fileName = element.getTextTrim();
			} else if (k.equals("app-name")) {
				this.appName = element.getTextTrim();
			} else if (k.equals("param-name")) {
				this.paramName = element.getTextTrim();
			}
		}
		
		if ((this.fileName == null) || (this.appName == null) || (this.paramName == null)){
			throw new ConfigException("ConfigParamSetNode: missing parameter.");
		}
	}

	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.util.attribute.AttributeFilterNode#toXML(com.rendato.spectrum.app.util.attribute.AttributeFilterParserContext)
	 */
	public Element toXML(AttributeFilterParserContext pc) {
		Element parms = null, parm = null;
		
		// A null context, or a context that returns null, falls through to the default three-child
		// element.
		if (pc != null) {
			parms = pc.toXMLElement(this);
		}
		if (parms == null) {
			parms = new Element ("config-param-set");
			
			parm = new Element("config-file-name");
			parm.setText(this.fileName);
			parms.addContent(parm);

			parm = new Element ("app-name");
			parm.setText(this.appName);
			parms.addContent(parm);
			
			parm = new Element("param-name");
			parm.setText(this.paramName);
			parms.addContent(parm);
		}
		return parms;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Returns false for null or any other type, because instanceof is false for both.
		if (obj instanceof ConfigParamSetNode) {
			ConfigParamSetNode cpsn = (ConfigParamSetNode) obj;
			return this.fileName.equals(cpsn.getFileName())
			    && this.appName.equals(cpsn.getAppName())
			    && this.paramName.equals(cpsn.getParamName());
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return toString(""); 
	}

	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.util.attribute.AttributeFilterNode#toString(java.lang.String)
	 */
	public String toString(String indent) {
		// Null fields appear as the text null.
		return indent + "Configuration parameter " + paramName + " from config file " + fileName + " in application " + appName;
	}
}
