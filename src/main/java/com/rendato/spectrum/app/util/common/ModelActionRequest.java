package com.rendato.spectrum.app.util.common;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents a call to an ModelActionService.
 *
 */
public class ModelActionRequest implements Serializable {

   private int actionID;
   private List domainIDs;
   private List modelIDs;
   private List params;

   /**
    * Creates a new ModelActionRequest for the specified action ID, domain IDs, model IDs, and parameters.
    *
    * @param actionID the ID of the action
    * @param domainIDs the domain IDs of target models
    * @param modelIDs the model IDs of the target models
    * @param params the parameters for the action
    */
   public ModelActionRequest(int actionID, List domainIDs, List modelIDs, List params) {
      // The lists are stored by reference, so later changes made by the caller show up here.
      // Domain and model IDs are paired by index.
      this.actionID = actionID;
      this.domainIDs = domainIDs;
      this.modelIDs = modelIDs;
      this.params = params;
   }

   /**
    * Gets the action ID for this action.
    *
    * @return the action ID
    */
   public int getActionID() {
      return actionID;
   }

   /**
    * Gets the domain IDs of the target models.  The domain IDs are "upper" 32 bits of
    * the model handles and must be paired with the same indexed value of the model IDs
    * returned from getModelIDs() to recreate the MHs.
    *
    * @return the domain IDs of target models
    */
   public List getDomainIDs() {
      return domainIDs;
   }

   /**
    * Gets the model IDs of the target models.  The model IDs are the "lower" 32 bits of the
    * model handles and must be paired with the same indexed value of the domain IDs
    * returned from getDomainIDs() to recreate the MHs.
    *
    * @return the model IDs of the target models
    */
   public List getModelIDs() {
      return modelIDs;
   }

   /**
    * Gets the parameters for the action.
    *
    * @return the parameters for the action
    */
   public List getParams() {
      return params;
   }
}
