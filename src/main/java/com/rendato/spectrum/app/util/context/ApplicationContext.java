package com.rendato.spectrum.app.util.context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <p>
 * ApplicationContext provides a common interface to access  
 * information (such as objects and parameters) from the  
 * appropriate scope (request, session, application). 
 * </p>
 */
public interface ApplicationContext
{
    /**
     * Module name that ContextCleanUpTask passes to DebugLog for its debug checks and messages.
     */
    String DEBUG_MODULE_NAME = "ContextPackage";

    /*
     * Holds the global parameters and context objects
     */
    public static Map globalParameterMap = Collections.synchronizedMap( new HashMap() );
    /**
     * Interface fields are implicitly public, static and final, so these maps are shared by every
     * implementation. Single calls are synchronized, but iterating over them needs a manual lock
     * on the map.
     */
    public static Map globalObjectMap = Collections.synchronizedMap( new HashMap() );
    
    /*
     * APP names
     */
    String COMMON_APP_NAME = "common";
    
    /*
     * Parameter names
     */
    public static final String CUSTOM_SUBAPPNAME_PARAMETER_NAME = "com.rendato.spectrum.config.custom.subappname";
    
    /**
     * Scope public constants specify the scope to use when accessing  
     * an object or parameter from the ApplicationContext 
     * and differ depending upon the environment.  
     */
    
    String GLOBAL_SCOPE = "global";
    /**
     * These names are the values passed as scope arguments to the methods below;
     * ContextCleanUpManager places itself at GLOBAL_SCOPE. Callers are asked to use the narrowest
     * scope that works.
     */
    String APPLICATION_SCOPE = "application";
    String SUB_APPLICATION_SCOPE = "sub-application";
    String SESSION_SCOPE = "session";
    String REQUEST_SCOPE = "request";
    String PAGE_SCOPE = "page";
    
    /** user and group are constant and are session related */
    String USER_PARAMETER_NAME = "user.name";
    /**
     * Session-related parameter names, read with getParameter like any other key.
     */
    String GROUP_PARAMETER_NAME = "group.name";
    /**
     * Parameter key under which the LDAP setting is looked up.
     */
    String LDAP_ENABLED_PARAMETER_NAME = "com.rendato.common.ldapEnabled";


    /** 
     * Returns the CachedContextObject associated with the specified scope 
     * and id.  Used when the object associated with the given 
     * id/scope is >not< intended to be serialized between http requests.
     * @param id String identifier of the CachedContextObject
     * @param scope String representing the scope to look in.
     * @return CachedContextObject
     * @see com.rendato.spectrum.app.util.context.CachedContextObject
     */
    ContextObject getCachedContextObject(String id, String scope);


    /**
     * Sets the contextObject that will be associated with  
     * the unique identifier "id" and associated with the scope "scope".
     * <br> WARNING: USE WITH EXTREME CAUTION!  MAKE SURE THE SCOPE YOU DEFINE 
     * IS THE MINIMUM SCOPE POSSIBLE (THIS MEANS THAT IF THE CONTEXT OBJECT 
     * NEED ONLY BE OPERATED ON FROM A GIVEN USER BEAN METHOD, THE SCOPE 
     * SHOULD BE SET TO PAGE, NOT EVEN REQUEST, AND NOT AT SESSION SCOPE
     * UNLESS THE OBJECT IS NECESSARY ACROSS DIFFERENT REQUESTS.)
     *
     * @param id String represents the id
     * @param contextObject ContextObject to be set
     * @param scope String representing the scope.
     * @see com.rendato.spectrum.app.util.context.ContextObject
     */
    void setContextObject(String id,
            String scope, ContextObject contextObject);


    /**
     * Returns the object associated with the unique id "id" 
     * at the scope "scope", or null if the object does not exist.
     * @param id String identifier for the object to retrieve.
     * @param scope String representing the scope to search.
     * @return Object that was stored at that id and scope,
     * or null if none
     */
    Object getObject(String id, String scope);

    /**
     * Sets the object that will be associated with  
     * the unique context "id" and associated with the scope "scope".<br> 
     * WARNING: USE WITH EXTREME CAUTION!  MAKE SURE THE SCOPE YOU DEFINE 
     * IS THE MINIMUM SCOPE POSSIBLE (THIS MEANS THAT IF THE OBJECT 
     * NEED ONLY BE OPERATED ON FROM A GIVEN USER BEAN METHOD, THE SCOPE 
     * SHOULD BE SET TO PAGE, NOT EVEN REQUEST, AND NOT AT SESSION 
     * SCOPE UNLESS THE OBJECT IS NECESSARY ACROSS DIFFERENT REQUESTS.)
     * @param id String represents the id
     * @param object Object to be set
     * @param scope String representing the scope.
     */
    void setObject(String id, String scope, Object object);

    /**
     * Get a parameter in the specified scope.  Parameter is
     * an initialization parameter.
     *
     * @param key String representing the parameter key.
     * @param scope String representing the scope.
     *
     * @return String representing the value of the parameter,
     * or null if no parameter to get.
     */
    String getParameter(String key, String scope);

    /**
     * Get the author-specified value of the parameter.
     * This may be a relative path as it was specified
     * in the web application deploment descriptor.
     * @param parameter_name name of the parameter to retrieve
     * @param scope String representing the scope.
     * @return Full author-specified value of parameter 
     */
    String getPathParameter (String parameter_name,
                             String scope);

    /**
     * Returns the names of the objects in a given scope.
     * @param scope Scope to retrieve the object names from.
     * @return Array of object names in a given scope.
     */
    String[] getContextObjectNames (String scope);

    /**
     * get the names of the apps contained within this Application
     */
    String[] getSubAppNames();

    /**
     * get the context for the given sub application
     */
    ApplicationContext getSubAppContext(String app_name);

    /**
     * Returns the absolute path of a resource relative
     * to the top of the web application.
     * @param relPath Relative path of a resource in the web application.
     * @return Absolute path of a resource in the web application relative to
     * the top of the web application.
     */
    String getAbsolutePath(String relPath);

    /**
     * Removes an object from the given scope.  The mechanism to accomplish this 
     * is not defined, and is implementation specific.
     * @param id id of the object to be removed from scope.
     * @param scope scope to remove the object from
     */
    void removeObject(String id, String scope);
    
    /**
     * Tests to see if the user associated with the current session is in
     * the specified role.
     *  
     * @param role Name of the role.
     * 
     * @return True or false, depending upon the result of the test.
     */
    boolean isUserInRole(String role);
    
    /**
     * Returns the java.util.Locale object of the user.
     */
     Locale getLocale();
    
    /**
     * Returns the SubApp name that was used to generate the Context
     * @return SubApp name or null, if not a sub app or was generated
     * by a sub app.
     */
    String getSubAppName();

    /**
     * Reports whether a sub application with the given name is known to this context.
     */
    boolean subAppExists(String subAppName);
}
