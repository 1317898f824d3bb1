/*
 * Collects domain status changes for clients in three maps (new, changed and removed), each keyed
 * by the status object itself, under a fixed data model name. Callers add statuses, then copy the
 * update with clone or send it through Java serialization. The custom serialization hooks write
 * and read the maps in the order new, changed, removed, and localize every message on the way out
 * with the locale from setLocale. clear empties the maps and marks the update as UPDATE rather
 * than initial data.
 */
package com.rendato.spectrum.app.util.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A data update that tracks active domains.
 */
public class ClientDomainUpdate extends ClientDataUpdate
{

    public static final String DOMAIN_DATA_MODEL_NAME = "com.rendato.DomainClientDataModel";

    /**
     * Key and value are the same status; since equality uses domain ID and service tag, adding a
     * second status for the same pair replaces the stored value with the newer one.
     */
    private Map newDomains = new HashMap();
    private Map changedDomains = new HashMap();
    private Map removedDomains = new HashMap();

    /**
     * This field is transient, so it is null in a deserialized copy until setLocale is called
     * again.
     */
    private transient Locale locale;

    public ClientDomainUpdate() {
        super(DOMAIN_DATA_MODEL_NAME);
    }

    private ClientDomainUpdate(final ClientDomainUpdate other) {
        super(other);
        // The clone gets new maps that hold the same status objects, so adding to one update
        // leaves the other's maps alone, while localizing a status affects both.
        newDomains = new HashMap(other.newDomains.size());
        newDomains.putAll(other.newDomains);
        changedDomains = new HashMap(other.changedDomains.size());
        changedDomains.putAll(other.changedDomains);
        removedDomains = new HashMap(other.removedDomains.size());
        removedDomains.putAll(other.removedDomains);
        locale = other.locale;
    }

    // Localizes each domain's status message before writing it.
    private void writeMap(final ObjectOutputStream out, final Map map) throws IOException {

        out.writeInt(map.size());

        final Iterator iter = map.values().iterator();
        while (iter.hasNext()) {
            final ClientDomainStatus domain = (ClientDomainStatus)iter.next();
            // Localizing changes the stored status itself rather than a copy, so its message stays
            // localized after writing.
            domain.localizeMessage(locale);
            out.writeObject(domain);
        }
    }


    private Map readMap(final ObjectInputStream in) throws IOException, ClassNotFoundException {

        final int size = in.readInt();
        // Each status read is put in as its own key, restoring the key-equals-value layout of the
        // add methods.
        final Map map = new HashMap(size);

        for (int i = 0; i < size; i++) {
            final ClientDomainStatus domain = (ClientDomainStatus)in.readObject();
            map.put(domain, domain);
        }

        return map;
    }



    /**
     * Only this class's maps are written here. The order must match readObject exactly, or each
     * map would be read into the wrong field.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        writeMap(out, newDomains);
        writeMap(out, changedDomains);
        writeMap(out, removedDomains);
    }



    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        newDomains = readMap(in);
        changedDomains = readMap(in);
        removedDomains = readMap(in);
    }


    @Override
    public Object clone() {
        return new ClientDomainUpdate(this);
    }


    public void setLocale(final Locale locale) {
        this.locale = locale;
    }


    public void addNewDomain(final ClientDomainStatus domain) {
        newDomains.put(domain, domain);
    }


    public void addChangedDomain(final ClientDomainStatus domain) {
        changedDomains.put(domain, domain);
    }


    public void addRemovedDomain(final ClientDomainStatus domain) {
        removedDomains.put(domain, domain);
    }


    /**
     * Returns a fresh list on each call, in the map's unspecified iteration order; changing the
     * list leaves the update untouched.
     */
    public List getNewDomainList() {
        return new ArrayList(newDomains.values());
    }


    public List getChangedDomainList() {
        return new ArrayList(changedDomains.values());
    }


    public List getRemovedDomainList() {
        return new ArrayList(removedDomains.values());
    }

    @Override
    public void clear() {
        // After a clear, the next batch is sent as UPDATE rather than INITIAL_DATA.
        setStatus(UPDATE);
        newDomains.clear();
        changedDomains.clear();
        removedDomains.clear();
    }

    @Override
    public boolean empty() {
        // Status and flags play no part; only the three maps decide whether the update is empty.
        return (newDomains.size() == 0) && (changedDomains.size() == 0) && (removedDomains.size() == 0);
    }


    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        buf.append("Client Domain Update:\n");
        buf.append("New domains\n");
        Iterator iter = newDomains.values().iterator();
        while (iter.hasNext()) {
            buf.append(iter.next() + "\n");
        }
        buf.append("Changed domains:\n");
        iter = changedDomains.values().iterator();
        while (iter.hasNext()) {
            buf.append(iter.next() + "\n");
        }
        buf.append("Removed domains:\n");
        iter = removedDomains.values().iterator();
        while (iter.hasNext()) {
            buf.append(iter.next() + "\n");
        }
        return buf.toString();
    }
}
