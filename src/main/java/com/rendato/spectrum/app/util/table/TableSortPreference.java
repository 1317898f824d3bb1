package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.xml.XmlValueObject;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * A saved table sort preference stored as XML.
 */
public class TableSortPreference implements XmlValueObject
{
   /** the tag name for the sort elements */
   public static final String SORT_TAG_NAME = "sort";
   /** the tag name for sort limit element */
   public static final String SORT_LIMIT_TAG_NAME = "sort-limit";
   /** the tag name for the list of sort column elements */
   public static final String SORT_COLUMN_LIST_TAG_NAME = "sort-column-list";
   /** the tag name for a sort column element */
   public static final String SORT_COLUMN_TAG_NAME = "sort-column";
   /** the tage name for the name of a column element */
   public static final String COLUMN_NAME_TAG_NAME = "name";
   /** the tag name for the direction output field */
   public static final String DIRECTION_TAG_NAME = "direction";
   /** text for ascending */
   public static final String ASCENDING_VALUE = "ascending";
   /** text for descending */
   public static final String DESCENDING_VALUE = "descending";

   /** list of sort columns */
   private ArrayList sortList;
   /** the maximum number of sort columns */
   private int sortLimit = ManagedTableModel.DEFAULT_SORT_LIMIT;

   /**
    * Starts empty with a limit of 3. A negative limit means no limit, because setSortLimit and
    * addSortColumn only trim while the limit is 0 or more.
    */
   public TableSortPreference()
   {
      this.sortList = new ArrayList(3);
   }
   /**
    * Build a copy of the given table sort preference.
    */
   public TableSortPreference(TableSortPreference source)
   {
      // The sort columns are cloned, so changing a column in the copy leaves the source's columns
      // unchanged.
      this.sortList = cloneSortList(source.sortList);
      this.sortLimit = source.sortLimit;
   }

   public TableSortPreference(Element sortElement, Map newColumnNameMap)
   {
      // A null element gives an empty list with the default limit of 3.
      this.parseSortElement(sortElement, newColumnNameMap);
   }

   private void parseSortElement(Element sortElement, Map newColumnNameMap)
   {
      // Unknown children are ignored. The limit read here is not applied to the columns read, so a
      // saved list longer than its limit is kept whole.
      this.sortList = new ArrayList(3);
      // build the sort definition
      if (sortElement != null)
      {
         Iterator children = sortElement.getChildren().iterator();
         while (children.hasNext())
         {
            Element child = (Element)children.next();
            String child_name = child.getName();
            // get sort-limit
            if (TableSortPreference.SORT_LIMIT_TAG_NAME.equals(child_name))
            {
               // Text that is not an integer throws NumberFormatException.
               this.sortLimit =
                  Integer.parseInt(child.getTextNormalize());
            } else if
               // get sort-column-list
               (TableSortPreference.SORT_COLUMN_LIST_TAG_NAME.equals(
                  child_name))
            {
               parseColumnList(this.sortList, child, newColumnNameMap);
            }
         }
      }
   }

