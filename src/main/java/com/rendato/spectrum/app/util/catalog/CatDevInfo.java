package com.rendato.spectrum.app.util.catalog;

/**
 * <p/>
 * The DevInfo link is used to attach a particular DevInfo entry to supported objects.
 * <p/>
 * Each DevInfo link has a name and a prefix string.
 */
public interface CatDevInfo {

    /** Get the unique symbolic name associated with this DevInfo. */
    String getName();

    /** Get the prefix associated with this DevInfo */
    String getPrefix();

    /** Return <code>true</code> if this DevInfo represents the current devInfo. */
    boolean isCurrentDevInfo();

}
