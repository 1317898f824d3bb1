/*
 * An attribute table model that loads its attributes when run as a Runnable or as a ThreadTask:
 * run() and performTask() both call readAttributes(false), which calls the subclass's
 * doReadAttributes and then notifyListeners. The constructor registers the initial attribute IDs
 * through addAttributes. Any exception from either step is printed and swallowed, so listeners are
 * not notified after a failed read.
 */
package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.util.thread.ThreadTask;

import java.util.List;

/**
 * Attribute table model whose attributes are read by a task or thread.
 */
public abstract class AbstractModelListTableModel extends AbstractAttributeTableModel implements Runnable, ThreadTask {
    public static final int CREATED_STATE = 0;
    public static final int STARTING_STATE = 1;
    public static final int FAILURE_STATE = 2;
    public static final int COMPLETED_STATE = 3;

    protected boolean started = false;

    /**
     * Because addAttributes is called from this constructor, a subclass override of it runs before
     * the subclass's own field initializers and constructor body.
     */
    protected AbstractModelListTableModel(List attributeIDList, AttributeColumnMap attrColumnMap, int initialRowCapacity) {
        super(attributeIDList, attrColumnMap, initialRowCapacity);
        this.addAttributes(attributeIDList);
    }

    public abstract void updateAttributes(List attrIDList);

    public void run() {
        this.readAttributes();
    }

    /**
     * From ThreadTask
     */
    public void performTask() {
        this.readAttributes();
    }

    public String getName() {
        return "AbstractModelListTableModel";
    }

    public void readAttributes() {
        readAttributes(false);
    }

    /**
     * If doReadAttributes throws, notifyListeners is skipped, and nothing is rethrown, so a thread
     * running this task just ends.
     */
    public void readAttributes(boolean forceUpdate) {
        // Read attributes
        try {
            doReadAttributes(forceUpdate);

            // Notify listeners that the attributes were read
            notifyListeners();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void update(boolean forceUpdate);

    protected abstract void doReadAttributes(boolean forceUpdate);

    protected abstract void notifyListeners();
}
