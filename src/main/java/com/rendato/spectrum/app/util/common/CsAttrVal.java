/*
 * Holds one attribute result, with an optional attribute ID path, error code, value, object ID,
 * read mode and expected type, and moves it to and from packed streams. A leading flags word marks
 * which parts are present. unpack fills only the fields whose bits are set. pack sets a bit for
 * each field that is not null or -1, then writes the parts in the same order unpack reads them.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeUtils;
import com.rendato.spectrum.app.util.attribute.SpectrumType;
import com.rendato.spectrum.global.CsObjectID;
import com.rendato.spectrum.global.CsPackedInputStream;
import com.rendato.spectrum.global.CsPackedOutputStream;

import java.io.IOException;

public class CsAttrVal
{
	/**
	 * -1 marks an unset error, read mode or expected type, so those fields cannot carry -1 as a
	 * real value through pack.
	 */
	private static final int INVALID_VALUE = -1;
	private static final int CS_AV_HAS_IDS = 1;
	private static final int CS_AV_HAS_VAL = 2;
	private static final int CS_AV_HAS_ERR = 4;
	private static final int CS_AV_HAS_OID = 8;
	private static final int CS_AV_HAS_READ_MODE = 16;
	private static final int CS_AV_HAS_EXPECTED_TYPE = 32;

	// CsAttrVal data
	private long[] attrId = null;
	private long error = INVALID_VALUE;
	private Object value = null;
	private CsObjectID objectID = null;
	private int readMode = INVALID_VALUE;
	private long expectedType = INVALID_VALUE;

	public CsAttrVal()
	{
	}

	public CsAttrVal(CsPackedInputStream inputStream)
	throws IOException
	{
		this(inputStream, false);
	}

	public CsAttrVal(CsPackedInputStream inputStream, boolean hasAttrWithValue)
	throws IOException
	{
		if (inputStream != null)
		{
			unpack(inputStream, hasAttrWithValue);
		}
	}

	private void unpack(CsPackedInputStream inputStream, boolean hasAttrWithValue)
	throws IOException
	{
		// The following code will be based on the CS_AV_HAS_* flags
		// 1. array of AttributeId
		// 2. An error code
		// 3. Value
		// 4. ObjectID
		// 5. ReadMode
		// 6. Expected Data Type
		int flags = inputStream.readChar();

		// 1
		int masked = (flags & CS_AV_HAS_IDS);
		// Each flag bit is tested on its own, so any mix of parts may be present; flags 3 means
		// the IDs and then the value follow, with no error code between them.
		if (masked == CS_AV_HAS_IDS)
		{
			// The count is a 16-bit char, so there can be at most 65535 IDs; each ID is read with
			// readUnsignedInt into a long.
			char idCount = inputStream.readChar();
			attrId = new long[idCount];
			for (int i = 0; i < idCount; i++)
			{
				attrId[i] = inputStream.readUnsignedInt();
			}
		}
		// 2
		masked = (flags & CS_AV_HAS_ERR);
		if (masked == CS_AV_HAS_ERR)
		{
			error = inputStream.readUnsignedInt();
		}
		// 3
		masked = (flags & CS_AV_HAS_VAL);
		if (masked == CS_AV_HAS_VAL)
		{
			Attribute a = hasAttrWithValue ?
			              AttributeUtils.unpackSpectrumAttr(inputStream) :
			              AttributeUtils.unpackSpectrumAttr(inputStream, false);
			// If no attribute comes back, value stays null, so a later pack leaves the value bit
			// clear.
			if (a != null)
			{
				value = a.getValue();
			}
	    }
		// 4
		masked = (flags & CS_AV_HAS_OID);
		if (masked == CS_AV_HAS_OID)
		{
			objectID = new CsObjectID(inputStream);
		}
		// 5
		masked = (flags & CS_AV_HAS_READ_MODE);
		if (masked == CS_AV_HAS_READ_MODE)
		{
			readMode = inputStream.readChar();
		}
		// 6
		masked = (flags & CS_AV_HAS_EXPECTED_TYPE);
		if (masked == CS_AV_HAS_EXPECTED_TYPE)
		{
			expectedType = inputStream.readUnsignedInt();
		}
	}
	
	public void pack(CsPackedOutputStream outputStream, SpectrumType spectrumType)
	throws IOException
	{
		int flags = 0;
		// The bits set here must match the write order below and the read order in unpack, or the
		// receiver misreads every later field.
		if (attrId != null)
		{
			flags |= CS_AV_HAS_IDS;
		}
		if (error != INVALID_VALUE)
		{
			flags |= CS_AV_HAS_ERR;
		}
		if (value != null)
		{
			flags |= CS_AV_HAS_VAL;
		}
		if (objectID != null)
		{
			flags |= CS_AV_HAS_OID;
		}
		if (readMode != INVALID_VALUE)
		{
			flags |= CS_AV_HAS_READ_MODE;
		}
		if (expectedType != INVALID_VALUE)
		{
			flags |= CS_AV_HAS_EXPECTED_TYPE;
		}
		outputStream.writeChar(flags);

		if (attrId != null)
		{
			outputStream.writeChar(attrId.length);
			for (int i = 0; i < attrId.length; i++)
			{
				// Casting back to int keeps the low 32 bits, which pairs with the readUnsignedInt
				// call in unpack.
				outputStream.writeInt((int) attrId[i]);
			}
		}
		if (error != INVALID_VALUE)
		{
			outputStream.writeInt((int) error);
		}
		if (value != null)
		{
			// The value is packed as an Attribute with ID -1 using the given spectrumType; unpack
			// keeps only the value part.
			Attribute attribute = new Attribute(-1, value);
			AttributeUtils.packSpectrumAttr(outputStream, attribute, spectrumType);
		}
		if (objectID != null)
		{
			objectID.pack(outputStream);
		}
		if (readMode != INVALID_VALUE)
		{
			outputStream.writeChar(readMode);
		}
		if (expectedType != INVALID_VALUE)
		{
			outputStream.writeInt((int) expectedType);
		}
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}
}
