package com.rendato.spectrum.app.util.table;

/**
 * A column that is part of a sort.
 */
public class TableSortColumn
{
   /** the name of the column that this object represents */
   private String columnName;
   /** the column index of the column that this object represents */
   private int sourceColumnIndex;
   /** true if the column contents should be sorted in ascending order */
   private boolean isAscending;

   /**
    * A null name or a negative index is rejected here, but the setters below do not repeat these
    * checks.
    */
   public TableSortColumn(String newColumnName, int newSourceColumnIndex,
                          boolean newIsAscending)
   {
      this.columnName = newColumnName;
      if (this.columnName == null) throw new IllegalArgumentException(TableSortColumn.class.getName() + "NULL_COLUMN_NAME");
      this.sourceColumnIndex = newSourceColumnIndex;
      if (this.sourceColumnIndex < 0) throw new IllegalArgumentException(TableSortColumn.class.getName() + "BAD_COLUMN_INDEX " +
                                                                         this.columnName + " " + this.sourceColumnIndex);
      this.isAscending = newIsAscending;
   }
   /**
    * The copy goes through the constructor, so the name and index are checked again.
    */
   public Object clone()
   {
      return new TableSortColumn(this.columnName, this.sourceColumnIndex, this.isAscending);
   }
   public String getColumnName()
   {
      return this.columnName;
   }
   public void setColumnName(String newColumnName)
   {
      this.columnName = newColumnName;
   }
   public int getSourceColumnIndex()
   {
      return this.sourceColumnIndex;
   }
   public void setSourceColumnIndex(int newSourceColumnIndex)
   {
      this.sourceColumnIndex = newSourceColumnIndex;
   }
   public boolean isAscending()
   {
      return this.isAscending;
   }
   public void setIsAscending(boolean newIsAscending)
   {
      this.isAscending = newIsAscending;
   }
   /**
    * Example: a descending column Name at index 2 prints as Name@2@DESCENDING.
    */
   public String toString()
   {
      return this.columnName + "@" + this.sourceColumnIndex + "@" +
         (this.isAscending ? "ASCENDING" : "DESCENDING");
   }
}
