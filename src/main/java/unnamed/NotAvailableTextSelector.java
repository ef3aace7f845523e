/*
 * Picks the Pro-only text stored when verification was not available from a language's LocalizedTexts.
 */
package unnamed;

public final class NotAvailableTextSelector implements FileEventListener {
    public static final NotAvailableTextSelector INSTANCE = new NotAvailableTextSelector();

    @Override
    public Object apply(Object texts) {
        return ((LocalizedTexts) texts).proSummary;
    }
}
