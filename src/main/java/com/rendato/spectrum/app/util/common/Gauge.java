/*
 * A MutableLong that takes a null boxed value as 0 and reads int arguments as unsigned.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.util.MutableLong;

public class Gauge extends MutableLong
{  

   public static final Long DEFAULT_DELTA = new Long( 0 );
      
   public Gauge( Long value )
   {
      this( value != null ? value.longValue() : 0 );
   }
   
   public Gauge( long value )
   {
      super( value );
   }
   
   public Gauge( Integer value )
   {
      // Integer values pass through the unsigned int constructor.
      this( value != null ? value.intValue() : 0 );
   }
   
   // The int is treated as unsigned
   public Gauge( int value )
   {
      // Masking turns -1 into 4294967295 rather than -1.
      super( (long) value & 0xFFFFFFFFL );
   }
   
   public Gauge( String s ) throws NumberFormatException
   {
      super( s );
   }

}
