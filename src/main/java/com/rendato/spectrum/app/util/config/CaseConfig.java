package com.rendato.spectrum.app.util.config;

import com.rendato.util.expression.parse.ParseContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * One case in a configuration: a match or expression, the yield text, and whether the display is
 * editable. The attributes used are derived lazily from the two expressions.
 */
public class CaseConfig extends AbstractBaseConfig
    implements AttributeListConfig, ReferenceConfig 
{

    private Expression match = null;
    private Expression expression = null;
    private String yield = null;
    private boolean editDisplay = true;

    private Set attributeSet = null;
    private List attributeList = null;

    private ParseContext parseContext = null;

    public CaseConfig() {}

    /**
     * The copy shares the Expression objects and attributeSet with the source. attributeList is
     * not copied and is rebuilt on first request.
     */
    private CaseConfig(CaseConfig from) 
    {
        super(from);
	this.match = from.match;
	this.expression = from.expression;
	this.yield = from.yield;
	this.editDisplay = from.editDisplay;
	this.parseContext = from.parseContext;
	this.attributeSet = from.attributeSet;
    }

    public Expression getMatch() { return match;}

    /**
    * Set the 'match' expression. This is a convenience method as
    * XML expressions are stored as strings until an Expression
    * object is needed for evaluation.
    */
    void setMatch(String match) 
    {
	if (match == null) 
        {
	    this.match = null;
	} 
        else 
        {
	    // Parsed with the current parseContext, so that field must be set before this call.
	    this.match = new Expression(match, parseContext);
	}
	// Cleared so the next getAttributeSet and getAttributeList recompute from both expressions.
	attributeSet = null;
	attributeList = null;
    }

    public Expression getExpression() { return expression; }
    

    void setExpression(String expression) 
    {
	if (expression == null) 
        {
	    this.expression = null;
	} 
        else 
        {
	    this.expression = new Expression(expression, parseContext);
	}
	attributeSet = null;
	attributeList = null;
    }

    public String getYield() 
    { 
      return yield; 
    }

    void setYield(String yield) 
    {
	// yield must not be null; new String(null) throws NullPointerException.
	this.yield = new String(yield);
    }

    public boolean getEditDisplay() 
    { 
      return editDisplay; 
    }

    void setEditDisplay(boolean edit_display) 
    {
	this.editDisplay = edit_display;
    }

    /**
     * Description   Returns the attribute set that contains the list of attribute ids
     *
     * @return      The set of attributeIds 
     */
    public Set getAttributeSet() 
    {

        // Stays null when neither expression is set, so the computation reruns on each call.
        if(attributeSet == null)
           calculateAttributeSet();

        return attributeSet;
    }

    /**
     * Description   Returns the attribute list that contains the list of attribute ids
     *
     * @return      The list of attributeIds 
     */
    public List getAttributeList() 
    {
        // Built once and cached. A null set gives the shared immutable empty list, so callers must
        // not add to the result.
        if(attributeList == null) 
        {
            Set attribute_set = getAttributeSet();
            if(attribute_set != null) 
            {
                attributeList = new ArrayList(attribute_set);
            }
            else
            {
                attributeList = Collections.EMPTY_LIST;
            }
        }

        return attributeList;
    }

  /**
    * Description  Returns a copy of this CaseConfig object
    *  
    * @return      The CaseConfig cloned object
    */
    public Object clone()
    {
       return new CaseConfig(this);
    }

    /**
     * Modifies the fields of this CaseConfig instance via
     * the XML document element provided.
     */
    public void updateFromXML(Element element, ParseContext parse_context,
        RefConfigFactory refConfigFactory, String imposedSubAppName) throws ConfigException 
    {
	String elem_name = element.getAttributeValue("id");
	if (elem_name != null) 
        {
	    name = elem_name;
	}
	// Must come before the child loop, because setMatch and setExpression parse with it.
	this.parseContext = parse_context;

	Iterator children = element.getChildren().iterator();
	Element child;
	String child_name;
	while (children.hasNext()) 
        {
	    child = (Element)children.next();
	    child_name = child.getName();

	    if ("match".equals(child_name)) 
            {
                setMatch(child.getTextNormalize());
	    } 
            else if ("expression".equals(child_name)) 
            {
                setExpression(child.getTextNormalize());
            } 
            else if ("yield".equals(child_name)) 
            {
                setYield(child.getTextNormalize());
	    } 
            else if ("no-edit-display".equals(child_name)) 
            {
	        // The tag's mere presence turns editing off, and its content is ignored. No tag turns
	        // editing back on.
	        setEditDisplay(false);
	    } 
            else if(debugOn()) 
            {
               log("CaseConfig.updateFromXML: Unknown tag: \"" + 
			 child_name + "\"");
	    }
	}


    } //end updateFromXML

 
    /**
     * Description:
     *    Computes the attributeSet attribute, combining the attributes used
     *    by the 'match' and/or the 'expression' expressions. If either is null,
     *    then it isn't used.
     *
     *    It is assumed that a non-null attributeSet was checked before calling
     *    this method.
     */
    private void calculateAttributeSet()
    {
        if (expression != null) 
        {
            attributeSet = 
                ConfigUtils.mergeSets(attributeSet, expression.getAttributeSet());
        }

        if (match != null) 
        {
            attributeSet = 
                ConfigUtils.mergeSets(attributeSet, match.getAttributeSet());
        }

    }

  /**
    * Description   Return a toString of a single CaseConfig object
    * @return       A string of the CaseConfig object   
    */
    public String toString() 
    {
        StringBuffer sb = new StringBuffer("<CaseConfig");
        if(name != null)
           sb.append(" id=" + name + " ");  
        sb.append(">");

	// When both are set, only the match is shown.
	if (getMatch() == null) 
        {
	    sb.append("expression = " + getExpression());
	} 
        else 
        {
	    sb.append("match = " + getMatch());
	}

	sb.append("; yield = " + getYield());

	if (!getEditDisplay()) 
        {
	    sb.append("; no-edit-display");
	}
        sb.append("</CaseConfig>");

	return sb.toString();
    }

}
