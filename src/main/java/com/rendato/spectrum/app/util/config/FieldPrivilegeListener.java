/*
 * Callback that is passed the field whose privilege has changed.
 */
package com.rendato.spectrum.app.util.config;

public interface FieldPrivilegeListener {
    public void privilegeChanged(FieldConfig fieldConfig);
}
