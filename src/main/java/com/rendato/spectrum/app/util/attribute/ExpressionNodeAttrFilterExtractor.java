package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RendererParseContext;
import com.rendato.util.expression.BooleanNotNode;
import com.rendato.util.expression.CastNode;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ObjectNode;
import com.rendato.util.expression.TrueExpressionNode;
import com.rendato.util.expression.TypeNode;
import com.rendato.util.expression.parse.DefaultParsePosition;
import com.rendato.util.expression.parse.ExpressionParser;
import com.rendato.util.expression.type.TypeException;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts an AttributeFilterParser's filter tree into an equivalent
 * expression tree of ExpressionNodes.
 */
public class ExpressionNodeAttrFilterExtractor implements AttributeFilterDefs {
    /* Parser for which this object is extracting an expression tree */
    protected AttributeFilterParser parser;
    
    /* ApplicationContext used by this parser */
    protected ApplicationContext context;
    
    /**
     * The AttributeFilterExpParseContext in use by this ExpressionNodeAttrFilterExtractor
     */
    protected AttributeFilterExpParseContext parseContext;
    
    /* AttributeConfig for which this filter is defined */
    protected AttributeConfig attrConfig;
    
    /**
     * Constructor
     * 
     * @param parser    AttributeFilterParser whose expression should be
     *                  extracted
     * @param context   ApplicationContext to use
     * @throws ContextException if the "com.rendato.util.attribute.attrConfig"
     *                             context object could not be obtained from
     *                             the <i>application</i> context group
     */
    public ExpressionNodeAttrFilterExtractor(
            AttributeFilterParser parser, ApplicationContext context)
        throws ContextException {
        this.parser = parser;
        this.context = context;
        parseContext = new AttributeFilterExpParseContext();
        // The attribute config comes from the "application" context group, and a failed lookup
        // aborts construction with ContextException. One parse context is created per extractor
        // and shared by every node it generates.
        attrConfig = (AttributeConfig) ContextFactory.getContextObject(
            "com.rendato.util.attribute.attrConfig", "application", context);
    }
    
    /**
     * Extracts the specified parser's expression tree into an ExpressionNode and returns
     * the root node.  Calling this method is equivalent to calling:<p>
     * <pre>
     *     extract(false)
     * </pre>
     * 
     * @return Root node of expression corresponding to the parser passed in
     *         to the constructor
     * @throws TypeException if the specified parser specifies a invalid
     *                       operation for a known attribute
     */
    public ExpressionNode extract() throws TypeException {
        // With the default, an empty root gives null rather than a TrueExpressionNode.
        return extract(parser.getRootNode(), false);
    }
    
    /**
     * Extracts the specified parser's expression tree into an ExpressionNode and returns
     * the root node.
     * 
     * @param returnTrueNodeIfEmpty     <code>true</code> if a TrueExpressionNode
     *                                  should be returned if the root node
     *                                  contains no expressions, otherwise
     *                                  <code>false</code>--if
     *                                  <code>false</code> is passed in and the
     *                                  root node yields no expression,
     *                                  <code>null</code> is returned
     * @return Root node of expression corresponding to the parser passed in
     *         to the constructor
     * @throws TypeException if the specified parser specifies a invalid
     *                       operation for a known attribute
     */
    public ExpressionNode extract(boolean returnTrueNodeIfEmpty)
        throws TypeException {
        return extract(parser.getRootNode(), returnTrueNodeIfEmpty);
    }

