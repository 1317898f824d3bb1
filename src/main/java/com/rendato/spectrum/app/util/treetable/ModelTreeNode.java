/*
 * A tree node tied to a MappedTreeModel that copies column values from a Model into itself and,
 * when told an attribute changed, stores the new value and fires a node-changed event through that
 * model. Building it from a Model uses the model's row identifier as the user object, then fills
 * every mapped column that has a non-null value. After dispose the model reference is null, so
 * later attribute changes still store the value but fire no event.
 */
package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;

public class ModelTreeNode extends DefaultMutableAttributeTreeNode
{
  protected MappedTreeModel mappedTreeModel;

  public ModelTreeNode(MappedTreeModel mappedTreeModel, Model model, AttributeColumnMap attrColumnMap)
  {
    this(mappedTreeModel, model.getRowIdentifier(), attrColumnMap);
    updateModelData(model);
  }

  public ModelTreeNode(MappedTreeModel mappedTreeModel, Object identifier, AttributeColumnMap attrColumnMap)
  {
    super(identifier, attrColumnMap);
    this.mappedTreeModel = mappedTreeModel;
  }

  /**
   * The copy shares the same tree model as the source node.
   */
  protected ModelTreeNode(ModelTreeNode node)
  {
    super(node);
    this.mappedTreeModel = node.mappedTreeModel;
  }

  public CsModelHandle getMH()
  {
    CsModelHandle mh = null;
    // Any user object that is not a CsModelHandle yields null.
    if (getUserObject() instanceof CsModelHandle)
    {
      mh = (CsModelHandle) getUserObject();
    }
    return mh;
  }


  public void updateModelData(Model model)
  {
    if (model != null)
    {
      for (int i = 0; i < attrColumnMap.size(); i++)
      {
        AttributeColumn column = attrColumnMap.get(i);

        int columnIndex = column.getColumnIndex();
        Object value = model.getAt(columnIndex);

        // Null values are skipped, so a column keeps its earlier value instead of being blanked.
        if (value != null)
        {
          setAt(columnIndex, value);
        }
      }
    }
  }

  public void updateModelData(Model model, int[] attrIDs)
  {
    if (model != null && attrIDs != null)
    {
      for (int i = 0; i < attrIDs.length; i++)
      {
        int index = attrColumnMap.getColumnIndex(attrIDs[i]);
        Object value = model.getAt(i);
        // Attribute IDs that map to no column (negative index) are skipped along with null values.
        if (index >= 0 && value != null)
        {
          setAt(index, value);
        }
      }
    }
  }

  public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue)
  {
    setValueByAttrID(newValue, attrID);
    if (mappedTreeModel != null)
    {
      // Listeners get an event carrying only this one attribute ID.
      mappedTreeModel.fireTreeNodeUpdate(this, attrID);
    }
  }

  public boolean areYouInterested(CsModelHandle mh, Integer attrID)
  {
    // True only when the column map gives this ID an index of zero or more.
    return (attrColumnMap.getColumnIndex(attrID.intValue()) >= 0);
  }
  
  //  release the model reference

  public void dispose()
  {
    mappedTreeModel = null;

    super.dispose();
  }
}
