package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Stores configuration data from the file named by the "app-config-xml"
 * parameter. Provides methods for querying and updating this data, and saving
 * it back to the config XML file.
 */
public class ApplicationConfig extends AbstractConfigFactory
    implements ContextObject {

    /** The name of this configuration item */
    public static final String ATTRIBUTE_NAME = 
	"com.rendato.util.config.applicationConfig";

    /** The context scope */
    public static final String ATTRIBUTE_SCOPE = "sub-application";

    /** The name of the InitParameter that is the name of the XML config file */
    public static final String APP_XML_CONFIG_PARAM_NAME = "app-config-xml";

    /**
     * A map that holds a list of elements keyed by element tag name.
     */
    private Map elemListMap = new HashMap();

    /** The Xml document object.  Save this in order to not lose the
        header, footer and any comments on save. */
    private Document document;

    /** The name of the config XML file. */
    private String subAppConfigName;

    /** The application context.  Useful for subconfigs */
    private ApplicationContext appContext;

    /**
     * Create this instance.
     */
    public ApplicationConfig(ApplicationContext context, String id) {
      // appContext must be set before parseConfig, which reads the config file name from it.
      super(context, id);
      appContext = context;
      parseConfig();
    }

    /**
     * Implementation of ContextObject startup method
     */
    public void start(ApplicationContext context) throws ContextException {
    }

    /**
     * Implementation of ContextObject status method
     */
    public boolean isStarted() { return true;}

    /**
     * Implementation of ContextObject shutdown method
     */
    public void stop() {};


    /**
     * Return an Iterator of all the elements with tag = tagName.  This method
     * is thread safe i.e. the ArrayList it returns cannot be modified after
     * the method returns even if the master arraylist gets modified.
     *
     * @param tagName The name of the element with the given tag name.
     * @return The Iterator.
     */
    public Iterator getElementIterator(String tagName) {
	// Only the list is copied. The Element objects are the same ones stored here, so changing one
	// changes the stored configuration. An unknown tag gives an empty iterator.
	Iterator iterator;
	synchronized (elemListMap) {
	    ArrayList elemList = (ArrayList)elemListMap.get(tagName);
	    if (elemList == null) {
		elemList = new ArrayList();
	    }
	    // clone the list.
	    iterator = new ArrayList(elemList).iterator();
	}
	return iterator;
    }


    /**
     * Add the given element to the collection.  Should be followed by
     * calling saveConfig() to make it permanent.
     */
    public void addElement(Element elem) {
	// A null element is ignored. Duplicates are allowed, and each element is appended to the end
	// of its tag's list.
	if (elem == null) return;
	synchronized (elemListMap) {
	    ArrayList elemList = (ArrayList)elemListMap.get(elem.getName());
	    if (elemList == null) {
		elemList = new ArrayList();
		elemListMap.put(elem.getName(), elemList);
	    }
	    elemList.add(elem);
	}
    }

    /**
     * Matches by identity, so two elements with equal content are told apart. Returns -1 when
     * absent.
     */
    private int findElementIndex(ArrayList elemList, Element elem) {
	int index = -1;
	for (int i = 0; i < elemList.size(); i++) {
	    if ((Element)elemList.get(i) == elem) {
		index = i;
		break;
	    }
	}
	return index;
    }

    /**
     * Remove the given element from the collection.  Should be followed by
     * calling saveConfig to make this change permanent.  Removes the Element
     * specified, as determined by the '==' operator.
     *
     * @return true if element found and removed.
     */
    public boolean removeElement(Element elem) {
	if (elem == null) return false;
	boolean result = false;
	synchronized (elemListMap) {
	    // Removing the last element of a tag leaves an empty list in the map, so saveConfig still
	    // strips that tag from the file.
	    ArrayList elemList = (ArrayList)elemListMap.get(elem.getName());
	    if (elemList != null) {
		int index = findElementIndex(elemList, elem);
		if (index >= 0) {
		    elemList.remove(index);
		    result = true;
		}
	    }
	}
	return result;
    }

    /**
     * Replace the given element with newElem in the collection.  Should be
     * followed by calling saveConfig to make this change permanent.  Replaces
     * the Element specified, as determined by the '==' operator.
     *
     * @return true if element found and replaced.
     */
    public boolean replaceElement(Element elem, Element newElem) {
	if (elem == null) return false;
	boolean result = false;
	synchronized (elemListMap) {
	    // newElem goes into the list keyed by elem's tag name, so it is later returned under that
	    // tag even if its own name differs.
	    ArrayList elemList = (ArrayList)elemListMap.get(elem.getName());
	    if (elemList != null) {
		int index = findElementIndex(elemList, elem);
		if (index >= 0) {
		    elemList.set(index, newElem);
		    result = true;
		}
	    }
	}
	return result;
    }


    /**
     * Save this configuration back to the XML config file.
     */
    public void saveConfig() throws Exception {
	// For each stored tag, the root's children of that name are removed, then the stored elements
	// are appended. Other content, such as comments and unmanaged tags, is kept, but managed tags
	// move after it.
	synchronized (elemListMap) {
	    Element root = document.getRootElement();
	    Iterator iter = elemListMap.entrySet().iterator();
	    while (iter.hasNext()) {
		Map.Entry entry = (Map.Entry)iter.next();
		String name = (String)entry.getKey();
		// Must come before addContent. JDOM refuses to add an element that still has a parent, and
		// the parsed elements are still children of root.
		root.removeChildren(name);
		ArrayList list = (ArrayList)entry.getValue();
		for (int i=0; i < list.size(); i++) {
		    Element e = (Element)list.get(i);
		    root.addContent(e);
		}

	    }
	    // Written while holding the lock, so no add, remove or reload can change the map halfway
	    // through a save.
	    saveDocument(document, subAppConfigName, appContext);
	}
    }


    /**
     * Reparse the config file to gather the latest configuations.
     */
    public void reloadConfig() {
	// Unsaved changes made through addElement, removeElement or replaceElement are lost.
	parseConfig();
    }

    /**
     * Parse the config file to gather the latest configuations.
     */
    private void parseConfig() {
	// The map is emptied first. With no file parameter, or on a parse error, it stays empty.
	// Errors are printed, not thrown, and document keeps its previous value.
	synchronized (elemListMap) {
	    elemListMap.clear();
	    subAppConfigName = 
		appContext.getParameter(APP_XML_CONFIG_PARAM_NAME, ATTRIBUTE_SCOPE);

	    if (subAppConfigName != null) {
		try {
		    document = 
			parseDocument(subAppConfigName, null, appContext, false);
		    if (document != null) {
			fromXML(document.getRootElement());
		    }
		} catch (Throwable e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    /**
     * Groups the root's direct children by tag name, keeping document order within each tag. The
     * elements stay attached to document, which saveConfig relies on. The caller holds the lock.
     */
    private void fromXML(Element root) {
	Iterator children = root.getChildren().iterator();
	while (children.hasNext()) {
	    Element child = (Element)children.next();
	    String tagName = child.getName();
	    ArrayList elemList = (ArrayList)elemListMap.get(tagName);
	    if (elemList == null) {
		elemList = new ArrayList();
		elemListMap.put(tagName, elemList);
	    }
	    elemList.add(child);
	}
    }

    public String toString() {
	StringBuffer buf = new StringBuffer(1000);
	XMLOutputter outputter = new XMLOutputter();
	Format f = outputter.getFormat();
	// Indents four spaces and trims text. Tags come out in HashMap order, which is unspecified.
	outputter.setFormat(f.setIndent("    ").setTextMode(Format.TextMode.TRIM));
	synchronized (elemListMap) {
	Iterator iter = elemListMap.entrySet().iterator();
	while (iter.hasNext()) {
	    Map.Entry entry = (Map.Entry)iter.next();
	    String name = (String)entry.getKey();
	    buf.append("\n" + entry.getKey() + ":\n\n");
	    ArrayList list = (ArrayList)entry.getValue();
	    for (int i=0; i < list.size(); i++) {
		Element e = (Element)list.get(i);
		buf.append(outputter.outputString(e) + "\n");
	    }
	    
	}
	}
	return buf.toString();
    }
}
