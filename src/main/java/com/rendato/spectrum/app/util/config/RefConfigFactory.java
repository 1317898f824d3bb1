/*
 * Builds ReferenceConfig objects from XML elements and keeps those loaded from referenced files in
 * a static cache shared by every factory instance. The cache is keyed by the file name without
 * .xml and by the sub-application where the file was found. An element without idref is
 * instantiated from its config class and filled by updateFromXML. An element with idref resolves
 * the referenced file through the cache or by parsing it, and is cloned and overlaid when it adds
 * an id or children. Cache lookups try the imposed sub-application, then the factory's own, then
 * the standard search path. The batch methods mark uncached slots with PLACE_HOLDER, parse all
 * missing files in one call and fill the slots back in order.
 */
package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.omg.CORBA.StringHolder;

/**
 * Conserve parsed XML file trees, so we don't have to parse them twice.
 *
 */
public class RefConfigFactory extends AbstractConfigFactory implements ContextObject
{

    /**
     * Suffix added to both the cache key and the file name when a file's root element refers to
     * its own name.
     */
    private static final String FACTORY = "#factory";
    private static final String XML_EXT = ".xml";

    /**
     * Marker for slots still waiting for a parse in the batch methods. Slots are compared to it by
     * identity and reset to null at the end. Its equals returns false for every argument,
     * including itself, and its clone returns null.
     */
    private static ReferenceConfig PLACE_HOLDER = new ReferenceConfig()
        {
            public Object clone()
            {
                return null;
            }

            public void updateFromXML(Element element,
                                      ParseContext parseContext,
                                      RefConfigFactory refConfigFactory,
                                      String imposedSubAppName)
            {
                // empty
            }

            public boolean equals(Object other)
            {
                return false;
            }

            public int hashCode()
            {
                return 0;
            }
        };

    public static final String ATTRIBUTE_NAME =
        "com.rendato.util.config.refConfigFactory";

    public static final String ATTRIBUTE_SCOPE = "sub-application";
    
    public static final String URL_ID_PARAMETER_NAME = "id";
    public static final String URL_IDREF_PARAMETER_NAME = "idref"; 
    public static final String URL_INDEX_PARAMETER_NAME = "index"; 
    
    /**
     * Maps keys of xml config name and sub-application name
     * to the config objects created from them.
     */
    protected static final Map<ConfigKey,ReferenceConfig> cachedConfigMap =
                new HashMap<ConfigKey,ReferenceConfig>();

    /**
     * Single reusable lookup key shared by all instances, reset before each get. It is also the
     * lock for every access to cachedConfigMap, so both must stay under synchronized(searchKey).
     */
    private static ConfigKey searchKey = new ConfigKey();

    /** the local subApplication context */
    protected ApplicationContext subAppContext = null;

    /**
     * The factory works in the context of the given context's current sub-application, not in the
     * given context itself.
     */
    public RefConfigFactory(ApplicationContext context, String id)
    {
        super(context, id);
        subAppContext = context.getSubAppContext(context.getSubAppName());
    }

    /**
     * Lifecycle calls do nothing; the factory reports itself as started from construction on.
     */
    public void start(ApplicationContext context) throws ContextException
    {
        // always running
    }
    
    public boolean isStarted()
    {
        return true;
    }
    
    public void stop()
    {
        // nothing to stop
    }
    
    public ApplicationContext getAppContext()
    {
        return subAppContext;
    }

    public ReferenceConfig getConfigObject(Element element,
                                           ParseContext parseContext,
                                           Class configClass)
                                        throws ConfigException
    {
        return getConfigObject(element, parseContext, configClass, null);
    }
    
    /**
     * Returns null if the given name is null or names this factory's own
     * sub-application.
     */
    private String getImposedSubApp(String imposedSubAppName)
    {
        // Turning the own name into null keeps searchCachedConfigMap from looking up the same
        // sub-application twice, since null keys are skipped there.
        String appName = subAppContext.getSubAppName();
        if (imposedSubAppName != null)
        {
            if (imposedSubAppName.equals(appName))
            {
                imposedSubAppName = null;
            }
        }
        return imposedSubAppName;
    }
    
