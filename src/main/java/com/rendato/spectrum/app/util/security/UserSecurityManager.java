package com.rendato.spectrum.app.util.security;

import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeObjectList;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.IdentityReferenceMap;
import com.rendato.util.log.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/*
 * This class represents a static representation of User Security
 * aggregated from a set of different sources.  An instance of a
 * user security manager represents the security associated with
 * an individual User.
 */
public abstract class UserSecurityManager
{
  public static final String ATTRIBUTE_SCOPE = "global";
  public static final String ATTRIBUTE_NAME = "com.rendato.UserSecurityManager";

  // custom privilege constants
  public static final String CUSTOM_PRIV_SCOPE = "custom";

  protected String userName = null;

  private static final String[] NULL_STRING_ARRAY = new String[0];
  private static final CsModelHandle[] NULL_MODEL_ARRAY = new CsModelHandle[0];
  protected static final UserPrivilegeListener[] NULL_LISTENER_ARRAY = new UserPrivilegeListener[0];

  private ModelPrivilegeSecurity modelPrivSec = null;

  // key = scope or model type, value = PrivilegeSet
  protected HashMap privSetMap = new HashMap();

  // key = scope, val = Element containing sub elements with privs
  protected HashMap allPrivsByScope = new HashMap();
  
  // put listeners here
  // key = scopeOrType + privilege, value = PrivilegeListenerRecord
  private HashMap listenerMap = new HashMap();

  /**
   * Monitor for privSetMap, allPrivsByScope and listenerMap in the methods here. Subclasses
   * changing those maps can synchronize on it to stay consistent with these readers.
   */
  protected Object lock = new Object();


  public UserSecurityManager(ApplicationContext context)
    throws ContextException
  {
    // Looked up in the "global" scope of the given context, and a ContextException from the lookup
    // aborts construction. userName stays null until a subclass sets it.
    modelPrivSec = (ModelPrivilegeSecurity)
      ContextFactory.getContextObject(
        "com.rendato.ModelPrivilegeSecurity", "global",
        context);
  }


  /**
    *  Get the name of the user
    */
  public String getUserName()
  {
    return userName;
  }



  /**
    *  Add a set of privileges with their associated access to the specified
    *  grouping (scope or modelType).  If existing privileges already exist in
    *  this grouping, then the access is added to the currently held access
    *  for said privilege.
    *
    *  @param   scopeOrType    scope name or model type
    *  @param   privileges     privileges
    *  @param   access         access
    */
  protected void addPrivileges(String scopeOrType, String[] privileges,
                               String[] access)
  {
    PrivilegeSet privSet = (PrivilegeSet) privSetMap.get(scopeOrType);
    if (privSet == null)
    {
      // Every privilege in the array receives the whole access array; they are not paired by
      // index. For example, ({"a","b"},{"x"}) followed by ({"b"},{"y"}) leaves a={x} and b={x,y}.
      // A null privileges or access array throws NullPointerException.
      privSetMap.put(scopeOrType, new PrivilegeSet(scopeOrType, privileges, access));
    }
    else
    {
      privSet.addPrivileges(privileges, access);
    }
  }


  /**
    * Does a privilege exist for the given scope?
    *
    * @param scope 'global', modelType, or null for any scope
    * @param privilege the name of the privilege
    */
  public boolean privilegeExists(String scope, String privilege)
  {
    boolean ret = false;
    synchronized (lock)
    {
      if (allPrivsByScope != null)
      {
        // A null scope searches every scope and stops at the first one that defines the privilege.
        if (scope == null)
        {
          Iterator maps = allPrivsByScope.values().iterator();
          while (maps.hasNext())
          {
            Element elem = (Element) maps.next();
            ret = elem.getChild(privilege) != null;
            if (ret)
            {
              break; // found the user setting
            }
          }
        }
        else
        {
          Element elem = (Element) allPrivsByScope.get(scope);
          if (elem != null)
          {
            ret = elem.getChild(privilege) != null;
          }
        }
      }
    }
    return ret;
  }


