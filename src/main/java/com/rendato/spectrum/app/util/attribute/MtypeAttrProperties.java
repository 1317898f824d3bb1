package com.rendato.spectrum.app.util.attribute;

/**
 * One attribute as defined on a model type.
 */
public class MtypeAttrProperties extends MtypeAttr
{
}
