package com.rendato.spectrum.app.util.config;

import java.util.List;
import java.util.Set;

/**
 * This interface describes for a configuration item what
 * attributes are used by that item, either by name, or via
 * an expression.  Typically those attributes are used by
 * the implementing configuration item to determine which data
 * will be presented to a user by a DataSource or GraphSource.
 *
 * This is used at the reference level to figure out which
 * attributes should be requested in order to make the user
 * interface display optimally.  Specifically,
 * for example, should a particular graph be included in a
 * given page, and if so, which attributes should be requested
 * to fulfill the graphs need.
 */

public interface AttributeListConfig
{

    /**
     * A convienience method to return a List of names specifically.
     * 
     * @return      List of names.
     */

    public List getAttributeList();
    
    /**
     * Get all the attributes specifically named by this configuration item.
     *
     * @return A Set of names of the attributes specifically named by this
     *         configuration item.
     */
    
    public Set getAttributeSet();
    
}
