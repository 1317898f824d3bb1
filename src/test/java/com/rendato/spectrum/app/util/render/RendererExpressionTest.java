/*
 * Parses renderer expressions with ExpressionParser and checks what they return when evaluated on
 * the values a render context holds, as well as the ways parsing and evaluation fail. A
 * MappedValueRenderContext or a ModelRenderContext supplies values by attribute id, and each
 * parsed ExpressionNode is evaluated on that context's evaluation context. Values set on the
 * render context after an expression is parsed still show in its later evaluations. The model test
 * also checks that a list attribute resolves through the evaluation context's index, and that
 * DefaultRenderContext only forwards to the contexts it is given; only that test wires an
 * application context in the temporary folder.
 */
package com.rendato.spectrum.app.util.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.rendato.spectrum.app.example.Example;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsOIDValueList;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.security.ModelPrivilegeSecurity;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ExpressionParser;
import com.rendato.util.expression.parse.ParseException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J28: renderer expressions parsed with the renderer parse contexts and evaluated on the
 * render contexts' evaluation contexts; the parser's error paths.
 */
public class RendererExpressionTest
{
	/**
	 * The expression strings below spell these ids as literals: 0x1006e for NAME, which the
	 * attr(0x1006e) check proves equal to AttributeID.MODEL_NAME, and 0x10001 to 0x10003 for the
	 * others. Direct value sets and parsed expressions therefore address the same cells.
	 */
	private static final int NAME = AttributeID.MODEL_NAME;
	private static final int COUNT = 0x10001;
	private static final int ENABLED = 0x10002;
	private static final int LIST = 0x10003;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void j28_rendererExpressionEvaluatesAttributeValues() throws Exception
	{
		// Holds values by attribute id. The evaluation context taken below reads these same
		// values, so each later setAttrValue call changes what the one parsed expression returns.
		MappedValueRenderContext rc = new MappedValueRenderContext();
		rc.setAttrValue("Core-Router-7", NAME);
		rc.setAttrValue(Integer.valueOf(42), COUNT);
		rc.setAttrValue(Boolean.FALSE, ENABLED);
		RendererEvaluationContext eval = rc.getEvaluationContext();

		// Trace of the first evaluation: "Core-Router-7" contains "ROUTER" when case is ignored,
		// 42 >= 40 holds, and !false is true, so the whole conjunction is TRUE.
		ExpressionNode expr = ExpressionParser.parse("containsString(attr(AttributeID.MODEL_NAME), \"ROUTER\")"
			+ " && attrInt(0x10001) >= 40 && !attrBoolean(0x10002)", new RendererParseContext());
		assertEquals(Boolean.TRUE, expr.evaluate(eval));

		// With 39 the >= 40 clause fails. With 41 that clause passes again, but ENABLED set to
		// TRUE makes the negation false, so both evaluations give FALSE.
		rc.setAttrValue(Integer.valueOf(39), COUNT);
		assertEquals(Boolean.FALSE, expr.evaluate(eval));
		rc.setAttrValue(Integer.valueOf(41), COUNT);
		rc.setAttrValue(Boolean.TRUE, ENABLED);
		assertEquals(Boolean.FALSE, expr.evaluate(eval));

		// A constant attr argument parses to an AttributeNode that keeps the id, and reading
		// through it leaves the stored value in place.
		ExpressionNode attr = ExpressionParser.parse("attr(0x1006e)", new RendererParseContext());
		assertEquals(NAME, ((AttributeNode) attr).getAttributeID());
		assertEquals("Core-Router-7", attr.evaluate(eval));
		assertEquals("Core-Router-7", rc.getAttrValue(NAME));
		// COUNT holds the Integer 41, which attrLong reads as 41L, so the left side of the OR is
		// already true.
		assertEquals(Boolean.TRUE, ExpressionParser.parse("attrLong(0x10001) == 41L || attrDouble(0x10001) < 0.5",
			new RendererParseContext()).evaluate(eval));
	}

