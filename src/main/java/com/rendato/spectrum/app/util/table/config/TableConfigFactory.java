/*
 * Builds per-user TableConfig objects as a context object whose lifecycle methods do nothing and
 * which always reports itself started. newInstance checks the user name from the request and the
 * table name, fetches the TableSpecification through the sub-application's reference config
 * factory, and wraps it in a TableConfig filtered for that user. Any failure along the way reaches
 * the caller as an IllegalArgumentException saying the table was not found.
 */
package com.rendato.spectrum.app.util.table.config;

import com.rendato.spectrum.app.util.config.AbstractConfigFactory;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.expression.parse.ParseContext;

public class TableConfigFactory
extends AbstractConfigFactory
implements ContextObject {

    public static final String ATTRIBUTE_NAME = "com.rendato.util.table.config.tableConfigFactory";
    public static final String ATTRIBUTE_SCOPE = "sub-application";

    public TableConfigFactory(
            ApplicationContext context,
            String id) {

        super(context, id);
    }

    public void start(ApplicationContext context)
    throws ContextException {
        // empty
    }

    public boolean isStarted() {
        return true;
    }

    public void stop() {
        // empty
    }

    public TableConfig newInstance(
            String table_name,
            ParseContext parse_context,
            ApplicationContext app_context)
    throws IllegalArgumentException {
        // Passes a null imposedSubAppName to the full overload.
        return newInstance(table_name, parse_context, app_context, null);
    }

    public TableConfig newInstance(
            String table_name,
            ParseContext parse_context,
            ApplicationContext app_context,
            String imposedSubAppName)
    throws IllegalArgumentException {


        // The user name is read from the request-scope parameter "user.name".
        String remote_user = app_context.getParameter("user.name", "request");

        // Checked in this order: null user, null table, empty user, empty table; the first failure
        // decides the message.
        if (remote_user == null) {

            throw new IllegalArgumentException("Null user name specified.");

        } else if (table_name == null) {

            throw new IllegalArgumentException("Null table name specified.");

        } else if (remote_user.length() < 1) {

            throw new IllegalArgumentException("Empty user name specified.");

        } else if (table_name.length() < 1) {

            throw new IllegalArgumentException("Empty table name specified.");

        }

        TableConfig table_config = null;
        try {

            // The reference factory is obtained from the sub-application scope of the given
            // context.
            RefConfigFactory refConfigFactory = (RefConfigFactory)
            ContextFactory.constructContextObject(
                    "com.rendato.util.config.refConfigFactory",
                    "sub-application",
                    app_context);

            TableSpecification table_spec = (TableSpecification)
                    refConfigFactory.getReferencedObject(table_name, parse_context, TableSpecification.class, imposedSubAppName);

            // A null specification leaves table_config null, which is reported below as not found.
            if (table_spec != null) {
                table_config = new TableConfig(table_spec, app_context);
            }
        } catch (Exception x) {
            // Exceptions, including a ConfigException from the TableConfig constructor, are only
            // printed here, so the caller sees just the not-found IllegalArgumentException that
            // follows.
            x.printStackTrace();
        }

        // Report the table as not found on any problem above
        if (table_config == null) {
            throw new IllegalArgumentException("Table config file " + table_name + " not found");
        }

        return table_config;
    }
}
