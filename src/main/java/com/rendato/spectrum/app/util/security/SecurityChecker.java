package com.rendato.spectrum.app.util.security;

import com.rendato.spectrum.app.util.common.Permissions;
import com.rendato.util.expression.ExpressionNode;

/**
 * This class offers convenience access to an expression evaluation to
 * determine permissions for a set of security rules.
 */
public class SecurityChecker {

    /**
     * The evaluator is who will process the rules.
     */
    ExpressionNode evaluator;

	/**
	 * This instantiates a SecurityChecker.
	 * 
	 *@param evaluator expression to be evaluated.
	 */	
	public SecurityChecker(ExpressionNode evaluator) {
	    this.evaluator = evaluator;
	}
	
	/**
	 * This will check the rules for the UserSecurity passed in and return
	 * the highest permission it can find.
	 * 
	 *@param userSec - security to check for
	 *@return int - the highest permission (0 none, 1 read, 2 write)
	 */	
	public int getPermissions(UserSecurity userSec) {
		SecurityEvaluationContext evalContext
						= new SecurityEvaluationContext(userSec);
		return getPermissions(evalContext);
	}
	
	/**
	 * This will check the rules for the context passed in and return the
	 * highest permission it can find.
	 * 
	 *@param context - environment to run filter against.
	 *@return int - the highest permission (0 none, 1 read, 2 write)
	 */	
	public int getPermissions(SecurityEvaluationContext context) {
		int permissions = Permissions.NO_ACCESS;
		try {
	        // Write (2) is tried before read (1), so the first level that passes is the highest
	        // granted. The context keeps the last level set.
	        context.setPermission(Permissions.WRITE_ACCESS);
			// The cast expects a Boolean result. A null, any other type or a thrown error falls to
			// the catch, leaving permission 0.
			if (((Boolean)evaluator.evaluate(context)).booleanValue()) {
				permissions = Permissions.WRITE_ACCESS;
			} else {
		        context.setPermission(Permissions.READ_ACCESS);
				if (((Boolean)evaluator.evaluate(context)).booleanValue()) {
					permissions = Permissions.READ_ACCESS;
				}
			}
		} catch (Throwable t) {
			// Any Throwable, including Errors, counts as no permission and is only printed.
			t.printStackTrace();
		}
		
		return permissions;
	}
	
	/**
	 * This will check the rules for the permission passed in and return
	 * if given permission.
	 * 
	 *@param context - environment to run filter against.
	 *@return boolean - whether it can READ.
	 */	
	public boolean canRead(SecurityEvaluationContext context) {
		boolean canRead = false;
		try {
			// This overwrites the permission already held by the caller's context.
			context.setPermission(Permissions.READ_ACCESS);
			canRead = ((Boolean)evaluator.evaluate(context)).booleanValue();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return canRead;
	}

	/**
	 * This will check the rules for the permission passed in and return
	 * if given permission.
	 * 
	 *@param context - environment to run filter against.
	 *@return boolean - whether it can WRITE.
	 */	
	public boolean canWrite(SecurityEvaluationContext context) {
		boolean canWrite = false;
		try {
			context.setPermission(Permissions.WRITE_ACCESS);
			canWrite = ((Boolean)evaluator.evaluate(context)).booleanValue();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return canWrite;
	}

	@Override 
	public String toString() {
	    return evaluator.toString();
	}
}
