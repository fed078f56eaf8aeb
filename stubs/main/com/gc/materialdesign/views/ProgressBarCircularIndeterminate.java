/*
 * Stand-in for the MaterialDesign library's circular progress view, which no registry serves:
 * the platform's indeterminate spinner, shown while the view is visible.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarCircularIndeterminate extends ProgressBar {

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
