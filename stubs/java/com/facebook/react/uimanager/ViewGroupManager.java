// Stand-in for React Native (not served here): the manager of a component that holds children.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewGroupManager<T extends View> extends ViewManager<T, Object> {
}
