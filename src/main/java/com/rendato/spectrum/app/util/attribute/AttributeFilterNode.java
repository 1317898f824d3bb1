/*
 * Contract shared by filter tree nodes: list referenced attributes, clone, write XML through a
 * context, print indented.
 */
package com.rendato.spectrum.app.util.attribute;

import java.util.List;

import org.jdom.Element;

public interface AttributeFilterNode
  extends AttributeFilterDefs,
	  Cloneable
{
  List     getRefAttrList();
  Object   clone();
  Element  toXML(AttributeFilterParserContext parserContext);
  String   toString(String indent);
}
