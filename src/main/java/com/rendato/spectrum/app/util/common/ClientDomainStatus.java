/*
 * Describes one domain's connection to a service: its name and ID, a service tag, a status
 * message, a primary flag, a connection status code, a version string and a time zone. Equality
 * and hashing use only the domain ID and the service tag, so ClientDomainUpdate's maps treat two
 * statuses with those equal as one entry. The status message can be replaced by a resource lookup
 * through localizeMessage.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.util.resource.ResourceManager;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

public class ClientDomainStatus implements Serializable {

    /**
     * These are resource keys; the static block resolves each one to a display name in the default
     * locale when the class loads.
     */
    public static final String LANDSCAPE_SERVICE = "com.rendato.spectrum.app.util.common.service.Landscape";
    public static final String EVENTS_SERVICE = "com.rendato.spectrum.app.util.common.service.Events";
    public static final String SNMP_SERVICE = "com.rendato.spectrum.app.util.common.service.Snmp";

    public static final String LANDSCAPE_SERVICE_NAME;
    public static final String EVENTS_SERVICE_NAME;
    public static final String SNMP_SERVICE_NAME;
    static {
        // The bundle is registered first because the three lookups below read from it.
        ResourceManager.addResourceBundle("com.rendato.spectrum.app.util.common.package");
        EVENTS_SERVICE_NAME = ResourceManager.getString(EVENTS_SERVICE, Locale.getDefault());
        LANDSCAPE_SERVICE_NAME = ResourceManager.getString(LANDSCAPE_SERVICE, Locale.getDefault());
        SNMP_SERVICE_NAME = ResourceManager.getString(SNMP_SERVICE, Locale.getDefault());
    }

    // connection status attributes
    public static final int CONNECTION_OK = 1;
    public static final int CONNECTION_DOWN = 2;
    public static final int CONNECTION_INCOMPLETE = 3;

    /**
     * Holds one of CONNECTION_OK, CONNECTION_DOWN or CONNECTION_INCOMPLETE; the constructor stores
     * whatever int it is given without a range check.
     */
    private int connectionStatus;
    private boolean primary;
    private String statusMessage;
    /**
     * The message as first given, which localizeMessage looks up each time.
     */
    private transient String messageKey;

    private String domainName;
    private long domainID;
    private String serviceNameTag;

    private String spectrumVersion;

    private TimeZone timeZone;

    public ClientDomainStatus(String domainName, long domainID, String serviceNameTag, String statusMessage,
                              boolean primary, int connectionStatus, String version, TimeZone zone) {
        this.domainName = domainName;
        this.domainID = domainID;
        this.serviceNameTag = serviceNameTag;
        this.statusMessage = statusMessage;
        this.primary = primary;
        this.connectionStatus = connectionStatus;
        this.spectrumVersion = version;
        this.timeZone = zone;
    }


    /**
     * Only code 1 counts as connected, so a down (2) or incomplete (3) connection returns false.
     */
    public boolean isConnected() {
        return connectionStatus == CONNECTION_OK;
    }

    public boolean isIncompleteConnection() {
        return connectionStatus == CONNECTION_INCOMPLETE;
    }


    public boolean isPrimary() {
        return primary;
    }


    public String getStatusMessage() {
        return statusMessage;
    }


    public String getServiceNameTag() {
        return serviceNameTag;
    }

    /**
     * Treats the message as first given as a resource key and replaces the message with the lookup
     * result, so a second call localizes from the same key.
     */
    void localizeMessage(Locale locale) {
        // Because messageKey is transient, it is null again after deserialization, so the first
        // call on a copy takes the message as it then stands as the key.
        if (messageKey == null) {
            messageKey = statusMessage;
        }
        statusMessage = ResourceManager.getString(messageKey, locale);
    }

    public String getDomainName() {
        return domainName;
    }

    public long getDomainID() {
        return domainID;
    }

    public String getSpectrumVersion() { return spectrumVersion; }

    public TimeZone getTimeZone() { return timeZone; }

    @Override
    public int hashCode() {
        // The cast keeps the low 32 bits of the ID; for a tag hash of 10 and an ID of 5 the result
        // is 15. A null tag throws NullPointerException here and in equals.
        return serviceNameTag.hashCode() + (int)domainID;
    }


    @Override
    public boolean equals(final Object obj) {
        return ((obj instanceof ClientDomainStatus) && (domainID == ((ClientDomainStatus)obj).domainID) &&
                (serviceNameTag.equals(((ClientDomainStatus)obj).serviceNameTag)));
    }


    @Override
    public String toString() {
        // The ID prints in hex, so 255 shows as 0xff. Any status code other than 1 or 2 prints as
        // CONNECTION_INCOMPLETE, and a null time zone throws NullPointerException.
        return "DOMAIN: 0x" + Long.toHexString(domainID) + '@' + domainName + ", STATUS: " + statusMessage + ", CONNECTION: " +
        ((connectionStatus == CONNECTION_OK)
                ? "CONNECTION_OK" : ((connectionStatus == CONNECTION_DOWN) ? "CONNECTION_DOWN"
                                    : "CONNECTION_INCOMPLETE")) + ", STATUS: " + statusMessage +
                ", PRIMARY: " + primary + ", SERVICE NAME TAG: " + serviceNameTag + ", SPECTRUM VERSION: " + spectrumVersion + ", TIME ZONE: " + timeZone.getDisplayName();
    }
}
