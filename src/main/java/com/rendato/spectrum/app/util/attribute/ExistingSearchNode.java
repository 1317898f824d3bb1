package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.common.DynamicSearchData;
import com.rendato.spectrum.app.util.common.SearchPromptData;
import com.rendato.spectrum.app.util.common.SearchXMLManipulator;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * A generic Search Node that is defined by an prexisting predefined named search.
 * And is used as part of the Advanced Search Mechanism of the Finder Type
 */
public class ExistingSearchNode implements AttributeFilterNode {

	

	/**
	 * Constructor takes in the Xml that represents the
	 * Search Element (XSI:search)
	 * @param searchCriteriaNode
	 */
	public ExistingSearchNode(Element searchCriteriaNode){
		this(searchCriteriaNode, false);
	}
	
	/**
	 * Constructor takes in the Xml that represents the 
	 * Search Element (XSI:search)
	 * @param searchCriteriaNode
	 * @param markPresetPrompts return an original XML string that has been
	 * processed so that search prompts with a hard-coded default value
	 * will still have enable=true and editable=true, which allows JSA to treat
	 * these prompts as non-fixed prompts and display them for editing.
	 */
	public ExistingSearchNode(Element searchCriteriaNode, boolean markPresetPrompts){
		// Works on a copy, so preset marking never alters the caller's element.
		this.originalXML = (Element)searchCriteriaNode.clone();
		this.displayName = this.originalXML.getAttributeValue("display-name");
		if(this.displayName == null) {
			// Fallback label for a search with no display-name attribute. The labelTag
			// constructors set no such fallback.
			this.displayName = ResourceManager.getString("com.rendato.spectrum.app.swing.widget.ExistingSearchNode.unknownPredefinedSearch");
		}	
		if (markPresetPrompts) SearchXMLManipulator.markPromptsWithPresetData(this.originalXML);
	}

	/**
	 * Constructor takes in the Xml that represents the 
	 * Search Element (XSI:search) 
	 * @param root
	 * @param labelTag
	 * @param parentNames
	 */
	public ExistingSearchNode(Element root, String labelTag, List<String> parentNames){
		this(root, labelTag, parentNames, false);
	}
	
	/**
	 * Constructor takes in the Xml that represents the 
	 * Search Element (XSI:search) 
	 * @param root
	 * @param labelTag
	 * @param parentNames
	 * @param markPresetPrompts return an original XML string that has been
	 * processed so that search prompts with a hard-coded default value
	 * will still have enable=true and editable=true, which allows JSA to treat
	 * these prompts as non-fixed prompts and display them for editing.
	 */
	public ExistingSearchNode(Element root, String labelTag, List<String> parentNames, boolean markPresetPrompts){
		this.parentNames = parentNames;
		// Cloned before namespaces are stripped, so the caller's tree keeps its namespaces.
		// setDisplayName and preset marking then see namespace-free elements.
		this.originalXML = (Element)root.clone();
		this.removeNamespace(this.originalXML);
		
		SearchXMLManipulator.setDisplayName(originalXML, labelTag, parentNames);
		this.displayName = this.originalXML.getAttributeValue("display-name");
		if (markPresetPrompts) SearchXMLManipulator.markPromptsWithPresetData(this.originalXML);
	}
	
	/**
	 * Copy Constructor
	 * @param esNode
	 */
	private ExistingSearchNode(ExistingSearchNode esNode){
		if(esNode.originalXML != null){
			this.originalXML = (Element)esNode.originalXML.clone();
		}	
		if(esNode.modifiedXML != null){
			this.modifiedXML = (Element)esNode.modifiedXML.clone();
		}
		if(esNode.originalPrompts != null){
			this.originalPrompts = new ArrayList<SearchPromptData>();
			// Prompts are rebuilt one by one so the copy's lists can change independently. The
			// data string is cleared and the dynamic flag is reset.
			for(SearchPromptData spd: esNode.originalPrompts)
				this.originalPrompts.add(new SearchPromptData(spd.getId(), spd.getAttrID(), 
						"", // Makes no sense to copy this data.
						false, // Makes no sense to copy if dynamic.
						spd.getLabel(), spd.getToolTip(),
						spd.isRequired(), spd.getDefaultValue())); 
		}
		if(esNode.dynamicPrompts != null){
			this.dynamicPrompts = new ArrayList<DynamicSearchData>();
			for(DynamicSearchData dsd: esNode.dynamicPrompts)
				this.dynamicPrompts.add(new DynamicSearchData(dsd.getData(),
						dsd.getId(), dsd.isVerified(),
						dsd.getCompType(), dsd.getIgnoreCase(),
						dsd.getLabelString(), 
						dsd.getDefaultData(), dsd.isPrompt()));
		}
		if(esNode.parentNames != null){
			this.parentNames = new ArrayList<String>();
			for(String s: esNode.parentNames)
				this.parentNames.add(s);
		}		
		this.displayName = esNode.displayName;		
	}
	
