/*
 * Reports whether text contains an opening tag followed later by any closing tag, a self-closing
 * tag, or an entity reference.
 */
package com.ralberex.utils;

import java.util.regex.Pattern;

/**
 * @desc Tells whether a text holds HTML markup (tags or entities).
 */
public class DetectHtml {

	private static final String TAG_START = "<\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)>";
	private static final String TAG_END = "</\\w+>";
	private static final String TAG_SELF_CLOSING = "<\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/>";
	private static final String HTML_ENTITY = "&[a-zA-Z][a-zA-Z0-9]+;";
	/**
	 * DOTALL lets .* span line breaks, and the closing tag need not match the opening one; the
	 * entity part needs two or more characters, so "&amp;" matches but "&a;" does not.
	 */
	private static final Pattern HTML_PATTERN = Pattern.compile("(" + TAG_START + ".*" + TAG_END + ")|(" + TAG_SELF_CLOSING
			+ ")|(" + HTML_ENTITY + ")", Pattern.DOTALL);

	public boolean isHtml(String text) {
		return text != null && HTML_PATTERN.matcher(text).find();
	}
}
