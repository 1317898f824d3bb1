package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.render.AttributeNode;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.util.expression.ConditionalOrNode;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.GreaterThanEqualsNode;
import com.rendato.util.expression.GreaterThanNode;
import com.rendato.util.expression.LessThanEqualsNode;
import com.rendato.util.expression.LessThanNode;
import com.rendato.util.expression.ObjectNode;
import com.rendato.util.expression.parse.DefaultParsePosition;
import com.rendato.util.expression.parse.ExpressionParser;
import com.rendato.util.expression.type.BooleanType;
import com.rendato.util.expression.type.TypeException;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides basic filtering functions for a table to use in applying
 * and constructing filter expressions.
 */
public class TableFilterHelper {
    /**
     * The instance methods pass these fields to the static variants. The static methods let
     * callers supply their own context, preference and config list.
     */
    private TableModelParseContext context;
    private TableColumnPreference columnPreference;
    private List columnConfigList;
    
    /**
     * Constructs a TableFilterHelper with the specified context,
     * columnPreference and column configuration list.
     * 
     * @param newContext The parse context for expressions.
     * @param newColumnPreference The column data for the table.
     * @param newColumnConfigList The list of column configurations used to
     * 	indicate column properties.
     */
    public TableFilterHelper(TableModelParseContext newContext, TableColumnPreference newColumnPreference, List newColumnConfigList) {
        context = newContext;
        columnPreference = newColumnPreference;
        columnConfigList = newColumnConfigList;
    }
    
    /**
     * Resets the column preference to the specified newColumnPreference.
     * 
     * @param newColumnPreference The new column data for the table.
     */
    public void setColumnPreference(TableColumnPreference newColumnPreference) {
        // Later instance calls resolve columns against the new preference; the context and config
        // list are unchanged.
        this.columnPreference = newColumnPreference;
    }
    
    /**
     * Finds the index of the specified column exists within the current column preference.
     * 
     * @param columnName The String representing the column.
     * @return The index of the column specified in columnName. -1 if the
     * 	column is not found.
     */
    public int findColumn(String columnName) {
    	// Returns the view position, not the source index.
    	return columnPreference.findColumn(columnName);
    }
    
    /**
     * Parse a filter string into an expression that can be applied to the table.
     * 
     * @param expressionText representing an expression to be parsed.
     * @return an expression object representing the filter text parsed.
     * @throws TypeException if the expressionText could not be successfully parsed.
     */
    public ExpressionNode parseFilter(String expressionText) throws TypeException {
        // Parses against this helper's context.
        return ExpressionParser.parse(expressionText, context);
    }
    
    /**
     * Constructs a simple table filter based on the specified column index 
     * or All and the specified filtering text.
     * 
     * @param columnName The String representing the column to filter against.
     * @param columnIndex The index of the Column to filter against. -1 is used to filter
     * 	all columns.
     * @param containedValue The String string used as the containment search string.
     * @return ExpressionNode A filtering expression evalauting to boolean to filter the
     * 	table against.
     * @throws TypeException if the expression created could not be parsed.
     */
    public ExpressionNode createSimpleFilter(String columnName, int columnIndex, String containedValue) throws TypeException {
    	return createSimpleFilter(columnName, columnIndex, containedValue, context, columnPreference, columnConfigList);
    }
    
