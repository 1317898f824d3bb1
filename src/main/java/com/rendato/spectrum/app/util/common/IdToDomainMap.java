/*
 * Keeps a list of entries that each pair a CsUniqueID with a CsModelHandle, and looks up the model
 * domain for a given ID. The list is read from and written to a packed stream as a version int, an
 * entry count, and then each entry as its handle followed by its ID. cvt_to_buff and the
 * byte-array constructor use this same layout. Instances are ordered by entry count alone.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.global.CsPackedInputStream;
import com.rendato.spectrum.global.CsPackedOutputStream;
import com.rendato.spectrum.global.CsUniqueID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

///////////////////////////////////////////////////////////////////////////////
/**
 * Maps unique ids to the model domain of their model handle.
 */
public class IdToDomainMap implements Serializable, Comparable
{
   public final static int VERSION_ONE = 1; 
   
   /**
    * Domain of the null model handle; getDomainID returns it when no entry matches.
    */
   public final static long CS_NULL_DOMAIN_ID = CsModelHandle.NULL_MODEL_HANDLE.getModelDomainID();
   
   private List idToDomainMap = null;

    //////////////////////////////////////////////////////////////////////
    ///
    public IdToDomainMap()
    {
      idToDomainMap = new ArrayList();
    }
   
    //////////////////////////////////////////////////////////////////////
    ///
    public IdToDomainMap(byte[] packedArray) throws IOException
    {
       // A null or empty array yields an empty map instead of a read failure.
       if ( packedArray != null && packedArray.length != 0 )
       {
           ByteArrayInputStream bis = new ByteArrayInputStream(packedArray);
           CsPackedInputStream byteStream = new CsPackedInputStream(bis);
           unpack(byteStream);
       }
       
       // Covers the empty-array case, where unpack never ran to create the list.
       if ( idToDomainMap == null )
       {
          idToDomainMap = new ArrayList();   
       }
    }
    
    //////////////////////////////////////////////////////////////////////
    ///
    public IdToDomainMap(CsPackedInputStream byteStream) 
       throws IOException
    {
    	// Unlike the byte-array constructor, this one calls unpack directly, and unpack creates
    	// the list.
    	unpack(byteStream);
    }
    
    private void unpack( CsPackedInputStream byteStream ) throws IOException
    {
       int version_number = (int)byteStream.readUnsignedInt();
    	
      int map_count = (int)byteStream.readUnsignedInt();
      // The count is read unsigned and cast to int, so a value such as 0x80000000 wraps to
      // -2147483648 and is rejected here rather than driving the loop.
      if ( map_count < 0 )
      {
         throw new IOException("Invalid mapping count: " + map_count);
      }
      idToDomainMap = new ArrayList();
       
    	// The version is passed along, but entries are read the same way whatever its value.
    	unpackMappings( byteStream, map_count, version_number );
    }
    
    private void unpackMappings( CsPackedInputStream byteStream, int map_count,
                                 int version) throws IOException
    {
    	for ( int i=0; i < map_count; i++ )
    	{
    		IdToDomainMapInfo info = new IdToDomainMapInfo(byteStream);
      	idToDomainMap.add(info);
      }
    }

    //////////////////////////////////////////////////////////////////////
    ///
    public byte[] cvt_to_buff() throws IOException
    {
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
       CsPackedOutputStream byteStream = new CsPackedOutputStream(bos);
    	pack(byteStream);
    	// Produces bytes in the layout that the byte-array constructor reads back.
    	return bos.toByteArray();
    }
    
    private void pack( CsPackedOutputStream byteStream ) throws IOException
    {
      int version_number = VERSION_ONE;
      
       byteStream.writeInt(version_number);
       // write out the number of entries in the map
       byteStream.writeInt(idToDomainMap.size());
       
       // write out each entry as a group of { modelhandle, CsUniqueID } 
       for ( int i = 0; i < idToDomainMap.size(); i++ )
       {
         IdToDomainMapInfo info = (IdToDomainMapInfo)idToDomainMap.get(i);
         // Each entry writes its handle before its ID, the order that IdToDomainMapInfo.unpack
         // expects.
         info.pack(byteStream);
       }
    }
   
