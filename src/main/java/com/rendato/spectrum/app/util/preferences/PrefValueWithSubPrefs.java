package com.rendato.spectrum.app.util.preferences;

import java.util.List;

/**
 * Interface implemented by complex preference value classes, which
 * are split into multiple sub-preferences (at the preference editor GUI level),
 * to allow each part of the value to be saved to a custom preference file
 * separately.
 * @see com.rendato.spectrum.app.util.preferences.Preference
 */
public interface PrefValueWithSubPrefs
    {
   /**
    * Return the names of each of the sub-preferences that contribute separate
    * properties to the value being returned by this interface.
    * @return The sub-preference names.
    */
   public List getSubPrefNames();

   /** 
    * Create a Preference object to be saved, given the names of
    * sub-preferences within the PrefValueWithSubPrefs object.
    * @param subPrefNames The sub-preference names.
    * @return The newly created preference object.
    */
   public Preference createSubPreference(List subPrefNames);
   
   /** 
    * Merge another PrefValueWithSubPrefs object (of the same type as this object) to
    * this object (generally, a default value), copying onto the current object any
    * sub-preferences that are not default values from the other object.
    * @param customizedValue The new customized value.
    */
   public void mergeSubPrefs(final PrefValueWithSubPrefs customizedValue);
   
   } // end interface PrefValueWithSubPrefs
