package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.MutableInt;
import com.rendato.util.ReferenceMap;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Base implementation of attribute configuration.
 *
 *
 */
public abstract class AbstractAttributeConfig implements AttributeConfig
{
    /** Constants for ranges of pseudo-attribute ids */
    private static final int WEB_PSEUDO_MIN=0x04820000;
    private static final int WEB_PSEUDO_MAX=0x0482ffff;
    private static final int DEVICE_MTYPE=0x01004b; 
    private static final int UNPLACED_MTYPE=0x0103d8; // Unplaced
    private static final int DIALUPLINK_MTYPE=0x022f0000; // DialupLink
    private static final int INB_MTYPE=0xd80023;
    private static final int SFSMARTCELL_MTYPE=0xd80033; // SFSmartCell
    private static final int COAXSEGMENT_MTYPE=0x0102e3; // CoaxSegment
    private static final int FANOUT_MTYPE=0x0100ae;   // FanOut
    private static final int WASEGMENT_MTYPE=0x010322; // WASegment
    private static final int GENFDDIMAC_NM_MTYPE=0x00f40009; // FDDIMAC
    private static final int GENTRSTN_NM_MTYPE=0x00f4000b; // TRSTN
    private static final int PROVIDER_CLOUD_MTYPE=0x01048f; // Provider Cloud

    /**
     * Mtypes derived from DEVICE_MTYPE that are not treated as devices. Both getDeviceMtypes and
     * isDeviceMtype read this one array, so a change here affects both.
     */
    private final int[] NON_DEVICES_DERIVED_FROM_DEVICE = {
	    UNPLACED_MTYPE, DIALUPLINK_MTYPE, INB_MTYPE, SFSMARTCELL_MTYPE,
	    COAXSEGMENT_MTYPE, FANOUT_MTYPE, WASEGMENT_MTYPE, GENFDDIMAC_NM_MTYPE,
	    PROVIDER_CLOUD_MTYPE, GENTRSTN_NM_MTYPE
	    };

    /** Constant empty arrays */
    protected static final MtypeProperties[] EMPTY_PROPS=new MtypeProperties[0];
    protected static final MtypeAttrProperties[] EMPTY_MT_PROPS=new MtypeAttrProperties[0];

    /** Map of pseudo attr names, keyed by id */
    protected static final Map<Integer, String> pseudoAttrNameMap = new HashMap<>();

    /** Set of attribute ids that can be pooled */
    protected HashSet poolableSet = new HashSet();

    /** Tmp, reusable key for checking poolable attr sets */
    private MutableInt poolableKey = new MutableInt(0);

    /** Map of derived mtypes */
    protected HashMap derivedMtypeMap = new HashMap();

    /** Tmp, reusable instance of key */
    protected MutableInt derivedMtypeKey = new MutableInt(0);

    /** Tmp, reusable instance of complex key */
    protected MtypeProperties propKey = new MtypeProperties();

    /** Cached array of instantiable mtypes */
    private SoftReference instantiableMtypes = new SoftReference(null);

    /** Map of relation rules */
    protected ReferenceMap relRuleMap = new ReferenceMap(1, 1);

    /** Temporary key for rel rules */
    private MutableInt relRuleMapKey = new MutableInt(0);

    /** Temporary, reusable instance of complex key */
    private MtypeProperties relPropKey = new MtypeProperties();

    /** Map of relation properties */
    private HashMap relPropMap = new HashMap();

    /** Temporary key for rel properties*/
    private MutableInt relPropMapKey = new MutableInt(0);

