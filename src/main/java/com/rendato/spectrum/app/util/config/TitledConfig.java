package com.rendato.spectrum.app.util.config;

/**
 * A configuration that also carries a title tag alongside its attribute list.
 */
public interface TitledConfig extends AttributeListConfig
{
    /**
     * Get the title tag associated with this configuration.
     * @return title tag
     */
    String getTitleTag();
}
