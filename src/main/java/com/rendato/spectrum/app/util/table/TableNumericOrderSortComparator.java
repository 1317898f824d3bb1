package com.rendato.spectrum.app.util.table;

/**
 * A comparator to compare table data objects based on string pattern matching.
 * The objects are compared using a numeric component based in the string of the
 * objects of the table model. Objects which are not comparable based on a
 * numeric component are assumed to occur before objects which do have a
 * comparable numeric component.
 */
public class TableNumericOrderSortComparator
    extends TableSortComparator
{
  //
  // Constructors.
  //

  /**
   * Create a new instance of TableNumericOrderSortComparator.
   * 
   * @param newSortedTableModel the table model associated with the comparator.
   */
  public TableNumericOrderSortComparator(SortTableManager newSortedTableModel)
  {
    // No sort preference is passed to the base comparator.
    super(newSortedTableModel, null);
  }

  /**
   * Create a new instance of TableNumericOrderSortComparator.
   * 
   * @param newSortedTableModel the table model associated with the comparator.
   * @param newSortPreference the sort preferences associated with the
   *          comparator.
   */
  public TableNumericOrderSortComparator(SortTableManager newSortedTableModel,
      TableSortPreference newSortPreference)
  {
    super(newSortedTableModel, newSortPreference);
  }

  /**
   * Compare the values of two objects.
   * 
   * @param leftValue the left compared value.
   * @param rightValue the right compared value.
   * @param sortColumn the column to compare values on.
   * @return a value less than zero (0) if the left value is a less than
   *         (preceeds) the right value; a value of zero (0) if the left and
   *         right values are a equal; a value greater than zero (0) if the left
   *         value is a greater than (follows) the right value.
   */
  protected int compareValues(Object leftValue, Object rightValue,
      TableSortColumn sortColumn)
  {
    // Every branch below overwrites this value.
    int comparison = -1; // assume: left < right

    // Strings are tested first so they use number-pattern comparison rather than String.compareTo,
    // even though String is Comparable. In the Comparable branch, values of unrelated classes make
    // compareTo throw ClassCastException.
    if ((leftValue instanceof String) && (rightValue instanceof String))
    {
      comparison =
          compareStringsByNumberPattern((String)leftValue, (String)rightValue);
    }
    else if ((leftValue instanceof Comparable)
        && (rightValue instanceof Comparable))
    {
      // Assume both objects are comparable to each other: left preceeds right.
      comparison = ((Comparable)leftValue).compareTo(rightValue);
    }
    else if ((leftValue instanceof java.lang.Boolean)
        && (rightValue instanceof java.lang.Boolean))
    {
      // create local copies of the values.
      Boolean left = (Boolean)leftValue;
      Boolean right = (Boolean)rightValue;

      // evaluate order.
      comparison = (left.equals(right) ? 0 : (left.booleanValue() ? 1 : -1));
    }
    else
    {
      // Mixed or non-comparable values are compared by their string forms, so neither may be null
      // here.
      comparison =
          compareStringsByNumberPattern(leftValue.toString(), rightValue
              .toString());
    }

    return comparison;
  }
}