    /**
     * Extracts specified parser's expression corresponding to specified AttributeFilterNode.
     */
    private ExpressionNode extract(AttributeFilterNode node, boolean returnTrueNodeIfEmpty)
            throws TypeException {
        // A null node yields null even when returnTrueNodeIfEmpty is true, so callers of the
        // public methods can still get null.
        if (node == null)
            return null;
        
        Object o;
        
        // Each filter node type maps to one builder. Any other AttributeFilterNode type throws
        // IllegalArgumentException rather than being skipped.
        if (node instanceof AttributeFilterLogicalNode) {
            o = extractLogicalNode((AttributeFilterLogicalNode) node);
        } else if (node instanceof AttributeFilterAttrNode) {
            o = extractAttrNode((AttributeFilterAttrNode) node);
        } else if (node instanceof AttributeFilterRangeNode) {
            o = extractRangeNode((AttributeFilterRangeNode) node);
        } else if (node instanceof AttributeFilterListNode) {
            AttributeFilterListNode listNode = (AttributeFilterListNode) node;
            // List nodes are built directly. This includes those that collapseLikeNodes creates,
            // whose value class is null.
            o = new AttributeListExpNode(
                attrConfig, listNode.getAttrID(), listNode.getValueClass(),
                listNode.getValueList(), listNode.getComparisonOp());
        } else if (node instanceof AttributeFilterHasAttrNode) {
            o = extractHasAttrNode((AttributeFilterHasAttrNode) node);
        } else if (node instanceof CanBeRelatedNode) {
            o = extractCanBeRelatedNode((CanBeRelatedNode) node);
        } else if (node instanceof ConfigParamSetNode) {
            o = extractConfigParamSetNode((ConfigParamSetNode) node);
        } else if (node instanceof HasPrivilegeNode) {
            o = extractHasPrivilegeExpNode((HasPrivilegeNode) node);
        } else if (node instanceof AttributeFilterExpNode) {
            o = ((AttributeFilterExpNode) node).getExpressionNode();
        } else {
            throw new IllegalArgumentException(
                "Invalid AttributeFilterNode: " + node.getClass());
        }
        
        // Only an empty result is replaced. A node that produced an expression is returned
        // unchanged.
        if (returnTrueNodeIfEmpty && (o == null)) {
            o = new TrueExpressionNode();
        }
        return (ExpressionNode) o;
    }
    
    /**
     * Gets the specified attribute's value, as an object.
     * 
     * @param attrID Attribute ID whose value is obtained
     * @param value  Value as a String to parse and return
     * @return       Value corresponding to specified attribute, or
     *               <code>null</code> if the value could not be parsed
     */
    private Object getAttributeValue(int attrID, String value) {
        try {
            return attrConfig.parseAttrValue(attrID, value);
        } catch (Exception e) {
            // Log the error and return null so the filter term is dropped
            ErrorLog.logException("ExpressionNodeAttrFilterExtractor: an exception occurred parsing value for attribute " + Attribute.toString(attrID), e, true);
            return null;
        }
    }
    
    /**
     * Extracts the expression node corresponding to the specified range node.
     */
    private ExpressionNode extractRangeNode(AttributeFilterRangeNode rangeNode)
        throws TypeException {
        ExpressionNode expNode = null;
        
        int attrID = rangeNode.getAttrID();
        String lowValueStr = rangeNode.getLowValue();
        String highValueStr = rangeNode.getHighValue();

        // A range needs a positive attribute ID and at least one bound string. Otherwise no
        // expression is produced.
        if ((attrID > 0) && ((lowValueStr != null) || (highValueStr != null))) {
            Object lowValue  = getAttributeValue(attrID, lowValueStr);
            Object highValue = getAttributeValue(attrID, highValueStr);

            // Both bounds give an inclusive range, e.g. low 10 and high 20 become attr >= 10 and
            // attr <= 20. A bound whose parse failed is dropped, leaving a one-sided range, or
            // null if both fail.
            if ((lowValue != null) && (highValue != null)) {
                ExpressionNode lowExpNode = generateAttrExpNode(
                    attrID, lowValue, "greater-than-or-equals");
                ExpressionNode highExpNode = generateAttrExpNode(
                    attrID, highValue, "less-than-or-equals");

                expNode = parseContext.generateConditionAndNode(
                    lowExpNode, highExpNode);
            } else if (lowValue != null) {
                expNode = generateAttrExpNode(
                    attrID, lowValue, "greater-than-or-equals");
            } else if (highValue != null) {
                expNode = generateAttrExpNode(
                    attrID, highValue, "less-than-or-equals");
            }
        }
        
        return expNode;
    }

    /**
     * Extracts the expression node corresponding to the specified attribute node.
     */
    private ExpressionNode extractAttrNode(AttributeFilterAttrNode attrNode)
        throws TypeException {
        ExpressionNode expNode = null;
        
        int attrID = attrNode.getAttrID();
        String value = attrNode.getValue();
        String compOp = attrNode.getComparisonOp();
        
        // The result is null when the ID is not positive, the value is absent or the value does
        // not parse.
        if ((attrID > 0) && (value != null)) {

            Object valueObj = getAttributeValue(attrID, value);

            if (valueObj != null) {
                expNode = generateAttrExpNode(attrID, valueObj, compOp);
            }
        }
        
        return expNode;
    }
    
    private ExpressionNode extractCanBeRelatedNode(CanBeRelatedNode node) {
        ExpressionNode expNode = null;
        
        int rid = node.getRelationID();
        // Non-positive relation IDs produce no expression.
        if (rid > 0) {
            expNode = new CanBeRelatedExpNode(attrConfig, rid, node.getMTypeID());
        }
        return expNode;
    }
    
