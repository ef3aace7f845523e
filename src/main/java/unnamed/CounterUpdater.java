/*
 * Adds the bytes of each finished block to the test's shared counter.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public final class CounterUpdater {
    public final AtomicLong counter;

    public CounterUpdater(AtomicLong counter) {
        this.counter = counter;
    }

    public void add(long n) {
        counter.addAndGet(n);
    }
}
