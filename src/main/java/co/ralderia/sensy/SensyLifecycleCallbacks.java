/*
 * Declares the callbacks the SDK makes into its host app. They cover showing UI (FAQ, media
 * detail, guide, toast, video, search and view intents), reporting device and network events (push
 * token, reminders, location), remote control and channel switching, app indexing, and
 * before-and-after notifications when the TV or AC configuration changes.
 */
package co.ralderia.sensy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.speech.tts.TextToSpeech;

import co.ralderia.sensy.api.data.EPG;
import co.ralderia.sensy.data.ChatActionMeta;
import co.ralderia.sensy.data.EpisodeDetails;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Only method signatures are declared here, so what each callback does, and on which thread, is up
 * to the implementing class.
 */
interface SensyLifecycleCallbacks {
    void startRemoteTroubleshootingFlow(String remoteId);

    void postSettingsUpdated();

    void sendPushToken();

    /**
     * The trailing int is named searchId here; callers must pass arguments in this exact order.
     */
    Intent createSearchIntent(Activity currentActivity, String episodeId, String title, String description, int searchId);

    void createSupportConversation(String where);

    boolean canShowTroubleshootingFlow();

    boolean isSDK();

    Intent createBaseViewIntent(Context cnx);

    void showSingleFAQ(Activity a, String category);

    void showVoiceFAQ();

    void showMediaDetail(String title, String type, ChatActionMeta actionMeta);

    void displayEPG(EPG epg, TextToSpeech mSpeech, String enter_a_channel_name_or_number);

    void showToast(String message);

    void showYoutubeUrl(String videoUrl);

    boolean isTVInputsRowEnabled();

    boolean isTVSettingsEnabled();

    /**
     * The three IDs are boxed Integer values, so an implementation must allow for null in any of
     * them.
     */
    void saveTelevisionConfiguration(String providerId, Integer brandID, Integer irBrandId, Integer selectedInputNumber);

    void setTvInputSource(String code);

    Location getLastKnownLocation();

    void pushTokenGenerated(String token);

    void reminderTriggered(EpisodeDetails episodeDetails);

    boolean supportsAlternateSwitch();

    /**
     * Returns a boolean, unlike showPlatformChannelSwitchMessage, so a caller can tell whether the
     * alternate switch was done.
     */
    boolean alternateSwitchChannel(String number);

    void showPlatformChannelSwitchMessage(String num);

    boolean irManagerCreated();

    void televisionConfigurationChanged();

    void appIndexStart(GoogleApiClient client, Action action);

    void appIndexEnd(GoogleApiClient client, Action action);

    /**
     * Each configuration has a changing and a changed hook: AC here and on the next method, TV on
     * televisionConfigurationChanging and televisionConfigurationChanged.
     */
    void acConfigurationChanged();

    void acConfigurationChanging();

    void televisionConfigurationChanging();

    void offlineDataWasUpdated();
}