  /**
    *  Returns the list of all privileges for the given
    *  scope ("global") or type.
    */
  public String[] getAllPrivileges(String scopeOrType)
  {
    String[] privs = NULL_STRING_ARRAY;
    synchronized (lock)
    {
      if (allPrivsByScope != null)
      {
        // Reads the defined privilege names from allPrivsByScope, not the granted ones in
        // privSetMap. Each child element name is one privilege, so repeated child names appear
        // repeatedly.
        Element elem = (Element) allPrivsByScope.get(scopeOrType);
        if (elem != null)
        {
          List children = elem.getChildren();
          if (children != null)
          {
            privs = new String[children.size()];
            for (int i = 0; i < children.size(); i++)
            {
              privs[i] = ((Element) children.get(i)).getName();
            }
          }
        }
      }
    }
    return privs;
  }

  /** A quick method to see if the user has any Privileges.
    */
  public boolean isUserPrivileged()
  {
    boolean foundOne = false;
    synchronized (lock)
    {
      // True once any grouping exists, even one created with an empty privilege array.
      if (privSetMap.size() > 0)
      {
        foundOne = true;
      }
    }
    return foundOne;
  }

  /**
    *  Returns the list of all privileges for the given grouping
    *  (model type or scope) for which this user has been granted.
    */
  public String[] getPrivileges(String scopeOrType)
  {
    String[] privs = NULL_STRING_ARRAY;
    synchronized (lock)
    {
      PrivilegeSet privSet = (PrivilegeSet) privSetMap.get(scopeOrType);
      if (privSet != null)
      {
        privs = privSet.getPrivileges();
      }
    }
    return privs;
  }


  /**
    *  Return the privileges for a given type which have the specified context
    *  granted.
    */
  public String[] getPrivilegesInContext(String context, String scopeOrType)
  {
    String[] privs = NULL_STRING_ARRAY;
    synchronized (lock)
    {
      // The context is looked up as its own grouping, and scopeOrType is used as a privilege name
      // within it. That privilege's access strings then serve as the security strings for the
      // union. The nested getPrivilegeUnion takes lock again, which Java monitors allow for the
      // same thread.
      PrivilegeSet conSet = (PrivilegeSet)privSetMap.get(context);
      if (conSet != null && conSet.hasPrivilege(scopeOrType))
      {
        String[] conAccess = conSet.getAccess(scopeOrType);
        if (conAccess.length > 0)
        {
          privs = getPrivilegeUnion(scopeOrType, conAccess);
        }
      }
    }
    return privs;
  }


  /**
    *  Returns the list of all privileges for the given grouping
    *  (model type or scope) for which this user has been granted
    *  for the given model instance.
    */
  public String[] getPrivileges(String scopeOrType, AttributeObjectList obj)
  {
    return getPrivileges(scopeOrType, convertToString(obj));
  }


  /**
    *  Returns the list of all privileges for the given grouping
    *  which pass the given security string.
    */
  public String[] getPrivileges(String scopeOrType, String securityString)
  {
    // A null security string yields the empty array without consulting any checker.
    String[] privs = NULL_STRING_ARRAY;
    if (securityString != null)
    {
      synchronized (lock)
      {
        PrivilegeSet privSet = (PrivilegeSet) privSetMap.get(scopeOrType);
        if (privSet != null)
        {
          SecurityChecker checker = modelPrivSec.getSecurityChecker(securityString);
          // walk through all of the privileges in the set
          Iterator iter = privSet.privMap.values().iterator();
          ArrayList privList = new ArrayList();
          while (iter.hasNext())
          {
            Privilege priv = (Privilege) iter.next();
            SecurityEvaluationContext evalContext = priv.getEvalContext();
            if (checker.canRead(evalContext))
            {
              privList.add(priv.getName());
            }
          }
          if (!privList.isEmpty())
          {
            privs = (String[]) privList.toArray(NULL_STRING_ARRAY);
          }
        }
      }
    }
    return privs;
  }

  /**
    *  Returns the union of all privileges for the given model instances
    */
  public String[] getPrivilegeUnion(String scopeOrType, AttributeObjectList[] objs)
  {
    return getPrivilegeUnion(scopeOrType, convertToStrings(objs));
  }


