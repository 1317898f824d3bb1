package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextObject;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;
import org.omg.CORBA.StringHolder;

/**
 * The interface to be provided by a parser that can read config data from
 * the config directory for a specified applicaton context.
 */
public interface ConfigFileParser extends ContextObject {

	/**
	 * A common default search path that can be used for some config files.
	 */
	public static final String[] STANDARD_SEARCH_PATH_ARRAY = {"topo", "common" };

	// an identifier for obtaining the ConfigFileParser from the ApplicationContext
	public static final String ATTRIBUTE_NAME = "com.rendato.spectrum.app.util.config.configFileParser";
	/**
	 * Scope that goes with ATTRIBUTE_NAME when the parser is stored in or fetched from the
	 * ApplicationContext. Both strings together form the lookup key, so every place that registers
	 * or obtains the parser must use the same pair. The value "global" is also the scope
	 * FieldConfig passes to ContextFactory.getContextObject when it fetches its security manager.
	 */
	public static final String ATTRIBUTE_SCOPE = "global";

	/**
	 * Get the root element for the specified config file from the config directory for the
	 * specified sub-app, using appContext to determine the deployed or autodeployed
	 * environment.  If config_file_name extends ".xml," it is truncated prior to config file
	 * search.  If a config file is not found, an exception will be thrown when mandatory is
	 * true and null will be returned when mandatory is false;
	 */
	public Element parseRootElement(String config_file_name,
									String sub_app_name,
									ApplicationContext app_context,
									boolean mandatory) throws Exception;
	/**
	 * Overloading to include name of found file in foundFileName
	 */
	public Element parseRootElement(String config_file_name,
									String sub_app_name,
									StringHolder foundFileName,
									ApplicationContext app_context,
									boolean mandatory) throws Exception;

	/**
	 * Get the root elements for the specified config files from the config directory for the
	 * specified sub-app, using appContext to determine the deployed or autodeployed
	 * environment.  If a config file is not found, an exception will be thrown when mandatory is
	 * true and null will be returned (and an "optional miss" logged) when mandatory is false;
	 */
	public Element[] parseRootElements(String[] config_file_names,
	                                   String[] sub_app_names,
									   ApplicationContext app_context,
									   boolean mandatory) throws Exception;
	/**
	 * Get the root elements for the specified config files from the specified config directory, using
	 * appContext to determine the deployed or autodeployed environment.  If a config file is not found,
	 * an exception will be thrown when mandatory is true and null will be returned (and an "optional miss"
	 * logged) when mandatory is false;
	 */
	public Element[] parseRootElements(String[] config_file_names,
	                                   String[] sub_app_names,
	                                   String[] config_sub_dirs,
									   ApplicationContext app_context,
									   boolean mandatory) throws Exception;

	/**
	 * Get the Document for the specified config file from the config directory for the
	 * specified sub-app, using appContext to determine the deployed or autodeployed
	 * environment.  If a config file is not found, an exception will be thrown when mandatory is
	 * true and null will be returned when mandatory is false;
	 */
	public Document parseDocument(String config_file_name, String sub_app_name, ApplicationContext app_context,
														boolean mandatory) throws Exception;

	/**
	 * Save a root Element into the specified config file
	 */
	public void saveRootElement(Element elem, File config_file) throws Exception;

	/**
	 * Save a root Element into the specified config file based on the ApplicationContext.
	 * The path to the config file will be resolved using ApplicationContext.resolveFilePath(),
	 * if necessary.
	 */
	public void saveRootElement(Element elem, String config_file_name, ApplicationContext app_context) throws Exception;

	/**
	 * Save a Document into the specified config file based on the ApplicationContext.
	 * The path to the config file will be resolved using ApplicationContext.resolveFilePath(),
	 * if necessary.
	 */
	public void saveDocument(Document doc, String config_file_name, ApplicationContext app_context) throws Exception;
}