    private String stripXmlExt(String idref)
    {
        if (idref != null)
        { 
            if (idref.endsWith(XML_EXT))
            {
                // Cuts at the first .xml, so "menu.xml" becomes "menu" and "a.xml.xml" becomes
                // "a". Names without the suffix are returned unchanged.
                idref = idref.substring(0, idref.indexOf(XML_EXT));
            }
        }
        return idref;
    }
    
    private ReferenceConfig searchCachedConfigMap(String fileName, String subAppName,
                                                  String imposedSubAppName)
    {
        // Lookup order is the imposed sub-application, then the own sub-application, then each
        // standard search path entry. Null keys are skipped and the first hit wins, so with n
        // search path entries there are at most n + 2 map lookups.
        synchronized (searchKey)
        {
            ReferenceConfig config = null;
            String[] appKeys =
                new String[2 + ConfigFileParser.STANDARD_SEARCH_PATH_ARRAY.length];
            appKeys[0] = imposedSubAppName;
            appKeys[1] = subAppName;
            System.arraycopy(ConfigFileParser.STANDARD_SEARCH_PATH_ARRAY, 0, appKeys, 2,
                             ConfigFileParser.STANDARD_SEARCH_PATH_ARRAY.length);
            for (int i = 0; i < appKeys.length && config == null; i++)
            {
                if (appKeys[i] != null)
                {
                    searchKey.reset(fileName , appKeys[i]);
                    config = cachedConfigMap.get(searchKey);
                }
            }
            return config;
        }
    }
    
    /**
     * Batch form of getReferencedObject. Cached entries are filled in directly, while uncached
     * ones become PLACE_HOLDER and their file names and imposed names are queued in array order,
     * so getRootElements can parse them in one call. Entries that cannot be loaded come back null,
     * and no exception is thrown. imposedSubAppName and configClass must have at least
     * idrefs.length entries.
     */
    public ReferenceConfig[] getReferencedObjects(String[] idrefs,
                                                  ParseContext parseContext,
                                                  Class[] configClass,
                                                  String[] imposedSubAppName)
    {
        ReferenceConfig[] objects = new ReferenceConfig[idrefs.length];
        
        List<String> newFileNames = (List<String>)null;
        List<String> imposedNames = (List<String>)null;

        for (int i = 0; i < idrefs.length; i++)
        {
            String idref = stripXmlExt(idrefs[i]);

            // Get from interning cache first:
            objects[i] = searchCachedConfigMap(idref,
                                          subAppContext.getSubAppName(),
                                          getImposedSubApp(imposedSubAppName[i]));

            if (objects[i] == null)
            {
                objects[i] = PLACE_HOLDER;
                if (newFileNames == null)
                {
                    newFileNames = new ArrayList<String>();
                    imposedNames = new ArrayList<String>();
                }
                newFileNames.add(idref + XML_EXT);
                imposedNames.add(imposedSubAppName[i]);
            }
        }
        getRootElements(newFileNames, idrefs, objects, parseContext,
                        configClass, imposedNames);
        return objects;
    }

