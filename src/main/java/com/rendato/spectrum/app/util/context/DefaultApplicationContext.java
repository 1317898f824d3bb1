package com.rendato.spectrum.app.util.context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * The mechanism for storing context objects created by ContextFactory.
 *
 */
public class DefaultApplicationContext implements ApplicationContext {
    /**
     * Both maps stay null until setDefaultSubAppNames receives a non-null array. Every
     * sub-application method checks for that.
     */
    private static Map<String, Map<String, Object>> globalSubAppObjectMap = null;
    private static Map<String, Map<String, String>> globalSubAppParameterMap = null;
    
    /**
     * Mapping of scopes to context objects. 
     */
    protected Map scopeMap = Collections.synchronizedMap(new HashMap());

    /**  
     * Mapping of scopes to parameters.
     */        
    protected Map parameterMap = Collections.synchronizedMap(new HashMap());
   
    /** 
     * Name of sub application using this application context.
     */
    private String subAppName;
    
    /**
     * Writes to the map that every instance exposes as its "global" parameter scope.
     */
    public static void setGlobalParameter(String paramName, String paramValue) {
        globalParameterMap.put(paramName, paramValue);
    }

    public static String getGlobalParameter(String paramName) {
        return (String) globalParameterMap.get(paramName);
    }

    /**
     * Each call replaces both maps and drops all earlier sub-application entries. Contexts built
     * before the call keep their references to the old inner maps, and a null argument changes
     * nothing.
     */
    public static void setDefaultSubAppNames(String[] names) {
        if (names != null) {
            globalSubAppParameterMap = Collections.synchronizedMap(new HashMap<String, Map<String, String>>()); 
            globalSubAppObjectMap = Collections.synchronizedMap(new HashMap<String, Map<String, Object>>());
            for (int i=0; i<names.length; i++) {
                globalSubAppParameterMap.put(names[i], Collections.synchronizedMap(new HashMap<String, String>()));
                globalSubAppObjectMap.put(names[i], Collections.synchronizedMap(new HashMap<String, Object>()));
            }
        }
    }

    /** 
     * Construct the application context. Initializes the global scope.
     */
    public DefaultApplicationContext() {
        // Every instance shares the same static "global" maps, so a global object or parameter set
        // through one context is seen by all.
        scopeMap.put("global", globalObjectMap);
        parameterMap.put("global", globalParameterMap);
    }

    /** 
     * Construct the application context for a sub-application. Initializes the 
     * global and sub-application scopes.
     */
    public DefaultApplicationContext(String subAppName) {
        this();        
        
        this.subAppName = subAppName;
        
        // An unknown sub-application name stores null for "sub-application". setObject or
        // setParameter then creates a map private to this instance.
        if (globalSubAppParameterMap != null) {
            Map<String, String> subAppParamMap = globalSubAppParameterMap.get(subAppName);
            parameterMap.put("sub-application", subAppParamMap);
        }
        
        if (globalSubAppObjectMap != null) {       
            Map<String, Object> subAppObjMap = globalSubAppObjectMap.get(subAppName);        
            scopeMap.put("sub-application", subAppObjMap);
        }
    }

    /**
     * Get a context object by id and scope.
     */
    public ContextObject getCachedContextObject(String id, String scope) {
        // Throws ClassCastException if setObject stored a non-ContextObject under the same ID and
        // scope.
        return (ContextObject)getObject(id, scope);
    }

    /**
     * Set a context object in the given scope.
     */    
    public void setContextObject(String id, String scope, ContextObject obj) {
        setObject(id, scope, obj);
    }

    /**
     * Get an object by id and scope
     * @param id ID of the object
     * @param scope ObjectScope of the object
     */
    public Object getObject(String id, String scope) {
        Object obj = null;
        Map idMap = (Map) scopeMap.get(scope);
        if(idMap != null) {
            obj = idMap.get(id);
        }
        return obj;
    }

    /**
     * Put a context object into the context
     * @param id The ID of the object to store.
     * @param scope The scope of the object to store.
     * @param obj The context object to store.
     */
    public void setObject(String id, String scope, Object obj) {
        Map idMap = (Map) scopeMap.get(scope);
        
        // Scopes created here are plain unsynchronized HashMaps owned by this instance alone.
        if(idMap == null) {
            idMap = new HashMap();
            scopeMap.put(scope, idMap);
        }
        
        idMap.put(id, obj);
    }
    
    /**
     * Remove a context object from the context
     * @param id The ID of the object to remove.
     * @param scope The scope of the object to remove.
     */
    public void removeObject(String id, String scope) {
        Map idMap = (Map) scopeMap.get(scope);
        if(idMap != null) {
            idMap.remove(id);
        }
    }

