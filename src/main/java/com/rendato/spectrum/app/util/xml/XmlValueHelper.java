/*
 * Creates XmlValueObject instances from a class name and fills them from an element, logging
 * failures to ErrorLog and returning null or false rather than throwing.
 */
package com.rendato.spectrum.app.util.xml;

import com.rendato.util.log.ErrorLog;

import org.jdom.Element;

/**
 * Helper for creating XmlValueObject instances from XML.
 */
public class XmlValueHelper
{
    public static XmlValueObject parseValueXML(Element element, String typeStr)
            throws IllegalArgumentException, NumberFormatException
    {
        XmlValueObject obj = null;

        try
        {
            // typeStr must be a fully qualified class name, and newInstance needs a public
            // no-argument constructor.
            Class clazz = Class.forName(typeStr);
            if (XmlValueObject.class.isAssignableFrom(clazz))
            {
                obj = (XmlValueObject) clazz.newInstance();
                obj.fromXml(element);
            }
            else
            {
                // A class that does not implement the interface is logged and gives null without
                // being instantiated.
                ErrorLog.log("XmlValueHelper - XmlValueObject is not assignable from class "
                        + typeStr);
            }
        }
        catch (Throwable e)
        {
            // Any failure in class lookup, construction or fromXml is logged and gives null, so
            // callers test the result instead of catching.
            ErrorLog.log("XmlValueHelper - Unable to create object of type " + typeStr);
            e.printStackTrace();
            obj = null;
        }

        return obj;
    }


    public static boolean isXmlValueObjectType(String typeStr)
    {
        boolean result = false;

        try
        {
            Class clazz = Class.forName(typeStr);
            // False both for unknown class names and for classes that do not implement the
            // interface.
            result = (XmlValueObject.class.isAssignableFrom(clazz));
        }
        catch (Throwable e)
        {
            // not an XmlValueObject type
        }

        return result;
    }
}
