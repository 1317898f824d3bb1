package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.global.CsObjectID;
import com.rendato.spectrum.global.CsPackedInputStream;
import com.rendato.util.net.OctetString;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A renderer that takes an InetAddressType attribute and an InetAddress value
 * and returns a string of the address.
 */
public class InetAddressRenderer extends DefaultRenderer
{
    ///////////////////////////////////////////////////////////////////////
    // Attributes
    private int typeAttrID = 0;
    /**
     * Zero means unset for both attribute IDs.
     */
    private int addressAttrID = 0;
    /**
     * -1 means no fixed type; the type is then read from typeAttrID.
     */
    protected int type = -1;

    /**
     * An attribute for a type value: InetAddress type
     *
     * @param id the attr id as a string
     */
    
    public String getTypeAttrID()
    {
		return "";
	}
    public void setTypeAttrID(String id)
    {
	 try {
	 	// Long.decode also takes "0x", "#" and leading-zero octal forms; bad or null input keeps
	 	// the previous ID.
	 	typeAttrID = Long.decode(id).intValue();
	 } catch(Throwable t) {
	 	System.err.println("InetAddressRenderer: invalid type attr ID: " + id);
	 }
    }

    /**
     * An attribute for an address value: InetAddress address
     * The matching attribute will render the string for the address
     *
     * @param id the attr id as a string
     */
    
    public String getAddressAttrID()
    {
		return "";
	}
    public void setAddressAttrID(String id)
    {
		try {
		 	addressAttrID = Long.decode(id).intValue();
		} catch(Throwable t) {
	 		System.err.println("InetAddressRenderer: invalid address attr ID: " + id);
		}
	}


    /**
     * A value to specify the type 
     *
     * @param s the type as a string
     */
    
    public String getType()
    {
    	return "";
    }
    public void setType(String s)
    {
    	try {
    		// Null resets to -1; an unparsable string keeps the previous type.
    		type = (s != null) ? Long.decode(s).intValue() : -1;
    	} catch(Throwable t) {
    		System.err.println("InetAddressRenderer: invalid type: " + s);
    	}	 
	}
    
    ///////////////////////////////////////////////////////////////////////
    // Renderer API

