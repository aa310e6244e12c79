/*
 * Robolectric tests that start MainActivity, look up the app's React Native modules through
 * TestApp and call their bridge methods directly, as JavaScript would. Results come back through
 * PromiseImpl's value, resolved, rejected and code fields. Side effects are read back through
 * Robolectric shadows: started intents, posted notifications, toasts, shown dialogs and the killed
 * process. Where an intent must resolve to some activity, the test registers a handler with
 * TestApp.handle before the call. A paired test without that handler checks the fallback.
 */
package com.ixvilio.mybuilding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Process;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.ixvilio.mybuilding.config.ConfigModule;
import com.ixvilio.mybuilding.notification.NotificationModule;
import com.ixvilio.mybuilding.permission.PermissionModule;
import com.ixvilio.mybuilding.ui.CalendarModule;
import com.ixvilio.mybuilding.ui.LoaderModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppModulesTest {

  /**
   * The Robolectric application under test. Granted permissions and activities started outside an
   * activity are read back through its shadow.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void configConstantsDescribeTheBuildAndTheDevice() {
    // TestApp.module looks modules up in the current React context, which exists only after
    // MainActivity is set up, so every test starts the app first.
    TestApp.start();
    Map<String, Object> constants = TestApp.module(ConfigModule.class).getConstants();

    // The expected values come from this build and from Robolectric's emulated device. They change
    // when the build version, the build type or the runner's SDK changes.
    assertEquals("release", constants.get("ENV"));
    assertEquals(app.getString(R.string.androidDeploymentKeyCodePush), constants.get("CODEPUSH_KEY"));
    assertEquals("2.4.7", constants.get("VERSION"));
    assertEquals(2000026, constants.get("VERSION_CODE"));
    assertEquals(false, constants.get("DEBUG"));
    assertEquals("robolectric robolectric", constants.get("MODEL"));
    assertEquals("Android 15", constants.get("SYSTEM_OS"));
    assertEquals("en_US", constants.get("LOCALE"));
    assertEquals(false, constants.get("HAS_NOTCH"));
  }

  @Test
  public void updateLanguageSwitchesTheResourcesLocale() {
    TestApp.start();
    // updateLanguage can change the JVM-wide default locale. The finally block restores it so
    // later tests, such as the LOCALE constant check that expects en_US, don't run in French.
    Locale before = Locale.getDefault();
    try {
      TestApp.module(ConfigModule.class).updateLanguage("fr");
      assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
    } finally {
      Locale.setDefault(before);
    }
  }

  @Test
  public void hasSIMCardIsFalseOnlyWithoutASim() {
    TestApp.start();
    ConfigModule config = TestApp.module(ConfigModule.class);
    TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    // Only an absent SIM answers "false". A SIM that still needs its PIN counts as present. The
    // results are the strings "true" and "false", not booleans.
    shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
    PromiseImpl absent = new PromiseImpl();
    config.hasSIMCard(absent);
    shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
    PromiseImpl locked = new PromiseImpl();
    config.hasSIMCard(locked);

    assertEquals("false", absent.value);
    assertEquals("true", locked.value);
  }

  @Test
  public void locationStatusIsDeniedUntilFineLocationIsGranted() {
    TestApp.start();
    PromiseImpl configDenied = new PromiseImpl();
    PromiseImpl permissionDenied = new PromiseImpl();
    TestApp.module(ConfigModule.class).geolocationAuthorizationStatus(configDenied);
    TestApp.module(PermissionModule.class).checkLocationPermission(permissionDenied);

    // The permission is granted partway through, so the same two modules are asked before and
    // after. Both must report the same status strings.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    PromiseImpl configGranted = new PromiseImpl();
    PromiseImpl permissionGranted = new PromiseImpl();
    TestApp.module(ConfigModule.class).geolocationAuthorizationStatus(configGranted);
    TestApp.module(PermissionModule.class).checkLocationPermission(permissionGranted);

    assertEquals("DENIED", configDenied.value);
    assertEquals("DENIED", permissionDenied.value);
    // A granted fine-location permission reports "ALWAYS", not a foreground-only status.
    assertEquals("ALWAYS", configGranted.value);
    assertEquals("ALWAYS", permissionGranted.value);
  }

  @Test
  public void mailtoOpensTheMailAppOrAnswersFalse() {
    TestApp.start();
    ConfigModule config = TestApp.module(ConfigModule.class);
    PromiseImpl opened = new PromiseImpl();
    config.mailto("mailto:someone@example.org", opened);
    PromiseImpl unusable = new PromiseImpl();
    // A string that is not a mailto address answers "false". The first call's intent is consumed
    // at the getNextStartedActivity call, so the final null proves the second call started
    // nothing.
    config.mailto("mail", unusable);

    assertEquals("true", opened.value);
    Intent mail = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, mail.getAction());
    assertEquals(Uri.parse("mailto:someone@example.org"), mail.getData());
    // The mask checks only the new-task flag, so other flags the module adds don't fail the test.
    // Android requires this flag when an activity is started from a non-activity context.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, mail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    assertEquals("false", unusable.value);
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void exitAppEndsTheProcessAndRestartHasALaunchIntent() {
    TestApp.start();
    TestApp.module(ConfigModule.class).exitApp();

    // ShadowProcess records the kill instead of ending the test JVM.
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    // The package manager's launch intent for this package must point at MainActivity.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
  }

  @Test
  public void localNotificationOpensTheUrlOnTheGeonotificationsChannel() {
    // The test keeps the controller, rather than calling TestApp.start, so it can later stop and
    // destroy the activity.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/news"));
    // Without a registered handler for the URL, no notification is posted; the next test checks
    // that case.
    TestApp.handle(view);
    NotificationModule notifications = TestApp.module(NotificationModule.class);
    notifications.showLocalNotification("News", "Lift closed", "https://example.org/news");

    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    assertNotNull(manager.getNotificationChannel("geonotifications"));
    // The notification is read at id 0. The second notification below is read at the same id after
    // the activity is gone.
    Notification notification = shadowOf(manager).getNotification(0);
    assertEquals("geonotifications", notification.getChannelId());
    assertEquals("News", shadowOf(notification).getContentTitle());
    assertEquals("Lift closed", shadowOf(notification).getContentText());
    assertEquals(R.drawable.ic_calendar, notification.getSmallIcon().getResId());
    assertNotNull(notification.getLargeIcon());
    // The tap action is a PendingIntent whose saved intent carries the same URL as the registered
    // view intent.
    assertEquals(view.getData(), shadowOf(notification.contentIntent).getSavedIntent().getData());

    // Once the activity is destroyed, the module still posts, and "Lift open" replaces "Lift
    // closed" at id 0.
    controller.pause().stop().destroy();
    notifications.showLocalNotification("News", "Lift open", "https://example.org/news");
    assertEquals("Lift open", shadowOf(shadowOf(manager).getNotification(0)).getContentText());
  }

  @Test
  public void noLocalNotificationWhenNothingHandlesTheUrl() {
    TestApp.start();
    TestApp.module(NotificationModule.class).showLocalNotification("News", "Lift closed", "https://example.org/news");

    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals(0, shadowOf(manager).size());
  }

  @Test
  public void settingsScreensOpenForThisApp() {
    TestApp.start();
    PermissionModule permissions = TestApp.module(PermissionModule.class);

    permissions.openPermissionSettings();
    Intent details = shadowOf(app).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
    // A "package:" URI with this app's name opens this app's own details screen rather than the
    // general settings list.
    assertEquals(Uri.fromParts("package", app.getPackageName(), null), details.getData());
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, details.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

    permissions.openBLESettings();
    Intent bluetooth = shadowOf(app).getNextStartedActivity();
    assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, bluetooth.getAction());
    // The Bluetooth settings intent names the app under two extra keys and also carries its uid.
    assertEquals(app.getPackageName(), bluetooth.getStringExtra("app_package"));
    assertEquals(app.getApplicationInfo().uid, bluetooth.getIntExtra("app_uid", -1));
    assertEquals(app.getPackageName(), bluetooth.getStringExtra("android.provider.extra.APP_PACKAGE"));
  }

  @Test
  public void bluetoothStatusFollowsTheAdapter() {
    TestApp.start();
    PermissionModule permissions = TestApp.module(PermissionModule.class);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    PromiseImpl enabled = new PromiseImpl();
    permissions.checkBLEPermission(enabled);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
    PromiseImpl disabled = new PromiseImpl();
    permissions.checkBLEPermission(disabled);

    // The resolved value is a map. "permission" is "ALWAYS" here, and "enabling" follows the
    // adapter's enabled flag.
    assertEquals("ALWAYS", ((ReadableMap) enabled.value).getString("permission"));
    assertEquals("ENABLED", ((ReadableMap) enabled.value).getString("enabling"));
    assertEquals("DISABLED", ((ReadableMap) disabled.value).getString("enabling"));
  }

  /**
   * An insert intent of the calendar event item type. Registering it with TestApp.handle lets the
   * module's calendar intent resolve.
   */
  private static Intent calendarInsert() {
    return new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
  }

  @Test
  public void startCalendarOpensTheInsertScreenWithTheEvent() {
    TestApp.start();
    TestApp.handle(calendarInsert());
    PromiseImpl promise = new PromiseImpl();
    TestApp.module(CalendarModule.class).startCalendar("Meeting", "Budget", "Room 4",
            "2026-12-18T10:00:00.0", "2026-12-18T11:30:00.0", true, promise);

    // The insert screen is started from the current activity, so it is read from that activity's
    // shadow, not the application's.
    Intent insert = shadowOf(TestApp.current()).getNextStartedActivity();
    assertTrue(promise.resolved);
    assertEquals("vnd.android.cursor.item/event", insert.getType());
    assertEquals("Meeting", insert.getStringExtra(CalendarContract.Events.TITLE));
    assertEquals("Budget", insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
    assertEquals("Room 4", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
    // Times run from 10:00 to 11:30, which is 90 minutes, or 5,400,000 ms. Checking the difference
    // keeps the test independent of the time zone used for parsing.
    assertEquals(90 * 60 * 1000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
            - insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    assertTrue(insert.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
  }

  @Test
  public void startCalendarRejectsAnUnparseableTimeAndOpensNothing() {
    TestApp.start();
    TestApp.handle(calendarInsert());
    CalendarModule calendar = TestApp.module(CalendarModule.class);
    PromiseImpl badStart = new PromiseImpl();
    // Null description and location are accepted. The rejection code names the field and repeats
    // the raw text.
    calendar.startCalendar("Meeting", null, null, "tomorrow", "2026-12-18T11:30:00.0", false, badStart);
    PromiseImpl badEnd = new PromiseImpl();
    calendar.startCalendar("Meeting", null, null, "2026-12-18T10:00:00.0", "later", false, badEnd);

    assertTrue(badStart.rejected);
    assertEquals("Unable to parse start = tomorrow", badStart.code);
    assertTrue(badEnd.rejected);
    assertEquals("Unable to parse end = later", badEnd.code);
    // Neither rejected call starts the insert screen.
    assertNull(shadowOf(TestApp.current()).getNextStartedActivity());
  }

  @Test
  public void startCalendarWithoutACalendarAppShowsAToast() {
    TestApp.start();
    PromiseImpl promise = new PromiseImpl();
    TestApp.module(CalendarModule.class).startCalendar("Meeting", null, null,
            "2026-12-18T10:00:00.0", "2026-12-18T11:30:00.0", false, promise);

    // No calendar handler is registered, so the module shows the error string as a toast and
    // starts nothing.
    assertEquals(app.getString(R.string.error_adding_calendar), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(TestApp.current()).getNextStartedActivity());
  }

  @Test
  public void loaderShowsOnceAndHides() {
    TestApp.start();
    LoaderModule loader = TestApp.module(LoaderModule.class);
    // Starting the app may already have shown dialogs, such as the splash screen, so the count is
    // taken as a baseline.
    int dialogsBefore = ShadowDialog.getShownDialogs().size();

    loader.show();
    Dialog dialog = ShadowDialog.getLatestDialog();
    ImageView image = dialog.findViewById(R.id.loader_image);
    // A second show while the loader is visible must not open another dialog. The count grows by
    // exactly one and the latest dialog stays the same.
    loader.show();

    assertTrue(dialog.isShowing());
    // While the loader is shown, its image's drawable is an animation that is running.
    assertTrue(((Animatable) image.getDrawable()).isRunning());
    assertEquals(dialogsBefore + 1, ShadowDialog.getShownDialogs().size());
    assertSame(dialog, ShadowDialog.getLatestDialog());
    loader.hide();
    assertFalse(dialog.isShowing());
  }
}
