package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.ArrayUtils;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjRowListModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A DefaultTreeModel that also indexes every TreePath by id. The id is a node's user object, plus
 * each model handle the node carries in its handle-array attribute. Paths are registered on insert
 * and unregistered on removal, so the index follows the tree.
 */
public class MappedTreeModel extends DefaultTreeModel implements ObjRowListModel
{
  /**
   * Shared empty default, so editableAttrIDs starts as "nothing editable" rather than null, which
   * would mean "everything editable".
   */
  public static final int[] EMPTY_INT_ARRAY = new int[0];

  //  maps an id to the sorted array of TreePaths registered for it
  protected Map treePathIDMap = new Hashtable();

  /**
   * These one-element arrays are reused by fireTreeNodeUpdate to avoid an allocation per update.
   * They are only touched while holding the lock on reusableEvent, and only while that event is
   * free.
   */
  private Object[] reusableChildArray = new Object[1];
  private int[] reusableChildIndexArray = new int[1];
  private int[] reusableAttrIDArray = new int[1];

  /**
   * The lock on this event also guards usingEvent and the reusable arrays.
   */
  private ReusableTreeModelEvent reusableEvent = new ReusableTreeModelEvent();
  /**
   * True while reusableEvent is handed to listeners. A listener that fires again on the same
   * thread re-enters the reentrant lock, sees true and gets a fresh event, so the one still in use
   * is not overwritten.
   */
  private boolean usingEvent = false;
 
  //  attribute value to column mapping

  private AttributeColumnMap attrColumnMap = new AttributeColumnMap();

  //  editable cells feature

  protected int[] editableAttrIDs = EMPTY_INT_ARRAY;

  //  duplicate registrations for TreePaths

  protected Map<TreePath, List<CsModelHandle>> treePathToDupMHList = new HashMap<TreePath, List<CsModelHandle>>();
  
  //  PathComparator
  private static class PathComparator implements Comparator<TreePath> {
    /**
     * The arrays in treePathIDMap are kept sorted by this order and searched with
     * Arrays.binarySearch, so the order must stay consistent. Null sorts first, then shorter
     * paths, then the string form of each node below the root.
     */
    public int compare(TreePath path1, TreePath path2) {
      if (path1 == path2) {
        return 0;
      }

      if ((path1 == null) &&
          (path2 != null)) {
        return -1;
      }

      if ((path1 != null) &&
          (path2 == null)) {
        return 1;
      }

      //  compare their counts first, 
      //  so that shorter paths come before longer ones

      int countDiff = path1.getPathCount() - path2.getPathCount();
      // For example, a 2-node path against a 3-node path gives -1, so the shorter one sorts first.
      if (countDiff != 0) {
        return countDiff;
      }

      Object[] nodes1 = path1.getPath();
      Object[] nodes2 = path2.getPath();

      int size = nodes1.length;
      int retValue = 0;

      //  skip the root node unless it is the only one

      int startNode = (size > 1)? 1 : 0;

      // Two different paths whose nodes have equal strings compare as 0, so only one of them is
      // stored per id.
      for (int i = startNode; i < size; i++) {

        //  compare the string form of each node's user object

        String str1 = ((AttributeTreeNode)nodes1[i]).getUserObject().toString();
        String str2 = ((AttributeTreeNode)nodes2[i]).getUserObject().toString();
        retValue = str1.compareTo(str2);

        if(retValue != 0) {
          break;
        }
      }
      
      return retValue;
    }
  }

  private static final PathComparator PATH_COMPARATOR = 
    new PathComparator();


  public MappedTreeModel(AttributeTreeNode root)
  {
    this(root, false);
  }

  public MappedTreeModel(AttributeTreeNode root, boolean asksAllowsChildren)
  {
    super(root, asksAllowsChildren);

    // A null root leaves the index empty.
    if (root != null) {
      recurseAndRegisterNodes(root.getTreePath());
    }
  }

  //  need to synch up treePathIDMap with the new root

