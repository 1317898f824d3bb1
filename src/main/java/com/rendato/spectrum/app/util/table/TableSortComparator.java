package com.rendato.spectrum.app.util.table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A comparator that can be used to sort a list of row numbers of table 
 * according to the value of one or more columns.
 * The values of the table are read from a <code>SortTableManager</code>.
 */
public class TableSortComparator implements Comparator
{
   /** the list of columns to sort on and how to do that */
   protected TableSortPreference sortPreference;
   /** the sorted table */
   private SortTableManager sortedTableModel;

   /**
    * sortedTableModel stays null here, so a subclass using this constructor must override
    * getTableValue.
    */
   protected TableSortComparator()
   {
   }
   /**
    * @param newSortedTableModel the table that is to be sorted.
    */
   public TableSortComparator(SortTableManager newSortedTableModel)
   {
      // With no sort preference, compare returns 0 for every pair until one is set.
      this(newSortedTableModel, null);
   }
   /**
    * @param newSortedTableModel the table to be sorted.
    * @param newSortPreference the columns to sort by.
    */
   public TableSortComparator(SortTableManager newSortedTableModel,
                              TableSortPreference newSortPreference)
   {
      this.sortedTableModel = newSortedTableModel;
      this.sortPreference = newSortPreference;
   }

   public TableSortPreference getSortPreference()
   {
      return this.sortPreference;
   }
   public void setSortPreference(TableSortPreference newSortPreference)
   {
      this.sortPreference = newSortPreference;
   }
   /**
    * Compare two non-null values of a sort column.
    * @return < 0 if leftValue < rightValue,
    * 0 if they are equal,
    * > 0 if leftValue > rightValue.
    */
   protected int compareValues(Object leftValue, Object rightValue,
                               TableSortColumn sortColumn)
   {
      int comparison = -1;
      // Strings are tested before Comparable so they compare ignoring case: "abc" and "ABC" are
      // equal here, where String.compareTo would order them.
      if (leftValue instanceof String &&
          rightValue instanceof String)
      {
         // String
         comparison =
            String.CASE_INSENSITIVE_ORDER.compare((String)leftValue,
                                                  (String)rightValue);
      }
      else
      {
         if (leftValue instanceof Comparable &&
             rightValue instanceof Comparable)
         { // anything that is comparable
            // compareTo may throw ClassCastException for values of mixed types. compare only
            // guards the value reads, so such an exception leaves compare.
            comparison = ((Comparable)leftValue).compareTo(rightValue);
         } else if (leftValue instanceof Boolean &&
                  rightValue instanceof Boolean)
         { // Boolean
            Boolean left = (Boolean)leftValue;
            Boolean right = (Boolean)rightValue;
            comparison = left.equals(right) ? 0 : (left.booleanValue() ? 1 : -1);
         } else
         { // something else, compare the toString() values
            // For values with no natural order, their toString texts are compared, ignoring case.
            comparison =
               String.CASE_INSENSITIVE_ORDER.compare(leftValue.toString(),
                                                     rightValue.toString());
         }
      }
      return comparison;
   }
   /**
    * Get the value from the table whose object and column we are looking for.
    */
   protected Object getTableValue(Object source, int sourceColumnIndex)
   {
      // The compared objects are row numbers. Any Number works, and its int value is the source
      // row index.
      int rowIndex = ((Number)source).intValue();
      return this.sortedTableModel.getValueAtSource(rowIndex, sourceColumnIndex);
   }

