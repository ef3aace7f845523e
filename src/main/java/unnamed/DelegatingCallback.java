/*
 * Forwards a drawable's invalidate and schedule requests in one of two modes, chosen by the
 * constructor. Kind 0 turns them into invalidateSelf, scheduleSelf and unscheduleSelf on a
 * wrapping Drawable, so requests from an inner drawable come out as requests from the wrapper. Kind
 * 1 starts with no delegate and forwards only scheduling to whatever Drawable.Callback is later
 * stored in delegate.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class DelegatingCallback implements Drawable.Callback {
    public final byte kind;
    /**
     * Holds the wrapping Drawable for kind 0, or an optional Drawable.Callback for kind 1. It is
     * public and mutable, so the kind 1 target can be set after construction.
     */
    public Object delegate;

    public DelegatingCallback(Drawable d) {
        this.kind = 0;
        this.delegate = d;
    }

    public DelegatingCallback() {
        this.kind = 1;
    }

    @Override // android.graphics.drawable.Drawable.Callback
    public final void invalidateDrawable(Drawable dr) {
        switch (this.kind) {
            case 0:
                Drawable d = (Drawable) this.delegate;
                d.invalidateSelf();
                return;
            // Kind 1 ignores invalidation entirely.
            default:
                return;
        }
    }

    @Override // android.graphics.drawable.Drawable.Callback
    public final void scheduleDrawable(Drawable dr, Runnable run, long when) {
        switch (this.kind) {
            case 0:
                Drawable d = (Drawable) this.delegate;
                d.scheduleSelf(run, when);
                return;
            default:
                // Kind 1 passes the original drawable on unchanged; a null delegate drops the
                // request.
                Drawable.Callback callback = (Drawable.Callback) this.delegate;
                if (callback != null) {
                    callback.scheduleDrawable(dr, run, when);
                    return;
                }
                return;
        }
    }

    @Override // android.graphics.drawable.Drawable.Callback
    public final void unscheduleDrawable(Drawable dr, Runnable run) {
        switch (this.kind) {
            case 0:
                Drawable d = (Drawable) this.delegate;
                d.unscheduleSelf(run);
                return;
            default:
                Drawable.Callback callback = (Drawable.Callback) this.delegate;
                if (callback != null) {
                    callback.unscheduleDrawable(dr, run);
                    return;
                }
                return;
        }
    }

    private final void ignoreDrawable(Drawable d) {
    }
}
