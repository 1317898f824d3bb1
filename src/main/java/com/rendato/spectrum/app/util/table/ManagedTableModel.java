package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.type.TypeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * ManagedTableModel adds more functionality to an AttributeTableModel. This
 * additional functionality includes column management and sorting, pagination,
 * persistent table "preferences", filtering, and new row counts.
 * <p>
 * IMPORTANT NOTE: For the column management capabilities to work correctly, the
 * column name must be unique but also <b>must not start with an underscore.</b>
 * This is a requirement of the preference persistence mechanism which generates
 * the XML necessary to create, read, and write a preference file.
 */
public interface ManagedTableModel extends AttributeTableModel
{
   /**
    * Shares the value -1 with the other markers below, so any -1 that reaches setPageSize disables
    * pagination.
    */
   public static final int    DISABLE_PAGE_SIZE         = -1; //Use this with setPageSize() to disable pagination.

   /**
    * Has the same value as INVALID_COLUMN. getSimpleFilterColumnIndex returns -1 both for an
    * all-columns filter and for a non-simple one, so check isFilterSimple() first.
    */
   public static final int    FILTER_ALL_COLUMNS        = -1; //Use this with setSimpleFilter to search all columns for a value instead of just one.
   /**
    * Accepted by setSimpleFilter next to real column names, even when only the current filter
    * columns are otherwise allowed.
    */
   public static final String FILTER_ALL_COLUMNS_NAME   = "All"; // This name has no operators associated with it, unlike the actual column names.

   /**
    * Column-level "not found" marker. getColumnSortIndex returns -1 for a column that is not in
    * the sort list; ManagedTableModelEvaluationContext.isAscending then treats that column as
    * ascending.
    */
   public static final int    INVALID_COLUMN            = -1;
   /**
    * Returned by getCurrentPageRowIndex for a row not shown on the current page.
    * ManagedTableModelEvaluationContext.filteredRowIndex passes it on unchanged.
    */
   public static final int    INVALID_ROW               = -1;

   /**
    * Default cap on the sort list. Going past the cap drops the oldest column instead of throwing:
    * with a limit of 3, adding a fourth column removes the first one added.
    */
   public static final int    DEFAULT_SORT_LIMIT        = 3;
   /**
    * Passed to setSortLimit for no cap. A limit of 0 instead empties the sort list and disables
    * sorting.
    */
   public static final int    UNLIMITED_SORT            = -1;
   /**
    * Same value as UNLIMITED_SORT and INVALID_COLUMN; which meaning applies depends on the method
    * that takes or returns it.
    */
   public static final int    INVALID_SORT              = -1;
   
   public static final String CUSTOM_PREFERENCE_NAME    = "Custom";
   /**
    * isValidPreferenceName rejects names similar to this one ignoring case, so user names cannot
    * collide with it.
    */
   public static final String DEFAULT_PREFERENCE_NAME   = "Default";

   /**
    * Is this table pageable
    *
    * @return true if yes
    */
   boolean isPaginationEnabled();

   /**
    * Gets the page that is currently selected in the filtered rows of the table. If
    * pagination is disabled, filteredRowCount/pageSize + 1 will be returned.
    *
    * @return The current page number of the table or 1 if disabled.
    */
   int getCurrentPage();

   /**
    * Sets the current page index to the page specified.
    *
    * @param pageNumber - The page number of the table that you want to move to.
    */
   void setCurrentPage( int pageNumber );

   /**
    * Finds the first row on the page that contains a string that matches the sub-string passed in,
    * as found by a case-insensitive prefix comparison.
    *
    * @param subString - The string to be found just after the cut-off is reached.
    */
   void searchForPage( String subString );

   /**
    * Every time searchForPage() is called, a search string is associated with it that exactly matches the string used
    * in the call to searchForPage().  The generated string is either the same as the sub-string originally passed in to
    * searchForPage() or, in the case where the sub-string was a prefix of another string, an extended version of that
    * string.
    *
    * @return String  The string that was used to find the correct page.
    */
   String getPageSearchString();

   /**
    * Returns the first row index of the page you are currently on. It notifies of
    * new data changes.
    *
    * @return the first row index of the current page
    */
   int getCurrentPageFirstRowIndex();

   /**
    * Returns the last row index of the page you are currently on. It notifies of
    * new data changes.
    *
    * @return the last row index of the current page
    */
   int getCurrentPageLastRowIndex();

