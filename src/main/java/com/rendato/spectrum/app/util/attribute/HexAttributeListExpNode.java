package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.type.TypeException;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class implements an expression node containing a set of attribute.  It
 * is optimized to do faster set membership operations by keeping attribute
 * values in an internal table.
 *
 * This node type treats the attribute to be filtered as a hex string.
 * 
 * @see AttributeListExpNode
 * @see ExpressionNode
 * 
 */
public class HexAttributeListExpNode extends AttributeListExpNode {
    /**
     * Constructor
     * 
     * @param attrConfig     AttributeConfig from which attribute values are parsed
     * @param attrID         Attribute ID value represents
     * @param valueClass     Class specified type of value
     * @param valueList      Array of values to add set
     * @exception TypeException Thrown if one of the values in the list does not
     *                          match the specified class
     */
    public HexAttributeListExpNode(
            AttributeConfig attrConfig,
            int attrID,
            Class valueClass,
            String[] valueList)
        throws TypeException {
        // Without an operator, comparisons default to "equals".
        super(attrConfig, attrID, valueClass, valueList, "equals");
    }
    
    /**
     * Constructor
     * 
     * @param attrConfig     AttributeConfig from which attribute values are parsed
     * @param attrID         Attribute ID value represents
     * @param valueClass     Class specified type of value
     * @param valueList      Array of values to add set
     * @param compOp         Comparison operation
     * @exception TypeException Thrown if one of the values in the list does not
     *                          match the specified class, or the specified
     *                          class does not support the specified operation
     */
    public HexAttributeListExpNode(
            AttributeConfig attrConfig,
            int attrID,
            Class valueClass,
            String[] valueList,
            String compOp)
        throws TypeException {
        super(attrConfig, attrID, valueClass, valueList, compOp);
    }
    
    /**
     * Constructor
     * 
     * @param attrID                Attribute ID value represents
     * @param filterCollection      Collection used to generate filter
     */
    public HexAttributeListExpNode(int attrID, Collection filterCollection) {
        super(attrID, filterCollection);
    }
    
    /**
     * Constructor
     * 
     * @param attrID                Attribute ID value represents
     * @param filterObject          Object used to generate filter
     */
    public HexAttributeListExpNode(int attrID, Object filterObject) {
        super(attrID, filterObject);
    }
    
    /**
     * Evaluates the expression tree of this ExpressionNode and returns the
     * result.
     *
     * @param context       	EvaluationContext which contains all the information
     *                      	necessary to evaulate the expression
     * @return              	result of the evaluation
     */
    @Override
    public Object evaluate(EvaluationContext context) {
        RendererEvaluationContext render_context = (RendererEvaluationContext) context;
        Object value = null;
        boolean result = false;
    	try {
            // Attribute 73555 is always handled by the parent class.
            if (this.attrID != AttributeID.MODEL_OBJECT) {
                value = render_context.getAttrValue(this.attrID);
                if (value != null) {
                    // Only numeric values under the listed string-style operators are handled
                    // here. Null and non-numeric values go to the parent.
                    if (value instanceof Number) {
                        if (compOp == "equals-ignore-case"              ||
                            compOp == "has-prefix"                      ||
                            compOp == "has-prefix-ignore-case"          ||
                            compOp == "has-substring"                   ||
                            compOp == "has-substring-ignore-case"       ||
                            compOp == "has-suffix"                      ||
                            compOp == "has-suffix-ignore-case") {
                            // The number is formatted as lowercase hex with a 0x prefix, e.g. 255
                            // gives "0xff" and -1 gives "0x" followed by sixteen f's. For
                            // has-prefix "0xf", 255 matches.
                            String compStr = "0x" + Long.toHexString(((Number)value).longValue());
                            if (compOp == "has-prefix-ignore-case"          ||
                                compOp == "has-substring-ignore-case"       ||
                                compOp == "has-suffix-ignore-case"          ) {
                                compStr = compStr.toLowerCase();
                            }
                            // A match against any value in the set is enough.
                            Iterator iter = valueSet.iterator();
                            while (iter.hasNext()) {
                                String s = iter.next().toString();
                                if ((compOp == "equals-ignore-case"             && compStr.equalsIgnoreCase(s))                    ||
                                    (compOp == "has-prefix"                     && compStr.startsWith(s))                          ||
                                    (compOp == "has-prefix-ignore-case"         && compStr.startsWith(s.toLowerCase()))            ||
                                    (compOp == "has-substring"                  && compStr.indexOf(s) >= 0)                        ||
                                    (compOp == "has-substring-ignore-case"      && compStr.indexOf(s.toLowerCase()) >= 0)          ||
                                    (compOp == "has-suffix"                     && compStr.endsWith(s))                            ||
                                    (compOp == "has-suffix-ignore-case"         && compStr.endsWith(s.toLowerCase()))              ||
                                    false) {
                                        result = true;
                                    break;
                                }
                            }
                            // The not flag is applied after matching, so with it set, "0xff" fails
                            // has-prefix "0xf".
                            if (not) result = !result;
                        } else {
                            return super.evaluate(context);
                        }
                    } else {
                        return super.evaluate(context);
                    }
                } else {
                    return super.evaluate(context);
                }
            } else {
                return super.evaluate(context);
            }
    	} catch (Throwable t) {
    	}
        // Any exception gives false without consulting the parent.
        return result ? Boolean.TRUE : Boolean.FALSE;
    }
}
