/*
 * A ScrollView that can be locked by setScrollable(false): key, generic motion, intercept and
 * touch handlers then skip the ScrollView behaviour. While locked, touches are still consumed, and
 * key and generic motion events report that they were not handled.
 */
package com.quasarel.sdcardtesterpro.aireport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll view whose scrolling can be disabled, so the free-tier AI report stays a
 * non-scrollable preview while the Pro report scrolls normally.
 */
public final class LockableScrollView extends ScrollView {
    public boolean scrollable = true;

    public LockableScrollView(Context context) {
        this(context, null);
    }

    public LockableScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final boolean executeKeyEvent(KeyEvent keyEvent) {
        // Fails with a NullPointerException on a null event before the flag is checked.
        keyEvent.getClass();
        return scrollable && super.executeKeyEvent(keyEvent);
    }

    public final boolean getScrollable() {
        return scrollable;
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent motionEvent) {
        motionEvent.getClass();
        return scrollable && super.onGenericMotionEvent(motionEvent);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        motionEvent.getClass();
        // Returning false while locked means the scroll view never takes touch streams away from
        // its children.
        return scrollable && super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        motionEvent.getClass();
        if(scrollable) {
            return super.onTouchEvent(motionEvent);
        }
        // While locked, touches are consumed but a released touch still counts as a click.
        if(motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            super.performClick();
        }
        // Returning true consumes every locked touch, so a drag never reaches ScrollView
        // scrolling.
        return true;
    }

    public final void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
