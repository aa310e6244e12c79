// Stand-in for React Native (not served here): the manager of a component with no extra data.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Object> {
    @Override
    public void updateExtraData(T root, Object extraData) {
    }
}
