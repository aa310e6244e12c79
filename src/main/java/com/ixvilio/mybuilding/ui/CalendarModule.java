/*
 * Lets the JavaScript side open the device calendar's "new event" screen. startCalendar fills an
 * ACTION_INSERT intent with the event fields and hands it to the foreground activity, or shows a
 * toast if that is not possible. The promise is rejected only when a time string fails to parse;
 * otherwise it resolves with null.
 */
package com.ixvilio.mybuilding.ui;

import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.Toast;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ixvilio.mybuilding.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarModule extends ReactContextBaseJavaModule {
    public CalendarModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "CalendarModule";
    }

    @ReactMethod
    public void startCalendar(String title,
                              String description,
                              String lieu,
                              String start,
                              String end,
                              boolean fullDay,
                              Promise promise) {

        Intent intent = new Intent(Intent.ACTION_INSERT);
        // When start is null no extras are added at all, so the calendar app opens a blank insert
        // form; the title, description and location are only attached together with parsed times.
        if (start != null) {
            // Times are parsed in the device's default time zone, and getTime yields the epoch
            // milliseconds the begin and end extras expect.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
            try {
                Date startDate = sdf.parse(start);
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime());
            } catch (Throwable e) {
                // Each parse failure rejects and returns before any activity is started.
                promise.reject("Unable to parse start = " + start, e);
                return;
            }
            try {
                // A null end makes parse throw, which the Throwable catch turns into a rejection,
                // so end is required whenever start is given.
                Date endDate = sdf.parse(end);
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime());
            } catch (Throwable e) {
                promise.reject("Unable to parse end = " + end, e);
                return;
            }
            if (fullDay) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
            }

            intent.putExtra(CalendarContract.Events.TITLE, title);
            if (description != null) {
                intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
            }
            if (lieu != null) {
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, lieu);
            }
        }
        intent.setType("vnd.android.cursor.item/event");

        // Starting an intent with no handler would throw, and without a foreground activity there
        // is nothing to start from; either case falls back to a toast.
        if (intent.resolveActivity(getReactApplicationContext().getPackageManager()) != null &&
                getReactApplicationContext().getCurrentActivity() != null) {
            getReactApplicationContext().getCurrentActivity().startActivity(intent);
        } else {
            Toast.makeText(getReactApplicationContext(), R.string.error_adding_calendar, Toast.LENGTH_SHORT).show();
        }

        // Resolves in both branches, so the caller cannot tell the toast fallback from an opened
        // calendar.
        promise.resolve(null);
    }
}