  /**
    *  Returns the union of all privileges for the given model instances
    */
  public String[] getPrivilegeUnion(String scopeOrType, String[] securityStrings)
  {
    String[] privs = NULL_STRING_ARRAY;
    if (securityStrings != null && securityStrings.length > 0)
    {
      synchronized (lock)
      {
        PrivilegeSet privSet = (PrivilegeSet) privSetMap.get(scopeOrType);
        if (privSet != null)
        {
          // walk through all of the privileges in the set
          Iterator iter = privSet.privMap.values().iterator();
          ArrayList privList = new ArrayList();
          while (iter.hasNext())
          {
            // get the privilege and evaluation context
            Privilege priv = (Privilege) iter.next();
            SecurityEvaluationContext evalContext = priv.getEvalContext();

            for (int i = 0; i < securityStrings.length; i++)
            {
              // get checker and test privilege
              SecurityChecker checker = modelPrivSec.getSecurityChecker(securityStrings[i]);
              if (checker.canRead(evalContext))
              {
                privList.add(priv.getName());
                break;
              }
            }
          }
          if (!privList.isEmpty())
          {
            privs = (String[]) privList.toArray(NULL_STRING_ARRAY);
          }
        }
      }
    }
    return privs;
  }

  /**
    *  Returns the intersection of all privileges for the given model instances
    */
  public String[] getPrivilegeIntersect(String scopeOrType, AttributeObjectList[] objs)
  {
    return getPrivilegeIntersect(scopeOrType, convertToStrings(objs));
  }

  /**
    *  Returns the intersection of all privileges for the given model instances
    */
  public String[] getPrivilegeIntersect(String scopeOrType, String[] securityStrings)
  {
    String[] privs = NULL_STRING_ARRAY;
    if (securityStrings != null && securityStrings.length > 0)
    {
      synchronized (lock)
      {
        PrivilegeSet privSet = (PrivilegeSet) privSetMap.get(scopeOrType);
        if (privSet != null)
        {
          // walk through all of the privileges in the set
          Iterator iter = privSet.privMap.values().iterator();
          ArrayList privList = new ArrayList();
          while (iter.hasNext())
          {
            // get the privilege and evaluation context
            Privilege priv = (Privilege) iter.next();
            SecurityEvaluationContext evalContext = priv.getEvalContext();

            // A privilege is kept only if every security string passes; there is no early exit, so
            // every checker is consulted.
            boolean add = true;
            for (int i = 0; i < securityStrings.length; i++)
            {
              // get checker and test privilege
              SecurityChecker checker = modelPrivSec.getSecurityChecker(securityStrings[i]);
              if (!checker.canRead(evalContext))
              {
                add = false;
              }
            }
            if (add)
            {
              privList.add(priv.getName());
            }
          }
          if (!privList.isEmpty())
          {
            privs = (String[]) privList.toArray(NULL_STRING_ARRAY);
          }
        }
      }
    }
    return privs;
  }

  /**
    *  Checks to see if this user has any access to the specified privilege
    */
  public boolean hasPrivilege(String scope, String privilege)
  {
    boolean retVal = false;
    synchronized (lock)
    {
      PrivilegeSet privSet = getPrivilegeSet(scope, privilege);
      if (privSet != null)
      {
        retVal = privSet.hasPrivilege(privilege);
      }
    }
    return retVal;
  }


  /**
    *  Checks to see if this user has access to the specified privilege
    *  on the specified model
    */
  public boolean hasPrivilege(String scope, String privilege, AttributeObjectList obj)
  {
    return hasPrivilege(scope, privilege, convertToString(obj));
  }


  /**
    *  Checks to see if this user has the specified privilege on the specified
    *  security string.
    */
  public boolean hasPrivilege(String scope, String privilege, String securityString)
  {
    boolean retVal = false;
    if (securityString != null)
    {
      synchronized (lock)
      {
        PrivilegeSet privSet = getPrivilegeSet(scope, privilege);
        if (privSet != null && privSet.hasPrivilege(privilege))
        {
          SecurityEvaluationContext evalContext = privSet.getEvalContext(privilege);
          SecurityChecker checker = modelPrivSec.getSecurityChecker(securityString);
          if (checker.canRead(evalContext))
          {
            retVal = true;
          }
        }
      }
    }
    return retVal;
  }


  /**
    *  Checks to see if this user has access to the specified privilege
    *  on the array of model instance
    */
  public boolean hasPrivilege(String scope, String privilege, AttributeObjectList[] objs)
  {
    return hasPrivilege(scope, privilege, convertToStrings(objs));
  }


