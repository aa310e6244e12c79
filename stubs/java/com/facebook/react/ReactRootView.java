// Stand-in for React Native (not served here): the view the JavaScript application renders in.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context) {
        super(context);
    }

    /** No JavaScript runs here: the modules and components that it would use are already registered. */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
    }
}
