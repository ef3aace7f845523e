/*
 * Shared state of the report picker: true while its results are being loaded.
 */
package unnamed;

public final class CloseUtils {
    public static boolean reportPickerShowing;
}
