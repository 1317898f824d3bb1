/*
 * Gives one user's view of a TableSpecification: the constructor keeps only the columns the user
 * in the ApplicationContext is authorized for and works out a default column preference that
 * matches that reduced list. Most getters pass straight through to the specification. The
 * preference getters return clones, so callers can change them without altering the stored
 * defaults. Every column index used here, by preferences, by
 * getAttributeList(TableColumnPreference) and by the name map, is a position in the filtered
 * column list, not in the specification's list.
 */
package com.rendato.spectrum.app.util.table.config;

import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ConfigUtils;
import com.rendato.spectrum.app.util.config.ExtensibleViewConfig;
import com.rendato.spectrum.app.util.config.FilterConfig;
import com.rendato.spectrum.app.util.config.Orientation;
import com.rendato.spectrum.app.util.config.TemplateConfig;
import com.rendato.spectrum.app.util.config.TitledConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.TableColumnPreference;
import com.rendato.spectrum.app.util.table.TablePagePreference;
import com.rendato.spectrum.app.util.table.TableSortPreference;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TableConfig
extends ExtensibleViewConfig
implements TitledConfig {

    /**
     * Authorized columns only, in specification order; all column indexes in this class refer to
     * positions in this list.
     */
    private List columnList = null;

    private TableSpecification tableSpecification = null;

    /**
     * Either the specification's own default or a preference rebuilt against the filtered list;
     * assigned as a side effect of setupColumnList.
     */
    private TableColumnPreference defaultColumnPref = null;


    public TableConfig(TableSpecification aTableSpecification, ApplicationContext context)
    throws ConfigException {

        super(aTableSpecification);

        tableSpecification = aTableSpecification;
        // Must come after tableSpecification is assigned, because setupColumnList reads it and
        // also sets defaultColumnPref.
        columnList         = setupColumnList(context);
    }


    public String getSubAppName() {
        return tableSpecification.getSubAppName();
    }


    public String getName() {
        return tableSpecification.getName();
    }


    public String getTitleTag() {
        return tableSpecification.getTitleTag();
    }


    public Orientation getOrientation() {
        return tableSpecification.getOrientation();
    }


    public TableColumnPreference getDefaultColumnPreference() {
        // Cloned so a caller's changes cannot alter the default used for later calls; null only
        // when the stored preference is null.
        return (defaultColumnPref != null) ? (TableColumnPreference) defaultColumnPref.clone() : null;
    }


    public TablePagePreference getDefaultPagePreference() {
        TablePagePreference p = tableSpecification.getDefaultPagePreference();
        return (p != null) ? (TablePagePreference) p.clone() : null;
    }


    public TableSortPreference getDefaultSortPreference() {
        TableSortPreference p = tableSpecification.getDefaultSortPreference();
        if (p != null) {
            p = (TableSortPreference) p.clone();
            // The clone receives the name-to-position map of the authorized columns, so the sort
            // preference is tied to this filtered list.
            p.resetColumnList(getColumnNameMap());
        }
        return p;
    }


    public TemplateConfig getTableTemplate() {
        return tableSpecification.getTableTemplate();
    }


    public TemplateConfig getHeaderRowTemplate() {
        return tableSpecification.getHeaderRowTemplate();
    }


    public TemplateConfig getRowTemplate() {
        return tableSpecification.getRowTemplate();
    }


    public List getColumnList() {
        // Returns the internal list itself, so changes made by a caller affect this configuration.
        return columnList;
    }


    public FilterConfig getFilterConfig() {
        return tableSpecification.getFilterConfig();
    }


    public List getAttributeList() {
        return tableSpecification.getAttributeList();
    }


    public Set getAttributeSet() {
        return tableSpecification.getAttributeSet();
    }


    public long getLastModified() {
        return tableSpecification.getLastModified();
    }


    /**
     * Authorized columns keep their specification order. Any rejected column, hidden by default
     * or not, causes the default preference to be rebuilt, since the specification's indexes count
     * it.
     */
    private List setupColumnList(ApplicationContext context) {

        List fullColumnList = tableSpecification.getColumnList();
        List authColList = new ArrayList(fullColumnList.size());

        boolean newDefaultColumnPrefNeeded = false; //Default setting, get it from the TableSpec
        Iterator columnIter = fullColumnList.iterator();
        while (columnIter.hasNext()) {
            ColumnConfig next = (ColumnConfig) columnIter.next();
            // Authorization is checked per column against the given context.
            if (next.isUserAuthorizedFor(context)) {
                authColList.add(next);
            } else {
                newDefaultColumnPrefNeeded = true;
            }
        }
        // For example, spec columns A, B and C with B rejected give the list [A, C] and force a
        // rebuilt preference.
        defaultColumnPref = setupDefaultColumnPreference(newDefaultColumnPrefNeeded, authColList);
        return authColList;
    }


    private TableColumnPreference setupDefaultColumnPreference(
            boolean newDefaultColumnPrefNeeded,
            List authColList) {

        // When no column was rejected the two lists are identical, so the specification's
        // preference indexes still fit and it is used uncloned.
        TableColumnPreference columnPref = tableSpecification.getDefaultColumnPreference();
        if (newDefaultColumnPrefNeeded) {
            columnPref = new TableColumnPreference();

            // Hidden columns still advance the index so positions match columnList. For example, A
            // visible, C hidden, D visible gives addColumn(A, 0) and addColumn(D, 2).
            int column_index = 0;
            Iterator authColIter = authColList.iterator();
            while (authColIter.hasNext()) {
                ColumnConfig column_config = (ColumnConfig) authColIter.next();
                if (!column_config.isHiddenByDefault()) {
                    columnPref.addColumn(column_config.getName(), column_index);
                }
                column_index++;
            }
        }

        return columnPref;
    }




    /**
     * Returns the union of the attribute sets of the columns named in the preference, each source
     * index looked up in columnList. A null preference gives an empty list, the order follows the
     * HashSet and is unspecified, and an index beyond the filtered list throws
     * IndexOutOfBoundsException.
     */
    public List getAttributeList(TableColumnPreference columnPref) {

        Set attrSet = new HashSet();

        for (int i=0; columnPref != null && i < columnPref.getColumnCount(); i++) {
            int index = columnPref.getSourceColumnIndex(i);
            ColumnConfig columnConfig = (ColumnConfig) columnList.get(index);
            attrSet = ConfigUtils.mergeSets(attrSet, columnConfig.getAttributeSet());
        }

        return new ArrayList(attrSet);
    }


    public Map getColumnNameMap() {
        return getColumnNameMap(false);
    }


    /**
     * Maps each column name to its position in columnList. With onlyPrivileged, unprivileged
     * columns are left out but the rest keep their original positions, for example 0 and 2. A
     * repeated name keeps the later index, and an unnamed column is only logged.
     */
    public Map getColumnNameMap(boolean onlyPrivileged) {

        Map columnNameMap = new HashMap();

        int columnCount = columnList.size();
        for (int columnIndex=0; columnIndex < columnCount; columnIndex++) {

            ColumnConfig columnConfig = (ColumnConfig) columnList.get(columnIndex);
            String columnName = columnConfig.getName();

            if (columnName != null) {
                if (!onlyPrivileged || columnConfig.isUserPrivilegedFor()) {
                    columnNameMap.put(columnName, new Integer(columnIndex));
                }
            } else {
                //Shouldn't reach here, so only log it.
                ErrorLog.log(TableConfig.class, "NO_COLUMN_NAME", new Object[] {new Integer(columnIndex)});
            }

        }

        return columnNameMap;
    }


    /**
     * Takes the first column whose name matches. A null name, no match or a null attribute list
     * all give a new empty list, never null.
     */
    public List getAttributeList(String columnName) {

        List attrList = null;

        int columnCount = columnList.size();
        for (int i=0; i < columnCount; i++) {

            ColumnConfig columnConfig = (ColumnConfig) columnList.get(i);
            String name = columnConfig.getName();

            if (name != null && name.equals(columnName)) {
                attrList = columnConfig.getAttributeList();
                break;
            }

        }

        return (attrList != null) ? attrList : new ArrayList();
    }


    public String toString() {

        StringBuffer sb = new StringBuffer("<TableConfig>");

        sb.append(ls + "  name = " + getName());
        sb.append(ls + "  orientation = " + getOrientation());
        sb.append(ls + "  table = " + getTableTemplate());
        sb.append(ls + "  row = " + getRowTemplate());

        // Each authorized column adds its own multi-line description.
        Iterator li = columnList.iterator();
        while (li.hasNext()) {
            ColumnConfig column_config = (ColumnConfig) li.next();
            sb.append(ls + column_config.toString());
        }

        sb.append(ls + getFilterConfig());

        sb.append(ls + "</TableConfig>");

        return sb.toString();
    }
}
