/*
 * Groups a table's column, filter, sort and page preferences under a name and a saved flag, and
 * moves them to and from a table-preference XML element. importNew parses a reader and hands the
 * root element to a private constructor, which builds the column part first and gives it to the
 * filter helper before the filter part is read. export asks each part for its own element and
 * leaves out any that returns null; the PrintWriter overload writes that element as text. clone
 * yields an unsaved copy named "Custom" with every part cloned.
 */
package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.xml.UnicodeXMLOutputter;
import com.rendato.util.expression.type.TypeException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class TablePreference
{
   private String name;
   /**
    * Starts true in every constructor except the copy constructor, so only clones and explicit
    * setSaved(false) calls are unsaved.
    */
   private boolean isSaved;
   private TableSortPreference sortPreference;
   private TableFilterPreference filterPreference;
   private TablePagePreference pagePreference;
   private TableColumnPreference columnPreference;

   public static final String PREFERENCE_TAG_NAME = "table-preference";
   public final static String PREFERENCE_NAME_TAG_NAME = "name";

   public TablePreference()
   {
      // Each part is built with its no-argument constructor, so no field starts null.
      this.name = "Default";
      this.isSaved = true;
      this.columnPreference = new TableColumnPreference();
      this.filterPreference = new TableFilterPreference();
      this.sortPreference = new TableSortPreference();
      this.pagePreference = new TablePagePreference();
   }
   /**
    * Build a default table preference based on the given column layout
    * information.
    */
   public TablePreference(TableColumnPreference newColumnPreference,
                          TableFilterPreference newFilterPreference,
                          TableSortPreference newSortPreference,
                          TablePagePreference newPagePreference)
   {
      this.name = "Default";
      this.isSaved = true;
      this.columnPreference = newColumnPreference;
      this.filterPreference = newFilterPreference;
      this.sortPreference = newSortPreference;
      this.pagePreference = newPagePreference;
      // Null filter, sort and page parts are replaced by new defaults, while the column part is
      // kept exactly as given.
      if (this.filterPreference == null) this.filterPreference =
         new TableFilterPreference();
      if (this.sortPreference == null) this.sortPreference =
         new TableSortPreference();
      if (this.pagePreference == null) this.pagePreference =
         new TablePagePreference();
   }
   /**
    * Build a picked table preference from a default table preference.
    */
   private TablePreference(TablePreference source)
   {
      this.name = "Custom";
      this.isSaved = false;
      // Each part is cloned so that editing the copy leaves the source untouched; the source must
      // have all four parts non-null.
      this.sortPreference =
         (TableSortPreference)source.sortPreference.clone();
      this.filterPreference =
         (TableFilterPreference)source.filterPreference.clone();
      this.pagePreference =
         (TablePagePreference)source.pagePreference.clone();
      this.columnPreference =
         (TableColumnPreference)source.columnPreference.clone();
   }
   /** Build a table preference from a table-preference element. */
   private TablePreference(Element preferenceElement, Map newColumnNameMap,
                           TableFilterHelper helper,
                           TableConfig tableConfig)
      throws TypeException
   {
      this.isSaved = true;
      { // get table name
         Element nameElement =
            preferenceElement.getChild(PREFERENCE_NAME_TAG_NAME);
         // JDOM's getChild returns null when there is no such child, so a missing name element
         // ends in a NullPointerException here.
         this.name = nameElement.getText();
      }
      { // get column tag
         Element columnElement =
            preferenceElement.getChild("column-list");
         this.columnPreference = new TableColumnPreference(columnElement,
                                                           newColumnNameMap);
         // the filter helper needs the column preference before the
         // filter preference is built
         helper.setColumnPreference(this.columnPreference);
      }
      { // get filter tag
         Element filterElement =
            preferenceElement.getChild("filter");
         this.filterPreference = new TableFilterPreference(filterElement, newColumnNameMap, helper);
      }
      { // get sort tag
         Element sortElement =
            preferenceElement.getChild(TableSortPreference.SORT_TAG_NAME);
         // A missing sort element still gives a sort part, with an empty list and the default sort
         // limit.
         this.sortPreference = new TableSortPreference(sortElement, newColumnNameMap);
      }
      { // get pagination tag
         Element pageElement =
            preferenceElement.getChild("pagination");
         // tableConfig is only consulted when the element has no pagination child.
         if (pageElement != null)
         {
            this.pagePreference = new TablePagePreference(pageElement);
         } else
            this.pagePreference = tableConfig.getDefaultPagePreference();
      }
    }
    /** Export a table preference as a table-preference element. */
    public Element export()
    {
       // The name element always comes first; each part then adds its own element only when its
       // export is non-null. For example, a sort part with an empty list and a limit of 3 exports
       // nothing, so a later import falls back to the default sort limit.
       Element preferenceElement =
          new Element(TablePreference.PREFERENCE_TAG_NAME);
       Element nameElement =
          new Element(TablePreference.PREFERENCE_NAME_TAG_NAME);
       nameElement.addContent(this.name);
       preferenceElement.addContent(nameElement);
       { // make column list element
          Element columnElement = this.columnPreference.export();
          if (columnElement != null)
          {
             preferenceElement.addContent(columnElement);
          }
       }
       { // make filter list element
          Element filterElement = this.filterPreference.export();
          if (filterElement != null)
          {
             preferenceElement.addContent(filterElement);
          }
       }
       { // make sort list element
          Element sortElement = this.sortPreference.export();
          if (sortElement != null)
          {
             preferenceElement.addContent(sortElement);
          }
       }
       { // make pagination element
          Element pageElement = this.pagePreference.export();
          if (pageElement != null)
          {
             preferenceElement.addContent(pageElement);
          }
       }
       return preferenceElement;
    }

   /**
    * Writes the exported element through a UnicodeXMLOutputter; IOException from the output
    * propagates, and the writer is neither flushed nor closed here.
    */
   public void export(PrintWriter writer) throws IOException
   {
      Element preferenceElement = this.export();
      if (preferenceElement != null)
      {
         XMLOutputter xmlWriter = new UnicodeXMLOutputter("", true);
         xmlWriter.output(preferenceElement, writer);
      }
   }
   /** Import a table preference from a table-preference element. */
   public static TablePreference importNew(Reader reader,
                                           Map newColumnNameMap,
                                           TableFilterHelper helper,
                                           TableConfig tableConfig)
      throws IOException, TypeException, JDOMException
   {
      SAXBuilder builder = new SAXBuilder();
      // The root element is used as the table-preference element without checking its tag name.
      // Parse errors surface as JDOMException or IOException.
      Document document = builder.build(reader);
      Element preferenceElement = document.getRootElement();
      // As a side effect, the helper is given this preference's column part during construction.
      TablePreference preference =
         new TablePreference(preferenceElement, newColumnNameMap, helper, tableConfig);
      return preference;
   }
   ////////////////////////////////////////////////////////////////////////
   // public methods
   ////////////////////////////////////////////////////////////////////////
   public Object clone()
   {
      // Delegates to the copy constructor, so the result is named "Custom" and marked unsaved even
      // if this preference was saved.
      return new TablePreference(this);
   }
   ////////////////////////////////////////////////////////////////////////
   // setter/getter methods
   ////////////////////////////////////////////////////////////////////////
   public String getName()
   {
      return this.name;
   }
   public void setName(String newName)
   {
      this.name = newName;
   }
   public boolean isSaved()
   {
      return this.isSaved;
   }
   /**
    * Same as setSaved(true).
    */
   public void setSaved()
   {
      this.isSaved = true;
   }
   public void setSaved(boolean saved)
   {
      this.isSaved = saved;
   }
   public TableSortPreference getSortPreference()
   {
      return this.sortPreference;
   }
   public TableFilterPreference getFilterPreference()
   {
      return this.filterPreference;
   }
   public TablePagePreference getPagePreference()
   {
      return this.pagePreference;
   }
   public TableColumnPreference getColumnPreference()
   {
      return this.columnPreference;
   }
   public void setColumnPreference(TableColumnPreference pref)
   {
      this.columnPreference = pref;
   }
   public void setSortPreference(TableSortPreference pref)
   {
      this.sortPreference = pref;
   }
   public void setFilterPreference(TableFilterPreference pref)
   {
      this.filterPreference = pref;
   }
   public void setPagePreference(TablePagePreference pref)
   {
      this.pagePreference = pref;
   }
   public void resetColumnList(Map newColumnNameMap)
   {
      // Remaps the column, filter and sort parts from column names to the indexes in the new map;
      // the page part is left as is. The sort part drops any column whose name is missing from the
      // map: sorting on "id" and "date" with the map {"id"→0} leaves only "id", now at index 0.
      this.columnPreference.resetColumnList(newColumnNameMap);
      this.filterPreference.resetColumnList(newColumnNameMap);
      this.sortPreference.resetColumnList(newColumnNameMap);
   }
}
