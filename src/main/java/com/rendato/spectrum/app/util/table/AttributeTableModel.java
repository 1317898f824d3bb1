/*
 * Contract for a Swing table model whose cells can also be reached by attribute ID. It adds row
 * lookup by ID, lock and unlock calls, and a set of attributes that can grow or shrink at runtime.
 */
package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;

import java.util.List;

import javax.swing.table.TableModel;

public interface AttributeTableModel extends TableModel
{
	Object getValueByAttrID(int row, int attributeID);
	Class getColumnClassByAttrID(int attrID);
	void setValueByAttrID(Object object, int rowIndex, int attributeID);
	public int findColumn(String name);
	public List getAttributeList();
	long getLastModified();
	TableModelRenderContext getRenderContext();
	public void dispose();
	void lock();
	void unlock();
	public int getRowById(Object id);
	public Object getIdByRowIndex(int rowIndex);
	public Object getEditableValueAt(int rowIndex, int columnIndex);
	public boolean isEditable(int rowIndex, int attrID);
	/**
	 * ColumnTableManager passes lists of attribute IDs drawn from its column configs and removes
	 * only IDs that no remaining visible column needs.
	 */
	public void addAttributes(List attrIDList);
	public void removeAttributes(List attrIDList);
}
