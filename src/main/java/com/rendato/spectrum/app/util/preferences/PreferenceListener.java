package com.rendato.spectrum.app.util.preferences;

import java.util.EventListener;

/**
 * DefaultPreferenceManager calls valueChanged inside setValue, after the new value is stored.
 */
public interface PreferenceListener extends EventListener
    {
    /**
     *  Indicates that a preference value changed for
     *  an application.
     */
    public void valueChanged (PreferenceEvent event);
    }
