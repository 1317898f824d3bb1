/*
 * Names the privileges in the common scope and builds view privilege strings for single
 * attributes.
 */
package com.rendato.spectrum.app.util.common;

public abstract class CommonPrivileges
{
  public static final String COMMON_PRIV_SCOPE = "common";

  public static final String EXPORT_DATA_PRIV = "export-data";

  private static final String MODEL_VIEW_PRIV = "model-view";

  public static final String TIMEOUT_PRIV = "client-timeout";

  public static final String CHANGE_PASSWORD_PRIV = "change-password";
  
  public static final String AUTO_PLACE_PRIV = "auto-place";

  public static String getViewPriv(int attrID)
  {
    StringBuffer model_view_string =
        new StringBuffer(MODEL_VIEW_PRIV.length() + 9);

    model_view_string.append(MODEL_VIEW_PRIV);
    model_view_string.append("-");
    // The mask reads attrID as unsigned, so 0x1006e gives "model-view-1006e" and -1 gives
    // "model-view-ffffffff"; the buffer has room for the dash plus up to eight hex digits.
    model_view_string.append(Long.toHexString(attrID&0xFFFFFFFFL));
    return model_view_string.toString();
  }
  
}
