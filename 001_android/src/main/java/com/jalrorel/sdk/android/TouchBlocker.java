package com.jalrorel.sdk.android;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch by returning true, so the view it listens on never handles touches itself.
 */
final class TouchBlocker implements View.OnTouchListener
{
    
    TouchBlocker(final Config config) {
        super();
    }
    
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        return true;
    }
}
