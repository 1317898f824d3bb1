/*
 * Runs the library the way a host does. wire sets the global sub-application names and config
 * root, registers the context object classes, and builds the context of the first sub-application.
 * catalog then fetches the attribute catalog from that context, so it must be called after wire.
 * main adds two attributes to the catalog and builds six name and load rows. It shows them through
 * a computed table model wrapped in a managed one, both driven by the "devices" table config, with
 * a simple filter and paging. Finally it reads a filter from routers.xml under the config root and
 * prints the name of each source row that the filter evaluates to true.
 */
package com.rendato.spectrum.app.example;

import com.rendato.spectrum.app.host.CatalogAttributeConfig;
import com.rendato.spectrum.app.host.FileConfigFileParser;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeFilterEvaluationContext;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParser;
import com.rendato.spectrum.app.util.attribute.ExpressionNodeAttrFilterExtractor;
import com.rendato.spectrum.app.util.config.ApplicationConfig;
import com.rendato.spectrum.app.util.config.ConfigFileParser;
import com.rendato.spectrum.app.util.config.OnlineHelpFactory;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextCleanUpManager;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.context.PrefixContextFilter;
import com.rendato.spectrum.app.util.preferences.DefaultPreferenceManager;
import com.rendato.spectrum.app.util.preferences.GenericListFilterPreference;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.security.DefaultUserSecurityManager;
import com.rendato.spectrum.app.util.security.ModelPrivilegeSecurity;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.DefaultManagedTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModelRenderContext;
import com.rendato.spectrum.app.util.table.TableModelParseContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.ComputedTableModel;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.ExpressionNode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the library the way a host application does.
 */
public class Example
{
	/** the sub-applications of the example */
	public static final String[] SUB_APPS = { "example", "topo", "common" };

	/** the attributes of the example's rows: the model name and a load in percent */
	private static final Integer NAME = Integer.valueOf(0x1006e), LOAD = Integer.valueOf(0x10002);

	/**
	 * Registers the library's context objects and the host's stand-ins, and gives the
	 * context of the first sub-application.
	 * @param configRoot the directory that holds the config files, one folder a sub-application
	 */
	public static DefaultApplicationContext wire(String configRoot)
	{
		// The sub-application names and the config root are stored as global values before any
		// context object is registered or requested; the root goes under the parameter name that
		// FileConfigFileParser defines.
		DefaultApplicationContext.setDefaultSubAppNames(SUB_APPS);
		DefaultApplicationContext.setGlobalParameter(FileConfigFileParser.CONFIG_ROOT_PARAMETER_NAME, configRoot);
		// Each registration binds an attribute name to a class; the parser and the attribute
		// config are bound to the host's classes, and catalog relies on that binding when it
		// casts.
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
		// This class is registered through a PrefixContextFilter, whose prefix is the context name
		// generated for an empty string, rather than under one fixed name.
		ContextFactory.registerContextObject(new PrefixContextFilter(
			GenericListFilterPreference.generateContextName(""), GenericListFilterPreference.class));
		// SUB_APPS[0] is "example", which is also the folder that main reads routers.xml from.
		return new DefaultApplicationContext(SUB_APPS[0]);
	}

	/**
	 * Gives the host's attribute catalog of a context, to be filled.
	 */
	public static CatalogAttributeConfig catalog(ApplicationContext context) throws Exception
	{
		// The cast holds only because wire bound AttributeConfig.ATTRIBUTE_NAME to
		// CatalogAttributeConfig; any other binding throws ClassCastException.
		return (CatalogAttributeConfig) ContextFactory.getContextObject(AttributeConfig.ATTRIBUTE_NAME,
			AttributeConfig.ATTRIBUTE_SCOPE, context);
	}

