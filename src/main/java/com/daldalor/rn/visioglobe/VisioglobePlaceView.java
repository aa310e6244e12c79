package com.daldalor.rn.visioglobe;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Plain container for the content of a place, laid out by JS.
 */
public class VisioglobePlaceView extends FrameLayout {

    public VisioglobePlaceView(Context context) {
        super(context);
    }
}
