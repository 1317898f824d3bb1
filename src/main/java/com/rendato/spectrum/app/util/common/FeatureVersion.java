package com.rendato.spectrum.app.util.common;

import java.io.Serializable;

/**
 * A class to relate a feature (as a String) 
 * to a "CsVersionNumber" like version number.
 *
 */
public class FeatureVersion implements Serializable
{
   public String feature;
   public int    majorVersion;
   public int    minorVersion;
   public long   domainID;    // optional
    
   public FeatureVersion()
   {
      feature = null;
      majorVersion = 0; 
      minorVersion = 0;
      domainID = 0;
   }
   
   public FeatureVersion(String feature, int major, int minor,
                            long domainID)
   {
      this.feature = feature;
      this.majorVersion = major;
      this.minorVersion = minor;
      this.domainID = domainID;
   }
    
   /**
    * Returns true if both name the same feature and this version
    * is greater than or equal to the version of the argument.
    */
   public boolean supports(FeatureVersion other)
   {
      boolean retVal = false;
      
      // A null or different feature name never supports, whatever the versions. domainID plays no
      // part. For example, 2.0 supports 1.5, and 1.5 does not support 1.6.
      if (feature != null && 
            other.feature != null &&
            feature.compareTo(other.feature) == 0) 
      {
         if (majorVersion > other.majorVersion) 
         {
            retVal = true;
         } 
         else if (majorVersion == other.majorVersion) 
         {
            if (minorVersion >= other.minorVersion) 
            {
               retVal = true;
            } 
         }
      }   
      
      return retVal;
   }
   
   /**
    * Simple override, these two functions are to be used
    * in conjunction with each other to determine uniqueness
    * by feature and domain.
    */
   public int hashCode()
   {
      // Hashes the feature only. This matches equals, because equal objects always share a feature
      // even though equals also compares domainID.
      return (feature != null ? feature.hashCode() : 0);
   }
   
   public boolean equals(Object obj)
   {
      if (!(obj instanceof FeatureVersion)) return false;
      FeatureVersion other = (FeatureVersion) obj;
      // Versions are ignored, so 1.0 and 3.2 of the same feature in one domain are equal. A null
      // feature is never equal.
      return domainID == other.domainID &&
             feature != null &&
             other.feature != null &&
             feature.compareTo(other.feature) == 0;
   }
   
   public String toString ()
   {
      StringBuffer buf = new StringBuffer();
      
      buf.append("<"+feature+"> ");
      buf.append("V"+Integer.toString(majorVersion)+
          "."+Integer.toString(minorVersion));
      buf.append(" Domain[0x"+Long.toHexString(domainID)+"]");
      
      return buf.toString();
   }
   
}
