/*
 * Recognises a stored text as one of the app's labels in any supported language, ignoring case and
 * runs of white space.
 */
package unnamed;

import java.util.List;
import java.util.Locale;

public final class TextMatcher {
    public static final RegexPattern NORMALIZE_PATTERN = new RegexPattern("\\s+");

    public final List<LocalizedTexts> texts;

    public TextMatcher(List<LocalizedTexts> texts) {
        this.texts = texts;
    }

    /** True when text equals the label that selector picks from any language's texts. */
    public boolean matches(String text, FileEventListener selector) {
        if (text == null) {
            return false;
        }
        for (LocalizedTexts t : texts) {
            Object label = selector.apply(t);
            if (label != null && normalize((String) label).equals(normalize(text))) {
                return true;
            }
        }
        return false;
    }

    private static String normalize(String s) {
        return NORMALIZE_PATTERN.replace(s.trim(), " ").toLowerCase(Locale.ROOT);
    }
}
