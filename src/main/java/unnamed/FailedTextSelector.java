/*
 * Picks the verification failure text from a language's LocalizedTexts.
 */
package unnamed;

public final class FailedTextSelector implements FileEventListener {
    public static final FailedTextSelector INSTANCE = new FailedTextSelector();

    @Override
    public Object apply(Object texts) {
        return ((LocalizedTexts) texts).failedText;
    }
}
