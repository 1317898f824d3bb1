package com.rendato.spectrum.app.util.context;

/**
 * Interface for filters that register context objects for matching IDs.
 */
public interface ContextObjectFilter {

    /** 
     * Check if an id matches the criteria of this filter.
     * @param id The ID to match with the criteria.
     * @return True if the ID matches the filter criteria.
     */
    public boolean match(String id);    
    
    /**
     * Get factory class for the filter.
     * @return Factory class for filter.
     */
    public Class getFactoryClass();
}
