package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.util.resource.ResourceManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

/**
 *
 * This class provides utility methods for common XML->XML transformations
 * that are done to search criteria.  None of these involve transformations
 * to Java class objects.
 *
 */
public class SearchXMLManipulator
{
    /**
     * List of special criteria tags.  Special criteria tags are special
     * search criteria that are used as markers by code that will perform
     * the search.  For instance the 'devices-only-search' tag is a marker
     * that the search will be done on just parent models of managed addresses.
     */
    protected static String[] specialCriteriaTags = {"devices-only-search", "interfaces-of-devices-search"};
    
    /**
     * These are filter modes for getPrompts and are compared by value. Any other value selects no
     * prompts at all.
     */
    public static int ALL_PROMPTS = 0;
    public static int WITH_PRESET_DATA = 1;
    public static int WITHOUT_PRESET_DATA = 2;
    public static int WITH_FIXED_DATA = 3;
    public static int WITHOUT_FIXED_DATA = 4;


    /**
     * Create a new XML element (parentTag) and add the given 'search' to it.
     */
    public static Element wrapSearch( Element search, String parentTag )
    {
        Element parent = new Element( parentTag );
        parent.addContent( search );
        return parent;
    }

    /**
     * If 'specialCriteriaTag' is non-null and 'root' is a search criteria
     * element, then insert the 'specialCriteriaTag' as its first child.
     */
    public static void insertSpecialCriteriaTag( Element root, String specialCriteriaTag )
    {
        if( specialCriteriaTag != null &&
            root.getName().equals( "search-criteria" ) )
        {
            // The marker is added as the first child. No check is made for an existing special
            // tag, so a second call adds another one.
            root.addContent(0, new Element(specialCriteriaTag));
        }
    }

    /**
     * Convenience method that parses the given XML string into an element
     * and returns its special criteria tag, or null if there is none or
     * the string can't be parsed.
     */
    public static String getSpecialCriteriaTag(String xmlString)
    {
        Element root = null;

        try
        {
            SAXBuilder saxBuilder = new SAXBuilder();
            // Don't resolve external entities
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // General and parameter entities are separate features, so both are turned off.
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // Construct a JDOM document from the SlrSearchCriteria (XML)
            Document doc = 	saxBuilder.build(new InputSource(new StringReader(xmlString)));
            root = doc.getRootElement();
            // Detached so the returned root no longer belongs to the parsed Document.
            root.detach();
        }
        catch(Throwable e)
        {
            // Catches Throwable, so any parse failure, including a null string, is only printed.
            // Root stays null and the call below returns null instead of throwing.
            e.printStackTrace();
        }
        return getSpecialCriteriaTag(root);
    }

    /**
     * Return the 'root's child element that is a special criteria tag if
     * it exits, otherwise return null.  Null is also returned if the 'root'
     * isn't named "search-criteria".
     */
    public static String getSpecialCriteriaTag(Element root)
    {
        Element scElement = getSpecialCriteriaElement(root);
        return ( scElement != null ) ? scElement.getName() : null;
    }

    /**
     * Return the element that is a child of 'root' and is a special criteria tag
     * if it exits, otherwise return null.  Null is also returned if the 'root'
     * isn't named "search-criteria".
     */
    public static Element getSpecialCriteriaElement(Element root)
    {
        Element scNode = null;

        if( root == null ||
            !root.getName().equals( "search-criteria" ) )
        {
            return scNode;
        }
        // Tags are tried in array order and only the first match is returned. If a root carries
        // both tags, "devices-only-search" is reported.
        for( String scTag : specialCriteriaTags )
        {
            // getChild looks at direct children only, not deeper descendants.
            scNode = root.getChild(scTag);
            if( scNode != null )
            {
                break;
            }
        }
        return scNode;

    }

    /**
     * Return a java.util.List containing all of the "prompt-value" elements that are
     * descendents of the 'root' search criteria.
     */
    public static List<Element> getPrompts( Element root)
    {
        return getPrompts(root, ALL_PROMPTS);
    }
    
