// Stand-in for React Native (not served here): the view the JavaScript application renders in.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private String jsModuleName;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
        this.jsModuleName = moduleName;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }
}
