/*
 * Carries one search field's entered data, its id and verified flag, plus an optional label,
 * default value, prompt flag, comparison type and case flag. Each shorter constructor fills the
 * missing fields with null or false and delegates to the eight-argument one. Only the comparison
 * type and the case flag can be changed afterward.
 */
package com.rendato.spectrum.app.util.common;

import java.io.Serializable;

/**
 * Holds information about a search selection.
 * The data corresponds to the selected search field.
 *
 */
public class DynamicSearchData implements Serializable
{
   /**
    * The value entered for the search field; the constructors accept null here.
    */
   private String data = null;
   private String labelString = null;
   private String defaultData = null;
   private boolean promptUser = false;
   private int id = 0;
   private boolean verified = false;
   /**
    * Comparison type text; it stays null unless given to a constructor or set later.
    */
   private String compType = null;
   private boolean bIgnoreCase = false;
   
   public DynamicSearchData(String data, int id, boolean verified)
   {
       this(data, id, verified, null, false, null, null, false);
   }
   
   public DynamicSearchData(String data, int id, boolean verified, String labelString)
   {
       this(data, id, verified, null, false, labelString, null, false);
   }
   
   public DynamicSearchData(String data, int id, boolean verified, String compType, boolean bIgnoreCase)
   {
      this(data, id, verified, compType, bIgnoreCase, null, null, false);
   }
   
   public DynamicSearchData(String data, int id, boolean verified,
                            String labelString, String defaultData, boolean promptUser)
   {
      // Passes null and false for the comparison fields so the label, default and prompt arguments
      // land in their matching positions.
      this(data, id, verified, null, false, labelString, defaultData, promptUser);
   }
   
   public DynamicSearchData(String data, int id, boolean verified, String compType, boolean bIgnoreCase,
                            String labelString, String defaultData, boolean promptUser)
   {
       this.data = data;
       this.id = id;
       this.verified = verified;
       this.compType = compType;
       this.bIgnoreCase = bIgnoreCase;
       this.labelString = labelString;
       this.defaultData = defaultData;
       this.promptUser = promptUser;
   }
   public String getData()
   {
       return data;
   }
   
   public String getDefaultData()
   {
       return defaultData;
   }
      
   public int getId()
   {
       return id;
   }
   
   public boolean isVerified()
   {
       return verified;
   }
   
   public String getLabelString()
   {
      return labelString;
   }
   
   public boolean isPrompt()
   {
      return promptUser;
   }
   
   /**
    * Lists id, data, verified, label and default data; the comparison type, case flag and prompt
    * flag are left out.
    */
   public String toString()
   {
       return "DynamicSearchData:  " +
              "id = " + id + " " +
              "data = " + data +  " " +
              "verified = " + verified + " " +
              "label = " + labelString + " " +
              "defaultData = " + defaultData;
   }
   
   
   public String getCompType()
   {
      return compType;
   }
   
   public boolean getIgnoreCase()
   {
      return bIgnoreCase;
   }
   
   public void setCompType(String compType)
   {
      this.compType = compType;
   }
   
   public void setIgnoreCase(boolean b)
   {
      this.bIgnoreCase = b;
   }
   
}