    static {
        // DomainName
        pseudoAttrNameMap.put(AttributeID.DOMAIN_NAME, "DomainName");
        // DomainID
        pseudoAttrNameMap.put(AttributeID.DOMAIN_ID, "DomainID");
        // ModelID         
        pseudoAttrNameMap.put(AttributeID.MODEL_ID, "ModelID"); 
        // Alarm_ID
        pseudoAttrNameMap.put(0x04820067, "Integer_Alarm_ID");
        // Alarm_Cause_Title
        pseudoAttrNameMap.put(0x04820020, "Alarm_Cause_Title");
        // Alarm_RootCause_Value
        pseudoAttrNameMap.put(0x048200cf, "Alarm_RootCause_Value");
        // Alarm_Cleared_By
        pseudoAttrNameMap.put(0x0482001c, "Alarm_Cleared_By");
        // Alarm_Cleared_Date
        pseudoAttrNameMap.put(0x0482001b, "Alarm_Cleared_Date");
        // User_Duplicate_MHs
        pseudoAttrNameMap.put(AttributeID.USER_DUP_MHS_PSEUDOATTR, "User_Duplicate_MHs");
        // UserGroup_Name
        pseudoAttrNameMap.put(AttributeID.USERGROUP_NAME_PSEUDOATTR, "UserGroup_Name");
        // UserGroup_MH
        pseudoAttrNameMap.put(AttributeID.USERGROUP_MH_PSEUDOATTR, "UserGroup_MH");
        // isUserLSAdmin
        pseudoAttrNameMap.put(AttributeID.IS_LS_ADMIN_USER, "isUserLSAdmin");
        // UserRestrictedAccess
        pseudoAttrNameMap.put(AttributeID.USER_RESTRICTED_ACCESS, "UserRestrictedAccess");
        // Event_Message
        pseudoAttrNameMap.put(0x048200ae, "Event_Message");
    }

    /**
     * Constructor
     */
    protected AbstractAttributeConfig()
    {
    }

    /**
     * Mark an attribute ID as poolable
     */
    protected void addPoolableMapping(int attrID)
    {        
        // Stored as a fresh MutableInt rather than poolableKey, because the shared key is
        // overwritten on every lookup and would change the stored entry with it.
        poolableSet.add(new MutableInt(attrID));
    }

    /**
     * Test if an attribute is poolable
     * @param attrID id of the attribute
     * @return true if poolable, false if not
     */
    protected boolean getPoolable(int attrID)
    {
        // poolableKey is one shared instance, so setting it and probing the set happen under its
        // lock. Otherwise another thread could change the key between the two steps.
        synchronized (poolableKey) {
            poolableKey.setValue(attrID);
            return poolableSet.contains(poolableKey);
        }
    }

    public void packAttrValue(java.io.ObjectOutputStream out,
                              Object value) throws java.io.IOException {
       AttributeUtils.packAttrValue(out, value);
    }                              

    public Object unPackAttrValue(java.io.ObjectInputStream in,
                                  int attrID) throws java.io.IOException,
                                                     ClassNotFoundException {
       // The id only decides whether the unpacked value is pooled. An id never passed to
       // addPoolableMapping unpacks unpooled.
       return AttributeUtils.unPackAttrValue(in, getPoolable(attrID));
    }

    public Set getPoolableAttrIDSet() {
        // Returns the set itself, not a copy, so additions or removals through it change what
        // getPoolable reports.
        return poolableSet;
    }

    /**
     * Test if an attrID is pseudo attribute (such as DomainName) 
     * 
     * @param id id of the attribute
     * @return true if Pseudo attribute, false if not
     */
    public static boolean isPseudoID(int id) {
        // The web range is inclusive at both ends. Three more ids outside it also count; they
        // match the non-range keys put into pseudoAttrNameMap.
        return (((id >= WEB_PSEUDO_MIN) && (id <= WEB_PSEUDO_MAX)) ||
                (id == AttributeID.DOMAIN_NAME) || 
                (id == AttributeID.DOMAIN_ID) || 
                (id == AttributeID.MODEL_ID));
    }

    /**
     * Get the pseudo attribute name
     * 
     * @param id the attribute ID
     * @return the attribute name, or null if not found as a pseudo attribute
     */
    protected static String getPseudoAttrName(int id)
    {
        // Null for any id without a name entry, including ids inside the pseudo range that
        // isPseudoID accepts.
        return pseudoAttrNameMap.get(id);
    }

