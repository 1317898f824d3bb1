package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeObjectList;
import com.rendato.spectrum.app.util.common.CsOIDValue;
import com.rendato.spectrum.app.util.common.CsOIDValueList;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.global.CsObjectID;
import com.rendato.util.ObjectRowList;

import java.util.HashSet;
import java.util.Set;

/**
 * An AttributeTableModel that exposes a table of data made up from a collection of
 * CsOIDValueList objects.
 * <br><br>
 * This table model creates objects derived from the ObjectRowList for
 * use with it's RowMap.  The rows in the table are keyed by the object ID
 * of each entry in the lists.  The created objects provide read/write access
 * to the fields in the row.
 * <br><br>
 * This class has no business knowing about the CsOIDList objects infrastructure
 * and therefore shouldn't.  Directly reference the underlying AttributeObjectList
 * objects in the row when reading and writing.
 *
 */
public class OIDValueListTableModel extends AbstractAttributeTableModel
{
   /**
    * Row IDs seen during the current resetTable pass. It is also the lock that keeps resetTable
    * calls from interleaving.
    */
   private Set testSet;

   /** Object ID that gives every empty ID its own identity. */
   private static class RowObjectID extends CsObjectID
   {     
      /**
       * Shared by all instances. It is pre-incremented, so the first key handed out is 1 and 0
       * marks a non-empty OID.
       */
      static int COUNTER = 0;
      
      int key;
      
      RowObjectID(CsObjectID oid)
      {
         super(oid);

         // Each OID with no terms gets a fresh key. Without it, all empty OIDs would compare equal
         // and collapse into one row.
         if (get_term_count() == 0)
            key = ++COUNTER;
      }
      
      public int hashCode()
      {
         // Matches equals: empty IDs hash by key, and the rest hash as a CsObjectID.
         return get_term_count() > 0 ? super.hashCode() : key;
      }

      public boolean equals(Object obj)
      {
         boolean result = false;

         if (obj instanceof RowObjectID)
         {
            RowObjectID other = (RowObjectID) obj;

            // Two empty IDs are equal only when their keys match. A RowObjectID newly built from
            // an empty OID therefore never matches an existing row.
            if (get_term_count() == 0 && other.get_term_count() == 0)
            {
               result = key == other.key;
            }
            else
            {
               result = super.equals(obj);
            }
         }
         else
         {
            // A plain CsObjectID is compared with the superclass rules, so it can match a
            // non-empty RowObjectID.
            result = super.equals(obj);
         }

         return result;
      }
   }


   /** Creates a new parameter table model */
   public OIDValueListTableModel()
   {
      this(null);
   }

   /** Creates a new parameter table model that accepts an application context */
   public OIDValueListTableModel(ApplicationContext context)
   {
      super(new AttributeColumnMap());

      // A null context is replaced with a default one.
      if (context == null)
         context = new DefaultApplicationContext();

      try
      {
         AttributeConfig attrConfig;

         attrConfig  = (AttributeConfig)
                       ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig",
                                                        "application",
                                                        context);

         attrColumnMap.setAttrConfig(attrConfig);
      }
      catch(Throwable e)
      {
         e.printStackTrace();
      }
      
