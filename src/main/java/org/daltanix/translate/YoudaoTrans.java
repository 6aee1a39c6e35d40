/*
 * Sends text to a remote translation service on a new daemon thread for each call. The outcome
 * goes to the listener on the Swing event thread. Translate yields the joined "translation" array,
 * and TranslateDetail yields the multi-line layout that detail builds. Calls run independently, so
 * results of overlapping requests can arrive in any order.
 */
package org.daltanix.translate;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 有道翻译数据接口（中英互译）。请求在后台线程中进行，结果在 Swing 线程中交给 TransListener；
 * 出错时结果为“错误代码:”加错误码。
 */
public class YoudaoTrans {

	private static final String API = "http://fanyi.youdao.com/openapi.do?keyfrom=daltanix&type=data&doctype=json&version=1.1";

	/**
	 * Read on the event thread when a result is delivered; when it is null, the result is dropped.
	 */
	private TransListener listener;

	public void setListener(TransListener l) {
		listener = l;
	}

	/** 翻译整句 */
	public void Translate(String text) {
		request(text, false);
	}

	/** 查询词典的详细释义 */
	public void TranslateDetail(String word) {
		request(word, true);
	}

	private void request(final String text, final boolean detail) {
		Thread t = new Thread() {
			@Override
			public void run() {
				String result;
				HttpURLConnection conn = null;
				try {
					// UTF-8 URL encoding keeps spaces and Chinese characters intact inside the q
					// parameter.
					conn = (HttpURLConnection) new URL(API + "&q=" + URLEncoder.encode(text, "UTF-8")).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
						JsonObject reply = new JsonParser().parse(in).getAsJsonObject();
						int errorCode = reply.get("errorCode").getAsInt();
						// A non-zero errorCode turns into the error string before any translation
						// field is read.
						result = errorCode != 0 ? "错误代码:" + errorCode : detail ? detail(reply) : joinArray(reply.getAsJsonArray("translation"), "");
					}
				} catch (Exception e) {
					// Connection, timeout, parsing and missing-field failures all end here, so
					// each request still yields exactly one result string.
					result = "错误代码:网络异常";
				} finally {
					if (conn != null) conn.disconnect();
				}
				final String done = result;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (listener != null) listener.TransDone(done);
					}
				});
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/**
	 * The separator goes only between elements: ["a","b"] with "；" gives "a；b". A null array gives
	 * an empty string.
	 */
	private static String joinArray(JsonArray array, String separator) {
		StringBuilder sb = new StringBuilder();
		if (array == null) return "";
		for (JsonElement e : array) {
			if (sb.length() > 0) sb.append(separator);
			sb.append(e.getAsString());
		}
		return sb.toString();
	}

	/**
	 * Lays out the query, an optional bracketed phonetic, one explanation per line, then the
	 * translation, then each web entry as key：values. Sections missing from the reply are skipped.
	 */
	private static String detail(JsonObject reply) {
		StringBuilder sb = new StringBuilder(reply.get("query").getAsString());
		if (reply.has("basic")) {
			JsonObject basic = reply.getAsJsonObject("basic");
			if (basic.has("phonetic")) sb.append("  [").append(basic.get("phonetic").getAsString()).append("]");
			sb.append("\n").append(joinArray(basic.getAsJsonArray("explains"), "\n"));
		}
		if (reply.has("translation")) {
			sb.append("\n翻译：").append(joinArray(reply.getAsJsonArray("translation"), ""));
		}
		if (reply.has("web")) {
			sb.append("\n网络释义：");
			for (JsonElement e : reply.getAsJsonArray("web")) {
				JsonObject w = e.getAsJsonObject();
				sb.append("\n").append(w.get("key").getAsString()).append("：").append(joinArray(w.getAsJsonArray("value"), "；"));
			}
		}
		return sb.toString();
	}
}
