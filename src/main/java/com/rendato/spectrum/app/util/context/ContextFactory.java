package com.rendato.spectrum.app.util.context;

import com.rendato.util.log.ErrorLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Factory class for creating context objects. This class allows the selection 
 * of context objects to be table driven at runtime.
 *
 */
public class ContextFactory {

    public static final String URL_SGSUPPORT_PARAMETER_NAME = "com.rendato.spectrum.root.install";
    
    public static final String URL_CUSTOMPATH_PARAMETER_NAME = "com.rendato.spectrum.root.custom";
    
    public static final String URL_OC_LOGS_PATH_PARAMETER_NAME = "com.rendato.spectrum.root.oc.logs";

    public static final String APP_INFO_DATASOURCE = "com.rendato.spectrum.appinfo.datasource";

    // The set of maps used to organize registered context objects
    private static Map factoryMap = new Hashtable();
    /**
     * Keyed by identity, so a ContextObject's own equals and hashCode play no part. An entry means
     * the object was constructed with a scope and not started yet. While the entry is present, the
     * next start call runs start() even if isStarted() already reports true.
     */
    private static Map constructedNotStartedMap = Collections.synchronizedMap(new IdentityHashMap());
    /**
     * Filters are consulted in registration order and the first match wins. The list has no
     * locking of its own.
     */
    private static ArrayList factoryList = new ArrayList();
    
    /** 
     * Get a started context object. This method will first check
     * to see if a context object with the specified ID and scope is
     * already constructed. If so, it starts the object then returns it.
     * If the object is not already constructed, it creates and starts it.
     * 
     * @param id The ID of the context object to return.
     * @param scope The scope of the context object to return.
     * @param context The application context to pass to the context object's start() method.
     * @return The context object.
     * @throws ContextException if an error occurs during construction or startup,
     *         or if no class is registered for the ID.
     * @throws IllegalArgumentException if the ID is null and the object must be constructed.
     */
    public static ContextObject getContextObject(String id, String scope, ApplicationContext context) throws ContextException {     
        
        // Get the context object from the cache
        ContextObject object = context.getCachedContextObject(id, scope);
        // Another thread may construct the same ID and scope in parallel. constructContextObject
        // checks the cache again under a lock, so both callers get one instance.
        if(object == null) {
            object = constructContextObject(id, scope, context); 
        }
        // Make sure object is started
        threadSafeStartContextObject(id, scope, object, context);
        return object;
    }

    /** 
     * Start a context object. This method will check
     * to see if a context object with the specified ID and scope in the
     * context already exists. If an object exists, it is started. Otherwise,
     * it throws a ContextException.
     * 
     * @param id The ID of the context object to start.
     * @param scope The scope of the context object to start.
     * @param context The application context to pass into start(). 
     * @throws ContextException if the object was not previously constructed.
     */
    public static ContextObject startContextObject(String id, String scope, ApplicationContext context) throws ContextException {
        ContextObject object = context.getCachedContextObject(id, scope);
        if(object == null) {
            throw new ContextException(ContextFactory.class.getName() + ".START_NOT_CONSTRUCTED", 
                id, scope);        
        }
        threadSafeStartContextObject(id, scope, object, context);
        return object;
    }

    private static void threadSafeStartContextObject(String id, String scope, ContextObject object, 
        ApplicationContext context) throws ContextException {
        // Locking on the instance serializes start and stop calls on the same object. Start and
        // stop on different objects still run concurrently.
        synchronized (object) {
            if (object instanceof ContextCleanUp) {
                // A null access time is left null; only an already set time is refreshed.
                if (((ContextCleanUp) object).getLastAccessTime() != null) {
                    ((ContextCleanUp) object).setLastAccessTime();
                }
                // If nothing is cached under this ID and scope, the object is put back. A
                // different object already cached there is left in place.
                if (context.getCachedContextObject(id, scope) == null) {
                    context.setContextObject(id, scope, object);
                }
            }
            // The pending entry is removed on every call, so a forced start happens at most once
            // per construction.
            Object constructedButNotStarted = constructedNotStartedMap.remove(object);
            if ((constructedButNotStarted != null) || !object.isStarted()) {
                object.start(context);
            }
        }
    }
  
