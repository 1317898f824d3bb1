package com.rendato.spectrum.app.util.attribute;

import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.DefaultParseContext;
import com.rendato.util.expression.parse.ExpressionParser;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.resource.ResourceManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <p>Information about an AttrProvider attribute.  The class is
 * used to hold the ID and value of an attribute only.
 *
 *
 */
public class Attribute implements Serializable
{
    /**
     * Shared default used when parseAttrID gets a null context.
     */
    private static final ParseContext DEF_PARSE_CONTEXT = new DefaultParseContext();

    /**
     * <p>Attribute id, identifies the attribute.
     */
    private int attrID;

    /**
     * <p>Value of the attribute, a feed object such as
     * an Integer.
     */
    private Object value;

    /**
     * <p>Constructor
     */
    public Attribute(int attrID, Object value)
    {
        this.attrID = attrID;
        this.value = value;
    }

    /**
     * Copy constructor
     * 
     * @param attr attribute to copy
     */
    public Attribute(Attribute attr) {
        // Shallow copy: both attributes refer to the same value object.
        this.attrID = attr.attrID;
        this.value = attr.value;
    }

    /**
     * <p>Serialize this object
     *
     * @param out stream info output to
     *
     * @throws IOException if unable to output
     * to the stream
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Field order must match readObject: the id as an int, then the value object.
        out.writeInt(attrID);
        out.writeObject(value);
    }

    /**
     * <p>Deserialize this object
     *
     * @param in stream info is read from
     *
     * @throws IOException if unable to read
     * from the stream
     *
     * @throws ClassNotFoundException if unable to deserialize the object
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Reads in the same order writeObject wrote.
        attrID = in.readInt();
        value = in.readObject();
    }

    /**
     * Getter
     * 
     * @return attribute ID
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
     * @return value
     */
    public Object getValue() { return value; }

    /**
     * Setter
     * 
     * @param newValue to set
     */
    public void setValue(Object newValue) { value = newValue; }

    /**
     * Test equality
     * 
     * @param obj object to test equality for
     * @return true if equal, false if not
     */
    public boolean equals(Object obj) { return obj instanceof Attribute && attrID == ((Attribute)obj).attrID; }
    
    /**
     * Calculate hashcode
     * 
     * @return hashcode
     */
    public int hashCode() { return attrID; }
                                  

    /**
     * Convenience method for parsing an attribute ID from an expression.
     */
    public static int parseAttrID(String attrIDStr, ParseContext parseContext)
        throws Exception
    {
        int attrID = -1;

        Number num=null;
        try {
            // Long.decode accepts a sign and decimal, hex ("0x"/"#") or octal (leading 0). For
            // example, "0x10" gives 16 and "010" gives 8. Failure is ignored so the expression
            // parser can try.
            num = Long.decode(attrIDStr);
        } catch (Throwable t) 
	{
        }

        // If we did not succesfully do the decoding, try expression evaluation
        if (num==null)
        {
            // Param check
            if (parseContext==null)
                parseContext = DEF_PARSE_CONTEXT;

            // Try evaluating the expression
            try {
                ExpressionNode expNode = ExpressionParser.parse(attrIDStr,
                    parseContext);
                // A non-Number result or any parse error leaves num null, which leads to the
                // exception below.
                num = (Number)expNode.evaluate(parseContext.getEvaluationContext());
            } catch (Throwable t) 
	    {
            }
        }

        if (num != null) {
            // Keeps the low 32 bits. For example, "0xffffffff" decodes to 4294967295 and becomes
            // -1.
            attrID = num.intValue();
        } else {
            throw new Exception("Could not parse attibute ID from " + attrIDStr);
        }
        return attrID;
    }

    /**
     * Convenience method for parsing an attribute ID from an expression.
     */
    public static int parseAttrID(String attrIDStr)
        throws Exception
    {
        return parseAttrID(attrIDStr, null);
    }

    /**
     * Convenience method for getting an attribute description.
     *
     * @param attrID id of the attribute
     *
     * @return attribute description string, or null if it could not be found
     */
    public static String getDesc(int attrID)
    {
       // Key has the form "attr.0x10.desc". A value that begins with the key itself is taken as
       // missing.
       String descriptionTag="attr."+toString(attrID)+".desc";
       String attributeDescription=ResourceManager.getString(descriptionTag);
       if (attributeDescription.startsWith(descriptionTag)) 
       {
    	 // Description tag is missing
         attributeDescription = null;
       } else if (!attributeDescription.startsWith("<html>")) 
       {
    	 // Text is wrapped in html unless it already starts with "<html>".
    	 attributeDescription="<html>"+attributeDescription+"</html>";
       }
       return attributeDescription;
    }

    /**
     * Convenience method for getting an attribute name.
     *
     * @param attrID id of the attribute
     *
     * @return attribute name string, or null if it could not be found
     */
    public static String getName(int attrID)
    {
       // Key has the form "attr.0x10.label"; missing and html handling match getDesc.
       String nameTag="attr."+toString(attrID)+".label";
       String attributeLabel=ResourceManager.getString(nameTag);
       if (attributeLabel.startsWith(nameTag)) 
       {
    	// Label tag is missing
        attributeLabel = null;
       } else if (!attributeLabel.startsWith("<html>")) 
       {
    	 attributeLabel="<html>"+attributeLabel+"</html>";
       }
       return attributeLabel;
    }

    /**
     * Convenience method for getting an attribute name and ID.
     *
     * @param attrID id of the attribute
     *
     * @return attribute name and ID string, or the id string
     *          if the attribute's name could not be found.
     */
    public static String getNameAndID(int attrID)
    {
       // Always returns html. For example, "<html>Name (0x10)</html>" when labelled,
       // "<html>0x10</html>" when not. The label is not wrapped separately.
       StringBuffer nameAndID = new StringBuffer("<html>");
       String nameTag="attr."+toString(attrID)+".label";
       String nameString=ResourceManager.getString(nameTag);
       if (nameString.startsWith(nameTag)) {
    	// Label tag is missing
        nameString = null;
       }
       if (nameString != null) { 
        nameAndID.append(nameString);
        nameAndID.append(" (");
       }
       nameAndID.append(toString(attrID));
       if (nameString != null) {
        nameAndID.append(")");
       }
       nameAndID.append("</html>");
       return nameAndID.toString();
    }

    /**
     * Return a string form of an attribute ID
     */
    public static String toString(int attrID)
    {
        // Masking keeps negative ids as 8 hex digits. For example, -1 gives "0xffffffff", not
        // sixteen f's.
        return "0x" + Long.toHexString(attrID & 0xffffffffL);
    }

    /**
     * Return a string form of an attribute ID
     */
    public static String toString(Number attrID)
    {
        // A null id gives an empty string.
        return (attrID != null) ? toString(attrID.intValue()) : "";
    }

    /**
     * <p>Get a string representation of the object.
     */
    public String toString()
    {
        return "Attribute: " + toString(attrID) + " = " + value;
    }

}
