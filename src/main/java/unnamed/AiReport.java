/*
 * A built AI report: its text, the share message and the file name.
 */
package unnamed;

public final class AiReport {
    /** Runs of white space and control characters, replaced so a user's text stays on one line. */
    public static final RegexPattern CLEANUP_PATTERN = new RegexPattern("[\\s\\p{Cntrl}]+");

    public final String body;
    public final String title;
    public final String subtitle;

    public AiReport(String body, String title, String subtitle) {
        this.body = body;
        this.title = title;
        this.subtitle = subtitle;
    }
}