    /**
     * <p>Get an attribute editor for an attribute.
     *
     * @param attrID id of the attribute
     *
     * @param renderContext render context
     *
     * @return an attribute editor, or null if none defined
     */
    public AttributeEditor getAttributeEditor(int attrID, RenderContext renderContext)
    {
        // No editor by default; subclasses override to supply one.
        return null;
    }

    /**
     * <p>Get an attribute verifier for an attribute.
     *
     * @param attrID the attribute id
     *
     * @return an attribute verifier or null if none defined
     */
    public javax.swing.InputVerifier getAttributeVerifier(int attrID)
    {
        // No verifier by default; subclasses override to supply one.
        return null;
    }

    /**
     * <p>Get the list of this model type and all of its subtypes.
     *
     * @param parentMtypeID model type to get derived types of
     *
     * @return set of {@link com.rendato.spectrum.app.util.attribute.MtypeProperties} objects describing the
     * model types
     */
    protected abstract Set getDerivedMtypesInt(int parentMtypeID);

    /**
     * <p>Get an array of {@link com.rendato.spectrum.app.util.attribute.MtypeProperties} objects describing
     * this and all derived types that are instantiable.
     *
     * @param parentMtypeID parent model type to get derived types of
     *
     * @param excludeMtypes if not null, an array of model types that should be excluded
     * from the mtype list
     *
     * @return array of {@link com.rendato.spectrum.app.util.attribute.MtypeProperties} describing
     * all instantiable derived model types
     */
    public MtypeProperties[] getDerivedMtypes(int parentMtypeID, int[] excludeMtypes)
    {
	// Non-instantiable types are always filtered out by this overload.
	return getDerivedMtypes(parentMtypeID, excludeMtypes, false);
    }

    /**
     * <p>Get an array of {@link com.rendato.spectrum.app.util.attribute.MtypeProperties} objects describing
     * this and all derived types.  A flag can be set to filter
     * out non-instantiable types.
     *
     * @param parentMtypeID parent model type to get derived types of
     *
     * @param excludeMtypes if not null, an array of model types that should be excluded
     * from the mtype list
     *
     * @param includeNonInstantiable if true, non-instantiable model types are included, if
     * false, only instantiable model types are returned
     *
     * @return array of {@link com.rendato.spectrum.app.util.attribute.MtypeProperties} describing
     * all derived model types
     */
    public MtypeProperties[] getDerivedMtypes(
				int parentMtypeID,
				int[] excludeMtypes,
				boolean includeNonInstantiable)
    {
        MtypeProperties[] props=null;
        Set mtypeSet=null;

	// Synchronize on our private hashtable
        synchronized (derivedMtypeMap) {
            // Check our list table to see if we have already done this before
            derivedMtypeKey.setValue(parentMtypeID);
            // derivedMtypeKey is shared and mutated, so the probe runs under the map's lock. New
            // entries are keyed by their own MutableInt.
            mtypeSet = (Set)(derivedMtypeMap.get(derivedMtypeKey));

            // If mtypeSet == null, it means we haven't been called, thus we
            // retrieve the info.
            if (mtypeSet==null)
            {
                // Retrieve the list of subtypes
                mtypeSet = getDerivedMtypesInt(parentMtypeID);

                // NB - If mtypeSet is still null, the retreival
                // of mtypes failed; the null entry is stored, but
		// a new request will retry the retrieval.

                // Store in map
                derivedMtypeMap.put(new MutableInt(parentMtypeID), mtypeSet);
            }
        }

	//Filter out those non instantiable
	if (mtypeSet != null) {
	    // Filtering runs outside the lock on the cached set, and each call builds a new array.
	    // Element order follows the set's iteration order.
	    Iterator it = mtypeSet.iterator();
	    ArrayList list = new ArrayList();
	    while(it.hasNext()) {
		MtypeProperties mtp = (MtypeProperties) it.next();
	        // A type already rejected for not being instantiable skips the exclude scan, because
	        // mtypeOK also ends that loop early.
	        boolean mtypeOK = includeNonInstantiable || mtp.instantiable;

		//Filter out the one the caller is not interested in
    		for (int i = 0; (excludeMtypes != null) && (i < excludeMtypes.length) && mtypeOK; i++) {
		    if(mtp.mtypeID == excludeMtypes[i])
			mtypeOK = false;
		}
		if(mtypeOK)
		    list.add(mtp);
	    }

	    //put the retained elements into an array
            props = (MtypeProperties[])list.toArray(EMPTY_PROPS);
	}

        // Null only when the subtypes could not be retrieved. An empty array means retrieval
        // worked but nothing passed the filters.
        return props;
    }
    
