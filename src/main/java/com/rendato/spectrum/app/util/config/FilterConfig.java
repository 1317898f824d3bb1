/*
 * Holds a filter as a single parsed expression, taken from the expression child of an XML element,
 * and lazily derives the set of attributes that expression uses. setExpression clears the cached
 * set, so the next getAttributeSet call rebuilds it.
 */
package com.rendato.spectrum.app.util.config;

import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ParseContext;

import java.util.Set;

import org.jdom.Element;

/**
 * The configuration for a filter. It just contains
 * an expression.
 */
public class FilterConfig extends AbstractBaseConfig
                          implements ReferenceConfig {

    private ExpressionNode expression = null;

    private Set attributeSet = null;

    public FilterConfig() {
    }

    /**
     * Private constructor for the clone method.
     *
     */
    private FilterConfig(FilterConfig from) {
        // The copy gets the same expression and set references as the original, so the two share
        // them until one calls setExpression.
        super(from);
        expression = from.expression;
        attributeSet = from.attributeSet;
    }

    public Object clone() {
        return new FilterConfig(this);
    }

    public void updateFromXML(Element element, ParseContext parse_context,
            RefConfigFactory refConfigFactory, String imposedSubAppName)
        throws ConfigException
    {
        String elem_name = element.getAttributeValue("id");
        // The current name is kept when the element has no id attribute.
        if (elem_name != null) name = elem_name;
        setExpression(element.getChildText("expression"), parse_context);
    }

    public ExpressionNode getExpression() {
        return expression;
    }

    public void setExpression(String expression, ParseContext parse_context) {
        // The cache is cleared before parsing, so the next getAttributeSet call rebuilds the set
        // from the new expression.
        attributeSet = null;
        this.expression = ExpressionUtils.parseExpression(expression, parse_context);
    }

    public Set getAttributeSet() {
        if (attributeSet == null) {
            calculateAttributeSet();
        }
        return attributeSet;
    }

    private void parseExpression() {
        attributeSet = null;
    }

    private void calculateAttributeSet() {
        // With no expression the set stays null, so getAttributeSet returns null and repeats this
        // check on every call.
        if (expression != null) {
            attributeSet = ConfigUtils.mergeSets(attributeSet,
                    ExpressionUtils.getAttributeSet(expression));
        }
    }

    // from Object
    public String toString() {

        StringBuffer sb = new StringBuffer(ls + "<FilterConfig");
        if (name != null) sb.append(" id=" + name + " ");
        sb.append(">");
        sb.append(ls + "  name = " + getName());
        sb.append(ls + "  expression = " + getExpression());
        sb.append(ls + "</FilterConfig>");

        return sb.toString();
    }

}
