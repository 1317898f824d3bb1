/* Stand-in for the host application's attribute configuration, which is fed from its server's model-type catalog (neither is part of this library nor available here): written from this library's callers. */
package com.rendato.spectrum.app.host;

import com.rendato.spectrum.app.util.attribute.AbstractAttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeProperties;
import com.rendato.spectrum.app.util.attribute.AttributeUtils;
import com.rendato.spectrum.app.util.attribute.MtypeAttr;
import com.rendato.spectrum.app.util.attribute.MtypeProperties;
import com.rendato.spectrum.app.util.attribute.RelProperties;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.util.MutableInt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Attribute catalog filled by plain method calls: attributes (addAttribute, addEnum, addPoolable),
 * model types (addModelType), relations (addRelation, addRelationRule) and model-type attributes
 * (addMtypeAttrs). The base class caches derived types, instantiable types, relation rules and
 * relation properties on first query, so fill the catalog before querying it.
 */
public class CatalogAttributeConfig extends AbstractAttributeConfig
{
	private static final Map<Integer, AttributeProperties> attrs = new HashMap<Integer, AttributeProperties>();
	private static final Map<Integer, HashMap> enums = new HashMap<Integer, HashMap>();
	private static final Map<Integer, MtypeProperties> mtypes = new LinkedHashMap<Integer, MtypeProperties>();
	/** mtype id -> ids of the types directly derived from it */
	private static final Map<Integer, List<Integer>> children = new HashMap<Integer, List<Integer>>();
	private static final Map<Integer, RelProperties> relations = new HashMap<Integer, RelProperties>();
	/** relation id -> {left mtype id, right mtype id} pairs */
	private static final Map<Integer, List<int[]>> relRules = new HashMap<Integer, List<int[]>>();
	private static final Map<Integer, List<MtypeAttr>> mtypeAttrs = new HashMap<Integer, List<MtypeAttr>>();
	private static final HashSet poolable = new HashSet();
	private boolean started;

	/** Constructor used by ContextFactory; every instance reads the one catalog, as the host's read their server's. */
	public CatalogAttributeConfig(ApplicationContext context, String id)
	{
		poolableSet = poolable;
	}

	public void start(ApplicationContext context) throws ContextException
	{
		started = true;
	}

	public boolean isStarted()
	{
		return started;
	}

	public void stop()
	{
		started = false;
	}

	/**
	 * Adds an attribute; returns its properties so the caller can set the flags (readable,
	 * writable, list, ...).
	 */
	public AttributeProperties addAttribute(int attrID, String name, String typeName, Class valueClass)
	{
		AttributeProperties p = new AttributeProperties();
		p.attributeID = attrID;
		p.name = name;
		p.typeName = typeName;
		p.valueClass = valueClass;
		attrs.put(attrID, p);
		return p;
	}

	/** Adds one enumeration value -> label entry for an attribute. */
	public void addEnum(int attrID, int value, String label)
	{
		enums.computeIfAbsent(attrID, k -> new HashMap()).put(Integer.valueOf(value), label);
	}

	/** Marks an attribute's values as poolable when unpacked. */
	public void addPoolable(int attrID)
	{
		addPoolableMapping(attrID);
	}

	/**
	 * Adds a model type derived from the given types; returns its properties so the caller can set
	 * further fields.
	 */
	public MtypeProperties addModelType(int mtypeID, boolean instantiable, int... derivedFrom)
	{
		MtypeProperties p = new MtypeProperties();
		p.mtypeID = mtypeID;
		p.instantiable = instantiable;
		mtypes.put(mtypeID, p);
		for (int i = 0; i < derivedFrom.length; i++)
		{
			children.computeIfAbsent(derivedFrom[i], k -> new ArrayList<Integer>()).add(mtypeID);
		}
		return p;
	}

	/** Adds a relation; a relation without rules lets any types be related. */
	public void addRelation(int relationID, RelProperties props)
	{
		relations.put(relationID, props);
	}

	/** Allows leftMtypeID to be related to rightMtypeID by the relation. */
	public void addRelationRule(int relationID, int leftMtypeID, int rightMtypeID)
	{
		relRules.computeIfAbsent(relationID, k -> new ArrayList<int[]>()).add(new int[] {leftMtypeID, rightMtypeID});
	}

