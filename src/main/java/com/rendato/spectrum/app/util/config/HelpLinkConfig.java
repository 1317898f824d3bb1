package com.rendato.spectrum.app.util.config;

public interface HelpLinkConfig {

    /**
     * Return the help context.
     */
    String getHelpContext();

    /**
     * Return the help topic.
     */
    String getHelpTopic();
        
    /**
     * Return the help link tag.
     */
    String getHelpLinkTag();

    /**
     * Ready-to-render HTML link built from the three values above.
     */
    String getHelpLink();
}
