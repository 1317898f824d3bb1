package com.rendato.spectrum.app.util.context;

/**
 * Implementation of a simple prefix filter to register with the
 * <code>ContextFactory</code>. Note that the prefix comparison is a simple 
 * string compare so both case and white space do matter.
 *
 */
public class PrefixContextFilter implements ContextObjectFilter {

    /**
     * This is the prefix to use when looking up context factory objects. Any
     * ID that starts with this prefix is mapped to the factory class of this
     * filter.
     */
    private String prefix;
    
    /**
     * The <code>Class</code> of the <code>ContextObject</code> that is registered 
     * for this <code>PrefixContextFilter</code>.
     */
    private Class factoryClass;

    /**
    * Construct a simple <code>PrefixContextFilter</code> object with a prefix
    * and a class reference of the <code>ContextObject</code> so that it can be
    * configured with the <code>ContextFactory</code> object.
    */
    public PrefixContextFilter(String newPrefix, Class newFactoryClass) {
        prefix = newPrefix;
        factoryClass = newFactoryClass;
    }

    /**
    * Construct a simple <code>PrefixContextFilter</code> object with a prefix
    * followed by a separator and a class reference of the <code>ContextObject</code>
    * so that it can be configured with the <code>ContextFactory</code> object.
    */
    public PrefixContextFilter(String newPrefix, String newSeparator, Class newFactoryClass) {
        // The separator becomes part of the prefix. For example, "a" and "." match "a.b" but not
        // "ab".
        prefix = newPrefix + newSeparator;
        factoryClass = newFactoryClass;
    }

    /** 
     * Check if an id matches the criteria of this filter.
     * @param id The ID to match with the criteria.
     * @return True if the ID matches the filter criteria.
     */
    public boolean match(String id) {
       // An empty prefix matches every ID. A null ID throws NullPointerException.
       return id.startsWith(prefix);
    }

    /** 
     * Get the factory class corresponding to the context object for this filter.
     * @return the factory class reference.
     */
    public Class getFactoryClass() {
        return factoryClass;
    }

   /** 
    * Compare one prefix filter to another.
    * @return false if the object being compared was not a prefix filter. 
    *         True if the prefix is identical.
    */
    public boolean equals(Object obj) {
        // The factory class is ignored, so two filters with the same prefix are equal.
        // ContextFactory relies on this to drop later duplicates.
        boolean result = (obj instanceof PrefixContextFilter);
        if (result) {
           result = prefix.equals(((PrefixContextFilter)obj).prefix);
        }
        return result;
    }

    public String toString() {
        return "PrefixContextFilter: "+prefix+", "+factoryClass;
    }

}
