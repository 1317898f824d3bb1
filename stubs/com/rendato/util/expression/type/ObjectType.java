/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression.type;

/**
 * A reference type.
 */
public class ObjectType extends Type
{
	/** java.lang.Object. */
	public static final ObjectType OBJECT_TYPE = new ObjectType(Object.class);
	/** java.lang.String. */
	public static final ObjectType STRING_TYPE = new ObjectType(String.class);
	/** Type of the null literal: assignable to every reference type. */
	public static final ObjectType NULL_TYPE = new ObjectType(Object.class);

	/**
	 * Creates the type of references to the given class.
	 */
	public ObjectType(Class typeClass)
	{
		super(typeClass);
	}
}