   /**
    * Given a TableModel row index, this method returns an index of the same row relative
    * to the first filtered row on the current page.
    * <br><br>
    * If vendorEdit.getManagedTableModel() is used as the owner of the Cell Editable/Renderer, then the method may be
    * loosely defined as this: (vendorEdit.getTableModel()).getCurrentPageRowIndex(row) = (vendorEdit.getManagedTableModel()).getCurrentPageFirstRowIndex()+row
    *
    * @param rowIndex -- Should be the table model index of the row you want a page relative index for
    * @return int -- The page relative row index or ManagedTableModel.INVALID_ROW if the rowIndex isn't currently being shown.
    */
   int getCurrentPageRowIndex(int rowIndex);

   /**
    * Returns the number of pages the current table has divided into.
    *
    * @return the number of pages total
    */
   int getPageCount();

   /**
    * Returns the pageSize that is being used. -1 for infinite.
    *
    * @return the number of rows per page
    */
   int getPageSize();

   /**
    * Sets the pageSize. -1 for infinite.
    *
    * @param newPageSize -- the number of rows per page you would like the table to split into
    */
   void setPageSize( int newPageSize );

   /**
    * A table model is filterable if an owner has set the source model and a non-null filter
    * expression has been set.
    *
    * @return true if filtering is enabled.
    */
   boolean isFilteringEnabled();

   /**
    * Returns the current filter expression of the table.
    *
    * @return ExpressionNode filter
    */
   ExpressionNode getFilter();

   /**
    * Sets a new filter expression for the current table.
    *
    * @param newFilter
    */
   void setFilter( ExpressionNode newFilter );

   /**
    * This method provides a simplified way to set a filter for the table model.
    * If the correct pairing of column name and value is supplied, a simple
    * filter is constructed which allows the caller to distinguish this type
    * of filter when comparing with another, possibly user specified, filter.
    * <p>
    * The column name should either be one of the names returned by
    * getSourceColumnNameList or the constant FILTER_ALL_COLUMNS_NAME which
    * represents all columns. If currentFilterOnly given in the construction of
    * the source table model filtering, only the column names for which a filter
    * has been specified will be accepted (plus FILTER_ALL_COLUMNS_NAME).
    * Otherwise the column name must be in the source table model's list.
    * <p>
    * The filter is constructed with equality filtering for the simple filter
    * values. If this filter were applied to String attribute values and
    * ignoring case, it would appear as follows:
    * <p>
    * <code>
    *      (caseIgnore(&lt;uc-attr-name&gt;) == caseIgnore("&lt;value&gt;*"))
    * </code>
    * <br><br>
    *
    * @param simpleFilterColumnName
    *           The name of the attribute you wish to filter on (or
    *           FILTER_ALL_COLUMNS_NAME for all columns). It must be in the list
    *           of the source model's column names (see
    *           getSourceColumnNameList) or, if only the current filter attribute
    *           names are acceptable then it must be one of those specified in
    *           the construction of the source table model (see
    *           LocalTableModel
    *           constructor with the currentFilterOnly argument).
    * @param simpleFilterValue
    *           The value (or partial value) you want to filter on. If this
    *           value doesn't exactly match the value you wanted to filter on,
    *           add a '*' wildcard to the end of the value to expand your filter
    *           range.
    * @throws TypeException
    *            Will generate a TypeException which can be caught to tell the
    *            user that the filter wasn't set correctly and why they should
    *            retry.
    */
   void setSimpleFilter( String simpleFilterColumnName,
                         String simpleFilterValue )
      throws TypeException;

