package com.rendato.spectrum.app.util.xml;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * XMLOutputter writing UTF-8, so non-ASCII characters are written as they are instead of
 * as character references.
 */
public class UnicodeXMLOutputter extends XMLOutputter
{
	/**
	 * Creates an outputter.
	 *
	 * @param indent indentation of each nesting level ("" for none)
	 * @param newlines true to put each element on its own line
	 */
	public UnicodeXMLOutputter(String indent, boolean newlines)
	{
		super(Format.getRawFormat().setIndent(newlines ? indent : null).setEncoding("UTF-8"));
	}
}
