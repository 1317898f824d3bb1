package com.rendato.spectrum.app.util.config;

/**
 * Each online help entry.
 *
 */
public class OnlineHelpEntry {

    private String topic = null;
    private String context = null;
    private String name = null;

    /**
     * Package-private; entries are created by OnlineHelpMenu while parsing. Any of the three
     * values is null when the XML omits it.
     */
    OnlineHelpEntry(String name, String topic, String context) {
        this.name = name;
        this.topic = topic;
        this.context = context;
    }

    /**
     * Return the help context.
     * @return context is returned.
     */
    public String getHelpContext() {
        return this.context;
    }

    /**
     * Return help topic.
     * @return this returned help topic.
     */
    public String getHelpTopic() {
        return this.topic;
    }

    /**
     * Returns name of the helpentry.
     * @return name of the help entry is returned.
     */
    public String getHelpName() {
        return this.name;
    }

    /**
     * Returns the display-able form of the help
     * @return display-able string representation of the menu entry is returned.
     */
    public String toString() {

        // Null fields print as "null".
        StringBuffer helpEntryString = new StringBuffer();
        helpEntryString.append("-------------------------------------------\n");

        helpEntryString.append("Name : ").append(this.name).append("\n");
        helpEntryString.append("Topic : ").append(this.topic).append("\n");
        helpEntryString.append("context : ").append(this.context).append("\n");

        helpEntryString.append("-------------------------------------------\n");

        return helpEntryString.toString();

    }
}
