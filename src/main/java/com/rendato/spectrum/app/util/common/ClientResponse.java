/*
 * Pairs a response ID with the array of data updates that answer it; toString lists each update,
 * numbering them from 1.
 */
package com.rendato.spectrum.app.util.common;

import java.io.Serializable;

public class ClientResponse
  implements Serializable
{
  private int responseID = -1;
  private ClientDataUpdate[] updateArray;

  public ClientResponse(int responseID, ClientDataUpdate[] updateArray)
  {
    this.responseID = responseID;
    this.updateArray = updateArray;
  }
  
  public int getResponseID()
  {
    return responseID;  
  }

  public ClientDataUpdate[] getUpdateArray()
  {
    return updateArray;  
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("Client Response: ").append(getResponseID()).append("\n");

    ClientDataUpdate[] cdu = getUpdateArray();
    // A null array prints only the header line; otherwise each element must be non-null, because
    // toString is called on every one.
    for (int i = 0; (cdu != null) && (i < cdu.length); ++i)
    {
      sb.append("    update (").append(i+1).append("): ").append(cdu[i].toString()).append("\n");
    }

    return sb.toString();
  }
}
