/*
 * Sends events and screen views to Google Analytics through one tracker built from the app_tracker
 * XML configuration. Every hit sent here carries the same three custom dimensions: device model in
 * slot 1, the IR manager's output path in slot 2 and the TV provider slug in slot 3. The user id
 * comes from Account when the object is built and again whenever updateUser is called, so
 * construction needs the SDK context that Account.get() uses.
 */
package co.ralderia.sensy;

import android.content.Context;
import android.os.Build;

import co.ralderia.sensy.data.TvProvider;
import co.ralderia.sensy.infrared.RemoteManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Wraps the Google Analytics tracker used by the SDK.
 */
public class Analytics {

    /**
     * Tracker for the application.
     */
    private Tracker tracker;


    public Analytics(Context context) {
        initTrackers(context);
    }

    /**
     * Initialize a new tracker.
     */
    private synchronized void initTrackers(Context context) {
        // updateUser writes to the tracker, so it can run only after the tracker is created.
        tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker);
        this.updateUser();
    }

    /**
     * Returns an empty string when RemoteManager has no TV provider.
     */
    String getTVProvider() {
        TvProvider tvProvider = RemoteManager.getTvProvider();
        return tvProvider != null ? tvProvider.slug : "";
    }

    /**
     * The sendEvent overloads differ only in whether they add a label, a value and the
     * non-interaction flag; each attaches the same three dimensions.
     */
    public void sendEvent(String category, String action) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setCustomDimension(1, Build.MODEL)
                .setCustomDimension(2, SensySDK.getIrManager().getOutputPath())
                .setCustomDimension(3, getTVProvider())
                .build());
    }

    public void sendEvent(String category, String action, long value) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setValue(value)
                .setCustomDimension(1, Build.MODEL)
                .setCustomDimension(2, SensySDK.getIrManager().getOutputPath())
                .setCustomDimension(3, getTVProvider())
                .build());
    }

    public void sendEvent(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(1, Build.MODEL)
                .setCustomDimension(2, SensySDK.getIrManager().getOutputPath())
                .setCustomDimension(3, getTVProvider())
                .build());
    }

    public void sendEvent(String category, String action, String label, long value) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .setCustomDimension(1, Build.MODEL)
                .setCustomDimension(2, SensySDK.getIrManager().getOutputPath())
                .setCustomDimension(3, getTVProvider())
                .build());
    }

    /**
     * nonInteractionHit marks the event as not caused by user interaction, so Google Analytics
     * leaves it out of interaction-based metrics such as bounce rate.
     */
    public void sendEvent(String category, String action, String label, long value, boolean nonInteractionHit) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .setNonInteraction(nonInteractionHit)
                .setCustomDimension(1, Build.MODEL)
                .setCustomDimension(2, SensySDK.getIrManager().getOutputPath())
                .setCustomDimension(3, getTVProvider())
                .build());
    }

    public void sendPageView(String name) {
        // The screen name is set on the tracker itself, so it also applies to later hits from this
        // tracker until changed.
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, Build.MODEL)
                .setCustomDimension(2, SensySDK.getIrManager().getOutputPath())
                .setCustomDimension(3, getTVProvider())
                .build());
    }

    /**
     * Sets the tracker's &uid field from the stored uid, or clears it with null when none is
     * stored; a value set this way applies to all later hits.
     */
    public void updateUser() {
        Account account = Account.get();

        if (account != null && account.getUid() != null) {
            tracker.set("&uid", Integer.toString(account.getUid()));
        } else {
            tracker.set("&uid", null);
        }
    }
}
