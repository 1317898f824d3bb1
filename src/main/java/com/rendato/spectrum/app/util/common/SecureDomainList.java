/*
 * Keeps SecureDomain objects in an ordered Vector, in which addSecureDomain skips any value equal
 * to one already present. Matching relies on SecureDomain.equals. clone copies each domain deeply.
 * equals compares two lists by membership in both directions and ignores order.
 */
package com.rendato.spectrum.app.util.common;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class SecureDomainList implements Cloneable, Serializable  {
   private Vector secureDomainList;

    public SecureDomainList() {
        super();
        // Starts with room for one entry, and the Vector grows as domains are added.
        secureDomainList = new Vector(1);
    }

    public final int size()
    {
        return secureDomainList.size();
    }

    /**
     * Returns the index of an equal existing entry instead of adding a second copy. Example: with
     * [A, B], adding a copy of B returns 1 and leaves the size at 2, while adding C returns 2.
     */
    public final int addSecureDomain(SecureDomain sd) 
    {
        int retval;
        retval = secureDomainList.indexOf(sd);
        if(retval == -1){
            secureDomainList.addElement(sd);
            retval = secureDomainList.size()-1;
        }
	return retval;
    }

   
   /**
    * Entries equal to ones already here are skipped, so merging a list with itself changes
    * nothing.
    */
   public final void addSecureDomains(SecureDomainList sdl) {
       int numSecureDomains = sdl.size();
       for(int i=0; i < numSecureDomains; i++)
           this.addSecureDomain(sdl.getSecureDomain(i));
   }


    public final boolean removeSecureDomain(SecureDomain sd) 
    {
        // Removes only the first equal element, and returns false when there is none.
        return secureDomainList.removeElement(sd);
    }


   /**
    * Does no duplicate check, and the index must lie in 0 to size-1, or Vector throws
    * ArrayIndexOutOfBoundsException.
    */
   public final void replaceSecureDomain(Object obj, int index) {
      secureDomainList.setElementAt(obj, index);
    }


    public final void removeAllSecureDomains()
    {
        secureDomainList.removeAllElements();
    }

    public final boolean contains(SecureDomain sd) 
    {
        return secureDomainList.contains(sd);
    }

   public final int indexOf(SecureDomain sd) 
   {
      return secureDomainList.indexOf(sd);
   }


   public final SecureDomain getSecureDomain(int index) 
   {
      SecureDomain ret = null;
      // An index at or beyond the size returns null instead of throwing.
      if(index < secureDomainList.size() ) 
	  ret = (SecureDomain) secureDomainList.elementAt(index);
      return ret; 
   }


   public final Object clone() 
   {
     SecureDomainList ret_list = new SecureDomainList();
       
     Enumeration e = secureDomainList.elements();
     SecureDomain sd;
     SecureDomain sdToAdd;
     while ( e.hasMoreElements() ) {
       sd = (SecureDomain) e.nextElement();
       // Each domain is cloned, so later changes to the copy's domains do not reach this list.
       sdToAdd = (SecureDomain) sd.clone();
       ret_list.addSecureDomain(sdToAdd);
     }

     return ret_list;
   }


   public final boolean equals(Object in_list) {

      if (!(in_list instanceof SecureDomainList)) return false;
      SecureDomainList sd_list = (SecureDomainList) in_list;

      // Equal sizes plus mutual containment make the order irrelevant. Example: [A, B] equals [B,
      // A].
      if(this.size() != sd_list.size()) return false;

      Enumeration e = secureDomainList.elements();
      while ( e.hasMoreElements() ) {
         if(sd_list.contains( (SecureDomain)e.nextElement()) == false) return false;
      }

      for(int i = 0; i < sd_list.size(); i++) {
          SecureDomain sd_domain = sd_list.getSecureDomain(i);
          if(secureDomainList.contains( sd_domain ) == false) return false;
      }

      return true;
   }


   public final String toString() 
   {
      StringBuffer buffer = new StringBuffer();
      Enumeration e = secureDomainList.elements();
      while ( e.hasMoreElements() ) {
         // Each domain's lines are wrapped in a leading and a trailing newline.
         buffer.append("\n" + e.nextElement().toString() + "\n");
      }
      return buffer.toString();
   }

}