   /**
    * Only sort-column children are read. Within one, a missing or unknown direction keeps
    * ascending.
    */
   private void parseColumnList(List sortList,
                                Element sortColumnElementList,
                                Map newColumnNameMap)
   {
      Iterator iterator = sortColumnElementList.getChildren().iterator();
      while (iterator.hasNext())
      {
         Element sortColumnElement = (Element)iterator.next();
         if (TableSortPreference.SORT_COLUMN_TAG_NAME.equals(sortColumnElement.getName()))
         {
            String columnName = null;
            boolean isAscending = true;

            Iterator children = sortColumnElement.getChildren().iterator();
            while (children.hasNext())
            {
                Element child = (Element)children.next();
                String child_name = child.getName();
                // TODO: check if duplicate columns
                // get column name
                if (TableSortPreference.COLUMN_NAME_TAG_NAME.equals(child_name))
                {
                    columnName = child.getTextNormalize();
                } else if (TableSortPreference.DIRECTION_TAG_NAME.equals(child_name))
                {
                    // get direction
                    String direction = child.getTextNormalize();
                    if (TableSortPreference.ASCENDING_VALUE.equals(direction))
                    {
                        isAscending = true;
                    }
                    else if (TableSortPreference.DESCENDING_VALUE.equals(direction))
                    {
                        isAscending = false;
                    }
                }
                // The column is built once its last child has been read, so a sort-column element
                // with no children adds nothing.
                if (!children.hasNext())
                {
                    // have gotten all the fields so set them
                    // see if we have an index for the column name
                    int columnIndex = -1; // new column will not be found
                    // Source indexes are not saved; they are looked up in the map by name. A name
                    // missing from the map is logged and that column is dropped.
                    if (newColumnNameMap != null)
                    {
                        Integer columnInteger =
                        (Integer)newColumnNameMap.get(columnName);
                        if (columnInteger != null)
                        {
                            columnIndex = columnInteger.intValue();

                            TableSortColumn sortColumn =
                            new TableSortColumn(columnName, columnIndex, isAscending);
                            sortList.add(sortColumn);
                        }
                        else
                        {
                            ErrorLog.log(TableSortPreference.class, "BAD_COLUMN_NAME",
                                         new Object[]{columnName});
                        }
                    }
                    else
                    {
                        // With no map, every column gets index 0, and resetColumnList can assign
                        // real indexes later. A missing name throws IllegalArgumentException from
                        // the constructor.
                        sortList.add(new TableSortColumn(columnName, 0, isAscending));
                    }
                }
            }
         }
      }
   }

   // XmlValueObject interface
   public void fromXml(Element element)
   {
      Element sortElement = element.getChild("sort");
      parseSortElement(element, null);
   }

   public Element toXml()
   {
      // Never returns null: when export gives nothing, a bare sort element is returned instead.
      Element elem = this.export();
      if (elem == null)
          elem = new Element("sort");
      return elem;
   }