	@Test
	public void j28_modelContextsEvaluateModelValuesAndListEntries() throws Exception
	{
		// Example.wire builds the application context under the temporary folder, and
		// ModelRenderContext is constructed on it.
		DefaultApplicationContext ctx = Example.wire(tmp.getRoot().getPath());
		AttributeColumnMap map = new AttributeColumnMap();
		map.add(NAME);
		map.add(COUNT);
		map.add(LIST);
		Model model = new Model(0x400123, map);
		model.setValueByAttrID(NAME, "edge-switch");
		model.setValueByAttrID(COUNT, Integer.valueOf(5));
		// A list of String entries; the evaluation context's index picks which entry a read of
		// LIST returns.
		CsOIDValueList list = new CsOIDValueList(String.class);
		list.add("first");
		list.add("second");
		model.setValueByAttrID(LIST, list);

		// setAttrID chooses the attribute that content() and attributeID() report. The eval taken
		// below is shared with rc, so index changes made on eval also show in rc.getAttrValue.
		ModelRenderContext rc = new ModelRenderContext(ctx);
		rc.setModel(model);
		rc.setAttrID(NAME);
		ModelEvaluationContext eval = (ModelEvaluationContext) rc.getEvaluationContext();
		ExpressionNode expr = ExpressionParser.parse("containsString(content(), \"SWITCH\") && attrInt(0x10001) > 4"
			+ " && attributeID() == AttributeID.MODEL_NAME", eval.getParseContext());
		// "edge-switch" contains "SWITCH", 5 > 4 holds, and the current id is MODEL_NAME, so the
		// result is TRUE. After switching to COUNT, the attributeID() clause alone makes it FALSE.
		assertEquals(Boolean.TRUE, expr.evaluate(eval));
		rc.setAttrID(COUNT);
		assertEquals(Boolean.FALSE, expr.evaluate(eval));

		// a list value resolves to the entry at the context's index
		assertEquals("first", rc.getAttrValue(LIST));
		// At index 1 the read returns "second", here through a freshly parsed attr node.
		eval.setIndex(1);
		assertEquals("second", ExpressionParser.parse("attr(0x10003)", new ModelParseContext()).evaluate(eval));
		// Index 2 is past the two entries and yields null instead of an exception.
		eval.setIndex(2);
		assertNull(rc.getAttrValue(LIST));
		// With no model set, every attribute reads as null.
		rc.setModel(null);
		assertNull(rc.getAttrValue(NAME));

		// DefaultRenderContext: evaluates on the context it is given, reads no attributes itself,
		// and reaches context objects through the application context
		DefaultRenderContext drc = new DefaultRenderContext(new ModelEvaluationContext(model, NAME), ctx);
		assertEquals(Boolean.TRUE, ExpressionParser.parse("content() == \"edge-switch\"", new ModelParseContext())
			.evaluate(drc.getEvaluationContext()));
		assertNull(drc.getAttrValue(NAME));
		assertTrue(drc.getContextObject(ModelPrivilegeSecurity.ATTRIBUTE_NAME, ModelPrivilegeSecurity.ATTRIBUTE_SCOPE)
			instanceof ModelPrivilegeSecurity);
		assertSame(ctx.getLocale(), drc.getLocale());
		// Built from the application context alone, it has no evaluation context.
		assertNull(new DefaultRenderContext(ctx).getEvaluationContext());
	}

	@Test
	public void parserErrorPathsThrowParseException() throws Exception
	{
		// Each case must fail inside ExpressionParser.parse itself; no evaluation context is
		// involved.
		RendererParseContext pc = new RendererParseContext();
		// unknown method
		assertThrows(ParseException.class, () -> ExpressionParser.parse("attrFoo(0x10001)", pc));
		// wrong argument counts: attr itself, and the typed attr* methods resolved by reflection
		assertThrows(ParseException.class, () -> ExpressionParser.parse("attr(1, 2)", pc));
		assertThrows(ParseException.class, () -> ExpressionParser.parse("attr()", pc));
		assertThrows(ParseException.class, () -> ExpressionParser.parse("attrInt()", pc));
		// containsString takes two arguments, so a single argument is rejected.
		assertThrows(ParseException.class, () -> ExpressionParser.parse("containsString(attr(1))", pc));
		// trailing text
		assertThrows(ParseException.class, () -> ExpressionParser.parse("attrInt(1) > 2 3", pc));
		// A closing parenthesis with nothing open is left over and counts as trailing text.
		assertThrows(ParseException.class, () -> ExpressionParser.parse("attr(1))", pc));
		// attr needs a constant int argument
		assertThrows(ParseException.class, () -> ExpressionParser.parse("attr(attrInt(1))", pc));
		assertThrows(ParseException.class, () -> ExpressionParser.parse("attr(\"x\")", pc));
		// ill-typed operands
		assertThrows(ParseException.class, () -> ExpressionParser.parse("!attrInt(1)", pc));
		assertThrows(ParseException.class, () -> ExpressionParser.parse("attrInt(1) && true", pc));
		// attr yields an untyped value, which the parser will not compare with < against an int.
		assertThrows(ParseException.class, () -> ExpressionParser.parse("attr(1) < 3", pc));
	}

	@Test
	public void typedAccessOfMissingOrMistypedValueFailsAtEvaluation() throws Exception
	{
		// Only NAME is set, so COUNT is a missing cell.
		MappedValueRenderContext rc = new MappedValueRenderContext();
		rc.setAttrValue("text", NAME);
		RendererParseContext pc = new RendererParseContext();
		// Parsing succeeds; attrInt on the missing cell throws only when the expression is
		// evaluated.
		assertThrows(ExpressionException.class, () -> ExpressionParser.parse("attrInt(0x10001) > 0", pc)
			.evaluate(rc.getEvaluationContext()));
		// NAME holds the String "text", which attrInt will not read as an int.
		assertThrows(ExpressionException.class, () -> ExpressionParser.parse("attrInt(0x1006e) > 0", pc)
			.evaluate(rc.getEvaluationContext()));
		// a missing cell counts as empty text for containsString
		assertEquals(Boolean.TRUE, ExpressionParser.parse("containsString(attr(0x10001), \"\")", pc)
			.evaluate(rc.getEvaluationContext()));
		// "text" does not contain the longer "texts", so the result is FALSE.
		assertEquals(Boolean.FALSE, ExpressionParser.parse("containsString(attr(0x1006e), \"texts\")", pc)
			.evaluate(rc.getEvaluationContext()));
	}
}