    /**
     * Constructs a simple table filter based on the specified column index 
     * or All and the specified filtering text.
     * 
     * @param columnName The String representing the column to filter against.
     * @param columnIndex The index of the Column to filter against. -1 is used to filter
     * 	all columns.
     * @param containedValue The String string used as the containment search string.
     * @return ExpressionNode A filtering expression evalauting to boolean to filter the
     * 	table against.
     * @throws TypeException if the expression created could not be parsed.
     */
    public static ExpressionNode createSimpleFilter(String columnName, int columnIndex, String containedValue, TableModelParseContext context, TableColumnPreference columnPreference, List columnConfigList) throws TypeException {
        // A null containedValue means no simple filter, and null is returned. columnIndex is a
        // view position, -1 meaning all columns; any other value is mapped to a source index
        // first.
        ExpressionNode simpleFilter = null;
        if (containedValue != null) {
            if (columnIndex == -1) {
                simpleFilter = createSimpleAllFilter(containedValue, context, columnPreference, columnConfigList);
            } else {
                // An out-of-range columnIndex reaches this call as source index -1.
                simpleFilter = createColumnStringFilter(columnName, columnPreference.getSourceColumnIndex(columnIndex), containedValue, context);
            }
        }
        return simpleFilter;
    }
    
    
    /**
     * Constructs a filter containing only the specified filtering text.
     * 
     * @param containedValue The String to filter against to create the simple
     * 	all contains filter.
     * @return The String filtering expression evaluating to boolean that represents
     * 	a simple all filter.
     * @throws TypeException if the filter could not be correctly parsed.
     */
    public ExpressionNode createSimpleAllFilter(String containedValue) throws TypeException {
    	return createSimpleAllFilter(containedValue, context, columnPreference, columnConfigList);
    }
    
