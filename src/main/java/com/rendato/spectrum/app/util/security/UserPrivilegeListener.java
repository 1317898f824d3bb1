package com.rendato.spectrum.app.util.security;

/**
 * The interface for those that want to be notified when a Privilege changes.
 */
public interface UserPrivilegeListener {
	/**
	 * This is called when the given Privilege changes.
	 * 
	 * @param privilegeID The uniqueID of the Privilege that changed.
	 * @param disabledFlag The new flag value of the Privilege.
	 */
	public void privilegeChanged(String privilegeID, String disabledFlag);
}
