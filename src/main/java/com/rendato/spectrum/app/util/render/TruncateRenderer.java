package com.rendato.spectrum.app.util.render;

import java.util.StringTokenizer;

/**
 * This class truncates the string so that the newly rendered string is
 * not too large to fit inside a table cell.
 * 
 */
public class TruncateRenderer extends DefaultRenderer {
	/**
	 * These are shared by every instance. Subclasses change limits by overriding getMinLength and
	 * getMaxLength.
	 */
	public static int MIN_LENGTH = 300;
	public static int MAX_LENGTH = 400;
	private static final String LINE_DELIM = "\n";
	private static final String BR = "<br>";

	protected int getMinLength() {
		return MIN_LENGTH;
	}

	protected int getMaxLength() {
		return MAX_LENGTH;
	}
	
	/**
	 * This method will be called to
	 * actually get a truncated string. It indicates the parameters to use. A minLength is
	 * the minimum number that the original String size should be trimmed to, and maxLength is
	 * the maximum number that the original String size should be trimmed to. The
	 * minLength and maxLength will only be used if the original string is over the max
	 * length. If the original string is more than the max length, it is cut at the
	 * last line break that lies after the min length and within the max length, or
	 * else at the max length.
	 * @param str String to be rendered.
	 * @param minLength the minimum length to trim to
	 * @param maxLength the maximum length to trim to
	 * @return String the truncated string.
	 */
	public static String truncateString(String str, int minLength, int maxLength) {
		String truncStr = str;
		if ( str != null && str.length() > maxLength) {
			// Finds the last newline at or before index maxLength.
			int lastLineDelimPos = str.lastIndexOf('\n', maxLength);
			// A newline is used only if it lies strictly past minLength; otherwise the cut is hard
			// at maxLength. The newline itself is excluded. Example with min 300, max 400: a
			// newline at 350 keeps 350 chars, a newline at 250 keeps 400.
			lastLineDelimPos = ( lastLineDelimPos > minLength ? lastLineDelimPos : maxLength);
			truncStr = str.substring(0, lastLineDelimPos);
		}
		return truncStr;
	}
	
	public static String makeMultiLineOutput(String str) {
		String retStr = str;
		// Delimiters are returned as tokens, so each newline is kept and "<br>" is appended after
		// it. str must not be null.
		StringTokenizer st = new StringTokenizer(str, LINE_DELIM, true);
		StringBuffer buf = new StringBuffer();
		
		String token;
		while ( st.hasMoreTokens() ) {
			token = st.nextToken();
			buf.append(token);
			if ( token.charAt(token.length() - 1) == LINE_DELIM.charAt(0)) {
				buf.append(BR);
			}
		} // end while()
		
		return buf.toString();
		
	} // end makeMultiLineOuput()
	
	/**
	 * Truncates the input object for display.  The input object must be a 
	 * <b>String</b> object.
	 * 
	 * @param source  The object to render.
	 * @param context The context the object is being rendered in.
	 * @throws RenderException If an error occurs during rendering  
	 */
	public Object render(Object source, RenderContext context)
	throws RenderException {				
		String str = null;
		
		if (source instanceof String) {
			str = makeMultiLineOutput(truncateString((String)source, getMinLength(), getMaxLength()));
		}  
		
		// A non-String source renders as an empty string.
		return (str != null ? str : "");

	}
	
	public Class getRenderedClass(RenderContext context) {
		return String.class;
	}
	
} // End class
