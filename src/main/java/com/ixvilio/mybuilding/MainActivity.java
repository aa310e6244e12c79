package com.ixvilio.mybuilding;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.modules.network.ReactCookieJarContainer;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {

  @Override
  public void onCreate(Bundle savedInstance) {
    // The splash screen is shown before super.onCreate so it covers the start while the React
    // content is loading.
    SplashScreen.show(this);

    // The factory is installed before super.onCreate so the network client React builds gets the
    // disk cache and the React cookie jar.
    OkHttpClientProvider.setOkHttpClientFactory(new CustomNetworkModule());

    super.onCreate(savedInstance);
    checkAppUninstall();
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "mybuilding";
  }

  /**
   * This is an inner class so it can reach getApplication(). Responses are cached under the cache
   * dir in "http".
   */
  class CustomNetworkModule implements OkHttpClientFactory {
        @Override
        public OkHttpClient createNewNetworkModuleClient() {
            File httpCacheDirectory = new File(getApplication().getCacheDir(), "http");
            // 50 * 1024 * 1024 = 52,428,800 bytes.
            Cache cache = new Cache(httpCacheDirectory, 50 * 1024 * 1024); //50 Mib

            return new OkHttpClient.Builder()
                    .cache(cache)
                    .cookieJar(new ReactCookieJarContainer())
                    .build();
        }
  }

  /**
   * Returns the {@link ReactActivityDelegate}, using a gesture-handler enabled root view.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName()) {
        @Override
        protected ReactRootView createRootView() {
         // The gesture-handler root view lets the gesture handler receive touches from this
         // screen.
         return new RNGestureHandlerEnabledRootView(MainActivity.this);
        }
    };
  }

  /**
   * The Yes button opens the system uninstall screen for package "com.ixvilio.mybuilding". No just
   * closes the dialog.
   */
  private void AskUninstall(String message) {
    new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(getString(R.string.yes),  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:com.ixvilio.mybuilding"));
                  // The uninstall screen is started only if some activity handles it, because
                  // startActivity throws when nothing resolves.
                  if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null)
                    startActivity(intent);
                }
            })
            .setNegativeButton(getString(R.string.no), null)
            .show();
  }

  /**
   * This asks the user to uninstall if "com.ixvilio.mybuilding" is installed, a different id from
   * APPLICATION_ID "com.ixvilio.mybuilding.public". If that package is absent, getPackageInfo
   * throws, the error is logged and no dialog appears.
   */
  private void checkAppUninstall() {
    try {
      PackageManager pm = getApplicationContext().getPackageManager();
      PackageInfo packageInfo = pm.getPackageInfo("com.ixvilio.mybuilding", 0);
      if (packageInfo != null) {
        AskUninstall(getString(R.string.playstore_uninstall_message));
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }
}
