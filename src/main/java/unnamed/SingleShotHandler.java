/*
 * Forwards a cancellation cause to a CancellationHandler at most once. A compare-and-swap on the
 * _invoked$volatile flag, reached through its Unsafe field offset, lets only the first
 * onCancellation call pass. Repeated or concurrent calls are ignored.
 */
package unnamed;

public final class SingleShotHandler extends JobSupportNode {
    public static final long invokedOffset;
    public final CancellationHandler handler;
    private volatile int _invoked$volatile = 0;

    static {
        try {
            // The field offset is resolved once at class load; failure is rethrown unchecked.
            invokedOffset = UnsafeAccess.UNSAFE.objectFieldOffset(SingleShotHandler.class.getDeclaredField("_invoked$volatile"));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public SingleShotHandler(CancellationHandler handler) {
        this.handler = handler;
    }

    @Override
    public final boolean handlesException() {
        return true;
    }

    @Override
    public final void onCancellation(Throwable th) {
        if (UnsafeAccess.UNSAFE.compareAndSwapInt(this, invokedOffset, 0, 1)) {
            this.handler.invoke(th);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
