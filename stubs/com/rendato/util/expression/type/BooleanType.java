/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression.type;

/**
 * The primitive boolean type.
 */
public final class BooleanType extends Type
{
	/** The single instance. */
	public static final BooleanType TYPE = new BooleanType();

	private BooleanType()
	{
		super(boolean.class);
	}
}
