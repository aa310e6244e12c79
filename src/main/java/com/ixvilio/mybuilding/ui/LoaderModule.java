/*
 * Shows and hides a full-screen, non-cancelable loading overlay for the JavaScript side. show
 * builds a dialog over the current activity with a tinted background and a running animated image,
 * and keeps it in the loader field. hide dismisses that same dialog, so the two calls share this
 * single field and pair up.
 */
package com.ixvilio.mybuilding.ui;

import android.app.Dialog;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ixvilio.mybuilding.R;

public class LoaderModule extends ReactContextBaseJavaModule {
    /**
     * Also returned as the module name under which JavaScript finds it.
     */
    private static String TAG = "LoaderModule";

    /**
     * Kept after dismissal, so show checks isShowing rather than null to decide whether to build a
     * new dialog.
     */
    private Dialog loader;

    public LoaderModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Needs a non-null current activity; show checks this before calling.
     */
    private Dialog getLoadingDialog() {
        Dialog dialog = new Dialog(getCurrentActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loader);
        Window window = dialog.getWindow();

        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // Dimming is turned off so the overlay colour alone shades the screen.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getCurrentActivity(), R.color.black_overlay)));
        }
        ImageView imageView = dialog.findViewById(R.id.loader_image);
        imageView.setImageResource(R.drawable.animated_loader);
        Drawable drawable = imageView.getDrawable();
        // Animated drawables do not run until started.
        if (drawable != null && (drawable instanceof Animatable)) {
            ((Animatable) drawable).start();
        }

        // The back button cannot close it; only hide does.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    @ReactMethod
    public void show() {
        if (getCurrentActivity() != null && !getCurrentActivity().isDestroyed()) {
            // Prevents stacking several dialogs when show is called repeatedly.
            if (loader == null || !loader.isShowing()) {
                loader = getLoadingDialog();
            }
        }
    }

    @ReactMethod
    public void hide() {
        try {
            if (getCurrentActivity() != null) {
                // Skips dismissal when the activity is finishing or destroyed, as its window may
                // be gone; any other exception is only printed.
                if (loader != null && loader.isShowing() && !getCurrentActivity().isDestroyed() && !getCurrentActivity().isFinishing()) {
                    loader.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
