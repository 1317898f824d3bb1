package com.rendato.spectrum.app.util.xml;

import org.jdom.Element;

/**
 * Interface that must be implemented by classes that are serialized using XML.
 */
public interface XmlValueObject
{
    /**
     * Fills this object from the element.
     */
    public void fromXml(Element element);

    /**
     * Builds an element that fromXml can read back.
     */
    public Element toXml();
}