    /**
     * The counter j pairs the k-th PLACE_HOLDER slot with the k-th queued file, which holds
     * because both were filled in the same i order. Each parsed root goes through getConfigObject
     * together with its file name, and the result is cached under the sub-application where
     * parseRootElements found the file.
     */
    private void getRootElements(List<String> newFileNames, String[] idrefs,
                    ReferenceConfig[] objects,
                    ParseContext parseContext, 
                    Class[] configClass,
                    List<String> imposedSubAppNames)
    {
        if (newFileNames != null)
        {
            try
            {
                String[] foundAppName = new String[newFileNames.size()];
                Element[] newElems = parseRootElements(
                        newFileNames.toArray(new String[0]),
                        imposedSubAppNames.toArray(new String[0]),
                        foundAppName,
                        subAppContext,
                        false);
                int j = 0;
                for (int i = 0; i < objects.length; i++)
                {
                    if (objects[i] == PLACE_HOLDER)
                    {
                        String idref = stripXmlExt(idrefs[i]);
                        Element elem = newElems[j];
                        String fileName = newFileNames.get(j);
                        if (elem != null)
                        {
                            objects[i] = getConfigObject(elem,
                                                         parseContext,
                                                         configClass[i],
                                                         imposedSubAppNames.get(j),
                                                         fileName);
                            if (objects[i] != null)
                            {
                                ConfigKey newKey = new ConfigKey(idref,
                                                                 foundAppName[j]);
                                synchronized (searchKey)
                                {
                                    cachedConfigMap.put(newKey, objects[i]);
                                }
                            }
                        }
                        j++;
                    }
                }
            }
            catch (Throwable e)
            {
                // Any failure abandons the rest of the batch; the loop below turns the remaining
                // placeholders into null.
                e.printStackTrace();
                // XXX : log exception
            }
        }
        for (int i = 0; i < objects.length; i++)
        {
            if (objects[i] == PLACE_HOLDER)
                objects[i] = null;
        }
    }

    /**
     * Batch form for elements. An element with an idref is resolved from the cache or queued for
     * parsing, as in getReferencedObjects, and gets the referenced object as is; its own children
     * and id are not applied to it. An element without an idref is built inline, and on failure it
     * is logged and left null.
     */
    public ReferenceConfig[]
        getConfigObjects(Element[] elements,
                         ParseContext parseContext,
                         Class[] configClass,
                         String[] imposedSubAppName)
    {
        ReferenceConfig[] objects = new ReferenceConfig[elements.length];

        String[] idrefs = new String[elements.length];
        
        List<String> newFileNames = (List<String>)null;
        List<String> imposedNames = (List<String>)null;

        for (int i = 0; i < elements.length; i++)
        {
            String idref = elements[i].getAttributeValue("idref");
            idref = stripXmlExt(idref);
            idrefs[i] = idref;

            if (idref != null)
            {
                // Get from interning cache first:
                objects[i] = searchCachedConfigMap(idref,
                                   subAppContext.getSubAppName(),
                                   getImposedSubApp(imposedSubAppName[i]));

                if (objects[i] == null)
                {
                    objects[i] = PLACE_HOLDER;
                    if (newFileNames == null)
                    {
                        newFileNames = new ArrayList<String>();
                        imposedNames = new ArrayList<String>();
                    }
                    newFileNames.add(idref +  XML_EXT);
                    imposedNames.add(imposedSubAppName[i]);
                }
            }
            else
            {
                try
                {
                    objects[i] = createConfigObject(configClass[i], elements[i],
                                                    parseContext, getImposedSubApp(imposedSubAppName[i]));
                }
                catch (Exception e)
                {
                    ErrorLog.logException(RefConfigFactory.class,
                        "CONFIG_OBJECT_CREATE_EX",
                        new Object[]{idref, subAppContext.getSubAppName(), imposedSubAppName[i]},
                        e, true);
                }
            }
        }
        getRootElements(newFileNames, idrefs, objects, parseContext,
                        configClass, imposedNames);
        return objects;
    }
    
    public ReferenceConfig getConfigObject(Element element,
                                           ParseContext parseContext,
                                           Class configClass,
                                           String imposedSubAppName)
                                        throws ConfigException
    {
        return getConfigObject(element, parseContext, configClass, imposedSubAppName,
                               null);
    }
       
