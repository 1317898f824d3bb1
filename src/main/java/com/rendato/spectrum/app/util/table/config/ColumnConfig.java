/*
 * Holds one table column's settings read from configuration XML: whether it can be filtered, its
 * tooltip, its default width and whether and how its cells can be edited. parseElemment handles
 * the filterable, tooltip, default-width and editable child elements itself and passes every other
 * element name to the superclass. An editable element supplies either an editor class with a
 * parameter map or an InputVerifier instance. getCellEditorObject builds a fresh editor from the
 * stored class and parameters on each call. The copy constructor, and clone through it, copy every
 * field here.
 */
package com.rendato.spectrum.app.util.table.config;

import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.FieldConfig;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;

import java.util.Map;

import javax.swing.InputVerifier;

import org.jdom.Element;

public class ColumnConfig
extends FieldConfig
implements ReferenceConfig {

    /**
     * Starts true and only changes when a filterable element holds exactly "true" or "false".
     */
    private boolean isFilterable = true;  

    /**
     * Stays at the -1 sentinel unless a default-width element was parsed or setDefaultColumnWidth
     * was called.
     */
    private int default_column_width = UNDEFINED_COLUMN_WIDTH;

    private boolean isEditable = false;

    private Class editorClass;
    private Map editorParamMap;
    private InputVerifier verifier;

    private String tooltip = null;

    /**
     * Sentinel width, -1, that every new column starts with.
     */
    public static int UNDEFINED_COLUMN_WIDTH = -1;


    public ColumnConfig() {
        // empty
    }


    /**
     * Field values are assigned, not deep-copied, so the copy shares the same editor parameter Map
     * and the same verifier instance as the source.
     */
    public ColumnConfig(
            ColumnConfig from) {

        super(from);

        default_column_width = from.default_column_width;
        isFilterable         = from.isFilterable;
        editorClass          = from.editorClass;
        editorParamMap       = from.editorParamMap;
        verifier             = from.verifier;
        isEditable           = from.isEditable;
        tooltip              = from.tooltip;
    }


    /**
     * Goes through the copy constructor instead of Object.clone, so the result is a ColumnConfig
     * with the same shared references.
     */
    public Object clone() {
        return new ColumnConfig(this);
    }


    /**
     * Returns true when the element was handled here; for any other name the superclass decides
     * the result.
     */
    protected boolean parseElemment(
            String child_name,
            Element child,
            ParseContext parse_context,
            RefConfigFactory refConfigFactory,
            String imposedSubAppName)
    throws ConfigException {

        boolean parsed = false;

        if ("filterable".equals(child_name)) {

            parsed = true;
            String is_filterable = child.getTextNormalize();
            // Compared after whitespace normalization, case-sensitively: "TRUE" or "yes" leaves
            // the current setting unchanged.
            if ("true".equals(is_filterable)) {
                setFilterable(true);
            } else if ("false".equals(is_filterable)) {
                setFilterable(false);
            }

        } else if ("tooltip".equals(child_name)) {

            parsed = true;
            tooltip = child.getTextNormalize();

        } else if ("default-width".equals(child_name)) {

            parsed = true;
            // Non-numeric text such as "wide" makes Integer.parseInt throw NumberFormatException,
            // which is not caught and leaves parseElemment.
            setDefaultColumnWidth(Integer.parseInt(child.getTextNormalize()));

        } else if ("editable".equals(child_name)) {

            parsed = true;
            // An editable element alone marks the column editable, even when no editor class or
            // verifier is resolved below.
            isEditable = true;

            String classStr = getValueAsAttrOrChild(child, "class");
            String verifierStr = child.getAttributeValue("verifier");
            Element verifierElem = child.getChild("verifier", child.getNamespace());

            // Only one source is used, in this order: editor class, then verifier child element,
            // then verifier attribute. For example, class="X" with verifier="Y" sets only the
            // editor class and ignores Y.
            if ((classStr != null) && (classStr.length() > 0)) {
                try {
                    editorClass = Class.forName(classStr);
                    // Editor parameters are read from the editable element itself. If the class
                    // lookup fails, the error is logged and editorClass and editorParamMap keep
                    // their previous values.
                    editorParamMap = ParamConfig.getParameterMap(child);
                } catch (Exception e) {
                    ErrorLog.logException("Column editor class not found " + classStr, e, true);
                }
            } else if (verifierElem != null) {
                classStr = getValueAsAttrOrChild(verifierElem, "class");
                if ((classStr != null) && (classStr.length() > 0)) {
                    try {
                        Class verifierClass = Class.forName(classStr);
                        // newInstance needs an accessible no-argument constructor; a class that is
                        // not an InputVerifier fails the cast and is logged with its own message.
                        verifier = (InputVerifier) verifierClass.newInstance();
                        // Parameters nested in the verifier element are applied to the new
                        // verifier; the attribute form below receives none.
                        ParamConfig.setParameters(verifierElem, verifier);
                    } catch (ClassCastException e) {
                        ErrorLog.logException("Column verifier class is not InputVerifer: " + classStr, e, true);
                    } catch (Exception e) {
                        ErrorLog.logException("Column verifier class not found " + classStr, e, true);
                    }
                }
            } else if ((verifierStr != null) && (verifierStr.length() > 0)) {
                try {
                    Class verifierClass = Class.forName(verifierStr);
                    verifier = (InputVerifier) verifierClass.newInstance();
                } catch (ClassCastException e) {
                    ErrorLog.logException("Column verifier class is not InputVerifer: " + verifierStr, e, true);
                } catch (Exception e) {
                    ErrorLog.logException("Column verifier class not found " + verifierStr, e, true);
                }
            }

        } else {

            parsed = super.parseElemment(
                    child_name,
                    child,
                    parse_context,
                    refConfigFactory,
                    imposedSubAppName);

        }

        return parsed;
    }


    /**
     * Attribute wins over child element; returns null when elem is null or neither exists, and may
     * return an empty string. The child lookup here passes no namespace, unlike the verifier
     * lookup in parseElemment.
     */
    private String getValueAsAttrOrChild(Element elem, String name)
    {
        String returnValue = null;

        if (elem != null) {
            returnValue = elem.getAttributeValue(name);
            if (returnValue == null) {
                Element child = elem.getChild(name);
                if (child != null) {
                    returnValue = child.getTextNormalize();
                }
            }
        }

        return returnValue;
    }


    public boolean isFilterable() {
        return isFilterable;
    }


    void setFilterable(boolean filterable) {
        isFilterable = filterable;
    }


    public int getDefaultColumnWidth() {
        return default_column_width;
    }

    public void setDefaultColumnWidth(int width) {
        default_column_width = width;
    }

    public void setEditable(boolean isEditableValue) {
        isEditable = isEditableValue;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public Class getCellEditorClass() {
        return editorClass;
    }


    public Map getEditorParamMap() {
        return editorParamMap;
    }


    public InputVerifier getInputVerifier() {
        return verifier;
    }

    /**
     * Returns a new editor on every call, or null when no editor class is set or construction or
     * parameter setting throws, in which case the error goes to standard error.
     */
    public Object getCellEditorObject() {

        Object editor = null;

        if (editorClass != null) {

            try {

                editor = editorClass.newInstance();
                ParamConfig.setParameters(editor, editorParamMap);

            } catch (Throwable e) {

                System.err.println("Error constructing cell editor for " + editorClass);
                e.printStackTrace();
            }
        }

        return editor;
    }


    /**
     * Only the listed properties are printed; the tooltip and the editing settings are left out.
     */
    public String toString() {

        StringBuffer sb = new StringBuffer("<ColumnConfig>");

        if (name != null) {
            sb.append(" id=" + name + " ");
        }
        sb.append(">");

        sb.append(ls + "name = " + getName());
        sb.append(ls + "content = " + getContent());
        sb.append(ls + "header-template = " + getHeaderTemplate());
        sb.append(ls + "cell-template = " + getCellTemplate());
        sb.append(ls + "filterable = " + (isFilterable()?"true":"false"));
        sb.append(ls + "hidden-by-default = " + (isHiddenByDefault()?"true":"false"));
        sb.append(ls + "default-width = " + getDefaultColumnWidth());
        sb.append(ls + "authConstraint = " + getAuthConstraint());

        sb.append(ls + "</ColumnConfig>");

        return sb.toString();
    }

    public String getToolTip() {
        return tooltip;
    }
}
