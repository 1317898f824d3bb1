package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeUtils;
import com.rendato.spectrum.global.CsPackedInputStream;
import com.rendato.spectrum.global.CsUniqueID;
import com.rendato.util.log.ErrorLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The CsEventMessage class is the wrapper class for event messages.
 * It defines the format and provides methods used by applications to extract
 * information from the event message
 *
 */
public class CsEventMessage
{
    /**
     * These fields are filled once, by the constructor, in the order they appear in the packed
     * stream, and have no setters.
     */
    private CsUniqueID uid;
    private String modelName;
    private String mtypeName;
    private String userName;
    private int eventType;
    private List vardata = new ArrayList();
    private long mh;

    /**
     * Creates a new event message from a CsPackedInputStream containing the
     * packed data stream.
     * @param stream The CsPackedInputStream containing the event message.
     */
    public CsEventMessage(CsPackedInputStream stream)
    {
        //Populate the instance data with information in the buffer so it's easy to
        //manipulate.
        this.extractEventMessage(stream);
    }

    /**
     * Gets the value of a specified attribute from the event message.  This
     * method should only be used if the Attribute ID is valid.  The attribute
     * data is searched sequentially.
     * @param attrID The attribute ID to search for.
     * @return The value object associated with the specified attribute ID.
     */
    public Object getAttrValByID(int attrID)
    {
        //Search through the vardata List to find the attribute with the
        //matching ID.  If we find it, then return the data for this attribute
        //to the caller.
        Object retval = null;
        boolean found = false;

        // Only the first attribute with a matching ID is returned. A null result means either no
        // attribute has that ID or the matching attribute holds a null value.
        for (int i = 0; i < vardata.size() && !found; i++)
        {
            Attribute attr = (Attribute)this.vardata.get(i);
            if (attr.getAttrID() == attrID)
            {
                retval = attr.getValue();
                found = true;
            }
        }
        return(retval);
    }

    /**
     * Gets the UniqueID associated with the model that forwarded the event message.
     * @return The UniqueID of the model that wrote the event message.
     */
    public CsUniqueID getUniqueID()
    {
        return(uid);
    }

    /**
     * Gets the Name associated with the model that forwarded the event message.
     * @return The Name of the model that wrote the event message.
     */
    public String getModelName()
    {
        return(modelName);
    }

    /**
     * Get the type of model that forwarded the event message.
     */
    public String getMTypeName()
    {
        return mtypeName;
    }

    /**
     * Gets the User associated with the model that forwarded the event message.
     * @return The User of the model that wrote the event message.
     */
    public String userName()
    {
        return(userName);
    }

    /**
     * Gets the event type identified from the event message.
     * @return The event type of the event message.
     */
    public int getEventType()
    {
        return(eventType);
    }

    /**
     * Gets the List of Attribute objects contained in the event message.
     * @return The List of Attribute objects.
     */
    public List getVarData()
    {
        return(vardata);
    }

    //Method to extract the information from the CS packed wire format and put it
    //into this class instance.
    private void extractEventMessage(CsPackedInputStream cis)
    {
        // Any Throwable is logged and not rethrown. Fields read before the failure keep their
        // values, and fields after it stay null or zero (the attribute list stays empty), so a
        // partly unpacked message still gets constructed.
        try
        {
            //Read and ignore the leading value.
            cis.readUnsignedInt();

            mh = cis.readUnsignedInt();

            //Now read all of the other information about the event.
            uid = new CsUniqueID(cis);

            // Three null-terminated strings follow, in this fixed order: model name, model type
            // name, user name.
            modelName = unpackString(cis);

            mtypeName = unpackString(cis);

            userName = unpackString(cis);

            eventType = cis.readInt();

            // This int is read only so that the stream lines up with the attribute count that
            // follows.
            cis.readInt();

            //Create the List that will hold all of the attributes from the event
            //and then read through the buffer adding the unpacked attributes to the
            //List.
            int num_attrs = cis.readInt();

            vardata = new ArrayList();

            // A zero or negative count leaves the attribute list empty.
            for(int i = 0; i < num_attrs; i++)
            {
                Attribute attr = AttributeUtils.unpackSpectrumAttr(cis);

                vardata.add(attr);
            }

        }
        catch(Throwable t)
        {
            ErrorLog.logException("Error unpacking event: ", t, true);
        }
    }

    //Helper method that will unpack the stream and create a String.  This method
    //is called when the length of the String is unknown and we have to search
    //for the terminating NULL character when extracting the string from the
    //stream.  Once that character is found, the stream is reset and a new String
    //is created from the characters read.
    private String unpackString(CsPackedInputStream cis) throws IOException
    {
        // The string is read in two passes. The first counts characters up to the terminator, then
        // reset returns to the mark and the second pass copies them. For "ab\0", len is 2 and the
        // stream ends just past the terminator. A leading terminator gives the empty string.
        char[] charArray = null;

        //Set up a counter to use to find the \0 character
        int len = 0;

        //Mark the current position in the stream before we look for the \0
        //general character.
        cis.mark(Integer.MAX_VALUE);

        //Loop until we find the /0 general character
        for (; cis.readChar() != (char) 0; len++);

        //Now we know how big the char array needs to be to hold the entire wire
        //representation of the character string.  Reset the stream to the point
        //where we started the general character search.  Now we can read the
        //characters out of the stream and put them into the char array.
        cis.reset();
        // The marked read limit is Integer.MAX_VALUE, so the mark stays valid however long the
        // first pass runs.
        charArray = new char[len];

        char c;
        for (len = 0; (c = cis.readChar()) != (char) 0; len++)
        {
            charArray[len] = c;
        }

        return (new String(charArray));
    }
}