  public void setRoot(TreeNode root)
  {
    super.setRoot(root);

    // Clear before re-registering, so paths under the old root do not stay mapped.
    treePathIDMap.clear();
    treePathToDupMHList.clear();

    if (root != null) {
      recurseAndRegisterNodes(((AttributeTreeNode)root).getTreePath());
    }
  }

  //  attribute value to column mapping

  public void setAttributeColumnMap(AttributeColumnMap attrColumnMap)
  {
    this.attrColumnMap = attrColumnMap;
  }

  //  editable cells feature

  public void setEditableAttrIDs(int[] attrIDs)
  {
    editableAttrIDs = attrIDs;
  }



  //  register the path and every path below it

  private void recurseAndRegisterNodes(TreePath path)
  {
    // Registers the node and then each child subtree. registerPath already walks children, so most
    // children are seen twice, but the second binary search finds them and adds nothing.
    AttributeTreeNode node = (AttributeTreeNode)path.getLastPathComponent();

    registerPath(node.getUserObject(), path);
      
    for (int i = 0; i < node.getChildCount(); i++) {
      TreePath next = ((AttributeTreeNode)node.getChildAt(i)).getTreePath();
      recurseAndRegisterNodes(next);
    }
  }

  public void addAttributes(List newAttrIDList, List nodeList) {
   
  }
  
  public void removeAttributes(List remAttrIDList, List nodeList) {
      
  }

  public TreePath[] getTreePaths(Object id)
  {
    // Returns the stored sorted array, or null when the id has no path. Registration replaces the
    // array rather than changing it, so an array a caller holds does not change later.
    return (TreePath[])treePathIDMap.get(id);
  }

  //
  //  add duplicate registration support for CsModelHandle, if any
  //

  public List<CsModelHandle> getDupRegistrationsForPath(TreePath path) {
    // Always returns a new list and never null, so callers cannot alter the stored registrations.
    List<CsModelHandle> returnList = new ArrayList<CsModelHandle>();
    
    List<CsModelHandle> regDups = treePathToDupMHList.get(path);
    if (regDups != null) {
      returnList.addAll(regDups);
    }
    return returnList;
  }

  public void updateDupRegistrationsForPaths(TreePath[] paths, boolean debug) {
    // A null array is ignored.
    if (paths == null) {
      return;
    }

    for (TreePath path : paths) {
      updateDupRegistrationsForPath(path, debug);
    }
  }

  public void updateDupRegistrationsForPath(TreePath path, boolean debug) {
    // Rebuilds the model-handle registrations for this path from the node's handle-array
    // attribute. If that attribute is null or empty, existing registrations are left as they are.
    Object node = path.getLastPathComponent();

    if (debug) {
      System.out.println("MappedTreeModel: updating Dup Registrations for path = " + path);
    }
    
    if (node instanceof AttributeTreeNode) {
      AttributeTreeNode atn = (AttributeTreeNode)node;

      //  this attribute holds an array of model handles
      //

      CsModelHandle[] mhList = 
        (CsModelHandle[])atn.getValueByAttrID(AttributeID.PSEUDO_DUPLICATE_LIST);

      if ((mhList != null) &&
          (mhList.length > 0)) {

        // An existing list is reused: its handles are unregistered first so they no longer map to
        // this path, then the list is cleared.
        List<CsModelHandle> regDups = treePathToDupMHList.get(path);
        if (regDups == null) {
          regDups = new ArrayList<CsModelHandle>();
        } else {
          if (debug) {
            System.out.println("MappedTreeModel::updateDupRegistrationsForPath() ");
            System.out.println(" Path =  " + path);
            System.out.println(" Old Dups for path = " + regDups);
          }

          for (CsModelHandle oldMH : regDups) {
            unregisterPath(oldMH, path, false);
          }

          // Going to rebuild the list
          regDups.clear();
        }

        for (CsModelHandle newMH : mhList) {
          // traverse is false because these are extra keys for the same node. The children are
          // registered under their own ids.
          registerPathImpl(newMH, path, false);
          regDups.add(newMH);
        }

        if (debug) {
          System.out.println(" New Dups for path = " + regDups);
          System.out.println("    Updating treePathToDupMHList with the above list ");
        }

        //  update the higher level list
        treePathToDupMHList.put(path, regDups);
      }
    }
  }

