package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.type.BooleanType;

/**
 * An expression node which evaluates to true if the associated model type can
 * be related to another model by the specified relation.
 * 
 */

public class CanBeRelatedExpNode extends ExpressionNode
{
    // Members.
    private int relationID;
    private int mtypeID;
    private AttributeConfig attrConfig;
    

    /**
     * Construct a new instance, initializing all members.
     */
    public CanBeRelatedExpNode(AttributeConfig attrConfig, int relationID, int mtypeID)
    {
        this.relationID = relationID;
        this.mtypeID = mtypeID;
        this.attrConfig = attrConfig;
        
        // Set result type field defined in base class.
        this.resultType = BooleanType.TYPE;
    }

    public int getRelationID() { return relationID; }
    
    /**
     * Overridden to evaluate the value of this expression based on the mtype
     * associated with the renderer evaluation context.
     * 
     * @param context
     *            The current evaluation context. This must be of type
     *            RendererEvaluationContext.
     * @return Boolean.TRUE if the model type can be related by the specified
     *         relation to the mtype of the current model; Boolean.FALSE
     *         otherwise, or if the mtype couldn't be read.
     */
    public Object evaluate(EvaluationContext context)
    {
        // FALSE is also the answer when no mtype can be read.
        Object result = Boolean.FALSE;

        // Get the mtype (attribute 0x10001) for the current model being rendered.
        RendererEvaluationContext rendContext = (RendererEvaluationContext) context;
        // This throws ClassCastException if context is not a RendererEvaluationContext or the
        // value is not a Number.
        Number mtype = (Number) rendContext.getAttrValue(AttributeID.MTYPE_HANDLE);

        // A missing mtype skips attrConfig entirely.
        if (mtype != null) {
            // Determine if the new relation can be related to this model type.
            result = attrConfig.canBeRelated(relationID, mtypeID, mtype.intValue()) ? Boolean.TRUE
                    : Boolean.FALSE;
        }

        return result;
    }

    
    /**
     * Overridden to call depth-first traversal method on the specified
     * visitor.
     * 
     * @param visitor
     *            The visitor to be given control.
     */
    public boolean traverseDepthFirst(ExpressionVisitor visitor)
        throws ExpressionException
    {
        // This is a leaf node. Only this node is visited, and the visitor's result is returned
        // unchanged.
        return visitor.visitNode(this);
    }
    

    /**
     * Overridden to return a description of the mtype and relation
     * associated with this node.
     */
    public String toString()
    {
        // Masking prints negative IDs as unsigned lower-case hex, e.g. -1 becomes 0xffffffff.
        return "0x" + Long.toHexString((long) mtypeID & 0xFFFFFFFFL) 
                + " related by 0x" + Long.toHexString((long) relationID & 0xFFFFFFFFL);
    }

}
