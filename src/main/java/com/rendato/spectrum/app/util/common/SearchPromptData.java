/*
 * Holds one search prompt's settings: its sequence number, attribute ID, comparison operator,
 * ignore-case flag, label, tooltip, required flag and default value. Most fields are fixed at
 * construction, while the comparator, the case flag and the default can change later. The static
 * setDefaultValues walks a prompt list and a DynamicSearchData list side by side and fills each
 * prompt's default from its partner.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.attribute.Attribute;

import java.io.Serializable;
import java.util.List;

/**
 *
 * Simple store for all parameters needed to search for objects.
 *
 */

public class SearchPromptData implements Serializable
{
    private String defaultValue = null;         // Default, if prompted, but no preset.
    private int id = 0;                         // Sequence number of search prompt
    private String strComp = "";                // Comparison operator
    private boolean bIgnoreCase = false;        // Ignore case in search?
    private String label = null;                // Label of search prompt
    private String toolTip = null;              // toolTip for search prompt.
    private boolean required = true;            // Is the search prompt required or optional?
    private int attrID = 0;                     // Attribute ID to which this prompt corresponds


    //Construction
    public SearchPromptData( int id )
    {
        // Gives attribute ID 0, an empty comparator, case-sensitive matching, no label, tooltip or
        // default, and a required prompt.
        this( id, 0, "", false, null, null, true, null );
    }

    //Construction
    public SearchPromptData( int id,  int attrID, String strComp, boolean bIgnoreCase, String label, String tooltip, boolean required, String defaultValue )
    {
        this.id = id;
        this.attrID = attrID;
        this.strComp = strComp;
        this.bIgnoreCase = bIgnoreCase;
        this.label = label;
        this.toolTip = tooltip;
        this.required = required;
        this.defaultValue = defaultValue;

    }

    //Accessors
    public int getId(){ return id; }


    public String getStrComp() { return strComp; }

    public void setStrComp(String strComp)
    {

        this.strComp = strComp;
    }

    public boolean getIgnoreCase() { return bIgnoreCase; }

    public void setIgnoreCase( boolean ignoreCase )
    {
        bIgnoreCase = ignoreCase;
    }

    public int getAttrID()
    {
        return attrID;
    }

    public String getLabel()
    {
        return label;
    }

    public String getToolTip()
    {
        return toolTip;
    }

    public boolean isRequired()
    {
        return required;
    }

    public String toString()
    {
        // Leaves out the comparator and the ignore-case flag, and writes the attribute ID after a
        // literal 0x using Attribute.toString.
        return "SearchPromptData:  " +
               "id = " + id +
               " attrID = 0x" + Attribute.toString( attrID ) +
               " label = " + label +
               " tooltip = " + toolTip +
               " required = " + required +
               " defaultValue = " + defaultValue;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    /**
     * Data beats default data, and if both are null the current default stays. For example, null
     * data with default data "O*" gives "O*". dsd itself must not be null.
     */
    public void setDefaultValue(DynamicSearchData dsd)
    {
        //prefer data before default data
        String data = dsd.getData();
        if (data != null){
            this.defaultValue = data;
        }
        else{
            data = dsd.getDefaultData();
            if (data != null){
                this.defaultValue = data;
            }
        }
    }

    public static void setDefaultValues( List<SearchPromptData> searchPromptList, List<DynamicSearchData> dynamicPromptList)
    {
        if ((searchPromptList != null) && (dynamicPromptList != null)){
            // Pairs entries by index and stops at the shorter list, so with 3 prompts and 2
            // entries prompt 2 keeps its default; null lists or null entries are skipped.
            for(int i=0; (i<searchPromptList.size()) && (i<dynamicPromptList.size()); i++){
                SearchPromptData spd = searchPromptList.get(i);
                DynamicSearchData dsd = dynamicPromptList.get(i);
                if ((spd != null) && (dsd != null)){
                    spd.setDefaultValue(dsd);
                }
            }
        }
    }

}
