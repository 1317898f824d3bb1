/*
 * Builds and holds a table's display configuration from an XML element. updateFromXML walks the
 * element's children and stores the title, orientation, templates, filter, pagination and columns.
 * parseColumnList and parseSubColumnList build the column list and a name-to-index map, and the
 * map is used afterwards to resolve the default sort. The union of attributes used by the
 * templates, columns and filter is computed lazily and cached. Each update clears that cache and
 * stamps lastModified.
 */
package com.rendato.spectrum.app.util.table.config;

import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ConfigUtils;
import com.rendato.spectrum.app.util.config.ExtensibleViewConfig;
import com.rendato.spectrum.app.util.config.FilterConfig;
import com.rendato.spectrum.app.util.config.Orientation;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.spectrum.app.util.config.TemplateConfig;
import com.rendato.spectrum.app.util.config.TitledConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.TableColumnPreference;
import com.rendato.spectrum.app.util.table.TablePagePreference;
import com.rendato.spectrum.app.util.table.TableSortPreference;
import com.rendato.util.expression.parse.ExpressionParser;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class TableSpecification extends ExtensibleViewConfig implements TitledConfig, ReferenceConfig {
    /**
     * Starts horizontal and is changed only through setOrientation, which also stamps
     * lastModified.
     */
    private Orientation orientation = Orientation.HORIZONTAL;
    private List columnList = null;
    private TemplateConfig tableTemplate = null;
    private TemplateConfig headerRowTemplate = null;
    private TableColumnPreference defaultColumnPref = null;
    private TablePagePreference defaultPagePref = null;
    private TableSortPreference defaultSortPref = null;
    private TemplateConfig rowTemplate = null;
    private FilterConfig filterConfig = null;
    /**
     * This and attributeSet are caches: null means not yet computed, and both are reset at the end
     * of updateFromXML.
     */
    private List attributeList = null;
    private Set attributeSet = null;
    private String titleTag = null;
    /**
     * Stays -1 until setLastModified is first called; the copy constructor does not carry it over,
     * so a clone starts at -1.
     */
    private long lastModified = -1;

    private static final String ls = System.getProperty("line.separator");
    /**
     * Stays empty until updateFromXML replaces it with the context's sub-app name, or "common"
     * when that name is null.
     */
    private String subAppName = "";

    public TableSpecification() {
        this.columnList = new ArrayList();
    }

    /**
     * The column list is copied into a new list, so adding or replacing columns on the clone
     * leaves the source's list untouched. Every other field, including the templates, preferences
     * and attribute caches, is assigned by reference and shared with the source.
     */
    private TableSpecification(TableSpecification from) {
        super(from);
        this.orientation = from.orientation;
        this.tableTemplate = from.tableTemplate;
        this.headerRowTemplate = from.headerRowTemplate;
        this.defaultColumnPref = from.defaultColumnPref;
        this.defaultPagePref = from.defaultPagePref;
        this.defaultSortPref = from.defaultSortPref;
        this.rowTemplate = from.rowTemplate;
        this.filterConfig = from.filterConfig;
        this.attributeList = from.attributeList;
        this.attributeSet = from.attributeSet;
        this.titleTag = from.titleTag;
        this.subAppName = from.subAppName;

        this.columnList = new ArrayList(from.columnList.size());
        Iterator column_iter = from.columnList.iterator();
        while (column_iter.hasNext()) {
            columnList.add(column_iter.next());
        }
    }

    public String getSubAppName() {
        return subAppName;
    }

    public String getTitleTag() {
        return titleTag;
    }

    public void setTitleTag(String title_tag) {
        this.titleTag = title_tag;
    }

    Orientation getOrientation() {
        return orientation;
    }

    void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        setLastModified();
    }

    TableColumnPreference getDefaultColumnPreference() {
        return defaultColumnPref;
    }

    TablePagePreference getDefaultPagePreference() {
        return defaultPagePref;
    }

    TableSortPreference getDefaultSortPreference() {
        return defaultSortPref;
    }

    TemplateConfig getTableTemplate() {
        return tableTemplate;
    }

    TemplateConfig getHeaderRowTemplate() {
        return headerRowTemplate;
    }

    TemplateConfig getRowTemplate() {
        return rowTemplate;
    }

    List getColumnList() {
        return columnList;
    }

    FilterConfig getFilterConfig() {
        return filterConfig;
    }

    public List getAttributeList() {
        // Built from the set's iteration order and kept until updateFromXML or
        // calculateAttributeSet nulls it again.
        if (this.attributeList == null) {
            Set attribute_set = getAttributeSet();
            attributeList = new ArrayList(attribute_set);
        }
        return attributeList;
    }

    public Set getAttributeSet() {
        // Computed only on first use after construction or after an update; later calls return the
        // cached set even if the columns have changed since.
        if (attributeSet == null) {
            calculateAttributeSet();
        }
        return attributeSet;
    }

    long getLastModified() {
        return lastModified;
    }

    void setLastModified() {
        // Stamps the current wall-clock time in milliseconds since the epoch.
        setLastModified(new Date().getTime());
    }

    void setLastModified(long last_modified) {
        this.lastModified = last_modified;
    }

    public Object clone() {
        // Delegates to the private copy constructor, so the shallow and deep copying rules
        // described there apply.
        return new TableSpecification(this);
    }

    /**
     * Applies an XML table definition on top of the current state. Child elements may appear in
     * any order, and a failure to build any single template, filter or column is logged rather
     * than thrown, so parsing continues with the previous value kept.
     */
    public void updateFromXML(Element element, ParseContext parse_context, RefConfigFactory refConfigFactory,
        String imposedSubAppName) throws ConfigException {

        String tmp_name = element.getAttributeValue("id");
        // With no id attribute, an existing name is kept, for instance when the table was reached
        // by reference. If there is no name at all, a diagnostic goes to standard output and
        // parsing still continues.
        if (tmp_name != null) {
            this.name = tmp_name;
        } else if (this.name == null) {
            System.out.println(
                "Table id is null and was not called by idref.  Locate and fix the xml that caused this problem.");
            System.out.println("Specific information:" + "\n" + toString());
        }

        // Taken from the factory's application context, not from imposedSubAppName.
        this.subAppName = refConfigFactory.getAppContext().getSubAppName();
        if (subAppName == null) {
            subAppName = "common";
        }

        Element sortElement = null;
        Map columnToIndexMap = null;
        Iterator children = element.getChildren().iterator();
        while (children.hasNext()) {
            Element child = (Element) children.next();
            String child_name = child.getName();

            if ("import".equals(child_name)) {
                // Each package name is registered through a class-level call on ExpressionParser,
                // so the import is not scoped to this table.
                Iterator pkgs = child.getChildren("package").iterator();

                while (pkgs.hasNext()) {
                    Element pkg_element = (Element) pkgs.next();
                    String pkg_name = pkg_element.getTextNormalize();
                    ExpressionParser.addImport(pkg_name);
                }
            } else if ("title".equals(child_name)) {
                this.titleTag = child.getTextNormalize();
            } else if ("orientation".equals(child_name)) {
                // Any value other than the two recognised words is ignored and the current
                // orientation is kept.
                String s = child.getTextNormalize();
                if ("horizontal".equals(s)) {
                    setOrientation(Orientation.HORIZONTAL);
                }

                if ("vertical".equals(s)) {
                    setOrientation(Orientation.VERTICAL);
                }
            } else if (child_name != null
                    && child_name.endsWith("table-template")) {
                // The concrete template class is looked up by the full element name. If no class
                // is registered, the child is skipped without any log entry.
                Class template_class = ContextFactory.getFactoryClass(child_name);
                if (template_class != null) {
                    try {
                        this.tableTemplate = (TemplateConfig) refConfigFactory.getConfigObject(child, parse_context,
                            template_class, imposedSubAppName);
                    } catch (ConfigException ce) {
                        ErrorLog.logException("Error creating table-template for " + this.name + ": ", ce, true);
                    }
                }
            } else if (child_name != null && child_name.endsWith("header-row-template")) {
                Class template_class = ContextFactory.getFactoryClass(child_name);
                if (template_class != null) {
                    try {
                        this.headerRowTemplate = (TemplateConfig) refConfigFactory.getConfigObject(child, parse_context,
                            template_class, imposedSubAppName);
                    } catch (ConfigException ce) {
                        ErrorLog.logException("Error creating header-row-template for " + this.name + ": ", ce, true);
                    }
                }
            } else if (child_name != null && child_name.endsWith("row-template")) {
                Class template_class = ContextFactory.getFactoryClass(child_name);
                if (template_class != null) {
                    try {
                        this.rowTemplate = (TemplateConfig) refConfigFactory.getConfigObject(child, parse_context,
                            template_class, imposedSubAppName);
                    } catch (ConfigException ce) {
                        ErrorLog.logException("Error creating row-template for " + this.name + ": ", ce, true);
                    }
                }
            } else if ("column-list".equals(child_name)) {
                // The returned name-to-index map is kept so the default sort can be resolved after
                // the loop.
                columnToIndexMap = parseColumnList(child, parse_context, refConfigFactory, imposedSubAppName);
            } else if ("filter".equals(child_name)) {
                try {
                    this.filterConfig = (FilterConfig) refConfigFactory.getConfigObject(child, parse_context,
                        FilterConfig.class, imposedSubAppName);
                } catch (ConfigException ce) {
                    ErrorLog.logException("Error creating filter for " + this.name + ": ", ce, true);
                }
            } else if ("default-sort".equals(child_name)) {
                // Only remembered here, because column-list may appear after default-sort and the
                // indices are not known yet.
                sortElement = child;
            } else if ("default-pagination".equals(child_name)) {
                defaultPagePref = new TablePagePreference(child);
            } else if (updateFromExtendedXML(child, parse_context, refConfigFactory, imposedSubAppName)) {
            }
        }

        // A sort is built from XML only when this same element held both column-list and
        // default-sort. A default-sort without a column-list is ignored, and the previous sort
        // preference, or a new empty one, is kept.
        if (columnToIndexMap != null && sortElement != null) {
            defaultSortPref = new TableSortPreference(sortElement, columnToIndexMap);
        } else if (defaultSortPref == null) {
            defaultSortPref = new TableSortPreference();
        }

        setLastModified();
        // Clearing the caches makes the next getAttributeSet recompute from the templates and
        // columns just parsed.
        attributeSet = null;
        attributeList = null;
    }

    /**
     * Merges attribute sets in a fixed order: the table, header-row and row templates, then each
     * column's content, header and cell, then the filter. It starts from the current attributeSet,
     * which is null when reached through getAttributeSet.
     */
    private void calculateAttributeSet() {
        if (tableTemplate != null) {
            Set attr_set = tableTemplate.getAttributeSet();
            attributeSet = ConfigUtils.mergeSets(attributeSet, attr_set);
        }

        if (headerRowTemplate != null) {
            Set attr_set = headerRowTemplate.getAttributeSet();
            attributeSet = ConfigUtils.mergeSets(attributeSet, attr_set);
        }

        if (rowTemplate != null) {
            Set attr_set = rowTemplate.getAttributeSet();
            attributeSet = ConfigUtils.mergeSets(attributeSet, attr_set);
        }

        List column_list = getColumnList();
        Iterator ci = column_list.iterator();
        while (ci.hasNext()) {
            ColumnConfig column_config = (ColumnConfig) ci.next();

            ParamConfig content = column_config.getContent();
            if (content != null) {
                Set attr_set = content.getAttributeSet();
                attributeSet = ConfigUtils.mergeSets(attributeSet, attr_set);
            }

            TemplateConfig header = column_config.getHeaderTemplate();
            if (header != null) {
                Set attr_set = header.getAttributeSet();
                attributeSet = ConfigUtils.mergeSets(attributeSet, attr_set);
            }

            TemplateConfig cell = column_config.getCellTemplate();
            if (cell != null) {
                Set attr_set = cell.getAttributeSet();
                attributeSet = ConfigUtils.mergeSets(attributeSet, attr_set);
            }
        }

        if (filterConfig != null) {
            Set attr_set = filterConfig.getAttributeSet();
            attributeSet = ConfigUtils.mergeSets(attributeSet, attr_set);
        }

        // Invalidates the list so that getAttributeList rebuilds it from the new set.
        attributeList = null;
    }

    /**
     * Appends or replaces columns and returns the next free index. A new name is appended with the
     * current index, which then advances. A repeated name replaces the first column of that name
     * in place, keeping its original index. Example: with a at 0 and b at 1, reading b then c
     * replaces position 1, adds c at 2 and returns 3.
     */
    private int parseSubColumnList(Element element, ParseContext parse_context, RefConfigFactory refConfigFactory,
        String imposedSubAppName, HashMap columnNameMap, int column_index) throws ConfigException {

        Iterator children = element.getChildren().iterator();
        while (children.hasNext()) {
            Element child = (Element) children.next();
            String child_name = child.getName();

            if ("column".equals(child_name)) {
                ColumnConfig column_config = null;

                try {
                    column_config = (ColumnConfig) refConfigFactory.getConfigObject(child, parse_context,
                        ColumnConfig.class, imposedSubAppName);
                } catch (ConfigException ce) {
                    ErrorLog.logException("Error creating column for " + this.name + ": ", ce, true);
                }

                // A column whose creation failed has already been logged and is skipped without
                // using up an index.
                if (column_config != null) {
                    String column_name = column_config.getName();
                    if (!columnNameMap.containsKey(column_name)) {
                        columnList.add(column_config);
                        columnNameMap.put(column_name, new Integer(column_index));
                        column_index++;
                    } else {
                        // override already defined columns
                        for (int i = 0; i < columnList.size(); i++) {
                            ColumnConfig c = (ColumnConfig) columnList.get(i);
                            if (c.getName().equals(column_name)) {
                                columnList.set(i, column_config);
                                break;
                            }
                        }
                    }
                }
            } else if ("display-if-app-installed".equals(child_name)) {
                // Nested columns are read only when the context reports the named sub-app. The
                // recursion passes that app name as imposedSubAppName and shares the same map and
                // counter, so numbering continues without gaps.
                String appName = child.getChildTextNormalize("app", child.getNamespace());
                ApplicationContext context = refConfigFactory.getAppContext();

                if (context != null && appName != null) {
                    if (context.subAppExists(appName)) {
                        column_index = parseSubColumnList(child, parse_context, refConfigFactory, appName,
                            columnNameMap, column_index);
                    }
                }
            }
        }
        return column_index;
    }

    /**
     * Replaces the default column preference on every call and returns the name-to-index map for
     * every column, including columns hidden by default.
     */
    private Map parseColumnList(Element element, ParseContext parse_context, RefConfigFactory refConfigFactory,
        String imposedSubAppName) throws ConfigException {

        HashMap columnNameMap = new HashMap();
        defaultColumnPref = new TableColumnPreference();

        int column_index = 0;

        // Columns left from an earlier update or a clone seed the map with their positions, so
        // later entries with the same name override them in place. The loop also leaves
        // column_index equal to the list size.
        for (column_index = 0; column_index < this.columnList.size(); column_index++) {
            ColumnConfig column_config = (ColumnConfig) this.columnList.get(column_index);
            String column_name = column_config.getName();
            columnNameMap.put(column_name, new Integer(column_index));
        }
        // The returned index is not needed here, because the indices are recorded in
        // columnNameMap.
        parseSubColumnList(element, parse_context, refConfigFactory, imposedSubAppName, columnNameMap, column_index);

        // Because overrides keep their position, each column's map index equals its list position.
        // Columns hidden by default are left out of the default preference but remain in the
        // returned map.
        for (int i = 0; i < this.columnList.size(); i++) {
            ColumnConfig c = (ColumnConfig) this.columnList.get(i);
            Number columnIndex = (Number) columnNameMap.get(c.getName());
            if (!c.isHiddenByDefault()) {
                defaultColumnPref.addColumn(c.getName(), columnIndex.intValue());
            }
        }

        return columnNameMap;
    }

    public String toString() {
        // Produces a multi-line debug listing of name, orientation, table and row templates, each
        // column and the filter. The header-row template and the preferences are not included.
        StringBuffer sb = new StringBuffer("<TableConfig>");
        sb.append(ls + "  name = " + getName());
        sb.append(ls + "  orientation = " + getOrientation());
        sb.append(ls + "  table = " + getTableTemplate());
        sb.append(ls + "  row = " + getRowTemplate());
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