  /**
   * Registers the path under id, including its whole subtree. It also registers the path under
   * each model handle in the node's handle-array attribute and records those handles, so
   * updateDupRegistrationsForPath can unregister them later.
   */
  protected void registerPath(Object id, TreePath path)
  {
    registerPathImpl(id, path, true);
    
    Object node = path.getLastPathComponent();

    if (node instanceof AttributeTreeNode) {
      AttributeTreeNode atn = (AttributeTreeNode)node;

      //  this attribute holds an array of model handles
      //

      CsModelHandle[] dupList = (CsModelHandle[])
        atn.getValueByAttrID(AttributeID.PSEUDO_DUPLICATE_LIST);

      if ((dupList != null) && 
          (dupList.length > 0)) {

        List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
        for (CsModelHandle mh : dupList) {
          registerPathImpl(mh, path, false);
          mhList.add(mh);
        }

        treePathToDupMHList.put(path, mhList);
      }
    }
  }

  private void registerPathImpl(Object id, TreePath path, boolean traverse)
  {
    // Inserts the path into the sorted array for id. A new array is built on every change;
    // existing arrays are never modified.
    TreePath[] array = getTreePaths(id);
    if (array == null) {

      // This is the first key path match. So it is the only one
      // in the cache.
      array = new TreePath[1];
      array[0] = path;
      treePathIDMap.put(id, array);

    } else {

      // What other treepaths do we have with this key?
      int index = Arrays.binarySearch(array, path, PATH_COMPARATOR);
      // A path already present is not added twice.
      if( index < 0 )
      {
        // Add a new treepath to this list
        TreePath[] src = array;
        array = new TreePath[src.length + 1];

        // binarySearch returned -(insertionPoint) - 1. For insertion point 2 it returns -3; ++
        // gives -2, and negating gives 2. For insertion point 0 it returns -1; ++ gives 0, which
        // is left as is.
        if (++index < 0) {
          index *= -1;
        }

        // Inserting at the front needs no lower copy. The upper copy moves the remaining
        // src.length - index entries up by one.
        if (index > 0) {
          // lower bound part of list copy
          System.arraycopy(src, 0, array, 0, index);
        }
          
        // upper bound part of list copy
        System.arraycopy(src, index, array,
          index + 1, array.length - 1 - index);
          
        array[index] = path;
        // Add the array to the cache
        treePathIDMap.put(id, array);
      }
      
    }

    // Only the first level is looped here; registerPath recurses further through its own traverse.
    if (traverse) {
      TreeNode childNode = (TreeNode)path.getLastPathComponent();

      if (childNode.getChildCount() > 0) {

        //  might be a new parent, register its children as well

        for (int i = 0; i < childNode.getChildCount(); i++) {
          AttributeTreeNode grandChild = (AttributeTreeNode)childNode.getChildAt(i);
          registerPath(grandChild.getUserObject(), grandChild.getTreePath());
        }
      }
    }
  }


