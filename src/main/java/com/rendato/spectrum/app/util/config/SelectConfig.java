package com.rendato.spectrum.app.util.config;

import com.rendato.util.expression.parse.ParseContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * The SelectConfig class is a container for CaseConfig objects that are
 * to be associated with a single ParamConfig object, and are used to define
 * context sensitive rules.
 * Super class:AbstractBaseConfig
 * @see com.rendato.spectrum.app.util.render.SelectRenderer
 */
public class SelectConfig extends AbstractBaseConfig implements
    ReferenceConfig
{
    /** Container for the CaseConfig objects */
    private List caseList;

    /**
     * Default yield (value that will be returned if none of the CaseConfig objects
     * applies.)
     */
    private String defaultYield;

    /**
     * Constructor creates the case list and assigns defaultYield variable to null
     */
    public SelectConfig()
    {
        super();
        this.caseList = new ArrayList();
        this.defaultYield = null;
    }

    /**
     * Copy constructor
     * @param from SelectConfig object that is the target of the clone
     */
    private SelectConfig(SelectConfig from)
    {
        // Gives the copy its own list, holding the same CaseConfig objects, so later adds or
        // replaces do not touch the source.
        super (from);
        this.defaultYield = from.defaultYield;

        this.caseList = new ArrayList(from.caseList.size());
        Iterator caseIter = from.caseList.iterator();
        while (caseIter.hasNext())
        {
            this.caseList.add(caseIter.next());
        }
    }

    /**
     * @see com.rendato.spectrum.app.util.config.ReferenceConfig#clone()
     */
    public Object clone()
    {
        return new SelectConfig(this);
    }

    /**
     *
     * @param element Element that will be used to parse
     * @param parse_context ParseContext to pass into the CaseConfig
     * instances that will be created by this method.
     * @throws ConfigException
     * @see com.rendato.spectrum.app.util.config.CaseConfig
     * @see com.rendato.util.expression.parse.ParseContext
     */
    public void updateFromXML (Element element, ParseContext parse_context,
        RefConfigFactory refConfigFactory, String imposedSubAppName) throws
        ConfigException
    {
        // The id attribute overrides the name only when it is present.
        String elem_name = element.getAttributeValue ("id");
        if (elem_name != null) name = elem_name;

        Iterator children = element.getChildren().iterator();
        while (children.hasNext())
        {
            Element child = (Element) children.next();
            String child_name = child.getName();
            if ("case".equals(child_name))
            {
                CaseConfig case_config = (CaseConfig)refConfigFactory.
                    getConfigObject(child, parse_context,
                    CaseConfig.class, imposedSubAppName);
                // A new case replaces an earlier one whose match or expression is equal. The
                // replacement keeps the earlier position, so the last definition wins. Otherwise
                // the case is appended.
                boolean added = false;
            for(int i = 0; i < caseList.size(); i++)
            {
                CaseConfig other_case = (CaseConfig)caseList.get(i);
                Expression other_match = other_case.getMatch();
                Expression case_match = case_config.getMatch();
                Expression other_exp = other_case.getExpression();
                Expression case_exp = case_config.getExpression();
                // Either comparison alone is enough, and null matches or expressions never count
                // as equal.
                if((other_match != null && case_match != null &&
                other_match.equals(case_match)) || (other_exp != null
                && case_exp != null && other_exp.equals(case_exp)))
                {
                    added = true;
                        // the same case is already defined therefore replace
                    caseList.set(i, case_config);
                    break;
                }
            }
            if(!added)
            {
                caseList.add(case_config);
            }
            }
            else
            {
                // A later default tag overwrites an earlier one. Any other unknown tag is ignored
                // and only logged when debugging is on.
                if ("default".equals(child_name))
                    setDefaultYield (child.getTextNormalize());
                else if (debugOn())
                    log ("SelectConfig.fromXML: Unknown tag: \"" + child_name + "\"");
            }
        }
    }

    /**
     * Returns the live list, so callers' changes alter this config.
     */
    public List getCaseList()
    {
        return this.caseList;
    }

    /**
     * Get the default yield (value that will be returned if none of the defined
     * CaseConfig's applies).
     * @return String representing the default yield.
     */
    public String getDefaultYield()
    {
        return this.defaultYield;
    }

    void setDefaultYield(String default_yield)
    {
        // default_yield must be non-null, because new String(null) throws NullPointerException.
        this .defaultYield = new String (default_yield);
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("<SelectConfig");
        if(name != null)
        {
            sb.append(" id="+ name + " ");
        }
        sb.append(">");

        sb.append("name = " + getName());
        Iterator li = getCaseList().iterator();
        while(li.hasNext())
        {
            CaseConfig case_config = (CaseConfig) li.next();
            sb.append(ls+"  "+case_config.toString());
        }

        sb.append(ls+"default = "+getDefaultYield());
        sb.append(ls+"</SelectConfig>");

        return sb.toString();
    }
}
