/*
 * Client configuration tied to either a model handle or a name ID. Each constructor builds the
 * context name from the data model name plus its own identifier and leaves the other field null.
 */
package com.rendato.spectrum.app.util.common;

public class ClientMHConfig extends ClientConfiguration
{
  private CsModelHandle mh;
  private String nameID = null;

  public ClientMHConfig(String dataModelName, CsModelHandle mh)
  {
    super(CsModelHandle.toContextName(dataModelName, mh));
    this.mh = mh;
  }

  public ClientMHConfig(String dataModelName, String nameID)
  {
    super(NameIDUtil.toContextName(dataModelName, nameID));
    this.nameID = nameID;
  }

  public CsModelHandle getMH()
  {
    return mh;
  }

  public String getNameID()
  {
    return nameID;
  }
}
