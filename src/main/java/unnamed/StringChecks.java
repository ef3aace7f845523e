/*
 * String tests: trimming, blankness and containment.
 */
package unnamed;

/**
 * Thin wrappers over String: trim and contains delegate directly, and isBlank is true for an empty
 * string or one where KotlinHelpers.isWhitespace accepts every char.
 */
public final class StringChecks {
    public static CharSequence trim(String s) {
        return s.trim();
    }

    public static boolean isBlank(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!KotlinHelpers.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean containsText(String s, String part) {
        return s.contains(part);
    }
}
