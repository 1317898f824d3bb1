package com.rendato.spectrum.app.util.config;

import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ParseContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Each instance of this class holds certain information based upon a single java
 * expression (String).  Some of the information is obtained via parsing the 
 * expression, while other instance variables are initialized lazily.
 */
public final class Expression
extends AbstractBaseConfig
implements AttributeListConfig {

	// The expression being represented
	private String value = null;
	private ExpressionNode expression = null;
	private Set attributeSet = null;
	private List attributeList = null;

    /**
	 * Construct an Expression by parsing the specified value.
	 */
	Expression(String value, ParseContext parse_context) {
		this.value = value;
		// parseExpression returns null when the text cannot be parsed. getAttributeSet returns
		// null when no attributes are found, so both fields may be null.
		this.expression = ExpressionUtils.parseExpression(value, parse_context);
		this.attributeSet = ExpressionUtils.getAttributeSet(this.expression);
	}
    
    /**
     * Get the parse tree of this expression.
     */
    public ExpressionNode getExpression() {
        return expression;
    }

    /* * * * * AttributeSet Config implementation * * * * */

    /**
     * Get the set of attributes referenced (directly or indirectly) in this expression.
     */
    public Set getAttributeSet() {
    	return attributeSet;
    }
    
    /**
     * Get the attributes referenced by this expression as a list, built lazily
     * from the attribute set.  Returns an empty list if there are none.
     */
    public List getAttributeList() {
    	// Built once from the attribute set. Collections.EMPTY_LIST is immutable, so callers must
    	// not add to the returned list.
    	if (this.attributeList == null) {
    		Set attribute_set = getAttributeSet();
    		if (attribute_set != null) {
				attributeList = new ArrayList(attribute_set);
    		}
    		else {
    			attributeList = Collections.EMPTY_LIST;
    		}
    	}
		return attributeList;
    }

	public String toString() {
		return value;
	}

	/**
	 * Equality depends only on the source text, not on the parsed tree. value must be non-null
	 * here.
	 */
	public boolean equals(Object other) {
		boolean eq = false;
		if (this == other) {
			eq = true;
		}
		else if (other instanceof Expression) {
			Expression that = (Expression) other;
			if (this.value.equals(that.value)) {
				eq = true; // same value
			}
		}
		return eq;
	}

	/**
	 * Hash code consistent with equals; depends only on the source text.
	 */
	public int hashCode() {
		return (value != null) ? value.hashCode() : 0;
	}
}
