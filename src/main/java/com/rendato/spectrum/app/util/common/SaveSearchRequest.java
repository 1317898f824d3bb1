package com.rendato.spectrum.app.util.common;

import java.io.Serializable;

import org.jdom.Element;

/**
 *  Data class describing a request to update saved search configuration data.
 */

public class SaveSearchRequest implements Serializable
{
	public Element configElem = null;
	public String criteriaID = null;
	public String criteriaXML = null;
	/**
	 * The constructor leaves this false; it changes only by assigning the public field directly.
	 */
	public boolean delete = false;



	public SaveSearchRequest( Element configElem, String criteriaID, String criteriaXML )
	{
		this.configElem = configElem;
		this.criteriaID = criteriaID;
		this.criteriaXML = criteriaXML;
	}
}