    /**
     * Return a java.util.List containing some of the "prompt-value" elements that are
     * descendents of the 'root' search criteria.
     * @param root the root of the search criteria
     * @param criteria the type of prompt values to include in the returned list.
     * @return the list of prompt values
     */
    public static List<Element> getPrompts( Element root, int criteria)
    {
        // This walks the whole subtree in document order, so nested prompt-value elements are
        // included. Callers pair prompts with data by this order.
        Iterator promptIter = root.getDescendants( new ElementFilter("prompt-value") );
        List<Element> promptList = new ArrayList<Element>();
        
        while(promptIter.hasNext()){
            boolean addPrompt = false;
            Element promptValue = (Element) promptIter.next();
            
            if (criteria == ALL_PROMPTS){
                addPrompt = true;
            }
            else{
                // A direct preset-value wins. The preset-value-list is consulted only when there
                // is none, and "fixed" is read from whichever element was found.
                Element presetValue = promptValue.getChild("preset-value");
                
                if (presetValue == null){
                    presetValue = promptValue.getChild("preset-value-list");
                }
                
                boolean hasPreset = (presetValue != null);
                
                if (criteria == WITH_PRESET_DATA){
                    if (hasPreset){
                        addPrompt = true;
                    }
                }
                else if (criteria == WITHOUT_PRESET_DATA){
                    if (!hasPreset){
                        addPrompt = true;
                    }
                }
                else if (criteria == WITHOUT_FIXED_DATA && !hasPreset){
                    addPrompt = true;
                }
                else if (hasPreset){
                    String fixedVal = presetValue.getAttributeValue("fixed");
                    // Only the exact text "yes" counts as fixed; "YES" or "true" do not.
                    boolean isFixed = (fixedVal != null && fixedVal.equals("yes"));
                    if (criteria == WITH_FIXED_DATA){
                        if (isFixed){
                            addPrompt = true;
                        }
                    }
                    else if (criteria == WITHOUT_FIXED_DATA){
                        if (!isFixed){
                            addPrompt = true;
                        }
                    }
                }
            }
            
            if (addPrompt){
                promptList.add(promptValue);
            }
        }
        return promptList;
    }
    
    /**
     * Mark the preset value lists of all prompts that have preset data as "fixed" by setting
     * the "fixed" attribute to "yes".
     * This method is used to mark critical search criteria that will be built from the prompted data.  This
     * way, later methods called on the search criteria will know that they should not replace the critical
     * data with user preferences (prompt data also is replaces user preferences when used in the search criteria).
     */
    public static void markPromptsWithPresetData( Element root)
    {
        List<Element> promptList = getPrompts( root, WITH_PRESET_DATA);
        
        for (Element prompt : promptList){
            // Only preset-value-list elements are marked. A prompt whose preset is a single
            // preset-value is selected but left without the attribute.
            Element presetList = prompt.getChild("preset-value-list");
            if (presetList != null){
                presetList.setAttribute("fixed", "yes");
            }
        }
    }

    /**
     * Replace each of the prompts in 'promptList' with the corresponding value in
     * 'searchParams'.  The prompts get their prompt-value information replaced by
     * the "preset-values" from the data.
     */
    public static void replacePrompts( List<Element> promptList, List<DynamicSearchData> searchParams)
    {
        // Nothing happens if either list is null or empty.
        if ( ( searchParams != null ) &&
             ( searchParams.size() > 0 ) &&
             ( promptList != null ) &&
             ( promptList.size() > 0 ) )
        {
            // Data is paired by index. Prompts beyond the number of data entries keep their
            // current content.
            if ( promptList.size() >= searchParams.size() )
            {
                // Normal Case (Hopefully they match):
                for ( int i = 0; i < searchParams.size(); i++ )
                {
                    replacePrompt(promptList.get(i), searchParams.get(i));
                }
            }
            else
            {
                // When there are more entries than prompts, all of them go into the first prompt
                // and the other prompts are untouched. For example, one prompt with three entries
                // gets a preset-value-list of three values.
                replacePrompt(promptList.get(0), searchParams);
            }
            
        }//end if
    }//end replacePrompts()

