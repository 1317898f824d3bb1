/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression.parse;

import com.rendato.util.expression.BooleanNotNode;
import com.rendato.util.expression.CastNode;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ObjectNode;
import com.rendato.util.expression.TypeNode;
import com.rendato.util.expression.type.BooleanType;
import com.rendato.util.expression.type.ObjectType;
import com.rendato.util.expression.type.Type;
import com.rendato.util.expression.type.TypeException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Parses Java-like expression text. Grammar, loosest first:
 * <pre>
 * expr    := and ("||" and)*
 * and     := eq ("&amp;&amp;" eq)*
 * eq      := rel (("==" | "!=") rel)*
 * rel     := unary (("&lt;" | "&lt;=" | "&gt;" | "&gt;=") unary)*
 * unary   := "!" unary | "(" TypeName ")" unary | postfix
 * postfix := primary ("." name "(" args ")")*
 * primary := literal | "(" expr ")" | name "(" args ")" | ClassName "." FIELD
 * </pre>
 * Literals: decimal, octal and hex ints (hex up to 0xffffffff), longs with L, doubles, floats with F,
 * "strings", 'c', true, false, null. Calls go to ParseContext.generateMethodNode; class names are
 * looked up in the import packages.
 */
public final class ExpressionParser
{
	/** Token type of "&lt;". */
	public static final int LT = 6;
	/** Token type of "&lt;=". */
	public static final int LE = 7;
	/** Token type of "&gt;". */
	public static final int GT = 8;
	/** Token type of "&gt;=". */
	public static final int GE = 9;
	/** Token type of "==". */
	public static final int EQ = 10;
	/** Token type of "!=". */
	public static final int NE = 11;

	/** Operators, longest first; "&lt;" to "!=" are at index token type - LT. */
	private static final List OPERATORS = Arrays.asList(new String[] {"<=", ">=", "==", "!=", "<", ">",
		"&&", "||", "!", "(", ")", ".", ","});
	private static final String[] RELATIONS = {"<", "<=", ">", ">=", "==", "!="};
	private static final String[][] LEVELS = {{"||"}, {"&&"}, {"==", "!="}, {"<", "<=", ">", ">="}};
	private static final Class[] PRIMITIVES = {boolean.class, byte.class, char.class, short.class, int.class,
		long.class, float.class, double.class};

	/**
	 * Packages searched for class names, shared by all parses. java.lang is always there, and so is
	 * the attribute package, since Attribute.parseAttrID("AttributeID.X") is used with no import
	 * (RendererParseContext.main).
	 */
	private static final List imports = Collections.synchronizedList(new ArrayList(Arrays.asList(
		new String[] {"java.lang", "com.rendato.spectrum.app.util.attribute"})));

	/** A token: kind 'i' identifier, 'l' literal, 'o' operator, 'e' end of text. */
	private static final class Token
	{
		final char kind;
		final String text;
		final Object value;
		final Type type;
		final ParsePosition position;

		Token(char kind, String text, Object value, Type type, ParsePosition position)
		{
			this.kind = kind;
			this.text = text;
			this.value = value;
			this.type = type;
			this.position = position;
		}

		boolean is(String operator)
		{
			return kind == 'o' && text.equals(operator);
		}
	}

	private final String text;
	private final ParseContext context;
	private final List tokens = new ArrayList();
	private int next;
	private int line = 1;
	private int lineStart;

	private ExpressionParser(String text, ParseContext context)
	{
		this.text = text;
		this.context = context;
	}

	/**
	 * Adds a package whose classes may be named without qualification (global).
	 */
	public static void addImport(String packageName)
	{
		synchronized (imports)
		{
			if (!imports.contains(packageName))
				imports.add(packageName);
		}
	}

