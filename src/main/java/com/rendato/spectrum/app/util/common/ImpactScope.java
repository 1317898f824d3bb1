/*
 * Keeps a list of impact entries and converts it to and from a packed byte form. Each entry holds
 * a type code, a severity and a list of model handles. Unpacking reads a version short and an
 * entry count, then each entry's type, severity and model list, and can keep only the listed
 * types; packing writes the same layout as version 1. add_model and rem_model keep each entry's
 * severity in step with its models, and drop an entry once its last model is removed. Lookups by
 * type use private helpers that match on the type alone, and scopes compare by their summed
 * severity.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.global.CsPackedInputStream;
import com.rendato.spectrum.global.CsPackedOutputStream;
import com.rendato.spectrum.global.CsULongList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.BooleanHolder;

public class ImpactScope implements Comparable, Serializable {

   /**
    * One instance is shared by every user of this constant, so models added to it through
    * add_model are seen by all of them.
    */
   public static final ImpactScope EMPTY_IMPACT_SCOPE = new ImpactScope();

   public static final int VERSION_ONE = 0x0001;

   /**
    * Starts null; every constructor leaves it holding a list, and the byte-array constructor
    * relies on the check at 45 for this.
    */
   private List impactTypeList = null;


   public ImpactScope() {
      impactTypeList = new ArrayList();
   }

   public ImpactScope(byte [] packedArray)
                throws IOException {

      this(packedArray, null);
   }

   public ImpactScope(byte [] packedArray, long[] showOnlyTypes)
                throws IOException {

      // A null or empty array skips unpacking and yields an empty scope, whereas fromByteArray
      // returns null for the same input.
      if (packedArray != null && packedArray.length != 0) {
         ByteArrayInputStream bis = new ByteArrayInputStream(packedArray);
         CsPackedInputStream byteStream = new CsPackedInputStream(bis);

         unpack(byteStream, showOnlyTypes);
      }
      if (impactTypeList == null)  impactTypeList = new ArrayList();
   }

   public ImpactScope(CsPackedInputStream byteStream)
                throws IOException {

      this(byteStream, null);
   }

   public ImpactScope(CsPackedInputStream byteStream, long[] showOnlyTypes)
                throws IOException {

      unpack(byteStream, showOnlyTypes);
   }

   private void unpack(CsPackedInputStream byteStream, long[] showOnlyTypes)
                throws IOException {

      // The header is an unsigned short version and then an unsigned int entry count; unpackTypes
      // reads the entries that follow.
      int version_number = (int) byteStream.readUnsignedShort();
      int vc_count = (int) byteStream.readUnsignedInt();

      // Sized to the count in the header, though filtering can leave fewer entries in the list.
      impactTypeList  =  new ArrayList(vc_count);
      unpackTypes(byteStream, vc_count, showOnlyTypes, version_number);
   }

   private void unpackTypes(CsPackedInputStream byteStream, int vc_count, long[] showOnlyTypes, int version)
                throws IOException {

      for (int i = 0; i < vc_count; i++) {
         // Add a new ScopeEntity for each entry in the packed_array
         long impactType = byteStream.readUnsignedInt();
         ScopeEntity unpacked_scope = new ScopeEntity(impactType);

         long severity = byteStream.readUnsignedInt();
         unpacked_scope.setImpactSeverity(severity);

         CsULongList models = new CsULongList(byteStream);
         unpacked_scope.setModels(models);

         if (version == 2) {
            // version 2 carries an extra list that is read and discarded
            new CsULongList(byteStream);
         }

         // only add the current entry if the impact type should be shown
         boolean addToList = true;
         // Every entry is read from the stream whether it is kept or not, so the stream stays
         // positioned on entry boundaries. A null filter keeps all entries and an empty array
         // keeps none; with a filter of {5} and packed types 3 and 5, only type 5 is kept.
         if (showOnlyTypes != null) {
            addToList = false;
            for (int k = 0; k < showOnlyTypes.length; k++) {
               if (impactType == showOnlyTypes[k]) {
                  addToList = true;
                  break;
               }
            }
         }
         if (addToList) impactTypeList.add(unpacked_scope);
      }
   }

   public byte[] cvt_to_buff() throws IOException {

      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      CsPackedOutputStream byteStream = new CsPackedOutputStream(bos);

      pack(byteStream);

      return bos.toByteArray();
   }

   private void pack(CsPackedOutputStream byteStream) throws IOException {

      // Output always carries version 1, so no extra list is written, even when the scope was read
      // from version 2 data.
      int version_number = VERSION_ONE;
      byteStream.writeShort(version_number);
      byteStream.writeInt(impactTypeList.size());

      int listSize = impactTypeList.size();
      for (int i = 0; i < listSize; i++) {
         ScopeEntity se = (ScopeEntity) impactTypeList.get(i);
         // The casts keep the low 32 bits, and unpack reads them back as unsigned ints, so values
         // from 0 to 4294967295 survive a round trip.
         byteStream.writeInt((int) se.getImpactType());
         byteStream.writeInt((int) se.getImpactSeverity());
         se.getModels().pack(byteStream);
      }
   }

   public int get_impact_count() {
      return impactTypeList.size();
   }

   public CsULongList get_impact_types() {

      CsULongList types = new CsULongList();
      int listSize = impactTypeList.size();
      for (int i = 0; i < listSize; i++) {
         ScopeEntity se = (ScopeEntity) impactTypeList.get(i);
         types.add_tail(se.getImpactType());
      }
      return types;
   }

   public long get_impact_type_by_index(int index) {

      long type = -1;
      ScopeEntity se = null;
      // An index at or beyond the list size leaves se null, so -1 is returned.
      if (impactTypeList.size() > index) {
         se = (ScopeEntity) impactTypeList.get(index);
      }
      if (se != null) {
         type = se.getImpactType();
      }
      return type;
   }

   public long get_severity_by_type(long impactType) {

      // -1 marks a type that has no entry.
      long severity = -1;
      ScopeEntity se = get_scope_by_type(impactType);
      if (se != null) severity = se.getImpactSeverity();

      return severity;
   }

   public long get_severity_by_index(int index) {

      long severity = -1;
      ScopeEntity se = null;
      if (impactTypeList.size() > index) {
         se = (ScopeEntity) impactTypeList.get(index);
      }
      if (se != null) {
         severity = se.getImpactSeverity();
      }
      return severity;
   }

   public long get_total_impact_severity() {

      // An empty scope sums to 0; entries with severities 3 and 5 give 8.
      long total_severity = 0;
      int listSize = impactTypeList.size();
      for (int i = 0; i < listSize; i++) {
         ScopeEntity se = (ScopeEntity) impactTypeList.get(i);
         total_severity += se.getImpactSeverity();
      }
      return total_severity;
   }

   public CsULongList get_models_by_type(long impactType) {

      // Returns null when the type is absent; otherwise it returns the list object the entry
      // itself holds, so changes made to it are seen by the scope.
      CsULongList model_list = null;
      ScopeEntity se = get_scope_by_type(impactType);
      if (se != null) {
         model_list = se.getModels();
      }
      return model_list;
   }

   public CsULongList get_model_list_by_index(int index) {

      CsULongList model_list = null;
      ScopeEntity se = null;
      if (impactTypeList.size() > index) {
         se = (ScopeEntity) impactTypeList.get(index);
      }
      if (se != null) {
         model_list = se.getModels();
      }
      return model_list;
   }

   public boolean find_model_in_type(long impactType, int modelID, long domainID) {
      // only checks whether the impact type is present; the model is not compared
      boolean found_model = false;
      ScopeEntity se = get_scope_by_type(impactType);
      if (se != null)  {
         found_model = true;
      }
      return found_model;
   }

   public void add_model(long impactType, int modelID, long domainID, long criticality) {
      ScopeEntity se = get_scope_by_type(impactType);
      // The stored handle is the bitwise OR of modelID and domainID, and rem_model builds it the
      // same way so removal matches what was added; modelID 0x10 with domainID 0x100 gives 0x110.
      long mh = modelID | domainID;

      // A missing type gets a new entry with severity 0, and criticality is then added to it, so
      // two adds with 3 and 5 leave severity 8.
      if (se == null) {
         se = new ScopeEntity(impactType);
         impactTypeList.add(se);
      }
      se.getModels().add_tail(mh);
      se.incrementImpactSeverity(criticality);
   }

   public void rem_model(long impactType, int modelID, long domainID, long criticality) {

      ScopeEntity se = get_scope_by_type(impactType);
      long mh = modelID | domainID;
      
      if (se != null) {
         CsULongList models = se.getModels();
         // Nothing changes when the type has no entry or rem_by_value does not report the handle
         // as removed.
         if (models.rem_by_value(mh)) {
            // Removing the last model drops the whole entry, and its severity with it; otherwise
            // only the given criticality is subtracted.
            if (models.get_count() == 0) {
               remove_scope_type(impactType);
            } else {
               se.decrementImpactSeverity(criticality);
            }
         }
      }
   }

   /**
    * Orders scopes by their total severities.
    */
   public int compareTo(Object other) {

      long mine = get_total_impact_severity();
      long theirs = ((ImpactScope) other).get_total_impact_severity();
      // Comparing the values, instead of subtracting them and narrowing the long difference to
      // int, keeps the sign of the result correct.
      return (mine < theirs) ? -1 : ((mine == theirs) ? 0 : 1);
   }

   public String toString() {
      StringBuffer sb = new StringBuffer();
      toString(sb, "");
      return sb.toString();
   }

   public void toString(StringBuffer sb, String indent) {
      int listSize = impactTypeList.size();
      for (int i = 0; i < listSize; i++) {
         ScopeEntity se = (ScopeEntity) impactTypeList.get(i);
         sb.append('\n');
         sb.append(indent).append("Impact Type: ").append("0x").append(Long.toHexString(se.getImpactType())).append('\n');
         sb.append(indent).append("Severity:    ").append(Long.toString(se.getImpactSeverity())).append('\n');
         sb.append(indent).append("Models:      ");
         CsULongList models = se.getModels();
         if (models != null) {
            BooleanHolder error = new BooleanHolder();
            long model_handle = models.get_first(error);
            int count = 0;
            while (!error.value) {
               // Every eighth handle after the first starts a new line, indented by indent plus
               // twelve spaces; with ten handles, eight go on the first line and two on the
               // second.
               if ((count % 8) == 0 && count != 0) sb.append('\n').append(indent)
                                                     .append("            0x")
                                                     .append(Long.toHexString(model_handle));
               else sb.append("0x").append(Long.toHexString(model_handle));

               model_handle = models.get_next(error);
               // The separator is added only when another handle follows, so the last handle has
               // none, while a wrapped line ends in ", ".
               if (!error.value) sb.append(", ");

               count++;
            }
         }
      }
   }

   /**
    * Uses a local key and relies on ScopeEntity.equals comparing only the impact type.
    */
   private synchronized void remove_scope_type(long impactType) {
      ScopeEntity scopeKey = new ScopeEntity(impactType);
      int index = impactTypeList.indexOf(scopeKey);
      if (index >= 0) {
         impactTypeList.remove(index);
      }
   }

   private synchronized ScopeEntity get_scope_by_type(long impactType) {
      ScopeEntity ret_se = null;
      ScopeEntity scopeKey = new ScopeEntity(impactType);
      // indexOf uses ScopeEntity.equals, so the first entry with the same type is the one
      // returned.
      int index = impactTypeList.indexOf(scopeKey);
      if (index >= 0) {
         ret_se = (ScopeEntity) impactTypeList.get(index);
      }
      return ret_se;
   }

   public static ImpactScope fromByteArray(byte[] packedArray, long[] showOnlyTypes)
                             throws IOException  {
      ImpactScope is = null;
      // Returns null for a null or empty array or a zero count; otherwise it returns a new scope
      // holding only the entries that pass the filter.
      if (packedArray != null && packedArray.length != 0) {
         ByteArrayInputStream bis = new ByteArrayInputStream(packedArray);
         CsPackedInputStream byteStream = new CsPackedInputStream(bis);

         int version_number = (int) byteStream.readUnsignedShort();
         int vc_count = (int) byteStream.readUnsignedInt();
         if (vc_count > 0) {
            is = new ImpactScope();
            is.unpackTypes(byteStream, vc_count, showOnlyTypes, version_number);
         }
      }
      return is;
   }


   /**
    * Equality and hashing use only impactType, which lets the lookups find an entry with a freshly
    * built key; changing impactType on an entry already in the list changes which lookups find it.
    */
   static class ScopeEntity implements Serializable {
      long impactType;
      long impactSeverity;
      CsULongList models = null;

      public ScopeEntity(long impactType) {
         this.impactType = impactType;
         this.impactSeverity = 0;
         models = new CsULongList();
      }
      public long getImpactType()        { return impactType; }
      public void setImpactType(long impactType) { this.impactType = impactType; }
      public long getImpactSeverity()    { return impactSeverity; }
      public void setImpactSeverity(long impactSeverity) {
         this.impactSeverity = impactSeverity;
      }
      public void incrementImpactSeverity(long criticality) {
         impactSeverity += criticality;
      }
      public void decrementImpactSeverity(long criticality) {
         impactSeverity -= criticality;
      }
      public CsULongList getModels() { return models; }
      public void setModels(CsULongList models) { this.models = models; }
      public boolean equals(Object obj) {
         return (obj instanceof ScopeEntity && impactType == ((ScopeEntity)obj).impactType);
      }
      public int hashCode() {
         // The cast keeps the low 32 bits, which stays consistent with equals because equal types
         // always give equal hashes.
         return (int)impactType;
      }
   }
}
