package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.render.ConfigParamRenderer;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.type.BooleanType;

/**
 * An expression node which evaluates to true if a configuration parameter is
 * set in an application configuration file.
 * 
 */

public class ConfigParamSetExpNode extends ExpressionNode
{

    // Members.
    private String appName;
    private String paramName;
    private String fileName;
    private AttributeConfig attrConfig;
    

    /**
     * Construct a new instance, initializing all members.
     */
    public ConfigParamSetExpNode(AttributeConfig attrConfig, String fileName, String appName, String paramName)
    {
        // No arguments are checked; they are stored as given.
        this.fileName = fileName;
        this.appName = appName;
        this.paramName = paramName;
        this.attrConfig = attrConfig;
        
        // Set result type field defined in base class.
        this.resultType = BooleanType.TYPE;
    }

    
    /**
     * Overridden to evaluate the value of this expression based on whether the
     * configuration parameter is set in the configuration file.
     * 
     * param context The current evaluation context (not used).
     * return Boolean.TRUE if the configuration parameter is set, Boolean.FALSE otherwise.
     */
    public Object evaluate(EvaluationContext context)
    {
        // context is ignored. checkParamStatus is queried again on every evaluation, and nothing
        // is cached here, so the result reflects the parameter's status at evaluation time.
        Object result = Boolean.FALSE;

        // Return TRUE if the configuration parameter is set.
        if (ConfigParamRenderer.checkParamStatus(fileName, appName, paramName)) {
            result = Boolean.TRUE;
        }

        return result;
    }

    
    /**
     * Overridden to call depth-first traversal method on the specified
     * visitor.
     * 
     * param visitor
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
     * Overridden to return a description of the configuration parameter
     * associated with this node.
     */
    public String toString()
    {
        // A null name or file prints as "null".
        return "Configuration parameter " + paramName
                + " from config file " + fileName + " in application " + appName;
    }

}
