/*
 * Exposes VisioglobePlaceView to JS as a view group that can hold children. updateExtraData
 * ignores whatever it is given.
 */
package com.daldalor.rn.visioglobe;

import android.view.View;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

public class VisioglobePlaceViewManager extends ViewGroupManager {

    @Override
    public String getName() {
        // The JS component name is the class's simple name, so renaming the class changes it.
        return VisioglobePlaceView.class.getSimpleName();
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return new VisioglobePlaceView(reactContext);
    }

    @Override
    public void updateExtraData(View root, Object extraData) {

    }
}
