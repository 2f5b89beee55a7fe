/*
 * Cuts HTML into an ordered list of tag and text pieces, and parses a single tag's attributes into
 * a name-to-value map. getHtmlTags pairs each '<' with the next '>', and concatenating its output
 * reproduces the input. getTagProps skips the tag name and reads name=value pairs whose values may
 * be in double quotes, single quotes or no quotes.
 */
package com.brivovia.framework.templet;

import java.util.ArrayList;
import java.util.HashMap;

public class HtmlJspUtil {
	/**
	 * 将 HTML 按顺序切分为标记和标记之间的文本
	 * 
	 * @param html HTML 内容
	 * @return 标记和文本的列表, 连接起来即为原内容
	 */
	public static ArrayList<String> getHtmlTags(String html) {
		ArrayList<String> list = new ArrayList<String>();
		if (html == null) return list;
		int pos = 0;
		while (pos < html.length()) {
			int start = html.indexOf('<', pos);
			int end = (start == -1) ? -1 : html.indexOf('>', start);
			// With no '<' left, or a '<' that has no later '>', the rest of the input becomes one
			// final text piece. For example, "a<b" yields ["a<b"].
			if (end == -1) {
				list.add(html.substring(pos));
				break;
			}
			// Text before a tag is added only when it is non-empty. For example, "<p>hi" yields
			// ["<p>", "hi"].
			if (start > pos) list.add(html.substring(pos, start));
			list.add(html.substring(start, end + 1));
			pos = end + 1;
		}
		return list;
	}

	/**
	 * 返回标记的属性, 属性值可用双引号、单引号或不用引号
	 * 
	 * @param tag 标记
	 * @return 属性名到属性值的映射
	 */
	public static HashMap<String, String> getTagProps(String tag) {
		HashMap<String, String> map = new HashMap<String, String>();
		int n = tag.length();
		// Skips the opening '<' and then the tag name, which ends at whitespace, '>' or '/'.
		int i = tag.startsWith("<") ? 1 : 0;
		while ((i < n) && !isEnd(tag.charAt(i))) i++;
		while (i < n) {
			while ((i < n) && (Character.isWhitespace(tag.charAt(i)) || (tag.charAt(i) == '/'))) i++;
			if ((i >= n) || (tag.charAt(i) == '>')) break;
			int start = i;
			while ((i < n) && !isEnd(tag.charAt(i)) && (tag.charAt(i) != '=')) i++;
			String name = tag.substring(start, i);
			while ((i < n) && Character.isWhitespace(tag.charAt(i))) i++;
			String value = "";
			if ((i < n) && (tag.charAt(i) == '=')) {
				i++;
				while ((i < n) && Character.isWhitespace(tag.charAt(i))) i++;
				if ((i < n) && ((tag.charAt(i) == '"') || (tag.charAt(i) == '\''))) {
					// A quoted value runs to the next matching quote. If no closing quote follows,
					// the value takes the rest of the tag and i passes n, which ends the loop. For
					// example, ctrltype='tag' gives tag.
					int close = tag.indexOf(tag.charAt(i), i + 1);
					if (close == -1) close = n;
					value = tag.substring(i + 1, close);
					i = close + 1;
				} else {
					start = i;
					while ((i < n) && !Character.isWhitespace(tag.charAt(i)) && (tag.charAt(i) != '>')) i++;
					value = tag.substring(start, i);
				}
			}
			// An '=' with no name before it, as in "<a =x>", is parsed and then dropped. A
			// repeated name keeps the value of its last occurrence.
			if (name.length() > 0) map.put(name, value);
		}
		return map;
	}

	private static boolean isEnd(char c) {
		return Character.isWhitespace(c) || (c == '>') || (c == '/');
	}
}