  /**
    *  Checks to see if this user has access to the specified privilege
    *  on the array of model instance.  Method will return true if any
    *  instance passes the test.
    */
  public boolean hasPrivilege(String scope, String privilege, String[] securityStrings)
  {
    boolean retVal = false;
    if (securityStrings != null && securityStrings.length > 0)
    {
      synchronized (lock)
      {
        PrivilegeSet group = getPrivilegeSet(scope, privilege);
        if (group != null && group.hasPrivilege(privilege))
        {
          SecurityEvaluationContext evalContext = group.getEvalContext(privilege);
          for (int i = 0; i < securityStrings.length; i++)
          {
            SecurityChecker checker = modelPrivSec.getSecurityChecker(securityStrings[i]);
            if (checker.canRead(evalContext))
            {
              retVal = true;
              break;
            }
          }
        }
      }
    }
    return retVal;
  }


  /**
    *  Checks to see if this user has access to the specified privilege
    *  on the array of model instance.  Method returns true only if all
    *  model instances pass the test.
    */
  public boolean hasPrivilegeInAll(String scope, String privilege, AttributeObjectList[] objs)
  {
    return hasPrivilegeInAll(scope, privilege, convertToStrings(objs));
  }


  /**
    *  Checks to see if this user has access to the privilege for all members of
    *  the specified array of models
    */
  public boolean hasPrivilegeInAll(String scope, String privilege, String[] securityStrings)
  {
    // A null or empty array returns false, not a vacuous true.
    boolean inAll = false;
    if (securityStrings != null && securityStrings.length > 0)
    {
      synchronized (lock)
      {
        PrivilegeSet privSet = getPrivilegeSet(scope, privilege);
        if (privSet != null && privSet.hasPrivilege(privilege))
        {
          SecurityEvaluationContext evalContext = privSet.getEvalContext(privilege);

          inAll = true;
          for (int i = 0; i < securityStrings.length; i++)
          {
            // get checker and test privilege
            SecurityChecker checker = modelPrivSec.getSecurityChecker(securityStrings[i]);
            if (!checker.canRead(evalContext))
            {
              inAll = false;
              break;
            }
          }
        }
      }
    }
    return inAll;
  }


  /**
    * Return an array of booleans corresponding to the privileged models in
    * the list of AttributeObjectLists.  Every position in the array will have
    * a value.
    */

  public boolean[] applyPrivilegeFilter(String scope, String privilege,
                                        AttributeObjectList[] objs)
  {
    return applyPrivilegeFilter(scope, privilege,
                                convertToStrings(objs));
  }


  /**
    * Return an array of booleans corresponding to the privileged models in
    * the list of securityStrings.
    */
  public boolean[] applyPrivilegeFilter(String scope, String privilege,
                                               String[] securityStrings)
  {
    // The result length always equals the securityStrings length, with index i answering for
    // securityStrings[i]. Null input gives a zero-length array.
    boolean[] bArray = new boolean[securityStrings != null ? securityStrings.length : 0];
    Arrays.fill(bArray, false);

    if (securityStrings != null && securityStrings.length > 0)
    {
      synchronized (lock)
      {
        PrivilegeSet privSet = getPrivilegeSet(scope, privilege);
        if (privSet != null && privSet.hasPrivilege(privilege))
        {
          SecurityEvaluationContext evalContext = privSet.getEvalContext(privilege);

          for (int i = 0; i < securityStrings.length; i++)
          {
            // get checker and test privilege
            SecurityChecker checker = modelPrivSec.getSecurityChecker(securityStrings[i]);
            if (checker.canRead(evalContext))
            {
              bArray[i] = true;
            }
          }
        }
      }
    }
    return bArray;
  }

  /**
    * Return an array of booleans corresponding to the privileged models in
    * the list of AttributeObjectLists.  Every position in the array will have
    * a value.  This version takes an array of privilege names and applies
    * ALL of the privileges to one model before doing the next.
    */
  public boolean[] applyPrivilegeFilter(String scope, String[] privileges,
                                        AttributeObjectList[] objs)
  {
    return applyPrivilegeFilter(scope, privileges,
                                convertToStrings(objs));
  }


