/*
 * Keeps the user's booked EPG programs and schedules a reminder alarm for each one. The booked
 * events live in a singleton TreeMap keyed by bookKey and are persisted in SharedPreferences as a
 * JSON array, under a key suffixed with the current lineupId. bookEvent schedules an RTC alarm
 * that broadcasts to EPGBookAlarmReceiver five minutes before the program starts, using a request
 * code drawn from a rotating counter in the range 0..MAX_ID. That id is stored in the event so
 * that cancelBooking can rebuild a matching PendingIntent. Events whose start time has passed are
 * dropped when the map is loaded.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.EPGEvent;
import com.xiaomi.mitv.phone.remotecontroller.notification.NotificationHelper;
import com.xiaomi.mitv.phone.remotecontroller.event.ProgramViewEvent;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.event.ActionEvents;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EPGBookManager {
    private static final String TAG = EPGBookManager.class.getCanonicalName();

    /**
     * EPGBookAlarmReceiver filters on this action, and cancelBooking must use the same value for
     * its PendingIntent to match the scheduled one.
     */
    public static String BOOK_ACTION = "com.xiaomi.mitv.phone.remotecontroller.book_program_action";
    public static String MSG_EXTRA = "msg";
    public static String PREFS_NAME = "epg_book_preference";
    public static String PREFS_ID_KEY = "epg_book_id";
    public static String PREFS_EVENTS_KEY = "epg_book_event_arr";

    private Context context;

    /**
     * The map is ordered by ascending bookKey, so lastKey() is the highest key, and that entry is
     * the one evicted when the map is full. Each key holds a single event.
     */
    public TreeMap<Long, EPGEvent> bookedEvents = new TreeMap<Long, EPGEvent>();

    private static EPGBookManager instance;

    private EPGBookManager(Context mContext) {
        context = mContext;
        loadBookedEvents();
    }

    /**
     * The first call builds the manager with the application context and loads the booked events
     * for the current lineup.
     */
    public static EPGBookManager getInstance() {
        if (instance == null) {
            instance = new EPGBookManager(XMRCApplication.getInstance().getApplicationContext());
        }
        return instance;
    }

    private static EPGEvent parseEvent(JSONObject eventObj) {
        EPGEvent event = new EPGEvent();
        event.parseFromJSONObject(eventObj);
        return event;
    }

    private void removeSavedEvents(String id) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        prefs.edit().remove(PREFS_EVENTS_KEY + "_" + id).commit();
    }

    /**
     * Reads the array stored for the current lineupId; when nothing is stored, the default "[]"
     * yields an empty map. startTime is in seconds and is scaled to milliseconds for the
     * comparison, so startTime 100 becomes 100000 ms. If parsing fails partway, the events parsed
     * so far are still kept.
     */
    private void loadBookedEvents() {
        // use local storage to persist booked event list
        ArrayList<EPGEvent> events = new ArrayList<EPGEvent>();
        long currTime = System.currentTimeMillis();

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        String savedBookEventsStr = prefs.getString(PREFS_EVENTS_KEY + "_" + DeviceModelManager.getInstance().lineupId, "[]");

        try {
            JSONArray eventArr = new JSONArray(savedBookEventsStr);
            for (int i = 0; i < eventArr.length(); i++) {
                JSONObject eventObj = eventArr.getJSONObject(i);
                EPGEvent event = parseEvent(eventObj);
                if (event.startTime * 1000L > currTime) {
                    // proceed only unexpired event
                    events.add(event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        bookedEvents.clear();
        for (EPGEvent event : events) {
            // If two saved events share a bookKey, the later one in the array replaces the earlier
            // one.
            bookedEvents.put(event.bookKey, event);
        }
    }

    private void reloadBookedEvents() {
        loadBookedEvents();
    }

    /**
     * Writes the map's values in key order and overwrites the entry for the current lineup.
     * commit() writes synchronously.
     */
    private void saveBookedEvents() {

        // use local storage to persist booked event list
        JSONArray eventArr = new JSONArray();
        for (EPGEvent event : bookedEvents.values()) {
            eventArr.put(event.getJSONObject());
        }

        new StringBuilder("saveBookedEventToPreference: ").append(eventArr.toString());
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        prefs.edit().putString(PREFS_EVENTS_KEY + "_" + DeviceModelManager.getInstance().lineupId, eventArr.toString()).commit();
    }

    private TreeMap<Long, EPGEvent> getBookedEvents() {

        return bookedEvents;
    }

    private void removeExpiredEvents() {
        long currTime = System.currentTimeMillis();
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // map.
        Iterator<Map.Entry<Long, EPGEvent>> iter = bookedEvents.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<Long, EPGEvent> entry = iter.next();
            if (entry.getValue().startTime * 1000L <= currTime) {
                iter.remove();
            }
        }
    }

    private void persistBookedEvents() {
        saveBookedEvents();
    }

    public final void bookEvent(EPGEvent event) {
        // An event with a negative bookKey is ignored, so no alarm, analytics event or save
        // happens for it.
        if (event.bookKey < 0) {
            return;
        }

        ProgramViewEvent programViewEvent = new ProgramViewEvent();
        programViewEvent.programId = event.program;
        Analytics2.dispatch(programViewEvent);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, EPGBookAlarmReceiver.class);
        i.setAction(BOOK_ACTION);

        String notification_str1 = context.getResources().getString(R.string.notification_str1);
        String notification_str2 = context.getResources().getString(R.string.notification_str2);
        // The message is assembled as channel + str1 + name + str2 and becomes the notification
        // text in the receiver.
        i.putExtra(MSG_EXTRA,  event.channel + notification_str1 + event.name + notification_str2);
        i.putExtra("PROGRAM_ID", event.program);
        i.putExtra("PROGRAM_POSTER", event.poster);
        i.putExtra("PROGRAM_NAME", event.name);
        i.putExtra("CHANNEL_NUMBER", event.number);
        i.putExtra("CHANNEL_NAME", event.channel);


        EPGEvent tailEvent = null;
        // Once the map holds more than MAX_ID entries, the highest-key entry is evicted; its alarm
        // is cancelled before an id is chosen, so that id can be reused.
        if (bookedEvents.size() > NotificationHelper.MAX_ID) {
            // remove last event if list is full
            tailEvent = bookedEvents.get(bookedEvents.lastKey());
            bookedEvents.remove(bookedEvents.lastKey());
            // cancelBooking also removes any other entries that share the evicted event's id,
            // dispatches an UnBooking event and saves the map.
            cancelBooking(tailEvent);
        }

        // The same id is stored in the event so cancelBooking can rebuild a matching
        // PendingIntent. Ids held by other booked events are skipped.
        int nextId = nextIntentId();
        // At most MAX_ID + 1 extra ids are drawn. For example, with the counter at 3 and ids 4 and
        // 5 already booked, the draws are 4, 5 and then 6. If every id is taken, the last id drawn
        // is used even though it is booked.
        for (int n = 0; n <= NotificationHelper.MAX_ID && isIntentIdBooked(nextId); n++) {
            nextId = nextIntentId();
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same id,
        // and set() then replaces the alarm already held for it.
        PendingIntent pi = PendingIntent.getBroadcast(context, nextId, i, PendingIntent.FLAG_UPDATE_CURRENT);

        event.bookedIntentId = nextId;  // update intent id in event

        bookedEvents.put(event.bookKey, event);

        Analytics2.dispatch(new ActionEvents.ClickEvent("Booking"));

        new StringBuilder("bookNotification time is:").append(EpgUtils.formatTime(event.startTime));
        // The trigger time is startTime in milliseconds minus 300000 ms. For startTime 1000 s, the
        // alarm fires at 700000 ms. RTC alarms do not wake the device, and a time that has already
        // passed fires at once.
        manager.set(AlarmManager.RTC, event.startTime * 1000L - 5 * 60 * 1000, pi);

        saveBookedEvents();
    }

    private boolean isIntentIdBooked(int id) {
        for (EPGEvent booked : bookedEvents.values()) {
            if (booked.bookedIntentId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the last id stored, adds one, and wraps to 0 after MAX_ID. The first call ever returns
     * 1, and a stored value of MAX_ID gives 0. The new value is stored back before it is returned,
     * so every caller advances the same sequence.
     */
    public final int nextIntentId() {
        int nextId = context.getSharedPreferences(PREFS_NAME, 0).getInt(PREFS_ID_KEY, 0) + 1;
        if (nextId > NotificationHelper.MAX_ID) {
            nextId = 0;
        }
        // put it back
        context.getSharedPreferences(PREFS_NAME, 0).edit().putInt(PREFS_ID_KEY, nextId).commit();

        return nextId;
    }

    public final void cancelBooking(EPGEvent event) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Extras are not part of PendingIntent matching, so the action, the component and the
        // request code are enough to cancel the alarm scheduled in bookEvent.
        Intent intent = new Intent(context, EPGBookAlarmReceiver.class);
        intent.setAction(BOOK_ACTION);
        // Need to cancel the PendingIntent, not the Intent; an event built afresh (-1) cancels the id booked for it
        int bookedId = event.bookedIntentId < 0 ? getBookedIntentId(event) : event.bookedIntentId;
        PendingIntent pIntent = PendingIntent.getBroadcast(context, bookedId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(pIntent);

        bookedEvents.remove(event.bookKey);
        if (bookedId >= 0) {
            // Any other booked event holding the same id shared the PendingIntent that was just
            // cancelled, so it is dropped as well.
            Iterator<EPGEvent> iter = bookedEvents.values().iterator();
            while (iter.hasNext()) {
                if (iter.next().bookedIntentId == bookedId) {
                    iter.remove();
                }
            }
        }
        // Resetting the id marks the event as unbooked, so a later cancel of the same object will
        // look the id up again.
        event.bookedIntentId = -1;

        Analytics2.dispatch(new ActionEvents.ClickEvent("UnBooking"));

        saveBookedEvents();
    }

    /**
     * Looks up the event by its own bookKey first. If that fails, it finds the channel by name, in
     * the map chosen by flagEnabled, and recomputes the key from startTime and the channel's
     * number. It returns -1 when neither lookup finds a stored event.
     */
    public final int getBookedIntentId(EPGEvent event) {

        EPGEvent storedEvent = bookedEvents.get(event.bookKey);
        if (storedEvent == null) {
            // we store and find by calculated book key, which may vary from stored event
            // retry with the key calculated from the channel's number
            ChannelManager channelManager = (ChannelManager) AppConfig.getEpgManager();
            String channelName = event.channel;
            // This is called before the name maps are read.
            channelManager.ensureChannelsLoaded();
            Channel channel;
            if (DeviceModelManager.getInstance().flagEnabled) {
                channel = channelManager.channelsByName.get(channelName);
            } else {
                channel = channelManager.tvChannelsByName.get(channelName);
            }
            if (channel != null) {
                storedEvent = bookedEvents.get(event.calculateBookKey(event.startTime, channel.number));
            }

            return storedEvent == null ? -1 : storedEvent.bookedIntentId;
        } else {
            return storedEvent.bookedIntentId;
        }

    }

}
