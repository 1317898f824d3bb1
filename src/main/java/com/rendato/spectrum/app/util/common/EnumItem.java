package com.rendato.spectrum.app.util.common;

/**
 * An id paired with a display value, ordered by the value.
 */
public class EnumItem implements Comparable
{
   public Object id;
   public String value;
   
   public EnumItem( Object id, String value )
   {
      this.id = id;
      this.value = value;
   }

   /**
    * Compare the EnumItem to the argument Object alphabetically
    */
   public int compareTo( Object o )
   {
      // Orders by value only, case-sensitively, and ignores id. A null value on either side throws
      // NullPointerException.
      EnumItem other = (EnumItem)o;
      return value.compareTo( other.value );
   }
   
   /**
    * return the string representation of this object
    */
   public String toString()
   {
      return value;
   }

}