    private ExpressionNode extractConfigParamSetNode(ConfigParamSetNode node) {
        ExpressionNode expNode = null;
        expNode = new ConfigParamSetExpNode(
            attrConfig, node.getFileName(), node.getAppName(),
            node.getParamName());
        return expNode;
    }
    
    private ExpressionNode extractHasPrivilegeExpNode(HasPrivilegeNode node) {
        return new HasPrivilegeExpNode(context, node);
    }
    
    /**
     * Extracts the expression node corresponding to the specified has-attribute node.
     */
    private ExpressionNode extractHasAttrNode(AttributeFilterHasAttrNode attrNode)
        throws TypeException {
        ExpressionNode expNode = null;
        
        int attrID = attrNode.getAttrID();
        
        // The check is built as expression text and parsed with a RendererParseContext, not with
        // this extractor's parse context. For attribute A the text is attr(A)!=null.
        if (attrID > 0) {
            // Create a parse context for renderer compile-time stuff
            RendererParseContext pc =
                new RendererParseContext();
            // Build up a string and parse it with a renderer context instead
            expNode = ExpressionParser.parse(
                "attr(" + Attribute.toString(attrID)+")!=null", pc);
        }
        
        return expNode;
    }
    
    /**
     * Collapses all like attribute nodes in the specified list.  This method transforms
     * nodes of the form:<pre>
     * 
     *      name equals joe
     *      [or]
     *      name equals fred
     *      [or]
     *      name equals bob
     * </pre>
     * into something that much shorter, like:<pre>
     * 
     *      name = {joe, fred, bob}
     * </pre>
     * 
     * @param origList      List of original AttributeFilterNode objects to collapse
     *                      if possible
     * @param newList       List of collapsed nodes reduced to a minimum set of
     *                      nodes, including extraneous nodes, to yield the correct
     *                      result for a filter
     * @param logicalOp     Logical operation being used to separate each node
     *                      in the specified <code>origList</code>
     */
    private void collapseLikeNodes(List origList, List newList, String logicalOp) {
        // Holds the values merged into the current node. It is cleared for each node that can
        // collapse.
        ArrayList temp = new ArrayList(origList.size());
        
        // Copy the original list
        origList = new ArrayList(origList);
        
        // origList was copied above, so removing merged entries never changes the caller's list.
        for (int i = 0; i < origList.size(); i++) {
            AttributeFilterNode node = (AttributeFilterNode) origList.get(i);
            AttributeFilterNode newNode = node;
            AttributeFilterAttrNode anode = null;
            boolean collapse = false;
            
            if (node instanceof AttributeFilterAttrNode) {
                anode = (AttributeFilterAttrNode) node;
                String compOp = anode.getComparisonOp();

                // Negated operators collapse only under "and", and all others only under "or". For
                // example, name does-not-equal joe and name does-not-equal bob becomes one list
                // node with both values. Under any other logical operator nothing collapses.
                if (   ("does-not-equal"                      .equals(compOp))
                    || ("does-not-equal-ignore-case"          .equals(compOp))
                    || ("does-not-have-prefix"                .equals(compOp))
                    || ("does-not-have-prefix-ignore-case"    .equals(compOp))
                    || ("does-not-have-substring"             .equals(compOp))
                    || ("does-not-have-substring-ignore-case" .equals(compOp))
                    || ("does-not-have-suffix"                .equals(compOp))
                    || ("does-not-have-suffix-ignore-case"    .equals(compOp))
                    || ("not-is-derived-from"                 .equals(compOp))) {
                    if ("and".equals(logicalOp)) {
                        // X-AND-X
                        collapse = true;
                    }
                } else {
                    if ("or".equals(logicalOp)) {
                        // X-OR-X
                        collapse = true;
                    }
                }
            }
            
            if (collapse) {
                temp.clear();
                temp.add(anode.getValue());
                
                // Only later nodes are merged, and into the position of the first one. A match
                // needs the same attribute ID and the same comparison operator.
                for (int j = i+1; j < origList.size(); j++) {
                    Object o = origList.get(j);
                    if (o instanceof AttributeFilterAttrNode) {
                        // Get the attribute node
                        AttributeFilterAttrNode an = (AttributeFilterAttrNode) o;
                        
                        if ((an.getAttrID() == anode.getAttrID())
                                && an.getComparisonOp().equals(anode.getComparisonOp())) {
                            // Add and remove from the list
                            temp.add(an.getValue());
                            origList.remove(j);
                            // Stepping back after the removal means the element shifted into index
                            // j is not skipped.
                            j--;
                        }
                    }
                }
                
                // A node with no later match is kept as the original attribute node.
                if (temp.size() > 1) {
                    // Redefine the node
                    String[] valueList = new String[temp.size()];
                    
                    for (int j = 0; j < temp.size(); j++) {
                        valueList[j] = (String) temp.get(j);
                    }
                    
                    AttributeFilterListNode listNode =
                        new AttributeFilterListNode(anode.getAttrID(), null, valueList);
                    
                    listNode.setComparisonOp(anode.getComparisonOp());
                    newNode = listNode;
                }
            }
            
            // Add the node
            newList.add(newNode);
        }
    }
    