  /**
   * Removes path from the array for id. When it was the last path, the key is removed, so
   * getTreePaths returns null rather than an empty array.
   */
  protected void unregisterPath(Object id, TreePath path, boolean traverse)
  {
    TreePath[] array = getTreePaths(id);
    if (array != null)
    {
      int index = Arrays.binarySearch(array, path, PATH_COMPARATOR);
      if( index >= 0 )
      {
        // Drop the entry if this was the only TreePath for the id,
        // else remove the TreePath from the array
        //
        if (array.length == 1) {
          treePathIDMap.remove(id);
        } else {
          TreePath[] src = array;
          // Example: length 4 and index 1 give a new length of 3. src[0] is copied, then src[2..3]
          // go to array[1..2].
          array = new TreePath[array.length - 1];
          
          if (index > 0) {
            // lower bound part of list copy
            System.arraycopy(src, 0, array, 0, index);
          }
          
          
          // upper bound part of list copy
          System.arraycopy(src, index + 1, array,
            index, array.length - index);
          
          treePathIDMap.put(id, array);
        }
        
      }
    }
      
    // Children are still walked when id or path was not found.
    if (traverse) {
      // the model handles registered for the removed path go with it
      List<CsModelHandle> regDups = treePathToDupMHList.remove(path);
      if (regDups != null) {
        for (CsModelHandle mh : regDups) {
          unregisterPath(mh, path, false);
        }
      }
      TreeNode childNode = (TreeNode)path.getLastPathComponent();

      //  need to process children of unregistered paths
      
      if (childNode.getChildCount() > 0) {
        for (int i = 0; i < childNode.getChildCount(); i++) {
          AttributeTreeNode grandChild = (AttributeTreeNode)childNode.getChildAt(i);
          unregisterPath(grandChild.getUserObject(), grandChild.getTreePath(), true);
        }
      }
    }
  }


  public void setVisibilityOfNodes(TreePath parentPath, List nodeList, boolean visible)
  {
    // Only sets the flag on each node; this method fires no event itself.
    for (int i = 0; i < nodeList.size(); i++) {
      AttributeTreeNode ttn = (AttributeTreeNode)nodeList.get(i);
      setNodeVisibility(ttn, visible);
    }
  }

  
  protected void setNodeVisibility(AttributeTreeNode node, boolean visible)
  {
    node.setVisible(visible);
  }


  //  reuse a single event instance unless it is already in use

  protected void fireTreeNodesInserted(Object source, Object[] path,
                                 int[] childIndices,
                                 Object[] children) {

    //  need to add this child node to treePathIDMap

    for (int i = 0; i < children.length; i++) {
      // Children are registered before listeners run, so listeners can already look up the new
      // paths. Every child must be an AttributeTreeNode.
      AttributeTreeNode childNode = (AttributeTreeNode)children[i];
      registerPath(childNode.getUserObject(), childNode.getTreePath());
    }

    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    // Process the listeners last to first, notifying
    // those that are interested in this event
    ReusableTreeModelEvent event = null;
    boolean eventSetup = false;

    synchronized (reusableEvent) {
      if (usingEvent) {
        event = new ReusableTreeModelEvent();
      } else {
        usingEvent = true;
        event = reusableEvent;
      }

      for (int i = listeners.length-2; i>=0; i-=2) {
        if (listeners[i]==TreeModelListener.class) {
          // The event is filled only when a TreeModelListener exists. Its path comes from the
          // parent node's own getTreePath.
          if (!eventSetup) {
            eventSetup = true;
            AttributeTreeNode parent = (AttributeTreeNode)path[path.length-1];
            event.setup(source,parent.getTreePath(),childIndices, children, null);
          }
          ((TreeModelListener)listeners[i+1]).treeNodesInserted(event);
        }
      }

      // Only the shared event is released; a fresh one is simply dropped.
      if (event == reusableEvent) {
        usingEvent = false;
      }
    }
  }

  /**
   * Remove all of the children from this node.
   *@param node the node to remove the children from.
   */
  public void removeChildrenFromNode(MutableTreeNode node) {
    // Remove from the end so the remaining indices don't shift.
    for (int i=node.getChildCount()-1; i>=0; i--) {
      MutableTreeNode child = (MutableTreeNode)node.getChildAt(i);
      removeNodeFromParent(child);
    }
  }

