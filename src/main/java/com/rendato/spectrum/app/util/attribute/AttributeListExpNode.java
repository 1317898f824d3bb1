/*
 * Filters a model on one attribute: the node holds an attribute ID, a set of filter values and a
 * comparison operator, and evaluate reads the attribute from a RendererEvaluationContext and
 * returns Boolean.TRUE when the value matches at least one entry in the set. The parsing
 * constructor turns strings into typed values through AttributeConfig, while the other two
 * constructors take ready-made objects and keep plain equality. setComparisonOp splits an operator
 * name into a base operator plus a negation flag, and evaluate branches on that base operator.
 * Nearly every failure inside evaluate yields FALSE instead of an exception.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.type.BooleanType;
import com.rendato.util.expression.type.TypeException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

public class AttributeListExpNode extends ExpressionNode implements AttributeFilterDefs {

    /**
     * Attribute looked up in the evaluation context each time evaluate runs.
     */
    protected int attrID;
    /**
     * Filter values; a match against any one entry is enough, so duplicates collapse, and
     * iteration order, which toString follows, is unspecified.
     */
    protected HashSet valueSet;
    /**
     * Base operator with negation stripped; it is always one of the literals assigned in
     * setComparisonOp, which is what lets evaluate compare it with == instead of equals.
     */
    protected String compOp;
    /**
     * Operator name as accepted, kept only for toString; it becomes "equals" when the name is null
     * or unrecognised.
     */
    protected String actualCompOp;
    /**
     * Set by the "does-not-..." names other than "does-not-equal"; it inverts only the
     * is-derived-from and string-comparison results.
     */
    protected boolean not;

    /**
     * Parses the string values and answers is-derived-from queries; only the parsing constructor
     * sets it.
     */
    protected AttributeConfig attrConfig;

    /**
     * Uses "equals" as the operator.
     */
    public AttributeListExpNode( AttributeConfig attrConfig, int attrID, Class valueClass, String[] valueList )
        throws TypeException
    {
        this( attrConfig, attrID, valueClass, valueList,
              "equals" );
    }

    public AttributeListExpNode( AttributeConfig attrConfig,
                                 int attrID,
                                 Class valueClass,
                                 String[] valueList,
                                 String compOp )
        throws TypeException
    {
        super();
        this.valueSet = new HashSet();

        this.compOp = "equals";
        this.actualCompOp = this.compOp;
        this.not = false;

        this.attrID = attrID;
        this.attrConfig = attrConfig;

        resultType = BooleanType.TYPE;

        // MODEL_OBJECT values are model handles written as numbers, so the caller's class and the
        // configured class are both ignored.
        if( attrID == AttributeID.MODEL_OBJECT )
        {
            valueClass = Long.class;
        }
        else if( valueClass == null )
        {
            // With no class given, the attribute's configured class decides how the strings are
            // parsed; an attribute without one fails construction.
            valueClass = attrConfig.getAttributeClass( attrID );

            if( valueClass == null )
            {
                throw new TypeException( "AttributeListExpNode: could"
                    + " not obtain class for attr ID " + Attribute.toString
                    ( attrID ) );
            }
        }

        try
        {
            for( int i = 0; i < valueList.length; i++ )
            {
                Object value = null;
                if( attrID == AttributeID.MODEL_OBJECT )
                {
                    // Long.decode accepts decimal, "0x" or "#" hex and leading-zero octal, so
                    // "0x10" gives handle 16; text it cannot read throws and is wrapped below.
                    Long handle = Long.decode( valueList[i] );
                    value = new CsModelHandle( handle.intValue() );
                }
                else
                {
                    value = attrConfig.parseAttrValue( attrID, valueList[i], valueClass );
                }
                // equals relies on contains, so parsed values must compare equal to the objects
                // the context returns for this attribute.
                valueSet.add( value );
            }
        }
        catch( Throwable x )
        {
            // Any parse error, including a null valueList failing at its length, surfaces as one
            // TypeException carrying the cause.
            throw new TypeException( "AttributeListExpNode: Error parsing "
                + "value list: ", x );
        }

        // Resolves the operator only after every value has parsed, so a bad value fails
        // construction before the operator is considered.
        setComparisonOp( compOp );
    }

    /**
     * Values are added unparsed; a null collection leaves the set empty, so equality never
     * matches. attrConfig stays null here.
     */
    public AttributeListExpNode( int attrID, Collection filterCollection )
    {
        super();
        this.valueSet = new HashSet();

        this.compOp = "equals";
        this.actualCompOp = this.compOp;
        this.not = false;

        this.attrID = attrID;
        if( filterCollection != null )
            valueSet.addAll( filterCollection );
    }

    /**
     * Single-value form; a null object leaves the set empty.
     */
    public AttributeListExpNode( int attrID, Object filterObject )
    {
        super();
        this.valueSet = new HashSet();

        this.compOp = "equals";
        this.actualCompOp = this.compOp;
        this.not = false;

        this.attrID = attrID;
        if( filterObject != null )
        {
            valueSet.add( filterObject );
        }
    }

    /**
     * Returns the live set, so changes made by the caller alter this filter.
     */
    public Set getValueSet()
    {
        return valueSet;
    }

    public int getAttrID()
    {
        return attrID;
    }

    /**
     * Resets compOp and not first so a later call never keeps an earlier negation. Example:
     * "does-not-have-suffix-ignore-case" leaves compOp "has-suffix-ignore-case", not true, and
     * actualCompOp as passed.
     */
    public void setComparisonOp( String op )
    {
        compOp = "equals";
        this.not = false;
        actualCompOp = op;

        if( op == null || "equals".equals( op ) )
        {
            compOp = "equals";
            actualCompOp = compOp;
        }
        else if( "does-not-equal".equals( op ) )
        {
            compOp = "does-not-equal";
        }
        else if( "greater-than".equals( op ) )
        {
            compOp = "greater-than";
        }
        else if( "greater-than-or-equals".equals( op ) )
        {
            compOp = "greater-than-or-equals";
        }
        else if( "less-than".equals( op ) )
        {
            compOp = "less-than";
        }
        else if( "less-than-or-equals".equals( op ) )
        {
            compOp = "less-than-or-equals";
        }
        else if( "equals-ignore-case".equals( op ) )
        {
            compOp = "equals-ignore-case";
        }
        else if( "does-not-equal-ignore-case".equals( op ) )
        {
            compOp = "equals-ignore-case";
            not = true;
        }
        else if( "has-prefix".equals( op ) )
        {
            compOp = "has-prefix";
        }
        else if( "does-not-have-prefix".equals( op ) )
        {
            compOp = "has-prefix";
            not = true;
        }
        else if( "has-prefix-ignore-case".equals( op ) )
        {
            compOp = "has-prefix-ignore-case";
        }
        else if( "does-not-have-prefix-ignore-case".equals( op ) )
        {
            compOp = "has-prefix-ignore-case";
            not = true;
        }
        else if( "has-substring".equals( op ) )
        {
            compOp = "has-substring";
        }
        else if( "does-not-have-substring".equals( op ) )
        {
            compOp = "has-substring";
            not = true;
        }
        else if( "has-substring-ignore-case".equals( op ) )
        {
            compOp = "has-substring-ignore-case";
        }
        else if( "does-not-have-substring-ignore-case".equals( op ) )
        {
            compOp = "has-substring-ignore-case";
            not = true;
        }
        else if( "has-pcre".equals( op ) )
        {
            compOp = "has-pcre";
        }
        else if( "has-suffix".equals( op ) )
        {
            compOp = "has-suffix";
        }
        else if( "does-not-have-suffix".equals( op ) )
        {
            compOp = "has-suffix";
            not = true;
        }
        else if( "has-suffix-ignore-case".equals( op ) )
        {
            compOp = "has-suffix-ignore-case";
        }
        else if( "does-not-have-suffix-ignore-case".equals( op ) )
        {
            compOp = "has-suffix-ignore-case";
            not = true;
        }
        else if( "is-derived-from".equals( op ) )
        {
            compOp = "is-derived-from";
        }
        else if( "not-is-derived-from".equals( op ) )
        {
            compOp = "is-derived-from";
            not = true;
        }
        else
        {
            // Unknown names fall back to plain equality and are also shown as "equals".
            actualCompOp = "equals";
        }
    }

    public String getComparisonOp()
    {
        return compOp;
    }

    /**
     * The cast happens before the try, so a context of another type throws ClassCastException
     * instead of returning FALSE.
     */
    public Object evaluate( EvaluationContext context )
    {
        RendererEvaluationContext rendContext =
                (RendererEvaluationContext) context;

        Object value = null;
        boolean result = false;

        try
        {
            // When the context has no handle, one is built from DOMAIN_ID and MODEL_ID; if either
            // is missing or not a Number, the inner catch leaves value null.
            if( attrID == AttributeID.MODEL_OBJECT )
            {
                value = rendContext.getAttrValue( attrID );
                if( value == null )
                {
                    // Build the handle from the domain and model IDs
                    try
                    {
                        Number domain = (Number) rendContext.getAttrValue
                                ( AttributeID.DOMAIN_ID );
                        Number modelID = (Number) rendContext.getAttrValue
                                ( AttributeID.MODEL_ID );
                        value = new CsModelHandle( domain.longValue(),
                                                   modelID.intValue() );
                    }
                    catch( Throwable e )
                    {
                    }
                }
            }

// if the value was null try again
            if( value == null )
            {
                // Covers every other attribute and repeats the MODEL_OBJECT lookup when building
                // the handle failed; a null value skips all comparisons, so even negated operators
                // return FALSE.
                value = rendContext.getAttrValue( attrID );
            }
            // Use this object to compare to all across all filter items
            if( value != null )
            {
                // Plain membership test, depending on equals and hashCode of the stored values.
                if( compOp == "equals" )
                {
                    result = valueSet.contains( value );
                }
                else if( compOp == "does-not-equal" )
                {
                    result = valueSet.contains( value ) == false;
                }
                else if( compOp == "less-than"
                         || compOp == "greater-than"
                         || compOp == "less-than-or-equals"
                         || compOp == "greater-than-or-equals" )
                {
                    // True when the value relates correctly to at least one entry: value 5 with
                    // set {3,10} and "less-than" fails against 3 but passes against 10.
                    // Non-Comparable values give FALSE, and mismatched types throw
                    // ClassCastException, which the outer catch turns into FALSE.
                    if( value instanceof Comparable )
                    {
                        Comparable compValue = (Comparable) value;

                        Iterator filterItemIterator = valueSet.iterator();
                        while( filterItemIterator.hasNext() )
                        {
                            Comparable filterValue = (Comparable) filterItemIterator.next();

                            int compareResult = compValue.compareTo( filterValue );
                            if( (compareResult == 0
                                 && (compOp == "greater-than-or-equals"
                                     || compOp == "less-than-or-equals"))
                                || (compareResult < 0
                                    && (compOp == "less-than"
                                        || compOp == "less-than-or-equals"))
                                || (compareResult > 0
                                    && (compOp == "greater-than"
                                        || compOp == "greater-than-or-equals")) )
                            {
                                result = true;
                                break;
                            }
                        }
                    }
                }
                else if( compOp == "is-derived-from" )
                {
                    if( value instanceof Number )
                    {
                        Number compValue = ((Number) value);

                        Iterator filterItemIterator = valueSet.iterator();
                        while( filterItemIterator.hasNext() )
                        {
                            Number filterValue = (Number) filterItemIterator.next();

                            // Each filter entry is the first argument and the attribute value the
                            // second, both truncated to int; this needs attrConfig from the
                            // parsing constructor.
                            if( attrConfig.isDerivedFrom
                                ( filterValue.intValue(), compValue.intValue() ) )
                            {
                                result = true;
                                break;
                            }
                        }

                        // Negation is applied only on this path, when the value is a Number.
                        if( not )
                        {
                            result = !result;
                        }
                    }
                }
                else
                {
                    // Evaluate the remaining comparisons on strings
                    String strValue = value.toString();
                    // Lowercasing the value here and each filter value below makes prefix,
                    // substring and suffix tests case-insensitive; "equals-ignore-case" uses
                    // equalsIgnoreCase instead.
                    if( compOp == "has-prefix-ignore-case"
                        || compOp == "has-substring-ignore-case"
                        || compOp == "has-suffix-ignore-case" )
                    {
                        strValue = strValue.toLowerCase();
                    }

                    // Non-string filter values are compared through toString. For "has-pcre" each
                    // entry is compiled on every call and find matches anywhere in the value; an
                    // invalid pattern throws and the result is FALSE.
                    Iterator filterItemIterator = valueSet.iterator();
                    while( filterItemIterator.hasNext() )
                    {
                        String filterValue = filterItemIterator.next().toString();

                        // If any one of them has the required comparison with the
                        // current set entry than we return true.
                        if( (compOp == "equals-ignore-case"
                             && strValue.equalsIgnoreCase( filterValue ))
                            || (compOp == "has-prefix"
                                && strValue.startsWith( filterValue ))
                            || (compOp == "has-prefix-ignore-case"
                                && strValue.startsWith( filterValue.toLowerCase() ))
                            || (compOp == "has-substring"
                                && strValue.indexOf( filterValue ) >= 0)
                            || (compOp == "has-substring-ignore-case"
                                && strValue.indexOf( filterValue.toLowerCase() ) >= 0)
                            || (compOp == "has-suffix"
                                && strValue.endsWith( filterValue ))
                            || (compOp == "has-suffix-ignore-case"
                                && strValue.endsWith( filterValue.toLowerCase() ))
                            || (compOp == "has-pcre"
                                && Pattern.compile( filterValue ).matcher( strValue ).find()) )
                        {
                            result = true;
                            break;
                        }
                    }

                    // Example: "does-not-have-prefix" with value "eth0" and set {"lo"} finds no
                    // match, so result flips to true.
                    if( not )
                    {
                        result = !result;
                    }
                }
            }
        }
        catch( Throwable ignored )
        {

        }

        // Any exception in the try, including one in a negated branch, leaves result false.
        return result ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Leaf node: the visitor sees only this node.
     */
    public boolean traverseDepthFirst( ExpressionVisitor visitor )
        throws ExpressionException
    {
        return visitor.visitNode( this );
    }

    /**
     * Prints the attribute, the operator as accepted and the values comma-separated in set order,
     * for example "<attr> has-prefix (a,b)".
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer( Attribute.toString
            ( attrID ) + " " + actualCompOp + " (" );

        Iterator iter = valueSet.iterator();
        int i = 0;
        while( iter.hasNext() )
        {
            if( i++ > 0 )
            {
                buf.append( ',' );
            }
            buf.append( iter.next() );
        }
        buf.append( ')' );
        return buf.toString();
    }
}
