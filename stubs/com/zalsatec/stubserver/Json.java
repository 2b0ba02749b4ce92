/*
 * Part of the stand-in for the file server (see StubServer): a tiny JSON writer and reader for
 * plain JVM runs, where Android's org.json is not available. Objects are maps, arrays are lists,
 * integral numbers are Longs.
 */
package com.zalsatec.stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    /** Builds an ordered object from key, value pairs. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2)
            m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static String write(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else if (o instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                b.append(',');
            }
            end(b, '}');
        } else if (o instanceof Collection) {
            b.append('[');
            for (Object e : (Collection<?>) o) {
                write(b, e);
                b.append(',');
            }
            end(b, ']');
        } else {
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < ' ') {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        }
    }

    private static void end(StringBuilder b, char c) {
        if (b.charAt(b.length() - 1) == ',')
            b.setLength(b.length() - 1);
        b.append(c);
    }

    static Object parse(String s) {
        return new Json(s).value();
    }

    private Object value() {
        ws();
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            if (close('}'))
                return m;
            do {
                ws();
                String k = (String) value();
                ws();
                i++;
                m.put(k, value());
                ws();
            } while (s.charAt(i++) == ',');
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            if (close(']'))
                return l;
            do {
                l.add(value());
                ws();
            } while (s.charAt(i++) == ',');
            return l;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (i++; (c = s.charAt(i++)) != '"'; b.append(c)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else {
                        int k = "nrtbf".indexOf(c);
                        c = k < 0 ? c : "\n\r\t\b\f".charAt(k);
                    }
                }
            }
            return b.toString();
        }
        int j = i;
        while (i < s.length() && "+-.eE0123456789truefalsn".indexOf(s.charAt(i)) >= 0)
            i++;
        String t = s.substring(j, i);
        if (t.equals("true") || t.equals("false"))
            return Boolean.valueOf(t);
        if (t.equals("null"))
            return null;
        return t.matches("-?\\d{1,18}") ? (Object) Long.valueOf(t) : Double.valueOf(t);
    }

    private boolean close(char c) {
        i++;
        ws();
        if (s.charAt(i) == c) {
            i++;
            return true;
        }
        return false;
    }

    private void ws() {
        while (i < s.length() && s.charAt(i) <= ' ')
            i++;
    }
}