    /**
     * Replace each of the prompts in 'promptList' with the corresponding value in
     * 'searchParams'.  The prompts get their prompt-value information replaced by
     * the "preset-values" from the data.
     */
    public static void replacePrompts( List<Element> promptList, SearchUserDataList searchParams )
    {
        if ( ( searchParams != null ) &&
             ( searchParams.getSize() > 0 ) &&
             ( promptList != null ) &&
             ( promptList.size() > 0 ) )
        {
            // Same pairing as the DynamicSearchData overload: by index, with surplus prompts left
            // unchanged.
            if ( promptList.size() >= searchParams.getSize() )
            {
                // Normal Case (Hopefully they match):
                for ( int i = 0; i < searchParams.getSize(); i++ )
                {
                    replacePrompt(promptList.get(i), searchParams.get(i));
                }
            }
            else
            {
                // When there are more values than prompts, all values become a preset-value-list
                // on the first prompt.
                replacePrompt(promptList.get(0), searchParams);
            }

        }//end if
    }//end replacePrompts()

    /**
     * Replace the contents (<preset-value> element) of the prompt-value element
     * with the given 'value'.
     */
    protected static void replacePrompt(Element prompt, String value)
    {
        if(prompt != null && value != null)
        {
            // Both forms are removed first so a prompt never holds a preset-value and a
            // preset-value-list together. getPrompts would otherwise see only the preset-value.
            prompt.removeChildren("preset-value");
            prompt.removeChildren("preset-value-list");

            Element preset = new Element("preset-value");
            preset.addContent(value);
            // Index 0 puts the preset ahead of default, label and tooltip children.
            prompt.addContent(0, preset);
        }

 
    }

    /**
     * Replace the contents (<preset-value> elements) of the prompt-value element
     * with the values of 'list'.
     */
    protected static void replacePrompt(Element prompt, SearchUserDataList list)
    {
        // An empty list leaves the prompt unchanged rather than clearing its presets.
        if(prompt != null && list != null && list.getSize() != 0)
        {
            prompt.removeChildren("preset-value");
            prompt.removeChildren("preset-value-list");


            Element presetList = new Element("preset-value-list");
            for ( int i = 0; i < list.getSize(); i++ )
            {
                Element preset = new Element("preset-value");
                preset.addContent(list.get(i));
                presetList.addContent(preset);
            }

            prompt.addContent(0, presetList);
        }
    }
    
