/*
 * Robolectric tests of MainActivity's start-up work: the shared HTTP client it configures, and the
 * dialog it shows when a package with the app's id is already installed. startWithOldAppInstalled
 * installs that package and then starts the app, so the dialog's buttons can be clicked.
 * TestApp.idle then runs what the click posted before the started activity is checked.
 */
package com.ixvilio.mybuilding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.modules.network.ReactCookieJarContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void networkClientHasTheDiskCacheAndTheReactCookieJar() {
    MainActivity activity = TestApp.start();

    // The test reads the client through OkHttpClientProvider after start, so it sees the
    // configuration MainActivity set up.
    OkHttpClient client = OkHttpClientProvider.createClient();
    assertEquals(new File(activity.getCacheDir(), "http"), client.cache().directory());
    // 50 × 1024 × 1024 = 52,428,800 bytes.
    assertEquals(50L * 1024 * 1024, client.cache().maxSize());
    assertTrue(client.cookieJar() instanceof ReactCookieJarContainer);
  }

  /**
   * Installs a package named com.ixvilio.mybuilding before start, so start-up finds it and shows
   * the uninstall prompt. That prompt is returned as the latest dialog.
   */
  private static AlertDialog startWithOldAppInstalled() {
    PackageInfo old = new PackageInfo();
    old.packageName = "com.ixvilio.mybuilding";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(old);
    TestApp.start();
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  @Test
  public void oldAppInstalledAsksToUninstallItAndYesOpensTheUninstallScreen() {
    Intent uninstall = new Intent("android.intent.action.UNINSTALL_PACKAGE", Uri.parse("package:com.ixvilio.mybuilding"));
    // The uninstall intent is registered before start so that tapping Yes can resolve it.
    TestApp.handle(uninstall);
    AlertDialog dialog = startWithOldAppInstalled();

    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.playstore_uninstall_message),
            ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs what the button click posted to the main looper before the started activity is checked.
    TestApp.idle();

    Intent started = shadowOf(TestApp.current()).getNextStartedActivity();
    assertEquals(uninstall.getAction(), started.getAction());
    assertEquals(uninstall.getData(), started.getData());
  }

  @Test
  public void uninstallScreenIsNotOpenedWithNoneToHandleItOrOnNo() {
    // No uninstall handler is registered, so Yes starts nothing.
    AlertDialog dialog = startWithOldAppInstalled();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TestApp.idle();
    assertNull(shadowOf(TestApp.current()).getNextStartedActivity());

    // The second start installs the package again and shows a new prompt to answer No.
    dialog = startWithOldAppInstalled();
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    TestApp.idle();
    // No dismisses the prompt and starts nothing.
    assertFalse(dialog.isShowing());
    assertNull(shadowOf(TestApp.current()).getNextStartedActivity());
  }

  @Test
  public void withoutTheOldAppNoDialogAsks() {
    TestApp.start();
    Dialog latest = ShadowDialog.getLatestDialog();
    // Without the package, the latest dialog is the splash screen or none, but never an
    // AlertDialog prompt.
    assertFalse(latest instanceof AlertDialog);
  }
}
