/*
 * Base for configuration items. It keeps an optional name, which the copy constructor carries
 * over, and static helpers that send debug output to one of two named debug modules.
 */
package com.rendato.spectrum.app.util.config;

import com.rendato.util.log.DebugLog;

/**
 * The base class for the config package.
 */

public abstract class AbstractBaseConfig {
    
    
    /**
     * Platform line separator, used by subclasses when they build multi-line text.
     */
    protected static final String ls = System.getProperty("line.separator");

    // The default debug name
    public static String DEBUG_MODULE_NAME = "Configuration";
    public static String PRIV_DEBUG_MODULE_NAME = "ConfigPrivs";
    
    protected String name;
    
    protected AbstractBaseConfig() {}

    protected AbstractBaseConfig(AbstractBaseConfig from) 
    {
	name = from.name;
    }

    public String getName() {
	return name;
    }

    protected void setName(String name) {
	this.name = name;
    }

    public static final void log(String message) {
	DebugLog.log(DEBUG_MODULE_NAME, message);
    }

    public static final boolean debugOn() 
    {
      // Both the global minimum debug flag and this module's own flag must be on.
      return (DebugLog.DEBUG_MIN && DebugLog.debugOn(DEBUG_MODULE_NAME));
    }

    public static final void privLog(String message) {
          DebugLog.log(PRIV_DEBUG_MODULE_NAME, message);
    }

    public static final boolean privDebugOn() 
    {
     // Same test as debugOn, but checked against the separate privilege debug module.
     return (DebugLog.DEBUG_MIN &&           
               DebugLog.debugOn(PRIV_DEBUG_MODULE_NAME));
    }
    
}