  /**
    * Return an array of booleans corresponding to the privileged models in
    * the list of securityStrings.
    */
  public boolean[] applyPrivilegeFilter(String scope, String[] privileges,
                                               String[] securityStrings)
  {
    boolean[] bArray = new boolean[securityStrings != null ? securityStrings.length : 0];
    Arrays.fill(bArray, false);

    if (privileges != null && privileges.length > 0 && securityStrings != null && securityStrings.length > 0)
    {
      synchronized (lock)
      {
        // Unlike the single-privilege form, a null scope here is a plain map lookup, not a search
        // across scopes. Every listed privilege must exist in that one set before any model is
        // tested.
        PrivilegeSet privSet = (PrivilegeSet) privSetMap.get(scope);
        if (privSet != null && privSet.hasPrivileges(privileges))
        {
          for (int i = 0; i < securityStrings.length; i++)
          {
            boolean passed = true;
            // get checker and test privilege
            SecurityChecker checker = modelPrivSec.getSecurityChecker(securityStrings[i]);
            // A model passes only if all privileges pass, and the first failure stops checking
            // that model.
            for (int j = 0; j < privileges.length; j++)
            {
              SecurityEvaluationContext evalContext = privSet.getEvalContext(privileges[j]);
              if (!checker.canRead(evalContext))
              {
                passed = false;
                break;
              }
            }
            if (passed)
            {
              bArray[i] = true;
            }
          }
        }
      }
    }
    return bArray;
  }

  /**
    *  Adds the specified privilege listener to watch for changes in the given
    *  privileges.  If an existing listener listens on the given privilege, then
    *  this listener is added to the list and it will get event notifications
    *  as well.
    *
    *  The privilege must be specified using both the scope/type and the name of
    *  the privilege.
    *
    *  If a listener registers with a privilege at multiple scopes, then it
    *  must use addPrivilegeListener() method for each scope/privilege name.
    *
    *  @param    privListener    the Privilege listener
    *  @param    scopeOrType     the scope or model type
    *  @param    privilege       the name of the privilege
    */
  public void addPrivilegeListener(UserPrivilegeListener privListener,
                                   String scopeOrType, String privilege)
  {
    // Checked first so the message string is built only when max debug is on.
    if (maxDebugOn())
    {
      log("addPrivilegeListener:  listener = " + privListener.getClass().getName() +
          "\nscope = " + scopeOrType + ", privilege = " + privilege);
    }
    synchronized (lock)
    {
      // Records are keyed by scopeOrType and privilege joined with no separator, so removal by
      // pair must pass the same two strings. A null scope becomes the text "null" in the key.
      PrivilegeListenerRecord listenerRec =
        (PrivilegeListenerRecord) listenerMap.get(scopeOrType + privilege);
      // if listener record doesn't exist, then create
      if (listenerRec == null)
      {
        listenerRec = new PrivilegeListenerRecord(privListener, scopeOrType, privilege);
        listenerMap.put(scopeOrType + privilege, listenerRec);
      }
      // otherwise just add listener
      else
      {
        listenerRec.add(privListener);
      }
    }
  }


  /**
    *  Removes the specified privilege listener from all registration
    *
    *  @param    privListener    the privilege listener
    */
  public void removePrivilegeListener(UserPrivilegeListener privListener)
  {
    if (maxDebugOn())
    {
      log("removePrivilegeListener:  listener = " + privListener.getClass().getName());
    }
    synchronized (lock)
    {
      // look at all listener records and remove said listener
      Iterator iter = listenerMap.values().iterator();
      while (iter.hasNext())
      {
        ((PrivilegeListenerRecord) iter.next()).remove(privListener);
      }
    }
  }


  /**
    *  Removes the specified privilege from the listener registration
    *
    *  @param    privListener    the privilege listener
    *  @param    scopeOrType     the scope or model type
    *  @param    privilege       the name of the privilege
    */
  public void removePrivilegeListener(UserPrivilegeListener privListener,
                                      String scopeOrType, String privilege)
  {
    if (maxDebugOn())
    {
      log("removePrivilegeListener:  listener = " + privListener.getClass().getName() +
          "\nscope = " + scopeOrType + ", privilege = " + privilege);
    }
    synchronized (lock)
    {
      // look at proper listener record and remove said listener
      PrivilegeListenerRecord listenerRec =
        (PrivilegeListenerRecord) listenerMap.get(scopeOrType + privilege);
      if (listenerRec != null)
      {
        listenerRec.remove(privListener);
      }
    }
  }


  /**
    *  Checks each set of listeners associated with each scope/privilege pair
    *  to look for changes.  If changes occur, then this method calls to the
    *  listeners to update themselves
    */
  protected void notifyListeners()
  {
    if (maxDebugOn())
    {
      log("notifyListeners called...");
    }
    synchronized (lock)
    {
      Iterator iter = listenerMap.values().iterator();
      while (iter.hasNext())
      {
        ((PrivilegeListenerRecord) iter.next()).checkForChanges();
      }
    }
  }


