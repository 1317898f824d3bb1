package com.rendato.spectrum.app.util.render;

import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.parse.DefaultParseContext;
import com.rendato.util.expression.parse.ParseContext;

/**
 * Evaluation context used as base evaluation context for dynamically compiled Renderers and Actions.
 */
public class RendererEvaluationContext
implements EvaluationContext, Cloneable
{
  /**
   * Value of the node during evaluation.
   */
  protected Object value = null;

  /**
   * Shallow copy: the clone shares the same value object.
   */
  public Object clone() {
    try {
      return(super.clone());
    } catch (CloneNotSupportedException except) {
      // Unreachable, because this class implements Cloneable.
      throw new InternalError();
    }
  }

  /**
   * Sets the value of the node during evaluation.
   * @param newValue the value of the node during evaluation.
   */
  public void setValue(Object newValue) {
    value = newValue;
  }

  /**
   * Returns the value of the node during evaluation.
   * @return the value of the node during evaluation.
   */
  public Object getValue() {
    return value;
  }

  public Object value() {
    return(value);
  }

  public Object getAttrValue(int attrID) {
    // This base context has no attributes, so every lookup returns null. The typed accessors below
    // then throw NullPointerException unless a subclass overrides this method.
    return(null);
  }

  public void setAttrValue(Object value, int attrID) {
  }

  public Class getAttrClass(int attrID) {
    return Object.class;
  }

  public Object attr(int attrID) {
    return(getAttrValue(attrID));
  }

  public boolean isEditable(int attrID) {
    return false;
  }

  public boolean attrBoolean(int attrID) {
    // Only a Boolean value is accepted; any other type throws ClassCastException.
    return(((Boolean)getAttrValue(attrID)).booleanValue());
  }

  public byte attrByte(int attrID) {
    // Any Number is narrowed, so a value of 300 read as a byte gives 44.
    return(((Number)getAttrValue(attrID)).byteValue());
  }

  public char attrChar(int attrID) {
    return(((Character)getAttrValue(attrID)).charValue());
  }

  public short attrShort(int attrID) {
    return(((Number)getAttrValue(attrID)).shortValue());
  }

  public int attrInt(int attrID) {
    return(((Number)getAttrValue(attrID)).intValue());
  }

  public long attrLong(int attrID) {
    return(((Number)getAttrValue(attrID)).longValue());
  }

  public float attrFloat(int attrID) {
    return(((Number)getAttrValue(attrID)).floatValue());
  }

  public double attrDouble(int attrID) {
    return(((Number)getAttrValue(attrID)).doubleValue());
  }

  /**
   * Case-insensitive substring test on the cell object's string form.
   */
  public static boolean containsString(Object cellObject, String containedString) {
    boolean isContained = false;
    // A null cell is matched as the empty string. An empty containedString matches every cell.
    String cellString = (cellObject != null ? cellObject.toString() : "");

    int cellLength = cellString.length();
    int containedLength = containedString.length();
    if (cellLength < containedLength)
    {
      isContained = false;
    }
    else {
      // Only start positions where the whole substring fits are tried. For example, "abcde" and
      // "cd" give 5 - 2 + 1 = 4 positions.
      cellLength = cellLength - containedLength + 1;
      for (int cellIndex = 0; cellIndex < cellLength && !isContained; cellIndex++) {
        isContained = true;
        for (int containedIndex = 0; containedIndex < containedLength && isContained; containedIndex++) {
          // Each character is lowercased on its own, so no locale rules apply.
          if (Character.toLowerCase(cellString.charAt(cellIndex + containedIndex)) !=
              Character.toLowerCase(containedString.charAt(containedIndex))) {
            isContained = false;
          }
        }
      }
    }
    return(isContained);
  }

  public ParseContext getParseContext()
  {
    return(new DefaultParseContext());
  }

  /**
   * Method called as application entrypoint.  Used for debugging.
   *
   * @param  String[] argList arguments
   */
  static void main(String[] argList) {
    try {
      // Needs two arguments: the cell text and the substring.
      System.err.println(containsString((Object)argList[0],argList[1]));
    }
    catch (Exception except) {
      System.err.println(except);
      except.printStackTrace(System.err);
    }
  }
}
