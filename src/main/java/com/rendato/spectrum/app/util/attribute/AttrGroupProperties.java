package com.rendato.spectrum.app.util.attribute;

/**
 * A group of model type attributes; its entries may be attributes or nested groups.
 */
public class AttrGroupProperties extends MtypeAttr
{
	/** Entries of this group, in order. */
	public MtypeAttr[] childAttrs;
}