   /** Export a sort list as a sort element. */
   public Element export()
   {
      // Output is a sort element holding sort-limit and sort-column-list, where each sort-column
      // holds name and direction. Source indexes are not written.
      Element sortElement = null;
      if (!this.isEmpty())
      {
         sortElement = new Element(TableSortPreference.SORT_TAG_NAME);
         { // make sort-limit element
            Element sortLimitElement =
               new Element(TableSortPreference.SORT_LIMIT_TAG_NAME);
            sortLimitElement.addContent(Integer.toString(this.sortLimit));
            sortElement.addContent(sortLimitElement);
         }
         // add all the sort-column elements
         Element sortColumnListElement = new
            Element(TableSortPreference.SORT_COLUMN_LIST_TAG_NAME);
         Iterator iterator = this.sortList.iterator();
         while (iterator.hasNext())
         {
            TableSortColumn currentSortColumn =
               (TableSortColumn)iterator.next();
            { // create a sort column element
               Element sortColumnElement =
                  new Element(TableSortPreference.SORT_COLUMN_TAG_NAME);
               { // add a column name element
                  Element columnNameElement =
                     new Element(
                        TableSortPreference.COLUMN_NAME_TAG_NAME);
                  columnNameElement.addContent(currentSortColumn.getColumnName());
                  sortColumnElement.addContent(columnNameElement);
               }
               { // add column direction element
                  Element columnDirectionElement =
                     new Element(
                        TableSortPreference.DIRECTION_TAG_NAME);
                  if (currentSortColumn.isAscending())
                  {
                     columnDirectionElement.addContent(TableSortPreference.ASCENDING_VALUE);
                  } else
                  {
                     columnDirectionElement.addContent(TableSortPreference.DESCENDING_VALUE);
                  }
                  sortColumnElement.addContent(columnDirectionElement);
               }
               // add the sort column list
               sortColumnListElement.addContent(sortColumnElement);
            }
         }
         // add the column list to the sort list
         sortElement.addContent(sortColumnListElement);
     }else if(this.sortLimit == 0){
         // An empty list is still written when the limit is 0, so that limit survives a reload;
         // with no sort element the reader falls back to a limit of 3. Any other empty list
         // exports null.
         sortElement = new Element(TableSortPreference.SORT_TAG_NAME);
         { // make sort-limit element
            Element sortLimitElement =
               new Element(TableSortPreference.SORT_LIMIT_TAG_NAME);
            sortLimitElement.addContent(Integer.toString(this.sortLimit));
            sortElement.addContent(sortLimitElement);
         }
     }
     return sortElement;
   }
   /** Reset the column list and try to keep the order the same */
   public void resetColumnList(Map newColumnNameMap)
   {
      // update the sort columns to the new column indexes
      Iterator iterator =
         this.sortList.iterator();
      // The map must not be null. Order is kept. Columns whose name the map lacks are removed
      // through the iterator, which avoids a ConcurrentModificationException.
      while (iterator.hasNext())
      {
         TableSortColumn currentSortColumn =
            (TableSortColumn)iterator.next();
         // get the column index
         Integer columnInteger =
            (Integer)newColumnNameMap.get(
               currentSortColumn.getColumnName());
         if (columnInteger != null)
         {
            int newSourceColumnIndex = columnInteger.intValue();
            // update the sort column
            currentSortColumn.setSourceColumnIndex(
               newSourceColumnIndex);
         } else
         {
            // the sort column is not in the new column map
            iterator.remove();
         }
      }
   }
   ////////////////////////////////////////////////////////////////////////
   // public methods
   ////////////////////////////////////////////////////////////////////////
   /** Clone this object and make a table sort preference. */
   public Object clone()
   {
      return new TableSortPreference(this);
   }
   ////////////////////////////////////////////////////////////////////////
   // private import/export helper methods
   ////////////////////////////////////////////////////////////////////////
   /** Clone a list of sort columns. */
   static private ArrayList cloneSortList(ArrayList sortList)
   {
      ArrayList newSortList = new ArrayList(sortList.size());
     { // clone all the sort columns
        Iterator iterator = sortList.iterator();
        while (iterator.hasNext())
        {
           TableSortColumn sortColumn = (TableSortColumn)iterator.next();
           newSortList.add(sortColumn.clone());
        }
     }
     return newSortList;
   }
   ////////////////////////////////////////////////////////////////////////
   // getter/setter methods
   ////////////////////////////////////////////////////////////////////////
   public int getSortSize()
   {
      return this.sortList.size();
   }
   public int getSortLimit()
   {
      return this.sortLimit;
   }
   public void setSortLimit(int newSortLimit)
   {
      // Trims from the end, where the lowest-priority columns are: [A, B, C] with limit 1 leaves
      // [A]. A negative limit trims nothing.
      this.sortLimit = newSortLimit;
      // decrement the size of the sort list by one until it is
      // no larger than the new limit
      while (this.sortLimit > -1 && this.sortList.size() > this.sortLimit)
      {
         // remove the last column in sort order
         this.sortList.remove(this.sortList.size()-1);
      }
   }
   /**
    * Find the sort index of the column with the given source column index.
    * @return -1 if the column is not found.
    */
   public int getColumnSortIndex(int sourceColumnIndex)
   {
      // Returns the position in sort priority, 0 for the primary column. Example: with [A at 4, B
      // at 1], source index 1 gives 1.
      int sortIndex = 0;
      TableSortColumn sortColumn = null;
      Iterator iterator = this.sortList.iterator();
      while (sortColumn == null && iterator.hasNext())
      {
         TableSortColumn currentSortColumn =
            (TableSortColumn)iterator.next();
         if (currentSortColumn.getSourceColumnIndex() == sourceColumnIndex)
         {
            sortColumn = currentSortColumn;
         }
         else
         {
            sortIndex++;
         }
      }
      if (sortColumn == null) sortIndex = -1;
      return sortIndex;
   }
   /**
    * Get the sort column name at the given sort index.
    * @throws IndexOutOfBoundsException if the index is out of range.
    */
    public String getSortColumnName(int sortIndex)
    {
       return ((TableSortColumn)this.sortList.get(sortIndex)).getColumnName();
    }
    /**
    * Get the sort column index at the given sort index.
    * @throws IndexOutOfBoundsException if the index is out of range.
    */
    public int getSortColumn(int sortIndex)
    {
       return ((TableSortColumn)this.sortList.get(sortIndex)).getSourceColumnIndex();
    }
   /**
    * Get the sort column isAscending at the given sort index.
    * @throws IndexOutOfBoundsException if the index is out of range.
    */
   public boolean getIsAscending(int sortIndex)
   {
      return ((TableSortColumn)this.sortList.get(sortIndex)).isAscending();
   }