   /**
    * Columns are tried in sort order, and the first column that differs decides. Example: sorting
    * on A then B, rows equal in A are ordered by B.
    */
   public int compare(Object leftObject, Object rightObject)
   {
      int comparison = 0;
      if (this.sortPreference != null)
      {
         Iterator iterator = this.sortPreference.iterator();
         while (comparison == 0 && iterator.hasNext())
         {
            TableSortColumn currentSortColumn =
               (TableSortColumn)iterator.next();
            Object leftValue = null;
            Object rightValue = null;
            // A failed read is logged and leaves the value null. A failure on the left read leaves
            // both values null, which ties this column and moves on to the next.
            try
            {
               int sourceColumnIndex = currentSortColumn.getSourceColumnIndex();
               leftValue = getTableValue(leftObject, sourceColumnIndex);
               rightValue = getTableValue(rightObject, sourceColumnIndex);
            } catch (Exception bad_comp_e)
            {
               // Bad compare
               System.err.println("TableSortComparator caught " + bad_comp_e);
            }
            // Null sorts before any value in ascending order and, after the sign flip for
            // descending, after any value.
            if (leftValue == null)
            {
               if (rightValue != null) comparison = -1;
            }
            else if (rightValue == null)
            {
               comparison = 1;
            } else
            {
               comparison = compareValues(leftValue, rightValue, currentSortColumn);
            }
            // check the direction
            if (!currentSortColumn.isAscending()) comparison = -comparison;
         }
      }
      return comparison;
  }
  ////////////////////////////////////////////////////////////////////////
  // helper methods
  ////////////////////////////////////////////////////////////////////////
  /**
   * Is the given string made up completely of digits?
   * @return true if s is not empty and every character of s is a digit,
   *         false otherwise.
   */
   public static boolean allDigits(String s)
   {
      // An empty string is not all digits, so empty fields never take the numeric path.
      // Character.isDigit also accepts non-ASCII digits.
      boolean result = s.length() > 0;

      for ( int i = 0 ; result && i < s.length() ;  i++ )
         result = Character.isDigit(s.charAt(i));
      return result;
   }
   private static final String[] EMPTY_STRING_ARRAY = {};
  /**
   * A mini split method for splitting a string into substrings based on
   * delimiters.
   * This method only splits on single characters; empty substrings are
   * dropped.
   * @param str the string to be split.
   * @param separatorChars the characters to split on,
   *        only splits on characters that are in this array.
   * @return the array of string delimited by any of the characters in
   *         <code>separatorChars</code>.
   */
   private static String[] stringSplit(String str, char[] separatorChars)
   {
      // Runs of separators, and leading or trailing separators, yield no empty fields. Example:
      // "1..2-" split on '.' and '-' gives ["1", "2"]. An empty or all-separator string gives an
      // empty array.
      int len = str.length();
      if (len == 0) return EMPTY_STRING_ARRAY;
      List<String> list = new ArrayList<String>();
      boolean match = false;
      int start = 0;
      int i = 0;
      while (i < len)
      {
         if (charInCharArray(str.charAt(i), separatorChars))
         {
            if (match)
            {
               list.add(str.substring(start,i));
               match = false;
            }
            i++;
            start = i;
         }
         else
         {
            match = true;
            i++;
         }
      }
      if (match) list.add(str.substring(start,i));
      return list.toArray(new String[list.size()]);
   }
  /**
   * Is the given character in the char[].
   */
   private static boolean charInCharArray(char c, char[] cArray)
   {
      boolean found = false;

      for ( int i = 0; i < cArray.length; i++)
      {
         if (cArray[i] == c)
         {
            found = true;
            break;
         }
      }
      return found;
   }
   /**
    * These are the field separators used by compareStringsByNumberPattern.
    */
   private static final char[] DELIMITERS = new char[]{'.', ':', '_', '-'};

   /**
    * Compare two strings using a special comparison.  This comparison splits
    * the string into fields based on delimiters then it sees if the fields
    * are just made up of numbers, if so it just compares their lengths,
    * then lexicographically.  If the two fields are not made of just numbers
    * they get compared lexicographically, ignoring case.  Any fields that
    * don't have a mate are considered shorter.
    * @return negative if lStr < rStr, 0 if equal, positive otherwise.
    */
   public static int compareStringsByNumberPattern(String lStr, String rStr)
   {
      int comparison = 0;
      // split both strings into sub-strings at the delimiters
      String[] lSubStrs = stringSplit(lStr, TableSortComparator.DELIMITERS);
      String[] rSubStrs = stringSplit(rStr, TableSortComparator.DELIMITERS);
      int len = Math.min(lSubStrs.length, rSubStrs.length);
      // lexicographically compare sub-strings
      for (int i = 0; comparison == 0 && i < len; i++)
      {
         // see if the sub-strings are completely numeric
         if (allDigits(lSubStrs[i]) && allDigits(rSubStrs[i]))
         {
            // if they are and they are of equal length
            if (lSubStrs[i].length() == rSubStrs[i].length())
            { // compare lexicographically
               comparison = lSubStrs[i].compareTo(rSubStrs[i]);
            }
            else
            { // shorter is less (for numeric values)
               // Digit fields of different lengths are ordered by length alone, so a leading zero
               // counts: "010" sorts after "10". The result is a length difference, so only its
               // sign is meaningful.
               comparison = lSubStrs[i].length() - rSubStrs[i].length();
            }
         }
         else
         { // not numeric - so do case insensitive comparison
            comparison =
               String.CASE_INSENSITIVE_ORDER.compare(lSubStrs[i], rSubStrs[i]);
         }
      }
      if (comparison == 0)
      { // if everything is equal up till the length of
         // the shortest string then the shorter string
         // is less than the longer
         comparison = lSubStrs.length - rSubStrs.length;
      }
      return comparison;
  }
}
