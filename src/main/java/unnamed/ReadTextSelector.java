/*
 * Picks the read test title from a language's LocalizedTexts.
 */
package unnamed;

public final class ReadTextSelector implements FileEventListener {
    public static final ReadTextSelector INSTANCE = new ReadTextSelector();

    @Override
    public Object apply(Object texts) {
        return ((LocalizedTexts) texts).readTitle;
    }
}
