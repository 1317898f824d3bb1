/*
 * Carries a single reload flag for the client data model named by DATA_MODEL_NAME: setReloaded
 * marks a reload, reloaded and empty read the flag, and clear resets it.
 */
package com.rendato.spectrum.app.util.common;

public class ClientECDSUpdate
  extends ClientDataUpdate
{
  public static final String DATA_MODEL_NAME =
    "com.rendato.spectrum.app.web.model.FrontEndECDSClientDataModel";
  /**
   * Holds either null or Boolean.TRUE, and null means there is nothing to send, so empty and
   * reloaded always return opposite answers.
   */
  private Boolean reloaded;
  
  
  public ClientECDSUpdate() {
	  
	  super(DATA_MODEL_NAME);
  }
  
  private ClientECDSUpdate(ClientECDSUpdate update) {
	  
    super(update);
    reloaded = update.reloaded;
  }
  
  
  public Object clone() {
	  
    return new ClientECDSUpdate(this);
  }
  
  
  public void setReloaded() {
	  
    reloaded = Boolean.TRUE;
  }
  
  
  public boolean reloaded() {
	  
    return reloaded != null;
  }
  
  
  public void clear() {
	  
    reloaded = null;
  }
  
  
  public boolean empty() {
	  
    return reloaded == null;
  }
  
  
  public String toString() {
	  
    return "ClientECDSUpdate: reloaded: " + reloaded;
  }

}
