package com.rendato.spectrum.app.util.config;

/**
 * Used as a place holder for a message retrieved through resource manager.
 * The message should otherwise be treated as opaque.
 */
public final class Message {

    private String value = null;

    /**
     * Package-private, so only classes in this package create messages.
     */
    Message(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
