/*
 * A spinning progress indicator that shows while a test runs.
 */
package com.quasarel.sdcardtesterpro.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressIndicator extends ProgressBar {
    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActive(boolean active) {
        setVisibility(active ? VISIBLE : INVISIBLE);
    }
}