	/** Adds attributes (MtypeAttrProperties or AttrGroupProperties) to a model type. */
	public void addMtypeAttrs(int mtypeID, MtypeAttr... mtAttrs)
	{
		mtypeAttrs.computeIfAbsent(mtypeID, k -> new ArrayList<MtypeAttr>()).addAll(Arrays.asList(mtAttrs));
	}

	/** The registered properties, or an unregistered one carrying only the id. */
	private MtypeProperties mtype(int mtypeID)
	{
		MtypeProperties p = mtypes.get(mtypeID);
		if (p == null)
		{
			p = new MtypeProperties();
			p.mtypeID = mtypeID;
		}
		return p;
	}

	public Class getAttributeClass(int attrID)
	{
		AttributeProperties p = attrs.get(attrID);
		return (p != null) ? p.valueClass : null;
	}

	/** Attribute name, or the pseudo attribute's name, or null. */
	public String getAttributeName(int attrID)
	{
		AttributeProperties p = attrs.get(attrID);
		return (p != null) ? p.name : getPseudoAttrName(attrID);
	}

	public AttributeProperties getAttrProperties(int attrID)
	{
		return attrs.get(attrID);
	}

	/** Map of Integer value -> String label, or null if the attribute has no enumeration. */
	public HashMap getEnumsByAttrID(int attrID)
	{
		return enums.get(attrID);
	}

	public Object parseAttrValue(int attrID, String value) throws Exception
	{
		return AttributeUtils.parseAttrValue(value, getAttributeClass(attrID));
	}

	public Object parseAttrValue(int attrID, String value, Class valueClazz) throws Exception
	{
		return AttributeUtils.parseAttrValue(value, valueClazz);
	}

	public Object convertAttrValue(int attrID, Object value) throws Exception
	{
		return AttributeUtils.convertAttrValue(value, getAttributeClass(attrID));
	}

	public Object convertAttrValue(int attrID, Object value, Class valueClazz) throws Exception
	{
		return AttributeUtils.convertAttrValue(value, valueClazz);
	}

	/** The type and all types derived from it, directly or not; null for an unknown type. */
	protected Set getDerivedMtypesInt(int parentMtypeID)
	{
		if (!mtypes.containsKey(parentMtypeID))
		{
			return null;
		}
		Set<MtypeProperties> set = new HashSet<MtypeProperties>();
		List<Integer> todo = new ArrayList<Integer>();
		todo.add(parentMtypeID);
		while (!todo.isEmpty())
		{
			int id = todo.remove(todo.size() - 1);
			if (set.add(mtype(id)) && children.containsKey(id))
			{
				todo.addAll(children.get(id));
			}
		}
		return set;
	}

	/** The instantiable types (the base returns this array unfiltered). */
	protected MtypeProperties[] getInstantiableMtypesInt()
	{
		List<MtypeProperties> l = new ArrayList<MtypeProperties>();
		for (MtypeProperties p : mtypes.values())
		{
			if (p.instantiable)
			{
				l.add(p);
			}
		}
		return l.toArray(EMPTY_PROPS);
	}

	protected MtypeProperties getMtypePropertiesInt(int mtypeID)
	{
		return mtypes.get(mtypeID);
	}

	/** Map of MutableInt left mtype id -> Set of right MtypeProperties; null for an unknown relation. */
	protected Map getRelationRules(int relationID)
	{
		if (!relations.containsKey(relationID) && !relRules.containsKey(relationID))
		{
			return null;
		}
		Map<MutableInt, Set<MtypeProperties>> map = new HashMap<MutableInt, Set<MtypeProperties>>();
		List<int[]> l = relRules.get(relationID);
		for (int i = 0; l != null && i < l.size(); i++)
		{
			MutableInt left = new MutableInt(l.get(i)[0]);
			Set<MtypeProperties> set = map.get(left);
			if (set == null)
			{
				set = new HashSet<MtypeProperties>();
				map.put(left, set);
			}
			set.add(mtype(l.get(i)[1]));
		}
		return map;
	}

	protected RelProperties getRelPropertiesInt(int relationID)
	{
		return relations.get(relationID);
	}

	/** The type's attributes; domainID is not used (one landscape). Null for an unknown type. */
	protected MtypeAttr[] getMtypeAttrs(int mtypeID, long domainID)
	{
		if (!mtypes.containsKey(mtypeID))
		{
			return null;
		}
		List<MtypeAttr> l = mtypeAttrs.get(mtypeID);
		return (l != null) ? l.toArray(new MtypeAttr[l.size()]) : new MtypeAttr[0];
	}
}