    /**
     * Get all instantiable, non-port device mtypes.
     * @return an array of {@link MtypeProperties} objects, filtered according to the need 
     */
    public MtypeProperties[] getDeviceMtypes() {
	// Instantiable DEVICE_MTYPE and its subtypes, minus the non-device list.
	return getDerivedMtypes(DEVICE_MTYPE, NON_DEVICES_DERIVED_FROM_DEVICE);
    }

    /**
     * <p>Test if one model type is derived from another.
     *
     * @param parentMtypeID parent model type id
     *
     * @param childMtypeID child model type id
     *
     * @return true if childMtype is derived from
     * parentMtype.  A model type is derived from itself
     * in this case.
     */
    public boolean isDerivedFrom(int parentMtypeID, int childMtypeID)
    {
        // A type counts as derived from itself without touching the cache or calling
        // getDerivedMtypesInt.
        if (parentMtypeID == childMtypeID)
            return true;

	// Synchronize on our private hashtable
        synchronized (derivedMtypeMap) {
            // Check our list table to see if we have already done this before
            derivedMtypeKey.setValue(parentMtypeID);
            Set mtypeSet = (Set)(derivedMtypeMap.get(derivedMtypeKey));

            // If mtypeSet == null, it means we haven't been called, thus we
            // retrieve the info.
            if (mtypeSet==null)
            {
                // Retrieve the list of subtypes
                mtypeSet = getDerivedMtypesInt(parentMtypeID);

                // If mtypesSet != null, store the list, otherwise we assume
                // an error condition and do not store the information.
                // This allows the info to be recollected in the future
                // should communications become reestablished with the
                // model.
                if (mtypeSet!=null)
                {
                    // Store in map
                    derivedMtypeMap.put(new MutableInt(parentMtypeID), mtypeSet);
                }
            }

            // Only mtypeID is set on the shared propKey. It is used under the same lock as
            // derivedMtypeKey.
            propKey.mtypeID = childMtypeID;
            return (mtypeSet != null && mtypeSet.contains(propKey));
        }
    }
    
    /**
     * Test wether a mtype is a pure device type
     * @param mtypeID the id of the mtype
     * @return true if mtypeID is derived from DEVICE_MTYPE and is not in the excluded non-device list
     */
    public boolean isDeviceMtype(int mtypeID) {
	
	boolean isDevice = false;
	
	// Unlike getDeviceMtypes, instantiability is not checked here. DEVICE_MTYPE itself returns
	// true, since isDerivedFrom accepts equal ids.
	if (isDerivedFrom(DEVICE_MTYPE, mtypeID)) {
	    boolean found = false;  
	    int[] exclude_mtypes = NON_DEVICES_DERIVED_FROM_DEVICE;

	    for (int i = 0; i < exclude_mtypes.length && !found; i++) {
		if (exclude_mtypes[i] == mtypeID)
		    found = true;
	    }
	    if (!found)
		isDevice = true;
	}
	return isDevice;
   }

    /**
     * <p>Called internally to get the list of all available model types
     * defined within the topology.  The caller should filter out
     * non-instantiable types.
     *
     * @return array of {@link com.rendato.spectrum.app.util.attribute.MtypeProperties} objects
     */
    protected abstract MtypeProperties[] getInstantiableMtypesInt();

