/*
 * Identifies a config file by its file name and sub-application name, with equals and hashCode
 * based only on those two strings so that keys can look up entries in hash-based maps. The
 * timestamp travels with the key but plays no part in equality. Because reset changes the hash
 * code, a key must not be reset while it is stored in a hash-based collection.
 */
package com.rendato.spectrum.app.util.config;

/**
 * A key identifying a config file within a sub-application.
 */  
public class ConfigKey {

	private long timeStamp = 0;
	private String configFileName = null;
	private String subApplicationName = null;
	
	/**
	 * Leaves the timestamp at 0 and both names null; such a key equals any other key whose two
	 * names are both null.
	 */
	public ConfigKey() {
		
	}
	
	public ConfigKey(String config_file_name, String sub_app_name) {
		timeStamp = System.currentTimeMillis();
        reset(config_file_name, sub_app_name);
    }

    /**
     * Resets this key so that it can be reused without creating new objects.
     * @param config_file_name the config file name.
     * @param sub_app_name the sub application name.
     */
    public void reset(String config_file_name, String sub_app_name) {
        configFileName = config_file_name;
        subApplicationName = sub_app_name;
    }
    
    public long getTimeStamp() {
    	return timeStamp;
    }
    
    public void updateTimeStamp() {
    	timeStamp = System.currentTimeMillis();
    }

    public int hashCode() {
        // Null names add 0, and XOR is symmetric, so ("a","b") and ("b","a") get the same hash
        // while equals still tells them apart.
        int hash_code = 0;
        if (configFileName != null) {
        	hash_code ^= configFileName.hashCode();
        }
        if (subApplicationName != null) {
            hash_code = hash_code ^ subApplicationName.hashCode();
        }
        return hash_code;
    }

    public boolean equals(Object other) {
        boolean eq = false;
        if (this == other) {
            eq = true;
        }
        else if (other instanceof ConfigKey) {
            ConfigKey that = (ConfigKey)other;
            if (checkStringEquality(this.configFileName, that.configFileName) && 
            	checkStringEquality(this.subApplicationName, that.subApplicationName)) {
                eq = true;
            }
        }
        return eq;
    }

    /**
     * A null matches only another null, never an empty or non-null string.
     */
    private boolean checkStringEquality(String st1, String st2) {
        boolean same = false;
        if ((st1 == null) && (st2 == null)) {
            same = true;
        }
        else if ((st1 != null) && (st2 != null) && (st1.equals(st2))) {
            same = true;
        }
        return same;
    }
    
    public String getConfigFileName() {
    	return configFileName;
    }
    
    public String getSubApplicationName() {
    	return subApplicationName;
    }
    
    public String toString() {
    	// Null names print as "null", e.g. "null@null" for a default-constructed key.
    	return configFileName + "@" + subApplicationName;
    }
}
