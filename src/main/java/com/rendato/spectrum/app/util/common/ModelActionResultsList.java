package com.rendato.spectrum.app.util.common;

import java.util.ArrayList;
import java.util.List;

public class ModelActionResultsList {

   private List resultsList;

   public String errorMsg;

   /**
    * Default Constructor
    */
   public ModelActionResultsList() {
   }

   /**
    * Construct with a List of ModelActionResults
    *
    * @param resultsList the list of ModelActionResults
    */
   public ModelActionResultsList(List resultsList) {
      // The given list is kept by reference, and add appends to it.
      this.resultsList = resultsList;
   }

   /**
    * Reports 0 when no list has been set yet.
    */
   public int size() {
      return resultsList != null ? resultsList.size() : 0;
   }

   /**
    * Returns null for an out-of-range index or a missing list instead of throwing.
    */
   public ModelActionResults get(int i) {
      ModelActionResults ret = null;
      if (resultsList != null) {
         if (i >= 0 && i < resultsList.size()) {
            ret = (ModelActionResults) resultsList.get(i);
         }
      }
      return ret;
   }

   /**
    * Add a ModelActionResults to the list
    *
    * @param results the results to add
    */
   public void add(ModelActionResults results) {
      if (resultsList == null) {
         resultsList = new ArrayList();
      }
      resultsList.add(results);
   }
}
