package com.rendato.spectrum.app.util.table;

import java.util.Iterator;

import org.jdom.Element;

/**
 * A class to represent the user's page display preferences for a table. The
 * preferences are exported to and imported from an XML format.
 * 
 * The following is the DTD for the TablePagePreference XML format:
 * 
 * <pre>
 * 
 *  &lt;!ELEMENT pagination (page-size)&gt;
 * 
 *  &lt;!ELEMENT page-size (#PCDATA)&gt;
 *    
 *  The page-size element value represents the maximum number of rows to be 
 *  displayed in one page of data.  A value of 0 means all available data 
 *  will be displayed in the table.
 *  
 * </pre>
 */
public class TablePagePreference
{
  //
  // Constants
  //

  /**
   * The element tag name for pagination preferences.
   */
  public static final String PAGINATION_TAG_NAME = "pagination"; //$NON-NLS-1$

  /**
   * The element tag name for page size preferences.
   */
  public static final String PAGE_SIZE_TAG_NAME = "page-size"; //$NON-NLS-1$

  /**
   * The default page size.
   */
  private static final int DEFAULT_PAGE_SIZE = 10;

  //
  // Member variables.
  //

  /**
   * The maximum number of rows in a page.
   */
  private int pageSize;

  //
  // Constructors.
  //

  /**
   * Create a new instance of TablePagePreference for a table.
   * 
   */
  public TablePagePreference()
  {
    // Ten rows per page unless configured otherwise.
    pageSize = DEFAULT_PAGE_SIZE;
  }

  /**
   * Create a new TablePagePreference from the specified size.
   * 
   * @param newPageSize the page size.
   */
  public TablePagePreference(int newPageSize)
  {
    // No range check: 0 or any negative size disables pagination.
    pageSize = newPageSize;
  }

  /**
   * Create a new instance of TablePagePreference for a table from the
   * specified export format XML element. If the element is null the
   * TablePagePreference created will be set to the default configuration
   * settings.
   * 
   * @param paginationElement the export format XML element.
   */
  public TablePagePreference(Element paginationElement)
  {
    // case: basic defaults.
    pageSize = DEFAULT_PAGE_SIZE;

    // has configuration settings.
    if (paginationElement != null)
    {
      // process pagination preferences
      for (Iterator iter = paginationElement.getChildren().iterator(); iter
          .hasNext();)
      {
        // Only page-size children are read and others are ignored; if several are present, the
        // last one wins.
        Element child = (Element)iter.next();
        String child_name = child.getName();

        if (PAGE_SIZE_TAG_NAME.equals(child_name))
        {
          // Whitespace is normalized before parsing, so " 25 " gives 25. Non-numeric text throws
          // NumberFormatException instead of keeping the default.
          pageSize = Integer.parseInt(child.getTextNormalize());
        }
      }
    }
  }

  /**
   * Exports this table preferences into an XML element representation.
   * 
   * @return the export XML element.
   */
  public Element export()
  {
    Element paginationElement = new Element(PAGINATION_TAG_NAME);
    // Produces the pagination element wrapping one page-size child, the same shape the element
    // constructor reads back.
    Element pageSizeElement = new Element(PAGE_SIZE_TAG_NAME);

    // set pageSize element content
    pageSizeElement.addContent(Integer.toString(pageSize));

    // add as a child of pagination element
    paginationElement.addContent(pageSizeElement);

    return paginationElement;
  }

  /**
   * Creates a copy of this object.
   * 
   * @return the object copy.
   */
  public Object clone()
  {
    // pageSize is the only state, so the copy is fully independent.
    return new TablePagePreference(pageSize);
  }

  // Get/Set methods
  /**
   * Returns true if the pageSize is greater than zero.
   * 
   * @return - true if pagination is enabled otherwise false.
   */
  public boolean isPaginationEnabled()
  {
    // Negative sizes also count as disabled, not only 0.
    return (pageSize > 0);
  }

  /**
   * Gets the maximum number of data rows to be displayed in a single page.
   * A value of zero indicates that all rows will be displayed at once.
   * 
   * @return pageSize the page size
   */
  public int getPageSize()
  {
    return pageSize;
  }

  /**
   * Sets the maximum number of data rows to be displayed in a single page.
   * A value of zero indicates that all rows will be displayed at once.
   * 
   * @param newPageSize the page size
   */
  public void setPageSize(int newPageSize)
  {
    pageSize = newPageSize;
  }
}