	/**
	 * Shows the table "devices" over a few rows, filtered, sorted and paged, and the rows that
	 * the filter "routers" matches.
	 * @param args the config root directory (default example/config)
	 */
	public static void main(String[] args) throws Exception
	{
		// Without an argument, the root is resolved against the working directory.
		String root = args.length > 0 ? args[0] : "example/config";
		DefaultApplicationContext context = wire(root);
		CatalogAttributeConfig catalog = catalog(context);
		// The declared value types match what each row appends: a String name, then an Integer
		// load.
		catalog.addAttribute(NAME, "Model Name", "Text String", String.class);
		catalog.addAttribute(LOAD, "Load", "Integer", Integer.class);

		TableConfigFactory tables = (TableConfigFactory) ContextFactory.getContextObject(
			TableConfigFactory.ATTRIBUTE_NAME, TableConfigFactory.ATTRIBUTE_SCOPE, context);
		TableConfig config = tables.newInstance("devices", new TableModelParseContext(), context);

		List rows = new ArrayList();
		String[] names = { "router-1", "switch-1", "router-2", "hub-1", "router-3", "switch-2" };
		int[] loads = { 85, 20, 55, 5, 40, 90 };
		for (int i = 0; i < names.length; i++)
		{
			// Each row is identified by its name and appends values in the order NAME, LOAD, which
			// must match the attribute list passed to the source model.
			ObjectRowList row = new ObjectRowList(names[i]);
			row.append(names[i]);
			row.append(Integer.valueOf(loads[i]));
			rows.add(row);
		}
		// The attribute list fixes the source columns: column 0 holds the name and column 1 the
		// load, which is why the filter loop prints getValueAt(i, 0).
		DefaultAttributeTableModel source = new DefaultAttributeTableModel(context, Arrays.asList(NAME, LOAD), rows);
		DefaultManagedTableModel table = new DefaultManagedTableModel(
			new ComputedTableModel(source, config.getColumnList(), new TableModelRenderContext()),
			config, new ManagedTableModelRenderContext());
		table.setSimpleFilter("All", "hub", 1, false);
		// The page size comes from the table config's default page preference, so the page count
		// depends on the config files.
		table.setPageSize(config.getDefaultPagePreference().getPageSize());
		System.out.println(config.getTitleTag() + ", without hubs, " + table.getPageCount() + " pages:");
		for (int page = 0; page < table.getPageCount(); page++)
		{
			// The current page is set before any rows are read, so the row loop reads the rows of
			// this page.
			table.setCurrentPage(page);
			System.out.println("page " + (page + 1));
			for (int r = 0; r < table.getRowCount(); r++)
			{
				StringBuffer line = new StringBuffer();
				for (int c = 0; c < table.getColumnCount(); c++)
				{
					// The first column is prefixed with two spaces and each later one with " | ",
					// giving lines such as "  A=x | B=y".
					line.append(c == 0 ? "  " : " | ").append(table.getColumnName(c)).append('=').append(table.getValueAt(r, c));
				}
				System.out.println(line);
			}
		}

		// The file is root/example/routers.xml, and its bytes are decoded as UTF-8.
		String filterXml = new String(Files.readAllBytes(new File(root, SUB_APPS[0] + "/routers.xml").toPath()), "UTF-8");
		ExpressionNode filter = new ExpressionNodeAttrFilterExtractor(new AttributeFilterParser(filterXml, null), context).extract();
		System.out.println("Filter " + filter + " matches:");
		// This loop walks the unfiltered, unpaged source model, so the hub row and rows on every
		// page are tested too.
		for (int i = 0; i < source.getRowCount(); i++)
		{
			AttributeFilterEvaluationContext row = new AttributeFilterEvaluationContext(source.getRowAt(i), source.getAttrColumnMap());
			// Boolean.TRUE.equals counts a null or non-Boolean result as no match instead of
			// throwing.
			if (Boolean.TRUE.equals(filter.evaluate(row)))
			{
				System.out.println("  " + source.getValueAt(i, 0));
			}
		}
	}
}