  /**
   * Remove all of the children from this node.
   *@param node the node to remove the children from.
   */
  public void removeChildrenFromNodeAndFire(MutableTreeNode node) {
    if ((node != null)&&(node.getChildCount() > 0)) {
      List childIndexList = new ArrayList();
      List childList = new ArrayList();

      for (int i=node.getChildCount()-1; i>=0; i--) {
        MutableTreeNode child = (MutableTreeNode)node.getChildAt(i);
        node.remove(i);
        
        if (child != null) {
          childIndexList.add(0, Integer.valueOf(i));
          childList.add(0, child);
        }
      }

      int[] childIndices = new int[childIndexList.size()];
      for (int i = 0; i < childIndexList.size(); i++ ) {
        childIndices[i] = ((Integer)childIndexList.get(i)).intValue();
      }

      Object[] children = new Object[childList.size()];
      children = childList.toArray(children);

      nodesWereRemoved(node, childIndices, children);

      for (int i = 0; i < children.length; i++) {
        ((AttributeTreeNode)children[i]).dispose();
      }
    }
  }

  //  removes the node from its parent and disposes it

  public void removeNodeFromParent(MutableTreeNode node) {
    // By default the removed node is disposed.
    removeNodeFromParent(node, true);
  }

  public void removeNodeFromParent(MutableTreeNode node, boolean dispose)
  {
    // The superclass fires the removal, which unregisters the subtree, before the node is
    // disposed.
    super.removeNodeFromParent(node);

    if (dispose) {
      ((AttributeTreeNode)node).dispose();
    }
  } 

  protected void fireTreeNodesRemoved(Object source, Object[] path,
    int[] childIndices, Object[] children) {

    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    ReusableTreeModelEvent event = null;

    // Process the listeners last to first, notifying
    // those that are interested in this event
    boolean eventSetup = false;

    synchronized (reusableEvent) {
      if (usingEvent) {
        event = new ReusableTreeModelEvent();
      } else {
        usingEvent = true;
        event = reusableEvent;
      }

      for (int i = listeners.length-2; i>=0; i-=2) {
        if (listeners[i]==TreeModelListener.class) {
          if (!eventSetup) {
            eventSetup = true;
            // The parent is the last element of the path array passed in.
            AttributeTreeNode parent = (AttributeTreeNode)path[path.length-1];
            event.setup(source,parent.getTreePath(),childIndices,children, null);
          }
          ((TreeModelListener)listeners[i+1]).treeNodesRemoved( event );
        }
      }
      
      if (event == reusableEvent) {
        usingEvent = false;
      }
    }

    //  unregister the removed subtrees from treePathIDMap

    for (int i = 0; i < children.length; i++) {
      // Unregistering runs after the listeners, so they can still look up the removed paths during
      // notification.
      AttributeTreeNode childNode = (AttributeTreeNode)children[i];
      unregisterPath(childNode.getUserObject(), childNode.getTreePath(), true);
    }
  }

  
  //  fire node-changed events for an updated node

  public void fireTreeNodeUpdate(AttributeTreeNode updatedNode)
  {
    // Passes null attribute ids.
    fireTreeNodeUpdate(updatedNode, null);
  }

  public void fireTreeNodeUpdate(AttributeTreeNode updatedNode, int attrID)
  {
    synchronized (reusableEvent) {
      // If the shared event is in use, a fresh array is used, so the array an in-flight event
      // refers to is not overwritten.
      int[] attrIDs = usingEvent ? (new int[1]) : reusableAttrIDArray;
      attrIDs[0] = attrID;

      fireTreeNodeUpdate(updatedNode, attrIDs);
    }
  }

