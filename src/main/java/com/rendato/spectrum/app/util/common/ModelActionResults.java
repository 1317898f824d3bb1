package com.rendato.spectrum.app.util.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class defines the results of an executed model action.
 */
public class ModelActionResults extends ArrayList implements Serializable {

   /**
    * An error message associated with the result.  This message may or may not
    * be shown to the user, depending on what the caller does with it.
    */
   public String errorMsg;

   /**
    * A status code, if any, associated with the call.  The actual type and
    * content of the status code depends on the action.
    */
   public Object statusCode;

   /**
    * The model handle of the model whose action was called (may be null if the service does not support specific MH operations)
    */
   private CsModelHandle mh = null;

   /**
    * Returns null until setMH is called.
    */
   public CsModelHandle getMH() {
      return mh;
   }

   public void setMH(CsModelHandle mh) {
      this.mh = mh;
   }

   /**
    * Returns a string representation of this object.
    *
    * @return a string containing the values of this object
    */
   public String toString() {
      // statusCode is left out of the string. super.toString lists the result values.
      return "ModelActionResults: errorMsg: " + errorMsg + (mh != null ? ", mh = " + mh.toString() : "") + ", values: " + super.toString();
   }

}