    /**
     * Renders the address value from the source object or the address attribute ID.
     *
     * @param source an object returned from the source data provider
     * @param context a render context for the source object
     */
    public Object render(Object source, RenderContext context)
        throws RenderException {
    	ObjectIdToIPRenderer render = new ObjectIdToIPRenderer();
		Number inetAddrType = null;
		OctetString inetAddr = null;
		String addressStr = "";
		
        // A fixed type 5 with an address attribute is rendered here as hex groups; the later block
        // has no case for 5, so this string is returned.
        if(type != -1) {
        	inetAddrType = type;
        	if(inetAddrType.intValue() == 5 && addressAttrID != 0) {
        		Object test = context.getAttrValue(addressAttrID);
        		if (test instanceof OctetString) {
					inetAddr = (OctetString)context.getAttrValue(addressAttrID);
        		}
        		if(inetAddr != null) {
        			int[] intArray = inetAddr.getAddressIntArray();
        			int size = intArray.length;
        	
        			int tempInt = 0;
        			String tempStr = "";
        			// Bytes pair high then low: 0x20, 0x01 give "2001"; 0x00, 0x05 give "0005". A
        			// trailing odd byte is not emitted.
        			for(int i = 0; i < size; i++) {
        				if ((i % 2) == 0)
        					tempInt = intArray[i] << 8;
        				else {
        					tempInt += intArray[i];
        					if(i == 1) {
								tempStr = Integer.toHexString(tempInt); 
								while(tempStr.length() < 4) {
									tempStr = "0" + tempStr;
								}
        						addressStr = tempStr;
        					} else {
								tempStr = Integer.toHexString(tempInt); 
								while(tempStr.length() < 4) {
									tempStr = "0" + tempStr;
								}
        						addressStr = addressStr + ":" + tempStr;
        					}
        					tempInt = 0;
        					tempStr = "";
        				}
        			}
				}
        	}
        }
		// Runs only when a type (fixed or from typeAttrID) and an address (from addressAttrID or
		// the source) can both be found.
		if (!(typeAttrID == 0 && type == -1) && !(addressAttrID == 0 && source == null)) {
			if (type != -1) {
				inetAddrType = type;
			} else {
				// A non-Number type value leaves the type null, so nothing below is rendered.
				Object test = context.getAttrValue(typeAttrID);
				if (test instanceof Number) {
					inetAddrType = (Number)context.getAttrValue(typeAttrID);
				}
			}		
			if (addressAttrID != 0) {
				Object test = context.getAttrValue(addressAttrID);
				if (test instanceof OctetString) {
					inetAddr = (OctetString)context.getAttrValue(addressAttrID);
				}
			} else {
				//we need to convert an oid to an ip
				if(source instanceof CsObjectID) {
					// Without an address attribute, the terms of the source OID become the address
					// octets.
					CsObjectID oid = (CsObjectID)source;
					inetAddr = new OctetString(oid.get_terms());
				}
			}
			if(inetAddrType != null && inetAddr !=  null) {
				if(inetAddrType.intValue() == 1) { //IPV4
					// With a source, the source is rendered directly; otherwise the octets are
					// first wrapped in a CsObjectID.
					if(source != null) {
						addressStr = (String)render.render(source, context);
					} else {
						CsObjectID csOID = null;
						csOID = new CsObjectID(inetAddr.getAddress(), false);
						addressStr = (String)render.render(csOID, context);		
					}		
				} else if (inetAddrType.intValue() == 3) { //IPV4z
					// The first four octets form the dotted address and the last four hold the
					// zone index.
					int[] intArray = inetAddr.getAddressIntArray();
					int size = intArray.length;
					
					addressStr = java.lang.Integer.toString(intArray[0]);
					for (int i=1; i < 4; i++)
						addressStr = addressStr + "." + intArray[i];
	
					byte[] zoneIndexByteArray = new byte[4];
					for (int i=size-4; i< size; i++){
						Integer tempInteger = new Integer(intArray[i]);
						zoneIndexByteArray[i-(size-4)] = tempInteger.byteValue();
					}
					ByteArrayInputStream byteStream = new ByteArrayInputStream(zoneIndexByteArray);
					CsPackedInputStream packedStream = new CsPackedInputStream(byteStream); 
					try {
						// On failure the stack trace is printed and no "%" zone suffix is added.
						long zoneIndex = packedStream.readUnsignedInt();
						addressStr = addressStr + "%" + java.lang.Long.toString(zoneIndex);
					} catch(Throwable t) {
						t.printStackTrace();
					}
				} else if (inetAddrType.intValue() == 2) { //IPV6
					if(source != null) {
						addressStr = (String)render.render(source, context);
					} else {
						CsObjectID csOID = null;
						csOID = new CsObjectID(inetAddr.getAddress(), false);
						addressStr = (String)render.render(csOID, context);							
					}
				} else if (inetAddrType.intValue() == 4) { //IPV6z
					int[] intArray = inetAddr.getAddressIntArray();
					int size = intArray.length;
			
					int tempInt = 0;
					String tempStr = "";
					int maxZeroStartingLocation = 0;
					int maxZeroCount = 0;
					int tempZeroCount = 0;
					int tempZeroStart = 0;
					// Needs at least 16 octets; the zone index again comes from the last four.
					for(int i = 0; i < 16; i++) {
						if ((i % 2) == 0)
							tempInt = intArray[i] << 8;
						else {
							tempInt += intArray[i];
							// The strict comparison keeps the first of equally long zero runs; a
							// single zero group also counts as a run.
							if(tempInt == 0) {
								if(tempZeroCount == 0)
									tempZeroStart = i/2;
								tempZeroCount++;
							} else {
								if(tempZeroCount != 0) {
									if(maxZeroCount < tempZeroCount) {
										maxZeroCount = tempZeroCount;
										maxZeroStartingLocation = tempZeroStart;
									}
									tempZeroCount = 0;
								}
							}
							if(i == 1) {
								tempStr = Integer.toHexString(tempInt); 
								while(tempStr.length() < 4) {
									tempStr = "0" + tempStr;
								}
								addressStr = tempStr;
							} else {
								tempStr = Integer.toHexString(tempInt); 
								while(tempStr.length() < 4) {
									tempStr = "0" + tempStr;
								}
								addressStr = addressStr + ":" + tempStr;
							}
							tempInt = 0;
							tempStr = "";
						}
					}
					// A run that reaches the last group ends after the loop and is closed here.
					if(tempZeroCount != 0) {
						if(maxZeroCount < tempZeroCount) {
							maxZeroCount = tempZeroCount;
							maxZeroStartingLocation = tempZeroStart;
						}
					}
					// Each group takes five characters, so group k starts at k*5: zero groups 2 to
					// 4 of "2001:0db8:0000:0000:0000:0005:0006:0007" become
					// "2001:0db8::0005:0006:0007".
					if( maxZeroCount != 0 ) {
						if(maxZeroCount == 8) {
							addressStr = "::";
						} else {
							// a leading zero run has no preceding ':' to reuse
							String tempString = (maxZeroStartingLocation == 0) ? ":" : addressStr.substring(0, (maxZeroStartingLocation * 5));
							tempString = tempString + ":";
							// A run ending at the last group points past the string, so nothing
							// follows the "::".
							if( (((maxZeroStartingLocation + maxZeroCount)*5)) < addressStr.length()) {
								tempString = tempString + addressStr.substring((((maxZeroStartingLocation + maxZeroCount)*5)), addressStr.length());
							}
							addressStr = tempString;
						}
					}
		
					byte[] zoneIndexByteArray = new byte[4];
					for (int i=size-4; i< size; i++){
						Integer tempInteger = new Integer(intArray[i]);
						zoneIndexByteArray[i-(size-4)] = tempInteger.byteValue();
					}
					ByteArrayInputStream byteStream = new ByteArrayInputStream(zoneIndexByteArray);
					CsPackedInputStream packedStream = new CsPackedInputStream(byteStream); 
					try {
						long zoneIndex = packedStream.readUnsignedInt();
						addressStr = addressStr + "%" + java.lang.Long.toString(zoneIndex);
					} catch(Throwable t) {
						t.printStackTrace();
					}
				} else if (inetAddrType.intValue() == 16 || inetAddrType.intValue() == 0) { 
					addressStr = inetAddr.toString();
				}
			}
		}
        return addressStr;
    }

    /**
     * Returns the object class rendered by this renderer.
     *
     * @param context this context will provide the locale and other context information
     * @return the class type that the rendered object will have
     */
    public Class getRenderedClass(RenderContext context)
    {
        return String.class;
    }

    /**
     * Gets the list of attributes that its fetcher expects based on the reference
     * attr IDs set.
     *
     * @return a list of attr IDs as Integers
     * @exception RenderException the attributes cannot be resolved
     */
    public List getRefAttrList() throws RenderException {
        ArrayList list = new ArrayList();
        if(typeAttrID != 0)
            list.add(new Integer(typeAttrID));
        if(addressAttrID != 0)
            list.add(new Integer(addressAttrID));
        return list;
    }
    
}
