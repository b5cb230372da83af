/*
 * Default SDK-side handler for activity lifecycle callbacks, host callbacks and the IR manager
 * callback. One instance is stored statically through setManager and read through get. It tracks
 * the resumed Activity, which isAppVisible and getCurrentActivity rely on, and ties IR manager
 * resume and pause to activity changes. Most host callbacks do nothing or return fixed defaults; a
 * few delegate to Backend, AppUtils or WifiRemoteHost, or launch EPGSearchActivity. The protected
 * hooks and shouldDropBluetoothConnection are the points a subclass can override.
 */
package co.ralderia.sensy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import co.ralderia.sensy.api.data.EPG;
import co.ralderia.sensy.data.ChatActionMeta;
import co.ralderia.sensy.data.EpisodeDetails;
import co.ralderia.sensy.data.ProgramListing;
import co.ralderia.sensy.infrared.IRManager;
import co.ralderia.sensy.infrared.RemoteManager;
import co.ralderia.sensy.infrared.wifi.WifiRemoteHost;
import co.ralderia.sensy.view.EPGSearchActivity;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.common.api.GoogleApiClient;

public class SdkLifecycleManager implements Application.ActivityLifecycleCallbacks, SensyLifecycleCallbacks,
                                            IRManager.IRManagerCallback {

    private Activity currentActivity;

    /**
     * get returns null until setManager runs, and getCurrentActivity dereferences get(), so
     * setManager must be called first.
     */
    private static SdkLifecycleManager lifecycleManager;

    public static SdkLifecycleManager get() {
        return lifecycleManager;
    }

    public static void setManager(SdkLifecycleManager manager) {
        lifecycleManager = manager;
    }

    public static Activity getCurrentActivity() {
        return get().currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Set before the hook, so code run from activityWasResumed already sees the new activity
        // as current.
        this.currentActivity = activity;
        activityWasResumed(activity);
    }
    protected void activityWasResumed(Activity activity) { 

        // Restores the saved remotes before telling the IR manager the activity resumed.
        RemoteManager.restoreRemotesFromUserAccount();
        SensySDK.getIrManager().activityResumed();
    }




    @Override
    public void onActivityPaused(Activity activity) {
        // A pause from an activity that is no longer current is ignored, e.g. a late pause of A
        // after B has already resumed.
        if (this.currentActivity == activity) {
            this.currentActivity = null;
            activityWasPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Also runs when currentActivity is already null, so the usual pause-then-stop of the same
        // activity still reaches activityWasStoppped.
        if (this.currentActivity == null || this.currentActivity == activity) {
            this.currentActivity = null;
            activityWasStoppped(activity);
        }
    }

    protected void activityWasStoppped(Activity activity) { }




    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }



    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    protected void activityWasPaused(Activity activity) {
        // Passes the overridable answer on to the IR manager; by default the Bluetooth connection
        // is dropped on every pause.
        SensySDK.getIrManager().activityPaused(shouldDropBluetoothConnection());
    }

    protected boolean shouldDropBluetoothConnection() {
        return true;
    }

    @Override
    public void reminderTriggered(EpisodeDetails details) {

    }

    @Override
    public void postSettingsUpdated() {
        Backend.favoritesManager.updateFavorites();
    }

    @Override
    public void showMediaDetail(String mediaId, String source, ChatActionMeta meta) {

    }


    @Override
    public void displayEPG(EPG epg, TextToSpeech speech, String source) {

        String action = "ACTION_DISPLAY_EPG";
        Intent epgIntent = null;
        // The intent targets EPGSearchActivity explicitly; FLAG_ACTIVITY_NEW_TASK is needed
        // because it is started from the application Context, not from an Activity.
        epgIntent = new Intent(action);
        epgIntent.setClass(SensySDK.getContext(), EPGSearchActivity.class);
        epgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The EPG is converted to a ProgramListing and passed as an extra, with the referrer fixed
        // to "Chatbot" and position 0.
        ProgramListing pm = ProgramListing.from(epg);
        epgIntent.putExtra("PROGRAM_LISTING", pm);
        epgIntent.putExtra("referrer", "Chatbot");
        epgIntent.putExtra("action", "");
        epgIntent.putExtra("position", 0);
        SensySDK.getContext().startActivity(epgIntent);
    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void showYoutubeUrl(String youtubeUrl) {
        WifiRemoteHost.handleURLDefault(youtubeUrl);
    }

    @Override
    public void saveTelevisionConfiguration(String remote, Integer hash, Integer provider, Integer type) {
        AppUtils.storeRemoteControlInfo(remote, hash, provider, type);
    }

    @Override
    public void showSingleFAQ(Activity activity, String faqText) {

    }

    @Override
    public void showVoiceFAQ() {

    }

    @Override
    public void createSupportConversation(String message) {

    }

    @Override
    public boolean isAppVisible() {
        // The app counts as visible only while a resumed activity is tracked.
        return getCurrentActivity() != null;
    }

    @Override
    public void notifyBLEStateChange() {

    }

    @Override
    public void refreshRemoteControl() {

    }

    @Override
    public void appIndexStart(GoogleApiClient client, Action action) {

    }

    @Override
    public void appIndexEnd(GoogleApiClient client, Action action) {

    }

    @Override
    public void sendPushToken() {

    }

    @Override
    public void pushTokenGenerated(String pushToken) {

    }

    @Override
    public Intent createBaseViewIntent(Context context) {
        // Always returns null after logging, so callers get no base view intent from the SDK.
        java.util.logging.Logger.getAnonymousLogger().info("VC: Creating Base View Intent (null) in SDKLifecycleManager");
        return null;
    }

    @Override
    public void notifyIsSwitchAvailableChanged() {

    }

    @Override
    public boolean isSDK() {
        return true;
    }

    @Override
    public Intent createSearchIntent(Activity currentActivity, String query, String referrer, String action, int pos) {
        Intent epgIntent = null;
        String epgAction = Intent.ACTION_SEARCH;
        epgIntent = new Intent(epgAction);
        epgIntent.setClass(SensySDK.getContext(), EPGSearchActivity.class);
        epgIntent.putExtra("query", query);
        epgIntent.putExtra("referrer", referrer);
        epgIntent.putExtra("action", action);
        epgIntent.putExtra("position", pos);
        return epgIntent;
    }

    @Override
    public boolean canShowTroubleshootingFlow() {
        return false;
    }

    @Override
    public void startRemoteTroubleshootingFlow(String type) {

    }

    @Override
    public boolean irManagerCreated() {
        return false;
    }

    @Override
    public boolean supportsAlternateSwitch() {
        return false;
    }

    @Override
    public boolean alternateSwitchChannel(String deeplink) {
        return false;
    }

    @Override
    public void setTvInputSource(String source) {

    }

    @Override
    public boolean isTVInputsRowEnabled() {
        return true;
    }

    @Override
    public void showPlatformChannelSwitchMessage(String message) {

    }

    @Override
    public void acConfigurationChanging() {

    }

    @Override
    public void acConfigurationChanged() {

    }

    @Override
    public void offlineDataWasUpdated() {

    }

    @Override
    public void showRemoteControlMessage(String message) {

    }

    @Override
    public void showAudioRemoteDialog(Runnable setupDone, Runnable setupNotDone) {
        // Always reports the audio remote setup as not done; setupDone is never run.
        setupNotDone.run();
    }

    @Override
    public boolean isTVSettingsEnabled() {
        return true;
    }

    @Override
    public void televisionConfigurationChanging() {

    }

    @Override
    public void televisionConfigurationChanged() {

    }

    @Override
    public Location getLastKnownLocation() {
        return null;
    }
}
