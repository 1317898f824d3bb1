/*
 * Keeps an insertion-ordered set of AttributeColumn entries, each stored as both key and value in
 * a ListOrderedMap, so a column can be reached by position, by attribute ID or by its stored
 * column index. Lookups by ID reuse one search key whose ID is overwritten under a lock, so they
 * find a column only when AttributeColumn equality matches on that ID. Value classes are resolved
 * lazily from the optional AttributeConfig and cached on each column, and the same config drives
 * name-based sorting. Serialization writes only the count and the columns, so a deserialized map
 * has no config until setAttrConfig is called.
 */
package com.rendato.spectrum.app.util.attribute;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.map.ListOrderedMap;

/**
 * Map that keeps track of rendered attributes with in Tool.
 *
 * It provides easy access to the column index where the value is stored.
 * 
 */
public class AttributeColumnMap implements Serializable, Cloneable {
    /**
     * Storing each column as its own value lets get(int), which returns the key at a position, act
     * as a column lookup.
     */
    private transient ListOrderedMap attributeMap;  // ordered map; key is AttributeColumn, value is the AttributeColumn

    /**
     * Holds no real column; its ID is overwritten on each getByAttrID call, and it is also the
     * lock for that call.
     */
    private transient AttributeColumn attrSearchKey;  // internal key for attribute ID searchs
    /**
     * May be null; class resolution then falls back to Object, and getSortedMap returns the map
     * unsorted.
     */
    private transient AttributeConfig attrConfig;  // Provides information about the attributes in the map

    public AttributeColumnMap() {
        attributeMap = new ListOrderedMap();
        attrSearchKey = new AttributeColumn();
    }

    /**
     * Each element must be a Number, and columns get indexes 0, 1, 2 and so on in iteration order.
     */
    public AttributeColumnMap(Collection attributeCollection, AttributeConfig attrConfig) {
        this();
        this.attrConfig = attrConfig;
        addAll(attributeCollection);
    }

    public AttributeColumnMap(AttributeConfig attrConfig) {
        this();
        this.attrConfig = attrConfig;
    }

    /**
     * Copy constructor
     * @param toCopy
     */
    public AttributeColumnMap(AttributeColumnMap toCopy) {
        // Unlike clone, the copy gets new AttributeColumn instances numbered from 0 in the
        // source's order, so changing a column here leaves the source untouched.
        this(toCopy.attrConfig);
        addAll(toCopy);
    }

    /**
     * The clone shares the same AttributeColumn instances, so remove or class resolution on one
     * map shows in the other; stored indexes are kept because add renumbers only negative ones.
     */
    public Object clone() {
        AttributeColumnMap newMap = new AttributeColumnMap();
        newMap.attrConfig = this.attrConfig;
        for (int i = 0; i < size(); i++) {
            newMap.add(get(i));
        }
        return newMap;
    }

    /** Custom serialization methods below **/

