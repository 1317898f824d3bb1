package com.rendato.spectrum.app.util.security;

import com.rendato.spectrum.app.util.common.Permissions;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class will create a UserSecurity based on the SnmpDotNetRec
 * community string given it. It will store for each community security name
 * the access level that it provides.
 */
public class UserSecurity  {

	private static final String ADMIN = "ADMIN";
	private static final char ACCESS_SEP = ',';
	private static final String SECURITY_STR_SEP = ":";
	
	/**
	 * Never null after either constructor. equals compares this raw string, not the parsed
	 * entries.
	 */
	private String communityString; 

	private static class CommunityNameAccess {
	    String communityName;
	    int access;
		
		CommunityNameAccess() {}
		
		CommunityNameAccess(String communityName, int access) {
			this.communityName = communityName;
			this.access = access;
		}
		
		boolean hasWriteAccess() {
			// Lower numbers grant more. Access below 5 allows writing, so "priv,2" is writable,
			// while "pub,5" (what buildReadOnly writes) is read-only.
			return access < 5;
		}
		
		public String toString() {
			// Produces the "name,access" form that parseCommunityName reads back.
			return communityName + ACCESS_SEP + access;
		}
		
		/**
		 * Only the name is compared, also against a plain String; the access level is ignored.
		 */
		public boolean equals(Object obj) {
		    boolean isEqual;
		    if (obj instanceof CommunityNameAccess) {
		        isEqual = communityName.equals(((CommunityNameAccess)obj).communityName);
		    } else if (obj instanceof String) {
		        isEqual = communityName.equals((String)obj);
		    } else {
		        isEqual = false;
		    }
		    return isEqual;
		}
	}
	
	/**
	 * Starts empty so the query methods return false before any entry parses. Readers copy the
	 * reference to a local first, since a parse replaces the whole array.
	 */
	private CommunityNameAccess[] nameAccessArray = new CommunityNameAccess[0];
	
	/**
	 * This instantiates a UserSecurity. 
	 *@param communityString community string to parse.
	 */	
	public UserSecurity(String communityString) {
		this.communityString = communityString;
		if (this.communityString == null) {
		    this.communityString = "";
		}
		// The original argument is passed, so null returns early and the array stays empty.
		parseCommunityString(communityString);
	}
	
	/**
	 * This instantiates a UserSecurity. 
	 *@param accessList community names to grant read-only access.
	 */	
	public UserSecurity(String accessList[]) {
	    if (accessList == null || accessList.length == 0) {
	        this.communityString = "";
	        parseCommunityString(this.communityString);
	    } else {
	        // Each name gets access 5. For example, {"a","b"} gives "a,5:b,5:".
	        this.communityString = buildReadOnly(accessList);
	       parseCommunityString(this.communityString);
	    }
	}

	/**
	 * This converts an access list to a community string which assigns
	 * READONLY access to each name in the list. 
	 * @param accessList
	 * @return a community string.
	 */
	private String buildReadOnly(String[] accessList) {
	    StringBuffer buf = new StringBuffer();
	    for (int i = 0; i < accessList.length; i++) {
	        buf.append(accessList[i]);
	        buf.append(ACCESS_SEP);
	        buf.append("5");
			buf.append(SECURITY_STR_SEP);
	    }
	    return buf.toString();
	}
	
	/**
	 * Parses a community name string. 
	 *@param communityString - the community name string
	 */	
	private void parseCommunityName(String communityString, ArrayList nameAccessList) {
		// Splits at the first comma only. An entry with no comma is skipped, and "a,b,3" is
		// dropped because parseInt("b,3") throws.
		int index = communityString.indexOf(ACCESS_SEP);
		if (index >= 0) {
			try {
				nameAccessList.add(new CommunityNameAccess(
										communityString.substring(0, index), 
										Integer.parseInt(communityString.substring(index + 1))));
			} catch (Throwable t) {
				// We will just continue to the next one.
			}
		}
	}
	
	/**
	 * Parses the community string. 
	 *@param communityString - the community string
	 */	
	private void parseCommunityString(String communityString) {
		if (communityString == null) {
			return;
		}
		ArrayList nameAccessList = new ArrayList();
		int index = communityString.indexOf(SECURITY_STR_SEP);
		if (index >= 0) {
	    	// Empty tokens are skipped, so trailing or doubled ':' add no entries.
	    	StringTokenizer st = new StringTokenizer(communityString, SECURITY_STR_SEP);
	    	while (st.hasMoreTokens()) {
	    		parseCommunityName(st.nextToken(), nameAccessList);
	    	}
		} else {
			parseCommunityName(communityString, nameAccessList);
		}
		// Entries are replaced, not merged, so a string with no valid entries removes all access.
		nameAccessArray = new CommunityNameAccess[nameAccessList.size()];
		nameAccessArray = (CommunityNameAccess[])nameAccessList.toArray(nameAccessArray);
	}
	
	/**
	 * Set the community string. 
	 *@param commStr - the community string
	 */	
	public void setCommunityString(String commStr) {
		this.communityString = commStr;
		if (this.communityString == null) {
		    this.communityString = "";
		}
		parseCommunityString(this.communityString);
	}

	/**
	 * This will return true if the ADMIN community name grants the
	 * permission given.
	 * 
	 *@param permission - permission wanted (1 read, 2 write)
	 *@return whether the ADMIN permission is granted
	 */	
	public boolean checkAdminPermission(int permission) {
		return checkPermission(ADMIN, permission);
	}

	/**
	 * This will return true if this users has at least one community name
	 * access which allows writing.
	 * 
	 *@return whether at least one community name has write access.
	 */	
	public boolean hasWriteAccess() {
		boolean result = false;

		CommunityNameAccess[] localArray = nameAccessArray;
		for (int i = 0; i < localArray.length; i++) {
			if (localArray[i].hasWriteAccess()) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * This will return true if this users has at least the permission given.
	 * 
	 *@param permission = permission wanted (1 read, 2 write).
	 *@return whether at least one community name has at least this
	 * permission.
	 */	
	public boolean checkPermission(String communityName, int permission) {
		boolean result = false;
		
		// Permission 0, or any value other than 1 or 2, always returns false.
		if (permission != Permissions.NO_ACCESS) {
			CommunityNameAccess[] localArray = nameAccessArray;
			for (int i = 0; i < localArray.length; i++) {
				// An ADMIN entry matches every community name. Read needs only a match, while
				// write also needs access below 5.
				if ((localArray[i].communityName.equals(communityName)) ||
					(localArray[i].communityName.equals(ADMIN))) {
					if ((permission == Permissions.READ_ACCESS)) {
						result = true; 
						break;
					} else if ((permission == Permissions.WRITE_ACCESS) &&
							(localArray[i].hasWriteAccess())) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * This will return true if this users has the same community string.
	 * 
	 *@param obj = UserSecurity to compare.
	 *@return whether the UserSecurity matches.
	 */	
	public boolean equals(Object obj) {
		return (obj instanceof UserSecurity) && 
				(communityString.equals(((UserSecurity)obj).communityString));
	}
	
	/**
	 * Constructs a string containing the permission lists.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < nameAccessArray.length; i++) {
			if (i > 0) {
				buf.append(SECURITY_STR_SEP);
			}
			buf.append(nameAccessArray[i]);
		}
		return buf.toString();
	}
}
