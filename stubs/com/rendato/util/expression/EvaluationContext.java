/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression;

/**
 * Marker for the object an expression is evaluated against; instance method calls go to it.
 */
public interface EvaluationContext
{
}