	/**
	 * Parses text into an expression tree using context; a text that is one call gives the node the
	 * context made for it. Errors name the line and column.
	 */
	public static ExpressionNode parse(String text, ParseContext context) throws ParseException
	{
		if (text == null)
			throw new ParseException("No expression text");
		ExpressionParser parser = new ExpressionParser(text, context);
		parser.lex();
		ExpressionNode node = parser.parseLevel(0);
		Token rest = parser.peek();
		if (rest.kind != 'e')
			throw error("Unexpected " + rest.text, rest);
		return node;
	}

	private static ParseException error(String message, Token at)
	{
		return new ParseException(message + " at " + at.position);
	}

	private static ParseException wrap(Exception except, Token at)
	{
		return except instanceof ParseException ? (ParseException)except
			: new ParseException((except instanceof TypeException ? except.getMessage() : except.toString())
				+ " at " + at.position, except);
	}

	// Lexer

	private void lex() throws ParseException
	{
		int i = 0;
		while (true)
		{
			for (; i < text.length() && Character.isWhitespace(text.charAt(i)); i++)
			{
				if (text.charAt(i) == '\n')
				{
					line++;
					lineStart = i + 1;
				}
			}
			ParsePosition position = new DefaultParsePosition(text, line, i - lineStart + 1);
			if (i == text.length())
			{
				tokens.add(new Token('e', "end of text", null, null, position));
				return;
			}
			char c = text.charAt(i);
			int start = i;
			if (Character.isJavaIdentifierStart(c))
			{
				while (i < text.length() && Character.isJavaIdentifierPart(text.charAt(i)))
					i++;
				String word = text.substring(start, i);
				if (word.equals("true") || word.equals("false"))
					tokens.add(new Token('l', word, Boolean.valueOf(word), BooleanType.TYPE, position));
				else if (word.equals("null"))
					tokens.add(new Token('l', word, null, ObjectType.NULL_TYPE, position));
				else
					tokens.add(new Token('i', word, null, null, position));
			}
			else if (Character.isDigit(c) || (c == '.' && i + 1 < text.length() && Character.isDigit(text.charAt(i + 1))))
				i = number(i, position);
			else if (c == '"' || c == '\'')
				i = quoted(i, position);
			else
			{
				String operator = null;
				for (int k = 0; operator == null && k < OPERATORS.size(); k++)
					if (text.startsWith((String)OPERATORS.get(k), i))
						operator = (String)OPERATORS.get(k);
				if (operator == null)
					throw error("Unexpected character '" + c + "'", new Token('o', "", null, null, position));
				tokens.add(new Token('o', operator, null, null, position));
				i += operator.length();
			}
		}
	}

	private int digits(int i, int radix)
	{
		while (i < text.length() && Character.digit(text.charAt(i), radix) >= 0)
			i++;
		return i;
	}

	private int number(int i, ParsePosition position) throws ParseException
	{
		int start = i;
		boolean hex = text.startsWith("0x", i) || text.startsWith("0X", i);
		boolean floating = false;
		String digits;
		if (hex)
		{
			i = digits(i + 2, 16);
			digits = text.substring(start + 2, i);
		}
		else
		{
			i = digits(i, 10);
			if (i < text.length() && text.charAt(i) == '.')
			{
				floating = true;
				i = digits(i + 1, 10);
			}
			if (i < text.length() && Character.toLowerCase(text.charAt(i)) == 'e')
			{
				floating = true;
				i = digits(i + 1 < text.length() && "+-".indexOf(text.charAt(i + 1)) >= 0 ? i + 2 : i + 1, 10);
			}
			digits = text.substring(start, i);
		}
		char suffix = i < text.length() ? Character.toLowerCase(text.charAt(i)) : ' ';
		Object value;
		Class type;
		try
		{
			if (!hex && (floating || suffix == 'f' || suffix == 'd'))
			{
				value = suffix == 'f' ? (Object)Float.valueOf(digits) : Double.valueOf(digits);
				type = suffix == 'f' ? float.class : double.class;
			}
			else
			{
				int radix = hex ? 16 : digits.length() > 1 && digits.charAt(0) == '0' ? 8 : 10;
				BigInteger number = new BigInteger(digits, radix);
				int bits = suffix == 'l' ? 64 : 32;
				if (number.bitLength() > (radix == 10 ? bits - 1 : bits))
					throw new NumberFormatException();
				value = suffix == 'l' ? (Object)Long.valueOf(number.longValue()) : Integer.valueOf(number.intValue());
				type = suffix == 'l' ? long.class : int.class;
			}
		}
		catch (NumberFormatException except)
		{
			value = type = null;
		}
		if (value != null && (suffix == 'f' || suffix == 'd' || (suffix == 'l' && type == long.class)))
			i++;
		if (value == null || (i < text.length() && Character.isJavaIdentifierPart(text.charAt(i))))
			throw error("Bad number " + text.substring(start, digits(i, 36)), new Token('l', "", null, null, position));
		tokens.add(new Token('l', text.substring(start, i), value, Type.forClass(type), position));
		return i;
	}

