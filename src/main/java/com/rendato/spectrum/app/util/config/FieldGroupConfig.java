package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.util.expression.parse.ExpressionParser;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.net.http.HttpMethod;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Class describing a collection of fields, arranged in columns.
 */
public class FieldGroupConfig extends ExtensibleViewConfig
                              implements ReferenceConfig,
                                         TitledConfig,
                                         HelpLinkConfig
{
    
    /** flag for whether to display field labels.  (default is true) */
    private boolean showLabels = true;

    /** 
     * flag for whether to cause the table to be refreshed after some field is edited.
     */
    private boolean bRefreshAfterEdit = false;

    /** These are the list of lists for each field. */
    private List fieldColumnsList = null;

    /** List that has all the field descriptions - not in any particular order. */
    private List allColumnsList = null;

    /** list of attributes used by this list. It is null until asked for. */
    private List attributeList = null;
    
    /** 
     * The set of attributes used by this list. It is null until asked for.
     * It is calculated from the individual field information. 
     */
    protected Set attributeSet = null;
    
    /** message tag to define the title of this view */
    private String titleTag = null;
    
    /** message tag for the text of the help link */
    private String helpLinkTag = null;
    /**
     * Both come from the "help-link" element's "topic" and "context" attributes. helpContext falls
     * back to "multivolume" when that element has no context.
     */
    private String helpContext = null;
    private String helpTopic = null;

    /** flag to display fields in a "chart" style of presentation */
    private boolean chartStyle = false;

    /**
     * Starts with no columns. getColumnList creates them on demand.
     */
    public FieldGroupConfig() {
        fieldColumnsList = new ArrayList();
        allColumnsList = new ArrayList();
    }

    /**
     * Constructor used to create a field group from already built parts.
     * @param fieldColumnList list of fields to make a column
     * @param allColumnList list of all fields
     * @param title title tag of this field group
     * @param helpLinkTag message tag of the help link
     * @param helpContext string holding the help context
     * @param helpTopic string holding the help topic
     * @param showLabels flag to indicate whether to label or not
     * @param useChartStyle flag to turn on chart style presentation
     */
    public FieldGroupConfig(List fieldColumnList 
                            , List allColumnList
                            , String title
                            , String helpLinkTag, String helpContext
                            , String helpTopic, boolean showLabels
                            , boolean useChartStyle) {
        // The lists are kept as given, not copied, so later changes by the caller show here.
        // clone() requires both lists, and every column list, to be ArrayList instances.
        this.fieldColumnsList = fieldColumnList;
        this.allColumnsList = allColumnList;
        this.titleTag = title;
        this.helpLinkTag = helpLinkTag;
        this.helpContext = helpContext;
        this.helpTopic = helpTopic;
        this.showLabels = showLabels;
        this.chartStyle = useChartStyle;
    }

    /**
     * Constructor used to create copies of FieldGroupConfigs. This protects
     * against changes to the object that the reference contains. Any changes
     * must be explicitly brought back into the global object pool.
     */
    protected FieldGroupConfig(FieldGroupConfig from) {
        // The copy gets its own outer lists and column lists, but the FieldConfig objects are
        // shared. Adding or removing fields in the copy leaves the original alone; changing a
        // field changes both.
        super(from);
        titleTag = from.titleTag;
        helpLinkTag = from.helpLinkTag;
        helpContext = from.helpContext;
        helpTopic = from.helpTopic;
        showLabels = from.showLabels;
        chartStyle = from.chartStyle;
        bRefreshAfterEdit = from.bRefreshAfterEdit;
        allColumnsList = (List)((ArrayList)from.allColumnsList).clone();
        fieldColumnsList = new ArrayList(from.fieldColumnsList.size());
        for (int i=0; i<from.fieldColumnsList.size(); i++) {
            fieldColumnsList.add(((ArrayList)from.fieldColumnsList.get(i)).clone());
        }
    }

    /**
     * Built once from the attribute set and cached. It is an immutable empty list when there is no
     * set.
     */
    public List getAttributeList() {
        if (attributeList == null) {
            Set attribute_set = getAttributeSet();
            if (attribute_set != null) {
                attributeList = new ArrayList(attribute_set);
            } else {
                attributeList = Collections.EMPTY_LIST;
            }
        }
        return attributeList;
    }
    
    /**
     * Computed only on the first call. Fields added afterwards are not reflected while
     * attributeSet stays non-null.
     */
    public Set getAttributeSet() {
        
        if (attributeSet == null) {
            calculateAttributeSet();
        }
        return attributeSet;
    }
    
    /**
     * Calculate the sets of attributes used by all content
     */
    protected void calculateAttributeSet() {
        // Merges, for every field in column order, the attribute sets of its content, header
        // template and cell template. Any of the three may be absent.
        for (int i=0; i<getColumnCount(); i++) {
            List colFieldList = getColumnList(i);
            for (int k=0; k<colFieldList.size(); k++) {
                FieldConfig fc = (FieldConfig) colFieldList.get(k);
                ParamConfig content = fc.getContent();
                if(content != null) {
                    Set attrSet = content.getAttributeSet();
                    attributeSet = ConfigUtils.mergeSets(attributeSet,
                                                         attrSet);
                }
                TemplateConfig header = fc.getHeaderTemplate();
                if(header != null) {
                    Set attrSet = header.getAttributeSet();
                    attributeSet = ConfigUtils.mergeSets(attributeSet,
                                                         attrSet);
                }
                TemplateConfig cell = fc.getCellTemplate();
                if(cell != null) {
                    Set attrSet = cell.getAttributeSet();
                    attributeSet = ConfigUtils.mergeSets(attributeSet,
                                                         attrSet);
                }
            }
        }
        // Clears the cached list so getAttributeList rebuilds it from the new set.
        attributeList = null;
    }
    
    // Returns the complete list of columns.
    public List getAllColumnsList() {
        return allColumnsList;
    }
    
    /**
     * Return a copy of this object.
     */
    public Object clone() {
        return new FieldGroupConfig(this);
    }
    
    /**
     * Update this object from the XML element
     */
    public void updateFromXML(Element element, ParseContext parse_context,
            RefConfigFactory refConfigFactory, String imposedSubAppName)
        throws ConfigException
    {

        name = element.getAttributeValue("id");
        Iterator children = element.getChildren().iterator();
        while (children.hasNext()) {
            Element child = (Element) children.next();
            String childName = child.getName();

            // Tags not handled by parseElemment are skipped. They are logged only when debugging
            // is on.
            if (!parseElemment(childName, child, parse_context,
                               refConfigFactory, imposedSubAppName)) {
                if (debugOn()) {
                    String className = this.getClass().getName();
                    // Logs the short class name, e.g. "a.b.FieldGroupConfig" becomes
                    // "FieldGroupConfig".
                    int dot = className.lastIndexOf('.');
                    if (dot >= 0)
                        className = className.substring(dot + 1);
                    log(className
                            + ".updateFromXML: Unknown tag: \"" + childName
                            + "\"");
                }
            }
        }
    }
    
    /**
     * Returns true when the tag was handled here or by updateFromExtendedXML. Subclasses can
     * override this to accept more tags.
     */
    protected boolean parseElemment(String childName, Element child,
                                    ParseContext parse_context,
                                    RefConfigFactory refConfigFactory,
                                    String imposedSubAppName)
        throws ConfigException
    {
        boolean parsed = false;
        if ("import".equals(childName)) {
            parsed = true;
            List pkg_list = child.getChildren("package");
            Iterator pkgs = pkg_list.iterator();
            while (pkgs.hasNext()) {
                Element pkg_element = (Element) pkgs.next();
                String pkg_name = pkg_element.getTextNormalize();
                // Each package goes to the static ExpressionParser.addImport and is not kept on
                // this object.
                ExpressionParser.addImport(pkg_name);
            }

        } else if ("show-labels".equals(childName)) {
            parsed = true;
            String test = child.getTextNormalize();
            // Only the text "false", in any case, turns labels off. Any other text leaves the
            // current value.
            if ("false".equalsIgnoreCase(test)) {
                showLabels = false;
            }

        } else if ("field-column".equals(childName)) {
            parsed = true;
            parseFieldList(child, parse_context, refConfigFactory, imposedSubAppName);

        } else if ("title".equals(childName)) {
            parsed = true;
            titleTag = child.getTextNormalize();

        } else if ("help-link".equals(childName)) {
            parsed = true;
            helpLinkTag = child.getTextNormalize();
            // Missing or empty text falls back to the default help-link message tag.
            if (helpLinkTag == null || helpLinkTag.length() == 0) {
                helpLinkTag = "com.rendato.helplink";
            }
            helpTopic = child.getAttributeValue("topic");
            helpContext = child.getAttributeValue("context");
            if (helpContext == null) {
                helpContext = "multivolume";
            }

        } else if ("chart-style".equals(childName)) {
            parsed = true;
            // The element's presence alone turns chart style on; its text is ignored.
            chartStyle = true;
        } else if ("refresh-after-edit".equals(childName)) {
            parsed = true;
            String test = child.getTextNormalize();
            // Unlike show-labels, any text other than "false", including empty text, turns refresh
            // on.
            if ("false".equalsIgnoreCase(test)) {
                bRefreshAfterEdit = false;
            }
            else {
                bRefreshAfterEdit = true;
            }
        } else {
            // Tags unknown here are offered to the extension parser before being treated as
            // unknown.
            if (updateFromExtendedXML(child, parse_context, refConfigFactory,
                                      imposedSubAppName)) {
                parsed = true;
            }
        }
        return parsed;
    }

    /**
     * Parse the field-column tag.
     * @param element
     * @param parseContext
     * @param refConfigFactory
     * @param imposedSubAppName
     * @throws ConfigException
     */
    private void parseFieldList(Element element,
                                ParseContext parseContext,
                                RefConfigFactory refConfigFactory,
                                String imposedSubAppName) throws ConfigException {

        Map binding_map = new HashMap();
        
        // fieldColumnsList is constant across all calls and is used to "fix up"
        // the view table.  This means that individual modules don't have to
        // keep track of where they parsed their columns - they just keep calling
        // getColumnList() to add to the "current" column list.
        
        String colPosStr = element.getAttributeValue("index");
        // Without an "index" attribute the fields go into a new column appended at the end. A
        // non-numeric index throws NumberFormatException. An index past the end pads with empty
        // columns: with 2 columns, index="4" creates columns 2, 3 and 4.
        int columnPos = -1;
        if (colPosStr != null) {
            columnPos = Integer.parseInt(colPosStr);
        }

        // Verify that the column position is valid
        if (columnPos == -1) {
            columnPos = fieldColumnsList.size();
        }

        List colFieldList = getColumnList(columnPos);

        // this is read forward in a column. It's not really a forward
        // reference.
        ParamConfig content = null;
        Iterator children = element.getChildren().iterator();

        while (children.hasNext()) {
            Element child = (Element) children.next();
            String childName = child.getName();

            if ("column".equals(childName)) {

                FieldConfig fieldConfig = (FieldConfig) refConfigFactory
                        .getConfigObject(child, parseContext,
                                ColumnConfig.class, imposedSubAppName);
                // Each field gets its own clone of the condition. Fields before any display-if get
                // none.
                if ((fieldConfig != null) && (content != null)) {
                    fieldConfig.setDisplayCondition((ParamConfig) content
                            .clone());
                }
                if (fieldConfig != null) {
                    colFieldList.add(fieldConfig);
                    // Every field is also recorded in the flat list of all fields.
                    allColumnsList.add(fieldConfig);
                }

            } else if ("display-if".equals(childName)) {

                content = (ParamConfig) refConfigFactory.getConfigObject(child,
                        parseContext, ParamConfig.class, imposedSubAppName);

                this.addRequiredAttributes(content.getAttributeList());

            } else if ("display-if-app-installed".equals(childName)) {

                String appName = child.getChildTextNormalize("app",
                        child.getNamespace());

                ApplicationContext context = refConfigFactory.getAppContext();

                // Without an application context or an app name, the nested fields are skipped.
                if ((context == null) || (appName == null)) {
                    if (debugOn()) {
                        log("FieldGroupConfig.parseFieldList: "
                                        + "display-if-app-installed tag with app of "
                                        + appName);
                    }
                } else {
                    if (context.subAppExists(appName)) {
                        // Writing the index onto the nested element makes the recursive call add
                        // into this same column rather than append a new one. The nested fields
                        // are parsed under the named sub-application.
                        child.setAttribute("index", columnPos + "");
                        // We recurse into ourselves to parse a sub element
                        parseFieldList(child,
                                       parseContext,
                                       refConfigFactory,
                                       appName);
                    }
                }

            } else {
                if (debugOn()) {
                    log("FieldGroupConfig.parseFieldList: "
                                    + "Unknown tag: " + childName);
                }
            }
        }
    }

    /**
     * Get a string which is the HTML pointing to the help link. This string can
     * only be used if it is expected to be rendered.
     * 
     * @return HTML to render a help link
     */
    public String getHelpLink() {
        // Returns null when there is no help-link tag. The tag is resolved to the link text. With
        // context "multivolume" and topic "t", the path is "help/multivolume/Output/t/wwhelp.htm";
        // without a topic it is "help/multivolume/Output/wwhelp.htm".
        String retval = null;
        String tag = getHelpLinkTag();

        if (tag != null) {
            String topic = getHelpTopic();

            tag = ResourceManager.getString(tag);
            retval = "<a href=\"" + HttpMethod.getURLBase() + "help/"
                    + getHelpContext() + "/Output"
                    + (topic != null ? "/" + topic : "")
                    + "/wwhelp.htm\">" + tag + "</a>";
        }

        return retval;
    }

    public String getHelpLinkTag() { return helpLinkTag; }
    public String getHelpContext() { return helpContext; }
    public String getHelpTopic() { return helpTopic; }

    // from TitledConfig
    public String getTitleTag() { return titleTag; }
    
    /**
     * Method to return the value of the refresh after edit flag
     */
    public boolean getRefreshAfterEdit() { return bRefreshAfterEdit; }
    
    /**
     * Method to return the show labels flag
     */
    public boolean getShowLabels() { return showLabels; }

    /**
     * Return the number of columns in the xml
     */
    public int getColumnCount() { return fieldColumnsList.size(); }

    public boolean isChartStyle() { return chartStyle; }

    /**
     * Method to return the current list of content for the given column
     */
    public List getColumnList(int column) {
        // Pads with empty columns up to the index, so any non-negative index is valid and enlarges
        // getColumnCount. A negative index throws IndexOutOfBoundsException.
        while (fieldColumnsList.size() <= column) {
            fieldColumnsList.add(new ArrayList());
        }
        return (List) fieldColumnsList.get(column);
    }

    /**
     * Method to return a basic toString
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(1000);

        sb.append("<field-group>\n");

        sb.append("  <show-labels>").append(showLabels).append("</show-labels>\n");
        sb.append(ls + "refresh-after-edit = " + 
                  (bRefreshAfterEdit ? "true" : "false"));

        for (int i = 0; i < getColumnCount(); i++) {

            sb.append("  column (").append(i).append("):\n");
            List colList = getColumnList(i);

            for (int k = 0; k < colList.size(); k++) {
                sb.append("    field (").append(k).append("): ")
                        .append(colList.get(k));
            }

        }
        sb.append("</field-group>");

        return sb.toString();
    }
}