    /** 
     * Stop a context object. This method will check the context to see if a
     * context object with the specified ID and scope has been constructed. If
     * an object has been constructed, it is stopped.
     * 
     * @param id The ID of the context object to stop.
     * @param scope The scope of the context object to stop.
     * @param context The application context to get the object from. 
     */
    public static void stopContextObject(String id, String scope, 
        ApplicationContext context) {
            ContextObject object = context.getCachedContextObject(id, scope);
            if(object != null) {
                threadSafeStopContextObject(object);
            }
    }
    
    /** 
     * Remove a context object. This method will check the context to see
     * if a context object with a specified ID and scope has been constructed.
     * If it has, the object is stopped and removed from the context.
     * 
     * @param id The ID of the context object to remove.
     * @param scope The scope of the context object to remove.
     * @param context The application context to remove the object from.
     */
    public static void removeContextObject(String id, String scope, 
        ApplicationContext context) {
            ContextObject object = context.getCachedContextObject(id, scope); 
            if(object != null) {
                threadSafeStopContextObject(object);
                context.removeObject(id, scope);
            }
    }
    private static void threadSafeStopContextObject(ContextObject object) {
        // The pending entry is dropped first, so a later start call only starts the object if
        // isStarted() is false.
        constructedNotStartedMap.remove(object);
        synchronized(object) {
            if(object.isStarted()) {
                object.stop();
            }
        }
    }
    
    /** 
     * Construct an object. This method takes the ID and scope given
     * and either retrieves a previously constructed context object or
     * creates a new one using the registered mapping of IDs to
     * construction objects. An object's constructor is required to have
     * the signature ContextObject(ApplicationContext, String). If a
     * scope parameter is provided, the constructed object is also 
     * placed in the application context with the given scope. The object is
     * not started.
     * 
     * @param id The ID of the context object to construct.
     * @param scope The scope of the context object to construct. If this
     *              parameter is null, then the new object will not be 
     *              placed into the application context for later retrieval. 
     * @param context The application context to pass in to the context object's
     *              constructor.
     * @return The constructed object.
     * @throws ContextException if an error occurs during construction or if
     *         no class is registered for the ID.
     * @throws IllegalArgumentException if the ID is null.
     */
    public static ContextObject constructContextObject(String id, String scope, ApplicationContext context) 
        throws ContextException {
        
        // The scope is appended directly after the key, with no separator.
        if (id == null) {
            throw new IllegalArgumentException(ContextFactory.class.getName() + 
                ".CONTEXT_CONSTRUCT_ID_IS_NULL" + scope);            
        }    
        
        // Get the context object from the cache
        ContextObject object = null;
        // With a null scope the cache is never read or written, so every call builds a new
        // instance.
        if(scope != null) {
            object = context.getCachedContextObject(id, scope);
        }
        
        if (object == null) {
            // Get the factory object class
            Class factoryClass = getFactoryClass(id);
            
            // Check for an unregistered context ID
            if(factoryClass == null) {
                throw new ContextException(ContextFactory.class.getName() + 
                    ".NO_CONTEXT_OBJECT_CLASS_REGISTERED_FOR_ID", id, scope);
            }
            
            try{

                // Double-checked under the factory class's monitor, so concurrent callers for the
                // same ID and scope construct one instance. All IDs mapped to the same class share
                // this lock, and so does any other code that locks that Class object.
                synchronized(factoryClass) {
                    if(scope != null) {
                        object = context.getCachedContextObject(id, scope);
                    }
                    if(object == null) {
                        
                        // Construct an object of the factory class
                        Class[] argClassList = new Class[] {ApplicationContext.class, String.class};  
                        // getConstructor finds only a public constructor taking exactly
                        // (ApplicationContext, String). The ID is the String argument.
                        Constructor factoryConstructor = factoryClass.getConstructor(argClassList);                     
                        Object[] argList = new Object[] {context, id};
                        // A class that does not implement ContextObject fails here with
                        // ClassCastException, which is reported as CONSTRUCTION_FAILED.
                        object = (ContextObject) factoryConstructor.newInstance(argList);
                        
                        // Only scoped objects are cached and marked as pending start. Unscoped
                        // ones are tracked nowhere.
                        if(scope != null) {
                            // Register in the context
                            context.setContextObject(id, scope, object);
                            
                            // Add to the map of created but not started objects
                            constructedNotStartedMap.put(object, object);
                        }
                    }
                }
            }
            catch (Throwable e) {
                // Because Throwable is caught, Errors are also turned into ContextException.
                if (e instanceof java.lang.NoSuchMethodException) {
                    throw new ContextException(ContextFactory.class.getName() + 
                        ".NO_CONTEXT_CONSTRUCTOR", id, scope, factoryClass.getName());
                }
    
                else if (e instanceof java.lang.InstantiationException) {
                    throw new ContextException(ContextFactory.class.getName() + 
                        ".CONTEXT_CONTSTRUCTOR_ERROR", id, scope, factoryClass.getName(), e);
                }
    
                else if (e instanceof java.lang.IllegalAccessException) {
                    throw new ContextException(ContextFactory.class.getName() + 
                        ".CONTEXT_CONTSTRUCTOR_ACCESS", id, scope, factoryClass.getName(), e);
                }
    
                else if (e instanceof java.lang.reflect.InvocationTargetException) {
                    // The constructor's own exception is passed on, not the reflective wrapper.
                    throw new ContextException(ContextFactory.class.getName() + 
                        ".CONTEXT_CONTSTRUCTOR_INVOCATION", id, scope, factoryClass.getName(), 
                            ((InvocationTargetException) e).getTargetException());
                }
    
                else {
                    throw new ContextException(ContextFactory.class.getName() + 
                        ".CONSTRUCTION_FAILED", id, scope, factoryClass.getName(), e);
                }
            }
        }
        return object;       
    }