      testSet = new HashSet();
   }

   public void resetColumn(CsOIDValueList list, int attrID)
   {
      resetColumn(list, attrID, null);
   }

   private void resetColumn(CsOIDValueList list, int attrID, Set oidTestSet)
   {
      int columnIndex;
      columnIndex = attrColumnMap.getColumnIndex(attrID);

      // Add the column if it doesn't exist yet
      if (columnIndex < 0)
      {
         // The new column takes the value type of the list that first introduces the attribute.
         // The index is read again after the add.
         attrColumnMap.add(attrID, list.getValueType());
         attrIDList = attrColumnMap.getAttributeList();
         columnIndex = attrColumnMap.getColumnIndex(attrID);
      }

      // Create or update a row for each entry in the list
      for (int i = 0; i < list.get_node_count(); i++)
      {
         CsOIDValue value = list.get_node(i);
         RowObjectID  oid   = new RowObjectID(value.get_oid());

         // Only resetTable passes a set. The public overload adds and updates rows but never
         // removes any.
         if (oidTestSet != null)
            oidTestSet.add(oid);
         
         OIDObjectRowList row = (OIDObjectRowList) getRowAt(getRowById(oid));

         // A null row means no row exists yet for this ID, so one is created and added.
         if (row == null)
         {
            row = new OIDObjectRowList(attrColumnMap, oid);
            addRow(row);
         }

         // A row keeps whatever it already held in columns whose lists do not mention its ID.
         row.setValueByAttrID(attrID, value.get_value());
      }
   }

   public void resetTable(AttributeObjectList source, int[] attrs)
   {
      // Collecting IDs and pruning rows happen under one lock, so a concurrent reset cannot remove
      // rows another pass just added.
      synchronized (testSet)
      {
         testSet.clear();
         for (int i = 0; i < attrs.length; i++)
         {
            Object value = source.getValueByAttrID(attrs[i]);

            // Attributes whose value is not a CsOIDValueList, including null, add no column and
            // mark no rows as present.
            if (value instanceof CsOIDValueList)
            {
               CsOIDValueList list = (CsOIDValueList) value;
               resetColumn(list, attrs[i], testSet);
            }
         }

         // Remove all rows of the table that aren't represented in the lists
         for (int r = getRowCount()-1; r >= 0; r--)
         {
            CsObjectID oid = (CsObjectID) getIdByRowIndex(r);
            // Membership uses RowObjectID equality. A row keyed by an empty OID survives only if
            // its own ID object was added this pass, so such rows are replaced on every reset.
            if (!testSet.contains(oid))
               removeRow(oid);
         }
      }

      // Fired on every reset, even when no row or column changed.
      fireTableStructureChanged();
   }

   /** AttributeObjectList derived class for use as a rows within this table. */
   public static class OIDObjectRowList extends ObjectRowList implements AttributeObjectList
   {
      private AttributeColumnMap attrColumnMap;

      public OIDObjectRowList(AttributeColumnMap attrColumnMap,
                              CsObjectID         oid)
      {
         super(oid);

         // The map is shared with the table, so columns added later are visible to existing rows.
         this.attrColumnMap = attrColumnMap;
      }

      /** Construct an instance with no attribute column map. */
      public OIDObjectRowList(CsObjectID oid)
      {
         // With no map, getValueByAttrID returns null, setValueByAttrID does nothing and isValid
         // is false.
         super(oid);
      }

      /** Construct an instance with given intial capacity of columns and no attribute column map. */
      public OIDObjectRowList(int initialCapacity)
      {
         super(initialCapacity);
      }

      public OIDObjectRowList(CsObjectID oid, int initialCapacity)
      {
         super(oid, initialCapacity);
      }

      /** Returns the row identifier as an object ID. */
      public CsObjectID getOID()
      {
         return (CsObjectID) rowIdentifier;
      }

      /** Sets the row identifier. */
      public void setOID(CsObjectID oid)
      {
         super.rowIdentifier = oid;
      }

      /** {@inheritDoc} */
      public Object getValueByAttrID(int attrID)
      {
         Object retObject = null;

         if (attrColumnMap != null)
         {
            int colIndex = attrColumnMap.getColumnIndex(attrID);

            // An attribute with no column reads as null, the same as an empty cell.
            if (colIndex != (-1))
               retObject = getAt(colIndex);
         }

         return (retObject);
      }

      /** {@inheritDoc}
       * NOTE: you cannot set an attribute value that has no column in the column map. */
      public void setValueByAttrID(int attrID, Object value)
      {
         if (attrColumnMap != null)
         {
            int colIndex = attrColumnMap.getColumnIndex(attrID);

            if (colIndex >= 0)
            {
               // NOTE!  We do not check to see if this attribute is editable!
               // The attribute list is just a holder for data with more attributes
               // than what may be configured for this table.
               setAt(colIndex, value);
            }
         }
      }

      public boolean isEditable(int attrID)
      {
         // Every attribute is read-only, whatever the column.
         return false;
      }

      public boolean isValid()
      {
         return (attrColumnMap != null);
      }

      public String toString(Object columnMapper)
      {
         // Uses the mapper passed in, not the row's own map. It must be an AttributeColumnMap.
         AttributeColumnMap attrColumnMap = (AttributeColumnMap) columnMapper;
         StringBuffer buf = new StringBuffer(100);

         // rowIdentifier must be non-null here.
         buf.append("OID " + rowIdentifier.toString() + ", index " + rowIndex + "\n");

         for (int i = 0; i < attrColumnMap.size (); i++)
         {
            AttributeColumn column = attrColumnMap.get(i);

            buf.append("    ");
            buf.append("Attribute: "+ Attribute.toString(column.getAttrID()) + " = ");

            Object value = getAt(column.getColumnIndex());
            buf.append(value).append("\n");
         }

         return (buf.toString());
      }
   }
}