    /**
     * Constructs a filter containing only the specified filtering text.
     * 
     * @param containedValue The String to filter against to create the simple
     * 	all contains filter.
     * @return The String filtering expression evaluating to boolean that represents
     * 	a simple all filter.
     * @throws TypeException if the filter could not be correctly parsed.
     */
    public static ExpressionNode createSimpleAllFilter(String containedValue, TableModelParseContext context, TableColumnPreference columnPreference, List columnConfigList) throws TypeException {
        ExpressionNode allFilter = null;
        // The result stays null when containedValue is null or when no displayed column is
        // filterable.
        if (containedValue != null) {
            // Construct the simple expression from all Columns
            int columnCount = columnPreference.getColumnCount();
            for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                // columnConfigList is indexed by source column index, so every column must already
                // be resolved. A source index of -1, or one past the end of the list, makes get
                // throw IndexOutOfBoundsException.
                int sourceColumnIndex = columnPreference.getSourceColumnIndex(columnIndex);
                
                ColumnConfig columnConfig = (ColumnConfig)columnConfigList.get(sourceColumnIndex);
                if (columnConfig != null && columnConfig.isFilterable()) {
                    ExpressionNode columnExpression = createColumnStringFilter(columnPreference.getColumnName(columnIndex), sourceColumnIndex, containedValue, context);
                    // Builds a left-nested chain in display order. Example: filterable columns A,
                    // B and C give ((A contains v) OR (B contains v)) OR (C contains v).
                    if (allFilter != null) {
                        allFilter = new ConditionalOrNode(allFilter, columnExpression);
                    } else {
                        allFilter = columnExpression;
                    }
                }
            }            
        }
        return allFilter;
    }
    
    /**
     * Constructs a standard String column containment filter. This filter contains a String literal
     * and the specified column.
     * 
     * @param columnName The String representing the column to filter against.
     * @param sourceColumnIndex The index of the Column to filter against. This argument is used to
     * 	construct the data accessor.
     * @param comparisonValue The String used in the containment string filter.
     * @return ExpressionNode The filtering expression evaluating to a boolean.
     * @throws TypeException if the filtering expression could not be correctly parsed.
     */
    public static ExpressionNode createColumnStringFilter(String columnName, int sourceColumnIndex, String comparisonValue, TableModelParseContext context) throws TypeException {
        // The column node goes first and the string value second; this is the argument order
        // passed to generateContainsStringNode.
        ArrayList argList = new ArrayList(2);
        // The node carries both the display name and the source index, so a reordered view still
        // reads the right source column.
        TableModelColumnNode columnNode = context.generateColumnNode(columnName, sourceColumnIndex);
        argList.add(columnNode);
        ExpressionNode valueNode = context.generateStringNode(comparisonValue);
        argList.add(valueNode);
        return context.generateContainsStringNode(argList, DefaultParsePosition.defaultPosition);
    }
    
    /**
     * Creates an attribute boolean filter using the specified attributeID for the left hand argument.
     * 
     * @param attributeID The integer attribute id used evaluate to a boolean. This attribute is used
     * 	directly in the filtering expression.
     * @param context The parse context for the expression nodes.
     * @return The filtering expression that is an attribute that can be evaluate to boolean.
     * @throws TypeException if the filtering expression could not be correctly parsed.
     */
    public static ExpressionNode createAttrBooleanFilter(int attributeID, TableModelParseContext context) throws TypeException {
        // The attribute value itself serves as the boolean result of the filter.
        return context.generateAttrBooleanNode(attributeID, DefaultParsePosition.defaultPosition);
    }

    
    /**
     * Creates an integer based attribute filter for the attrID and attrValue specified.
     * 
     * @param attrID The integer ID to filter against.
     * @param attrValue The integer ID value to filter against.
     * @param context The parse context for the expression nodes.
     * @return The filtering expression that evalauates to a boolean with a result of
     * 	true when the attrID is equal to attrValue.
     * @throws TypeException if the expression could not be parsed.
     */
    public static ExpressionNode createAttrIntFilter(int attrID, int attrValue, TableModelParseContext context) throws TypeException {
        ExpressionNode attrIDNode = context.generateAttrIntNode(attrID, DefaultParsePosition.defaultPosition);
        // The value is wrapped in an Integer for the literal node, and equality is built through
        // the context.
        ExpressionNode attrValueNode = context.generateIntNode(new Integer(attrValue));
        return context.generateEqualsNode(attrIDNode, attrValueNode);
    }
    
    /**
     * Creates an integer based attribute filter for the attrID and attrValue specified that evaluates
     * whether the attrID is greater than the attrValue.
     * 
     * @param attrID The integer ID to filter against.
     * @param attrValue The integer ID value to filter against.
     * @param context The parse context for the expression nodes.
     * @return The filtering expression that evalauates to a boolean with a result of
     * 	true when the attrID is greater than attrValue.
     * @throws TypeException if the expression could not be parsed.
     */
    public static ExpressionNode createAttrIntGreaterThanFilter(int attrID, int attrValue, TableModelParseContext context) throws TypeException {
        ExpressionNode attrIDNode = context.generateAttrIntNode(attrID, DefaultParsePosition.defaultPosition);
        ExpressionNode attrValueNode = context.generateIntNode(new Integer(attrValue));
        // The attribute node is on the left and the literal on the right, so this tests attribute
        // > attrValue. The comparison node is built directly rather than through the context.
        return new GreaterThanNode(attrIDNode, attrValueNode);
    }
    
    
    /**
     * Creates an integer based attribute filter for the attrID and attrValue specified that evaluates
     * whether the attrID is greater than or equal to the attrValue.
     * 
     * @param attrID The integer ID to filter against.
     * @param attrValue The integer ID value to filter against.
     * @param context The parse context for the expression nodes.
     * @return The filtering expression that evalauates to a boolean with a result of
     * 	true when the attrID is greater than or equal to attrValue.
     * @throws TypeException if the expression could not be parsed.
     */
    public static ExpressionNode createAttrIntGreaterThanOrEqualFilter(int attrID, int attrValue, TableModelParseContext context) throws TypeException {
        ExpressionNode attrIDNode = context.generateAttrIntNode(attrID, DefaultParsePosition.defaultPosition);
        ExpressionNode attrValueNode = context.generateIntNode(new Integer(attrValue));
        // Same layout as the greater-than filter: the test is attribute >= attrValue.
        return new GreaterThanEqualsNode(attrIDNode, attrValueNode);
    }

    
    /**
     * Creates an integer based attribute filter for the attrID and attrValue specified that evaluates
     * whether the attrID is less than the attrValue.
     * 
     * @param attrID The integer ID to filter against.
     * @param attrValue The integer ID value to filter against.
     * @param context The parse context for the expression nodes.
     * @return The filtering expression that evalauates to a boolean with a result of
     * 	true when the attrID is less than attrValue.
     * @throws TypeException if the expression could not be parsed.
     */
    public static ExpressionNode createAttrIntLessThanFilter(int attrID, int attrValue, TableModelParseContext context) throws TypeException {
        ExpressionNode attrIDNode = context.generateAttrIntNode(attrID, DefaultParsePosition.defaultPosition);
        ExpressionNode attrValueNode = context.generateIntNode(new Integer(attrValue));
        // Same layout: the test is attribute < attrValue.
        return new LessThanNode(attrIDNode, attrValueNode);
    }
    
    
    /**
     * Creates an integer based attribute filter for the attrID and attrValue specified that evaluates
     * whether the attrID is less than or equal to the attrValue.
     * 
     * @param attrID The integer ID to filter against.
     * @param attrValue The integer ID value to filter against.
     * @param context The parse context for the expression nodes.
     * @return The filtering expression that evalauates to a boolean with a result of
     * 	true when the attrID is less than or equal to attrValue.
     * @throws TypeException if the expression could not be parsed.
     */
    public static ExpressionNode createAttrIntLessThanOrEqualFilter(int attrID, int attrValue, TableModelParseContext context) throws TypeException {
        ExpressionNode attrIDNode = context.generateAttrIntNode(attrID, DefaultParsePosition.defaultPosition);
        ExpressionNode attrValueNode = context.generateIntNode(new Integer(attrValue));
        // Same layout: the test is attribute <= attrValue.
        return new LessThanEqualsNode(attrIDNode, attrValueNode);
    }
    
    /**
     * Creates an object based attribute filter for the attrID and attrValue specified.
     * 
     * @param attrID The integer ID to filter against.
     * @param attrValue The object whose value is checked against attrID.
     * @param context The parse context for the expression nodes.
     * @return The filtering expression that evalauates to a boolean with a result of
     * 	true when the attrID is equal to attrValue.
     * @throws TypeException if the expression could not be parsed.
     */
    public static ExpressionNode createAttrObjectFilter(int attrID, Object attrValue, TableModelParseContext context) throws TypeException {
        // Both operands are built directly rather than through the context, and attrValue is
        // compared as the object given; only the equality node comes from the context.
        ExpressionNode attrIDNode = new AttributeNode(attrID);
        ExpressionNode attrValueNode = new ObjectNode(attrValue);
        return context.generateEqualsNode(attrIDNode, attrValueNode);
    }
    
    
    /**
     * Creates a Model filter using the specified modelAttrID, modelID, domainAttrID and
     * domainName. This simply creates an expression to do something like,
     * 
     * MODEL.PRIMARY_KEY = 22 AND MODEL.DOMAIN_NAME.equals("SampleDomain")
     * 
     * @param modelAttrID The attribute ID in the parse context used to represent a model's
     * 	primary key.
     * @param modelID The primary key value to filter against.
     * @param domainAttrID The attribute ID in the parse context used to obtain a model's
     * 	domain name.
     * @param domainName The domain name to filter against.
     * @param context The parse context used to parse the resulting expression during the
     * 	createModelFilter call.
     * @return ExpressionNode The filter expression for the specified MODEL.PRIMARY_KEY and
     * 	domain name.
     * @throws TypeException if the expression could not be correctly parsed.
     */
    public static ExpressionNode createModelFilter(int modelAttrID, int modelID, int domainAttrID, String domainName, TableModelParseContext context) throws TypeException {
        // The result is (model attribute = modelID) AND (domain attribute).equals(domainName).
        ExpressionNode modelAttrIDNode = context.generateAttrIntNode(modelAttrID, DefaultParsePosition.defaultPosition);
        ExpressionNode modelIDNode = context.generateIntNode(new Integer(modelID));
        ExpressionNode modelIDEqualsNode = context.generateEqualsNode(modelAttrIDNode, modelIDNode);
        
        ExpressionNode domainAttrIDNode = context.generateAttributeNode(domainAttrID);
        ArrayList argList = new ArrayList(1);
        argList.add(context.generateStringNode(domainName));
        // The domain check is a method call named "equals" on the attribute value, with domainName
        // as its single argument.
        ExpressionNode domainEqualsNode = context.generateMethodNode("equals", domainAttrIDNode, argList, DefaultParsePosition.defaultPosition);
        
        return context.generateConditionAndNode(modelIDEqualsNode, domainEqualsNode);
    }
    
    
    /**
     * Creates an ORed together set of model ID's using the specified
     * modelAttrID and modelIDList. 
     * This simply creates an expression to do something like,
     * 
     * MODEL.PRIMARY_KEY = 22 OR MODEL.PRIMARY_KEY = 23 .....
     * 
     * @param modelAttrID The attribute ID in the parse context used to represent a model's
     * 	primary key.
     * @param modelIDList The primary key values to filter against.
     * @param context The parse context used to parse the resulting expression during the
     * 	createModelListFilter call.
     * @return ExpressionNode The filter expression for the specified MODEL.PRIMARY_KEY values.
     * @throws TypeException if the expression could not be correctly parsed.
     */
    public static ExpressionNode createModelListFilter(int modelAttrID, int[] modelIDList, TableModelParseContext context) throws TypeException {
        // modelIDList must hold at least one ID; an empty array throws
        // ArrayIndexOutOfBoundsException here. The same attribute node is reused for every term.
        ExpressionNode modelAttrIDNode = context.generateAttrIntNode(modelAttrID, DefaultParsePosition.defaultPosition);
        ExpressionNode modelIDNode = context.generateIntNode(new Integer(modelIDList[0]));
        ExpressionNode expression = context.generateEqualsNode(modelAttrIDNode, modelIDNode);
        
        for (int index = 1; index < modelIDList.length; index++) {
            modelIDNode = context.generateIntNode(new Integer(modelIDList[index]));
            ExpressionNode modelIDEqualsNode = context.generateEqualsNode(modelAttrIDNode, modelIDNode);
            // Each new term goes on the left. Example: {22, 23, 24} gives (attr = 24) OR ((attr =
            // 23) OR (attr = 22)). A one-element array gives the single equality node.
            expression = context.generateConditionOrNode(modelIDEqualsNode, expression);
        }
        
        return expression;
    }
    
    
    /**
     * Returns a { @link ExpressionNode } which is an expression that is guaranteed to
     * be false and so will not have any objects pass through the filter.
     * @return false filter
     */
    public static ExpressionNode createClearFilter() {
        // Every call returns the same shared instance.
        return ClearExpressionNode.IMPERMEABLE_FILTER;
    }
    
    /* *********************************************************************************************
     * 
     *  Class which implements the behaviour of the filter which is guaranteed to be 
     *  false for any event passed into it.
     * 
     ***********************************************************************************************/
    
    private static final class ClearExpressionNode extends ExpressionNode {
        
        /**
         * The node holds no per-use state, so one instance serves every caller.
         */
        public static final ExpressionNode IMPERMEABLE_FILTER = new ClearExpressionNode();
        
        /**
         * The private constructor means IMPERMEABLE_FILTER is the only instance.
         */
        private ClearExpressionNode() {
            // Marks the node as boolean-valued, like the other filter expressions.
            resultType = BooleanType.TYPE;
        }
        
        @Override
        public Object evaluate(EvaluationContext evaluation_context) throws ExpressionException {
            // The result is false in every context, so no row passes.
            return Boolean.FALSE;
        }

        @Override
        public boolean traverseDepthFirst(ExpressionVisitor expression_visitor) throws ExpressionException {
            // The node has no children, so traversal visits nothing and returns false.
            return false;
        }
    }
}
