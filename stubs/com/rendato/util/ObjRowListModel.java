/* Stand-in for the outside utility library com.rendato.util (not served by any registry): written from this library's callers. */
package com.rendato.util;

/**
 * Maps attribute IDs to the values of an ObjRowList.
 */
public interface ObjRowListModel
{
	/** Returns the value of attribute attrID in the row. */
	Object getAttrValue(ObjRowList orl, int attrID);

	/** Stores the value of attribute attrID in the row. */
	void setAttrValue(Object newValue, ObjRowList orl, int attrID);

	/** Tells whether attribute attrID of the row may be edited. */
	boolean isEditable(ObjRowList orl, int attrID);
}
