/*
 * Parses search-criteria XML with JDOM and checks how SearchXMLManipulator picks out prompt-value
 * elements, reads them as prompt data, fills them with user values and rewrites the search with
 * special tags, context models and editable sub-searches. ExistingSearchNode is built on the same
 * XML to check display strings, whether all prompts are filled in, and toXML output after new
 * values are applied. The last test sends search responses, requests and save requests through
 * RoundTrip and checks the error encoding inside a handle list. The tests share only the SEARCH
 * constant, and each one parses its own copy of it.
 */
package com.rendato.spectrum.app.util.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rendato.spectrum.app.util.attribute.ExistingSearchNode;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Comment;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * J19: search XML prompts and transformations; J20: search responses, requests and errors.
 */
public class SearchTest
{
	/** A search with an open prompt, a preset prompt and a fixed preset list. */
	private static final String SEARCH =
		"<search-criteria display-name='Routers'><devices-only-search/><filtered-models><and>"
		+ "<equals-ignore-case><attribute id='0x1006e'><prompt-value><default>rtr*</default>"
		+ "<label-string>Name</label-string><tooltip>  the name  </tooltip></prompt-value></attribute></equals-ignore-case>"
		+ "<greater-than><attribute id='0x10000'><prompt-value><preset-value>5</preset-value>"
		+ "<label-tag>Type</label-tag><not-required/></prompt-value></attribute></greater-than>"
		+ "<has-substring><attribute id='0x12'><prompt-value><preset-value-list fixed='yes'>"
		+ "<preset-value>a</preset-value><preset-value>b</preset-value></preset-value-list></prompt-value></attribute></has-substring>"
		+ "</and></filtered-models></search-criteria>";

	private static Element parse(String xml) throws Exception
	{
		// The root is detached from its document so the tests can move it or pass it to other
		// owners; in JDOM, an element still attached to a document cannot be given another parent.
		return (Element) new SAXBuilder().build(new StringReader(xml)).getRootElement().detach();
	}

