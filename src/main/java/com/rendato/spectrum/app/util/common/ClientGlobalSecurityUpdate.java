/*
 * Bundles global security data for one client data model: privileges keyed by licence, the licence
 * list and implied-licence map, user and group maps, privilege maps per access group, and lists of
 * added, removed and changed user Models. Setters for the plain maps and the list keep the
 * caller's objects as given. setAllAcessAndPrivs and the copy constructor instead store a new
 * outer map with each inner HashMap cloned. The copy constructor also clones the three user lists,
 * but the source and the copy still share the Model objects and the other maps. clear puts the
 * update back into the state that empty reports as true.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.attribute.AttributeID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ClientGlobalSecurityUpdate extends ClientDataUpdate
  implements Serializable
{

  public static final String DATA_MODEL_PREFIX
    = "com.rendato.web.FrontEndGlobalSecurityDataModel";

  public static final String USER_GROUP_TO_ACCESS = "userGroupToAccess";

  public static final String USER_TO_ACCESS = "userToAccess";

  public static final String ACCESS_TO_PRIVS = "accessToPrivs";

  public static final String DEFAULT_PRIVS_TO_PRIV_LIST = "defltPrivsToList";

  /**
   * This value also appears in USER_ATTRS; static fields are not part of an object's serialized
   * state, so these constants never enter the stream.
   */
  public static final transient int IS_SUPER_USER_ATTR = 76457;

  public static final transient int[] USER_ATTRS =
      new int[]{AttributeID.MODEL_NAME
                , AttributeID.MTYPE_NAME
                , AttributeID.MTYPE_HANDLE
                , AttributeID.MODEL_CLASS
                , AttributeID.CONDITION
                , AttributeID.SECURITY_STRING
                , AttributeID.USER_DUP_MHS_PSEUDOATTR
                , AttributeID.USERGROUP_NAME_PSEUDOATTR
                , AttributeID.USERGROUP_MH_PSEUDOATTR
                , 75628757
                , IS_SUPER_USER_ATTR
                , AttributeID.IS_LS_ADMIN_USER
                , AttributeID.NUM_OF_OC_CLIENTS
               };

  public static final transient int[] LICENSE_ATTRS =
    {65646, 75628656, 75628657, 75628658};

  /**
   * This reference is stored as given, and so are allLicenses, allUsers, allGroups and
   * impliedLicenseMap; every clone shares it, so changing the map's contents shows through all
   * copies.
   */
  private HashMap allPrivsByLicense = null;

  private List allLicenses = null;

  private HashMap allUsers = null;
  
  private HashMap allGroups = null;

  private HashMap impliedLicenseMap = null;

  /**
   * Map of all the access groups to their privs; each value is a HashMap.
   */
  private HashMap allAccessAndPrivs = null;

  /**
   * a list of the new users that were added
   */
  private ArrayList newUsers = new ArrayList();

  /**
   * a list of the users that were removed
   */
  private ArrayList removedUsers = new ArrayList();

  /**
   * a list of the users that were changed
   */
  private ArrayList changedUsers = new ArrayList();

  /**
   * A new update starts empty: every map is null and every list is empty.
   */
  public ClientGlobalSecurityUpdate()
  {
    super(DATA_MODEL_PREFIX);
  }

  public ClientGlobalSecurityUpdate(ClientGlobalSecurityUpdate update)
  {
    super(update);
    setPrivs(update.allPrivsByLicense);
    setLicenses(update.allLicenses);
    setImpliedLicenses(update.impliedLicenseMap);
    setUsers(update.allUsers);
    setGroups(update.allGroups);
    // ArrayList.clone is shallow, so the copy gets a new list that holds the same Model objects as
    // the source.
    newUsers = (ArrayList) update.newUsers.clone();
    removedUsers = (ArrayList) update.removedUsers.clone();
    changedUsers = (ArrayList) update.changedUsers.clone();
    
    // A null or non-HashMap source field stays null here, because doAllPrivsAndAccessClone returns
    // null for such input.
    allAccessAndPrivs = doAllPrivsAndAccessClone(update.allAccessAndPrivs);
  }

  /**
   * The user lists are emptied in place rather than replaced, so a list obtained earlier from
   * getAddedUsersList, getRemovedUsersList or getChangedUsersList becomes empty as well.
   */
  public void clear()
  {
    allPrivsByLicense = null;
    allLicenses = null;
    impliedLicenseMap = null;
    allUsers = null;
    allGroups = null;
    newUsers.clear();
    removedUsers.clear();
    changedUsers.clear();
    // This is the same map that getAllAcessAndPrivs hands out, so a caller still holding it sees
    // it emptied; clones are unaffected because each one holds its own outer map.
    if (allAccessAndPrivs != null)
    {
      allAccessAndPrivs.clear();
    }
    allAccessAndPrivs = null;
  }

  /**
   * This returns true only when every map and list reference is null and all three user lists are
   * empty; a map that is empty but not null still counts as content.
   */
  public boolean empty()
  {
    return (allPrivsByLicense == null) && (impliedLicenseMap == null) &&
        (allLicenses == null) && (allUsers == null) && (allGroups == null) &&
        (newUsers.size() == 0) &&
        (removedUsers.size() == 0) && (changedUsers.size() == 0) &&
        allAccessAndPrivs == null;
  }

  public Object clone()
  {
    return new ClientGlobalSecurityUpdate(this);
  }

  public void setPrivs(HashMap privs)
  {
    allPrivsByLicense = privs;
  }

  public HashMap getPrivs()
  {
    return allPrivsByLicense;
  }

  public void setLicenses(List licenses)
  {
    allLicenses = licenses;
  }

  public List getLicenses()
  {
    return allLicenses;
  }


  /**
   *
   * @param impliedMap a map with key being the license model, and
   * value is a list of the associated license models.
   */
  public void setImpliedLicenses(HashMap impliedMap) {
    impliedLicenseMap = impliedMap;
  }

  public HashMap getImpliedLicenses()
  {
    return impliedLicenseMap;
  }

  public void setUsers(HashMap users)
  {
    allUsers = users;
  }

  public void setGroups(HashMap groups)
  {
    allGroups = groups;
  }

  public HashMap getUsers()
  {
    return allUsers;
  }

  public HashMap getGroups()
  {
    return allGroups;
  }

  public void addNewUser(Model user)
  {
    newUsers.add(user);
  }

  public void addRemovedUser(Model user)
  {
    removedUsers.add(user);
  }

  public void addChangedUser(Model user)
  {
    changedUsers.add(user);
  }

  /**
   * This returns the live list, not a copy, so additions made through it change what empty and
   * toString report.
   */
  public List getAddedUsersList()
  {
    return newUsers;
  }

  public List getRemovedUsersList()
  {
    return removedUsers;
  }

  public List getChangedUsersList()
  {
    return changedUsers;
  }

