/*
 * Exposes VisioglobeView to JS as a view group under its simple class name. updateExtraData
 * ignores whatever it is given.
 */
package com.daldalor.rn.visioglobe;

import android.view.View;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

public class VisioglobeViewManager extends ViewGroupManager {

    @Override
    public String getName() {
        return VisioglobeView.class.getSimpleName();
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return new VisioglobeView(reactContext);
    }

    @Override
    public void updateExtraData(View root, Object extraData) {

    }
}
