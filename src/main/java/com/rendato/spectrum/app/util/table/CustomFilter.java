/*
 * A pluggable test over a table evaluation context, paired with a no-argument action.
 */
package com.rendato.spectrum.app.util.table;

public interface CustomFilter {
    public boolean evaluate(TableModelEvaluationContext context);
    public void customAction();
}