/**
 * Stores a copy of the given map, with each HashMap value cloned.
 */
 public void setAllAcessAndPrivs(HashMap allAccessAndPrivs)
  {
	 // A null or non-HashMap argument leaves the field null, and empty treats a null field as no
	 // access data.
	 this.allAccessAndPrivs = doAllPrivsAndAccessClone(allAccessAndPrivs);
 }

  public HashMap getAllAcessAndPrivs()
  {
    return allAccessAndPrivs;
  }

  /**
   *
   * @param o an object that is a hashmap
   * @return a clone of o, or null if o is not a hashmap
   */
  private HashMap doAllPrivsAndAccessClone(Object o)
  {
    HashMap copy = null;
    // Any input that is not a HashMap, including null, yields null rather than an empty map.
    if (o instanceof HashMap)
    {
      HashMap map = (HashMap) o;
      copy = new HashMap();
      Iterator keys = map.keySet().iterator();
      while (keys.hasNext())
      {
        Object key = keys.next();
        // Each value must be a HashMap or null, and any other type throws ClassCastException here.
        // HashMap.clone is shallow: for {g1: {p: v}} the copy gets a new outer map and a new inner
        // map, but both inner maps point at the same v.
        HashMap m = (HashMap) map.get(key);
        Object value = (m != null) ? m.clone() : null;

        copy.put(key, value);

      }
    }
    return copy;
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("---------- ClientGlobalSecurityUpdate -----------\n");

    buf.append("---- all Privs By License: ----\n");
    // A null or empty map prints only its header line.
    if (allPrivsByLicense != null && !allPrivsByLicense.isEmpty())
    {
      Set keys = allPrivsByLicense.keySet();
      Iterator it = keys.iterator();
      while (it.hasNext())
      {
        Object key = it.next();
        Object val = allPrivsByLicense.get(key);
        buf.append("    key:\n" + key + "\n");
        buf.append("    value:\n" + val);
      }
    }

    buf.append("\n---- all Licenses: ----\n" + allLicenses + "\n");

    buf.append("---- all Users: ----\n");
    if (allUsers != null && !allUsers.isEmpty())
    {
      Set keys = allUsers.keySet();
      Iterator it = keys.iterator();
      while (it.hasNext())
      {
        Object key = it.next();
        Object val = allUsers.get(key);
        buf.append("    name:\n" + key + "\n");
        buf.append("    value:\n" + val);
      }
    }

    buf.append("---- all Groups: ----\n");
    if (allGroups != null && !allGroups.isEmpty())
    {
      Set keys = allGroups.keySet();
      Iterator it = keys.iterator();
      while (it.hasNext())
      {
        Object key = it.next();
        Object val = allGroups.get(key);
        buf.append("    name:\n" + key + "\n");
        buf.append("    value:\n" + val);
      }
    }

    buf.append("---- implied License Map: ----\n");
    if (impliedLicenseMap != null && !impliedLicenseMap.isEmpty())
    {
      Set keys = impliedLicenseMap.keySet();
      Iterator it = keys.iterator();
      while (it.hasNext())
      {
        Object key = it.next();
        Object val = impliedLicenseMap.get(key);
        buf.append("    key:\n" + key + "\n");
        buf.append("    value:\n" + val + "\n");
      }
    }

    buf.append("---- all Access And Privs: ----\n");
    if (allAccessAndPrivs != null && !allAccessAndPrivs.isEmpty())
    {
      Set keys = allAccessAndPrivs.keySet();
      Iterator it = keys.iterator();
      while (it.hasNext())
      {
        Object key = it.next();
        Object val = allAccessAndPrivs.get(key);
        buf.append("    key:\n" + key + "\n");
        buf.append("    value:\n" + val + "\n");
      }
    }

    buf.append("---- new Users: ----\n");
    if (newUsers != null)
    {
      Iterator nuIt = newUsers.iterator();
      while (nuIt.hasNext())
      {
        buf.append("        ");
        // Each element is cast to Model and its MODEL_NAME value is cast to String, so every list
        // element must be a Model whose name is a String or null.
        Model m = (Model) nuIt.next();
        buf.append((String) m.getValueByAttrID(AttributeID.MODEL_NAME));
        buf.append("\n");
      }
    }

    buf.append("---- removed Users: ----\n");
    if (removedUsers != null)
    {
      Iterator ruIt = removedUsers.iterator();
      while (ruIt.hasNext())
      {
        buf.append("        ");
        Model m = (Model) ruIt.next();
        buf.append((String) m.getValueByAttrID(AttributeID.MODEL_NAME));
        buf.append("\n");
        // Removed and changed users print the whole Model after the name.
        buf.append(m + "\n");
      }
    }

    buf.append("---- changed Users: ----\n");
    if (changedUsers != null)
    {
      Iterator cuIt = changedUsers.iterator();
      while (cuIt.hasNext())
      {
        buf.append("        ");
        Model m = (Model) cuIt.next();
        buf.append((String) m.getValueByAttrID(AttributeID.MODEL_NAME));
        buf.append("\n");
        buf.append(m);
      }
    }

    return buf.toString();
  }

}