    /**
     * Replace the contents (<preset-value> element) of the prompt-value element
     * with the data of 'dsd'.
     */
    protected static void replacePrompt(Element prompt, DynamicSearchData dsd)
    {
        if(prompt != null && dsd != null)
        {
            prompt.removeChildren("preset-value");
            prompt.removeChildren("preset-value-list");
            // Unlike the String overload, default is also removed, because it is rebuilt from dsd
            // below.
            prompt.removeChildren("default");

            // A still-prompted entry gets no preset-value, so the prompt stays open for input.
            // Only its default, label and comparator are refreshed.
            if ( !dsd.isPrompt() )
            {
                Element preset = new Element("preset-value");
                preset.addContent(dsd.getData());
                prompt.addContent(0, preset);
            }

            String defaultValue = dsd.getDefaultData();
            if (defaultValue != null){
                Element defaultNode = new Element("default");
                defaultNode.addContent(defaultValue);
                prompt.addContent(defaultNode);
            }
            
            String labelValue = dsd.getLabelString();
            if (labelValue != null){
                // Both label forms are removed so the new label-string is the only label.
                // getPromptData takes whichever label child comes last.
                prompt.removeChildren("label-string");
                prompt.removeChildren("label-tag");
                Element label = new Element("label-string");
                label.addContent(labelValue);
                prompt.addContent(label);
            }

            //        <equals>
            //            <attribute id="0x00013522">
            //                <or>
            //                    <parent-prompt>
            ////                              <preset-comparator>has-wildcard-ignore-case</preset-comparator> <- insert this one here.
            //                              <preset-value>
            //                                  OAL
            //                              </preset-value>
            //                              <tooltip>
            //                                  True prompt.
            //                              </tooltip>
            //                              <default>
            //                                  O*
            //                              </default>
            //                          </parent-prompt>
            // The comparator name may be a new name: has-pcre, or has-wildcard, with those may be the -ignore-case suffixes.            
            Element attrNode = prompt.getParentElement();
            // The comparator is the grandparent: prompt-value sits inside attribute, which sits
            // inside the comparator element. Without both ancestors the comparator is left alone.
            Element comparator = ( attrNode == null ) ? null : attrNode.getParentElement();
            if ( comparator != null )
            {
                String compString = comparator.getName();
                // Only the generic has-pattern comparators get a preset-comparator, chosen from
                // the compType text and the ignore-case flag.
                if ( compString.equals( "has-pattern" ) ||
                     compString.equals( "has-pattern-ignore-case" ) )
                {
                    String presetComparatorValue = null;
                    if ( dsd.getIgnoreCase() )
                    {
                        // getCompType must not be null here, or equals throws. Types other than
                        // "Has Wildcard" or "Has RegExp" add no preset-comparator.
                        if ( dsd.getCompType().equals( "Has Wildcard") )
                        {
                            presetComparatorValue = "has-wildcard-ignore-case";
                        }
                        else if ( dsd.getCompType().equals( "Has RegExp") )
                        {
                            presetComparatorValue = "has-pcre-ignore-case";
                        }
                    }
                    else
                    {
                        if ( dsd.getCompType().equals( "Has Wildcard") )
                        {
                            presetComparatorValue = "has-wildcard";
                        }
                        else if ( dsd.getCompType().equals( "Has RegExp") )
                        {
                            presetComparatorValue = "has-pcre";
                        }
                    }
                    if ( presetComparatorValue != null )
                    {
                        Element presetComparatorNode = new Element( "preset-comparator" );
                        presetComparatorNode.addContent( presetComparatorValue );

                        // add at the beginning of the comparator node, before the preset-value
                        comparator.addContent( 0, presetComparatorNode );
                    }
                }
                else
                {
                    // Must be one of the other comparator names.  If the ignore-case flag
                    // is set, insure that we update the comparator node.
                    checkIgnoreCase( comparator, dsd.getIgnoreCase() );
                }
            }
        }
    }

