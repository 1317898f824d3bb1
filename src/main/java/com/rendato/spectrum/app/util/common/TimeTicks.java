package com.rendato.spectrum.app.util.common;

import com.rendato.util.MutableLong;

/**
 * The TimeTicks class holds the value of an SNMP timeTicks object.
 * An int value is treated as unsigned.
 */
public class TimeTicks extends MutableLong
{
    public static final Long DEFAULT_DELTA = new Long(0);
    public TimeTicks(Long value) {
        this(value != null ? value.longValue() : 0);
    }

    public TimeTicks(long value) {
        super(value);
    }

    /**
     * Null yields zero. Otherwise the int is read as unsigned.
     */
    public TimeTicks(Integer value) {
        this(value != null ? value.intValue() : 0);
    }

    /**
     * The mask keeps 32 bits unsigned, so -1 becomes 4294967295.
     */
    public TimeTicks(int value) {
        super(value & 0xFFFFFFFFL);
    }

    public TimeTicks(String s) throws NumberFormatException {
        super(s);
    }
    
}
