/*
 * Exposes a tree of attribute nodes as a table whose columns are computed. There is one
 * ComputedColumn per ColumnConfig, each backed by an optional Renderer from that column's content
 * config. Reads, edit checks and writes all go through one shared ObjRowListRenderContext, which
 * is pointed at the row and column just before the renderer is called, so a render context must be
 * set before cells are read. Renderer failures are logged through ErrorLog and yield null or false
 * instead of propagating. Adding or removing attributes forwards to the source tree model and then
 * rebuilds the column maps.
 */
package com.rendato.spectrum.app.util.treetable.render;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.spectrum.app.util.table.render.ObjRowListEvaluationContext;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.render.ComputedColumn;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.spectrum.app.util.treetable.AbstractAttributeTreeTableModel;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.DefaultAttributeTreeTableNode;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;
import com.rendato.util.MutableInt;
import com.rendato.util.ObjRowList;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ComputedTreeTableModel extends AbstractAttributeTreeTableModel {

	/**
	 * Root of the source tree model; its attribute column map supplies the attribute list that
	 * init reads.
	 */
	protected AttributeTreeNode rootNode;
	private MappedTreeModel sourceTreeModel;
	private AttributeColumnMap attrColMap;
	private ObjRowListRenderContext renderContext;
	/**
	 * One ColumnConfig per computed column, in column order; it is fixed for the model's life and
	 * reread by each init.
	 */
	private List columnConfigList;
	// attribute ID -> list of column indexes whose renderers reference it
	private HashMap columnUpdateMap;	
	// reusable lookup key for columnUpdateMap
	private MutableInt attrKey = new MutableInt(0);
	/**
	 * Maps each attribute ID to its position in the root's attribute list; rebuilt by each init.
	 */
	private HashMap attributeMap;
	/**
	 * Parallel to columnConfigList: entry i is the ComputedColumn for column i, with a null
	 * renderer when the config has no content or no renderer.
	 */
	private ArrayList computedColumnList;
	/**
	 * Milliseconds since the epoch at the last updateLastModified call; 0 until that first call.
	 */
	private long lastModified;

	public ComputedTreeTableModel(MappedTreeModel src, List newColumnConfigList, ObjRowListRenderContext newRenderContext)
		throws RenderException
	{
		// The root's attribute column map goes to the superclass, and the render context, if one
		// is given, is pointed at that same map so renderers resolve attributes the way this model
		// does.
		super(src, ((AttributeTreeNode) src.getRoot()).getAttrColumnMap());
		this.renderContext = newRenderContext;
		if (this.renderContext != null) {
			this.renderContext.setAttributeColumnMap(super.attrColumnMap);
		}
		
		// These fields must be set before init runs, because init reads rootNode and
		// columnConfigList.
		this.sourceTreeModel = src;
		this.rootNode = (AttributeTreeNode) src.getRoot();
        this.columnConfigList = newColumnConfigList;

		init();
	}

	/**
	 * Rebuilds every derived structure from scratch: the attribute position map, the
	 * attribute-to-column update map and the computed column list. It can therefore be called
	 * again after the source's attributes change.
	 */
	private void init() throws RenderException
	{
		AttributeColumnMap sourceACM = rootNode.getAttrColumnMap();
		initAttributeMap(sourceACM.getAttributeList());
		columnUpdateMap = new HashMap();
		computedColumnList = new ArrayList(columnConfigList.size());
		// Columns are counted in config order, so each index matches the column's position in
		// computedColumnList.
		int columnIndex = 0;
		for (Iterator configIterator = columnConfigList.iterator(); configIterator.hasNext(); ) {
			ColumnConfig columnConfig = (ColumnConfig)configIterator.next();
			ParamConfig contentConfig = columnConfig.getContent();
			Renderer renderer = null;
			if (contentConfig != null) {
				renderer = contentConfig.getRenderer();
				List attrRefList = (renderer != null) ? renderer.getRefAttrList() : null;
				if (attrRefList != null) {
					addColumnUpdateMap(attrRefList, columnIndex);
				}
			}
			// A column is added even when it has no renderer, which keeps column indexes aligned
			// with the configs.
			ComputedColumn computedColumn = new ComputedColumn(renderer, columnConfig.getName());
			computedColumnList.add(computedColumn);
			columnIndex++;
		}
	}

	/**
	 * Returns true when the renderer of the column at columnIndex references attrID. For example,
	 * if column 2 references attributes 5 and 7 and column 4 references 5, then attrID 5 with
	 * column 4 gives true, while attrID 7 with column 4 gives false.
	 */
	protected boolean isColumnAttrID(int attrID, int columnIndex) {
		boolean result = false;
		this.attrKey.setValue(attrID);
		List indexList = (List) this.columnUpdateMap.get(attrKey);
		if (indexList != null) {
			for (int i=0; i<indexList.size(); i++) {
				Integer index = (Integer) indexList.get(i);
				if (index.intValue() == columnIndex) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
    protected TreeTableNode createRootTreeTableNode(AttributeTreeNode rootDN) {
		return new DefaultAttributeTreeTableNode(null, rootDN);
	}	

	/**
	 * Maps each attribute ID to its position in the list: for the list 12, 3, 40 the map is 12 to
	 * 0, 3 to 1 and 40 to 2. A repeated ID keeps its last position.
	 */
	private void initAttributeMap(List attrList) {
		attributeMap = new HashMap();
		int index = 0;
		for (Iterator iterator = attrList.iterator(); iterator.hasNext(); ) {
			Integer attrID = (Integer)iterator.next();
			attributeMap.put(attrID, new Integer(index));
			index++;
		}
	}
	
	/**
	 * Appends columnIndex to the index list of every attribute the renderer references, creating
	 * the list the first time an attribute is seen. A renderer that names an attribute twice adds
	 * the column twice.
	 */
	private void addColumnUpdateMap(List attrRefList, int columnIndex) {
		for (Iterator iterator = attrRefList.iterator(); iterator.hasNext();) {
			Integer attrID = (Integer) iterator.next();
			this.attrKey.setValue(attrID);
			List indexList = (List)this.columnUpdateMap.get(this.attrKey);
			if (indexList == null) {
				indexList = new ArrayList();
				// The stored key is a new MutableInt because attrKey is changed on every lookup
				// and must not become a live key inside the map.
				this.columnUpdateMap.put(new MutableInt(attrID.intValue()), indexList);
			}
			indexList.add( new Integer(columnIndex));
		}
	}
	
	/**
	 * Reads the raw source value of an attribute for a row, without any renderer. The result is
	 * null when the attribute has no column, when the row index maps below 0, or when no row
	 * exists there.
	 */
	public Object getValueByAttrID(int rowIndex, int attrID) {
	    Object value = null;
	    int sourceColumnIndex = this.attrColumnMap.getColumnIndex(attrID);
	    int sourceRowIndex = getSourceRowIndex(rowIndex);
	    if (sourceColumnIndex >= 0 && sourceRowIndex >= 0) {
	        ObjRowList row = getRowAt(sourceRowIndex);
	        if (row != null) {
	            value = row.getAt(sourceColumnIndex);
	        }
	    }
	    return value;
	}	
	
	// TODO: make this a cached value.
	private Renderer getRenderer(int columnIndex) {
		// The column index is mapped through getSourceColumnIndex (the identity here) before the
		// lookup; the result is null for a column without a content renderer.
		ComputedColumn computedColumn = (ComputedColumn)computedColumnList.get(getSourceColumnIndex(columnIndex));
		return computedColumn.getRenderer();
	}
    
    protected void updateLastModified() {
		this.lastModified = System.currentTimeMillis();
	}

	public long getLastModified() {
		return this.lastModified;
	}

	/**
	 * There is one column per config, whatever the size of the source attribute list.
	 */
	public int getColumnCount() {
		return this.computedColumnList.size();
	}

	/**
	 * Asks the renderer for the class it produces under the current render context, falling back
	 * to Object when there is no renderer or the renderer returns null.
	 */
	public Class getColumnClass(int columnIndex) {
		Class columnClass = null;
		Renderer renderer = getRenderer(columnIndex);
		if (renderer != null) {
			columnClass = renderer.getRenderedClass(renderContext);
		}
		if (columnClass == null) {
			columnClass = Object.class;
		}
		return columnClass;
	}

	public String getColumnName(int columnIndex) {
		// Unlike getRenderer, this indexes computedColumnList directly, without going through
		// getSourceColumnIndex.
		ComputedColumn computedColumn = (ComputedColumn) this.computedColumnList.get(columnIndex);
		return computedColumn.getName();
	}

	public Locale getLocale() {
		return renderContext.getLocale();
	}

	/**
	 * Renders the cell by pointing the shared render context at the row and column, then calling
	 * the renderer with a null input. The result is null when the column has no renderer or
	 * rendering throws.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object value = null;
		Renderer renderer = getRenderer(columnIndex);
		if (renderer != null) {
			// TODO: Get the map from the renderer context?
			renderContext.setObjRowList(getRowAt(rowIndex));
			renderContext.setColumnIndex(columnIndex);
			try {
				value = renderer.render(null, renderContext);
			} catch (RenderException except) {
				ErrorLog.logException(
					getClass(),
					"RENDER_ERROR",
					new Object[] {
						new Integer(rowIndex),
						new Integer(columnIndex),
						getColumnName(columnIndex),
						renderer.getClass().getName(),
						renderContext.getClass().getName() },
					except,
				true);
				// The nested cause of a RenderException is logged as a separate entry so that its
				// own stack trace is kept.
				ErrorLog.logException(getClass(), "NESTED_RENDER_ERROR", new Object[] { except.toString()}, except.getNestedException(), true);
			} catch (Throwable except) {
				ErrorLog.logException(
					ComputedTreeTableModel.class,
					"UNKNOWN_ERROR",
					new Object[] {
						new Integer(rowIndex),
						new Integer(columnIndex),
						getColumnName(columnIndex),
						renderer.getClass().getName(),
						renderContext.getClass().getName() },
					except,
				true);
			}
		}
		return value;
	}

	public List getAttributeList() {
		return this.rootNode.getAttrColumnMap().getAttributeList();
	}

	public ObjRowListEvaluationContext getEvaluationContext() {
		// The cast assumes the render context holds an ObjRowListEvaluationContext.
		return (ObjRowListEvaluationContext) renderContext.getEvaluationContext();
	}

	public void setRenderContext(ObjRowListRenderContext newRenderContext) {
		// Requires a non-null context, which is then given this model's attribute column map, as
		// in the constructor.
		this.renderContext = newRenderContext;
		this.renderContext.setAttributeColumnMap(this.attrColumnMap);
	}

	// ********************************************************************************
	// Editable cell value methods
	// ********************************************************************************	
	public boolean isCellEditable(int rowIndex, int columnIndex) {
	 	// Stays false when the column has no renderer or the renderer throws; the error is logged,
	 	// not rethrown.
	 	boolean isEditable = false;
		Renderer renderer = getRenderer(columnIndex);
		if (renderer != null) {
			renderContext.setObjRowList(getRowAt(rowIndex));
			renderContext.setColumnIndex(columnIndex);
			try {
				isEditable = renderer.isEditable(renderContext);
			} catch (Throwable except) {
				ErrorLog.logException(
					ComputedTreeTableModel.class,
					"UNKNOWN_ERROR",
					new Object[] {
						new Integer(rowIndex),
						new Integer(columnIndex),
						getColumnName(columnIndex),
						renderer.getClass().getName(),
						renderContext.getClass().getName() },
					except,
				true);
			}
		}
		return isEditable;
	}
	
	/**
	 * Follows the same flow as getValueAt, but asks the renderer for the value an editor should
	 * start from.
	 */
	public Object getEditableValueAt(int rowIndex, int columnIndex) {
		Object value = null;
		Renderer renderer = getRenderer(columnIndex);
		if (renderer != null) {
			renderContext.setObjRowList(getRowAt(rowIndex));
			renderContext.setColumnIndex(columnIndex);
			try {
				value = renderer.getEditableValue(null, renderContext);
			} catch (RenderException except) {
				ErrorLog.logException(
					getClass(),
					"GET_EDITABLE_VALUE_ERROR",
					new Object[] {
						new Integer(rowIndex),
						new Integer(columnIndex),
						getColumnName(columnIndex),
						renderer.getClass().getName(),
						renderContext.getClass().getName() },
					except,
				true);
				ErrorLog.logException(
					getClass(),
					"NESTED_GET_EDITABLE_VALUE_ERROR",
					new Object[] { except.toString()},
					except.getNestedException(),
				true);
			} catch (Throwable except) {
				ErrorLog.logException(
					ComputedTreeTableModel.class,
					"UNKNOWN_ERROR",
					new Object[] {
						new Integer(rowIndex),
						new Integer(columnIndex),
						getColumnName(columnIndex),
						renderer.getClass().getName(),
						renderContext.getClass().getName() },
					except,
				true);
			}
		}
		return value;
	}

	/**
	 * Hands the edited value to the renderer, which writes it back through the context. Failures
	 * are logged and the call returns normally, so callers get no signal that the write failed.
	 */
	public void setValueAt(Object newValue, int rowIndex, int columnIndex) {
		Renderer renderer = getRenderer(columnIndex);
		if (renderer != null) {
			renderContext.setObjRowList(getRowAt(rowIndex));
			renderContext.setColumnIndex(columnIndex);
			try {
				renderer.setValue(newValue, renderContext);
			} catch (RenderException except) {
				ErrorLog.logException(
					getClass(),
					"SET_ERROR",
					new Object[] {
						new Integer(rowIndex),
						new Integer(columnIndex),
						getColumnName(columnIndex),
						newValue },
					except,
				true);
				// This second entry records the nested cause under the same key and arguments.
				ErrorLog.logException(
					getClass(),
					"SET_ERROR",
					new Object[] {
						new Integer(rowIndex),
						new Integer(columnIndex),
						getColumnName(columnIndex),
						newValue },
					except.getNestedException(),
				true);
			} catch (Throwable except) {
				ErrorLog.logException(
					ComputedTreeTableModel.class,
					"UNKNOWN_ERROR",
					new Object[] {
						new Integer(rowIndex),
						new Integer(columnIndex),
						getColumnName(columnIndex),
						renderer.getClass().getName(),
						renderContext.getClass().getName() },
					except,
				true);
			}
		}
	}

	/**
	 * Identity mappings: rows and columns are not reordered here, so view and source indexes are
	 * the same.
	 */
	public int getSourceRowIndex(int rowIndex) { return rowIndex; }

	public int getSourceColumnIndex(int columnIndex) { return columnIndex; }

	public int getSourceColumnIndex(String columnName) { return findColumn(columnName); }

	public int getColumnIndexFromSource(int sourceColumnIndex) { return sourceColumnIndex; }

	public int getRowIndexFromSource(int sourceRowIndex) { return sourceRowIndex; }

	/**
	 * Collects the data node behind each row currently in rowMap, in the order of the map's
	 * values; the source model receives these nodes when attributes change.
	 */
	private List getVisibleNodeList() {
		List nodeList = new ArrayList(rowMap.size());
		for (Iterator iter = rowMap.values().iterator(); iter.hasNext();) {
			TreeTableNode node = (TreeTableNode)iter.next();
			nodeList.add(node.getDataNode());
		}
		return nodeList; 
	}

	public void addAttributes(List attrIDList) {
		// The source tree adds the attributes for the mapped nodes, then init rebuilds the maps.
		// Errors from init are printed, not passed to the caller.
		sourceTreeModel.addAttributes(attrIDList, getVisibleNodeList());
		try {
			init();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void removeAttributes(List attrIDList) {
		// Mirrors addAttributes, but removes the attributes before rebuilding the maps.
		sourceTreeModel.removeAttributes(attrIDList, getVisibleNodeList());
		try {
			init();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