    /**
     * Replace the contents (<preset-value> elements) of the prompt-value element
     * with the data of 'list'.
     * This method is different from the singular prompt value method in that there could
     * be more than one DynamicSearchData elements in the list to use for this prompt.
     * 
     * @param prompt the Element corresponding to the prompt-value element being replaced
     * @param list the list of DynamicSearchData to use.  Note that if there are multiple DynamicSearchData
     * elements in this list, those elements should have a common comparison type, label, id, etc,
     * since differing ones will be ignored for this prompt.  For instance, if there are multiple elements,
     * the first element will be used to determine what comparison type will be used, but the data in the
     * list may contain a mixture of variable (prompted) and preset data.
     */
    protected static void replacePrompt(Element prompt, List<DynamicSearchData> list)
    {
        if(prompt != null && list != null && list.size() != 0)
        {
            prompt.removeChildren("preset-value");
            prompt.removeChildren("preset-value-list");
            prompt.removeChildren("default");

            // Only the first entry decides prompted versus preset, the default, the label and the
            // comparator. The remaining entries contribute only their data.
            DynamicSearchData firstDsd = list.get(0);
            
            // If the first entry is prompted, no preset list is written at all, even when later
            // entries carry data.
            if ( !firstDsd.isPrompt() )
            {
                Element presetList = new Element("preset-value-list");
                for ( int i = 0; i < list.size(); i++ )
                {
                    Element preset = new Element("preset-value");
                    preset.addContent(list.get(i).getData());
                    presetList.addContent(preset);
                }

                prompt.addContent(0, presetList);                
            }
            
            String defaultValue = firstDsd.getDefaultData();
            if (defaultValue != null){
                Element defaultNode = new Element("default");
                defaultNode.addContent(defaultValue);
                prompt.addContent(defaultNode);
            }

            String labelValue = firstDsd.getLabelString();
            if (labelValue != null){
                prompt.removeChildren("label-string");
                prompt.removeChildren("label-tag");
                Element label = new Element("label-string");
                label.addContent(labelValue);
                prompt.addContent(label);
            }

            //        <equals>
            //            <attribute id="0x00013522">
            //                <or>
            //                    <parent-prompt>
            ////                              <preset-comparator>has-wildcard-ignore-case</preset-comparator> <- insert this one here.
            //                              <preset-value>
            //                                  OAL
            //                              </preset-value>
            //                              <tooltip>
            //                                  True prompt.
            //                              </tooltip>
            //                              <default>
            //                                  O*
            //                              </default>
            //                          </parent-prompt>
            // The comparator name may be a new name: has-pcre, or has-wildcard, with those may be the -ignore-case suffixes.            
            Element attrNode = prompt.getParentElement();
            // As in the single-entry overload, the comparator is the grandparent, reached through
            // the attribute element.
            Element comparator = ( attrNode == null ) ? null : attrNode.getParentElement();
            if ( comparator != null )
            {
                String compString = comparator.getName();
                if ( compString.equals( "has-pattern" ) ||
                     compString.equals( "has-pattern-ignore-case" ) )
                {
                    String presetComparatorValue = null;
                    if ( firstDsd.getIgnoreCase() )
                    {
                        if ( firstDsd.getCompType().equals( "Has Wildcard") )
                        {
                            presetComparatorValue = "has-wildcard-ignore-case";
                        }
                        else if ( firstDsd.getCompType().equals( "Has RegExp") )
                        {
                            presetComparatorValue = "has-pcre-ignore-case";
                        }
                    }
                    else
                    {
                        if ( firstDsd.getCompType().equals( "Has Wildcard") )
                        {
                            presetComparatorValue = "has-wildcard";
                        }
                        else if ( firstDsd.getCompType().equals( "Has RegExp") )
                        {
                            presetComparatorValue = "has-pcre";
                        }
                    }
                    if ( presetComparatorValue != null )
                    {
                        Element presetComparatorNode = new Element( "preset-comparator" );
                        presetComparatorNode.addContent( presetComparatorValue );

                        // add at the beginning of the comparator node, before the preset-value
                        comparator.addContent( 0, presetComparatorNode );
                    }
                }
                else
                {
                    // Must be one of the other comparator names.  If the ignore-case flag
                    // is set, insure that we update the comparator node.
                    checkIgnoreCase( comparator, firstDsd.getIgnoreCase() );
                }
            }
        }
    }

    public static List<SearchPromptData> getSearchPromptDataList( List<Element> promptList)
    {
        List<SearchPromptData> dataList = new ArrayList<SearchPromptData>();
        for( int i = 0; i < promptList.size(); i++ )
        {
            // The position i becomes the SearchPromptData id. Prompts without attribute and
            // comparator ancestors return null and are dropped, so ids can skip numbers; valid
            // prompts 0 and 2 give ids 0 and 2.
            SearchPromptData data = (SearchPromptData)getPromptData( promptList.get( i ), i, SearchPromptData.class);

            if( data != null )
                dataList.add( data );
        }

        return dataList;
    }

    public static List<DynamicSearchData> getDynamicSearchDataList( List<Element> promptList)
    {
        List<DynamicSearchData> dataList = new ArrayList<DynamicSearchData>();
        for( int i = 0; i < promptList.size(); i++ )
        {
            // A prompt with a preset-value-list yields a List, which is flattened here with every
            // entry sharing the prompt's index. For example, two prompts with three presets on the
            // second give four entries with indices 0, 1, 1, 1.
            Object data = getPromptData( promptList.get( i ), i, DynamicSearchData.class);

            if( data != null )
            {
                if(data instanceof DynamicSearchData){
                    dataList.add((DynamicSearchData)data);
                }
                else if(data instanceof List){
                    List<DynamicSearchData> list = (List<DynamicSearchData>) data;                    
                    for (DynamicSearchData dsd: list){
                        dataList.add(dsd);
                    }
                }
            }

        }

        return dataList;
    }


