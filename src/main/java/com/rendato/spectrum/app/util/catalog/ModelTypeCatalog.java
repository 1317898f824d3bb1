package com.rendato.spectrum.app.util.catalog;

import com.rendato.spectrum.app.util.context.ContextObject;

import java.util.List;

/**
 * Catalog of ModelTypes, relations and attributes.
 */
public interface ModelTypeCatalog extends ContextObject {

	/**
	 * Attribute name to which the ModelTypeCatalog is associated with in the context object of a target
	 */
	public static final String ATTRIBUTE_NAME = "com.rendato.app.util.catalog.ModelTypeCatalog";
 
	/**
	 * Attribute scope in which the ModelTypeCatalog is associated with in the context object of a target
	 */
	public static final String ATTRIBUTE_SCOPE = "global";

	/** Avoid changes to the catalog while applications use it */
	void lockCatalog();

	/** Unlock catalog  */
	void unlockCatalog();

	/**
	 * Returns all ModelTypes.
	 * 
	 * @return a <code>List</code> of <code>CatModelType</code>
	 */
	List<CatModelType> getMtypes();

	/**
	 * Return the ModelType for a given id.
	 * 
	 * @param mtypeID The ID of the mtype whose CatModelType is to be returned.
	 * 
	 * @return CatModelType of the mtype.
	 */
	CatModelType getMtype(int mtypeID);


	/**
	 * Get a list of all relations for the current ModelTypeCatalog.
	 * 
	 * @return A list of CatRelations for the current ModelTypeCatalog.
	 */
	List<CatRelation> getRelations();


	/**
	 * Get the model type catalog relation for a given ID.
	 * 
	 * @param rid the unique relation ID of the relation being sought
	 * 
	 * @return the CatRelation for the ID
	 */
	CatRelation getRelation(int rid);


	/**
	 * Get a list of attributes given a name.
	 * 
	 * @param name The name to search for
	 * 
	 * @return A list of attributes with matching names
	 */
	List<CatAttribute> findAttributes(final String name);


	/**
	 * Given an Attribute ID, return the associated CatAttribute.
	 * 
	 * @param attrID - the AttrID of the attribute in question.
	 * 
	 * @return The attribute matching the ID parameter.
	 */
	CatAttribute getAttribute(int attrID);
}
