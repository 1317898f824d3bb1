package com.rendato.spectrum.app.util.table;

/**
 * Represents the context that a table is defined in.
 */
public interface TableContext {
}
