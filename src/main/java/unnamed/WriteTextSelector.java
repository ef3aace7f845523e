/*
 * Picks the write test title from a language's LocalizedTexts.
 */
package unnamed;

public final class WriteTextSelector implements FileEventListener {
    public static final WriteTextSelector INSTANCE = new WriteTextSelector();

    @Override
    public Object apply(Object texts) {
        return ((LocalizedTexts) texts).writeTitle;
    }
}
