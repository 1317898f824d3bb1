/*
 * Gives filter expressions access to one row of values: the row is an ObjList, and the
 * AttributeColumnMap turns an attribute ID into the column index to read. Both must be set,
 * through the constructor or the setters, before getAttrValue is used. The static helpers compare
 * against a value's toString form. All of them except notEqualsIgnoreCase return false for a null
 * value.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.util.ObjList;
import com.rendato.util.expression.parse.ParseContext;

public class AttributeFilterEvaluationContext extends RendererEvaluationContext {

    protected ObjList objList;
    protected AttributeColumnMap attrColumnMap;

    public AttributeFilterEvaluationContext() {}
    
    public AttributeFilterEvaluationContext(ObjList objList, AttributeColumnMap attrColumnMap) {
        this.objList = objList;
        this.attrColumnMap = attrColumnMap;
    }

    public ParseContext getParseContext() {
        // A new parse context is created on each call.
        return new AttributeFilterExpParseContext();
    }

    public ObjList getObjList() {
        return objList;
    }

    public void setObjList(ObjList objList) {
        this.objList = objList;
    }

    public AttributeColumnMap getAttrColumnMap() {
        return attrColumnMap;
    }

    public void setAttrColumnMap(AttributeColumnMap attrColumnMap) {
        this.attrColumnMap = attrColumnMap;
    }

    public Object getAttrValue(int attrID) {
        // When the ID is not mapped, getColumnIndex returns -1, and that index is passed to getAt
        // as it is.
        return objList.getAt(attrColumnMap.getColumnIndex(attrID));
    }

    public static boolean hasPrefix(Object valueObject,
        String compareString) {
        // A null value never matches; any other value is compared through its toString.
        boolean result = (valueObject != null);
        if (result) {
            result = valueObject.toString().startsWith(compareString);
        }
        return result;
    }

    public static boolean hasPrefixIgnoreCase(Object valueObject,
        String compareString) {
        boolean result = (valueObject != null);
        if (result) {
            // Both sides are lower-cased first, so "Router-7" has the prefix "ROUT".
            result = valueObject.toString().toLowerCase().
                startsWith(compareString.toLowerCase());
        }
        return result;
    }

    public static boolean hasSuffix(Object valueObject, String compareString) {
        boolean result = (valueObject != null);
        if (result) {
            result = valueObject.toString().endsWith(compareString);
        }
        return result;
    }

    public static boolean hasSuffixIgnoreCase(Object valueObject,
        String compareString) {
        boolean result = (valueObject != null);
        if (result) {
            result = valueObject.toString().toLowerCase().
                endsWith(compareString.toLowerCase());
        }
        return result;
    }

    public static boolean hasSubstring(Object valueObject,
        String compareString) {
        boolean result = (valueObject != null);
        if (result) {
            // Matches when compareString occurs anywhere in the value's text.
            result = (valueObject.toString().indexOf(compareString) >= 0);
        }
        return result;
    }

    public static boolean equalsIgnoreCase(Object valueObject,
        String compareString) {
        boolean result = (valueObject != null);
        if (result) {
            result = valueObject.toString().toLowerCase().
                equals(compareString.toLowerCase());
        }
        return result;
    }

    public static boolean notEqualsIgnoreCase(Object valueObject,
        String compareString) {
        // As a plain negation, this returns true for a null value.
        return(!equalsIgnoreCase(valueObject, compareString));
    }

}