   /** Returns true if the current sort list is empty. */
   public boolean isEmpty()
   {
      return (this.sortList.size() == 0);
   }
   /** clear the sort list. */
   public void clear()
   {
      this.sortList.clear();
   }
   /** Get an iterator over the sorted list of TableSortColumns */
   public Iterator iterator()
   {
      return this.sortList.iterator();
   }

   /**
    * Add a new primary sort column to the sort list.
    * If the column already exists and it is not the primary sort column then
    * set the column to be primary sort column and keep its
    * ascending/descending state
    * the same.  If the column was already the primary sort column, make
    * it the opposite ascending/descending state.
    */
   public void setPrimarySortColumn(String columnName, int sourceColumnIndex)
   {
      if (columnName == null)
         throw new IllegalArgumentException("columnName is null");

      if (sourceColumnIndex < 0)
         throw new IllegalArgumentException("sourceColumnIndex is negative for " + columnName);
      // Columns are matched by source index, not name. Choosing the primary column again flips its
      // direction. Choosing another column makes it primary with its old direction, or ascending
      // if it is new.
      boolean isAscending = true;
      TableSortColumn sortColumn = findSortColumn(sourceColumnIndex);
      if (sortColumn != null )
      {
         // A non-null sortColumn means the list is non-empty, so get(0) is in range.
         if (sortColumn == this.sortList.get(0))
             isAscending = !sortColumn.isAscending();
         else
            isAscending = sortColumn.isAscending();
      }
      addSortColumn(columnName, sourceColumnIndex, isAscending);
   }
   /**
    * Add a new sort column.  If the column already exists change its args.
    */
   public void addSortColumn(String columnName, int sourceColumnIndex,
                             boolean isAscending)
   {
      // see if the column already exists in the list
      // if it does then remove it
      TableSortColumn sortColumn = findSortColumn(sourceColumnIndex);
      // An existing column keeps its stored name; columnName is used only for a new column.
      // Removing it first means it does not count against the limit.
      if (sortColumn != null)
      { // found it so remove it before next step
         this.sortList.remove(sortColumn);
         // Set the args on the column we are re-adding
         sortColumn.setIsAscending(isAscending);
       }
       else
       { // missing column add it as a new column
          sortColumn = new TableSortColumn(columnName,sourceColumnIndex,
                                           isAscending);
       }
      // add the new column so make sure the list is smaller than
      // the max limit and add it to the front of the list
      while (this.sortLimit > -1 && this.sortList.size() >= this.sortLimit)
      {
         // Without this break, a limit of 0 would try to remove from an empty list and throw
         // IndexOutOfBoundsException.
         if(this.sortList.size()==0){
            break;
         }
      
         // remove the last column in sort order
          this.sortList.remove(this.sortList.size()-1);
       }
       // add the column at the start of the list
       // only if the limit is non-zero
       if(this.sortLimit!=0){
          // A limit of 0 keeps the list empty. Example: with limit 3 and [A, B, C], adding D gives
          // [D, A, B].
          this.sortList.add(0, sortColumn);
       }
    }
   /**
    * Change the direction of a sort column.
    * @param sourceColumnIndex the source column to change.
    * No-op if no sort column found.
    * @param isAscending the new direction of the column.
    */
   public void changeSortColumnDirection(int sourceColumnIndex,
                                         boolean isAscending)
   {
      TableSortColumn sortColumn = findSortColumn(sourceColumnIndex);
      if (sortColumn != null) sortColumn.setIsAscending(isAscending);
   }
   /**
    * Remove a sort column at the given source column index
    * @param sourceColumnIndex the source column index in the table
    *        to be removed
    *        No-op if no sort column found.
    */
   public void removeSortColumn(int sourceColumnIndex)
   {
      TableSortColumn sortColumn = findSortColumn(sourceColumnIndex);
      if (sortColumn != null) this.sortList.remove(sortColumn);
   }
   /**
    * Set the sort column, this bulk method was created for setting the
    * data from a GUI where all the sort column data changes at once.
    * Set, add or remove the sort column at the given sort index.
    * If a column exists at the sort index it is set, if not a new column
    * is created and added, or, if <code>sourceColumnIndex</code> is -1,
    * the sort column and all sort columns after it are deleted.
    * @param sortIndex of the sort column 0..(sortSize-1)
    * @param columnName the name of the column to set, can be null
    * @param sourceColumnIndex the source column index of the column to be
    *        set, or -1 if the column is to be removed. This value must be
    *        -1, or >= 0.
    * @param isAscending <code>true</code> if the column is to be sorted
    *        in ascending order, <code>false</code> for descending.
    */
    public void setSortColumn(int sortIndex, String columnName,
                             int sourceColumnIndex, boolean isAscending)
    {
      // sortIndex may be at most the list size; larger values throw IndexOutOfBoundsException from
      // add. Unlike addSortColumn, this neither looks for the same source index elsewhere in the
      // list nor applies the limit.
      TableSortColumn sortColumn = null;
      // get the column in the sort list at the give index
      // that is if the column list size is big enough
      if (sortIndex < this.sortList.size())
      {
         sortColumn = (TableSortColumn)this.sortList.get(sortIndex);
      }
      if (sortColumn == null)
      { // this is a new column
         // A -1 at a position with no column does nothing.
         if (sourceColumnIndex != -1)
         { // if the new column has a -1 column index
           // don't make it
            // create a new column at that place
            sortColumn = new TableSortColumn(columnName, sourceColumnIndex,
                                             isAscending);
            // special case, create a new sort column
             this.sortList.add(sortIndex, sortColumn);
          }
       }
       else
       { // we found a column at that spot
          if (sourceColumnIndex != -1)
          {
             // set it to whatever was given
             sortColumn.setColumnName(columnName);
             sortColumn.setSourceColumnIndex(sourceColumnIndex);
             sortColumn.setIsAscending(isAscending);
         }
         else
         { // otherwise remove it and all the columns
           // after it in the list
           while (sortIndex < this.sortList.size())
           {
              // Removing at the same index repeatedly drops this column and all after it: [A, B,
              // C] with sortIndex 1 leaves [A].
              this.sortList.remove(sortIndex);
           }
          }
       }
    }
    /**
    * See if the sort column at the given sort index is equal to the
    * given column name and ascending.
    * @return true if the sort column matches the given column name
    *         false otherwise
    */
    public boolean equalsSortColumn(int sortIndex, String columnName,
                                    boolean isAscending)
    {
       // Compares by name and direction, not source index. A null or empty name matches a position
       // past the end of the list, so an unset slot counts as equal.
       boolean isEqual = false;
       // get sort column
       if (sortIndex < this.sortList.size())
       {
          TableSortColumn sortColumn =
             (TableSortColumn)this.sortList.get(sortIndex);

          // test whether the column names and ascendings are the same
          if ((sortColumn == null && (columnName == null ||
                                      columnName.length() == 0))
             ||
                 (sortColumn != null && columnName != null &&
              isAscending == sortColumn.isAscending() &&
              columnName.equals(sortColumn.getColumnName())))
         isEqual = true;
       }
       else
       { // if column name empty and sort index not set sort column is equal
          if (columnName == null || columnName.length() == 0)
          {
             isEqual = true;
          }
       }
       return isEqual;
    }
   /**
    * Find a sort column that has the give source column index.
    */
   private TableSortColumn findSortColumn(int sourceColumnIndex)
   {
      // Returns the first column with that source index, or null if there is none.
      TableSortColumn sortColumn = null;
      Iterator iterator = this.sortList.iterator();
      while (sortColumn == null && iterator.hasNext())
      {
         TableSortColumn currentSortColumn =
            (TableSortColumn)iterator.next();
         if (currentSortColumn.getSourceColumnIndex() == sourceColumnIndex)
         {
            sortColumn = currentSortColumn;
         } 
      }
      return sortColumn;
   }
   ////////////////////////////////////////////////////////////////////////
   // Object overrides
   ////////////////////////////////////////////////////////////////////////
   public String toString()
   {
      return "TableSortPreference:\n" +
         "  " + this.sortList;
   }
}
