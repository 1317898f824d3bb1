package com.rendato.spectrum.app.util.attribute;

import java.io.Serializable;

/**
 * Properties of one model type. Instances are equal when their mtypeID is equal, so a
 * reusable instance with only mtypeID set can serve as a lookup key in a Set.
 */
public class MtypeProperties implements Serializable
{
	/** Model type ID. */
	public int mtypeID;

	/** True if models of this type can be created. */
	public boolean instantiable;

	/**
	 * Equal when the other object is an MtypeProperties with the same mtypeID.
	 */
	public boolean equals(Object obj)
	{
		return (obj instanceof MtypeProperties) && ((MtypeProperties) obj).mtypeID == mtypeID;
	}

	/**
	 * Hash of the mtypeID only, consistent with equals.
	 */
	public int hashCode()
	{
		return mtypeID;
	}
}
