package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.type.BooleanType;

/**
 * This class implements an expression node that implements the
 * has-privilege operation.  It returns the boolean result of a
 * privilege-attribute expression evaluation.
 * 
 */
public class HasPrivilegeExpNode extends ExpressionNode {


    // if we have a has-privilege-according-to-attribute type, it requires a scope and privilege name, but gets 
    // the access from the context.
    private String privName;
    private String privScope;
    private String access;
    private boolean anyAccess;
    private boolean privExists;
    private UserSecurityManager userSec;


    /**
     * Create a new HasPrivilegeExpNode with the privilege name and scope
     * attributes
     * @param privName The name of the privilege
     * @param privScope The scope of the privilege
     */
    public HasPrivilegeExpNode(ApplicationContext context, String privName, String privScope, boolean anyAccess, String access) {
        this.privName = privName;
        this.privScope = privScope;
        this.anyAccess = anyAccess;
        this.access = access;
        // The node always evaluates to a Boolean.
        this.resultType = BooleanType.TYPE;
        try {
            // If this lookup throws, userSec stays null while privExists becomes true, so evaluate
            // returns false. If only privilegeExists throws, the privilege is checked normally.
            this.userSec = (UserSecurityManager)
                ContextFactory.getContextObject(
                "com.rendato.UserSecurityManager", "global", context);
            this.privExists = this.userSec.privilegeExists(privScope, privName);            
        } catch (Throwable t) {
            // Privilege state could not be determined; treat it as defined
            this.privExists = true;
        }
    }
    
    public HasPrivilegeExpNode(ApplicationContext context, HasPrivilegeNode node) {
        this(context, node.getPrivName(), node.getPrivScope(), node.getAnyAccess(), node.getAccess());
    }

    /**
     * Evaluates the expression tree of this ExpressionNode and returns the
     * result.
     *
     * @param context   EvaluationContext which contains all the information
     *                  necessary to evaulate the expression
     * @return          result of the evaluation
     */
    @Override
    public Object evaluate(EvaluationContext context) {
        // A privilege that does not exist passes the filter.
        boolean result = true;
        if (this.privExists && (this.userSec == null)) {
            result = false;
        } else if (this.privExists) {
            // The context must be a RendererEvaluationContext. This cast is outside the try, so a
            // ClassCastException propagates to the caller.
            RendererEvaluationContext rendContext = (RendererEvaluationContext) context;
            try {
                if (this.anyAccess) {
                    result = this.userSec.hasPrivilege(privScope, privName);
                } else {
                    String access = this.access;
                    if (access == null) {
                        // With no configured access, the value is read from attribute 65545 on
                        // each evaluation.
                        access = (String)rendContext.getAttrValue(AttributeID.SECURITY_STRING);
                    }
                    // When no access can be found, the result stays true.
                    if (access != null) {
                        result = this.userSec.hasPrivilege(privScope, privName, access);
                    }
                }
            } catch(Throwable t) {
                // Any failure while checking the privilege fails the filter.
                result = false;
            }
        }

        return result ? Boolean.TRUE : Boolean.FALSE;
    }


    /**
     * Visit this expression node using the specified visitor.
     *
     * @param visitor   Visitor to use
     * @return  continue traversal
     *          true if the children of this node should be visisted,
     *          otherwise false if only this node should be visisted
     * @exception com.rendato.util.expression.ExpressionException
     */
    @Override
    public boolean traverseDepthFirst(ExpressionVisitor visitor)
            throws ExpressionException {
        // This node has no children, so only the node itself is visited.
        return visitor.visitNode(this);
    }

    @Override
    public String toString() {
        return toString("");
    }

    public String toString(String indent) {
        return indent+"Has privilege "+this.privName+"@"+this.privScope;
    }

}