    /**
     * Returns a SearchPromptData, a single DynamicSearchData, or a List of DynamicSearchData. It
     * returns null when the prompt lacks attribute and comparator ancestors, or when dataClass is
     * any other class.
     */
    protected static Object getPromptData(Element prompt, int index, Class dataClass)
    {
        int attrID = 0;
        String compOp = "";
        boolean ignoreCase = false;
        String label = "";
        String tooltip = "";
        boolean required = true;
        String defaultValue = null;
        String presetValue = null;
        List<String> presetValueList = null;

        Element attrNode = prompt.getParentElement();
        Element comparatorNode = ( attrNode == null ) ? null : attrNode.getParentElement();

        if ( attrNode == null ||
             comparatorNode == null )
        {
            return null;
        }

        /*
         * Sample of what we expect the xml thread should look like at this point:

         <prompt-value>
            <default>
                0.0.0.0
            </default>
            <label-string>
                localIpAddress Label
            </label-string>
            <tooltip>
                localIpAddress tooltip
            </tooltip>
            <not-required/>
        </prompt-value>

        we can get the default, label-string, tooltip, and required values from
        the prompt xml.

        The attr-id and attr-comp must be pulled from attr-id of the attribute node and the comp-op
        of the comparator node.

         Note: Additionally, there may be a special case where the prompt-value
         contains a preset-value (or preset-value-list) element.  These get treated specially
         in that only the prompted and preset-value entries are returned in the
         collection and the fixed values are ignored.  The presets should only be used to
         preselect prompts in the UI.  An example of preset-value is below.  This is used
         to contain a preset list of model handles either as strings corresponding to
         CsModelHandle.toString() or as java.lang.Long values of a model handle uniqueID.
         This example also demonstrates another reason why we return a list, in this case
         when searching for a device given an IP address or name UML search criteria lets
         the model handles have their model handles inserted directly into the critera
         string.


         <prompt-value>
            <preset-value-list>
                <preset-value>500232320</preset-value>
                <preset-value>((11256,0),(11257,0),(11258,0))</preset-value>
                <preset-value>((12564,0),(12565,0),(12566,0),(12567,0))</preset-value>
            </preset-value-list>
            <default>
                0.0.0.0
            </default>
            <label-string>
                localIpAddress Label
            </label-string>
            <tooltip>
                localIpAddress tooltip
            </tooltip>
            <not-required/>
        </prompt-value>

        */
        
        String attrStr = attrNode.getAttributeValue( "id" );
        try{
            // A missing or unparsable id is only printed and leaves attrID at 0; the prompt is
            // still returned.
            attrID = Attribute.parseAttrID( attrStr );
        }
        catch(Exception e){
            e.printStackTrace();
        }
        compOp = comparatorNode.getName();

        // For example, "equals-ignore-case" sets ignoreCase and leaves compOp "equals". That is
        // then looked up as the resource key "common.search.equals".
        int ignoreCaseIndex = compOp.indexOf( "-ignore-case" );
        if( ignoreCaseIndex >= 0 )
        {
            ignoreCase = true;
            // remove the ignore case suffix to get core operator name:
            compOp = compOp.substring( 0, ignoreCaseIndex );
        }

        // i.e. equals.
        compOp = ResourceManager.getString( "common.search." + compOp );
        
        // Later children overwrite earlier ones of the same kind. label-string and label-tag share
        // the label field, so the last one wins.
        for ( Element child: (List<Element>)prompt.getChildren()){
            String name = child.getName();
            
            if (name.equals("default")){
                // getTextNormalize also collapses inner whitespace, whereas the tooltip below is
                // only trimmed.
                defaultValue = child.getTextNormalize();
            }
            else if (name.equals("preset-value")){
                presetValue = child.getTextNormalize();
            }
            else if ( name.equals("preset-value-list") ){
                presetValueList = new ArrayList<String>();
                
                for ( Element preset: (List<Element>)child.getChildren()){
                    if (preset.getName().equals("preset-value")){
                        presetValueList.add(preset.getTextNormalize());
                    }
                }
            }
            else if (name.equals("label-string")){
                label = child.getTextNormalize();
            }
            else if (name.equals("label-tag")){
                label = child.getTextNormalize();
            }
            else if (name.equals("tooltip")){
                tooltip = child.getTextTrim();
            }
            else if (name.equals("not-required")){
                required = false;
            }
        }
        
        // Create the requested data instance from the above data
        Object data = null; 
        // SearchPromptData ignores a preset-value-list. A single preset-value replaces the
        // default.
        if(dataClass.equals(SearchPromptData.class)){
            // Special case to handle the SearchPromptData type, which doesn't handle preset lists:
            defaultValue = (presetValue != null) ? presetValue : defaultValue;
            // Preset values take precedence.
            data = new SearchPromptData(index, attrID, compOp, ignoreCase, label, tooltip, required, defaultValue);
        }
        else if ( dataClass.equals(DynamicSearchData.class)){
            if (presetValueList == null){
                // The last argument is true only when the prompt has no preset-value.
                data = new DynamicSearchData(presetValue, index, false, compOp, ignoreCase, label,
                        defaultValue, (presetValue == null));
            }
            else{
                // Every list entry gets the same index, comparator, label and default, and always
                // false as the last argument.
                data = new ArrayList<DynamicSearchData>();
                for (String presetVal:presetValueList){
                    ((List<DynamicSearchData>) data).add(
                            new DynamicSearchData(presetVal, index, false, compOp, ignoreCase, label,
                              defaultValue, false));
                }
            }
        }
        
        return data;
        
    }//end getPromptData()


