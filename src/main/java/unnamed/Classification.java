/*
 * A measurement's classification: the scheme, the class or memory type (null when not classified),
 * the qualifier ("likely" or "likely_or_better" for memory types) and the reason when not
 * classified.
 */
package unnamed;

public final class Classification {
    public final ClassificationKind scheme;
    public final String value;
    public final String qualifier;
    public final NotClassifiedReason reason;

    public Classification(ClassificationKind scheme, String value, String qualifier, NotClassifiedReason reason) {
        this.scheme = scheme;
        this.value = value;
        this.qualifier = qualifier;
        this.reason = reason;
    }
}