	private int quoted(int i, ParsePosition position) throws ParseException
	{
		Token at = new Token('l', "", null, null, position);
		int start = i;
		char quote = text.charAt(i++);
		StringBuilder value = new StringBuilder();
		while (true)
		{
			if (i >= text.length() || text.charAt(i) == '\n')
				throw error("Unterminated literal", at);
			char c = text.charAt(i++);
			if (c == quote)
				break;
			if (c == '\\' && i < text.length())
			{
				c = text.charAt(i++);
				int k = "btnfr\"'\\".indexOf(c);
				if (c == 'u' && i + 4 <= text.length() && text.substring(i, i + 4).matches("\\p{XDigit}{4}"))
				{
					c = (char)Integer.parseInt(text.substring(i, i + 4), 16);
					i += 4;
				}
				else if (k >= 0)
					c = "\b\t\n\f\r\"'\\".charAt(k);
				else
					throw error("Bad escape \\" + c, at);
			}
			value.append(c);
		}
		if (quote == '\'' && value.length() != 1)
			throw error("Bad character literal", at);
		tokens.add(quote == '"' ? new Token('l', text.substring(start, i), value.toString(),
			ObjectType.STRING_TYPE, position) : new Token('l', "'" + value + "'", Character.valueOf(value.charAt(0)),
			Type.forClass(char.class), position));
		return i;
	}

	// Parser

	private Token peek()
	{
		return (Token)tokens.get(next);
	}

	private Token take()
	{
		Token token = peek();
		if (token.kind != 'e')
			next++;
		return token;
	}

	private Token expect(char kind, String operator) throws ParseException
	{
		Token token = take();
		if (token.kind != kind || (operator != null && !token.is(operator)))
			throw error("Expected " + (operator != null ? "'" + operator + "'" : "a name") + " but found " + token.text, token);
		return token;
	}

	private ExpressionNode parseLevel(int level) throws ParseException
	{
		if (level == LEVELS.length)
			return parseUnary();
		ExpressionNode node = parseLevel(level + 1);
		while (peek().kind == 'o' && Arrays.asList(LEVELS[level]).contains(peek().text))
		{
			Token operator = take();
			ExpressionNode right = parseLevel(level + 1);
			try
			{
				if (operator.is("||"))
					node = context.generateConditionOrNode(node, right);
				else if (operator.is("&&"))
					node = context.generateConditionAndNode(node, right);
				else
					node = context.generateBinaryNode(LT + Arrays.asList(RELATIONS).indexOf(operator.text), node, right,
						operator.position);
			}
			catch (TypeException except)
			{
				throw wrap(except, operator);
			}
		}
		return node;
	}

	private ExpressionNode parseUnary() throws ParseException
	{
		Token token = peek();
		Class cast = token.is("(") ? castClass() : null;
		if (token.is("!"))
			take();
		if (cast == null && !token.is("!"))
			return parsePostfix();
		ExpressionNode operand = parseUnary();
		try
		{
			return cast == null ? new BooleanNotNode(operand) : new CastNode(new TypeNode(cast), operand);
		}
		catch (TypeException except)
		{
			throw wrap(except, token);
		}
	}

