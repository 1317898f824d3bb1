package com.rendato.spectrum.app.util.preferences;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.log.ErrorLog;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 *  A container class for a list-filter preference.
 */
public class GenericListFilterPreference implements ContextObject
    {
    /**
     *  This string is the tag name that must be used when a generic list filter
     *  preference object is saved to XML.
     */
    public static final String  PREFERENCE_LIST_TAG_NAME        = "generic-preference-list";
    /**
     * Child element of the list element whose text holds the opt-in flag as "true" or "false".
     */
    public static final String  PREFERENCE_LIST_OPTIN_TAG_NAME = "generic-preference-list-optin";
    /**
     *  This string is the tag name that must be used when an individual
     *  preference in a generic list filter preferenc object is saved to XML.
     */
    public static final String  PREFERENCE_ENTRY_TAG_NAME       = "generic-preference-list-entry";
    /**
     *      This object should live in the session scope of a context tree.
     */
    public static final String ATTRIBUTE_SCOPE = "session";
    private static final String  ATTRIBUTE_PREFIX = "com.rendato.util.preferences.genericListFilterPreference";
    private static final String SEPARATOR = "@";
    private static final String PREFERENCE_SUFFIX = ".prx";

    /**
     * The result is the prefix, "@" and the list name. The context constructor takes everything
     * after the first "@", so generateContextName("alarms") gives back "alarms" there.
     */
    public static String generateContextName (final String listName)
        {
        return ATTRIBUTE_PREFIX + SEPARATOR + listName;
        }

    /**
     *  Constructor for creating a brand new object.
     */
    public GenericListFilterPreference ()
        {
        // A list built in code counts as usable. The XML and context constructors start unusable
        // and become usable only when fromXML runs.
        this.preferenceList = new ArrayList ();
        this.usable = true;
        }
    /**
     *  Copy constructor.
     *  @param source The pref object to copy.
     */
    public GenericListFilterPreference (final GenericListFilterPreference source)
        {
        // The copy shares the entry objects but has its own list, so adding to one list leaves the
        // other unchanged.
        this.preferenceList = source.clonePreferenceList ();
        this.setIsAnOptInList(source.isAnOptInList());
        this.usable = source.isUsable ();
        }
    /**
     *  Constructor for creating a generic list filter preference objects
     *  from an xml element.
     *  @param listElement The DOM element containing the generic list filter
     *  data.
     */
    public GenericListFilterPreference (final Element listElement)
        {
        this.preferenceList = new ArrayList ();
        this.usable = false;
            // fromXML marks the list usable even when the element holds no entries.
            this.fromXML (listElement);
        }
    /**
     *  Constructor for a start method structure similar to all other
     *  ContextObject types.
     *  @param context The context containing the parameters at which
     *  this object is asscoated.
     *  @param id The id of this context object.
     */
    public GenericListFilterPreference (final ApplicationContext context, final String id)
        throws ContextException
        {
        this.preferenceList = new ArrayList ();
        this.usable = false;
        // The user name comes from request scope, and without it no preference file can be
        // located.
        String user_name = context.getParameter ("user.name", "request");
        if  (user_name == null)
            {
            throw new ContextException (GenericListFilterPreference.class.getName()
                + "NO_USER", id, ATTRIBUTE_SCOPE);
            }
        // The id must contain an @; the string following it is used as the
        // list_name.  Without one, no list name is available.
        int index = id.indexOf (SEPARATOR);
        String list_name = null;
        if  (index != -1)
            {
            // An id ending in "@" yields an empty list name. That passes the null check, and the
            // file looked for is then named ".prx".
            list_name = id.substring (index + 1);
            }
        if  (list_name == null)
            {
            throw new ContextException (GenericListFilterPreference.class.getName()
                + "NO_LIST_NAME", id, ATTRIBUTE_SCOPE);
            }
        // At this point, locate and read the appropriate xml  user preference
        // value object file, if any.  If not found, the list is left empty
        // and not usable.
        // Locate the preference value object file for the user.
        String custom_directory = context.getParameter("com.rendato.spectrum.root.custom", "application");
        File user_directory = new File(custom_directory, user_name);
        File base_directory = new File(custom_directory, ".");
        File preference_file = new File(user_directory, list_name + PREFERENCE_SUFFIX);
        boolean inside_base;
        try
            {
            // Both checks use canonical paths. A user or list name containing ".." or a separator
            // that leads outside the custom root or the user directory is therefore rejected.
            inside_base = isWithin(base_directory, user_directory)
                && isWithin(user_directory, preference_file);
            }
        catch (IOException e)
            {
            // If a canonical path cannot be resolved, the paths are treated as outside.
            inside_base = false;
            }
        if (!inside_base)
            {
            // The list stays empty and unusable, and nothing is logged.
            return;
            }
        // mkdir creates only the last level, so this fails when the custom root itself is missing.
        if (!user_directory.exists() && !user_directory.mkdir())
            {
            // It does not exist and cannot be created, so log the error.
            ErrorLog.log(GenericListFilterPreference.class, "USER_DIR_CREATE_ERROR", new Object[]{user_name, custom_directory});
            }
        // Checked again because the creation above may have failed.
        if (user_directory.exists())
            {
            if (preference_file.exists())
                {
                try
                    {
                    URI uri = preference_file.toURI();
                    URL url = uri.toURL();
                    SAXBuilder sax_builder = new SAXBuilder();
                    sax_builder.setValidation (false);
                    // Do not resolve external entities from the preference file.
                    sax_builder.setFeature ("http://xml.org/sax/features/external-general-entities", false);
                    sax_builder.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
                    Document doc = sax_builder.build (url);
                    Element root_element = doc.getRootElement ();
                    this.fromXML (root_element);
                    }
                catch (Exception e)
                    {
                    // A file that cannot be read or parsed leaves the list empty and unusable.
                    e.printStackTrace ();
                    }
                }
            }
        }
    /**
     *  Tells if the target path lies below the base directory.
     */
    private static boolean isWithin (final File base, final File target) throws IOException
        {
        String base_path = base.getCanonicalPath ();
        // The trailing separator makes the check strictly below the base. With base "/a/b", the
        // path "/a/bc" is rejected and "/a/b" itself is rejected too.
        if  (!base_path.endsWith (File.separator))
            {
            base_path = base_path + File.separator;
            }
        return target.getCanonicalPath ().startsWith (base_path);
        }
    /**
     * Allow the context object to set up internals and ready itself for use.
     * @param context The application context; where this object lives.
     * @see com.rendato.spectrum.app.util.context.ContextObject
     */
    public void start (final ApplicationContext context) throws ContextException
        {
        }
    /**
     * Tell the object if it is ready for use.  This object is always ready.
     */
    public boolean isStarted ()
        {
        return true;
        }
    /**
     * Allow the context object to release persistent resources and
     * revert to being not ready for use.
     * @see com.rendato.spectrum.app.util.context.ContextObject
     */
    public void stop ()
        {
        }
    /**
     *  Clone the list of preferences and return it.
     */
    private List clonePreferenceList ()
        {
        List copy = new ArrayList (this.preferenceList.size ());
            {
            Iterator  prefIter = this.iterator ();
            while  (prefIter.hasNext ())
                {
                copy.add (prefIter.next ());
                }
            }

        return  copy;
        }
    /**
     *  Builds an XML element holding the opt-in flag and all preference
     *  entries of this list.
     */
    public Element export ()
        {
        Element prefListElement = new Element (PREFERENCE_LIST_TAG_NAME);
        Element OptInElement = new Element (PREFERENCE_LIST_OPTIN_TAG_NAME);
        // Written as "true" or "false", the form fromXML reads back.
        OptInElement.addContent(isOptInList.toString());
        prefListElement.addContent(OptInElement);
        Iterator  iterator = this.iterator ();
        while   (iterator.hasNext ())
            {
            // Every entry must be a String. Entries of another type set through
            // resetPreferenceList make this cast throw.
            String preference = (String)iterator.next ();
            Element preferenceElement = new Element (PREFERENCE_ENTRY_TAG_NAME);
            preferenceElement.addContent(preference);
            prefListElement.addContent(preferenceElement);
            }

        return  prefListElement;
        }
    private void fromXML  (final Element prefListElement)
        {
        // load the prefList OptIn flag
        Element optInElement = prefListElement.getChild (PREFERENCE_LIST_OPTIN_TAG_NAME);
        if  (optInElement != null)
            {
            // Boolean.valueOf gives false for any text other than "true", ignoring case. A missing
            // element keeps the current flag, which defaults to true.
            this.isOptInList = Boolean.valueOf (optInElement.getTextNormalize ());
            }
        // Now use the child preference entries to populate the preference list
        List PreferenceElementList = prefListElement.getChildren (PREFERENCE_ENTRY_TAG_NAME);
        Iterator iterator = PreferenceElementList.iterator();
        while   (iterator.hasNext ())
            {
            Element prefElement = (Element)iterator.next ();
            // getTextNormalize trims and collapses whitespace. An empty element adds "" as an
            // entry.
            String preference = prefElement.getTextNormalize ();
            // Entries are appended to whatever the list already holds, not replacing it.
            this.preferenceList.add (preference);
            }
        // Now mark this list as usable
        this.usable = true;
        }
    /**
     *  Does the preference list contain this entry string, or not.
     */
    public boolean contains (final String testEntry)
        {
        boolean withinList = false;
        // Note. here I assume the internal list won't change while
        // we are iterating over it.
        Iterator prefIter = this.iterator ();
        while   (prefIter.hasNext ())
            {
            // testEntry must not be null. Null entries in the list are tolerated because equals is
            // called on testEntry.
            if  (testEntry.equals (prefIter.next ()))
                {
                withinList = true;
                break;
                }
            }

        return  withinList;
        }
    /**
     *  Returns an iterator over the internal preference list.
     */
    public Iterator iterator ()
        {
        return  this.preferenceList.iterator ();
        }
    /**
     * Replaces the entire list of preferences entries with this one.
     *
     * @param preferenceList The list of preferences to use to replace the existing list.
     * @see #add
     */
    public void resetPreferenceList (final List preferenceList)
        {
        // The given list is kept as is, not copied, so later changes by the caller show up here.
        this.preferenceList = preferenceList;
        }
    /**
     *  Clear the preferenceList.
     */
    public void clear ()
        {
        this.preferenceList.clear ();
        }
    /**
     *  Add a string.  Duplicates are added and this is not a set,
     *  but a sequential list.  Previous contents of the list are preserved.
     *
     *  @param preference The string to be added.
     */
    public void add (final String preference)
        {
        this.preferenceList.add (preference);
        }
    /**
     *  Indicates if the list filter preference represents an opt-in list
     *  or an opt-out list.
     *
     *  @return True if the list represents an opt-in list.  False if it
     *  represents an opt-out list.
     */
    public boolean isAnOptInList ()
        {
        // Never null, since the field starts at TRUE and each assignment stores a non-null
        // Boolean.
        return this.isOptInList.booleanValue ();
        }
    /**
     *  Sets a flag Indicating if the list filter preference represents
     *  an opt-in list or an opt-out list.
     *
     *  @param optIn True for an opt-in list, false for opt-out.
     */
    public void setIsAnOptInList (final boolean optIn)
        {
        if  (optIn)
            {
            this.isOptInList = Boolean.TRUE;
            }
        else
            {
            this.isOptInList = Boolean.FALSE;
            }
        }
    /**
     *  Tells the caller if this object represents a real preference as stored
     *  in an XML preference file, or a newly created list.  This function is
     *  needed to determine if this represents a user preference file, or
     *  indicates that no stored preference could be read.
     *
     *  @return True if this list is usable, false otherwise.
     */
    public boolean isUsable ()
        {
        return this.usable;
        }
    
    // Data members...
    /**
     *  The list of preference entries.
     */
    private List preferenceList = null;
    /**
     *  This variable indicates if the list represents an opt-in list or
     *  an opt-out list.
     */
    private Boolean isOptInList = Boolean.TRUE;
    /**
     *  This variable indicates if this is a valid record, or the
     *  constructor didn't find a stored preference record.
     */
    private boolean usable;
    }
