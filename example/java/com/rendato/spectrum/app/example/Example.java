package com.rendato.spectrum.app.example;

import com.rendato.spectrum.app.host.CatalogAttributeConfig;
import com.rendato.spectrum.app.host.FileConfigFileParser;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.config.ApplicationConfig;
import com.rendato.spectrum.app.util.config.ConfigFileParser;
import com.rendato.spectrum.app.util.config.OnlineHelpFactory;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextCleanUpManager;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.preferences.DefaultPreferenceManager;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.security.DefaultUserSecurityManager;
import com.rendato.spectrum.app.util.security.ModelPrivilegeSecurity;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;

/**
 * Starts the library the way a host application does.
 */
public class Example
{
	/** the sub-applications of the example */
	public static final String[] SUB_APPS = { "example", "topo", "common" };

	/**
	 * Registers the library's context objects and the host's stand-ins, and gives the
	 * context of the first sub-application.
	 * @param configRoot the directory that holds the config files, one folder a sub-application
	 */
	public static DefaultApplicationContext wire(String configRoot)
	{
		DefaultApplicationContext.setDefaultSubAppNames(SUB_APPS);
		DefaultApplicationContext.setGlobalParameter(FileConfigFileParser.CONFIG_ROOT_PARAMETER_NAME, configRoot);
		ContextFactory.registerContextObject(ConfigFileParser.ATTRIBUTE_NAME, FileConfigFileParser.class);
		ContextFactory.registerContextObject(AttributeConfig.ATTRIBUTE_NAME, CatalogAttributeConfig.class);
		ContextFactory.registerContextObject(RefConfigFactory.ATTRIBUTE_NAME, RefConfigFactory.class);
		ContextFactory.registerContextObject(ApplicationConfig.ATTRIBUTE_NAME, ApplicationConfig.class);
		ContextFactory.registerContextObject(OnlineHelpFactory.ATTRIBUTE_NAME, OnlineHelpFactory.class);
		ContextFactory.registerContextObject(TableConfigFactory.ATTRIBUTE_NAME, TableConfigFactory.class);
		ContextFactory.registerContextObject(UserSecurityManager.ATTRIBUTE_NAME, DefaultUserSecurityManager.class);
		ContextFactory.registerContextObject(ModelPrivilegeSecurity.ATTRIBUTE_NAME, ModelPrivilegeSecurity.class);
		ContextFactory.registerContextObject(PreferenceManager.ATTRIBUTE_NAME, DefaultPreferenceManager.class);
		ContextFactory.registerContextObject(ContextCleanUpManager.ATTRIBUTE_NAME, ContextCleanUpManager.class);
		return new DefaultApplicationContext(SUB_APPS[0]);
	}

	/**
	 * Gives the host's attribute catalog of a context, to be filled.
	 */
	public static CatalogAttributeConfig catalog(ApplicationContext context) throws Exception
	{
		return (CatalogAttributeConfig) ContextFactory.getContextObject(AttributeConfig.ATTRIBUTE_NAME,
			AttributeConfig.ATTRIBUTE_SCOPE, context);
	}

	public static void main(String[] args) throws Exception
	{
		DefaultApplicationContext context = wire(args.length > 0 ? args[0] : "example/config");
		CatalogAttributeConfig catalog = catalog(context);
	}
}