    /** 
     * Create a new context object. This method takes the ID given
     * and creates a new context object using the registered mapping of IDs to
     * construction objects. An object's constructor is required to have the
     * signature ContextObject(ApplicationContext, String). The new object is 
     * not put into the application context. The context passed in is passed into
     * the object's constructor and the object is started.
     * 
     * @param id The ID of the context object to construct.
     * @param context The application context to pass into the new object's constructor and start().
     * @return The constructed object.
     * @throws ContextException if an error occurs during construction or startup,
     *         or if no context object is registered for the ID.
     */
    public static ContextObject newContextObject(String id, ApplicationContext context) 
        throws ContextException {

        // The null scope gives a fresh, uncached instance. It is started without the object lock
        // or the pending map.
        ContextObject obj = constructContextObject(id, null, context);
        obj.start(context);
        return obj;
    }
  
    /** 
     * Register a factory class for an ID.
     * @param id The object ID for the class.
     * @param factoryClass The class for the ID.
     * @throws IllegalArgumentException if the ID is already registered to a different class.
     */
    public static void registerContextObject(String id, Class factoryClass) {
        // Register an object factory for the ID
        Class oldFactoryClass = (Class) factoryMap.put(id, factoryClass);
        // Check for id registered to multiple factories
        if(oldFactoryClass != null && oldFactoryClass != factoryClass) {
            // The map already holds the new class when this is thrown, so the old mapping is gone.
            // Hashtable rejects a null ID or class with NullPointerException.
            throw new IllegalArgumentException(
                ContextFactory.class.getName() + ".CONTEXT_REGISTER_INCONSISTENT: " +
                id + "," +
                factoryClass.getName() + "," +
                oldFactoryClass.getName()
            );            
        }
    }
    
