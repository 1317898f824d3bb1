/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression.type;

import java.util.Arrays;
import java.util.List;

/**
 * Static, Java-like type of an expression node, backed by a class (primitive or reference).
 */
public class Type
{
	private static final List PRIMITIVES = Arrays.asList(new Class[] {boolean.class, byte.class, char.class,
		short.class, int.class, long.class, float.class, double.class, void.class});
	private static final List WRAPPERS = Arrays.asList(new Class[] {Boolean.class, Byte.class, Character.class,
		Short.class, Integer.class, Long.class, Float.class, Double.class, Void.class});
	/** Numeric primitives in widening order; char widens like int. */
	private static final List NUMERIC = Arrays.asList(new Class[] {byte.class, short.class, int.class,
		long.class, float.class, double.class});

	private final Class typeClass;

	protected Type(Class typeClass)
	{
		this.typeClass = typeClass;
	}

	/**
	 * Returns the type of values of the given class.
	 */
	public static Type forClass(Class c)
	{
		if (c == boolean.class)
			return BooleanType.TYPE;
		if (c == String.class)
			return ObjectType.STRING_TYPE;
		if (c == Object.class)
			return ObjectType.OBJECT_TYPE;
		return c.isPrimitive() ? new Type(c) : new ObjectType(c);
	}

	/**
	 * Returns the class of this type; primitive types give the primitive class.
	 */
	public Class getTypeClass()
	{
		return typeClass;
	}

	/**
	 * Returns the class of the evaluated objects: the wrapper for a primitive type.
	 */
	public Class getObjectClass()
	{
		int i = PRIMITIVES.indexOf(typeClass);
		return i < 0 ? typeClass : (Class)WRAPPERS.get(i);
	}

	/**
	 * Returns the primitive class of this type, unboxing wrappers, or null for other reference types.
	 */
	public Class getPrimitiveClass()
	{
		int i = WRAPPERS.indexOf(typeClass);
		return typeClass.isPrimitive() ? typeClass : i < 0 ? null : (Class)PRIMITIVES.get(i);
	}

	/**
	 * Tells whether a value of type from may be assigned to this type (widening, boxing, unboxing).
	 * An unknown (null) type is taken as any reference.
	 */
	public boolean isAssignableFrom(Type from)
	{
		if (!typeClass.isPrimitive())
			return from == null || from == ObjectType.NULL_TYPE || typeClass.isAssignableFrom(from.getObjectClass());
		Class p = from == null ? null : from.getPrimitiveClass();
		if (p == typeClass)
			return true;
		int i = p == char.class ? NUMERIC.indexOf(int.class) : NUMERIC.indexOf(p);
		return i >= 0 && i < NUMERIC.indexOf(typeClass);
	}

	public String toString()
	{
		return typeClass.getName();
	}
}
