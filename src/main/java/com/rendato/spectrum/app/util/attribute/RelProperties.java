package com.rendato.spectrum.app.util.attribute;

import java.io.Serializable;

/**
 * Properties of one relation between model types.
 */
public class RelProperties implements Serializable
{
	/**
	 * How many models may be related on each side of a relation.
	 */
	public enum Cardinality
	{
		ONE_TO_ONE,
		ONE_TO_MANY,
		MANY_TO_MANY
	}
}
