/*
 * Failed preconditions: a bad argument or a bad state.
 */
package unnamed;

public final class Checks {
    public static void failRequire(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void failCheck(String message) {
        throw new IllegalStateException(message);
    }
}