  /**
    *  Notifies listeners that privilege has been updated.
    *
    *  @param  listenerRec   the listener record containing the listeners
    *                        that need to be notified
    */
  protected abstract void firePrivilegeUpdate(PrivilegeListenerRecord listenerRec);


  /**
    *  Get a deep copy of this UserSecurityManager's data model.
    *
    *  @return Returns a HashMap.  The key is the privSet name and the value
    *          is a PrivilegeSet.  Use at will.
    */
  protected HashMap getDeepCopyDataModel()
  {
    HashMap copyPrivSetMap = new HashMap(privSetMap.size());

    Iterator psIter = privSetMap.values().iterator();
    while (psIter.hasNext())
    {
      PrivilegeSet privSet = (PrivilegeSet)psIter.next();
      // Keyed by the set's own name, which matches its key in privSetMap because addPrivileges
      // stores each set under the name it was built with. Each set and each privilege is cloned,
      // so changes to the copy do not reach this manager.
      copyPrivSetMap.put(privSet.getName(), privSet.clone());
    }
    return copyPrivSetMap;
  }



  /**
   * Returns the context name, which is used in debug logs.
   */
  protected abstract String getDebugModuleName();


  /**
   * Returns true if minimal debug is on for this context.
   */
  protected boolean minDebugOn()
  {
    return DebugLog.DEBUG_MIN && DebugLog.debugOn(getDebugModuleName());
  }


  /**
   * Returns true if maximal debug is on for this context.
   */
  protected boolean maxDebugOn()
  {
    return DebugLog.DEBUG_MAX && DebugLog.debugOn(getDebugModuleName());
  }

 /**
   * Writes debug entry to log if debug is on for context.
   */
  protected void log(String text)
  {
    DebugLog.log(getDebugModuleName(), "UserSecurityManager." + text);
  }



  /**
    *  Generate string representation of this security
    */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("\n\n////////////////////////////////////////////////////////////////\n" +
               "////////////////// User Security for " + userName + "\n\n");
    Iterator psIter = privSetMap.values().iterator();
    while (psIter.hasNext())
    {
      buf.append(((PrivilegeSet) psIter.next()).toString() + "\n");
    }
    buf.append("----- Listener Service Registrations ----\n");
    Iterator lIter = listenerMap.values().iterator();
    while (lIter.hasNext())
    {
      PrivilegeListenerRecord rec = (PrivilegeListenerRecord)lIter.next();
      buf.append("\n" + "group = " + rec.group + ", privilege = " +
                 rec.privilege + ",  listeners are:");
      Iterator it = rec.listenerList.values().iterator();
      while(it.hasNext())
      {
        buf.append("\n      " + ((UserPrivilegeListener)it.next()).getClass().getName());
      }
      buf.append("\n");
    }
    buf.append("\n////////////////// User Security for " + userName +
               " End \n" + "////////////////////////////////////////////////////////////////\n\n");
    return buf.toString();
  }


