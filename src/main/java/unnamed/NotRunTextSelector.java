/*
 * Picks the text of a verification that did not run from a language's LocalizedTexts.
 */
package unnamed;

public final class NotRunTextSelector implements FileEventListener {
    public static final NotRunTextSelector INSTANCE = new NotRunTextSelector();

    @Override
    public Object apply(Object texts) {
        return ((LocalizedTexts) texts).unknownText;
    }
}
