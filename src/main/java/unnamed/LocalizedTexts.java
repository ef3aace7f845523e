/*
 * The app's stored labels in one language, to recognise texts saved in that language.
 */
package unnamed;

public final class LocalizedTexts {
    public final String writeTitle, readTitle, successText, failedText, unknownText, proSummary;

    public LocalizedTexts(String writeTitle, String readTitle, String successText, String failedText, String unknownText,
                          String proSummary) {
        this.writeTitle = writeTitle;
        this.readTitle = readTitle;
        this.successText = successText;
        this.failedText = failedText;
        this.unknownText = unknownText;
        this.proSummary = proSummary;
    }
}