	@Test
	public void j19_promptsAreSelectedReadAsDataAndFilledIn() throws Exception
	{
		Element root = parse(SEARCH);
		// SEARCH holds three prompts: an open one with only a default, one with a single preset
		// value, and one with a fixed preset list.
		assertEquals(3, SearchXMLManipulator.getPrompts(root).size());
		// The single preset value and the preset list both count as preset data, which leaves one
		// prompt without it.
		assertEquals(2, SearchXMLManipulator.getPrompts(root, SearchXMLManipulator.WITH_PRESET_DATA).size());
		assertEquals(1, SearchXMLManipulator.getPrompts(root, SearchXMLManipulator.WITHOUT_PRESET_DATA).size());
		// Only the list marked fixed='yes' counts as fixed, so the other two prompts count as not
		// fixed.
		assertEquals(1, SearchXMLManipulator.getPrompts(root, SearchXMLManipulator.WITH_FIXED_DATA).size());
		List<Element> open = SearchXMLManipulator.getPrompts(root, SearchXMLManipulator.WITHOUT_FIXED_DATA);
		assertEquals(2, open.size());

		List<SearchPromptData> prompts = SearchXMLManipulator.getSearchPromptDataList(SearchXMLManipulator.getPrompts(root));
		SearchPromptData name = prompts.get(0);
		assertEquals(0x1006e, name.getAttrID());
		// The equals-ignore-case element is split into the comparison "equals" plus a true
		// ignore-case flag.
		assertEquals("equals", name.getStrComp());
		assertTrue(name.getIgnoreCase());
		assertEquals("Name", name.getLabel());
		// The surrounding spaces of the tooltip text are trimmed away.
		assertEquals("the name", name.getToolTip());
		// A prompt counts as required unless it has a not-required child, as the second prompt
		// does.
		assertTrue(name.isRequired());
		assertEquals("rtr*", name.getDefaultValue());
		SearchPromptData type = prompts.get(1);
		assertEquals("greater than", type.getStrComp());
		assertEquals("5", type.getDefaultValue());
		assertFalse(type.isRequired());
		assertEquals("Type", type.getLabel());

		// the fixed list flattens into one entry per preset value, all with the prompt's index
		List<DynamicSearchData> data = SearchXMLManipulator.getDynamicSearchDataList(SearchXMLManipulator.getPrompts(root));
		// There are four entries: the open prompt, the preset 5, and one entry each for a and b
		// from the fixed list.
		assertEquals(4, data.size());
		assertTrue(data.get(0).isPrompt());
		// The open prompt has a default but no preset value, so its data is null.
		assertNull(data.get(0).getData());
		assertEquals("5", data.get(1).getData());
		assertFalse(data.get(1).isPrompt());
		assertEquals("b", data.get(3).getData());
		// Entry 3, "b", carries id 2, the index of the third prompt in document order.
		assertEquals(2, data.get(3).getId());

		// an existing search node lists the open prompts and takes the user's values
		ExistingSearchNode node = new ExistingSearchNode(root);
		assertTrue(node.hasPrompts());
		// The open prompt is shown with the placeholder passed as the first argument, the preset
		// prompt with its value 5, and the fixed-list prompt is left out.
		assertEquals("Routers{?:Name|Type:5}", node.getDisplayString("?", "*"));
		assertFalse(node.allPromptsFilledIn());
		// Each entry's id matches the index of the prompt it fills: 0 for Name and 1 for Type.
		node.setDynamicPrompts(Arrays.asList(
			new DynamicSearchData("core*", 0, true, "equals", true, "Name", "rtr*", false),
			new DynamicSearchData("7", 1, true, "greater than", false, "Type", null, false)));
		assertTrue(node.allPromptsFilledIn());
		assertEquals("Routers{Name:core*|Type:7}", node.getDisplayString("?", "*"));
		// toXML writes the new values into preset-value elements, where getDynamicSearchDataList
		// reads them back in prompt order.
		Element filled = node.toXML(null);
		List<DynamicSearchData> after = SearchXMLManipulator.getDynamicSearchDataList(
			SearchXMLManipulator.getPrompts(filled, SearchXMLManipulator.WITHOUT_FIXED_DATA));
		assertEquals("core*", after.get(0).getData());
		assertEquals("7", after.get(1).getData());
		// The ignore-case flag of the first entry keeps the element named equals-ignore-case.
		assertNotNull(filled.getChild("filtered-models").getChild("and").getChild("equals-ignore-case"));
		// a clone applies its prompts as the original does
		ExistingSearchNode copy = (ExistingSearchNode) node.clone();
		// The clone's prompts are applied back to it before toXML, which checks that the clone
		// holds working prompt data of its own.
		copy.setDynamicPrompts(copy.getDynamicPrompts());
		assertNotNull(copy.toXML(null).getChild("filtered-models").getChild("and").getChild("equals-ignore-case"));
		// the caller's element is untouched
		assertNull(SearchXMLManipulator.getDynamicSearchDataList(open).get(0).getData());
		// prompts restored on a fresh node are kept and shown
		ExistingSearchNode restored = new ExistingSearchNode(root);
		// The prompts of the filled node go onto a node built from the root, which was never
		// filled, so the values shown come only from these prompts.
		restored.setDynamicPrompts(node.getDynamicPrompts());
		assertTrue(restored.allPromptsFilledIn());
		assertEquals("Routers{Name:core*|Type:7}", restored.getDisplayString("?", "*"));

		// user strings fill the open prompts in order; preset lists are marked fixed
		SearchUserDataList user = new SearchUserDataList();
		user.add("edge*");
		// Only one user string is given, so it fills the first open prompt and the second keeps
		// its preset value 5.
		SearchXMLManipulator.replacePrompts(open, user);
		assertEquals("edge*", open.get(0).getChildText("preset-value"));
		assertEquals("5", open.get(1).getChildText("preset-value"));
		Element listed = parse("<search-criteria><equals><attribute id='0x1'><prompt-value><preset-value-list>"
			+ "<preset-value>x</preset-value></preset-value-list></prompt-value></attribute></equals></search-criteria>");
		// A preset list without the fixed attribute becomes fixed only after
		// markPromptsWithPresetData.
		SearchXMLManipulator.markPromptsWithPresetData(listed);
		assertEquals(1, SearchXMLManipulator.getPrompts(listed, SearchXMLManipulator.WITH_FIXED_DATA).size());
	}

