package com.rendato.spectrum.app.util.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The abstract class TemplateConfig implements the getAttributeSet and getAttributeList
 * methods.<p>
 * Contains methods:
 * <ul>
 * <li>protected void addParamConfig (ParamConfig param_config)</li>
 * <li>public List getParamList()</li>
 * <li>protected void calculateAttributeSet</li>
 * </ul>
 */
public abstract class TemplateConfig extends AbstractBaseConfig implements
    AttributeListConfig, ReferenceConfig
{
    /** Container for the ParamConfig objects */
    protected List paramList = new ArrayList();

    /** Set to the SET of all Attributes that are contained within this class instance */
    protected Set attributeSet = null;

    /** Set to the List of all Attributes that are contained within this class instance */
    private List attributeList = null;


    /** Constructor */
    protected TemplateConfig ()
    {
        super();
    }

    /**
     * clone constructor, allows cloning to be less expensive.  Only the param 
     * list arrays is modified, all other fields are copies by 
     * reference...  The calculated attributeSet is used in both copies, so 
     * that needs to only be calculated once.
     * @param from TemplateConfig object (or its extensions) to clone.
     */
    protected TemplateConfig (TemplateConfig from)
    {
        super (from);
        // The attribute set is shared by reference with the source. paramList is a separate list
        // holding the same ParamConfig objects. attributeList is not copied and is rebuilt lazily.
        attributeSet = from.attributeSet;
        paramList.addAll (from.paramList);
    }


    /** @see com.rendato.spectrum.app.util.config.ReferenceConfig#clone() */
    public Object clone()
    {
        return null;
    }

    /**
     *
     * @return Set of the Attributes contained within this instance
     * @see com.rendato.spectrum.app.util.config.AttributeListConfig
     */
    public Set getAttributeSet ()
    {
        // Computed lazily. It stays null when no param has an attribute set, so that case is
        // recomputed on every call.
        if (attributeSet == null)
            calculateAttributeSet();
        return attributeSet;
    }

    /**
     *
     * @return a List of the Attributes defined in this TemplateConfig instance
     * @see com.rendato.spectrum.app.util.config.AttributeListConfig
     */
    public List getAttributeList()
    {
        // Built lazily and kept; addParamConfig clears both attributeSet and this list.
        if ( attributeList == null )
        {
            Set attribute_set = getAttributeSet();
            if ( attribute_set != null )
                attributeList = new ArrayList( attribute_set );
            else
                attributeList = Collections.EMPTY_LIST;
        }

        return attributeList;
    }


    /**
     *
     * @param param_config ParamConfig object to be added.
     */
    protected void addParamConfig (ParamConfig param_config)
    {
        // Indexes above 0 are 1-based positions. Index 0 and index 1 both map to slot 0, and -1
        // means append.
        int index = param_config.getIndex();
        if ( index > 0 )
            --index;            // list is 0 based

        // Values below -1 fall through to set() and throw IndexOutOfBoundsException.
        if ( index == -1 || index == paramList.size() )
            paramList.add ( param_config );
        else if ( index < paramList.size() )
            paramList.set ( index, param_config);
        else    // sequence is positive and past beyond the current size
        {
            // Pads with nulls, e.g. on an empty list index 3 becomes 2: nulls go at 0 and 1, the
            // param at 2, giving size 3.
            while ( index >= paramList.size() )
                paramList.add (null);
            paramList.set (index, param_config);
        }
        // Invalidates the caches so the next getAttributeSet() and getAttributeList() recalculate.
        attributeSet = null;
        attributeList = null;
    }

    /**
     *
     * @return a List containing all of the ParamConfig objects configured for
     * this instance.
     * @see com.rendato.spectrum.app.util.config.ParamConfig
     */
    public List getParamList()
    {
        return paramList;
    }

    /**
     * Creates a Set object containing Attribute objects added from each of the 
     * ParamConfig objects contained in this instance.
     * @see com.rendato.spectrum.app.util.config.ParamConfig
     */
    protected void calculateAttributeSet()
    {
        Iterator i = paramList.iterator();
        while(i.hasNext())
        {
            ParamConfig param_config = (ParamConfig)i.next();
            if ( param_config == null ) continue;   // gaps left by indexed params
            Set attr_set = param_config.getAttributeSet();

            if(attr_set != null)
            {
                try
                {
                    // The set is created only when some param has attributes, so it stays null
                    // otherwise.
                    if(attributeSet == null)
                    {
                        attributeSet = new HashSet();
                    }
                    attributeSet.addAll(attr_set);
                }
                catch(Exception x)
                {
                    x.printStackTrace();
                }
            }
        }
    }
}
