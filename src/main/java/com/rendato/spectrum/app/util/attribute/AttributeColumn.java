package com.rendato.spectrum.app.util.attribute;

/**
 * <p>Information about a table column associated
 * with a particular AttrProvider attribute ID.
 *
 *
 */
public class AttributeColumn implements java.io.Serializable
{
    /**
     * Attribute id, identifies the attribute.
     */
    private int attrID;

    /**
     * <p>Class of the value object the column will display
     */
    private Class valueTypeClass;

    /**
     * <p>Column index, 0-n, number indicates the position
     * of the column in the table.
     */
    private int columnIndex = -1;

    /**
     * <p>Constructor
     */
    public AttributeColumn()
    {
    }

    /**
     * Leaves valueTypeClass null and columnIndex at -1, the value meaning no position.
     */
    public AttributeColumn(int attrID) {
        this.attrID = attrID;
    }

    /**
     * Constructor
     */
    public AttributeColumn(int attrID,
                           Class valueTypeClass,
                           int columnIndex) {
        this.attrID = attrID;
        this.valueTypeClass = valueTypeClass;
        this.columnIndex = columnIndex;
    }

    /**
     * Copy constructor
     * 
     * @param attrCol attribute column to copy
     */
    public AttributeColumn(AttributeColumn attrCol) {
        this.attrID = attrCol.attrID;
        this.valueTypeClass = attrCol.valueTypeClass;
        this.columnIndex = attrCol.columnIndex;
    }

    /**
     * Serialize this object
     */
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
    {
        // Write the attribute ID
        out.writeInt(attrID);

        //Write the class of the type. Assume object if it's null
        out.writeUTF(valueTypeClass!=null?valueTypeClass.getName():Object.class.getName());

        // Write column index
        out.writeInt(columnIndex);
    }

    /*
     * Deserialize this object
     */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException,
            java.lang.ClassNotFoundException
    {
        // Read order must match writeObject: id, class name, column index. A null class was
        // written as Object, so it comes back as Object.class.
        attrID = in.readInt();
        try{
           // If the class cannot be loaded, the error is swallowed and valueTypeClass stays null;
           // the index is still read.
           valueTypeClass=Class.forName(in.readUTF());
        }catch(Throwable t){
           //Failed to load the class. Lets assume it's an object of a class we don't known.
           //Won't be able to format it.
        }
        columnIndex = in.readInt();
    }

    /**
     * Getter
     * 
     * @return attribute id
     */
    public int getAttrID() { return attrID; }
    
    /**
     * Setter
     * 
     * @param attrID to set
     */
    public void setAttrID(int attrID) { this.attrID = attrID; }

    /**
     * Getter
     * 
     * @return value type
     */
    public Class getValueTypeClass() { return valueTypeClass; }

    /**
     * Sets the type for the values.
     * @param valueTypeClass class of the column values
     */
    public void setValueTypeClass(Class valueTypeClass){
       this.valueTypeClass=valueTypeClass;
    }

    /**
     * Getter
     * 
     * @return column index
     */
    public int getColumnIndex() { return columnIndex; }
    
    /**
     * Setter
     * 
     * @param columnIndex to set
     */
    public void setColumnIndex(int columnIndex) { this.columnIndex = columnIndex; }

    /**
     * Tests for equality
     * 
     * @return true if equal, false if not
     */
    public boolean equals(Object other) {
        // Equality and hashCode use attrID only. Columns with the same id but different class or
        // index are equal.
        return other instanceof AttributeColumn && 
               ((AttributeColumn)other).attrID == attrID;
    }
    
    /**
     * Calculate hashcode
     */ 
    public int hashCode() { 
        return attrID; 
    }
 
    /**
     * Get a string representation of an object for debugging
     */ 
    public String toString() {
       return Attribute.toString(attrID)+ " "+
       valueTypeClass+" "+columnIndex;
    }
}
