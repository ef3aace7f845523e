/*
 * Writes compact JSON. stack holds, per open object or array, whether it already has an element,
 * so that commas go between elements.
 */
package unnamed;

import java.util.ArrayDeque;

public final class ReportWriter {
    public final StringBuilder out = new StringBuilder();
    public final ArrayDeque<Boolean> stack = new ArrayDeque<>();

    public ReportWriter() {
        stack.addLast(false);
    }

    /** Starts the next element: a comma when needed, then "name": when a name is given. */
    public void writeName(String name) {
        if (stack.removeLast()) {
            out.append(',');
        }
        stack.addLast(true);
        if (name != null) {
            quote(name);
            out.append(':');
        }
    }

    public void writeString(String name, String value) {
        writeName(name);
        if (value == null) {
            out.append("null");
        } else {
            quote(value);
        }
    }

    /** A number, boolean or null as it prints; NaN and infinities become null. */
    public void writeValue(Object value, String name) {
        writeName(name);
        boolean notFinite = (value instanceof Double || value instanceof Float)
                && !Double.isFinite(((Number) value).doubleValue());
        out.append(notFinite ? "null" : String.valueOf(value));
    }

    public void writeBlock(String name, char open, char close, FileEventListener body) {
        writeName(name);
        out.append(open);
        stack.addLast(false);
        body.apply(this);
        stack.removeLast();
        out.append(close);
    }

    private void quote(String s) {
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    out.append("\\\"");
                    break;
                case '\\':
                    out.append("\\\\");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }
}