/**
  *  An inner class that is a hierarchal structure to hold a set of
  *  privileges, each containing zero to many access strings.  This
  *  structure can be used to maintain either a general set of privileges
  *  or a set of privileges for a specific context (such as a model).
  */
  private static class PrivilegeSet
    implements Serializable
  {
    private String name = null;
    private HashMap privMap = new HashMap();

    private PrivilegeSet(String name, String[] privs, String[] access)
    {
      this.name = name;
      for (int i = 0; i < privs.length; i++)
      {
        privMap.put(privs[i], new Privilege(privs[i], access));
      }
    }

    private PrivilegeSet(PrivilegeSet copyMe)
    {
      this.name = copyMe.name;
      Iterator iter = copyMe.privMap.values().iterator();
      while ( iter.hasNext() )
      {
        Privilege p = (Privilege)iter.next();
        privMap.put( p.getName(), p.clone() );
      }
    }

    protected Object clone()
    {
      return new PrivilegeSet(this);
    }


    private void addPrivileges(String[] newPrivs, String[] access)
    {
      for (int i = 0; i < newPrivs.length; i++)
      {
        // see if the privilege exists, if not create a new one
        Privilege priv = (Privilege) privMap.get(newPrivs[i]);
        if (priv == null)
        {
          privMap.put(newPrivs[i], new Privilege(newPrivs[i], access));
        }
        // if privilege does exist, then add additional access
        else
        {
          priv.addAccess(access);
        }
      }
    }

    private String[] getPrivileges()
    {
      return (String[]) privMap.keySet().toArray(NULL_STRING_ARRAY);
    }

    private boolean hasPrivilege(String privilege)
    {
      return privMap.containsKey(privilege);
    }

    private boolean hasPrivileges(String[] privileges)
    {
      // A null or empty list yields false.
      boolean hasAll = false;
      if (privileges != null && privileges.length > 0)
      {
        hasAll = true;
        for (int i = 0; i < privileges.length; i++)
        {
          if (!privMap.containsKey(privileges[i]))
          {
            hasAll = false;
            break;
          }
        }
      }
      return hasAll;
    }

    private String[] getAccess(String privName)
    {
      String[] accessList = NULL_STRING_ARRAY;
      Privilege priv = (Privilege) privMap.get(privName);
      if (priv != null)
      {
        accessList = priv.getAccess();
      }
      return accessList;
    }

    // get the evaluation context
    private SecurityEvaluationContext getEvalContext(String privName)
    {
      SecurityEvaluationContext evalContext = null;
      Privilege priv = (Privilege) privMap.get(privName);
      if (priv != null)
      {
        evalContext = priv.getEvalContext();
      }
      return evalContext;
    }

    protected String getName()
    {
      return name;
    }

    public String toString()
    {
      StringBuffer buf = new StringBuffer();
      buf.append("  group = " + name + "\n");
      Iterator iter = privMap.values().iterator();
      while (iter.hasNext())
      {
        buf.append(((Privilege) iter.next()).toString() + "\n");
      }
      return buf.toString();
    }
  }


/**
  *  An inner class representing a named privilege which can contain
  *  zero to many access strings.
  */
  private static class Privilege
    implements Serializable
  {
    private String name = null;
    private transient SecurityEvaluationContext evalContext = null;
    private HashMap accessMap = new HashMap();

    Privilege(String name)
    {
      this.name = name;
    }

    Privilege(String name, String access)
    {
      this.name = name;
      accessMap.put(access, access);
    }

    Privilege(String name, String[] access)
    {
      this.name = name;

      // add access to our hashmap
      for (int i = 0; i < access.length; i++)
      {
        addAccess(access[i]);
      }
    }

    protected Object clone()
    {
      // Copies only the name and access; the clone builds its own evaluation context on first use.
      return new Privilege(name, (String[])accessMap.values().toArray(NULL_STRING_ARRAY));
    }

    private void addAccess(String[] access)
    {
      for (int i = 0; i < access.length; i++)
      {
        // Access strings are stored keyed by themselves, so duplicates collapse.
        accessMap.put(access[i], access[i]);
      }
      evalContext = null;
    }

    private void addAccess(String access)
    {
      accessMap.put(access, access);
    }

    private String getName()
    {
      return name;
    }

    private String[] getAccess()
    {
      // Returns NULL_STRING_ARRAY itself when accessMap is empty, because Collection.toArray fills
      // and returns the passed array when the elements fit. The == checks in checkForChanges and
      // accessEqual depend on this.
      return (String[]) accessMap.values().toArray(NULL_STRING_ARRAY);
    }

    private SecurityEvaluationContext getEvalContext()
    {
      // Built from the access held at the first call, then cached until addAccess drops it. Being
      // transient, it is null after deserialization and is rebuilt on next use.
      if (evalContext == null)
      {
        UserSecurity userSec = new UserSecurity((String[])accessMap.values().toArray(NULL_STRING_ARRAY));
        evalContext = new SecurityEvaluationContext(userSec);
      }
      return evalContext;
    }

    public String toString()
    {
      StringBuffer buf = new StringBuffer();
      buf.append("    privilege = " + name);
      Iterator iter = accessMap.values().iterator();
      while (iter.hasNext())
      {
        buf.append("\n          access = " + (String) iter.next());
      }
      return buf.toString();
    }
  }

  /**
   * Both conversions read the same attribute ID, so the single and array overloads test the same
   * security string for a model.
   */
  private String convertToString(AttributeObjectList obj)
  {
    return (String) obj.getValueByAttrID(AttributeID.SECURITY_STRING);
  }

  private PrivilegeSet getPrivilegeSet(String scope, String privilege)
  {
    PrivilegeSet privSet = null;
    if (scope == null)
    {
      Iterator maps = privSetMap.values().iterator();
      while (maps.hasNext())
      {
        // With a null scope, if no set holds the privilege, the loop ends on whichever set came
        // last rather than null. Every caller re-checks hasPrivilege for that reason. An empty
        // privSetMap gives null. When several scopes hold the privilege, HashMap iteration order
        // decides which one wins.
        privSet = (PrivilegeSet) maps.next();
        if ((privSet != null) && privSet.hasPrivilege(privilege))
        {
          break; // found a scope with the privilege
        }
      }
    }
    else
    {
      privSet = (PrivilegeSet) privSetMap.get(scope);
    }
    return privSet;
  }

  private String[] convertToStrings(AttributeObjectList[] objArray)
  {
    ArrayList secStringList = new ArrayList();
    for (int i = 0; i < objArray.length; i++)
    {
      secStringList.add(objArray[i].getValueByAttrID(AttributeID.SECURITY_STRING));
    }
    return (String[]) secStringList.toArray(NULL_STRING_ARRAY);
  }


