package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeObjectList;
import com.rendato.util.ArrayUtils;
import com.rendato.util.ObjectRowList;

/**
 * This class represents the data for one model within the repository.
 */
public class Model extends ObjectRowList implements AttributeObjectList {

   /**
    * The model is valid (i.e. no error).
    */
   public static final int NONE = 0;

   /**
    * The model does not exist.
    */
   public static final int DOES_NOT_EXIST = 1;

   /**
    * The server is not available.
    */
   public static final int SERVER_NOT_AVAILABLE = 2;

   /**
    * The model does not exist on the secondary server.
    */
   public static final int DOES_NOT_EXIST_ON_SECONDARY = 3;


   /**
    * The column mapper for the attribute columns in the model.
    */
   protected AttributeColumnMap attrColumnMap = null;

   /**
    * If the MH has an error, an error code is set here.
    */
   protected int error = NONE;

   //cached model ID value, only used with the AttributeObjectList interface.
   private transient Integer modelID = null;


   /**
    * Creates a new Model for the specified model handle.
    *
    * @param modelHandle the value of the model handle
    */
   public Model(int modelHandle) {
      // Every constructor ends in the CsModelHandle one, which stores the handle as the row
      // identifier.
      this(modelHandle, null);
   }


   /**
    * Creates a new Model for the specified model handle.
    *
    * @param modelHandle the value of the model handle
    * @param attrColMap the attribute column mapper for the model
    */
   public Model(int modelHandle, AttributeColumnMap attrColMap) {
      this(new CsModelHandle(modelHandle), attrColMap);
   }


   /**
    * Creates a new Model for the specified model handle.
    *
    * @param modelHandle the long value of the model handle
    */
   public Model(long modelHandle) {
      this(modelHandle, null);
   }


   /**
    * Creates a new Model for the specified model handle.
    *
    * @param modelHandle the long value of the model handle
    * @param attrColMap the attribute column mapper for the model
    */
   public Model(long modelHandle, AttributeColumnMap attrColMap) {
      // Only the low 32 bits survive the cast. For example, 0x100000005L becomes 5.
      this(new CsModelHandle((int)modelHandle), attrColMap);
   }


   /**
    * Creates a new Model for the specified model ID and domain ID.
    *
    * @param domainID the "upper" 32 bits of the model handle
    * @param modelID the "lower" 32 bits of the model handle
    */
   public Model(long domainID, int modelID) {
      this(domainID, modelID, null);
   }


   /**
    * Creates a new Model for the specified model ID and domain ID.
    *
    * @param domainID the "upper" 32 bits of the model handle
    * @param modelID the "lower" 32 bits of the model handle
    * @param attrColMap the attribute column mapper for the model
    */
   public Model(long domainID, int modelID, AttributeColumnMap attrColMap) {
      this(new CsModelHandle(domainID, modelID), attrColMap);
   }


   /**
    * Creates a new Model for the specified CsModelHandle.
    *
    * @param mh the model handle of the model
    */
   public Model(CsModelHandle mh) {
      this(mh, null);
   }


   /**
    * Creates a new Model for the specified CsModelHandle.
    *
    * @param mh the model handle of the model
    * @param attrColMap the attribute column mapper for the model
    */
   public Model(CsModelHandle mh, AttributeColumnMap attrColMap) {
      // The row identifier must be a CsModelHandle, because getMH, getModelID and getDomainID cast
      // it back.
      super(mh);
      this.attrColumnMap = attrColMap;
   }


   /**
    * Gets the error for this model.
    *
    * @return the error for this model.
    */
   public int getError() {
      return error;
   }


   /**
    * Sets the error for this model.
    *
    * @param error the error for this model.
    */
   public void setError(int error) {
      this.error = error;
   }


   /**
    * Gets the model ID associated with this model handle. The model ID is a 32-bit
    * value that is unique within a given domain.
    *
    * @return the model ID
    */
   public int getModelID() {
      return ((CsModelHandle)getRowIdentifier()).getModelID();
   }


   /**
    * Gets the ID of the domain that owns the model referenced by the given
    * model handle.
    *
    * @return the model's domain ID
    */
   public long getDomainID() {
      return ((CsModelHandle)getRowIdentifier()).getModelDomainID();
   }


   /**
    * Gets the model handle for this model.
    *
    * @return the model handle
    */
   public CsModelHandle getMH() {
      return (CsModelHandle)getRowIdentifier();
   }


   /**
    * Sets the model handle for this model. (This method should only be called
    * internally, but it's public so that subclasses can call it.)
    *
    * @param mh the model handle of this model
    */
   public void setMH(CsModelHandle mh) {
      setRowIdentifier(mh);
      modelID = null;
   }


   /**
    * Sets the map of AttributeColumns used to read the attribute values in the
    * model.
    *
    * @param attrColMap the map of attributes and columns
    * @see AttributeColumnMap
    */
   public void setAttrColumnMap(AttributeColumnMap attrColMap) {
      this.attrColumnMap = attrColMap;
   }


