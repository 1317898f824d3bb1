package com.rendato.spectrum.app.util.table.config;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.expression.parse.ParseContext;

/**
 * The returned configuration differs per user. Column indexes in it refer to the user's filtered
 * column list, not to the full specification.
 */
public interface TableConfigFinder {

    /**
     * Return the table configuration for the specified table of the
     * given CsModel.  The table configuration will contain a different
     * set of columns depending upon which columns the user is authorized
     * to view.
     */
    TableConfig getTableConfig(
            CsModelHandle model_handle,
            ApplicationContext context,
            String table_name,
            ParseContext parse_context);

}
