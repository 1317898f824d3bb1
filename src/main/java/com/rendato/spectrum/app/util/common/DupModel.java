/*
 * Extends Model with two sorted arrays of CsModelHandle kept as pseudo attribute values: one list
 * of duplicate handles and one list of child handles. The constructor registers both pseudo
 * attributes in the column map. Given a source model, it also copies that model's values and
 * records its handle as the first duplicate. Each change reads the current array, builds a new one
 * and stores it back while holding the object's lock. Adds sort the result so the lookup methods
 * can binary search it. Equality and hashing follow the value of the key attribute chosen at
 * construction.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class DupModel extends Model
{
   /**
    * Attribute ID whose stored value identifies this model; getID, equals and hashCode all read
    * the value kept under it.
    */
   private int keyAttrID; 

   public DupModel( int keyAttrID, AttributeColumnMap acm )
   {
      this( null, keyAttrID, acm );
   }

   public DupModel( Model m, int keyAttrID, AttributeColumnMap acm )
   {
      super( 0 );
      this.keyAttrID = keyAttrID;
      // duplicate handles and duplicate children attributes
      acm.add(AttributeID.PSEUDO_DUPLICATE_LIST);
      acm.add(AttributeID.PSEUDO_DUPMODEL_CHILD_LIST);
      // The caller's map has gained both pseudo attributes before it is installed, so the map
      // passed in is changed as well.
      setAttrColumnMap( acm );
      if ( m != null )
      {
         // The source model's handle becomes the first entry of the duplicate list once its values
         // are copied.
         addAll( m );
         addDuplicateMH( m.getMH() );
      }
   }
   
   // Returns this object's duplicate list
   public CsModelHandle[] getDuplicates() {
      return (CsModelHandle[] ) getValueByAttrID(AttributeID.PSEUDO_DUPLICATE_LIST);
   }
   
   public boolean addChild( CsModelHandle child ) {
      boolean added = true;
      synchronized( this ) {
         CsModelHandle[] oldCA =
            (CsModelHandle[]) getValueByAttrID( AttributeID.PSEUDO_DUPMODEL_CHILD_LIST );
         CsModelHandle[] ca = null;
         if ( oldCA != null ) {  // add to existing array
            // Going through a HashSet drops a child that is already present. In that case set.add
            // returns false, ca stays null and the stored array is left as is.
            HashSet set = new HashSet( Arrays.asList( oldCA ) );
            added = set.add( child );
            if ( added == true ) {
               ca = new CsModelHandle[ set.size() ];
               ca = (CsModelHandle[]) set.toArray( ca );
               // Sorting keeps the order that the binary search in containsChild depends on.
               Arrays.sort( ca );
            }
         } else { 
            // no existing childen, just add the one we're given
            ca = new CsModelHandle[]{ child };
         }
         if ( ca != null ) {
            setValueByAttrID( AttributeID.PSEUDO_DUPMODEL_CHILD_LIST, ca );
         }
      }
      return added;
   }
   
   public boolean removeChild( CsModelHandle child ) {
      boolean removed = false;
      synchronized ( this ) {
         CsModelHandle[] oldCA =
            (CsModelHandle[]) getValueByAttrID( AttributeID.PSEUDO_DUPMODEL_CHILD_LIST );
         if ( oldCA != null ) {
            List list = new ArrayList( Arrays.asList( oldCA ) );
            // Removal keeps the order of the remaining children, so a sorted array stays sorted
            // without a re-sort. A child that is not present leaves the attribute untouched and
            // returns false.
            if ( list.remove( child ) ) {
               CsModelHandle[] mha = new CsModelHandle[ list.size() ];
               setValueByAttrID( AttributeID.PSEUDO_DUPMODEL_CHILD_LIST, list.toArray( mha ) );
               removed = true;
            }
         }
      }
      return removed;
   }
   
   // Is this model handle in our list?
   public boolean containsDupMH( CsModelHandle mh ) {
      synchronized ( this ) {
         Object[] oa = (Object[])getValueByAttrID( AttributeID.PSEUDO_DUPLICATE_LIST );
         if ( oa != null ) {
            // Binary search depends on the sorted order that addDuplicateMH builds and
            // removeDuplicateMH preserves.
            return Arrays.binarySearch( oa, mh ) >= 0;
         } else {
            return false;
         }
      }
   }

   // Is this model handle a child
   public boolean containsChild( CsModelHandle mh) {
      synchronized ( this ) {
         Object[] oa = (Object[])getValueByAttrID( AttributeID.PSEUDO_DUPMODEL_CHILD_LIST );
         if ( oa != null ) {
            return Arrays.binarySearch( oa, mh ) >= 0;
         } else {
            return false;
         }
      }
   }

   //  Returns the key attribute ID used to determine if handle is a duplicate
   public int getKeyAttrID() {
      return keyAttrID;
   }
   
   // Returns the the key attribute for this Dupmodel's handle
   public Object getID() {
      return getValueByAttrID( keyAttrID );
   }
   
   // Returns an array of all the domain id's for the Devices in this DupModel 
   public long[] getDomainIDs() {
      long[] doms = null;
      synchronized( this ) {
         CsModelHandle[] da = (CsModelHandle[]) getValueByAttrID( AttributeID.PSEUDO_DUPLICATE_LIST );
         if ( da != null ) {
            // Gives one domain ID per duplicate, in the sorted order of the duplicate list, or
            // null rather than an empty array when no list is stored.
            doms = new long[da.length];
            for ( int i = 0; i < da.length; i++ ) {
               doms[i] = da[i].getModelDomainID();
            }
         }
      }
      return doms;
   }

   // Adds a handle as a duplicate for this device, keeping the list sorted
  public void addDuplicateMH( CsModelHandle mh )
   {
      synchronized ( this )
      {
         CsModelHandle[] oldDA = (CsModelHandle[]) getValueByAttrID( AttributeID.PSEUDO_DUPLICATE_LIST );
         CsModelHandle[] da = null;
         if (oldDA != null) {
            HashSet dupSet = new HashSet( Arrays.asList( oldDA ) );
            // Adding a handle that is already in the list changes nothing, but a freshly sorted
            // copy is still stored.
            dupSet.add( mh );
            da = new CsModelHandle[ dupSet.size() ];
            da = (CsModelHandle[]) dupSet.toArray( da );
            Arrays.sort( da );
         }
         else {
            da = new CsModelHandle[] { mh };
         }
        setValueByAttrID( AttributeID.PSEUDO_DUPLICATE_LIST, da );
      }
   }
   
   public boolean removeDuplicateMH( CsModelHandle mh ) {
      boolean ok = false;
      synchronized( this ){
         CsModelHandle[] oldDA = (CsModelHandle[]) getValueByAttrID( AttributeID.PSEUDO_DUPLICATE_LIST );
         if (oldDA != null ) {
            List list = new ArrayList( Arrays.asList( oldDA ) );
            // ok stays false when the handle is absent or there is no list, and the attribute is
            // then not rewritten.
            if ( list.remove( mh ) ) {
               ok = true;
               CsModelHandle[] mha = new CsModelHandle[ list.size() ];
               setValueByAttrID( AttributeID.PSEUDO_DUPLICATE_LIST,
               list.toArray( mha ) );
            }
         }
      }
      return ok;
   }
   // Remove the children having the args domainID. We return an array of
   // removed handles.
   public CsModelHandle[] removeDomainChildren( long domID ) {
      CsModelHandle[] handles;
      synchronized ( this ) {
         boolean changed = false;
         List removed = new ArrayList();
         CsModelHandle[] oldCA =
            (CsModelHandle[]) getValueByAttrID( AttributeID.PSEUDO_DUPMODEL_CHILD_LIST );
         List list = null;
         if ( oldCA != null ) {
            list = new ArrayList( Arrays.asList( oldCA ) );
            // Example: children in domains 1, 2 and 1 with domID 1 leave only the domain-2 handle
            // stored and return the two domain-1 handles.
            Iterator it = list.iterator();
            while ( it.hasNext() ) {
               CsModelHandle mh = (CsModelHandle)it.next();
               if ( mh.getModelDomainID() == domID ) {
                  removed.add( mh );
                  it.remove();
                  changed = true;
               }
            }
         }
         // The attribute is rewritten only when at least one child matched. list is non-null here
         // because changed can only be set inside the oldCA branch.
         if ( changed ) {
            CsModelHandle[] mha = new CsModelHandle[ list.size() ];
            setValueByAttrID( AttributeID.PSEUDO_DUPMODEL_CHILD_LIST, list.toArray( mha ) );
         }

         // Returns an array in every case; it is empty when nothing matched or no child list
         // exists.
         CsModelHandle[] ra = new CsModelHandle[ removed.size() ];
         handles = (CsModelHandle[])removed.toArray( ra );
      }
      return handles;
   }

   public boolean anyDuplicates()
   {
      synchronized ( this )
      {
         CsModelHandle[] oldDA = (CsModelHandle[]) getValueByAttrID( AttributeID.PSEUDO_DUPLICATE_LIST );
         // An empty array, such as the one left after removing the last duplicate, counts as no
         // duplicates.
         return oldDA != null && oldDA.length > 0;
      }
   }
   
   /**
    * These override the superclass hashCode/equals methods so that two
    * DupModel objects are equal when they have the same key attribute value
    */
   public int hashCode()
   {
      Object id = getID();
      return id != null ? id.hashCode() : 0;
   }

   public boolean equals( Object o )
   {
      boolean result = false;
      if ( o instanceof DupModel )
      {
         Object thisID = getID();
         Object otherID = ((DupModel)o).getID();
         // A null key value is equal only to the same object, and it hashes
         // to 0.
         result =  o == this || ( thisID != null && otherID != null && thisID.equals( otherID ) );
      }
      return result;
   }

   
}
