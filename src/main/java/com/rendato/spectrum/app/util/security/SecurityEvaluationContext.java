package com.rendato.spectrum.app.util.security;

import com.rendato.spectrum.app.util.common.Permissions;
import com.rendato.util.expression.EvaluationContext;

/**
 * This class will contain holder information for the security evaluation.
 */
public class SecurityEvaluationContext implements EvaluationContext {

	/**
	 * Stays null when the no-argument constructor is used until setUserSecurity is called.
	 */
	private UserSecurity userSec; 
	/**
	 * Stays 0 until setPermission runs. SecurityChecker sets 1 or 2 on this same object before
	 * each evaluation, so the rules see whatever level was set last.
	 */
	private int permission = Permissions.NO_ACCESS;
	

	/**
	 * This instantiates a SecurityEvaluationContext which is just used
	 * as a holder. 
	 */	
	public SecurityEvaluationContext() {}

	/**
	 * This instantiates a SecurityEvaluationContext which is just used
	 * as a holder. 
	 * 
	 *@param uSec - user security to use.
	 */	
	public SecurityEvaluationContext(UserSecurity uSec) {
		this.userSec = uSec;
	}
	
	/**
	 * Get set UserSecurity.
	 * 
	 *@return UserSecurity - set during instantiation
	 */	
	public UserSecurity getUserSecurity() {
		return userSec;
	}
	
	/**
	 * Sets the UserSecurity.
	 * 
	 *@param uSec - user security to set.
	 */	
	public void setUserSecurity(UserSecurity uSec) {
		this.userSec = uSec;
	}
	
	/**
	 * Get set permission.
	 * 
	 *@return int - set by setPermission().
	 */	
	public int getPermission() {
		return permission;
	}
	
	/**
	 * Sets the permission that is being filtered.
	 * 
	 *@param perm - permission to set for this evaluation (1 read, 2 write).
	 */	
	public void setPermission(int perm) {
		this.permission = perm;
	}
}