    private void writeObject(ObjectOutputStream out) throws IOException  { 
        // No default field data is written; the stream holds only this count followed by the
        // columns, which readObject reads back in the same order.
        out.writeInt(attributeMap.size());    	
        Iterator iter = attributeMap.keySet().iterator();
        while(iter.hasNext()) {
            AttributeColumn attrColumn = (AttributeColumn) iter.next();
            // resolves and stores the value class on the column before it is written
            getColumnClassByAttrID(attrColumn.getAttrID());
            out.writeObject(attrColumn);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException  {
        // Transient fields come back null, so the lock key and the map must be rebuilt before use;
        // attrConfig stays null.
        attrSearchKey = new AttributeColumn();		
        attributeMap = new ListOrderedMap();		
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            AttributeColumn attrColumn = (AttributeColumn) in.readObject();
            // Columns go back unchanged, keeping their stored indexes, including -1 on removed
            // ones.
            attributeMap.put(attrColumn, attrColumn);
        }
    }

    public int size() {
        return attributeMap.size();
    }

    public void setAttrConfig(AttributeConfig attrConfig) {
        this.attrConfig = attrConfig;
    }

    public AttributeConfig getAttrConfig() {
        return attrConfig;
    }

    public int getColumnIndex(int attrID) {
        AttributeColumn column = getByAttrID(attrID);
        // -1 means getByAttrID found no column for the ID.
        return (column != null) ? column.getColumnIndex() : -1;
    }

    /**
     * Returns the class for the value of this column
     *
     * @param attrID - The ID of the attribute
     *
     * @return the class of this column
     */
    public Class getColumnClassByAttrID(int attrID) {
        // The class is resolved once and cached on the column: from attrConfig when set, otherwise
        // Object. If the config returns null, the column stays unresolved and the next call asks
        // again. Returns null when no column has the ID.
        AttributeColumn column = getByAttrID(attrID);
        Class colClass = null;
        if (column != null) {
            colClass = column.getValueTypeClass();
            if (colClass == null) {
                if (this.attrConfig != null) {
                    column.setValueTypeClass(attrConfig.getAttributeClass(column.getAttrID()));
                } else {
                    column.setValueTypeClass(Object.class);
                }
                colClass = column.getValueTypeClass();
            }
        }
        return colClass;
    }

    /**
     * Returns the class for the value of this column
     *
     * @param index - The index of the column
     *
     * @return the class of this column
     */
    public Class getColumnClassByIndex(int index) {
        Class classType = null;
        // Matches the index stored in each column rather than its position in the map, stopping at
        // the first match in insertion order. Resolution and caching follow the same rules as
        // getColumnClassByAttrID. Returns null if no column carries the index.
        Iterator attrIter = attributeMap.keySet().iterator();
        while (attrIter.hasNext()) {
            AttributeColumn next = (AttributeColumn) attrIter.next();
            if (next.getColumnIndex() == index) {
                classType = next.getValueTypeClass();
                if (classType == null) {
                    if (this.attrConfig != null) {
                        next.setValueTypeClass(attrConfig.getAttributeClass(next.getAttrID()));
                    } else {
                        next.setValueTypeClass(Object.class);
                    }
                    classType = next.getValueTypeClass();
                }
                break;
            }
        }
        return classType;
    }

    public AttributeColumn get(int index) {
        // The position is the insertion order, which can differ from the column's stored index
        // when explicit indexes were passed to add.
        return (AttributeColumn) attributeMap.get(index);	
    }

    public AttributeColumn getByAttrID(int attrID) {
    	// the shared search key is mutated for the lookup, so access is synchronized
    	synchronized (attrSearchKey) {
    		// The key is hashed after its ID is set, so setting the ID and doing the get must stay
    		// inside one synchronized block.
    		attrSearchKey.setAttrID(attrID);
    		return (AttributeColumn) attributeMap.get(attrSearchKey);
    	}
    }

    public AttributeColumn getLast() {
        return (AttributeColumn) attributeMap.get(attributeMap.lastKey());
    }

    public void add(int attrID) {
        // The new column's index is the current size, so IDs added one by one get 0, 1, 2 and so
        // on. A null class is resolved later on demand.
        add(attrID, null, attributeMap.size()); 
    }

    public void add(int attrID, Class valueClass) {
        add(attrID, valueClass, attributeMap.size()); 
    }

    public void add(int attrID, Class valueClass, int columnIndex) {
        add(new AttributeColumn(attrID, valueClass, columnIndex));
    }

    public void add(AttributeColumn newAttr) {
        // A column already present is ignored and keeps its first index. A negative index becomes
        // the current size: adding to a map of 3 entries gives index 3. Entries cleared by remove
        // still count toward that size.
        if (!attributeMap.containsKey(newAttr)) {
            if (newAttr.getColumnIndex() < 0) {
                newAttr.setColumnIndex(attributeMap.size());
            }
            attributeMap.put(newAttr, newAttr);
        }
    }

    public void addAll(Collection attributeCollection) {
        Iterator attrIter = attributeCollection.iterator();
        while (attrIter.hasNext()) {
            // A non-Number element throws ClassCastException, and intValue truncates any fraction.
            Number next = (Number) attrIter.next();
            add(next.intValue());
        }
    }

    public void addAll(AttributeColumnMap other) {
        Iterator iter = other.attributeMap.keySet().iterator();
        while (iter.hasNext()) {
            AttributeColumn attrColumn = (AttributeColumn) iter.next();
            // Indexes continue from this map's size instead of copying the other map's, so
            // appending a 2-column map to a 3-column map gives 3 and 4. Classes are copied as they
            // are, possibly null.
            add(new AttributeColumn(attrColumn.getAttrID(),attrColumn.getValueTypeClass(), attributeMap.size()));
        }
    }

    /**
     * Removes the attribute.  It just sets the indexes and IDs to invalid values.  It doesn't actually resize or remove
     * the column.
     *
     * @param attrID
     */
    public boolean remove(int attrID) {
        // The entry stays in the map and size() is unchanged. The column is only marked with index
        // -1 and ID 0, which getAttributeList and getAttrIDs skip.
        AttributeColumn column = getByAttrID(attrID);
        boolean removed = (column != null);
        if (column != null) {
            column.setColumnIndex(-1);
            column.setAttrID(0);
        }
        return removed;
    }

    public boolean equals(Object o) {
        // Requires equal sizes and pairwise equal columns in insertion order, so the same columns
        // in another order are unequal. The configs are not compared.
        boolean result = false;
        if (o instanceof AttributeColumnMap) {
            AttributeColumnMap other = (AttributeColumnMap) o;
            if (this.size() == other.size()) {
                result = true;
                Iterator iter1 = attributeMap.keySet().iterator();
                Iterator iter2 = other.attributeMap.keySet().iterator();
                while(iter1.hasNext() && iter2.hasNext()) {
                    if (!iter1.next().equals(iter2.next())) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public int[] getAttrIDs() {
        int[] attrIDs = null;
        List attrList = getAttributeList();
        int attrCount = attrList.size();
        attrIDs = new int[attrCount];
        for (int attrIndex = 0; attrIndex < attrCount; attrIndex++) {
            // getAttributeList adds only Integer objects, so this cast cannot fail, and removed
            // columns are already left out.
            attrIDs[attrIndex] = ((Integer)attrList.get(attrIndex)).intValue(); 
        }
        return attrIDs;
    }

    public List getAttributeList() {

        List retList = new ArrayList(attributeMap.size());
        Iterator attrIter = attributeMap.keySet().iterator();
        int attrID;
        AttributeColumn next;
        while(attrIter.hasNext()) {
            next = (AttributeColumn) attrIter.next();
            // ID 0 marks a column cleared by remove, so the list can be shorter than size().
            if (((attrID = next.getAttrID()) != 0)) {
                retList.add(new Integer(attrID));
            }
        }
        return retList;
    }

    public Comparator getSortComparator() {
        // Orders Integer IDs by lower-cased name, so "alpha" sorts before "Beta". A missing name
        // counts as "???". Returns null when there is no config.
        return (attrConfig != null) ? new Comparator() {
            public int compare(Object o1, Object o2) {
                String n1 = AttributeColumnMap.this.attrConfig.getAttributeName(
                    ((Integer)o1).intValue());
                n1 = (n1 == null) ? "???" : n1.toLowerCase();
                String n2 = AttributeColumnMap.this.attrConfig.getAttributeName(
                    ((Integer)o2).intValue());
                n2 = (n2 == null) ? "???" : n2.toLowerCase();
                return n1.compareTo(n2);
            }
        } : null;
    }

    public AttributeColumnMap getSortedMap() {
        // With no names to sort by, the same instance is returned, not a copy.
        if (attrConfig == null) {
            return this;
        }
        List l = getAttributeList();
        Collections.sort(l, getSortComparator());
        // The result holds new columns numbered 0 onward in name order, drops cleared columns and
        // carries no value classes; those are resolved again from the config on demand.
        return new AttributeColumnMap(l, attrConfig);   
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("AttributeColumnMap [");
        Iterator iter = attributeMap.keySet().iterator();
        int i = 0;
        while(iter.hasNext()) {
            if (i > 0) {
                buf.append(',');
            }
            buf.append(iter.next());
            ++i;
        }
        buf.append(']');
        return buf.toString();

    }
}