    /**
     * <p>Get an array of all available model types
     * defined within the topology.  Only instantiable
     * types are returned.
     *
     * @return array of {@link com.rendato.spectrum.app.util.attribute.MtypeProperties} objects
     */
    public MtypeProperties[] getInstantiableMtypes()
    {
        // The cache is held softly, so the collector may clear it under memory pressure; it is
        // then fetched again. A null fetch is not cached, so the next call retries.
        MtypeProperties[] props=(instantiableMtypes!=null) ?
		(MtypeProperties[])instantiableMtypes.get() : null;
	if (props == null) {
            props = getInstantiableMtypesInt();
            if (props != null)
            	instantiableMtypes = new SoftReference(props);
	}

        // Never null: empty on failure. Otherwise the cached array itself is returned and shared
        // by all callers.
        return (props != null) ? props : new MtypeProperties[0];
    }


    /**
     * <p>This method should be implemented to query and return a
     * map of destination model types that can be related to source
     * model types for the specified relation.  The format of
     * the map is:
     * <pre>
     *      Map
     *         source mtypeID -> Set
     *                              MtypeProperties of valid destinations
     * </pre>
     * If no rules are defined for the relation, the map should
     * be empty.  If any error occurs retrieving this information,
     * the method should return null.
     *
     * @param relationID relation id
     *
     * @return map of source -> destinations, as described, as nested sets
     * or null on error
     */
    protected abstract Map getRelationRules(int relationID);

    /**
     * Get (and cache) the map of allowed mtypes for a relation
     */
    protected Map getRelMTypeMap(int relationID)
    {
        Map mtypeMap;

        // Uses the shared relRuleMapKey without a lock of its own. The callers shown hold
        // relRuleMap's lock around this call.
        relRuleMapKey.setValue(relationID);
        if ((mtypeMap=(Map)relRuleMap.get(relRuleMapKey)) == null)
        {
            // A null result (error) is not cached, so a later call asks again.
            mtypeMap = getRelationRules(relationID);
            if (mtypeMap != null)
                relRuleMap.put(new MutableInt(relationID), mtypeMap);
        }

        return mtypeMap;
    }

    /**
     * <p>Get the list of destination model types allowed for the
     * specified source model type for a relation.
     *
     * @param relationID relation id
     *
     * @param mtypeID source model type id
     *
     * @return array of MtypeProperties entries defining
     * model types that can be related to the specified
     * source model type for the specified relation
     */
    public MtypeProperties[] getRelationMTypes(int relationID,
                                               int mtypeID)
    {
        synchronized (relRuleMap) {
            // Stays empty when the rules cannot be fetched or the source mtype has no entry.
            MtypeProperties[] relatedMTypes = EMPTY_PROPS;
            Map mtypeMap;

            if ((mtypeMap=getRelMTypeMap(relationID)) != null)
            {
                // The same shared key is reused for the inner lookup once getRelMTypeMap is done
                // with it.
                relRuleMapKey.setValue(mtypeID);
                Set mtypeSet = (Set)mtypeMap.get(relRuleMapKey);

                if (mtypeSet != null)
                    relatedMTypes = (MtypeProperties[])mtypeSet.toArray(EMPTY_PROPS);
            }

            return relatedMTypes;
        }
    }

    /**
     * <p>Test if two model types can be related for the specified
     * relation.
     *
     * @param relationID relation ID to test
     *
     * @param leftMtypeID source model type id
     *
     * @param rightMtypeID destination model type id
     *
     * @return true if source can be related to destination
     */
    public boolean canBeRelated(int relationID,
                                int leftMtypeID,
                                int rightMtypeID)
    {
        synchronized (relRuleMap) {
            boolean result = false;
            Map mtypeMap;

            // A null rule map (error) leaves the result false. A non-empty map without an entry
            // for leftMtypeID also gives false.
            if ((mtypeMap=getRelMTypeMap(relationID)) != null)
            {
                // An empty rule map is treated as allowing any relation
                result = (mtypeMap.size() == 0);

                if (!result)
                {
                    relRuleMapKey.setValue(leftMtypeID);

                    Set mtypeSet = (Set)mtypeMap.get(relRuleMapKey);
                    relPropKey.mtypeID = rightMtypeID;

                    result = (mtypeSet != null && mtypeSet.contains(relPropKey));
                }
            }

            return result;
        }
    }

