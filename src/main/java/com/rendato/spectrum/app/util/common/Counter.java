/*
 * A mutable long counter with helpers that give the difference from an earlier reading, either as
 * a raw count or as a per-second rate.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.util.MutableLong;

public class Counter extends MutableLong
{
  public static final Double DEFAULT_DELTA = new Double(0.0D);

  public Counter(Long value)
  {
    this((value!=null) ? value.longValue() : 0L);
  }
  public Counter(long value)
  {
    super(value);
  }

  public Counter(Integer value)
  {
    this((value!=null) ? value.intValue() : 0);
  }
  public Counter(int value)
  {
    // The mask reads the int as unsigned, so -1 becomes 4294967295 rather than -1.
    super(value&0xFFFFFFFFL);
  }

  public Counter(String s)
    throws NumberFormatException
  {
    super(s);
  }

  public Number getDelta(Counter other)
  {
    Number delta = null;

    if ( other != null )
    {
        delta = new Long(longValue()-other.longValue());
    }
    else
    {
        delta = new Long(0);
    }

    return(delta);
  }

  public Number getDeltaPerSecond(Counter other, int timeInSeconds)
  {
    Number delta = DEFAULT_DELTA;

    // The result falls back to 0.0 for a null reading, zero time or no increase: 500 against 200
    // over 60 seconds gives 5.0, but 200 against 500 gives 0.0.
    if ( (other != null) && (timeInSeconds != 0)
              && (doubleValue() > other.doubleValue()) )
    {
      delta = new Double((doubleValue()-other.doubleValue())/
                                   ((double)timeInSeconds));
    }

    return(delta);
  }
}