/**
  *  An inner class that contains info relating privilege listeners to
  *  the given set of scope and privileges.
  */
  protected class PrivilegeListenerRecord
  {
    /**
     * One entry per listener. Adding a listener already present leaves a single entry, so it is
     * notified once per change.
     */
    private Map listenerList = new IdentityReferenceMap(2, 2);
    private String group = null;
    private String privilege = null;
    private String[] prevAccess = null;

    /**
     * Non-static so the record can read the outer privSetMap and call the outer
     * firePrivilegeUpdate.
     */
    private PrivilegeListenerRecord(UserPrivilegeListener privListener,
                                    String group, String privilege)
    {
      listenerList.put( privListener, privListener );
      this.group = group;
      this.privilege = privilege;

      // Snapshot the current access so that notifyListeners reports only changes made after
      // registration.
      PrivilegeSet privSet = (PrivilegeSet)privSetMap.get(group);
      if (privSet != null && privSet.hasPrivilege(privilege))
      {
        prevAccess = privSet.getAccess(privilege);
      }
      else
      {
        prevAccess = NULL_STRING_ARRAY;
      }
    }

    public UserPrivilegeListener[] getListeners()
    {
      return (UserPrivilegeListener[])listenerList.values().toArray( NULL_LISTENER_ARRAY );
    }

    public String getGroup()
    {
      return group;
    }

    public String getPrivilege()
    {
      return privilege;
    }

    // add the listener
    private void add(UserPrivilegeListener privListener)
    {
      listenerList.put( privListener, privListener );
    }

    // remove listener from the list
    private void remove(UserPrivilegeListener privListener)
    {
      listenerList.remove(privListener);
    }

    // check to see if there are any changes.
    private void checkForChanges()
    {
      // do the access lists match?
      PrivilegeSet privSet = (PrivilegeSet)privSetMap.get(group);
      if (privSet != null && privSet.hasPrivilege(privilege))
      {
        String[] access = privSet.getAccess(privilege);

        // compare it to prior access
        if (!accessEqual(access))
        {
          // Runs while notifyListeners holds lock. prevAccess is updated only after the handler
          // returns, so an exception from it keeps the old snapshot and the next pass fires again.
          firePrivilegeUpdate(this);
          prevAccess = access;
        }
      }

      // the privilege has been taken away from the user
      else if (prevAccess != NULL_STRING_ARRAY)
      {
        firePrivilegeUpdate(this);
        prevAccess = NULL_STRING_ARRAY;
      }
    }

    // compares two access strings and determines if they equal each other
    // Both must contain the same elements but they need not be in the same
    // order.
    private boolean accessEqual(String[] access)
    {
      if (access == prevAccess)
      {
        return true;
      }
      else if (access == null || prevAccess == null)
      {
        return false;
      }

      // Access arrays come from HashMap values keyed by themselves, so they hold no duplicates.
      // Equal length plus every element being found in prevAccess therefore means the same set.
      // For example, {"r","w"} against {"w","r"} is equal, and {"r","w"} against {"r","x"} is not.
      if (access.length != prevAccess.length)
      {
        return false;
      }

      boolean equal = true;
      for (int i = 0; i < access.length; i++)
      {
        boolean matched = false;
        for (int j = 0; j < prevAccess.length; j++)
        {
          if (access[i].equals(prevAccess[j]))
          {
            matched = true;
            break;
          }
        }
        if (!matched)
        {
          equal = false;
          break;
        }
      }
      return equal;
    }
  }
}
