package com.rendato.spectrum.app.util.security;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;

import java.util.Arrays;

/**
 * Permissive manager: every hasPrivilege variant, hasPrivilegeInAll, isUserPrivileged and both
 * filters grant, while privilegeExists and getAllPrivileges report no privileges. Lifecycle
 * methods hold no state.
 */
public class

DefaultUserSecurityManager
    extends UserSecurityManager
    implements ContextObject
{
    /**
     * Creates a DefaultUserSecurityManager bound to the specified context.
     *
     * @param context The application context to bind the security manager to.
     * @param id The identifier of this context object.
     */
    public 
    DefaultUserSecurityManager(ApplicationContext context, String id)
        throws ContextException
    {
        // The id argument is neither kept nor used.
        super(context);
    }


    /**
     * Does nothing, so this class never notifies privilege listeners.
     */
    protected void
    firePrivilegeUpdate(PrivilegeListenerRecord record)
    {
    }

     
    /**
     * Returns a string that is used to generate debug messages for this class.
     * 
     * @return The name of the module that is used for debugging.
     * This should be one of the constants defined for debugging modules.
     * @see com.rendato.util.log.DebugLog
     */
    protected String
    getDebugModuleName()
    {
        return "DefaultUserSecurityManager";
    }

    
    /**
     * Starts the default user security manager.
     * 
     * @param context The application context this object is being started in.
     */
    public void
    start(ApplicationContext context)
        throws ContextException
    {
    }


    /**
     * Determines if the default user security manager is started.
     * 
     * @return Always true. 
     */
    public boolean
    isStarted()
    {
        // Reports started even before start() runs, since start sets up nothing.
        return true;
    }

    /**
     * Stops the default user security manager.
     */
    public void
    stop()
    {
    }


    /**
     * Returns false always.
     * @param scope Ignored.
     * @param privilege Ignored.
     * @return False always.
     */
    public boolean
    privilegeExists(String scope, String privilege)
    {
        // Independent of hasPrivilege: a privilege is granted by the checks yet reported here as
        // nonexistent.
        return false;
    }
    
    /**
     * Returns no privileges.
     * @param scope Ignored.
     * @return An empty array always.
     */
    public String[]
    getAllPrivileges(String scope)
    {
        return new String[] {};
    }

    /**
     * Returns true always.
     * @return true.
     */
    public boolean
    isUserPrivileged()
    {
        return true;
    }


    /**
     * Returns true always.
     * @param scope Ignored.
     * @param privilege Ignored.
     * @return True always. 
     */
    public boolean
    hasPrivilege(String      scope, 
                 String      privilege)
    {
        return true;
    }


    /**
     * Returns true always.
     * @param scope Ignored.
     * @param privilege Ignored.
     * @param requested Ignored.
     * @return True always. 
     */
    public boolean
    hasPrivilege(String      scope,
                 String      privilege,
                 String      requested)
    {
        return true;
    }

    
    /**
     * Returns true always.
     * @param scope Ignored.
     * @param privilege Ignored.
     * @param requested Ignored.
     * @return True always. 
     */
    public boolean
    hasPrivilege(String      scope,
                 String      privilege,
                 String[]    requested)
    {
        return true;
    }

    /**
     * Returns true always.
     * @param scope Ignored.
     * @param privilege Ignored.
     * @param requested Ignored.
     * @return True always. 
     */
    public boolean
    hasPrivilegeInAll(String      scope, 
                      String      privilege, 
                      String[]    requested)
    {
        return true;
    }


    /**
     * Grants every requested entry.
     * @param scope Ignored.
     * @param privilege Ignored.
     * @param requested The entries to filter; only its length is used.
     * @return An array of the same length as requested, all true. 
     */
    public boolean[]
    applyPrivilegeFilter(String      scope,
                        String       privilege,
                        String[]     requested)
    {
        // requested must not be null. An empty array yields an empty result.
        boolean [] bArray = new boolean[requested.length];
        Arrays.fill( bArray, true); 
        return bArray;
    }
    
    /**
     * Grants every requested entry.
     * @param scope Ignored.
     * @param privileges Ignored.
     * @param requested The entries to filter; only its length is used.
     * @return An array of the same length as requested, all true. 
     */
    public boolean[]
    applyPrivilegeFilter(String      scope,
                        String[]     privileges,
                        String[]     requested)
    {
        // As above: requested must be non-null, and the result length always equals its length.
        boolean [] bArray = new boolean[requested.length];
        Arrays.fill( bArray, true); 
        return bArray;
    }
 }
