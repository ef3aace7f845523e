/*
 * Reading stored texts: leading numbers such as "2500 MB" or "85 MB/s", cleaned text, closing and
 * writing streams.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ValueUtils {
    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*-?\\d+([.,]\\d+)?");

    /** Closes c; a failure while closing is added to cause as suppressed. */
    public static void closeFinally(Closeable c, Throwable cause) {
        try {
            c.close();
        } catch (Throwable t) {
            if (cause != null) {
                cause.addSuppressed(t);
            }
        }
    }

    private static Double leadingNumber(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = LEADING_NUMBER.matcher(text);
        return m.find() ? Double.valueOf(m.group().trim().replace(',', '.')) : null;
    }

    public static Long parseLong(String text) {
        Double d = leadingNumber(text);
        return d == null ? null : (long) d.doubleValue();
    }

    public static Float parseFloat(String text) {
        Double d = leadingNumber(text);
        return d == null ? null : (float) d.doubleValue();
    }

    /** The trimmed text, or null when it is null or blank. */
    public static String cleanText(String text) {
        if (text == null || StringChecks.isBlank(text)) {
            return null;
        }
        return text.trim();
    }

    public static void writeText(OutputStream out, String text, Charset charset) throws IOException {
        out.write(text.getBytes(charset));
    }
}
