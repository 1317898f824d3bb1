package com.rendato.spectrum.app.util.common;

import java.io.Serializable;

/**
 * This contains the configuration that a client sends for a data model.
 */
public class ClientConfiguration implements Serializable {

	/**
	 * Values for request. A new configuration starts as INITIAL_DATA.
	 */
	public static final int INITIAL_DATA = 1;
	public static final int SET_FILTER = 2;

	protected int request = INITIAL_DATA;
	protected String dataModelName;
	protected String xmlFilter;

	/**
	 * Creates a new ClientConfiguration.
	 */
	public ClientConfiguration(String dataModelName) {
		this.dataModelName = dataModelName;
	}

	/**
	 * Get the request status.
	 */
	public int getRequest() {
		return request;
	}

	/**
	 * Set the request status.
	 */
	public void setRequest(int request) {
		this.request = request;
	}

	/**
	 * Get the name of the data model attached to the configuration
	 */
	public String getDataModelName() {
		return dataModelName;
	}

	/**
	 * Set the XML filter for data being sent to the client.
	 */
	public void setXMLFilter(String xmlFilter) {
		this.xmlFilter = xmlFilter;
	}

	/**
	 * Get the XML filter for data being sent to the client.
	 */
	public String getXMLFilter() {
		return xmlFilter;
	}

	/**
	 * Merge in the values from the given configuration.
	 */
	public void merge(ClientConfiguration other) {
		// Only the filter is taken over; this object's name and request are kept. With any other
		// request code the filter is left unchanged. A null filter in other replaces this one.
		if (other.request == INITIAL_DATA || other.request == SET_FILTER) {
			xmlFilter = other.xmlFilter;
		}
	}
}