   /**
    * If more comparison types are necessary, this method can be used instead of the
    * setSimpleFilter(String,String) method.  It allows the user to specify a comparison type
    * for the filter, the actual equality comparisons used by the normal setSimpleFilter()
    * method.
    * <br><br>
    * There are six variables that can be used to specify the type of comparison.  Each of
    * these variables represents the start of a different case in a switch statement and
    * will cause the filter to contain the associated expression.
    * <ul compact>
    * <li> AttributeColumnMap.EQUAL and AttributeColumnMap.EMPTY
    * <li> AttributeColumnMap.GREATER_THAN_OR_EQUAL
    * <li> AttributeColumnMap.LESS_THAN_OR_EQUAL
    * <li> AttributeColumnMap.GREATER_THAN
    * <li> AttributeColumnMap.LESS_THAN
    * <li> AttributeColumnMap.NOT_EQUAL
    * </ul>
    * Note that comparison filters only work on strings, integers, unsigned integers, 32-bit floats,
    * 64-bit floats, timestamps, and ipaddresses.  All other data types will only carry the
    * equivalant filter that can be created using setSimpleFilter(String,String).
    * <br><br>
    * The filter is constructed as described in setSimpleFilter().  Use the ignoreCase
    * variable to germane to string comparisons that make use of
    * AttributeColumnMap.GREATER_THAN_OR_EQUAL or AttributeColumnMap.LESS_THAN_OR_EQUAL.
    * Not including this would result in a valid, equivalent filter being created using
    * setSimpleFilter(String,String) and a runtime log error explaining the role of ignoreCase
    * with this variable type and data type constraints.  The error will be logged as warning
    * level.
    * <br><br>
    * Consult setSimpleFilter() method for information on its operation.
    *
    * @param simpleFilterColumnName
    * @param simpleFilterValue
    * @param comparisonType
    * @param ignoreCase
    * @throws TypeException
    */
   void setSimpleFilter( String simpleFilterColumnName,
                         String simpleFilterValue,
                         int    comparisonType,
                         boolean ignoreCase )
      throws TypeException;

   /**
    * Returns whether or not the current filter can be considered
    * a simple filter. If you called setSimpleFilter with valid
    * column name and value pairs, this method would return
    * true.
    *
    * @return boolean
    */
   boolean isFilterSimple();

   /**
    * This method only has meaning if the method isFilterSimple() returns true. If <i>this</i> called
    * setSimpleFilter with a properly constructed column name, an integer
    * representing the index of the column it resides in will be returned. If
    * the simple filter is meant for all columns or isFilterSimple() returned
    * false, -1 will be returned.
    *
    * @return int column index that the simple filter is keyed on or -1.
    */
   int getSimpleFilterColumnIndex();

   /**
    * This method only has meaning if the method isFilterSimple() returns true. If <i>this</i> called
    * setSimpleFilter with a properly constructed column name, the user specified string naming the
    * column will be returned. If the simple filter is meant for all columns or isFilterSimple() returned
    * false, then null will be returned.
    *
    * @return String column name that the simple filter is keyed on or null.
    */
   String getSimpleFilterColumnName();

   /**
    * This method only has meaning if the method isFilterSimple() returns true. If <i>this</i> set the
    * simple filter, the String passed in as the value will be returned. If
    * isFilterSimple() returned false, null will be returned.
    *
    * @return String value that the simple filter is keyed on or null.
    */
   String getSimpleFilterValue();

   /**
    * Returns the number of rows from the source table model that match the
    * filter expression.
    *
    * @return the number of rows in the filtered table model (total)
    */
   int getFilteredRowCount();

   /**
    * Returns the number of rows in the source table model.
    *
    * @return the total number of rows in the source table model
    */
   int getSourceRowCount();

   /**
    * Returns a collection of column names that the user can filter on as related by the
    * filterable attribute in the AttributeColumn class.
    * <br><br>
    * When calling setColumnList(), all of the {@link AttributeColumn} objects
    * in the list with non-null names are candidates to be listed in this set of
    * columns that can be filtered on. If a column list is not being used to
    * manipulate the display columns of this table model, then all of the
    * columns in the source table model are regarded as displayed and will
    * thus be candidates for this set of filterable column names.
    *
    * @return A list of the columns that can be filtered on.
    */
   List getFilterableColumnList();

   /**
    * Looks up a column by name. Column names must be unique, so a name identifies at most one
    * column.
    */
   int findColumn( String columnName );

   /**
    * Provide an alternate method to positionEntry if the source TableModel exposes the
    * capability.  This simplifies positioning the table without having to access the
    * actual CsTableModel from the TableModel.
    * <br><br>
    * The primary sort column is one of a set of four potential sort keys.
    * It is the column that defines how the user expects the table to be sorted.
    * When the table is sorted, the table model may resort the data also based on
    * up to three other sort keys, but these other sort keys are not visible to
    * the user.  This simplifies the display of sort ascending/descending in the column headers
    * of the table while delegating the additional sorting responsibilites to the table model.
    * <br><br>
    * The setPrimarySortColumn function will declare the primary sort column as specifed by the
    * colName parameter and reduce the 2nd, 3rd, and 4th sorting column
    * (as available) to make room for the new primary sort column definition.
    *
    * @param sortColumn Name of the column to use as the key when positioning the table
    *
    */
   void setPrimarySortColumn( String sortColumn );

