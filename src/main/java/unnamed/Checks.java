/*
 * Failed preconditions: a bad state.
 */
package unnamed;

public final class Checks {
    public static void failCheck(String message) {
        throw new IllegalStateException(message);
    }
}
