/*
 * A typical user question about a report, where the answer is found and its limit.
 */
package unnamed;

public final class Question {
    public final String text, lookAt, limit;

    public Question(String text, String lookAt, String limit) {
        this.text = text;
        this.lookAt = lookAt;
        this.limit = limit;
    }
}
