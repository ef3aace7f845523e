/*
 * Picks the verification success text from a language's LocalizedTexts.
 */
package unnamed;

public final class PassedTextSelector implements FileEventListener {
    public static final PassedTextSelector INSTANCE = new PassedTextSelector();

    @Override
    public Object apply(Object texts) {
        return ((LocalizedTexts) texts).successText;
    }
}