	/**
	 * Deep Copy of ExistingNode
	 * @return
	 */
	public Object clone(){
		return new ExistingSearchNode(this);
	}
	
	/**
	 * AttributeFilterNode Method
	 * Currently not implemented for ExistingSearchNodes
	 * @return
	 */
	public List getRefAttrList(){
		return null;
	}
	
	/**
	 * AttributeFilterNode Method
	 * @param indent
	 * @return
	 */
	public String toString(String indent){
		return new String();
	}

	/**
	 * get the display name of the Search
	 * @return
	 */
	public String getDisplayName(){
		return this.displayName;
	}

	/**
	 * Method to return the displayString of this search, this display string
	 * will contain information about the prompts included in this search,
	 * and if they have been edited (i.e. dynamicprompts are set)
	 * @param promptString string for user-specified prompts
	 * @param listString string for list prompts
	 * @return The display string
	 */
	public String getDisplayString(String promptString, String listString){	
		StringBuffer buf = new StringBuffer();
		buf.append(this.displayName);
		
		// Parsing is lazy and fills any unset prompt list. It does nothing once originalPrompts is
		// set, so a null dynamic list then falls through to the original-prompts branch.
		if(this.originalPrompts == null)
			this.parsePrompts();
		
		if(this.dynamicPrompts != null && this.dynamicPrompts.size() > 0){
			buf.append("{");
			boolean isFirst = true;
			// More dynamic entries than original prompts marks multi-valued data, and every value
			// is then shown as listString. The loop stops at the shorter list, so 3 dynamic
			// entries against 2 prompts print two entries.
			boolean isMultiData = this.dynamicPrompts.size() > this.originalPrompts.size();
			for(int i = 0; i < this.dynamicPrompts.size() && i < this.originalPrompts.size(); i++){
				if(isFirst)
					isFirst = false;
				else
					buf.append("|");
				
				DynamicSearchData data = this.dynamicPrompts.get(i);
				String labelString = data.getLabelString();
				// The dynamic entry's label wins. Otherwise the original prompt at the same index
				// supplies it, and either is passed through ResourceManager.
				if(labelString == null)
					labelString = this.originalPrompts.get(i).getLabel();
				String dataString;
				if (isMultiData) dataString = listString; else dataString = data.getData();
				// An entry still marked as a prompt shows promptString instead of its value,
				// giving for example "Devices{?:Name|Type:router}".
				if(data.isPrompt())
					buf.append(promptString).append(":").append(ResourceManager.getString(labelString)); 
				else
					buf.append(ResourceManager.getString(labelString)).append(":").append(dataString); 
			}
			buf.append("}");
		}else if(this.originalPrompts != null && this.originalPrompts.size() > 0){
			buf.append("{");
			boolean isFirst = true;
			Iterator itr = originalPrompts.iterator();
			while(itr.hasNext()){
				if(isFirst)
					isFirst = false;
				else
					buf.append("|");
				SearchPromptData data = (SearchPromptData)itr.next();
				// Unedited prompts use the raw label, with no ResourceManager lookup.
				buf.append(promptString).append(":").append(data.getLabel());
			}
			buf.append("}");
		}
		
		return buf.toString();
	}
	
	/**
	 * Does this search element have any prompts? 
	 * @return true if it has prompts
	 */
	public boolean hasPrompts(){
		if(this.originalPrompts == null)
			this.parsePrompts();
		
		return (this.originalPrompts != null && this.originalPrompts.size() > 0);  
	}
	
