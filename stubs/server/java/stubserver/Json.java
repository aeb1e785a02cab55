/*
 * Part of the stand-in for the app's web server (see StubServer.java), which can't be had.
 * A tiny JSON writer and reader, since only the JDK is on the stand-in's classpath.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Maps as objects, lists as arrays, anything else as a string (null as ""): the app reads strings only. */
	static String write(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o instanceof Map || o instanceof List) {
			boolean isMap = o instanceof Map;
			sb.append(isMap ? '{' : '[');
			int n = 0;
			for (Object e : isMap ? ((Map<?, ?>) o).entrySet() : (List<?>) o) {
				sb.append(n++ > 0 ? "," : "");
				if (isMap) {
					write(sb, ((Map.Entry<?, ?>) e).getKey());
					sb.append(':');
					e = ((Map.Entry<?, ?>) e).getValue();
				}
				write(sb, e);
			}
			sb.append(isMap ? '}' : ']');
			return;
		}
		String v = o == null ? "" : String.valueOf(o);
		sb.append('"');
		for (int k = 0; k < v.length(); k++) {
			char c = v.charAt(k);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c == '\n' || c == '\r' || c == '\t') {
				sb.append(c == '\n' ? "\\n" : c == '\r' ? "\\r" : "\\t");
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}

	/** Reads objects (as Map), arrays (as List) and strings; numbers, true and false come back as their text. */
	static Object read(String text) {
		Json r = new Json(text);
		Object v = r.value();
		r.ws();
		if (r.i != text.length()) {
			throw new IllegalArgumentException("text after JSON at " + r.i);
		}
		return v;
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}

	private boolean eat(char c) {
		ws();
		if (i < s.length() && s.charAt(i) == c) {
			i++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!eat(c)) {
			throw new IllegalArgumentException("'" + c + "' expected at " + i);
		}
	}

	private Object value() {
		if (eat('{')) {
			Map<String, Object> m = new LinkedHashMap<>();
			if (!eat('}')) {
				do {
					ws();
					String k = string();
					expect(':');
					m.put(k, value());
				} while (eat(','));
				expect('}');
			}
			return m;
		}
		if (eat('[')) {
			List<Object> l = new ArrayList<>();
			if (!eat(']')) {
				do {
					l.add(value());
				} while (eat(','));
				expect(']');
			}
			return l;
		}
		if (i < s.length() && s.charAt(i) == '"') {
			return string();
		}
		int st = i;
		while (i < s.length() && ",:]}".indexOf(s.charAt(i)) < 0 && !Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		String w = s.substring(st, i);
		if (w.equals("null")) {
			return null;
		}
		if (!w.equals("true") && !w.equals("false")) {
			// Double.parseDouble also takes NaN, Infinity, hex and a trailing d or f, which JSON
			// rejects.
			Double.parseDouble(w); // throws when it is no number
		}
		return w;
	}

	private String string() {
		if (i >= s.length() || s.charAt(i) != '"') {
			throw new IllegalArgumentException("string expected at " + i);
		}
		StringBuilder sb = new StringBuilder();
		for (i++; i < s.length();) {
			char c = s.charAt(i++);
			if (c == '"') {
				return sb.toString();
			} else if (c != '\\') {
				sb.append(c);
			} else if (s.charAt(i) == 'u') {
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 5;
			} else {
				char e = s.charAt(i++);
				int k = "bfnrt".indexOf(e);
				// An unknown escape such as \x gives the bare character here, where JSON rejects
				// it.
				sb.append(k < 0 ? e : "\b\f\n\r\t".charAt(k));
			}
		}
		throw new IllegalArgumentException("unterminated string");
	}
}
