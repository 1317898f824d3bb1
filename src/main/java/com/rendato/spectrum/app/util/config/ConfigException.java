/*
 * Checked exception for configuration errors, whose four-argument form builds a message from a
 * resource tag and arguments, and keeps the cause.
 */
package com.rendato.spectrum.app.util.config;

import com.rendato.util.resource.ResourceManager;

import java.util.Locale;

public class ConfigException extends Exception {

    public ConfigException() { super(); }

    public ConfigException(String s) { super(s); }

    public ConfigException(String tag, String className, Object[] argList, Throwable except) {
	// The message is formatted for the JVM's default locale at the moment the exception is
	// created.
	super(ResourceManager.formatString(tag, argList, Locale.getDefault()), except);
    }

}
