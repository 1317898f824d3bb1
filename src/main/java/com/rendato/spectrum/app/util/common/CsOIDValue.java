/*
 * Pairs an object ID with an arbitrary value. Equality and hashing look only at the oid, so two
 * pairs with the same oid but different values count as equal. A null oid is allowed and equals
 * only another null oid. The value field is public and can also be changed through set_value.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.global.CsObjectID;

import java.io.Serializable;

public class CsOIDValue implements Serializable
{
 	private CsObjectID oid;
 	public Object value;
 	
 	
 	public CsOIDValue() {
 		this(null,null);
 	}
 	
 	public CsOIDValue(CsObjectID newOID, Object newValue) {
 		this.oid = newOID;
 		this.value = newValue;
 	}
 	
 	/***********************************************************************
 	 * Copy constructor.
 	 ***********************************************************************/
 	protected CsOIDValue (CsOIDValue other) {
 		this(other.oid, other.value);
 	}
 	
 	/**
 	 * Builds the clone through the copy constructor rather than super.clone, so the new pair
 	 * refers to the same oid and value objects as this one.
 	 */
 	public Object clone () {
 		return new CsOIDValue(this);
 	}
 	
 	/***********************************************************************
 	 * Hash code is based on the oid only.
 	 ***********************************************************************/
 	public int hashCode()
 		{ return (this.oid != null? this.oid.hashCode(): 0); }
 	
 	
 	/***********************************************************************
 	 * Two values are equal when their oids are equal.
 	 ***********************************************************************/
 	public boolean equals ( final Object o ) {
 		boolean same = false;
 	
 		if ( o instanceof CsOIDValue ) {
 			CsObjectID otherOID = ((CsOIDValue)o).get_oid();
 			// Two null oids count as equal; the values are never compared.
 			if ( (this.oid == null && otherOID == null) ||
 				(this.oid != null && otherOID != null && this.oid.equals(otherOID)) )
 				same = true;
 		}
 		return same;
 	}
 	
  	public void set_oid(CsObjectID newOID) {
  		this.oid = newOID;
  	}
  	
   	
 	/**
 	 * Returns false when either argument is null, even when both are, and otherwise compares by
 	 * oid alone through equals.
 	 */
 	static public boolean comp_oid(CsOIDValue node1, CsOIDValue node2) {
 		boolean same = false;
 			
 		if(node1 != null && node2 != null)
 			same = node1.equals(node2);
 		
 		return same;
	}	
  	public CsObjectID get_oid() {
  		return this.oid;
  	}
  	public void set_value(Object newValue) {
  		this.value = newValue;
  	}
  	
  	public Object get_value() {
  		return this.value;
  	}
  	


 	
 	 public String toString() {
     	 StringBuffer sb = new StringBuffer();
     	 sb.append(oid == null? "null oid": oid.toString()).append ("  ==>  ")
     	 .append( value == null ? "null" : value.toString() );
     	 return sb.toString();
     }

	
}