    /**
     * Has three outcomes. With no idref, a fresh object of configClass is built from the element.
     * With an idref alone, the shared referenced object itself is returned. With an idref plus
     * children or an id, the referenced object is cloned and this element is overlaid, leaving the
     * cached original untouched. fileName is the file this element is the root of, or null for
     * other elements.
     */
    private ReferenceConfig getConfigObject(Element element,
                                            ParseContext parseContext,
                                            Class configClass,
                                            String imposedSubAppName,
                                            String fileName)
                                        throws ConfigException
    {
        imposedSubAppName = getImposedSubApp(imposedSubAppName);

        ReferenceConfig object = null;

        String idref = element.getAttributeValue("idref");
        if (idref != null)
        {
            idref = stripXmlExt(idref);
            fileName = stripXmlExt(fileName);
            
            // True when a file's root element names its own file, for example menu.xml whose root
            // has idref="menu". The lookup then goes to the FACTORY variant instead of the file
            // being loaded.
            boolean searchOnlyFactory = fileName != null
                                        && fileName.equals(idref);

            ReferenceConfig base =
                getReferencedObject(idref, parseContext,
                                    configClass, imposedSubAppName,
                                    searchOnlyFactory);
            List children = element.getChildren();
            if (children != null && children.size() > 0 ||
                element.getAttributeValue("id") != null)
            {
                if (base != null)
                {
                    // Cloning before updateFromXML means the overlay changes only this copy. A
                    // ParamConfig clone still shares its renderer and select references with the
                    // base.
                    object = (ReferenceConfig)base.clone();
                    object.updateFromXML(element, parseContext, this,
                                         imposedSubAppName);
                }
                else
                {
                    if (idref != null)
                    {
                        // When the reference cannot be resolved and the element adds content,
                        // nothing is built and null is returned.
                        System.err.println("The idref specified xml file '"
                            + idref + "' cannot be found."); // XXX logger
                    }
                    else
                    {
                        System.err.println("A null idref was encountered"); // XXX logger
                    }
                }
            }
            else // no children or id specified, just use the referenced object:
            {
                object = base;
            }
        }
        else
        {
            object = createConfigObject(configClass, element, parseContext,
                                        imposedSubAppName);
        }

        return object;
    }

