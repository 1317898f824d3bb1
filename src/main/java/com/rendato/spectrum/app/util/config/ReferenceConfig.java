/*
 * Contract for configuration objects that can be cloned and filled in from a JDOM element.
 */
package com.rendato.spectrum.app.util.config;

import com.rendato.util.expression.parse.ParseContext;

import org.jdom.Element;

public interface ReferenceConfig extends Cloneable
{
    public Object clone();
    /**
     * SelectConfig's version takes its name from the id attribute and builds nested case configs
     * through refConfigFactory.
     */
    public void updateFromXML (Element element, ParseContext parse_context,
        RefConfigFactory refConfigFactory, String imposedSubAppName) throws
            ConfigException;
    public boolean equals (Object obj);
    public int hashCode();
}