	@Test
	public void j19_specialTagsContextModelsEditableAndDisplayNames() throws Exception
	{
		// The lookup also accepts raw XML text and finds devices-only-search among the root's
		// children.
		assertEquals("devices-only-search", SearchXMLManipulator.getSpecialCriteriaTag(SEARCH));
		Element plain = parse("<search-criteria><filtered-models><equals/></filtered-models></search-criteria>");
		assertNull(SearchXMLManipulator.getSpecialCriteriaTag(plain));
		// The tag goes in as the root's first child, ahead of filtered-models, and the next line
		// finds it there.
		SearchXMLManipulator.insertSpecialCriteriaTag(plain, "interfaces-of-devices-search");
		assertEquals("interfaces-of-devices-search", ((Element) plain.getChildren().get(0)).getName());
		assertEquals("interfaces-of-devices-search", SearchXMLManipulator.getSpecialCriteriaTag(plain));

		// context models go into the first child, ahead of its content, between marker comments
		Element root = parse("<search-criteria><filtered-models><equals/></filtered-models></search-criteria>");
		// One equals per model ID is built inside an or, and each value is the domain plus the
		// model ID: 0x500000 + 6 = 0x500006.
		SearchXMLManipulator.insertContextModels(root, 0x500000L, new int[] { 5, 6 });
		Element first = (Element) root.getChildren().get(0);
		assertEquals(" Begin Injected Context ", ((Comment) first.getContent(1)).getText());
		Element injected = (Element) first.getChildren().get(0);
		assertEquals("filtered-models", injected.getName());
		List equals = injected.getChild("or").getChildren("equals");
		assertEquals(2, equals.size());
		Element attr = ((Element) equals.get(1)).getChild("attribute");
		assertEquals("0x129fa", attr.getAttributeValue("id"));
		assertEquals("0x500006", attr.getChildTextTrim("value"));
		// The original equals now comes after the injected filtered-models as the second child
		// element.
		assertEquals("equals", ((Element) first.getChildren().get(1)).getName());

		// a search naming child models is moved into a named sub-search
		Element rel = parse("<search-criteria><child-models/><relation>0x10001</relation></search-criteria>");
		// After this call the root holds a single filtered-models/and wrapper, and the original
		// child-models and relation move into a nested search-criteria.
		SearchXMLManipulator.makeEditable(rel, "common.search.equals", Arrays.asList("Topology", "Custom"));
		assertEquals(1, rel.getChildren().size());
		Element sub = rel.getChild("filtered-models").getChild("and").getChild("search-criteria");
		// The path entries are joined with ": " ahead of the final text.
		assertEquals("Topology: Custom: equals", sub.getAttributeValue("display-name"));
		assertEquals(2, sub.getChildren().size());
		// Both original children of the root now sit inside the nested search.
		assertNotNull(sub.getChild("child-models"));

		// an existing search node built from a label tag takes that display name
		ExistingSearchNode node = new ExistingSearchNode(parse(SEARCH), "Mine", Arrays.asList("Saved"));
		// The node's path and name replace the "Routers" display name, both in memory and in the
		// XML written out.
		assertEquals("Saved: Mine", node.getDisplayName());
		assertEquals("Saved: Mine", node.toXML(null).getAttributeValue("display-name"));
	}

	@Test
	public void j19_patternComparatorsListsAndErrorPaths() throws Exception
	{
		// has-pattern prompts get a preset comparator from the compare type
		Element root = parse("<search-criteria><has-pattern><attribute id='0x1006e'><prompt-value/></attribute>"
			+ "</has-pattern><equals><attribute id='0x1'><prompt-value/></attribute></equals></search-criteria>");
		List<Element> prompts = SearchXMLManipulator.getPrompts(root);
		// The first entry has no label or default, so only its value and comparator are written.
		SearchXMLManipulator.replacePrompts(prompts, Arrays.asList(
			new DynamicSearchData("a*", 0, true, "Has Wildcard", true, null, null, false),
			new DynamicSearchData("b", 1, true, "equals", true, "B", "d", false)));
		Element pattern = root.getChild("has-pattern");
		// The compare type "Has Wildcard" with ignore-case on is written as the text
		// "has-wildcard-ignore-case" in the first child of has-pattern.
		assertEquals("has-wildcard-ignore-case", ((Element) pattern.getChildren().get(0)).getTextTrim());
		// other comparators take the ignore-case flag in their name
		Element equals = root.getChild("equals-ignore-case");
		assertNotNull(equals);
		Element prompt = equals.getChild("attribute").getChild("prompt-value");
		assertEquals("b", prompt.getChildText("preset-value"));
		assertEquals("d", prompt.getChildText("default"));
		assertEquals("B", prompt.getChildText("label-string"));
		// Turning ignore-case off renames the element back to plain equals.
		SearchXMLManipulator.checkIgnoreCase(equals, false);
		assertEquals("equals", equals.getName());

		// more values than prompts all go into the first prompt as a list
		Element one = parse("<search-criteria><equals><attribute id='0x1'><prompt-value><preset-value>old</preset-value>"
			+ "</prompt-value></attribute></equals></search-criteria>");
		// Two values for a single prompt replace its preset-value with a preset-value-list holding
		// both values.
		SearchXMLManipulator.replacePrompts(SearchXMLManipulator.getPrompts(one), Arrays.asList(
			new DynamicSearchData("x", 0, true), new DynamicSearchData("y", 1, true)));
		Element onePrompt = SearchXMLManipulator.getPrompts(one).get(0);
		assertNull(onePrompt.getChild("preset-value"));
		assertEquals(2, onePrompt.getChild("preset-value-list").getChildren("preset-value").size());

		// unparsable XML has no special tag; a root that is not a search is left unchanged
		assertNull(SearchXMLManipulator.getSpecialCriteriaTag("<search-criteria>"));
		// The root is filtered-models, not search-criteria, so neither the context-model insert
		// nor the special-tag insert adds anything, and the content sizes stay 1 and 0.
		Element other = parse("<filtered-models><equals/></filtered-models>");
		SearchXMLManipulator.insertContextModels(other, 0x500000L, new int[] { 5 });
		SearchXMLManipulator.insertSpecialCriteriaTag(other, "devices-only-search");
		assertEquals(1, other.getContentSize());
		assertEquals(0, other.getChild("equals").getContentSize());

		// a node without display name gets the fallback label; fixed prompts are not offered
		ExistingSearchNode fixed = new ExistingSearchNode(parse("<search-criteria><equals><attribute id='0x1'>"
			+ "<prompt-value><preset-value-list><preset-value>x</preset-value></preset-value-list></prompt-value>"
			+ "</attribute></equals></search-criteria>"), true);
		assertNotNull(fixed.getDisplayName());
		// The only prompt is a preset list, which is not offered to the user, so nothing is left
		// to fill.
		assertFalse(fixed.hasPrompts());
		assertTrue(fixed.allPromptsFilledIn());
	}