	/** At "(": if a type name in parentheses is followed by the start of an operand, consumes it and returns its class. */
	private Class castClass()
	{
		int i = next + 1;
		StringBuilder name = new StringBuilder();
		for (; ((Token)tokens.get(i)).kind == 'i'; i += 2)
		{
			name.append(((Token)tokens.get(i)).text);
			if (!((Token)tokens.get(i + 1)).is("."))
				break;
			name.append('.');
		}
		Token close = (Token)tokens.get(Math.min(i + 1, tokens.size() - 1));
		Token after = (Token)tokens.get(Math.min(i + 2, tokens.size() - 1));
		if (name.length() == 0 || !close.is(")") || !(after.kind == 'i' || after.kind == 'l' || after.is("(") || after.is("!")))
			return null;
		Class c = null;
		for (int k = 0; k < PRIMITIVES.length; k++)
			if (PRIMITIVES[k].getName().equals(name.toString()))
				c = PRIMITIVES[k];
		if (c == null)
			c = resolveClass(name.toString());
		if (c != null)
			next = i + 2;
		return c;
	}

	private ExpressionNode parsePostfix() throws ParseException
	{
		ExpressionNode node = parsePrimary();
		while (peek().is("."))
		{
			take();
			node = parseCall(expect('i', null), node);
		}
		return node;
	}

	private ExpressionNode parsePrimary() throws ParseException
	{
		Token token = take();
		if (token.kind == 'l')
			return new ObjectNode(token.value, token.type);
		if (token.is("("))
		{
			ExpressionNode node = parseLevel(0);
			expect('o', ")");
			return node;
		}
		if (token.kind != 'i')
			throw error("Unexpected " + token.text, token);
		if (peek().is("("))
			return parseCall(token, null);
		return parseStaticField(token);
	}

	private ExpressionNode parseCall(Token name, ExpressionNode thisTerm) throws ParseException
	{
		expect('o', "(");
		List args = new ArrayList();
		if (!peek().is(")"))
		{
			args.add(parseLevel(0));
			while (peek().is(","))
			{
				take();
				args.add(parseLevel(0));
			}
		}
		expect('o', ")");
		try
		{
			return context.generateMethodNode(name.text, thisTerm, args, name.position);
		}
		catch (TypeException | RuntimeException except)
		{
			throw wrap(except, name);
		}
	}

	/** ClassName.FIELD, the class name possibly qualified; a name followed by "(" is left for a call. */
	private ExpressionNode parseStaticField(Token first) throws ParseException
	{
		StringBuilder className = new StringBuilder(first.text);
		String field = null;
		while (peek().is(".") && ((Token)tokens.get(next + 1)).kind == 'i' && !((Token)tokens.get(next + 2)).is("("))
		{
			take();
			if (field != null)
				className.append('.').append(field);
			field = take().text;
		}
		if (field == null)
			throw error("Unknown name " + first.text, first);
		Class c = resolveClass(className.toString());
		if (c == null)
			throw error("Unknown class " + className, first);
		try
		{
			Field f = c.getField(field);
			if (!Modifier.isStatic(f.getModifiers()))
				throw error(className + "." + field + " is not static", first);
			return new ObjectNode(f.get(null), Type.forClass(f.getType()));
		}
		catch (NoSuchFieldException except)
		{
			throw error("No field " + field + " in " + c.getName(), first);
		}
		catch (IllegalAccessException except)
		{
			throw wrap(except, first);
		}
	}

	private static Class resolveClass(String name)
	{
		Object[] packages = imports.toArray();
		for (int i = 0; i <= packages.length; i++)
		{
			try
			{
				return Class.forName(i < packages.length ? packages[i] + "." + name : name);
			}
			catch (ClassNotFoundException except)
			{
				// try the next package, then the name as given
			}
		}
		return null;
	}
}
