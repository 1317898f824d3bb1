/*
 * Holds per-user security data for one client data model: a data model map, privileges keyed by
 * scope, and a list of licence Models. Each setter stores its own copy, using shallow clones for
 * the two maps and a clone of each Model for the list. The copy constructor goes through those
 * setters, so it yields an update whose containers are independent of the source.
 */
package com.rendato.spectrum.app.util.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClientUserSecurityUpdate extends ClientDataUpdate
  implements Serializable
{

  public static final String DATA_MODEL_PREFIX
    = "com.rendato.web.FrontEndUserSecurityDataModel";

  private HashMap dataModel = null;

  /**
   * map of all the scopes to the privileges in each scope.
   */
  private HashMap allPrivsByScope = null;

  /**
   * list of licenses for the client to know about;
   * each element is a Model.
   */
  private List licenseList = null;

  public ClientUserSecurityUpdate()
  {
    super(DATA_MODEL_PREFIX);
  }

  public ClientUserSecurityUpdate(ClientUserSecurityUpdate update)
  {
    super(update);
    setDataModel(update.dataModel);
    setPrivs(update.allPrivsByScope);
    setLicenses(update.licenseList);
  }

  public void clear()
  {
    dataModel = null;
    allPrivsByScope = null;
    licenseList = null;
  }

  public boolean empty()
  {
    return (dataModel == null) && (allPrivsByScope == null) &&
           (licenseList == null);
  }

  public Object clone()
  {
    return new ClientUserSecurityUpdate(this);
  }

  /**
   * HashMap.clone copies only the map, so the keys and values stay shared with the caller; null
   * stays null, and empty treats null as absent.
   */
  public void setDataModel(HashMap dataModel) {
    this.dataModel = (dataModel != null) ? (HashMap)dataModel.clone() : null;
  }

  public void setPrivs(HashMap privs)
  {
    allPrivsByScope = (privs != null) ? (HashMap)privs.clone() : null;
  }

  public void setLicenses(List licenses)
  {
    licenseList = cloneLicenses(licenses);
  }

  private List cloneLicenses(List licenses)
  {
    try
    {
      ArrayList cloneList = null;
      if (licenses != null)
      {
        cloneList = new ArrayList();

        for (int i = 0; i < licenses.size(); ++i)
        {
          // Each element is cast to Model and cloned; a non-Model element or a failing clone
          // reaches the caller unchanged through rethrow, checked exceptions included.
          cloneList.add(((Model)licenses.get(i)).clone());
        }
      }

      return cloneList;
    }
    catch (Throwable e)
    {
      // rethrow never returns, and the throw keyword here only tells the compiler that this path
      // ends.
      throw rethrow(e);
    }
  }

  public HashMap getDataModel()
  {
    return dataModel;
  }

  public HashMap getPrivs()
  {
    return allPrivsByScope;
  }

  public List getLicenses()
  {
    return licenseList;
  }

  // rethrows the given throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // At the call site T is inferred as RuntimeException and the cast is erased, so the original
    // Throwable is thrown as it is, with no throws clause needed.
    throw (T) thrown;
  }
}
