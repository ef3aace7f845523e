/*
 * Single-method source that yields a value on each getValue call.
 */
package unnamed;

public interface ValueProvider {
    Object getValue();
}