    /**
     * Insert contexual model handle Id list as additional search criteria
     * into the search criteria. This is used to insert domainId and
     * modelId that allow the search to range only into the devices
     * contains in a particular context.
     * e.g. adds criteria such as:
        <filtered-models>
                   <or>
                         <equals>
                               <attribute id="0x129fa">
                                     <value>((0,5),(0,6))</value>
                               </attribute>
                         </equals>
                   </or>
             </filtered-models>
     */
    public static void insertContextModels(Element root, long domainID, int mIds[]) 
    {
        // Errors are reported only when mIds is non-empty. Null or empty mIds make the whole call
        // a no-op.
        boolean error = false;

        if(mIds != null && mIds.length > 0) 
        {
            if ( root == null || !root.getName().equals( "search-criteria" ) ) 
            {
                error = true;
            }

            List scChildList = ( root == null ) ? null : root.getChildren();

            // The root needs at least one child, because the block is inserted into its first
            // child rather than into the root itself.
            if(scChildList == null || scChildList.size() == 0)
                error = true;

            if(!error) {       
                // create the list of allowed devices
                Element fmNode = new Element( "filtered-models" );
                Element orNode = new Element("or");

                // Set the use specified formatting to remain in the model nicely formatted.
                fmNode.addContent( new Text( "\n      ") );
                fmNode.addContent(orNode);
                fmNode.addContent( new Text( "\n    " ) );

                // add modelId for each device
                for (int i = 0; i < mIds.length; i++) {

                    Element equalsNode = new Element( "equals" );
                    Element attrNode = new Element( "attribute" );
                    // Every model uses the same attribute id, written as "0x" plus lowercase hex,
                    // e.g. 76282 gives "0x129fa".
                    attrNode.setAttribute( "id", "0x" + Integer.toHexString( AttributeID.MODEL_HANDLE )  );

                    Element valueNode = new Element( "value" ); 
                                       
                    // These Text nodes are only indentation so the injected block prints neatly.
                    // Removing them changes formatting, not the search.
                    orNode.addContent( "\n        " );
                    orNode.addContent( equalsNode );                      
                    orNode.addContent( "\n      " );
                    
                    equalsNode.addContent( "\n          " );
                    equalsNode.addContent( attrNode );                                                   
                    equalsNode.addContent( "\n        "  );
                                
                    // insert modelId pair
                    attrNode.addContent( "\n            " );
                    attrNode.addContent( valueNode ); // insert model handle value...
                    attrNode.addContent( "\n          " );

                    // create the handle as a list of 1.
                    valueNode.addContent( "\n              " + new CsModelHandle(domainID, mIds[i]).toString() + "\n            " );
                } // End For all models.

                // now insert the node right after the "search-criteria" node
                Element scElement = (Element) scChildList.get(0);

                // add a little whitespace ahead of the inserted list
                scElement.addContent( 0, new Text( "\n\n    " ) );

                // Indices 0 to 6 place the whitespace, the two marker comments and the
                // filtered-models block ahead of the first child's existing content, in this
                // order.
                scElement.addContent( 1, new Comment( " Begin Injected Context " ) );
                scElement.addContent( 2, new Text( "\n    " ) );
                scElement.addContent( 3, fmNode );
                scElement.addContent( 4, new Text( "\n    " ) );
                scElement.addContent( 5, new Comment( " End Injected Context " ) );
                scElement.addContent( 6, new Text( "\n" ) );
            }                
        } // End if modelIds not Null.

        if (error) {
            XMLOutputter outputter = new XMLOutputter( Format.getPrettyFormat() );
            // Failure is only printed to stderr. The root is left unchanged and the caller gets no
            // error.
            System.err.println( "Error: Unable to inject the search xml\n" + ( ( root == null ) ? "null" : outputter.outputString( root ) ) );
        }            
    }
    
    
    /**
     * Make a definition for a sub-search that is editable.
     * If the search has child, parent or action model specifiers, all of its
     * children are moved into a new sub-search wrapped in "and" and "filtered-models".
     */
    public static void makeEditable( Element root, String name, List<String> parentNames )
    {
        // Test for existence of the child/parent model specifiers..
        Element problemElement = root.getChild( "child-models" );
        // Only the presence of one of child-models, parent-models or action-models matters; its
        // content is not examined.
        if ( problemElement == null )
        {
            problemElement = root.getChild( "parent-models" );
        }
        if ( problemElement == null )
        {
            problemElement = root.getChild( "action-models" );
        }
        if ( problemElement != null )
        {
            Element subSearch = new Element( "search-criteria" );
            setDisplayName( subSearch, name, parentNames );

            // Copy all of the previous children to the new sub-search.
            List<Element> childList = new ArrayList<Element>();
            // Children are copied into a separate list first, because detaching them while
            // iterating the live getChildren list would change it under the loop.
            for ( Object c : root.getChildren() )
            {
                childList.add( (Element) c );
            }
            for ( Element child : childList )
            {
                child.detach();
                subSearch.addContent( child );
            }

            subSearch = wrapSearch( subSearch, "and" );
            subSearch = wrapSearch( subSearch, "filtered-models" );
            // The result is root > filtered-models > and > search-criteria (with display-name) >
            // the former element children. Text and comments stay directly under root.
            root.addContent( subSearch );
        }
    }