    /** 
     * Register a context factory filter.
     * 
     * @param filter The context filter to register.
     */
    public static void registerContextObject(ContextObjectFilter filter) {
        // contains uses equals. For PrefixContextFilter that compares only the prefix, so a later
        // filter with the same prefix but another class is ignored and the first one stays.
        if(!factoryList.contains(filter)) {
            factoryList.add(filter);
        }
    }
    
    /**
     * Get the context factory class for an ID. If no object is registered
     * for the exact ID given, registered filters will be queried.
     * 
     * @param id The ID to get the factory class for.
     * @return The factory class registered for that ID, or null.
     */
    public static Class getFactoryClass(String id) {      

        // Get the object factory class for the ID
        Class factoryClass = (Class) factoryMap.get(id);

        // If no object is registered, look for a filter match
        if(factoryClass == null) {
            // An exact ID registration always wins over filters.
            Iterator i = factoryList.iterator();
            while(factoryClass == null && i.hasNext()) {
                ContextObjectFilter filter = (ContextObjectFilter) i.next();
                if(filter.match(id)) {
                    factoryClass = filter.getFactoryClass();
                }
            }
        }
        
        // Return the factory class (may be null)
        return factoryClass;
    }
    
    /**
     * Stop global context objects. Errors while stopping an object are
     * printed and do not prevent the remaining objects from being stopped.
     */
    public static void stopGlobalContextObjects() {        
        // A snapshot array is taken, so stopping does not iterate the live global map.
        ContextObject[] objs = DefaultApplicationContext.getGlobalContextObjects();
        for (int i = 0; i < objs.length; i++) {
            // Each failure is caught separately so the remaining objects are still stopped.
            try {
                threadSafeStopContextObject(objs[i]);
            } catch (Throwable t) {
                System.err.println("Error stopping object: " + objs[i].getClass() + " with exception: ");
                t.printStackTrace();
            }
        }
    }
    
    /**
     * Parses entries separated by ';', such as "p~pkg.A;x=pkg.B". That example registers a prefix
     * filter for "p" and an exact ID "x". Entries with neither '~' nor '=' are ignored. A failing
     * entry is printed and skipped without affecting the others.
     */
    public static void registerContextObjects(String contextRegs) {
        if (contextRegs != null) {
            StringTokenizer st = new StringTokenizer(contextRegs, ";");
            while (st.hasMoreTokens()) {
                try {
                    String reg = st.nextToken().trim();
                    int index;
                    // '~' is tested first, so an entry holding both characters becomes a prefix
                    // filter split at the first '~'.
                    if ((index = reg.indexOf('~')) >= 0) {
                        String prefix = reg.substring(0, index).trim();
                        Class clazz = Class.forName(reg.substring(index + 1).trim());
                        PrefixContextFilter filter = new PrefixContextFilter(prefix, clazz);
                        ContextFactory.registerContextObject(filter);
                    // '~' registers a prefix filter, '=' registers an exact ID
                    } else if ((index = reg.indexOf('=')) >= 0) {
                        String id = reg.substring(0, index).trim();
                        Class clazz = Class.forName(reg.substring(index + 1).trim());
                        ContextFactory.registerContextObject(id, clazz);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }
    
    /**
     * An absent parameter gives defParam. An unparsable value such as "x" or " 12" is logged and
     * also gives defParam, while "12" gives 12.
     */
    public static int parseIntParam(ApplicationContext context, String scope, String parameter, int defParam) {
        int result = defParam;
        String param = context.getParameter(parameter, scope);
        try {
            if (param != null)
            	result =  Integer.parseInt(param);
        } catch (Throwable t) {
            ErrorLog.logException("Invalid value " + param + " for parameter " + parameter + ": ", t, true);
        }
        return result;
    }
    
    public static boolean parseBooleanParam(ApplicationContext context, String scope, String parameter, boolean defParam) {
        boolean result = defParam;
        String param = context.getParameter(parameter, scope);
        if (param != null) {
        	// Only "true", in any case, gives true. Any other present value, including "yes" or
        	// "1", gives false rather than defParam.
        	Boolean b = Boolean.valueOf(param);
        	result = b.booleanValue();
        }
        return result;            
    }

}
