package com.rendato.spectrum.app.util.attribute;

/**
 * Attribute value types of the packed wire format. getTypeID() is the type code written before a
 * value by AttributeUtils.packSpectrumAttr and read by unpackSpectrumAttr.
 */
public enum SpectrumType
{
	BOOLEAN(1),
	INTEGER(3),
	ENUM(4),
	REAL(5),
	DATE_TIME(6),
	TIME_TICKS(8),
	COUNTER(9),
	// The code names no type for 10-15 and 22, which unpackSpectrumAttr reads as a 32-bit int like
	// the kinds below; these assignments were chosen.
	GAUGE(10),
	MODEL(11),
	MODEL_TYPE(12),
	RELATION(13),
	MODEL_DOMAIN(14),
	ATTRIBUTE_ID(15),
	ATTR_GROUP_ID(22),
	TEXT_STRING(16),
	// Chosen: packSpectrumAttr writes an int length then the bytes, which code 16 reads back.
	OCTET_STRING(16),
	OBJECT_ID(18),
	IP_ADDR(19),
	AGENT_ID(20),
	ULONG64(24),
	INTERNET_ADDRESS(25);

	private final int typeID;

	private SpectrumType(int typeID)
	{
		this.typeID = typeID;
	}

	/**
	 * The type code written on the wire.
	 */
	public int getTypeID()
	{
		return typeID;
	}
}