	@Test
	public void j20_responsesRequestsAndErrorsSurviveSerialization() throws Exception
	{
		List<CsModelHandle> handles = new ArrayList<CsModelHandle>();
		handles.add(new CsModelHandle(0x500000L, 5));
		handles.add(new CsModelHandle(0x80100000L, 7));
		// A response built from model handles counts as a result list.
		SearchResponse result = RoundTrip.of(new SearchResponse(handles));
		assertTrue(result.isResult());
		assertEquals(handles, result.getList());
		// Domain 0x80100000 plus model 7 gives the handle 0x80100007.
		assertEquals(0x80100007L, ((CsModelHandle) result.getList().get(1)).getModelHandleL());
		assertEquals(SearchResponse.SearchStatus_e.eSearchSuccessful, SearchResponse.isListASearchError(result.getList()));
		// A successful list has an empty error string.
		assertEquals("", SearchResponse.getSearchError(result.getList()));

		ArrayList promptData = new ArrayList();
		promptData.add(new SearchPromptData(3, 0x1006e, "equals", true, "Name", null, true, "x"));
		SearchResponse prompts = RoundTrip.of(new SearchResponse(promptData));
		// A response built from prompt data is not a result: its handle list is empty, and the
		// prompts are read through getSearchPromptDataList.
		assertFalse(prompts.isResult());
		assertEquals(0, prompts.getList().size());
		assertEquals("Name", ((SearchPromptData) prompts.getSearchPromptDataList().get(0)).getLabel());

		// a PCRE failure is encoded as the handles 0 and 1
		List<CsModelHandle> error = Arrays.asList(new CsModelHandle(0), new CsModelHandle(1));
		List<CsModelHandle> back = RoundTrip.of(new SearchResponse(error)).getList();
		assertEquals(SearchResponse.SearchStatus_e.ePCREFailure, SearchResponse.isListASearchError(back));
		assertEquals("The search failed: the regular expression is not valid.", SearchResponse.getSearchError(back));
		// The error pattern depends on order: 1 followed by 0 counts as a successful result.
		assertEquals(SearchResponse.SearchStatus_e.eSearchSuccessful,
			SearchResponse.isListASearchError(Arrays.asList(new CsModelHandle(1), new CsModelHandle(0))));

		SearchConfigBase base = new SearchConfigBase("app", "imposed", "routers", true, true);
		base.setSearchCriteriaXML(SEARCH);
		base.setDynamicData(new ArrayList(Arrays.asList(new DynamicSearchData("x", 0, true))));
		base.setDisplayDynamic(true);
		SearchRequest request = RoundTrip.of(new SearchRequest(base, 2.5));
		// The request ID is a double, so 2.5 survives the round trip unchanged.
		assertEquals(2.5, request.getId(), 0);
		assertEquals("routers", request.getSearchCriteria());
		assertEquals(SEARCH, request.getSearchCriteriaXML());
		assertTrue(request.isOneShot() && request.getRequiresBoundryPrompt() && request.getDisplayDynamic());
		assertEquals("x", ((DynamicSearchData) request.getDynamicData().get(0)).getData());
		// Clearing the config's dynamic-data list afterwards leaves the request's list with its
		// one entry, so the request holds a copy of that list.
		SearchRequest copied = new SearchRequest(base, 1);
		base.getDynamicData().clear();
		assertEquals(1, copied.getDynamicData().size());

		// The JDOM element, the criteria ID and the delete flag all survive serialization, and the
		// element keeps its display-name attribute.
		SaveSearchRequest save = new SaveSearchRequest(parse(SEARCH), "id1", SEARCH);
		save.delete = true;
		SaveSearchRequest saved = RoundTrip.of(save);
		assertEquals("Routers", saved.configElem.getAttributeValue("display-name"));
		assertEquals("id1", saved.criteriaID);
		assertTrue(saved.delete);
	}
}