    /**
     * <p>Get the properties of a relation.
     *
     * @param relationID relation id
     *
     * @return RelProperties object describing the relation
     * or null on error
     */
    protected abstract RelProperties getRelPropertiesInt(int relationID);

    /**
     * <p>Return the properties of a relation.
     *
     * @param relationID relation id
     *
     * @return RelProperties object describing the relation
     * or null on error
     */
    public RelProperties getRelProperties(int relationID)
    {
        RelProperties properties;

        // Only non-null properties are cached, so a failed fetch is retried on the next call.
        synchronized (relPropMap)
        {
            relPropMapKey.setValue(relationID);

            RelProperties p = (RelProperties)relPropMap.get(relPropMapKey);

            if (p == null)
            {
                p = getRelPropertiesInt(relationID);
                if (p != null)
                    relPropMap.put(new MutableInt(relationID), p);
            }

            properties=p;
        }

        return properties;
    }

    /**
     * <p>This method should be implemented to get attributes that
     * are known for a model type.  If any error occurs retrieving
     * the attributes, the method should return null.
     *
     * @param mtypeID model type
     *
     * @param domainID default configured domain of the user
     *
     * @return array of MtypeAttr entries
     */
    protected abstract MtypeAttr[] getMtypeAttrs(int mtypeID,
	    				long domainID);

    /**
     * Add pure MtypeAttr to a List --filter out group
     */
    private void addMtypeAttrProperties(MtypeAttr [] attrs, List list) {
        // Groups are flattened depth-first in array order. Every element that is not
        // MtypeAttrProperties must be an AttrGroupProperties.
        for (int i = 0; i < attrs.length; i++) {	
            if (attrs[i] instanceof MtypeAttrProperties) {
		list.add(attrs[i]);
	    } else {
		addMtypeAttrProperties(((AttrGroupProperties) attrs[i]).childAttrs, list);
	    }
	}
    }

    /**
     * return all attributes and groups
     */
    public MtypeAttr [] getAllMtypeAttrs(int mtypeID, long domainID) {
	// getMtypeAttrProperties goes through this method, so an override here changes that result
	// too.
	return getMtypeAttrs(mtypeID, domainID);
    }

    public MtypeAttrProperties[] getMtypeAttrProperties(int mtypeID,
	    				long domainID)
    {
        // Null here means retrieval failed; the result is then the empty array, never null.
        MtypeAttr [] attrs = getAllMtypeAttrs(mtypeID, domainID); 

	MtypeAttrProperties [] p = EMPTY_MT_PROPS;

	if (attrs != null) {
	    // Capacity covers only the top level; group children may grow the list.
	    ArrayList list = new ArrayList(attrs.length);
	    addMtypeAttrProperties(attrs, list);
            p = new MtypeAttrProperties[list.size()];
            p = (MtypeAttrProperties[])list.toArray(p);
	}
	return p;
    }

    /**
     * <p>Called by getMtypeProperties to actually get the
     * properties.
     *
     * @param mtypeID model type
     *
     * @return MtypeProperties object describing the model type
     */
    protected abstract MtypeProperties getMtypePropertiesInt(int mtypeID);

    /**
     * <p>Get the properties of a model type.
     *
     * @param mtypeID model type
     *
     * @return MtypeProperties object describing the model type, or
     * null if none found or an error occurs
     */
    public MtypeProperties getMtypeProperties(int mtypeID)
    {
        MtypeProperties p = null;

        // Look in list of instantiable mtypes to see if we have it
        // already, if so, return that info.
        MtypeProperties[] inst=getInstantiableMtypes();
        if (inst!=null)
        {
            // Search for mtype
            for (int i=0; i<inst.length; i++)
            {
                if (inst[i].mtypeID == mtypeID)
                {
                    p=inst[i];
                    break;
                }
            }
        }

        if (p == null)
            p = getMtypePropertiesInt(mtypeID);

        return p;
    }

}
