package com.rendato.spectrum.app.util.preferences;

import com.rendato.spectrum.app.util.context.ContextObject;

import java.awt.Component;

/**
 * This is an interface that defines the API for communicating between an
 * application (or utility) and an import/export utility that allows the
 * user to select and save some or all current preferences to a destination
 * of their desire, or import some or all preferences from somewhere else,
 * overriding the users current preference values in the process.
 *
 * @see com.rendato.spectrum.app.util.context.ContextObject
 */
public interface PreferenceImportExport extends ContextObject
    {
    /**
     * This field is the scope that must be used when registering one of these
     * objects in a context tree.
     */
    public static final String ATTRIBUTE_SCOPE = "global";
    /**
     * This field is the attribute name that must be used when registering one
     * of these objects in a context tree.
     */
    public static final String ATTRIBUTE_NAME = "com.rendato.PreferenceImportExport";
    /**
     * This method is called when any pieces of UI need to know if there is an
     * import utility available.
     */
    public boolean canImportPreferences ();
    /**
     * This is the method called when the user wants to import a set of
     * preferences to a particular application.
     */
    public boolean importPreferences (Component parent, Preference[] prefsToImport);
    /**
     * This method is called when any pieces of UI need to know if there is an
     * export utility available.
     */
    public boolean canExportPreferences ();
    /**
     * This is the method called when the user wants to export a set of
     * preferences from a particular application.
     */
    public boolean exportPreferences (Component parent, Preference[] prefsToExport);
    }