    /**
     * Get a parameter. If there is no parameter in the context 
     * and the parameter is user.name, get the name of the user running
     * the Java virtual machine. If there is no parameter in the context
     * with any other name, return null.
     * 
     * @param id The ID of the parameter to return.
     * @param scope The scope of the parameter to return.
     * @return The parameter found in the context, or null.
     */
    public String getParameter(String id, String scope) {
        String parameter = null;
        Map idMap = (Map) parameterMap.get(scope);
        if(idMap != null)
            parameter = (String) idMap.get(id);
        
        // Get user name from system
        if(parameter == null && id.equals("user.name")) {
            parameter = System.getProperty("user.name");
        }
        
        return parameter;
    }
    
    /**
     * Set a parameter in the specified scope.
     * 
     * @param id The parameter id
     * @param scope The parameter scope
     * @param param The parameter value
     */
    public void setParameter(String id, String scope, String param) {
        Map idMap = (Map) parameterMap.get(scope);
        
        if(idMap == null) {
            idMap = new HashMap();
            parameterMap.put(scope, idMap);
        }
        
        idMap.put(id, param);
    }
    
    /** 
     * {@inheritDoc}
     * Default impl that returns the parameter as an absolute file path.
     */
    public String getPathParameter(String id, String scope) {
        String parameterValue = getParameter(id, scope);
        if (parameterValue != null) {
            // A relative value is resolved against the JVM's current working directory.
            parameterValue = new File(parameterValue).getAbsolutePath();
        }
        return parameterValue;
    }

    /** 
     * Get the list of installed sub-application names.
     * 
     * @return Array with installed sub-application names.
     */
    public String[] getSubAppNames() {
        String[] names = null;
        if (globalSubAppParameterMap != null) {
            // The order follows the HashMap key set and is unspecified.
            names = new String[globalSubAppParameterMap.size()];
            names = globalSubAppParameterMap.keySet().toArray(names);
        }
        // The result is never null; it is an empty array when no sub-applications are configured.
        return (names != null) ? names : new String[0]; 
    }
    
    /**
     * Check if the given sub-application is installed.
     * 
     * @param subApp the name of the sub-application to check.
     * @return True if the sub-application is installed, false otherwise.
     */
    public boolean subAppExists(String subApp) {
        return (globalSubAppParameterMap != null) ? globalSubAppParameterMap.containsKey(subApp) : false; 
    }
    
    /**
     * Get a sub-application context. Sub-application contexts share all global
     * objects; the only difference between a root application context and a
     * sub-application context is having a different name.
     * 
     * @param subAppName The name of the sub-application to get a context for.
     * @return The context for the sub-application.
     */
    public ApplicationContext getSubAppContext(String subAppName) {
        if (subAppName != null) {
            // A new context is built on each call. Scopes created only on this instance are not
            // carried over; only the shared global and sub-application maps are.
            return new DefaultApplicationContext(subAppName);
        }
        return this;
    }
    
    public String getAbsolutePath(String relativePath) {
        return relativePath;
    }

    public boolean isUserInRole(String roleName) {
        return false;
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    public String getSubAppName() {
        return subAppName;
    }
    
    /**
     * Get all global context objects in the context. This is used by the ContextFactory
     * to stop all global context objects. Access to the 
     * global object map is synchronized.
     * 
     * @return Array containing the global context objects.
     */
    public static ContextObject[] getGlobalContextObjects() {
        // The map's monitor is held for the whole iteration. Entries that are not ContextObjects
        // are skipped.
        synchronized (globalObjectMap) {
            Collection values = globalObjectMap.values();
            ArrayList coList = new ArrayList(values.size());
            for (Iterator i = values.iterator(); i.hasNext();) {
                Object o = i.next();
                if (o instanceof ContextObject) {                    
                    coList.add(o);
                }
            }                     
            return (ContextObject[])coList.toArray(new ContextObject[0]);
        }
    }
    
    /**
     * Get global context object names in the context. Access to the 
     * global object map is synchronized.
     * 
     * @return Array containing the global context object names.
     */
    public static String[] getGlobalContextObjectNames() {
        synchronized (globalObjectMap) {
            Collection values = globalObjectMap.entrySet();
            ArrayList coList = new ArrayList(values.size());
            for (Iterator i = values.iterator(); i.hasNext();) {
                Map.Entry next = (Map.Entry)i.next();                
                if (next.getValue() instanceof ContextObject) {
                    coList.add(next.getKey());
                }
            }                        
            return (String[])coList.toArray(new String[0]);
        }
    }

    /**
     * Get context object names for a specific scope in the context. 
     * 
     * @return Array containing the context object names.
     */
    public String[] getContextObjectNames(String scope) {
        // An unknown scope yields an empty array, never null.
        String[] contextObjNames = new String[0];
        Map idMap = (Map) scopeMap.get(scope);
        if(idMap != null) {
            synchronized (idMap) {
                Collection values = idMap.entrySet();
                ArrayList coList = new ArrayList(values.size());
                for (Iterator i = values.iterator(); i.hasNext();) {
                    Map.Entry next = (Map.Entry)i.next();                
                    if (next.getValue() instanceof ContextObject) {
                        coList.add(next.getKey());
                    }
                }                
                contextObjNames = (String[])coList.toArray(contextObjNames);
            }
        }
        return contextObjNames;
    }
}
