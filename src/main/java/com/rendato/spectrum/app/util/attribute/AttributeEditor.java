/*
 * Contract for a Swing component that edits one attribute value and then reads or clears it.
 */
package com.rendato.spectrum.app.util.attribute;

import javax.swing.JComponent;

public interface AttributeEditor {

	public JComponent getEditorComponent(int attrID, Object value);
	
	public Object getComponentValue(JComponent comp, boolean newObj) throws IllegalArgumentException;
	
	public void clearComponentValue(JComponent comp);

}
