package com.rendato.spectrum.app.util.attribute;

import com.rendato.util.resource.ResourceManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/** Attribute properties for configuration.
 */
public class AttributeProperties implements Serializable
{
    /*
     * Attribute Type Names (Alphabetical Order).
     */
    public static final String ACTION_ID         = "Action ID";
    /**
     * These values double as the typeMap keys. readObject() swaps a typeName equal to one of them
     * for the constant's own String instance.
     */
    public static final String AGENT_ID          = "Agent ID";
    public static final String ALARM_ID          = "Alarm ID";
    public static final String ATTRIBUTE_ID      = "Attr ID";
    public static final String ATTR_GROUP_ID     = "Group ID";
    public static final String ATTR_VALUE        = "Attr Value";
    public static final String BOOLEAN           = "Boolean";
    public static final String COUNTER           = "Counter";
    public static final String DATE_TIME         = "Date";
    public static final String DEVELOPER_ID      = "Developer ID";
    public static final String ENUM              = "Enumeration";
    public static final String EVENT_ID          = "Event ID";
    public static final String EVENT_ID_LIST     = "Event ID List";
    public static final String GAUGE             = "Gauge";
    public static final String HIDDEN            = "Hidden";
    public static final String INTEGER           = "Integer";
    public static final String IP_ADDR           = "IP Address";
    /**
     * MODEL and MODEL_ID hold equal strings, and so do the other *_ID pairs below. Each pair
     * shares one typeMap entry, and either constant matches a deserialized typeName.
     */
    public static final String MODEL             = "Model Handle";
    public static final String MODEL_ID          = "Model Handle";
    public static final String MODEL_DOMAIN      = "Landscape Handle";
    public static final String MODEL_DOMAIN_ID   = "Landscape Handle";
    public static final String MODEL_TYPE        = "Model Type Handle";
    public static final String MODEL_TYPE_ID     = "Model Type Handle";
    public static final String NULL_VALUE        = "Null";
    public static final String OBJECT_ID         = "Object ID";
    public static final String OCTET_STRING      = "Octet String";
    public static final String OPERATOR          = "Operator";
    public static final String REAL              = "Real";
    public static final String RELATION          = "Relation Handle";
    public static final String RELATION_ID       = "Relation Handle";
    public static final String TAGGED_OCTET_STRING = "Tagged Octet";
    public static final String TEXT_STRING       = "Text String";
    public static final String TAG_STRING        = "Tag String";
    public static final String TIME_TICKS        = "Time Ticks";
    public static final String ULONG64           = "64 bit Integer";
    public static final String OID_VALUE_LIST    = "OID Value List";
    public static final String INTERNET_ADDRESS  = "Internet Address";
    
	// Configuration property names.
	public static final String TYPE         = ResourceManager.getString(AttributeProperties.class, "type"); //$NON-NLS-1$
	public static final String FLAGS        = ResourceManager.getString(AttributeProperties.class, "flags"); //$NON-NLS-1$
	public static final String EXTERNAL     = ResourceManager.getString(AttributeProperties.class, "external"); //$NON-NLS-1$
	public static final String GLOBAL       = ResourceManager.getString(AttributeProperties.class, "global"); //$NON-NLS-1$
	public static final String GUARANTEED   = ResourceManager.getString(AttributeProperties.class, "guaranteed"); //$NON-NLS-1$
	public static final String PRESERVE_LEGACY = ResourceManager.getString(AttributeProperties.class, "preserve"); //$NON-NLS-1$
	public static final String READABLE     = ResourceManager.getString(AttributeProperties.class, "readable"); //$NON-NLS-1$
	public static final String WRITEABLE    = ResourceManager.getString(AttributeProperties.class, "writable"); //$NON-NLS-1$
	public static final String SHARED       = ResourceManager.getString(AttributeProperties.class, "shared"); //$NON-NLS-1$

    /**
     * Attribute name. It is transient, but written explicitly by
     * writeObject() and read back by readObject().
     */
    public transient String name;

    // The Spectrum ID for this attribute.
    public int      attributeID;

    // True if attribute is a list of values.
    public boolean  list;

    // The Spectrum type name for the attribute.
    public String   typeName;

    // The value class for the attribute.
    public Class    valueClass;
    
	/*
	 * Instance attributes for flags property.
	 */
	public boolean readable;
	public boolean writable;
	public boolean external;
	public boolean global;
	public boolean shared;
	public boolean guaranteed;
	public boolean preserveLegacyValue;

    /**
     * Maps each public String constant of this class to itself (used by
     * readObject()).
     */
    private static final HashMap typeMap = new HashMap();

    // Scan properties of this class and populate typeMap.
    static {
        // typeMap is declared above this block, and static initializers run in textual order. If
        // the declaration moved below, typeMap would still be null here and every put would fail.
        // The ResourceManager-derived names above are also public static Strings, so they are
        // entered too.
        Field fields[] = AttributeProperties.class.getFields();
        for(int i=0;i<fields.length;i++) {
            int mod = fields[i].getModifiers();

            // Only public static String fields qualify, so the public int and boolean instance
            // fields are skipped.
            if((Modifier.isStatic(mod)) && (Modifier.isPublic(mod)) &&
               (fields[i].getType() == String.class)) {
                try {
                    // get(null) is valid here because only static fields reach this point.
                    Object value = fields[i].get(null);
                    typeMap.put(value, value);
                } catch(Throwable e) {
                    // A field that cannot be read is reported and left out of typeMap; class
                    // initialization still completes.
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * Overridden to archive the name string for this attribute.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // defaultWriteObject() skips the transient name, so name is written after it. name must be
        // non-null, and its modified UTF-8 encoding must fit 65535 bytes, or writeUTF throws.
        out.defaultWriteObject();
        out.writeUTF(name);
    }

    /*
     * Reads back the name and replaces the Spectrum type name with the
     * matching constant if one exists, else keeps the old one.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        // Reads must mirror writeObject(): the default fields first, then the UTF name.
        in.defaultReadObject();
        name = in.readUTF();

        // Convert the Spectrum type names.
        String tn = (String)typeMap.get(typeName);
        // With the constant's instance in place, typeName can be compared with == against these
        // constants after deserialization. A name with no matching constant is kept exactly as
        // read.
        if(tn != null) {
            typeName = tn;
        }
    }

}