   /**
    * Add a column to the list of columns that are participants in the sort order.
    * Columns are compared in the order they are added to the sort list.  If there is a
    * limitation in effect (see getSortLimit and setSortLimit), the maximum number of
    * columns will still be enforced, but an addition over the limit will cause the first
    * column in the stack to be removed rather than throwing an exception.
    * <br><br>
    * If the sort column's index is already in the list of sort columns it will be moved to
    * the end of the list and its direction set to the direction corresponding to the
    * ascending argument.  It is possible to move this column closer to the front of the
    * list using the removeSortIndex command to return the list of columns to the desired
    * order.
    *
    * @param columnIndex TableModel column index
    * @param ascending true if ascending order
    */
   void addSortColumn( int     columnIndex,
                       boolean ascending );

   /**
    * Remove a column from the columns in the sort list. When a column is removed,
    * all columns following it will be moved in stack order to fill the void.
    *
    * @param columnIndex TableModel column index
    */
   void removeSortColumn( int columnIndex );

   /**
    * Set the primary sort column and direction and add two additional sort columns
    * and their directions in order to completely set the entire sort list.
    *
    * @param colName1 Name of primary sort column
    * @param ascending1 true if the primary sort is in ascending order
    * @param colName2 Name of first alternate sort column
    * @param ascending2 true if the first alternate sort column is in ascending order
    * @param colName3 Name of second alternate sort column
    * @param ascending3 true if the second alternate sort column is in ascending order
    */
   void setSortColumns( String  colName1,
                        boolean ascending1,
                        String  colName2,
                        boolean ascending2,
                        String  colName3,
                        boolean ascending3 );

   /**
    * Change the direction of the sort for a column in the sort list.
    *
    * @param columnIndex TableModel column index
    * @param ascending true if column is sorted in ascending order
    */
   void changeSortColumnDirection( int            columnIndex,
                                   boolean ascending );

   /**
    * Return the number of columns in the sort list
    *
    * @return number of columns in the sort list
    */
   int getSortSize();

   /**
    * Return the maximum number of columns allowed in the sort list
    *
    * @return maximum number of columns allowed in the sorting stack
    */
   int getSortLimit();

   /**
    * Set the limit on the number of columns in the sort list
    *
    * @param sortLimit A value of zero (0) will cause the sort list
    * to empty and sorting will be disabled
    */
   void setSortLimit( int sortLimit );

   /**
    * Return the index within the list corresponding to the given column index
    *
    * @param columnIndex --
    * @return int ord of the column or -1
    */
   int getColumnSortIndex( int columnIndex );

   /**
    * Return the column with the sort priority as indicated by sortCol
    * The level of sort priority is described by sortCol -- '1' refers to primary sort column, '2'
    * to the secondary sort column, '3' to the tertiary sort column, and '4' to the quaternary sort
    * column.
    *
    * @param sortIndex The sort level for which the column with appropriate
    * sort priority should be returned. If sortIndex is out of bounds, an
    * exception is thrown.
    * @return column index of the column with the sort priority represented by sortIndex
    * @see ManagedTableModel#getSortSize()
    */
   int getSortColumn( int sortIndex );

   /**
    * Return the name of the column with the sort priority as indicated by sortCol
    * The level of sort priority is described by sortCol -- '1' refers to primary sort column, '2'
    * to the secondary sort column, '3' to the tertiary sort column, and '4' to the quarantary sort
    * column.
    *
    * @param sortIndex The sort level for which the column with appropriate
    * sort priority should be returned. If sortIndex is out of bounds, an
    * exception is thrown.
    * @return name of the column with the sort priority represented by sortIndex
    * @see ManagedTableModel#getSortSize()
    */
   String getSortColumnName( int sortIndex );

   /**
    * Determine whether the sort priority represented by sortCol is ascending or
    * descending. The level of sort priority is described by sortCol -- '1' refers to primary
    * sort column, '2' to the secondary sort column, '3' to the tertiary sort
    * column, and '4' to the quaternary sort column.
    *
    * @param pos -- The sort level whose sort order is to be checked
    * @return boolean -- true if the sort order is ascending
    * @see ManagedTableModel#getSortSize()
    */
   boolean getIsAscending( int pos );

