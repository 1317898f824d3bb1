package com.rendato.spectrum.app.util.common;

/**
 * declaration of object which translates an attribute value
 * to client land.
 */
public interface ClientObjTranslator
{
  Object translate(int id, Object value);
}
