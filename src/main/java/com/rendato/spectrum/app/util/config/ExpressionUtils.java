package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.render.AttributeLister;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ExpressionParser;
import com.rendato.util.expression.parse.ParseContext;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExpressionUtils {

    private ExpressionUtils() { }
    
    /**
     * A convenience method for catching any exceptions thrown from the
     * parser, since they must be caught each time.  Returns null if the
     * expression could not be parsed.
     * @param parse_context the context to be used by the expression parser.
     */
    public static ExpressionNode parseExpression(String expression, ParseContext parse_context) {
        ExpressionNode expression_node = null;
        // we will catch any exceptions thrown by the parser
        try {
            expression_node = ExpressionParser.parse(expression, parse_context);
        }
        catch (Exception x) {
            if (AbstractBaseConfig.debugOn()) {
                AbstractBaseConfig.log("ExpressionUtils.parseExpression: ERROR: ");
                AbstractBaseConfig.log("    with error: " + x.getMessage());
                AbstractBaseConfig.log("    for expression: \"" + expression + "\"");
            }
            x.printStackTrace();
        }
        return expression_node;
    }

    /**
     * Get the attributes in a specified expression, or null if there are none
     * or they could not be determined.
     */
    public static Set getAttributeSet(ExpressionNode expression) {
        Set attr_set = null;
        AttributeLister lister = new AttributeLister(expression);
        try {
            List attr_list = lister.getAttrList();
            if ((attr_list != null) && (!attr_list.isEmpty())) {
                attr_set = new HashSet(attr_list);
            }
        }
        catch (Exception x) {
            if (AbstractBaseConfig.debugOn()) {
                AbstractBaseConfig.log("ExpressionUtils.getAttributeSet: ERROR: ");
                AbstractBaseConfig.log("    with error: " + x.getMessage());                        
            }
            x.printStackTrace();
        }
        return attr_set;
    }        
}
