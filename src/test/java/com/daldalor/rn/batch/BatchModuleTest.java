/*
 * Tests BatchModule by reading Batch's static state: its config, the activity it counts as
 * started, saved user data, tracked events and delivered pushes. The first two tests move
 * MainActivity through its lifecycle with ActivityController to check how start, stop, pause and
 * resume change Batch's started activity. The rest start the app through TestApp, call module
 * methods with maps built by js, then check the promises and what Batch recorded. Pushes are read
 * back from Robolectric's shadow NotificationManager.
 */
package com.daldalor.rn.batch;

import static com.ixvilio.mybuilding.TestApp.events;
import static com.ixvilio.mybuilding.TestApp.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.batch.android.Batch;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.ixvilio.mybuilding.MainActivity;
import com.ixvilio.mybuilding.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BatchModuleTest {

    /**
     * Robolectric's application, used to deliver pushes and reach the notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Calls start with an options map built from alternating key/value arguments and returns its
     * promise.
     */
    private static PromiseImpl start(BatchModule batch, Object... options) {
        PromiseImpl promise = new PromiseImpl();
        batch.start(js(options), promise);
        return promise;
    }

    @Test
    public void startConfiguresBatchAndTheAppsLifeCycleDrivesIt() {
        // setup() runs create, start and resume, so the activity is already in front when start is
        // called.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BatchModule batch = TestApp.module(BatchModule.class);
        // The key under batchApiKey reaches Batch's config, and because the activity is resumed,
        // Batch counts it as started at once.
        assertTrue(start(batch, "batchApiKey", "KEY1").resolved);
        assertEquals("KEY1", Batch.getConfig().getApiKey());
        assertSame(controller.get(), Batch.getStartedActivity());

        // After start, the module follows the lifecycle: pause clears the started activity and
        // resume sets it again.
        controller.pause();
        assertNull(Batch.getStartedActivity());
        controller.resume();
        assertSame(controller.get(), Batch.getStartedActivity());

        // After stop, lifecycle events no longer restart Batch, so a pause and resume leave it
        // null.
        batch.stop(new PromiseImpl());
        assertNull(Batch.getStartedActivity());
        controller.pause().resume();
        assertNull(Batch.getStartedActivity());

        // Starting again and then destroying the activity leaves nothing started.
        start(batch, "batchApiKey", "KEY1");
        controller.pause().stop().destroy();
        assertNull(Batch.getStartedActivity());
    }

    @Test
    public void startBeforeTheAppIsInFrontStartsBatchWhenItComes() {
        // Only created, so the activity is not in front; start must not count it as started until
        // start().resume() brings it forward.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        start(TestApp.module(BatchModule.class), "batchApiKey", "KEY2");
        assertNotSame(controller.get(), Batch.getStartedActivity());

        controller.start().resume();
        assertSame(controller.get(), Batch.getStartedActivity());
    }

    @Test
    public void startWithoutAnyKeyRejects() {
        TestApp.start();
        // With no options at all, the promise is rejected with code no-batch-api-key.
        PromiseImpl promise = start(TestApp.module(BatchModule.class));

        assertTrue(promise.rejected);
        assertEquals("no-batch-api-key", promise.code);
    }

    /**
     * One transaction entry: a map with the command name and, only when parameters are given, a
     * params map built from them; with none, the params key is absent.
     */
    private static ReadableMap command(String name, Object... params) {
        return params.length == 0 ? js("command", name) : js("command", name, "params", js(params));
    }

    /**
     * Runs userSave on the running app's module and returns its promise.
     */
    private static PromiseImpl save(ReadableMap... commands) {
        PromiseImpl promise = new PromiseImpl();
        TestApp.module(BatchModule.class).userSave(transaction(commands), promise);
        return promise;
    }

    /**
     * Copies the commands in order into a native array, the type userSave takes.
     */
    private static ReadableArray transaction(ReadableMap... commands) {
        WritableNativeArray array = new WritableNativeArray();
        for (ReadableMap command : commands) {
            array.pushMap(command);
        }
        return array;
    }

    @Test
    public void userSaveAppliesEveryCommandInOrder() {
        TestApp.start();
        // Commands apply in order, so later ones undo earlier ones: "old" is set then removed, tag
        // a is added then removed (leaving rooms with only b), and the whole gone collection is
        // removed, so it is absent from tags.
        PromiseImpl promise = save(
                command("setIdentifier", "userId", "u1"),
                command("setLanguage", "language", "fr"),
                command("setRegion", "region", "FR"),
                command("setAttribute", "key", "floor", "value", 3),
                command("setAttribute", "key", "vip", "value", true),
                command("setAttribute", "key", "team", "value", "ops"),
                command("setAttribute", "key", "old", "value", "x"),
                command("removeAttribute", "key", "old"),
                command("addTag", "collection", "rooms", "tag", "a"),
                command("addTag", "collection", "rooms", "tag", "b"),
                command("removeTag", "collection", "rooms", "tag", "a"),
                command("addTag", "collection", "gone", "tag", "c"),
                command("removeTags", "collection", "gone"));

        assertTrue(promise.resolved);
        Batch.UserData user = Batch.User.getSavedData();
        assertEquals("u1", user.identifier);
        assertEquals("fr", user.language);
        assertEquals("FR", user.region);
        // The 3 arrives as 3.0, because numbers cross the bridge as doubles.
        assertEquals(3.0, user.attributes.get("floor"));
        assertEquals(true, user.attributes.get("vip"));
        assertEquals("ops", user.attributes.get("team"));
        assertFalse(user.attributes.containsKey("old"));
        assertEquals(Collections.singletonMap("rooms", new HashSet<>(Arrays.asList("b"))), user.tags);

        // user still refers to the object read earlier, so these checks need getSavedData to
        // return the live object that this save changes. An empty transaction also resolves.
        save(command("removeIdentifier"), command("removeAllAttributes"), command("removeAllTags"));
        assertNull(user.identifier);
        assertTrue(user.attributes.isEmpty());
        assertTrue(user.tags.isEmpty());
        assertTrue(save().resolved);
    }

    @Test
    public void userSaveRejectsAnUnknownCommandOrAttributeTypeAndSavesNothing() {
        TestApp.start();
        // Each failing save first tries to set "lost"; since "kept" survives, a transaction that
        // fails is not applied at all.
        save(command("setIdentifier", "userId", "kept"));

        PromiseImpl unknown = save(command("setIdentifier", "userId", "lost"), command("fly"));
        // A map is not an accepted attribute value, so this save fails.
        PromiseImpl badType = save(command("setIdentifier", "userId", "lost"),
                command("setAttribute", "key", "list", "value", js("a", 1)));

        assertEquals("user-save-failed", unknown.code);
        assertEquals("user-save-failed", badType.code);
        assertEquals("kept", Batch.User.getSavedData().identifier);
    }

    @Test
    public void trackEventKeepsStringsNumbersAndBooleans() {
        TestApp.start();
        // The empty map under extra is dropped, leaving three entries; 3.7 stays a double and true
        // stays a boolean.
        TestApp.module(BatchModule.class).trackEvent("booked", "room", js("room", "4B", "people", 3.7, "paid", true, "extra", js()));

        List<Object[]> tracked = Batch.User.getTrackedEvents();
        Object[] event = tracked.get(tracked.size() - 1);
        assertEquals("booked", event[0]);
        assertEquals("room", event[1]);
        Map<?, ?> data = (Map<?, ?>) event[2];
        assertEquals("4B", data.get("room"));
        assertEquals(3.7, data.get("people"));
        assertEquals(true, data.get("paid"));
        assertEquals(3, data.size());
    }

    @Test
    public void installationIdStaysAndThereIsNoPushToken() {
        TestApp.start();
        BatchModule batch = TestApp.module(BatchModule.class);
        PromiseImpl first = new PromiseImpl();
        PromiseImpl second = new PromiseImpl();
        PromiseImpl token = new PromiseImpl();
        // Two reads give the same non-null id; the push token promise resolves with null rather
        // than being rejected.
        batch.getInstallationId(first);
        batch.getInstallationId(second);
        batch.getLastKnownPushToken(token);

        assertNotNull(first.value);
        assertEquals(first.value, second.value);
        assertTrue(token.resolved);
        assertNull(token.value);
    }

    /**
     * Delivers a push with title, msg and a com.batch payload, then returns the notification
     * posted under the id that deliver gives back.
     */
    private Notification deliver(String title, String msg) {
        Bundle extras = new Bundle();
        extras.putString("title", title);
        extras.putString("msg", msg);
        extras.putString("com.batch", "{\"i\":\"push1\"}");
        int id = Batch.Push.deliver(app, extras);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void pushesReachTheListenerAndCanBeSwipedAway() {
        TestApp.start();
        BatchModule batch = TestApp.module(BatchModule.class);
        start(batch, "batchApiKey", "KEY1");
        batch.startNotificationsListener();
        Notification heard = deliver("Lift", "Back in service");

        // The first event carries the push's title and msg, the raw com.batch JSON under batch,
        // and an id.
        ReadableMap event = (ReadableMap) events("BATCH_MODULE_EVENT").get(0);
        assertEquals("Lift", event.getString("title"));
        assertEquals("Back in service", event.getString("msg"));
        assertEquals("{\"i\":\"push1\"}", event.getString("batch"));
        assertTrue(event.hasKey("id"));
        // The notification is not marked ongoing, so the user can swipe it away.
        assertEquals(0, heard.flags & Notification.FLAG_ONGOING_EVENT);

        // After the listener stops, a push is still posted but sends no event, so the count stays
        // at one.
        batch.stopNotificationsListener();
        Notification unheard = deliver("Lift", "Out of service");
        assertEquals(1, events("BATCH_MODULE_EVENT").size());
        assertEquals(0, unheard.flags & Notification.FLAG_ONGOING_EVENT);
    }
}
