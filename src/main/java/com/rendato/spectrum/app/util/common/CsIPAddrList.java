package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.global.CsPackedInputStream;
import com.rendato.spectrum.global.CsPackedOutputStream;
import com.rendato.util.net.IPAddress;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Java implementation of a list of IPAddresses.
 */

public class CsIPAddrList extends ArrayList implements Serializable
{

	/**
	 * Init the list as empty.
	 */
	public CsIPAddrList()
	{
	}

	/**
	 * Provides packed input stream constructor.
	 * 
	 * @param byteStream
	 *            The packed input buffer that contains the IP Addresses
	 */
	public CsIPAddrList(CsPackedInputStream byteStream) throws IOException
	{
		this.unpack(byteStream);
	}
	
   /**
    * Provides a byte array constructor.  A null or empty byte array
    * leaves the list empty.
    *
    * @param byteBuffer	The byte array that contains the IP Addresses
    */
	public CsIPAddrList ( byte[] byteBuffer ) throws IOException
	{
        if ( (byteBuffer != null) && (byteBuffer.length != 0) )
        {
            // construct a CsPackedInputStream from byteBuffer,
            // then unpack it
            ByteArrayInputStream baos = new ByteArrayInputStream ( byteBuffer );
            CsPackedInputStream byteStream = new CsPackedInputStream ( baos );
		    this.unpack ( byteStream );
        }
	}
	
	/**
	 * Reads the list size followed by that many IP addresses.
	 */
	private void unpack(CsPackedInputStream byteStream) throws IOException
	{
		// The layout is an unsigned 32-bit count followed by one int per address. pack writes the
		// same layout.
		long count = byteStream.readUnsignedInt();

		for (int i = 0; i < count; i++)
		{
			add(new IPAddress(byteStream.readInt()));
		}
	}

	/**
	 * Writes the list size followed by each IP address.
	 */
	public void pack(CsPackedOutputStream byteStream) throws IOException
	{
		// Only IPAddress elements can be packed. Any other element type fails the cast below, so
		// the output matches what the stream constructor reads.
		byteStream.writeInt(this.size());

		for (int i = 0; i < this.size(); i++)
		{
			byteStream.writeInt(((IPAddress) this.get(i)).intValue());
		}
	}

}
