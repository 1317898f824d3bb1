package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.resource.ResourceManager;

import java.util.Iterator;
import java.util.Locale;

import org.jdom.Element;

/**
 * Collects online manual entries from every sub-application's configuration into two menus. Each
 * entry is placed by its "group" attribute.
 */
public class OnlineHelpFactory extends AbstractConfigFactory
                               implements ContextObject {

    public static final String ATTRIBUTE_NAME =
            "com.rendato.util.config.onlineHelpFactory";

    public static final String ATTRIBUTE_SCOPE = "global";
    private static String packageName = "com.rendato.spectrum.app.util.config.";

    /** This is the string used to find the top tag in xml files */
    public final static String MANUALS_TAG = "online-manuals";

    /** This is an attribute to tag element indicating if PRIMARY or SECONDARY */
    public final static String GROUPING_TAG = "group";

    private boolean started = false;

    private ApplicationContext appContext;

    private OnlineHelpMenu primaryHelpMenu = null;
    private OnlineHelpMenu secondaryHelpMenu = null;

    public OnlineHelpFactory(ApplicationContext context, String id) {
        super(context, id);
        createHelpMenus();
    }

    private void createHelpMenus() {
        // Both menus start with the same localized title for the default locale.
        this.primaryHelpMenu = new OnlineHelpMenu(ResourceManager.getString(packageName + "OnlineHelpFactory.OnlineManuals",
                                                                            Locale.getDefault()));
        this.secondaryHelpMenu = new OnlineHelpMenu(ResourceManager.getString(packageName + "OnlineHelpFactory.OnlineManuals",
                                                                              Locale.getDefault()));
    }

    // from interface ContextObject
    public void start(ApplicationContext context) throws ContextException {
        // appContext must be set before collectHelpTopics, which reads it. Calling
        // collectHelpTopics before start throws NullPointerException.
        this.appContext = context;
        collectHelpTopics();
        started = true;
    }

    // from interface ContextObject
    public boolean isStarted() {
        return started;
    }

    // from interface ContextObject
    public void stop() {
        // The menus are replaced with empty ones, so another start parses every sub-application
        // into fresh menus.
        createHelpMenus();
        started = false;
    }

    /**
     * Returns the primary top level table of contents. This menu will either
     * contain sub menus/Manual Entries or both.
     * 
     * @return top level table of contents.
     */
    public OnlineHelpMenu getPrimaryHelpMenu() {
        return primaryHelpMenu;
    }

    /**
     * Returns the secondary top level table of contents. This menu will either
     * contain sub menus/Manual Entries or both.
     * 
     * @return top level table of contents.
     */
    public OnlineHelpMenu getSecondaryHelpMenu() {
        return secondaryHelpMenu;
    }

    public void collectHelpTopics() {

        String[] subApplications = appContext.getSubAppNames();

        for (int i = 0; i < subApplications.length; i++) {
            ApplicationContext subAppContext = appContext.getSubAppContext(subApplications[i]);
            // Sub-applications without an "app-config-xml" parameter are skipped.
            String subAppConfigName = subAppContext.getParameter("app-config-xml",
                                                                 "sub-application");
            if (subAppConfigName != null) {
                ApplicationConfig subAppConf = null;
                try {
                    // Throwable is caught, so Errors are swallowed here too.
                    subAppConf = (ApplicationConfig)
                            ContextFactory.getContextObject("com.rendato.util.config.applicationConfig",
                                                            "sub-application",
                                                            subAppContext);
                } catch (Throwable t) {
                    // a sub-application without a configuration contributes no help topics
                }

                Iterator helpIterator = (subAppConf != null)
                        ? subAppConf.getElementIterator(MANUALS_TAG) : null;
                if (helpIterator != null) {
                    while (helpIterator.hasNext()) {
                        Element entry = (Element)helpIterator.next();
                        String grouping = entry.getAttributeValue(GROUPING_TAG);
                        // Only the exact, case-sensitive value "primary" selects the primary menu.
                        // A missing or any other value goes to the secondary menu.
                        if (grouping != null && grouping.equals("primary")) {
                            primaryHelpMenu.parseHelpEntry(entry);
                        } else {
                            secondaryHelpMenu.parseHelpEntry(entry);
                        }
                    }
                }

            }
        }

    }
}