   /**
    * Add a column to the displayable table.  The column name must correspond to one
    * of the column names of the source table model.  No matter what index in the columnList
    * the column is added, it will be added to the end of the displayable column list.
    * When addColumn isn't used, a columnList loaded via
    * an owner call to setColumnList may containt the supported names.
    * <p>
    * IMPORTANT NOTE: For the column management capabilities to work correctly, the
    * column name must be unique but also <b>must not start with an underscore.</b>
    * This is a requirement of the preference persistence mechanism which generates
    * the XML necessary to create, read, and write a preference file.
    *
    * @param columnName -- The name of the column to add to the displayable table
    */
   void addColumn( String columnName );

   /**
    * Show/Hide the columns in <code>colsToShow</code> and <code>colsToHide</code>
    * with only one refresh being done on the table. The column lists must contain attribute column names as Strings.
    * Note that the column names whose columns need to
    * be shown must correspond to the names of hidden
    * columns retrievable from getHiddenColumnNameList
    * and columns to be hidden must be retrievable from
    * getColumnNameList.
    *
    * @param colsToShow A list of attribute names to indicate which hidden columns should be shown.
    * @param colsToHide A list of attribute names to indicate which visible columns should be hidden.
    */
   void showHideColumns( Collection colsToShow, Collection colsToHide );

   /**
    * Remove a column from the displayable table.  The column name must correspond to one
    * of the column names of the source table model.  When removeColumn isn't used, a columnList
    * loaded via an owner call to setColumnList may contain the supported names.
    * <br><br>
    * The removeColumn command may really be considered a hiding of a column because it can be
    * undone via an addColumn call.
    *
    * @param columnName -- The name of the column to remove from the displayable table
    */
   void removeColumn( String columnName );

   /**
    * This method returns the list that has been given to the table model
    * to indicate the names of the visible columns of the Table model.
    * If the list does not exist, an empty list is returned (never null). The
    * returned list is not live but rather a copy of the internal columnList. A
    * columnList is not necessarily created if a user never used column
    * management (which caused one to be loaded in). If a user uses column
    * management one is created on the fly.
    * <p>
    * IMPORTANT NOTE: For the column management capabilities to work correctly, the
    * column name must be unique but also <b>must not start with an underscore.</b>
    * This is a requirement of the preference persistence mechanism which generates
    * the XML necessary to create, read, and write a preference file.
    *
    * @return An list (see discussion above) describing the visible columns
    * of the targeted table.
    */
   List getColumnNameList();
   
   /**
    * Returns true IFF the preference is 1..255 characters long, not similar to "Default" (ignoring case)
    * and is one of
    * <ul compact>
    * <li> its already existing name
    * <li> the current preference file
    * <li> a new preference name
    * </ul>
    *
    * @return
    */
   boolean isValidPreferenceName(String preferenceName);

   /**
    * Return a collection of column names (strings) that have been hidden from view
    * (but are available for viewing via the addColumn call). Because of the nature of the
    * columnList, this hidden list includes all columns from the source
    * table model that are not listed as visible in the columnList.
    * <p>
    * IMPORTANT NOTE: For the column management capabilities to work correctly, the
    * column name must be unique but also <b>must not start with an underscore.</b>
    * This is a requirement of the preference persistence mechanism which generates
    * the XML necessary to create, read, and write a preference file.
    *
    * @return A collection of column names that have been hidden from view
    * (but are still available for viewing through the addColumn command). The collection will
    * be empty, but not null.
    */
   List getHiddenColumnNameList();

   /**
    * Returns a list of the source AttributeTableModel's column names.
    *
    * @return List of source column names
    */
   List getSourceColumnNameList();

