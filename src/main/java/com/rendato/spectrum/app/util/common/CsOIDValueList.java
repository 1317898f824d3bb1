/*
 * Keeps an ordered list of CsOIDValue entries and can add a HashMap index from oid to entry. The
 * index is built the first time get or findEntry runs on a list of more than 16 entries, and after
 * that the add and rem methods keep it in step. One shared cursor, currentIndex, is set by
 * get_first, get_last, get and get_by_value, and get_next moves it forward. The copy constructor,
 * append, merge and get_sub_list all walk a list with this cursor, so calling them during an
 * outside walk of the same list resets that walk.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.global.CsObjectID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CsOIDValueList implements Serializable
{

	private List values; //list of CsOIDValue's
	/**
	 * Only stored. It is read by getValueType and toString, and passed on to sub-lists and copies.
	 */
	private Class valueType;
	private HashMap searchMap;
	/**
	 * -1 means no position, so a get_next from there returns the entry at index 0.
	 */
	private int currentIndex;

	public CsOIDValueList(Class type) {
		this.valueType = type;
		this.searchMap = null;
		this.values = new ArrayList();
		this.currentIndex = -1;
	}
	
	/** Copy constructor. **/
	public CsOIDValueList(CsOIDValueList other) {
		this.valueType = other.valueType;
		// Walks other with its own cursor, so other's cursor ends past its end. Each entry is a
		// new pair that shares the oid and value objects, and the copy starts with no index.
		this.values = new ArrayList(other.get_node_count());
		
		CsOIDValue next = other.get_first();
		while ( next != null ) {
			this.add(next.get_oid(), next.get_value());
		    next = other.get_next();
		}
		this.searchMap = null;
		this.currentIndex = -1;
	}

	public Class getValueType() {
		return valueType;
	}

	public void add(CsObjectID oid, Object value) {
		this.add_tail(new CsOIDValue(oid, value));
	}
	
	public void add(Object value) {
		this.add_tail(new CsOIDValue(null, value));

	}

	public void add_head(CsOIDValue oidValue) {
		this.values.add(0, oidValue);
		if(this.searchMap != null)
			this.searchMap.put(oidValue.get_oid(), oidValue);
	}

	public void add_tail(CsOIDValue oidValue) {
		this.values.add(oidValue);
		if(this.searchMap != null)
			this.searchMap.put(oidValue.get_oid(), oidValue);
	}

	/**
	 * If an oid is already present, only its value is overwritten. Otherwise the other list's own
	 * CsOIDValue object is appended, not a copy, so both lists share it. Example: this holds (A,1)
	 * and other holds (A,2),(B,3); the result is (A,2),(B,3), with B's node shared.
	 */
	public void append(CsOIDValueList otherList) {
		if(otherList != null) {
			CsOIDValue oidVal = otherList.get_first();
			while(oidVal != null) {
				CsOIDValue found = this.findEntry(oidVal.get_oid());
				if(found == null)
					this.add_tail(oidVal);
				else
					found.set_value(oidVal.get_value());
				oidVal = otherList.get_next();
			}
		}
	}
	
	/** Helper method to find a node in the list based on an oid. 
	 * Currently, this method returns the first occurrence of
	 * the oid in the oid list and is used by append. **/
	CsOIDValue findEntry(CsObjectID oid)
	{
		CsOIDValue oidVal = null;

		// A list of 17 or more entries builds its index on the first lookup. Lists of 16 or fewer
		// are scanned each time.
		if (this.searchMap == null && this.get_node_count () > 16)
			this.build_quick_search ();

		if (this.searchMap == null)
		{
			for(int i = 0; i < this.values.size(); i++) {
				CsOIDValue next = (CsOIDValue)this.values.get(i);
				if(oid != null && oid.equals(next.get_oid())) {
					oidVal = next;
					break;
				}
			}
		}
		else
		{
			oidVal = (CsOIDValue)this.searchMap.get(oid);
		}
		return oidVal;
	}
	public void clear()
	{
		this.values.clear();
		// Dropping the index means it is rebuilt only after the list again grows past 16 and a
		// lookup runs.
		this.searchMap = null;
		this.currentIndex = -1;
	}
	public void update(CsObjectID oid, Object value) {
		this.update(oid, value, true);
	}
	
	/**
	 * When add is false, a missing oid leaves the list unchanged. This method never builds the
	 * index itself. Without an index, oid must be non-null because oid.equals is called on it.
	 */
	public void update(CsObjectID oid, Object value, boolean add) {
		CsOIDValue foundEntry = null;
		
		if(this.searchMap == null) {
			//single search the list
			for(int i = 0; i < this.values.size(); i++) {
				CsOIDValue next = (CsOIDValue)this.values.get(i);
				if(oid.equals(next.get_oid())) {
					foundEntry = next;
					break;
				}
			}
		} else
			foundEntry = (CsOIDValue)this.searchMap.get(oid);
		
		if(foundEntry != null) {
			foundEntry.set_value(value);
		} else if(add) {
			this.add(oid, value);
		}
	}

	public CsOIDValue rem_head() {
		// On an empty list this returns null, and remFromSrchTable ignores the null.
		CsOIDValue oidVal = (this.values.size() > 0 ? (CsOIDValue)this.values.remove(0) : null);
		this.remFromSrchTable(oidVal);
		return oidVal;
	}

	public CsOIDValue rem_tail() {
		CsOIDValue oidVal = (this.values.size() > 0 ?
			(CsOIDValue)this.values.remove(this.values.size()-1) :
			null);
		this.remFromSrchTable(oidVal);
		return oidVal;
	}
	/**
	 * The node is matched by identity, not by equals.
	 */
	public CsOIDValue rem(CsOIDValue remNode) {
		for(int i = 0; i < this.values.size(); i++) {
			if(this.values.get(i) == remNode) {
				this.values.remove(i);
				break;
			}
		}
		this.remFromSrchTable(remNode);
		return remNode;
	}
	/**
	 * With an index, the entry mapped to remID is removed. Without one, the first entry with an
	 * equal oid is removed, and remID must then be non-null.
	 */
	public CsOIDValue rem(CsObjectID remID) {
		CsOIDValue remNode = null;
		if(this.searchMap != null)
			remNode = (CsOIDValue)this.searchMap.remove(remID);
		if(remNode != null) {
			for(int i = 0; i < this.values.size(); i++) {
				if(this.values.get(i) == remNode) {
					this.values.remove(i);
					break;
				}
			}
		} else {
			//single search the list
			for(int i = 0; i < this.values.size(); i++) {
				CsOIDValue next = (CsOIDValue)this.values.get(i);
				if(remID.equals(next.get_oid())) {
					this.values.remove(i);
					remNode = next;
					break;
				}
			}
		}
		return remNode;
	}
	/**
	 * Typical walk: for (v = get_first(); v != null; v = get_next()).
	 */
	public CsOIDValue get_first() {
		this.currentIndex = 0;
		CsOIDValue retVal = (currentIndex < this.values.size() ? 
			(CsOIDValue)this.values.get(this.currentIndex) : null);
		return retVal;
	}
	public CsOIDValue get_last() {
		this.currentIndex = this.values.size() - 1;
		CsOIDValue retVal = (this.currentIndex > -1 ?
			(CsOIDValue)this.values.get(this.currentIndex) : null);
		return retVal;
	}

	public CsOIDValue get_next() {
		this.currentIndex++;
		CsOIDValue retVal = (this.currentIndex < this.values.size() ? 
			(CsOIDValue)this.values.get(this.currentIndex) : null);
		return retVal;
	}
	
	protected void build_quick_search () 
	{
		if (this.searchMap == null)
		{
			this.searchMap = new HashMap ();
			for(int i = 0; i < this.values.size(); i++) {
				CsOIDValue next = (CsOIDValue)this.values.get(i);
				// Entries with a null oid stay out of the index. A later entry with the same oid
				// replaces an earlier one in the map.
				if(next.get_oid() != null)
					this.searchMap.put(next.get_oid(), next);
		
			}
		}
	}

	/**
	 * A found entry also becomes the cursor, so get_next continues after it. A miss leaves the
	 * cursor at -1. A null oid returns the first entry, and on an empty list ArrayList.get(0)
	 * throws IndexOutOfBoundsException.
	 */
	public CsOIDValue get(CsObjectID oid) {
		CsOIDValue oidValue;
		if(oid != null) {
			this.currentIndex = -1;
			oidValue = null;
			
			if(this.searchMap == null  && this.get_node_count () > 16)
				this.build_quick_search ();

			if(this.searchMap == null) {
				for(int i = 0; i < this.values.size(); i++) {
					CsOIDValue next = (CsOIDValue)this.values.get(i);
					if(oid.equals(next.get_oid())) {
						this.currentIndex = i;
						oidValue = next;
						break;
					}
				}
			} else {
				oidValue = (CsOIDValue)this.searchMap.get(oid);
				if(oidValue != null) {
					// The index gives only the entry, so its position is found by an identity scan
					// in order to set the cursor.
					for(int i = 0; i < this.values.size(); i++) {
						if(this.values.get(i) == oidValue) {
							this.currentIndex = i;
							break;
						}
					}
				}
			}
		} else {
			this.currentIndex = 0;
			oidValue = (CsOIDValue)this.values.get(this.currentIndex);
		}
		return oidValue;
	}
	
	/**
	 * Always a linear scan using equals on the value. A null argument returns the first entry,
	 * just as get does.
	 */
	public CsOIDValue get_by_value(Object value) {
		CsOIDValue oidValue;
		if(value != null) {
			oidValue = null;
			this.currentIndex = -1;
			//single search the list
			for(int i = 0; i < this.values.size(); i++) {
				CsOIDValue next = (CsOIDValue)this.values.get(i);
				if(next.get_value() != null && value.equals(next.get_value())) {
					this.currentIndex = i;
					oidValue = next;
					break;
				}
			}
		} else {
			this.currentIndex = 0;
			oidValue = (CsOIDValue)this.values.get(this.currentIndex);
		}
		return oidValue;
	}

	public CsOIDValue get_node(int index) {
		return ( index >= 0 && index < this.values.size() ? 
			(CsOIDValue)this.values.get(index) : null);
	}

	public CsOIDValueList get_sub_list(CsObjectID low, CsObjectID high) {
		CsOIDValueList retList = new CsOIDValueList(this.valueType);
		CsOIDValue node = this.get_first();
		// The bounds are inclusive. If both are given and high is below low, the result is empty.
		// Example: low 1.3 and high 1.5 keep the oids 1.3, 1.4 and 1.5.
		if (low == null || high == null || (low!=null && high!=null && high.greaterThanOrEqual(low))) {
			while (node != null) {
				CsObjectID oid = node.get_oid ();
				/// Include the node if the low object ID is null or
				/// less than or equal to the current node's object ID,
				/// and the high object ID is null or greater than or
				/// equal to the current node's object ID.
				// If oid is null it cannot be in the requested range
				if (oid != null && (low == null || oid.greaterThanOrEqual (low))
				&& (high == null || oid.lessThanOrEqual (high)))
				{
					retList.add(oid, node.get_value());
				}
				node = this.get_next();
			}
		}
		return retList ;
	}

	/** Sorts the list based on the order of the oids. **/
	public void sort() {
		Object[] oidVals = this.values.toArray();
		// Arrays.sort on objects is stable, so equal oids keep their relative order, and null oids
		// sort first. The index maps oids to the same objects, so it stays valid.
		Arrays.sort(oidVals, new CsOIDValueComparator());
		this.values.clear();
		for (int i = 0; i < oidVals.length; i++) {
			this.values.add (oidVals [i]);
		}	
	}
	
	/**
	 * Unlike append, entries with an oid are updated in place or added as new pairs, and entries
	 * with a null oid are always appended.
	 */
	public void merge(CsOIDValueList otherList) {
		CsOIDValue next = otherList.get_first();
		while ( next != null ) {
			if(next.get_oid() != null)
				this.update(next.get_oid(), next.get_value());
			else
				this.add(null, next.get_value());
		    next = otherList.get_next();
		}
	}

	/** Returns the number of nodes in the ist. **/
	public int get_node_count() {
		return this.values.size();
	}
	
	private void addToSrchTable(CsOIDValue node) {
		if(this.searchMap != null) {
			if(node.get_oid() != null)
				this.searchMap.put(node.get_oid(), node);
		}
	}
	
	private void remFromSrchTable(CsOIDValue node) {
		if(this.searchMap != null && node != null) {
			if(node.get_oid() != null)
				this.searchMap.remove(node.get_oid());
		}
	}

	/**
	 * Returns a string representation of the list object.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CsOIDValueList (").append(this.valueType).append(")\n");
		
		for(int i = 0; i < this.values.size(); i++) {
			sb.append("    ")
				.append(i+1)
				.append(": ")
				.append(this.values.get(i).toString())
				.append("\n");
		}
		return sb.toString();
	}

	class CsOIDValueComparator implements Comparator
	{
		public int compare( Object o1, Object o2 )
		{
			
			int cmp;
			CsObjectID oid1 = ((CsOIDValue)o1).get_oid();
			CsObjectID oid2 = ((CsOIDValue)o2).get_oid();

			// Null oids order before any non-null oid, and two nulls compare equal.
			if (oid1 == null)
				cmp = (oid2 == null ? 0 : -1);
			else if (oid2 == null)
				cmp = 1;
			else
				cmp = CsObjectID.compare(oid1, oid2);
			return cmp;			
		}

		public boolean equals ( Object obj )
		{
			return (obj instanceof CsOIDValueComparator );
		}
	}

}