    //////////////////////////////////////////////////////////////////////
    ///
    public int get_map_count()
    {
        return idToDomainMap.size();
    }

    //////////////////////////////////////////////////////////////////////
    ///
    public long getDomainID( CsUniqueID id )
    {
      long domainID = CS_NULL_DOMAIN_ID;
      
      // A linear scan; when several entries share an ID, the first one's domain wins.
      for ( int i = 0; i < idToDomainMap.size(); i++ )
      {
         IdToDomainMapInfo info = (IdToDomainMapInfo)idToDomainMap.get(i);
         if ( info.getID().equals(id) )
         {
            domainID = info.getModelDomainID();
            break;
         }
      }
      return domainID;
    }

    //////////////////////////////////////////////////////////////////////
    /**
     * implementation of Comparable interface
     * 
     */
    public int compareTo(Object o)
    {
      int cmp = -1;
      if ( o instanceof IdToDomainMap )
      {
         IdToDomainMap other = (IdToDomainMap)o;
         // Only sizes are compared: 3 entries against 5 gives -2, and two maps of equal size
         // compare as 0 even when their entries differ. Any other kind of argument gives -1.
         cmp = idToDomainMap.size() - other.idToDomainMap.size();
      }
      return cmp;
    }

    ////////////////////////////////////////////////////////////////////
    ///
    public String toString ()
    {
      String retInfo = new String("IdToDomainMap: number of mappings: " + idToDomainMap.size() + " ");
    
    	for ( int i = 0; i < idToDomainMap.size(); i++ )
    	{
    		IdToDomainMapInfo mapInfo = (IdToDomainMapInfo)idToDomainMap.get(i);
    		retInfo += mapInfo.toString();
    		// Entries are separated by one space, with none after the last.
    		if (i != idToDomainMap.size() - 1)
    		{
    			retInfo += " ";
    		}
    	}
      
      return retInfo;
    }

   //////////////////////////////////////////////////////////////////////
   ///
   private class IdToDomainMapInfo implements Serializable
   {
      /**
       * The domain is read from this handle on each getModelDomainID call rather than stored
       * separately.
       */
      private CsModelHandle handle = null;
      private CsUniqueID id = null;
      
      public IdToDomainMapInfo (CsUniqueID uid, CsModelHandle h)
      {
         handle = h;
         id = uid;
      }
      
      public IdToDomainMapInfo(byte[] packedArray) throws IOException
      {
         if ( packedArray != null && packedArray.length != 0 )
         {
             ByteArrayInputStream bis = new ByteArrayInputStream(packedArray);
             CsPackedInputStream byteStream = new CsPackedInputStream(bis);
             unpack(byteStream);
         }
         
         // Missing parts are filled with default-constructed objects, so getID and
         // getModelDomainID have objects to work on after an empty array.
         if ( id == null )
         {
         	id = new CsUniqueID();
         }
         
         if ( handle == null )
         {
            handle = new CsModelHandle();   
         }
      }
      
      //////////////////////////////////////////////////////////////////////
      ///
      public IdToDomainMapInfo(CsPackedInputStream byteStream) 
         throws IOException
      {
    	   unpack(byteStream);
      }

      public CsUniqueID getID()
      {
         return id;
      }
      
      public long getModelDomainID()
      {
         return handle.getModelDomainID();
      }
      
      private void pack( CsPackedOutputStream byteStream ) throws IOException
      {
         handle.pack( byteStream );
         id.pack(byteStream);
      }
      
      private void unpack( CsPackedInputStream byteStream ) throws IOException
      {
         // Reads the handle before the ID, mirroring pack; reading in the other order would
         // misread this entry and every entry after it.
         handle = new CsModelHandle(byteStream);
         id = new CsUniqueID(byteStream);
      }
      
      ////////////////////////////////////////////////////////////////////
      ///
      public String toString ()
      {
        return "IdToDomainMapInfo: " + 
            "model domain id: " + handle.toString() + 
            " alarm or event id: " + id;
      }
   
   }
   
}