    private ExpressionNode extractLogicalNode(AttributeFilterLogicalNode logicalNode)
        throws TypeException {
        List origFilterNodeList = logicalNode.getFilterNodeList();
        String logicalOp = logicalNode.getLogicalOp();
        ExpressionNode expNode = null;
        
        if (origFilterNodeList.size() > 0) {
            // "not" negates only the first child. An empty child becomes a TrueExpressionNode
            // here, so the negation yields false instead of wrapping null.
            if (logicalOp.equals("not")) {
                AttributeFilterNode node = (AttributeFilterNode)
                    origFilterNodeList.get(0);
                expNode = new BooleanNotNode(extract(node, true));
            } else {
                // Like nodes are merged before combining, so the combined tree has fewer terms.
                List filterNodeList = new ArrayList(origFilterNodeList.size());
                collapseLikeNodes(origFilterNodeList, filterNodeList, logicalOp);
                
                for (int i = 0; i < filterNodeList.size(); i++) {
                    AttributeFilterNode node = (AttributeFilterNode)
                        filterNodeList.get(i);
                    
                    // An empty child becomes a TrueExpressionNode. Under "or" that makes the whole
                    // expression true, and under "and" it has no effect.
                    ExpressionNode subNode = extract(node, true);
                    if (subNode != null) {
                        // Children are folded left to right: a, b, c become ((a and b) and c).
                        // Under any other operator only the first child's expression is kept.
                        if (expNode == null) {
                            expNode = subNode;
                        } else if (logicalOp.equals("and")) {
                            expNode = parseContext.generateConditionAndNode(
                                expNode, subNode);
                        } else if (logicalOp.equals("or")) {
                            expNode = parseContext.generateConditionOrNode(
                                expNode, subNode);
                        }
                    }
                }
            }
        }
        
        return expNode;
    }
    
