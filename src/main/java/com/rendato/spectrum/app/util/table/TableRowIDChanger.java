package com.rendato.spectrum.app.util.table;

/**
 * An interface for a table model that holds row identifiers.
 */
public interface TableRowIDChanger
{
   /**
    * Called so the model can replace oldRowID with newRowID among the identifiers it holds.
    */
   public abstract void changeRowIdentifier(Object oldRowID, Object newRowID);
}