    /**
     * Create a display name for the sub-search and set it onto the node specified.
     */
    public static void setDisplayName( Element node, String labelTag, List<String> parentNames )
    {
        StringBuffer displayNameBuf = new StringBuffer();
        if ( parentNames != null )
        {
            for ( String name : parentNames )
            {
                // Each parent name and the label tag are resource keys, joined with ": ". For
                // example, parents A and B and tag C give "A: B: C" as looked-up texts.
                displayNameBuf.append( ResourceManager.getString( name ) ).append( ": " );
            }
        }
        displayNameBuf.append( ResourceManager.getString( labelTag ) );
        node.setAttribute( "display-name", displayNameBuf.toString() );
    }



    // Insure that the comparator node has the correct "ignore-case" flag set.
    public static void checkIgnoreCase( Element comparator, boolean ignoreCase )
    {
        String newComparator = null;
        String compString = comparator.getName();

        // The suffix is added only when missing and stripped only when present, so repeated calls
        // change nothing. For example, "equals" with true becomes "equals-ignore-case".
        if ( ignoreCase &&
             !compString.endsWith( "-ignore-case" ) )
        {
            newComparator = compString + "-ignore-case";
        }
        else if ( !ignoreCase &&
                   compString.endsWith( "-ignore-case" ) )
        {
            // Cuts at the first occurrence of the suffix, so anything after it is dropped as well.
            newComparator = compString.substring( 0, compString.indexOf( "-ignore-case" ) );
        }
        if ( newComparator != null )
        {
            comparator.setName( newComparator );
        }
    }
}