    /**
     * Generate an expression node which implements the specified value for 
     * the attribute in the specified operation.
     */
    private ExpressionNode generateAttrExpNode(
            int attrID, Object value, String operation)
        throws TypeException {
        ExpressionNode retNode = null;

        // String-style operators use dedicated generators. Only does-not-equal-ignore-case has its
        // own negated generator.
        if      ("equals-ignore-case"              .equals(operation)) {
            retNode = parseContext.generateEqualsIgnoreCaseNode(attrID, value);
        }
        else if ("does-not-equal-ignore-case"      .equals(operation)) {
            retNode = parseContext.generateNotEqualsIgnoreCaseNode(attrID, value);
        }
        
        else if ("has-prefix"                      .equals(operation)) {
            retNode = parseContext.generateHasPrefixNode(attrID, value);
        }
        else if ("does-not-have-prefix"            .equals(operation)) {
            // The other negated forms wrap the positive node in a BooleanNotNode.
            retNode = new BooleanNotNode(parseContext.generateHasPrefixNode(attrID, value));
        }
        else if ("has-prefix-ignore-case"          .equals(operation)) {
            retNode = parseContext.generateHasPrefixIgnoreCaseNode(attrID, value);
        }
        else if ("does-not-have-prefix-ignore-case".equals(operation)) {
            retNode = new BooleanNotNode(parseContext.generateHasPrefixIgnoreCaseNode(attrID, value));
        }
        
        else if ("has-substring"                      .equals(operation)) {
            retNode = parseContext.generateHasSubstringNode(attrID, value);
        }
        else if ("does-not-have-substring"            .equals(operation)) {
            retNode = new BooleanNotNode(parseContext.generateHasSubstringNode(attrID, value));
        }
        else if ("has-substring-ignore-case"          .equals(operation)) {
            retNode = parseContext.generateHasSubstringIgnoreCaseNode(attrID, value);
        }
        else if ("does-not-have-substring-ignore-case".equals(operation)) {
            retNode = new BooleanNotNode(parseContext.generateHasSubstringIgnoreCaseNode(attrID, value));
        }
        
        else if ("has-suffix"                      .equals(operation)) {
            retNode = parseContext.generateHasSuffixNode(attrID, value);
        }
        else if ("does-not-have-suffix"            .equals(operation)) {
            retNode = new BooleanNotNode(parseContext.generateHasSuffixNode(attrID, value));
        }
        else if ("has-suffix-ignore-case"          .equals(operation)) {
            retNode = parseContext.generateHasSuffixIgnoreCaseNode(attrID, value);
        }
        else if ("does-not-have-suffix-ignore-case".equals(operation)) {
            retNode = new BooleanNotNode(parseContext.generateHasSuffixIgnoreCaseNode(attrID, value));
        }
        
        else if ("has-pcre"                        .equals(operation)) {
            AttributeListExpNode listNode = new AttributeListExpNode(attrID, value);
            listNode.setComparisonOp(operation);
            retNode = listNode;
        }
        
        else if ("is-derived-from".equals(operation)) {
            retNode = new IsDerivedFromExpNode(
                attrConfig, attrID, value);
        } else if ("not-is-derived-from".equals(operation)) {
            retNode = new BooleanNotNode(new IsDerivedFromExpNode(
                attrConfig, attrID, value));
        } else {
            // Token type of the binary comparison operator
            int tokenType;
            
            // Any operation not listed here, including "equals", uses token type 10.
            if ("greater-than".equals(operation)) {
                tokenType = ExpressionParser.GT;
            }
            else if ("greater-than-or-equals".equals(operation)) {
                tokenType = ExpressionParser.GE;
            }
            else if ("less-than".equals(operation)) {
                tokenType = ExpressionParser.LT;
            }
            else if ("less-than-or-equals".equals(operation)) {
                tokenType = ExpressionParser.LE;
            }
            else if ("does-not-equal".equals(operation)) {
                tokenType = ExpressionParser.NE;
            } else {
                tokenType = ExpressionParser.EQ;
            }
            
            try {
                // First we'll try to compare primitive values
                ExpressionNode valueNode = parseContext.generatePrimitiveNode(value);
                ExpressionNode attrIDNode = null;
                Class evaluatedClass = valueNode.getEvaluatedClass();
                
                // The attribute accessor is chosen to match the value's primitive class, so both
                // operands of the binary node have the same type.
                if (evaluatedClass == Integer.TYPE) {
                    attrIDNode = parseContext.generateAttrIntNode(attrID, DefaultParsePosition.defaultPosition);
                } else if (evaluatedClass == Boolean.TYPE) {
                    attrIDNode = parseContext.generateAttrBooleanNode(attrID, DefaultParsePosition.defaultPosition);
                } else if (evaluatedClass == Long.TYPE) {
                    attrIDNode = parseContext.generateAttrLongNode(attrID, DefaultParsePosition.defaultPosition);
                } else if (evaluatedClass == Float.TYPE) {
                    attrIDNode = parseContext.generateAttrFloatNode(attrID, DefaultParsePosition.defaultPosition);
                } else if (evaluatedClass == Double.TYPE) {
                    attrIDNode = parseContext.generateAttrDoubleNode(attrID, DefaultParsePosition.defaultPosition);
                }
                retNode = parseContext.generateBinaryNode(
                    tokenType, attrIDNode, valueNode, DefaultParsePosition.defaultPosition);
            } catch(TypeException te) {
                // Now we'll have to see if it's a comparable
                ExpressionNode attrIDNode = parseContext.generateAttributeNode(attrID);
                ExpressionNode valueNode = null;
                ExpressionNode compNode = null;
                
                // Comparable values are compared as attr.compareTo(value) against 0. This uses the
                // same token type as the primitive path.
                if (Comparable.class.isAssignableFrom(value.getClass())) {
                    valueNode = new ObjectNode(value);
                    compNode = new CastNode(new TypeNode(Comparable.class), attrIDNode);
                } else {
                    // Need to go all String on it
                    valueNode = new ObjectNode(value.toString());
                    // Other values are compared by string form:
                    // attr.toString().compareTo(value.toString()).
                    compNode = parseContext.generateMethodNode(
                        "toString", attrIDNode, new ArrayList(), DefaultParsePosition.defaultPosition);
                }
                
                ArrayList argList = new ArrayList(1);
                argList.add(valueNode);
                
                ExpressionNode compareToNode = parseContext.generateMethodNode(
                    "compareTo", compNode, argList, DefaultParsePosition.defaultPosition);
                
                retNode = parseContext.generateBinaryNode(
                    tokenType, compareToNode, parseContext.generatePrimitiveNode(new Integer(0)),
                    DefaultParsePosition.defaultPosition);
            }
        }
        
        return retNode;
    }
}
