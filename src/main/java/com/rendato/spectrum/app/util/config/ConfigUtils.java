/*
 * Static helper that merges one set into another, used to accumulate attribute sets.
 */
package com.rendato.spectrum.app.util.config;

import java.util.HashSet;
import java.util.Set;

public class ConfigUtils {

    private ConfigUtils() {}

    /**
     * Add the elements in 'set_c' into 'set_s', creating 'set_s'
     * if it is null.
     */    
    public static Set mergeSets(Set set_s, Set set_c) {
        // With a null set_c, set_s is returned as given, even if null.
        if (set_c != null) {
            if (set_s == null) {
                set_s = new HashSet();
            }
            // Failures from addAll are printed and swallowed, so set_s may come back partly
            // filled.
            try {
                set_s.addAll(set_c);
            }
            catch (UnsupportedOperationException x) {
                x.printStackTrace();
            }
            catch (ClassCastException x) {
                x.printStackTrace();
            }
            catch (IllegalArgumentException x) {
                x.printStackTrace();
            }
        }
        return set_s;
    }    
}
