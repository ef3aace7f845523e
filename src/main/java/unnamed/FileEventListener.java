/*
 * A one-argument callback: takes a value and returns a result (or UnitValue.INSTANCE).
 */
package unnamed;

public interface FileEventListener {
    Object apply(Object value);
}
