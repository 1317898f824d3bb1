package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * Parses a search criteria definition in XML into a tree of
 * AttributeFilterNode objects.
 * Example:
 * <pre>
 * {@code
 * <and>
 *  <or>
 *    <equals>
 *	<attribute>name</attribute>
 *	<value>demo</value>
 *    </equals>
 *    <equals>
 *	<attribute>name</attribute>
 *  	<value>intervue</value>
 *    </equals>
 *  </or>
 *  <greater-than>
 *    <attribute>id</attribute>
 *    <value>1002</value>
 *  </greater-than>
 * </and>
 * }
 * </pre>
 */
public class AttributeFilterParser
implements AttributeFilterDefs
{
  private AttributeFilterNode root;

  /**
   * Used only by clone, which sets root directly.
   */
  private AttributeFilterParser()
  {
  }

  /**
   * Builds the internal filter object from the XML Element.
   *
   * @param element the XML Element
   *
   * @param parserContext the context used to parse the filter nodes;
   * a default one is used when null.
   */
  public AttributeFilterParser(Element element,
			       AttributeFilterParserContext parserContext)
    throws ConfigException
  {
    fromXML(element, parserContext);
  }

  /**
   * Builds the internal filter object from the XML String.
   *
   * @param xmlStr the XML string
   *
   * @param parserContext the context used to parse the filter nodes;
   * a default one is used when null.
   */
  public AttributeFilterParser(String xmlStr,
			       AttributeFilterParserContext parserContext)
    throws Exception
  {
    SAXBuilder     saxBuilder = new SAXBuilder();
    Document       doc;
    InputSource    is;

    // Validation is off. With the features below, no external DTD or entity is loaded while
    // parsing.
    saxBuilder.setValidation (false);

    // Do not resolve external entities or DTDs
    saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

    // saxBuilder.build(String) will treat the string as a file
    // name instead of a XML string. It could also have failed
    // if the XML string contained the backslash character.
    // saxBuilder.build(StringReader) will do the right thing.
    doc = saxBuilder.build(new InputSource(new StringReader(xmlStr)));

    fromXML(doc.getRootElement(), parserContext);
  }

  public Object clone()
  {
    // Copies the tree by cloning the root node.
    AttributeFilterParser parser = new AttributeFilterParser();
    parser.root = (AttributeFilterNode)root.clone();
    return parser;
  }

  /**
   * Returns the root node of this internal filter object.
   *
   * @return the root node of this internal filter object.
   */
  public AttributeFilterNode getRootNode()
  {
    return root;
  }

  /**
   * Returns a list of attributes that needs to be resolved prior to
   * evaluation of this filter.
   *
   * @return a list of attributes that needs to be resolved prior to
   *         evaluation of this filter.
   */
  public List getRefAttrList()
  {
    return root.getRefAttrList();
  }

  private void fromXML(Element element,
		       AttributeFilterParserContext parserContext)
    throws ConfigException
  {
    // A null context is replaced by the default one, so the default node types are used.
    if (parserContext == null)
      parserContext = new AttributeFilterParserContext();

    String elemName = element.getName();

    // A <search-criteria> wrapper is unwrapped to the first child of <filtered-models>. If that
    // container has no children, the container itself is parsed.
    if (elemName.equals("search-criteria"))
    {
      // Unwrap the <search-criteria> container.
      element = element.getChild("filtered-models");
      if (element == null)
	throw new ConfigException("search-criteria has no filtered-models element");

      // Use the first child of the <filtered-models> container.
      if (element != null) {
	elemName = element.getName();

	if (elemName.equals("filtered-models"))
	{
	  Iterator children = element.getChildren().iterator();

	  if (children.hasNext())
	    element = (Element)children.next();
	}
      }
    }

    root = parseElement(element, parserContext);
  }

  private AttributeFilterNode parseElement(Element element,
					  AttributeFilterParserContext parserContext)
    throws ConfigException
  {
    AttributeFilterNode node = null;

    String elemName = element.getName();

    // Reached only when <search-criteria> was not unwrapped, either as a nested root or as the
    // first child of <filtered-models>.
    if (elemName.equals("search-criteria"))
    {
      node = new ExistingSearchNode(element);
    }

    else if ("and".equals(elemName) ||
	     "or".equals(elemName) ||
	     "not".equals(elemName))
    {
      node = parserContext.parseLogicalNode(element);
    }

    else
    {
      // A temporary logical node is created only to use its comparison helpers. Unknown elements
      // fall back to "equals", as they do inside logical nodes.
      AttributeFilterLogicalNode temp = new AttributeFilterLogicalNode();

      node = temp.parseComparisonNode(element,parserContext);
      if (node == null)
      {
	node = temp.parseAttrFilterNode(element, "equals",parserContext);
      }
    }

    return node;
  }

  /**
   * Returns a String representation of this internal filter.
   *
   * @return String - a String representation of this internal filter.
   */
  public String toString()
  {
    // Shows "NULL" when nothing was parsed.
    return root != null ? root.toString() : "NULL";
  }
}