   /**
    * If for some reason a user wishes to set their own list of columns for the ManagedTableModel,
    * they can call this method to alter the expected Collections order of AttributeColumns.
    * <br><br>
    * The indexing scheme for the list is this:
    * <ol>
    * <li>Each column will be indexed in its list order starting from 0.
    * <li>A column from the source table model must have an index associated with it by the list and,
    *     if it is a column that is to be displayed, the list giving it an index will place it relative
    *     to other displayed columns in the order of the list with those columns.
    * <li>A column that has an index associated with it in the list of -1000 will be hidden
    *     but available to be viewed through column management.
    * <li>A column that has an index associated with it in the list of -1001 will be treated
    *     as column -1 (missing) and will not be available through column management, not
    *     visible at all times, and a spacer will be left where it would be located
    * <li>UNLIKE THE OTHER CASES, a column that has an index associated with it of -1 will also be treated
    *     as column number -1 (missing) and the column will be simply removed from the table.
    * <li>Special Columns should be indexed starting from zero (0) as long as they are index in their list
    *     order, unlike source columns which are only viable when a declared entity in the list order.
    * </ol>
    * The previous preference name that is associated with the table is reset to NONE after a column list
    * is set with this method. To persist table management changes across application sessions, the table
    * must be asked to save[As] after this method has been invoked.
    *
    * @param colList the list that contains the list of columns that the table will
    * use replacing any columnList that may be there.
    */
   void setColumnList( List colList );

   /**
    * Signals to this table model that it needs to clean up from a previous preference so that it can
    * be prepared for a change.
    * <p>
    * Must be called before any preference change occurs. Bracket calls to setPreference with
    * calls to preparePreferencesForChange() and setCurrentPreferenceName().
    *
    * @see com.rendato.spectrum.app.util.table.ManagedTableModel#setCurrentPreferenceName
    */
   void preparePreferencesForChange();

   /**
    * Returns the current, user-specified preference name. By default, this field is set from a call to
    * setColumnList().
    * It can only be set to a new user-specified name from a user call to
    * <code>ManagedTableModel.setCurrentPreferenceName()</code>.
    *
    * @return String -- The user-specified preference name describing the column list set for the table.
    *
    * @see preparePreferencesForChange()
    * @see setCurrentPreferenceName(String preferenceName)
    */
   String getCurrentPreferenceName();

   /**
    * A more proper way to set the preference than through calling to getCurrentPreferenceName()
    * and setting values directly. This method ensures at least a basic cleanup is done on the
    * table model when switching to a different preference.
    *
    * @param preferenceName Must be a valid preference name
    *
    * @see com.rendato.spectrum.app.util.table.ManagedTableModel#preparePreferencesForChange()
    * @see getCurrentPreferenceName
    * @see getPreferenceNameList
    */
   void setCurrentPreferenceName( String preferenceName );

   /**
    * Called by a BasicManagedTable to getCollection a collection full of preferenceNames for the
    * combo box that allows the user to pick a preference. The list will never be null, but could
    * be empty. The list is sorted in alphabetical order.
    */
   public List getPreferenceNameList();

   /**
    * Makes the named preference the current one.
    *
    * @param preferenceName
    * @throws IllegalArgumentException if the preference name is not acceptable
    */
   void setCurrentPreference( String preferenceName )
      throws IllegalArgumentException;

   /**
    * Deletes the named preference.
    *
    * @param preferenceName
    * @throws IllegalArgumentException if the preference name is not acceptable
    */
   void deletePreference( String preferenceName )
      throws IllegalArgumentException;

   /**
    * Renames a preference.
    *
    * @param oldPreferenceName
    * @param newPreferenceName
    * @throws IllegalArgumentException if a preference name is not acceptable
    */
   void renamePreference( String oldPreferenceName, String newPreferenceName )
      throws IllegalArgumentException;

   /**
    * Reads a preference from the given stream.
    *
    * @param input
    * @throws IOException
    * @throws IllegalArgumentException
    */
   void importPreference( InputStream input )
      throws IOException, IllegalArgumentException;

   /**
    * Writes the named preference to the given stream.
    *
    * @param output
    * @param preferenceName
    * @throws IOException
    * @throws IllegalArgumentException
    */
   void exportPreference( OutputStream output, String preferenceName )
      throws IOException, IllegalArgumentException;

   /**
    * Returns a list full of the custom preference names that the table could find in the persistence
    * manager. This implies that all names retured by this method are valid save under a preference
    * name in the combo box.
    * This list of preferences is sorted alphabetically (duplicate preference names are not included).
    *
    * @return the names of all the saved custom preferences
    */
   public List getExportPreferenceNameList();

   /**
    * Returns the suffix of the preference file that is being used for saving [As] and loading preference
    * settings. Files written in this fashion will be named by the
    * <preferenceName>.<returnVal>.
    *
    * @return Should be a legal file name suffix (without any '.'s)
    */
   public String getPreferenceFileSuffix();

