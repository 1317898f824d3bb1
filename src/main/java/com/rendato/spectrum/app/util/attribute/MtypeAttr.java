package com.rendato.spectrum.app.util.attribute;

import java.io.Serializable;

/**
 * An entry in the attribute list of a model type: either a single attribute
 * (MtypeAttrProperties) or a group of entries (AttrGroupProperties).
 */
public abstract class MtypeAttr implements Serializable
{
}
