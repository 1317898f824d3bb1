package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.common.CommonPrivileges;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.ModelRenderContext;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.expression.parse.ParseContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * This class holds certain information parsed from the XML that
 * describes an individual display field within table views.  
 * <p>
 * Some of the information is obtained via parsing, while other instance 
 * variables are initialized lazily.
 */  
public class FieldConfig extends ExtensibleViewConfig implements
        AttributeListConfig, ReferenceConfig, UserPrivilegeListener {

    // the 'content' of this field config
    private ParamConfig content = null;

    /**
     * FieldConfig declares its own content field, hiding ExtensibleViewConfig's. The content tag
     * fills this one. display-if fills the inherited one, which conditionalDisplay tests.
     */
    private ParamConfig displayCondition = null;
    /**
     * Starts true and changes only when the display condition renders to a Boolean.
     */
    private boolean conditionSatisfied = true;

    // optional elements for tags ending in 'header-template' and 'cell-template'
    private TemplateConfig headerTemplate = null;
    private TemplateConfig cellTemplate = null;
    private AuthConstraint authConstraint = null;

    private Set attributeSet = null; // initialized lazily
    /**
     * Typed empty array passed to toArray so the result is a FieldPrivilegeListener[].
     */
    private static FieldPrivilegeListener[] EMPTY_LIST = new FieldPrivilegeListener[0];
    private ArrayList listenerList = new ArrayList();
    private List attributeList = null;
    private String privString = null;
    private String privScope = null;
    
    // do not include this field config instance by default in an individual table view
    private boolean isHiddenByDefault = false;

    private UserSecurityManager userSec = null;
    
    /**
     * Default no-argument constructor to enable some constructions.
     */
    public FieldConfig() {
        super();
    }

    /**
     * Copy constructor which shares the parameters obtained from XML.
     */
    protected FieldConfig(FieldConfig from) {
        // listenerList, attributeSet and userSec are shared by reference, so listeners added
        // through a copy are also notified for the original. displayCondition is not copied, so a
        // copy has no display condition and conditionSatisfied true. attributeList is rebuilt
        // lazily.
        super(from);

        // share the following
        content = from.content;
        headerTemplate = from.headerTemplate;
        cellTemplate = from.cellTemplate;
        authConstraint = from.authConstraint;
        attributeSet = from.attributeSet;
        isHiddenByDefault = from.isHiddenByDefault;
        privString = from.privString;
        privScope = from.privScope;
        userSec = from.userSec;
        listenerList = from.listenerList;        
    }
    
    /**
     * Gets the object that defines the field's content.
     */
    public ParamConfig getContent() {
        return content;
    }
        
    /**
     * Gets the header template that defines the method for obtaining any
     * additional parameters to be used in the header for a field.
     */
    public TemplateConfig getHeaderTemplate() {
        return headerTemplate;
    }

    /**
     * Gets the cell template that defines the method for obtaining any
     * additional parameters to be used in the cell for a field.
     */
    public TemplateConfig getCellTemplate() {
        return cellTemplate;
    }
    
    /**
     * Gets the 'hidden-by-default' flag.  If true, this field 
     * will not be included by default in an individual table view.
     */
    public boolean isHiddenByDefault() {
        return this.isHiddenByDefault;
    }
    
    /**
     * Sets the 'hidden-by-default' flag.  If true, this field 
     * will not be included by default in an individual table view.
     */
    void setHiddenByDefault(boolean value) {
        this.isHiddenByDefault = value;
    }

   /**
    * Get and set the displayCondition when present. A null displayCondition indicates
    * no special condition on displaying the field column.
    */
    public void setDisplayCondition(ParamConfig displayCondition) {
       this.displayCondition = displayCondition;
    }
    public ParamConfig getDisplayCondition() {
       return displayCondition;
    }
    
    /**
     * Returns the result of the last successful evaluation of the displayCondition;
     * true if it has not been evaluated.
     */
    public boolean getConditionSatisfied() {
       return conditionSatisfied;
    }

    /**
     * Gets the Authentication constraint, or null if none.
     */
    public AuthConstraint getAuthConstraint() {
        return authConstraint;
    }
    
    /**
     * Returns the set of attributes that must, by default, be seeded
     * into the ModelRenderContext prior to rendering a screen that uses this
     * field.  The set is dependent upon the accumulation of the following:
     * <ul>
     * <li>the content
     * <li>the headerTemplate
     * <li>the cellTemplate
     * </ul>
     */
    public Set getAttributeSet() {
        // Stays null when content and both templates give no attributes, so the calculation
        // repeats on each call.
        if (attributeSet == null) {
            // initialize the set of required attributes
            calculateAttributeSet();
        }
        return attributeSet;
    }

    /**
     * Returns the List of required attributes that may be seeded
     * into the ModelRenderContext prior to rendering a screen that uses this
     * field.  The list is built from the attribute set.
     */
    public List getAttributeList() {
        if (attributeList == null) {
            // initialize the list of required attributes
            Set attribute_set = getAttributeSet();
            if (attribute_set != null) {
                attributeList = new ArrayList(attribute_set);
            } else {
                attributeList=Collections.EMPTY_LIST;
            }
        }
        return attributeList;
    }

    /**
     * Creates a new shallow copy of this instance.
     */
    public Object clone() {
        // Shallow: see the copy constructor for which members are shared.
        return new FieldConfig(this);
    }

    /**
     * Update this field config from the specified XML.
     */
    public void updateFromXML(
        Element element,
        ParseContext parse_context,
        RefConfigFactory factory,
        String imposed_app_name)
        throws ConfigException {

        String elem_name;
        // Children are parsed after this, so a later name tag overrides the id attribute.
        elem_name = element.getAttributeValue("id");
        if (elem_name != null) {
            name = elem_name;
        }

        List children = element.getChildren();
        Iterator itr = children.iterator();

        while (itr.hasNext() == true) {
            Element child = (Element) itr.next();
            String child_name = child.getName();
            
            // Unknown tags are never rejected; they are only logged when debugging is on.
            if (!parseElemment(child_name,child,parse_context,factory,imposed_app_name)) {
                if (debugOn()) {
                    String className = getClass().getName();
                    // Strips the package from the class name for the log, e.g. "a.b.FieldConfig"
                    // gives "FieldConfig".
                    int dot = className.lastIndexOf('.');
                    if (dot >= 0) className = className.substring(dot + 1);
                    log(className + ".updateFromXML: Unknown tag: \"" + 
                            child_name + "\"");
                }
            }
        }
    }
    
    /**
     * @param child_name the name of the XML tag
     * @param child the XML element for a putative tag
     * @param parse_context to be used in parsing subelements
     * @param factory reference factory
     * @param imposed_app_name
     * @throws ConfigException if parsing fails.
     * @return true if the XML tag was parsed.
     */
    protected boolean parseElemment(String child_name,Element child,
            ParseContext parse_context,RefConfigFactory factory,String imposed_app_name) 
    throws ConfigException {
        
        boolean parsed=false;
        if ("name".equals(child_name)) {
            parsed=true;
            name = child.getTextNormalize();
        }
        else if ("content".equals(child_name)) {
            parsed=true;
            content = (ParamConfig)factory.getConfigObject(child,parse_context,ParamConfig.class,imposed_app_name);
            // Cleared so the next getAttributeSet rebuilds it. calculateAttributeSet merges into
            // an existing set, so without this the replaced content's attributes would remain.
            attributeSet = null;
            attributeList = null;
        }
        else if ((child_name != null) && (child_name.endsWith("header-template"))) {
            parsed=true;
            Class template_class = ContextFactory.getFactoryClass(child_name);
            if (template_class != null) {
                headerTemplate = (TemplateConfig)factory.getConfigObject(child,parse_context,template_class,imposed_app_name);
                // re-initialize the attribute set to null, so it will be recalculated with the new headerTemplate
                attributeSet = null;
                attributeList = null;
            }
        }
        else if ((child_name != null) && (child_name.endsWith("cell-template"))) {
            parsed=true;
            Class template_class = ContextFactory.getFactoryClass(child_name);
            if (template_class != null) {
                cellTemplate = (TemplateConfig)factory.getConfigObject(child,parse_context,template_class,imposed_app_name);
                // re-initialize the attribute set to null, so it will be recalculated with the new cellTemplate
                attributeSet = null;
                attributeList = null;
            }
        }
        else if ("hidden-by-default".equals(child_name)) {
            parsed=true;
            String is_hidden_by_default = child.getTextNormalize();
            // ignore everything other than 'true' or 'false'
            if ("true".equals(is_hidden_by_default)) {
                setHiddenByDefault(true);
            }
            else if ("false".equals(is_hidden_by_default)) {
                setHiddenByDefault(false);
            }            
        }
        else if ("auth-constraint".equals(child_name)) {
            parsed=true;
            this.authConstraint = (AuthConstraint)factory.getConfigObject(child,parse_context,AuthConstraint.class,imposed_app_name);
        }
        else if (updateFromExtendedXML(child,parse_context,factory,imposed_app_name)) {
            parsed=true;
        }
        
        // Privilege resolution runs after every recognised tag, not once at the end. The result
        // reflects the tags parsed so far, and userSec.addPrivilegeListener may be called once for
        // each such tag.
        if (parsed) {
            ApplicationContext app_context = factory.getAppContext();
            // A lookup failure is swallowed. Without a security manager, privString is not set
            // here and the field counts as privileged.
            if (this.userSec==null) {
                try {
                    this.userSec = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager",
                            "global", app_context);
                }
                catch (ContextException ce) {
                    //Do nothing
                }
            }
            if (this.userSec!=null) {
                privString=getPrivilegeTag();
                if (privString==null) {
                    // calculate the privilege string assuming the field config is
                    // is a single attribute (no expression) and that default privilege
                    // assignments apply to it.
                    calculateAttributeSet();
                    // Only a field whose attributes reduce to exactly one gets a default view
                    // privilege. An expression over several attributes gets none.
                    if ((attributeSet!=null) && (attributeSet.size()==1)) {
                        Object[] items=attributeSet.toArray();
                        // Attribute ids are expected to be Integers, like the one seeded in
                        // ExtensibleViewConfig.
                        Integer attr_id = (Integer)items[0];
                        privString=CommonPrivileges.getViewPriv(attr_id);
                        
                    }
                }
                if (privString != null) {
                    boolean privExists=false;
                    String scopeString=getScopeTag();
                    if (scopeString==null) {
                        // no scope string specified - go through a
                        // default sequence of scopes until you either
                        // find one that contains this privilege or you
                        // find out that this privilege isn't known 
                        // Search order is custom, current sub-app, imposed sub-app (if set), 
                        // null scope.
                        ArrayList scopes = new ArrayList();
                        
                        String customScope="custom";
                        scopes.add(customScope);
                        String currentScope=app_context.getSubAppName();
                        if (currentScope!=null) {
                            scopes.add(currentScope);
                        }
                        if (imposed_app_name!=null) {
                            scopes.add(imposed_app_name);
                        }
                        // The null scope is always tried last. For example, with current sub-app
                        // "a" and imposed "b", the order is custom, a, b, null.
                        scopes.add(null);
                        
                        Iterator items=scopes.iterator();
                        while (items.hasNext()) {
                            String scope = (String)items.next();
                            if (userSec.privilegeExists(scope,privString)) {
                                privExists=true;
                                privScope=scope;
                                break;
                            }
                        }
                    }
                    else {
                        // we have a single scope string specified, so
                        // check it!
                        if (userSec.privilegeExists(scopeString,privString)) {
                            privScope=scopeString;
                            privExists=true;
                        }
                    }
                    
                    if (privExists==false) {
                        // There is no such existent privilege, so set
                        // privString to null to reflect that fact,
                        // since it is used as the indicator that a
                        // privilege must be satisfied.
                        privString=null;
                    }
                    else {
                        // register as a listener for privilege changes
                        userSec.addPrivilegeListener(this,privScope,privString);
                    }

                }
            }
        }
        return parsed;
    }

    /**
     * Indicate whether or not the current user is authorized to view
     * this field.
     * @param context the thread application context.
     */
    public boolean isUserAuthorizedFor(ApplicationContext context) {
        boolean authorized = true;
        if (authConstraint != null) {
            authorized = authConstraint.isUserAuthorizedFor(context);
        }
        return authorized;
    }

    /**
     * Indicate whether or not the current user is privileged to view
     * this field.
     */
    public boolean isUserPrivilegedFor() {
        return isUserPrivilegedFor(null);
    }

    /**
     * Indicate whether or not the current user is privileged to view
     * this field.
     * @param secString an instance specific string.
     */
    public boolean isUserPrivilegedFor(String secString) {
        boolean privileged = true;
        if (privString != null) {
            // A null instance string is sent to hasPrivilege as an empty string.
            if (secString == null) {
                secString = "";
            }
            if ( privDebugOn() ) {
                privLog("Checking priv " + privScope + ":" + privString + 
                        " with security string= " + secString);
            }
            
            // privScope may be null here when the privilege was found in the null scope.
            if (userSec.hasPrivilege(privScope,privString,secString)==false) {
                privileged = false;
            }
        }
        return privileged;
    }    
    
    /**
     * Gets the privilege string for this FieldConfig
     */
    public String getPrivilegeString() {
        return privString;
    }    

    /**
     * Implementation of UserPrivilegeListener method, which notifies of privilege changes applicable to the
     * FieldConfig
     */
    public void privilegeChanged(String group, String privilege) {
        
        if ( privDebugOn() ) {
            privLog("FieldConfig privilege changed " + privilege);
        }
        
        // Snapshot into an array so a listener may add or remove listeners while notification is
        // running. Every listener is notified, whatever group and privilege changed.
        FieldPrivilegeListener[] listeners = 
            (FieldPrivilegeListener[]) listenerList.toArray(EMPTY_LIST);

	    // notify in reverse order
	    for (int i = listeners.length - 1; i >= 0; i--) {
	        listeners[i].privilegeChanged(this);
	    }
    }
    
    /**
     * Adds a FieldPrivilegeListener- This listener is informed whenever this field's access privileges change
     */    
    public void addPrivilegeListener(FieldPrivilegeListener listener) {
        
        if ( privDebugOn() ) {
            privLog("FieldConfig addPrivilegeListener: " +
                " listener = " + listener.getClass().getName());
        }
        
        // Duplicates are skipped, judged by the listener's equals.
        if (listenerList.contains(listener) == false) {
            listenerList.add(listener);
        }        
    }

    /**
     * Removes a FieldPrivilegeListener
     */
    public void removePrivilegeListener(FieldPrivilegeListener listener) {
        
        if ( privDebugOn() ) {
            privLog("removePrivilegeListener: " +
                " listener = " + listener.getClass().getName());
        }
         
        listenerList.remove(listener);
    }
    
    /**
     * Merges into the attributeSet for this field the attributes of the
     * current content, headerTemplate and cellTemplate.
     */
    private void calculateAttributeSet() {

        // Merges in the order content, header template, cell template. mergeSets creates a fresh
        // set when attributeSet is null, so attributeSet never aliases a child's set.
        if (content != null) {
            Set attr_set = content.getAttributeSet();
            attributeSet = ConfigUtils.mergeSets(attributeSet, attr_set);
        }
        if (headerTemplate != null) {
            Set attr_set = headerTemplate.getAttributeSet();
            attributeSet = ConfigUtils.mergeSets(attributeSet, attr_set);
        }
        if (cellTemplate != null) {
            Set attr_set = cellTemplate.getAttributeSet();
            attributeSet = ConfigUtils.mergeSets(attributeSet, attr_set);
        }
    }
    
    /**
     * Evaluate the conditional display expression associated with this field config.
     * If successful in evaluating this expression, indicate this (through the
     * return value and internal variable) and set the evaluated expression value.
     * Otherwise, return the default display condition.
     */
    public boolean evaluateDisplayCondition(ModelRenderContext renderContext) {

        // Stays true when there is no condition, no renderer, a non-Boolean result or a render
        // exception. conditionSatisfied then keeps its previous value.
        boolean retVal = true;
        
        if (displayCondition != null) {
            Renderer renderer = displayCondition.getRenderer();
            
            if (renderer != null) {            	
                try {
                    Object renderedValue = renderer.render(null, renderContext);
                    
                    if (renderedValue instanceof Boolean) {
                        retVal = ((Boolean)renderedValue).booleanValue();                    
                        conditionSatisfied = retVal;
                    }
                }
                catch (RenderException e){
		                   if ( debugOn() ) {                            
		                    log("RENDER_PARAM_CONFIG_EX");
		                }
                }
            }
        } 
       
        return retVal;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer("<FieldConfig");
        if (name != null) sb.append(" id=" + name + " ");
        sb.append(">");
        sb.append(ls + "name = " + getName());
        sb.append(ls + "content = " + getContent());
        sb.append(ls + "header-template = " + getHeaderTemplate());
        sb.append(ls + "cell-template = " + getCellTemplate());
        sb.append(ls + "hidden-by-default = " + (isHiddenByDefault() ? "true" : "false"));
        sb.append(ls + "authConstraint = " + authConstraint);
        sb.append(ls + "</FieldConfig>");
        return sb.toString();        
    }
}