	/**
	 * Method to check if this search node has had its prompts filled in
	 * @return
	 */
	public boolean allPromptsFilledIn(){
		if(!hasPrompts())
			return true;
		
		
		// Fewer dynamic entries than prompts, or any entry still flagged as a prompt, means at
		// least one prompt is unfilled.
		if(this.dynamicPrompts == null || this.dynamicPrompts.size() < this.originalPrompts.size())
			return false;
		
		
		for( DynamicSearchData dsd : this.dynamicPrompts){
			// First prompt encountered that is not set, does not have all prompts filled in
			if( dsd.isPrompt() )
				return false;
		}
		// All prompts never indicated as not set, therefore all prompts have been filled in
		return true;
	}
	
	/**
	 * AttributeFilterNode Method
	 * @param pc
	 * @return XML for this node
	 */
	public Element toXML(AttributeFilterParserContext pc) {
		// Returns a copy of the stored element, so the tree can be written more than once.
		if (this.modifiedXML != null) {
			return (Element)this.modifiedXML.clone();
		} else {
			return (Element)this.originalXML.clone();
		}
	}
	
	/**
	 * Recursively remove namespace, for Components Refferencing this node,
	 * as JDOM is not good at dealing with namespaces
	 * @param el
	 */
	private void removeNamespace(Element el)
	{
		Namespace nameSpace = el.getNamespace();
		if(nameSpace!=null)
		{
			el.setNamespace(Namespace.NO_NAMESPACE);
		}
		List children = el.getChildren();
		for(int i=0; children!= null && i<children.size(); i++)
		{
			Element child = (Element)children.get(i);
			this.removeNamespace(child);
		}	
	}
	
	/**
	 * The search Prompts based on the model XML (not including ones with set data)
	 * @return
	 */
	public List getOriginalPrompts(){
		return this.originalPrompts;
	}
	/**
	 * Prompts filled out by the user on the finder view
	 * @see com.rendato.spectrum.app.util.common.DynamicSearchData
	 * @return
	 */
	public List getDynamicPrompts(){
		return this.dynamicPrompts;
	}
	/**
	 * @see #getDynamicPrompts()
	 * @param prompts
	 */
	public void setDynamicPrompts(List prompts){
		this.dynamicPrompts = prompts;
		// A null or empty list, or no original XML, leaves any earlier modifiedXML in place, so
		// toXML keeps returning it.
		if(this.dynamicPrompts == null || this.dynamicPrompts.isEmpty() || this.originalXML == null)
			return;
		// Rebuilt from a fresh copy of the original each time, so repeated calls do not stack
		// replacements.
		this.modifiedXML = (Element)this.originalXML.clone();
		
		// Uses the same filter as parsePrompts, so dynamic entries line up by index with
		// originalPrompts.
		List promptList = SearchXMLManipulator.getPrompts(this.modifiedXML, SearchXMLManipulator.WITHOUT_FIXED_DATA);
		SearchXMLManipulator.replacePrompts(promptList, this.dynamicPrompts);
		
		
	}
		
	/**
	 * Helper method to get the different prompts
	 *
	 */
	protected void parsePrompts(){
		// Parses at most once, and nothing is parsed without original XML.
		if(this.originalPrompts != null || this.originalXML == null)
			return;
		
		List promptList = SearchXMLManipulator.getPrompts(this.originalXML, SearchXMLManipulator.WITHOUT_FIXED_DATA);
		// Both lists come from the same prompt list, so index i refers to the same prompt in each.
		this.originalPrompts = SearchXMLManipulator.getSearchPromptDataList(promptList);
		if(this.dynamicPrompts == null)
			this.dynamicPrompts = SearchXMLManipulator.getDynamicSearchDataList(promptList);
	}
	
	// This is the Original Xml (XSI:search)
	protected Element originalXML = null;
	// This is the Modified XML
	protected Element modifiedXML = null;
	
	// This is the list of SearchPromptData objects
	protected List<SearchPromptData> originalPrompts = null;	
	
	// This is the list of DynamicSearch objects
	protected List<DynamicSearchData> dynamicPrompts = null;
	
	// This is the names of the parents of this Search element
	// (ContainerLabel)
	protected List<String> parentNames = null;
	
	// The display name of this search
	protected String displayName = null;
	
	
}