    /**
     * Resolves idref from the cache first. Otherwise it parses the file through parseRootElement,
     * builds the config with getConfigObject and caches it under the sub-application where the
     * file was found. Parse and build failures are logged, not thrown, and yield null. With
     * searchOnlyFactory, idref "menu" is looked up as "menu#factory" and read from
     * "menu.xml#factory".
     */
    private ReferenceConfig getReferencedObject(String idref,
                                                ParseContext parseContext,
                                                Class configClass,
                                                String imposedSubAppName,
                                                boolean searchOnlyFactory)
                                        throws ConfigException
    {
        imposedSubAppName = getImposedSubApp(imposedSubAppName);
        ReferenceConfig object = null;

        idref = stripXmlExt(idref);
        String xml_file = idref;

        if (searchOnlyFactory)
        {
            idref = idref + FACTORY;
        }
    
        // Get from interning cache first:
        object = searchCachedConfigMap(idref,
                                       subAppContext.getSubAppName(),
                                       imposedSubAppName);

        if (object == null)
        {
            try
            {
                xml_file += XML_EXT;
                if (searchOnlyFactory)
                {
                    xml_file += FACTORY;
                }
                StringHolder foundAppName = new StringHolder();
                Element foundElem =
                    parseRootElement(xml_file, imposedSubAppName,
                                     foundAppName, subAppContext,
                                     true);
                if (foundElem != null)
                {
                    // Passing idref as the file name lets getConfigObject detect a root element
                    // that refers to its own file.
                    object = getConfigObject(foundElem,
                                             parseContext,
                                             configClass,
                                             imposedSubAppName,
                                             idref);
                    if (object != null)
                    {
                        // The key uses the sub-application the parser reports in foundAppName,
                        // which may differ from this factory's own, so other sub-applications
                        // whose search order includes it can reuse the entry.
                        ConfigKey newKey = new ConfigKey(idref, foundAppName.value);
                        synchronized (searchKey)
                        {
                            cachedConfigMap.put(newKey, object);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                ErrorLog.logException(RefConfigFactory.class,
                    "CONFIG_OBJECT_CREATE_EX",
                    new Object[]{idref, subAppContext.getSubAppName(),
                                 imposedSubAppName}, e, true);
            }
        }

        return object;
    }

    public ReferenceConfig getReferencedObject(String idref,
                                               ParseContext parseContext,
                                               Class configClass,
                                               String imposedSubAppName)
                                            throws ConfigException
    {
        return getReferencedObject(idref, parseContext, configClass, imposedSubAppName,
                                   false);
    }

    /**
     * configClass needs an accessible no-argument constructor and must implement ReferenceConfig.
     * Each failure is mapped to a ConfigException with its own message key, while exceptions from
     * updateFromXML pass through without this mapping.
     */
    private ReferenceConfig createConfigObject(Class configClass,
                                               Element element,
                                               ParseContext parseContext,
                                               String imposedSubAppName)
                                            throws ConfigException
    {
        imposedSubAppName = getImposedSubApp(imposedSubAppName);
        ReferenceConfig object = null;
        try
        {
            object = (ReferenceConfig)configClass.newInstance();
            object.updateFromXML(element, parseContext, this, imposedSubAppName);
        }
        catch (InstantiationException e)
        {
            Object[] argList = { configClass.getName(), e };
            throw new ConfigException(
                RefConfigFactory.class.getName() + ".CONTEXT_CONTSTRUCTOR_ERROR",
                configClass.getName(), argList, e);
        }
        catch (IllegalAccessException e)
        {
            Object[] argList = { configClass.getName() };
            throw new ConfigException(
                RefConfigFactory.class.getName() + ".CONFIG_OBJECT_ILLEGAL_ACCESS",
                configClass.getName(), argList, e);
        }
        catch (ClassCastException e)
        {
            Object[] argList = { configClass.getName() };
            throw new ConfigException(
                RefConfigFactory.class.getName() + ".CONFIG_OBJECT_NOT_REFERENCECONFIG",
                configClass.getName(), argList, e);
        }
        return object;
    }

    /**
     * Lists only the cached files of this factory's own sub-application.
     */
    public String toString()
    {
        return toStringConfigMap(subAppContext.getSubAppName());
    }

    public static void dumpConfigMap()
    {
        System.out.println("RefConfigFactory.cachedConfigMap:\n" +
            toStringConfigMap(null));
    }

    /**
     * Groups cached file names by sub-application, or takes only the given one when subAppName is
     * not null. Names are collected under the lock and sorted after it is released. Groups appear
     * in HashMap order and names within a group in sorted order.
     */
    private static String toStringConfigMap(String subAppName)
    {
        StringBuffer buf = new StringBuffer(1000);
        Map<String,List<String>> map = new HashMap<String,List<String>>();
        synchronized (searchKey)
        {
        for (Iterator<ConfigKey> iter = cachedConfigMap.keySet().iterator(); iter.hasNext(); )
        {
            ConfigKey k = iter.next();
            if (subAppName != null && !subAppName.equals(k.getSubApplicationName()))
            {
                continue;
            }
            List<String> l = map.get(k.getSubApplicationName());
            if (l == null)
            {
                l = new ArrayList<String>();
                map.put(k.getSubApplicationName(), l);
            }
            l.add(k.getConfigFileName());
        }
        }
        for (Iterator<Map.Entry<String,List<String>>> iter2 = map.entrySet().iterator(); iter2.hasNext();)
        {
            Map.Entry<String,List<String>> e = iter2.next();
            buf.append(e.getKey() + ":\n");
            List<String> l = e.getValue();
            Collections.sort(l);
            for (int i = 0; i < l.size(); i++)
            {
                buf.append("  " + l.get(i) + '\n');
            }
        }
        return buf.toString();
    }
}
