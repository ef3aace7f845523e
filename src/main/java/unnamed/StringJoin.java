/*
 * String concatenation helpers.
 */
package unnamed;

/**
 * Concatenates strings; appendAll leaves a and b appended to the caller's builder and returns its
 * whole content.
 */
public final class StringJoin {
    public static String of(String a, String b, String c) {
        return a + b + c;
    }

    public static String appendAll(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
