/*
 * Line helpers for script text: a skip test driven by two preferences, blank-line removal, and
 * joining the caret's line with a neighbour.
 */
package org.daltanix.utils;

import org.daltanix.preference.Preference;

/**
 * 文稿文本的行处理。
 */
public class StringUtils {

	/**
	 * 从文稿取句时是否跳过此行：按选项忽略空白行，或只保留含中文的行。
	 */
	public static boolean needSkipLine(String line) {
		if (Preference.getPreference().isGet_text_from_textarea_ignore_blank() && line.trim().isEmpty()) {
			return true;
		}
		// The (?s) flag lets the match span line breaks. Only the basic CJK ideograph range
		// counts, so a line of Chinese punctuation alone is skipped.
		if (Preference.getPreference().isGet_text_from_textarea_only_chinese() && !line.matches("(?s).*[\\u4e00-\\u9fa5].*")) {
			return true;
		}
		return false;
	}

	/**
	 * Whitespace-only lines are dropped, and the rest are joined with \n and no trailing newline.
	 */
	public static String removeBlankLine(String text) {
		StringBuilder sb = new StringBuilder();
		for (String line : text.split("\n")) {
			if (line.trim().isEmpty()) continue;
			if (sb.length() > 0) sb.append("\n");
			sb.append(line);
		}
		return sb.toString();
	}

	/**
	 * 把光标所在行并入上一行，以 separator 连接；第一行不变。
	 */
	public static String mergeToPrevious(String text, int caretPos, String separator) {
		// The search starts at caretPos - 1 so a caret at a line's start still finds the break
		// before it. A caret of 0 finds none and leaves the text unchanged.
		int lineStart = text.lastIndexOf('\n', caretPos - 1);
		if (lineStart < 0) return text;
		return text.substring(0, lineStart) + separator + text.substring(lineStart + 1);
	}

	/**
	 * 把下一行并入光标所在行，以 separator 连接；最后一行不变。
	 */
	public static String mergeToNext(String text, int caretPos, String separator) {
		int lineEnd = text.indexOf('\n', caretPos);
		if (lineEnd < 0) return text;
		return text.substring(0, lineEnd) + separator + text.substring(lineEnd + 1);
	}
}
