/*
 * A WebView subclass whose three constructors pass straight to WebView, in the forms used both
 * from code and from layout inflation.
 */
package com.daldalor.rn.visioglobe;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that ignores pauseTimers(), so its JavaScript timers keep running.
 */
public class VisioglobeView extends WebView {

    public VisioglobeView(Context context) {
        super(context);
    }

    public VisioglobeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisioglobeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * WebView.pauseTimers acts on every WebView in the process, so calling it through this view
     * has no effect on any of them.
     */
    @Override
    public void pauseTimers() { }
}
