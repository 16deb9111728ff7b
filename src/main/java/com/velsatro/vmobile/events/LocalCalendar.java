/*
 * Manages one device calendar through the Android CalendarContract provider.
 * getAvaliableCalendarId finds or creates the calendar and stores its id in shared preferences,
 * and the other methods take that id to list, add or delete events or to drop the calendar.
 * Calendar writes and event deletes go through asSyncAdapter, which marks the caller as the sync
 * adapter of a local account named after the app. addEvent, by contrast, inserts through the plain
 * events Uri. Callers get the id first and pass it on; each method queries the provider anew and
 * keeps no state beyond the context and the saved preference.
 */
package com.velsatro.vmobile.events;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.helper.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The app's own local calendar on the device, holding the school events the user synced. Its id is
 * kept in the preference Constant.SharedPreferences.LOCAL_CALENDAR_ID.
 */
public class LocalCalendar {

    /**
     * Used for string resources, preferences and the ContentResolver in every method.
     */
    private final Context context;

    public LocalCalendar(Context context) {
        this.context = context;
    }

    /**
     * The app name serves as account name, calendar name, display name and owner, so the
     * sync-adapter Uri and the created calendar refer to the same account.
     */
    private String getAccountName() {
        return context.getString(R.string.app_name);
    }

    /**
     * Adds CALLER_IS_SYNCADAPTER=true with the local account name and type. The provider only lets
     * sync adapters create calendars, and sync-adapter deletes remove rows outright instead of
     * marking them deleted.
     */
    private Uri asSyncAdapter(Uri uri) {
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, getAccountName())
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
    }

    /**
     * Returns the saved calendar id while that calendar still exists; otherwise creates the local
     * calendar and saves its id.
     */
    public String getAvaliableCalendarId() throws Exception {
        String prefsName = context.getString(R.string.shared_prefs_name);
        // A null result means no id was ever saved, which skips the lookup and goes straight to
        // creating a calendar.
        String calendarId = SharedPreferencesHelper.read(context, prefsName, Constant.SharedPreferences.LOCAL_CALENDAR_ID, null);

        if (calendarId != null) {
            // Checks that the saved id still names a row, since the calendar can be removed
            // outside this class; e.g. a saved "12" with no matching row falls through to
            // creation.
            Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID},
                    CalendarContract.Calendars._ID + " = ?", new String[]{calendarId}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return calendarId;
                    }
                } finally {
                    // Closed in finally so the early return does not leak the cursor.
                    cursor.close();
                }
            }
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, getAccountName());
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, getAccountName());
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, getAccountName());
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, getAccountName());
        // VISIBLE and SYNC_EVENTS set to 1 make the calendar shown in calendar apps and its events
        // stored on the device.
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        // Takes the device's time zone at creation time only.
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());

        // Inserted through the sync-adapter Uri because plain inserts into Calendars are refused.
        Uri uri = context.getContentResolver().insert(asSyncAdapter(CalendarContract.Calendars.CONTENT_URI), values);
        // A null Uri means the provider stored nothing; throwing here keeps an unusable id from
        // being saved.
        if (uri == null) {
            throw new Exception("Não foi possível criar o calendário.");
        }

        // parseId reads the trailing path segment of the returned Uri, e.g. .../calendars/7 gives
        // 7, stored as the string "7" to match the preference.
        calendarId = String.valueOf(ContentUris.parseId(uri));
        SharedPreferencesHelper.write(context, prefsName, Constant.SharedPreferences.LOCAL_CALENDAR_ID, calendarId);
        return calendarId;
    }

    /**
     * Start, end and title of every event in the calendar.
     */
    public List<ContentValues> getAllEvents(String calendarId) {
        // An empty list is returned when the cursor is null or the calendar has no events.
        List<ContentValues> events = new ArrayList<ContentValues>();
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.TITLE},
                CalendarContract.Events.CALENDAR_ID + " = ?", new String[]{calendarId}, null);
        if (cursor != null) {
            try {
                // Columns are read by position in the projection's order (id, start, end, title),
                // so changing the projection means shifting these indexes.
                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    // Keys reuse the CalendarContract column names, so callers read e.g.
                    // values.getAsLong(Events.DTSTART).
                    values.put(CalendarContract.Events._ID, cursor.getLong(0));
                    values.put(CalendarContract.Events.DTSTART, cursor.getLong(1));
                    values.put(CalendarContract.Events.DTEND, cursor.getLong(2));
                    values.put(CalendarContract.Events.TITLE, cursor.getString(3));
                    events.add(values);
                }
            } finally {
                cursor.close();
            }
        }
        return events;
    }

    /**
     * A sync-adapter delete removes every event of the calendar from the provider at once rather
     * than flagging them as deleted.
     */
    public void deleteAllEvents(String calendarId) {
        context.getContentResolver().delete(asSyncAdapter(CalendarContract.Events.CONTENT_URI),
                CalendarContract.Events.CALENDAR_ID + " = ?", new String[]{calendarId});
    }

    /**
     * Inserts the event and an alert the given number of minutes before it starts.
     */
    public void addEvent(ContentValues values, int reminderMinutes) throws Exception {
        // values must carry the fields the provider requires for an event, such as the calendar
        // id, start and time zone; this method adds none of them.
        Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        if (uri == null) {
            throw new Exception("Não foi possível adicionar o evento.");
        }

        ContentValues reminder = new ContentValues();
        // The reminder points at the new event's id parsed from the returned Uri, so it can only
        // be inserted after the event.
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(uri));
        // E.g. reminderMinutes 30 with METHOD_ALERT shows an alert half an hour before DTSTART.
        reminder.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }

    /**
     * Removes the calendar and forgets its id.
     */
    public void deleteCalendar(String calendarId) {
        // Removed through the sync-adapter Uri, the same way the calendar was created.
        context.getContentResolver().delete(asSyncAdapter(CalendarContract.Calendars.CONTENT_URI),
                CalendarContract.Calendars._ID + " = ?", new String[]{calendarId});
        // Clearing the preference after the delete makes the next getAvaliableCalendarId create a
        // fresh calendar instead of looking up a stale id.
        SharedPreferencesHelper.write(context, context.getString(R.string.shared_prefs_name), Constant.SharedPreferences.LOCAL_CALENDAR_ID, null);
    }
}
