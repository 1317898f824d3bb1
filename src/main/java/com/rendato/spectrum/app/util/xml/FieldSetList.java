/*
 * Holds an ordered list of named field sets, each a list of field-name strings. Alongside them it
 * keeps a current set, an optional exclude set and an empty-selection flag. This state is read
 * from and written to a JDOM element tree. fromString parses text and hands the root element to
 * fromXml, which appends sets and then chooses the current one; toXml writes the same shape back.
 * The copy constructor behind clone copies each set and relinks the current set by name.
 */
package com.rendato.spectrum.app.util.xml;

import com.rendato.util.resource.ResourceManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public class FieldSetList extends ArrayList implements XmlValueObject
{
    /**
     * A named, ordered list of field names; equality needs the same name and the same names in the
     * same order, and hashCode uses only the name, which stays consistent because equal sets share
     * a name.
     */
    public static class FieldSet implements Cloneable
    {
        public String name;
        public ArrayList fieldNameList;

        public FieldSet()
        {
            fieldNameList = new ArrayList();
        }

        public int hashCode()
        {
            return name.hashCode();
        }

        public boolean equals(Object o)
        {
            if (!(o instanceof FieldSet)) return false;
            FieldSet other = (FieldSet) o;
            return (other != null) && name.equals(other.name)
                    && fieldNameList.equals(other.fieldNameList);
        }

        public String toString()
        {
            return ResourceManager.getString(name, null);
        }

        public Object clone()
        {
            FieldSet fs = new FieldSet();
            fs.name = name;
            // The name list is copied so edits to the clone's list leave this set untouched; the
            // strings themselves are shared.
            fs.fieldNameList = (ArrayList) fieldNameList.clone();
            return fs;
        }
    }

    /**
     * These tags give the shape: sets holding fs elements with name attribute n and f children, an
     * optional exclude-fs with f children, an optional allow-empty-selection and a current element
     * holding the current set's name.
     */
    private static final String ROOT_TAG = "sets";
    private static final String FS_TAG = "fs";
    private static final String NAME = "n";
    private static final String FIELD_TAG = "f";
    private static final String CURRENT_TAG = "current";
    private static final String EXCLUDE_FS_TAG = "exclude-fs";
    private static final String ALLOW_EMPTY_SELECTION_TAG = "allow-empty-selection";

    /**
     * Reserved name marking the exclude set; fromXml gives it to the exclude set, and toXml writes
     * any list entry with this name as exclude-fs instead of fs.
     */
    private static final String EXCLUDE_FS_NAME = "--%Exclude Field Set%--";

    private FieldSet currentFS;
    private FieldSet excludeFS = null;
    private boolean allowEmptySelection = false; // allow the user to select no field sets

    public FieldSetList()
    {
        super();
    }

    public FieldSetList(FieldSetList other)
    {
        super();

        for (int i = 0; i < other.size(); i++)
        {
            add(((FieldSet) other.get(i)).clone());
        }

        // The current set is found by name among the copied entries so it points into this list;
        // the exclude set below is the same object as in other, not a copy.
        currentFS = getFieldSet(other.currentFS.name);
        excludeFS = other.excludeFS;
        allowEmptySelection = other.allowEmptySelection;
    }


    public FieldSet getCurrentFieldSet()
    {
        return currentFS;
    }

    public void setCurrentFieldSet(FieldSet fs)
    {
        // Null is ignored, so the current set cannot be cleared here; the argument is not checked
        // for membership in the list.
        if (fs != null)
        {
            currentFS = fs;
        }
    }

    public FieldSet getExcludeFieldSet()
    {
        return excludeFS;
    }

    public boolean allowEmptySelection()
    {
        return allowEmptySelection;
    }

    public void setExcludeFieldSet(FieldSet efs)
    {
        excludeFS = efs;
    }

    public FieldSet addFieldSet(String name, Collection fieldNameList)
    {
        FieldSet fs = new FieldSet();
        fs.name = name;
        fs.fieldNameList = new ArrayList(fieldNameList);
        add(fs);
        return fs;
    }

    public FieldSet getFieldSet(String name)
    {
        FieldSet fs = null;

        // Returns the first entry whose name matches, or null for a null name or no match.
        if (name != null)
        {
            for (int i = 0; i < size(); i++)
            {
                FieldSet temp = (FieldSet) get(i);
                if (temp.name.equals(name))
                {
                    fs = temp;
                    break;
                }
            }
        }

        return fs;
    }

    public void fromXml(Element element)
    {
        // Read before the loop, so where current sits among the children does not matter; if
        // several fs elements share that name, the last one read becomes current.
        String current = element.getChildTextNormalize(CURRENT_TAG);

        List list = element.getChildren(FS_TAG);
        for (int i = 0; (list != null) && (i < list.size()); i++)
        {
            Element fsNode = (Element) list.get(i);
            String name = fsNode.getAttributeValue(NAME);
            // fs elements without an n attribute are skipped, and sets are appended to what the
            // list already holds. For example, fs n=A with f children x and y gives set A with
            // names x, y, which becomes current when current is A.
            if (name != null)
            {
                FieldSet fs = new FieldSet();
                fs.name = name;

                List fieldList = fsNode.getChildren(FIELD_TAG);
                for (int j = 0; (fieldList != null) && (j < fieldList.size()); j++)
                {
                    Element field = (Element) fieldList.get(j);
                    fs.fieldNameList.add(field.getTextNormalize());
                }
                add(fs);

                if ((current != null) && current.equals(name))
                {
                    currentFS = fs;
                }
            }
        }
        Element excludeFsNode = element.getChild(EXCLUDE_FS_TAG);
        if (excludeFsNode != null)
        {
            List excludeFsList = excludeFsNode.getChildren(FIELD_TAG);
            FieldSet fs = new FieldSet();
            fs.name = EXCLUDE_FS_NAME;
            for (int i = 0; i < excludeFsList.size(); i++)
            {
                Element field = (Element) excludeFsList.get(i);
                fs.fieldNameList.add(field.getTextNormalize());
            }
            excludeFS = fs;
        }
        Element allowEmptySelectionNode = element.getChild(ALLOW_EMPTY_SELECTION_TAG);
        if (allowEmptySelectionNode != null)
        {
            // parseBoolean gives true only for the text true in any letter case, so any other text
            // sets false; without the element the flag keeps its value.
            allowEmptySelection = Boolean.parseBoolean(allowEmptySelectionNode.getTextNormalize());
        }
        // When no fs matched the current name, the first entry becomes current.
        if (currentFS == null)
        {
            currentFS = (FieldSet) get(0);
        }
    }

    public Element toXml()
    {
        Element root = new Element(ROOT_TAG);
        Element fsNode;
        for (int i = 0; i < size(); i++)
        {
            FieldSet fs = (FieldSet) get(i);
            if (fs.name.equals(EXCLUDE_FS_NAME))
            {
                fsNode = new Element(EXCLUDE_FS_TAG);
            }
            else
            {
                fsNode = new Element(FS_TAG);
                fsNode.setAttribute(NAME, fs.name);
            }

            for (int j = 0; j < fs.fieldNameList.size(); j++)
            {
                String field = (String) fs.fieldNameList.get(j);
                Element fNode = new Element(FIELD_TAG);
                fNode.setText(field);
                fsNode.addContent(fNode);
            }
            root.addContent(fsNode);
        }
        if (excludeFS != null)
        {
            fsNode = new Element(EXCLUDE_FS_TAG);
            for (int j = 0; j < excludeFS.fieldNameList.size(); j++)
            {
                String field = (String) excludeFS.fieldNameList.get(j);
                Element fNode = new Element(FIELD_TAG);
                fNode.setText(field);
                fsNode.addContent(fNode);
            }

            root.addContent(fsNode);
        }
        // Written only when true, since reading into a new list without this element leaves the
        // flag false.
        if (allowEmptySelection)
        {
            Element aeNode = new Element(ALLOW_EMPTY_SELECTION_TAG);
            aeNode.setText(Boolean.toString(allowEmptySelection));
            root.addContent(aeNode);
        }
        Element current = new Element(CURRENT_TAG);
        current.setText(currentFS.name);

        root.addContent(current);

        return root;
    }

    public void fromString(String xmlStr)
    {
        try
        {
            SAXBuilder saxBuilder = new SAXBuilder();
            saxBuilder.setValidation(false);
            // do not resolve external entities or DTDs
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = saxBuilder.build(new InputSource(new StringReader(xmlStr)));
            fromXml(doc.getRootElement());
        }
        catch (Throwable e)
        {
            // Any parse or fromXml failure is printed and swallowed; entries fromXml appended
            // before the failure stay in the list.
            e.printStackTrace();
        }
    }

    public Object clone()
    {
        // Goes through the copy constructor, so entries are copies rather than the shared
        // references ArrayList.clone would give.
        return new FieldSetList(this);
    }

    public boolean equals(Object o)
    {
        // Entries are compared in order through FieldSet.equals; after that only the
        // empty-selection flag and the exclude set are compared, and currentFS plays no part.
        boolean eq = super.equals(o);
        if (eq)
        {
            FieldSetList fsl = (FieldSetList) o;
            eq = (allowEmptySelection == fsl.allowEmptySelection())
                    && (excludeFS == null ? fsl.getExcludeFieldSet() == null : excludeFS.equals(fsl
                            .getExcludeFieldSet()));
        }
        return eq;
    }

}