   /**
    * Gets the map of AttributeColumns used to read the attribute values in the
    * model.
    *
    * @return the map of attributes and columns
    * @see AttributeColumnMap
    */
   public AttributeColumnMap getAttrColumnMap() {
      return attrColumnMap;
   }


   /**
    * Returns the object value for the specified attribute.
    *
    * @param attrID the attribute for which the value is desired
    * @return the object value for the specified attribute
    */
   public Object getValueByAttrID(int attrID) {
      // Returns null whenever there is no column map, even for the two derived attributes below.
      Object retObject = null;
      if(attrColumnMap != null) {
         //look up the attribute in the column map
         int colIndex = attrColumnMap.getColumnIndex(attrID);

         //found the attribute, get the value
         if(colIndex != -1)
            retObject = getAt(colIndex);

         // A non-null stored column value takes priority over the value derived from the handle.
         if(retObject == null) {
            //model ID attribute
            if(attrID == AttributeID.MODEL_ID) {
               //special case: derive the value from the model handle
               if(modelID == null)
                  modelID = new Integer(getModelID());

               // The model ID is cached on first use. The field is transient, so it is rebuilt
               // after deserialization.
               retObject = modelID;
            }
            //model handle attribute
            else if(attrID == AttributeID.MODEL_OBJECT)
               retObject = getMH();
         }
      }

      return retObject;
   }


   /**
    * With no column map the value is silently ignored. An attribute missing from the map is
    * reported on stdout and its value is dropped.
    */
   public void setValueByAttrID(int attrID, Object value) {
      if(attrColumnMap != null) {
         //look up the attribute in the column map
         int colIndex = attrColumnMap.getColumnIndex(attrID);
         if(colIndex >= 0)
            setAt(colIndex, value);
         else {
            //the attribute is not in the column map
            System.out.println("ERROR: Attribute " + Attribute.toString(attrID) +
                  " does not exist in the attrColumnMap.");
         }
      }
   }


   /**
    * Returns false for every attribute.
    */
   public boolean isEditable(int attrID) {
      //don't allow editing of old repository models
      return false;
   }


   /**
    * Returns true even when an error code is set.
    */
   public boolean isValid() {
      return true;
   }


   /**
    * Returns a String describing this Model's attributes.
    *
    * @return a string describing the model's attributes
    */
   public String toString(Object columnMapper) {
      // columnMapper must be an AttributeColumnMap, or the cast throws ClassCastException.
      return toString((AttributeColumnMap)columnMapper, null);
   }


   /**
    * attrColumnMap must not be null, because its AttributeConfig is read unconditionally.
    * sortedMap only sets the output order.
    */
   public String toString(AttributeColumnMap attrColumnMap, AttributeColumnMap sortedMap) {
      StringBuffer buf = new StringBuffer(500);

      //add the model handle
      buf.append("Model ");
      buf.append(rowIdentifier);

      //add the error code
      if(error != NONE) {
         buf.append("   Error: ");
         buf.append(error == DOES_NOT_EXIST ? "DOES_NOT_EXIST" :
                    error == SERVER_NOT_AVAILABLE ? "SERVER_NOT_AVAILABLE" :
                    error == DOES_NOT_EXIST_ON_SECONDARY ? "DOES_NOT_EXIST_ON_SECONDARY" :
                    error == NONE ? "NONE" :
                    Integer.toString(error));
      }

      //dump all of the attribute values - they might need to be sorted first
      if(sortedMap == null)
         sortedMap = attrColumnMap;

      //get an AttributeConfig to translate the attributes into their label
      AttributeConfig attrConfig = attrColumnMap.getAttrConfig();

      //create the individual attribute values
      buf.append('\n');
      for(int i=0; i<sortedMap.size(); i++) {
         //start this one
         AttributeColumn column = sortedMap.get(i);
         // Each sorted entry is looked up again by attribute ID, so the column index comes from
         // attrColumnMap and not from sortedMap.
         column = attrColumnMap.getByAttrID(column.getAttrID());

         //attribute key and value
         buf.append("    ");
         buf.append("Attribute: ");

         //attribute key and value
         int attrID = column.getAttrID();
         if(attrConfig != null) {
            String name = attrConfig.getAttributeName(attrID);
            // Prints "???" when the config knows no name for the attribute.
            buf.append(name == null ? "???" : name);
            buf.append(" (");
            buf.append(Attribute.toString(attrID));
            buf.append(')');
         }
         else {
            buf.append(Attribute.toString(attrID));
         }
         buf.append(" = ");

         //render the value through ArrayUtils so arrays show their contents
         Object v = getAt(column.getColumnIndex());
         // A null value is appended as "null".
         buf.append(v == null ? v : ArrayUtils.toString(v));
         buf.append('\n');
      }

      return buf.toString();
   }


   /**
    * Returns a String describing this model's attributes.
    *
    * @return a string describing the model's attributes
    */
   public String toString() {
      String retString;

      // Without a column map the output falls back to ObjectRowList's own form.
      if(attrColumnMap != null)
         retString = toString(attrColumnMap);
      else
         retString = super.toString();

      return retString;
   }
}