   /**
    * Returns file name where the preference with the specified name is stored or would be stored.
    * This file will follow the pattern:
    * <code>&lt;file name prefex&gt;-&lt;preference name&gt;.&lt;preference file suffix&gt;</code>
    * <p>
    * While this method will do a minimal amount of checking to see that the <code>newPreferenceName</code> parameter
    * follows valid naming rules, it is still the responsibility of the caller to ensure that it is a valid name.
    * Call <code>isValidPreferenceName</code> to check that a name is valid.
    *
    * @param newPreferenceName File name containing only upper and lower case alpha and numeral characters.
    * It is acceptable to have a null newPreferenceName -- this is the case unless the preferenceFilePrefix member
    * is not null. The name may have a file extension on the end.  If not the preference file suffix will be appended.
    * It is an error to reset the preferenceFilePrefix, however, after setting it.
    * @return A file name describing the location the default preference file for the table. Returns null
    * if confirmInternalState returns true or if cannot create the all directories for the file.
    *
    * @see #isValidPreferenceName
    */
   public String getPreferenceFileName( String newPreferenceName );

   /**
    * Returns the number of rows that are new in the table model since the last time this special column
    * was last accessed.
    * <br><br>
    * The first call to this method (since a table model is instantiated) will always return zero.
    *
    * @param counterID -- The index returned by addNewRowCount for this new row count.
    */
   int getNewRowCount(int counterID);

   /**
    * Register a new row count with the table model that will be managed by the table. If it is created via this method,
    * it will be allocated a new index number which can be used in conjunction with the setSpecialColumnValue() and
    * getSpecialColumnValue() columns methods of this interface.  Each time a row is created via
    * setSpecialColumnValue() (other than an initial setting to a value), the caller is notified if the indexed count
    * increases.  The caller is transparently notified and the count increases only in situations where other cells
    * would notify similarly.
    * <br><br>
    * By default, no FilterCounters are maintained for the new row counts.  If a user of this model wants
    * to track a specific subset of new rows, they can provide an expression via the expression parameter.
    * Clients of this table model should be careful to note that the expression should <b>not</b> contain
    * an operator that relies on the evaluation context's rowIndex parameter because the model cannot
    * guarantee that the rowIndex is set properly.  To get a FilterCounter that works with the values
    * of the rowIndex, consider keeping the index of the internal column that created the new count
    * handy and pull the appropriate FilterCounter out of the filterCounterList at the appropriate time.
    * <br><br>
    *
    * @param filter -- An expression that will filter the rows managed by the counter.
    * @return int -- the index of the FilterCounter object
    */
   int addNewRowCount(ExpressionNode filter);

   /**
    * Removes a new row counter from the table. This can only be called when editor
    * of a table wishes to do so. This remove method is not used when the table model
    * is being modified because of a change in the table model source.
    *
    * @param newRowCountIndex -- the index of the counter to remove from the list of counters.
    */
   void removeNewRowCount(int newRowCountIndex);

   /**
    * If we know that the user hasn't deleted the number of FilterCounters used
    * by an implementor of this interface, it is okay to return true here.
    * <br><br>
    * If the implementor deletes an instance of new row count after the first count
    * is added, it is to always return false.
    *
    * @return a boolean describing whether or not any additional new row count bins have been added.
    */
   boolean anyNewRowCounts();

   boolean anyNewRowCounts(boolean clearCount);

   /**
    * A convenient method to return the table config associated with this table.
    */
   TableConfig getTableConfig();

   /**
    * When this map is handed to FilterColumnIndexer, its values must be Integer column indices
    * keyed by column name, because that visitor casts each value it looks up.
    */
   Map getColumnNameMap();

   /**
    * Used for moving columns as part of the drag-and-drop thing.  Just converts
    * visible indices to source indices within.  Not meant for public consumption.
    */
   void swapSourceColumnIndices(int firstIndex, int secondIndex);

   /**
    * Use this to set a column width preference which will be persisted
    * 
    * @param columnName
    * @param width
    */
   void setColumnWidthPreference(String columnName, int width);

   /**
    * Use this to get a column width preference which will be persisted
    * 
    * @param columnName
    */
   int getColumnWidthPreference(String columnName);
}