  public void fireTreeNodeUpdate(AttributeTreeNode updatedNode, int[] attrIDs)
  {
    ReusableTreeModelEvent event;

    AttributeTreeNode parent = (AttributeTreeNode)updatedNode.getParent();

    synchronized (reusableEvent) {
      Object[] childArray;
      int[] childIndexArray;

      if (usingEvent) {
        event = new ReusableTreeModelEvent();
        childArray = new Object[1];
        childIndexArray = new int[1];
      } else {
        usingEvent = true;
        event = reusableEvent;
        childArray = reusableChildArray;
        childIndexArray = reusableChildIndexArray;
      }

      // A root node has no parent, so the event carries the root's own path with null indices and
      // children.
      if (parent != null) {
        childArray[0] = updatedNode;
        childIndexArray[0] = parent.getIndex(updatedNode);
        event.setup(this, parent.getTreePath(), childIndexArray, childArray, attrIDs);
      } else {
        // Root node was updated
        event.setup(this, updatedNode.getTreePath(), null, null, attrIDs);
      }

      // Guaranteed to return a non-null array
      Object[] listeners = listenerList.getListenerList();

      // Process the listeners last to first, notifying
      // those that are interested in this event
      for (int i = listeners.length-2; i>=0; i-=2) {
        if (listeners[i] == TreeModelListener.class) {
          ((TreeModelListener)listeners[i+1]).treeNodesChanged(event);
        }
      }

      if (event == reusableEvent) {
        usingEvent = false;
      }
    }
  }

  /**
  * These methods implement the ObjRowListModel interface.
  */

  //  attribute value to column mapping

  public Object getAttrValue(ObjRowList orl, int attrID)
  {
    Object value = null;
    if (orl != null)
    {
      // A null row gives null.
      value = orl.getAt(attrColumnMap.getColumnIndex(attrID));
    }
    return value;
  }

  public void setAttrValue(Object newValue, ObjRowList orl, int attrID)
  {
    if (orl != null)
    {
      orl.setAt(attrColumnMap.getColumnIndex(attrID), newValue);
    }
  }

  //  editable cells feature

  public boolean isEditable(ObjRowList orl, int attrID)
  {
    // The attrID must be positive. A null editableAttrIDs makes every attribute editable, while
    // the empty default makes none editable. The current value must also be non-null.
    return ((attrID > 0) &&
            ((editableAttrIDs == null) || (ArrayUtils.indexOf(editableAttrIDs, attrID) >= 0)) &&
            (getAttrValue(orl, attrID) != null));
  }

  //  debug dump of the tree and its mapped paths

  public String toString(AttributeColumnMap columnMap)
  {
    // Debug dump: the tree lines, then each id with its registered paths shown as node names
    // joined by " => ".
    StringBuffer sb = new StringBuffer(1000);
    sb.append("======================================================");

    sb.append("\n== Class: " + this.getClass().getName() + "\n");
    sb.append("======================================================");

    sb.append("\n");
    sb.append(((AttributeTreeNode)root).generateDebugLine(0));

    sb.append("======================================================");
    sb.append("\n== with Mapped Nodes:\n");
    sb.append("======================================================");
    sb.append("\n");

    Iterator mappedNodesIter = treePathIDMap.entrySet().iterator();
    
    columnMap.getColumnIndex(65646);

    while(mappedNodesIter.hasNext()) {
      Map.Entry entry = (Map.Entry)mappedNodesIter.next();

      sb.append(" => " + entry.getKey() + "\n");

      TreePath[] tps = (TreePath[])entry.getValue();
      for (int i = 0; i < tps.length; i++) {
        sb.append("    Path " + i + ": ");

        String prefix = "";
        for (int k = 0; k < tps[i].getPathCount(); k++) {
          AttributeTreeNode node = (AttributeTreeNode)tps[i].getPathComponent(k);
          sb.append (prefix + node.getName());
          prefix = " => ";
        }
        sb.append("\n");
      }
      sb.append("\n");
    }

    sb.append("======================================================\n");

    return sb.toString();
  }

  //
  //  event whose fields can be reset for reuse
  //

  class ReusableTreeModelEvent extends AttributeTreeModelEvent
  {
    ReusableTreeModelEvent()
    {
      // Placeholder values; setup overwrites every field before each use.
      super("", (TreePath)null, (int[])null, (Object[])null, (int[])null);
    }

    /**
     * Called only while holding the lock on reusableEvent.
     */
    void setup(Object source, TreePath path, int[] childIndices, Object[] children, int[] attrIDs)
    {
      this.source = source;
      this.path = path;
      this.childIndices = childIndices;
      this.children = children;
      this.attrIDs = attrIDs;
    }
  }
}
