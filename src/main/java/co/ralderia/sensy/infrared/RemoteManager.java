/*
 * Keeps process-wide static state for the configured TV provider, the set-top box and TV remotes,
 * and the air-conditioner remote. It sends remote actions either to a usable Wi-Fi remote as JSON
 * chat messages or to the local remote controls and a registered handler. Configuration changes go
 * through changeTVConfiguration and changeACConfiguration. These fetch data from Backend
 * asynchronously and apply it only while their owner token still holds the matching change flag,
 * then store the ids in Account. restoreRemotesFromUserAccount reads those Account values back and
 * requests only the parts that differ from what is loaded. Channel and episode switching resolve a
 * channel code through the TvProvider and try the available paths in a fixed order, while also
 * updating a capped list of recent episodes, analytics and a backend switch record.
 */
package co.ralderia.sensy.infrared;

import android.location.Location;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import co.ralderia.sensy.ACRemoteManager;
import co.ralderia.sensy.Account;
import co.ralderia.sensy.AppUtils;
import co.ralderia.sensy.Backend;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SdkLifecycleManager;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.ActionsHelper;
import co.ralderia.sensy.api.Callback;
import co.ralderia.sensy.api.RetrofitError;
import co.ralderia.sensy.api.data.ACRemoteControlData;
import co.ralderia.sensy.api.data.ActionStatus;
import co.ralderia.sensy.api.data.ChatMessage;
import co.ralderia.sensy.api.data.EPGACManufacturer;
import co.ralderia.sensy.api.data.TVManufacturer;
import co.ralderia.sensy.api.data.TvInfo;
import co.ralderia.sensy.data.ACManufacturer;
import co.ralderia.sensy.data.ACRemote;
import co.ralderia.sensy.data.Channel;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.data.EpisodeDetails;
import co.ralderia.sensy.data.TVProviderSuggestions;
import co.ralderia.sensy.data.Television;
import co.ralderia.sensy.data.TvProvider;
import co.ralderia.sensy.events.ChannelChangedEvent;
import co.ralderia.sensy.events.RecentsUpdatedEvent;
import co.ralderia.sensy.events.RecognizedEpisodeEvent;
import co.ralderia.sensy.events.TVProviderSelectionRequestedEvent;
import co.ralderia.sensy.events.TVSetupRequestedEvent;
import co.ralderia.sensy.events.TvProviderChangedEvent;
import co.ralderia.sensy.infrared.wifi.WifiRemoteHost;
import co.ralderia.sensy.view.TVProviderSelectionAltFragment;
import co.ralderia.sensy.view.TVSetupFragment;

import com.google.gson.Gson;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every member is static, so the loaded configuration, listeners and recents are shared by all
 * callers in the process. The change flags and their owners are written only inside the
 * synchronized acquire and release methods.
 */
public class RemoteManager {
    /**
     * Held statically so the callbacks created in the show methods dismiss the same instance;
     * setTelevision resets tvSetupFragment whenever one has been shown.
     */
    static TVProviderSelectionAltFragment tvProviderSelectionFragment;
    static TVSetupFragment tvSetupFragment;
    protected static Logger LOGGER = new Logger(RemoteManager.class.getName());
    protected static RemoteControl tvRemoteControl;
    protected static RemoteControl stbRemoteControl;
    /**
     * True from an acquire until the matching owner releases it. A later acquire takes over
     * without waiting, so callbacks of earlier requests then fail their ownership check and do
     * nothing.
     */
    protected static boolean tvProviderChanging;
    protected static boolean acChanging;
    protected static Object tvProviderChangeOwner;
    protected static Object acChangeOwner;
    protected static TvInfo tvInfo = null;
    protected static TvProvider tvProvider = null;
    protected static TVManufacturer tvManufacturer = null;
    protected static ACManufacturer acManufacturer = null;
    protected static Integer acSubremoteID = null;
    protected static ACRemote acRemote = null;
    /**
     * Alternate STB sub-remote id now in effect, or null. The value -1 means the TV remote is used
     * as the alternate, as set in setTelevision and setSingleRemote; it is stored in the account
     * as tvSelectedRemote.
     */
    protected static Integer selectedRemote;
    public static ArrayList<WifiRemoteHost.DeviceConfig> availableWifiDevices=new ArrayList<>();
    /**
     * Host list from the last setWifiRemoteHosts call, used there to tell whether the new list
     * shares an IP with the previous one; setTvProviderBrand drops it.
     */
    public static ArrayList<WifiRemoteHost.DeviceConfig> currentWifiRemoteConfigs;
    /**
     * Most recent first and capped at 10 by addToRecents. It can still hold ended episodes until
     * the next addToRecents prunes them, which is why getRecents filters when reading.
     */
    protected static List<Episode> recents = new ArrayList<>();
    /**
     * The last local episode switch, compared by switchToEpisode to detect the same episode being
     * switched again within 5000 ms on the same provider.
     */
    static long lastSwitchTime = 0;
    static Episode lastSwitchedEpisode = null;
    static String lastUsedProvider = null;
    private static StbActionHandler stbActionHandler = null;
    public static Integer selectedBrandId=null;
    public static HashMap<Integer,String> preferredProviders=new HashMap<>();
    private static MicStateChangeListener micStateChangeListener;
    private static WifiRemoteStageChangeListener wifiRemoteStageChangeListener;
    /**
     * Overwrites any existing owner without checking it, so the newest change always wins, and
     * tells the lifecycle manager on each call that the TV configuration is changing.
     */
    protected static synchronized void acquireTvProviderChanging(Object owner) {
        tvProviderChanging = true;
        tvProviderChangeOwner = owner;
        SdkLifecycleManager.get().televisionConfigurationChanging();
    }

    /**
     * Same takeover rule as acquireTvProviderChanging, for the AC flag.
     */
    protected static synchronized void acquireACChanging(Object owner) {
        acChanging = true;
        acChangeOwner = owner;
        SdkLifecycleManager.get().acConfigurationChanging();
    }

    /**
     * Only the current owner can clear the flag, so a superseded request that finishes late cannot
     * end a newer change. The owner reference is kept, so ownsTvProviderChanging stays true for it
     * until another acquire.
     */
    private static synchronized void releaseTvProviderChanging(Object owner) {
        if (tvProviderChangeOwner == owner) {
            tvProviderChanging = false;
        }
    }

    /**
     * Same owner check as releaseTvProviderChanging, applied to the AC flag.
     */
    private static synchronized void releaseACChanging(Object owner) {
        if (acChangeOwner == owner) {
            acChanging = false;
        }
    }



    /**
     * Moves the episode to the front of recents and notifies listeners. Ended episodes, the same
     * episode id and other episodes of the same show are pruned before insertion, so the new show
     * appears only at the front.
     */
    public static void addToRecents(Episode episode, boolean isRecognition) {
        long millis = System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(millis);

        // Walks backwards so that remove(i) never shifts an entry not yet visited. An entry ends
        // at startsAt plus duration minutes, so one starting at 20:00 with duration 30 is dropped
        // once now is past 20:30.
        for (int i = recents.size() - 1; i >= 0; i--) {
            Episode r = recents.get(i);
            Calendar rTime = Calendar.getInstance();
            rTime.setTime(r.startsAt);
            rTime.add(Calendar.MINUTE, r.duration);
            if (rTime.getTimeInMillis() < now.getTimeInMillis()) {
                // Remove it
                recents.remove(i);
            } else {
                if (r.id == episode.id) {
                    // Remove it
                    recents.remove(i);
                }
            }
        }
        // Second pass drops other episodes of the same show id, whatever their episode id.
        for (int i = recents.size() - 1; i >= 0; i--) {
            if (recents.get(i).show.id == episode.show.id) {
                recents.remove(i);
            }
        }
        recents.add(0, episode);
        // With 10 kept entries and the new one prepended there are 11, so the last, oldest entry
        // is removed.
        while (recents.size() > 10) {
            recents.remove(recents.size() - 1);
        }
        // A recognition posts only RecognizedEpisodeEvent with full details; any other add posts
        // RecentsUpdatedEvent.
        if (isRecognition) {
            EpisodeDetails details = new EpisodeDetails(episode);
            SensySDK.getEventBus().post(new RecognizedEpisodeEvent(details));
        } else {
            SensySDK.getEventBus().post(new RecentsUpdatedEvent());
        }
    }


    /**
     * True only when a provider is loaded and it maps the channel id to a code.
     */
    public static boolean canSwitchToChannel(int channelId) {
        String code = getChannelCode(channelId);
        return code != null;
    }

    /**
     * Sends the new AC manufacturer or sub-remote to a usable Wi-Fi remote when not on the TV
     * platform. It then fetches the manufacturer from Backend and, if this call still owns the AC
     * change, stores it and its id. A non-null selectedACRemote starts a second fetch for remote
     * data; a null one clears acRemote, acSubremoteID and the stored remote id.
     */
    public static void changeACConfiguration(final Integer manufacturerId, final Integer selectedACRemote, String referrer, final Runnable onChanged){
        IRManager manager=IRManager.getInstance();
        if(manager.isWifiUsable() && !SensySDK.isTVPlatform) {
            ChatMessage message=new ChatMessage();
            // The manufacturer takes priority: when both ids are given only AC_CONFIG is sent, and
            // AC_SUBREMOTE_CONFIG goes out only when the manufacturer is null and a remote id is
            // present.
            if (manufacturerId != null) {

                message.actionType="AC_CONFIG";
                message.actionId=String.valueOf(manufacturerId);
                Gson parser=new Gson();
                String jsonified_data = parser.toJson(new co.ralderia.sensy.data.ChatMessage(message));
                LOGGER.info("JSONIFIED DATA: " + jsonified_data);
                IRManager.getInstance().handOffJSON(jsonified_data);
            } else {
                if (selectedACRemote != null) {
                    message.actionType="AC_SUBREMOTE_CONFIG";
                    message.actionId=String.valueOf(selectedACRemote);
                    Gson parser=new Gson();
                    String jsonified_data = parser.toJson(new co.ralderia.sensy.data.ChatMessage(message));
                    LOGGER.info("JSONIFIED DATA: " + jsonified_data);
                    IRManager.getInstance().handOffJSON(jsonified_data);
                }
            }
        }
        // A fresh object per call serves as the owner token; the callbacks compare it by identity
        // to ignore results that a newer change has overtaken.
        final Object ownerTag = new Object();
        acquireACChanging(ownerTag);
        final boolean isNewReferrer;
        if (referrer == null || referrer.trim().isEmpty()) {
            referrer = null;
            isNewReferrer = false;
        } else {
            isNewReferrer = true;
        }

        {
            // With no manufacturer passed, the loaded acManufacturer is reused so a sub-remote can
            // be applied to it; with neither, nothing is fetched and only an error is logged.
            Integer manufacturerToUse;
            if (manufacturerId != null) {
                manufacturerToUse = manufacturerId;
            } else {
                if (acManufacturer != null) {
                    manufacturerToUse = acManufacturer.id;
                } else {
                    manufacturerToUse = null;
                }
            }
            if(manufacturerToUse != null) {
                Backend.getACManufacturer(Integer.valueOf(manufacturerToUse.toString()), new Callback<EPGACManufacturer>() {
                    @Override
                    public void success(EPGACManufacturer epgACManufacturer, Response apiResponse) {
                        // Results for a superseded call are dropped entirely, including onChanged.
                        if (ownsACChanging(ownerTag)) {
                            acManufacturer=new ACManufacturer(epgACManufacturer);
                            LOGGER.info("DB0: ACManufacturer Set to something new through AddACInfo due to new ACMan");
                            setACManufacturerUserAccount(acManufacturer.id);
                            SdkLifecycleManager.get().acConfigurationChanged();
                            final boolean hasSelectedRemote = selectedACRemote != null;
                            if (hasSelectedRemote) {
                                // The flag is released and onChanged runs right after this request
                                // starts, so neither waits for the remote data to arrive.
                                Backend.getACRemoteControlData(Integer.toString(selectedACRemote), new Callback<ACRemoteControlData>() {
                                    @Override
                                    public void success(ACRemoteControlData remoteControlData, Response response) {
                                        LOGGER.info("Got remote control data for AC");
                                        acRemote=new ACRemote(remoteControlData);
                                        ACRemoteManager.updateAllForRemote(acRemote);
                                        LOGGER.info("DB0: ACRemote Set to New Remote through AddACInfo due to new selectedACRemote");
                                        acSubremoteID=acRemote.id;
                                        LOGGER.info("DB0: ACSubremoteID Set to new ID through AddACInfo due to new selectedACRemote");
                                        LOGGER.info("SETTING REMOTE TO USER ACCOUNT");
                                        setACRemoteUserAccount(acRemote.id);
                                        SdkLifecycleManager.get().acConfigurationChanged();
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        LOGGER.info("No remote control data");
                                    }
                                });

                            }else{
                                // With no remote chosen, the previous sub-remote is cleared in
                                // memory and in the account, so a manufacturer change on its own
                                // also drops the old remote.
                                acSubremoteID=null;
                                LOGGER.info("DB0: ACSubremoteID Set to Null through AddACInfo due to new ACMan");
                                acRemote=null;
                                LOGGER.info("DB0: ACRemote Set to Null through AddACInfo due to new ACMan");
                                SdkLifecycleManager.get().acConfigurationChanged();
                                setACRemoteUserAccount(null);
                            }
                            releaseACChanging(ownerTag);
                            if (onChanged != null) {
                                onChanged.run();
                            }


                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the flag is released, but onChanged is not run and the loaded
                        // AC state stays as it was.
                        if (ownsACChanging(ownerTag)) {
                            releaseACChanging(ownerTag);
                        }

                    }
                });
            }else{
                LOGGER.error("DB0: SOMETHING IS WRONG! IT IS TRYING TO SET SUBREMOTE WITH NO ACMANUFACTURER SET");
            }
        }
    }

    /**
     * Overload that lets the change reach the Wi-Fi remote.
     */
    public static void changeTVConfiguration(final String provider, final Integer tvManufacturerId, final Integer selectedRemoteId, String referrer, final Runnable onChanged) {
        changeTVConfiguration(provider, tvManufacturerId, selectedRemoteId, false, referrer, onChanged);
    }


    /**
     * Sends at most one Wi-Fi message, then asks Backend for a Television matching the provider,
     * manufacturer and sub-remote. On success it applies only the requested parts through
     * setTelevision.
     */
    public static void changeTVConfiguration(final String provider, final Integer tvManufacturerId, final Integer selectedRemoteId, boolean dontSendToWifiRemote, String referrer, final Runnable onChanged) {
        LOGGER.info(String.format(Locale.getDefault(), SensySDK.getString(R.string.log_change_tv_config), provider, tvManufacturerId, selectedRemoteId, referrer));
        IRManager manager=IRManager.getInstance();
        if(manager.isWifiUsable() && !SensySDK.isTVPlatform && !dontSendToWifiRemote) {
            ChatMessage message=new ChatMessage();
            // Only one action is sent, in this priority: TV manufacturer, then provider slug, then
            // sub-remote id. For example, a provider slug together with manufacturer 7 sends only
            // SET_TV with id 7.
            if (tvManufacturerId != null) {
                message.actionType="SET_TV";
                message.actionId=String.valueOf(tvManufacturerId);
            } else {
                if (provider != null) {
                    message.actionType="SET_OPERATOR";
                    message.actionId=provider;
                } else {
                    if (selectedRemoteId != null) {
                        message.actionType="SET_OPERATOR_SUB_REMOTE";
                        message.actionId=selectedRemoteId.toString();
                    }
                }
            }
            Gson parser=new Gson();
            co.ralderia.sensy.data.ChatMessage message_obj=new co.ralderia.sensy.data.ChatMessage(message);
            String jsonified_data = parser.toJson(message_obj);
            LOGGER.info("JSONIFIED DATA: " + jsonified_data);
            IRManager.getInstance().handOffJSON(jsonified_data);
            IRManager.getInstance().updateWifiRemoteStatus();
        }
        final Object ownerTag = new Object();
        acquireTvProviderChanging(ownerTag);
        final boolean isNewReferrer;
        // A non-blank referrer marks a reported change: it enables the TVProviderSet analytics
        // event and is passed as saveConfiguration to setTelevision.
        if (referrer == null || referrer.trim().isEmpty()) {
            isNewReferrer = false;
        } else {
            isNewReferrer = true;
        }
        Backend.getTelevision(provider, tvManufacturerId, selectedRemoteId, new Callback<Television>() {
            @Override
            public void success(Television television, Response response) {
                if (ownsTvProviderChanging(ownerTag)) {
                    boolean hasProvider = provider != null;
                    boolean hasTvManufacturerId = tvManufacturerId != null;
                    if (isNewReferrer && hasProvider) {
                        SensySDK.getAnalytics().sendEvent(referrer, "TVProviderSet", provider);
                    }
                    // tvInfo is never replaced here. The provider and STB part is applied only
                    // when a slug was passed, and the TV part only when a manufacturer id was, so
                    // setTvProvider leaves the TV remote untouched.
                    setTelevision(television, false, hasProvider, hasTvManufacturerId, isNewReferrer);
                    // The lifecycle is notified before the flag is released, and onChanged runs
                    // last, after the state and account are updated.
                    SdkLifecycleManager.get().televisionConfigurationChanged();
                    releaseTvProviderChanging(ownerTag);
                    if (onChanged != null) {
                        onChanged.run();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Unlike the AC path, onChanged still runs on failure, so callers see completion
                // either way while the loaded state stays as it was.
                if (ownsTvProviderChanging(ownerTag)) {
                    releaseTvProviderChanging(ownerTag);
                    if (onChanged != null) {
                        onChanged.run();
                    }
                }
            }
        });
    }

    public static void clearRecents() {
        if (recents != null) {
            recents.clear();
        }
    }

    /**
     * The TV remote is used whenever one is loaded; the STB remote only when there is no TV
     * remote. ensureVolumeUnmute follows the same order.
     */
    public static void ensureVolumeMute() {
        if (tvRemoteControl != null) {
            tvRemoteControl.ensureVolumeMute();
        }else if(stbRemoteControl!=null){
            stbRemoteControl.ensureVolumeMute();
        }
    }

    public static void ensureVolumeUnmute() {
        if (tvRemoteControl != null) {
            tvRemoteControl.ensureVolumeUnmute();
        }else if(stbRemoteControl!=null){
            stbRemoteControl.ensureVolumeUnmute();
        }
    }

    public static ACManufacturer getAcManufacturer() {
        return acManufacturer;
    }

    public static ACRemote getAcRemote() {
        return acRemote;
    }

    public static Integer getAcSubremoteID() {
        return acSubremoteID;
    }

    /**
     * Both lookups return null when no provider is loaded, so callers need no separate provider
     * check.
     */
    public static Channel getChannelByCode(String channelCode) {
        return tvProvider == null ? null : tvProvider.getChannel(channelCode);
    }

    public static String getChannelCode(int channelId) {
        return tvProvider == null ? null : tvProvider.getChannelCode(channelId);
    }

    /**
     * Returns null, not an empty list, when no provider is loaded.
     */
    public static ArrayList<Channel> getChannelsByPrefix(String prefix) {
        if (tvProvider == null) {
            return null;
        }
        return tvProvider.getChannels(prefix);
    }

    /**
     * A prefix with non-digit characters, or no provider, returns an empty list. Each matching
     * channel needs one Backend.getCurrentEpisode lookup, and channels with nothing on are left out.
     */
    public static ArrayList<Episode> getEpisodesByLCNPrefix(String lcnPrefix) {
        ArrayList<Episode> episodes = new ArrayList<>();
        if (TextUtils.isDigitsOnly(lcnPrefix) && getTvProvider() != null) {
            TvProvider provider = getTvProvider();
            Map<String, Channel> channelMap = provider.getChannelCodes();
            // An LCN equal to the prefix is held aside and put first. For example, prefix 1 with
            // codes 1, 12, 105 and 13 gives 1, then 12, 13 and 105.
            Episode exactEpisode = null;
            for (Map.Entry<String, Channel> entry : channelMap.entrySet()) {
                String lcn = entry.getKey();
                if (lcn.startsWith(lcnPrefix)) {
                    Channel channel = entry.getValue();
                    // Get what is on
                    Episode episode = Backend.getCurrentEpisode(channel.id);
                    if (episode != null) {
                        if (lcn.equals(lcnPrefix)) {
                            exactEpisode = episode;
                        } else {
                            episodes.add(episode);
                        }
                    }
                }
            }
            // Sorts by the code of each episode's channel: numerically when both are digits only,
            // so 9 comes before 10, and otherwise by string order.
            Collections.sort(episodes, new Comparator<Episode>() {
                @Override
                public int compare(Episode e1, Episode e2) {
                    String lcn1 = e1.channel.getCode();
                    String lcn2 = e2.channel.getCode();
                    if (TextUtils.isDigitsOnly(lcn1) && TextUtils.isDigitsOnly(lcn2)) {
                        return Integer.compare(Integer.valueOf(lcn1), Integer.valueOf(lcn2));
                    } else {
                        return lcn1.compareTo(lcn2);
                    }
                }
            });
            if (exactEpisode != null) {
                episodes.add(0, exactEpisode);
            }
        }
        return episodes;
    }

    /**
     * Returns a new list of entries whose end time is strictly after now, leaving recents
     * untouched. An entry ending exactly now is dropped here, though addToRecents would still keep
     * it.
     */
    public static List<Episode> getRecents() {
        long millis = System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(millis);

        List<Episode> filtered = new ArrayList<>();
        for (Episode r : recents) {
            Calendar rTime = Calendar.getInstance();
            rTime.setTime(r.startsAt);
            rTime.add(Calendar.MINUTE, r.duration);
            if (rTime.getTimeInMillis() > now.getTimeInMillis()) {
                filtered.add(r);
            }

        }

        return filtered;
    }

    /**
     * The brand comes from the tvProviderBrand account value, which setTvProviderBrand stores and
     * removeProvider clears.
     */
    public static Integer getSelectedBrandId(){
        Account userAccount = Account.get();
        return AppUtils.parseInt(userAccount.getValue("tvProviderBrand"));
    }

    public static RemoteControl getStbRemoteControl() {
        return stbRemoteControl;
    }

    public static TvInfo getTvInfo() {
        return tvInfo;
    }

    public static TVManufacturer getTvManufacturer() {
        return tvManufacturer;
    }

    public static TvProvider getTvProvider() {
        return tvProvider;
    }

    public static RemoteControl getTvRemoteControl() {
        return tvRemoteControl;
    }

    public static boolean isAcChanging() {
        return acChanging;
    }

    /**
     * Compares the IR manager's output path with the label Bluetooth LE.
     */
    public static boolean isBLEDevice(){
        IRManager iR = SensySDK.getIrManager();
        String outputPath = iR.getOutputPath();
        return(outputPath.equals("Bluetooth LE"));
    }

    /**
     * Matches by show id among the first three raw entries, which may include ended episodes.
     */
    public static boolean isInRecentThree(Episode episode) {
        boolean inRecents = false;
        int limit = Math.min(recents.size(), 3);
        for (int i = 0; i < limit; i++) {
            if (recents.get(i).show.id == episode.show.id) {
                inRecents = true;
                break;
            }
        }
        return inRecents;
    }

    /**
     * Unlike isInRecentThree, this matches by show title and scans every entry, ended ones
     * included.
     */
    public static boolean isInRecents(Episode episode) {
        boolean inRecents = false;
        for (int i = 0; i < recents.size(); i++) {
            if (recents.get(i).show.title.equals(episode.show.title)) {
                inRecents = true;
                break;
            }
        }
        return inRecents;
    }

    /**
     * All three must hold: IR support, a loaded provider, and an STB remote whose canSwitch is
     * true. The Wi-Fi path is not considered here.
     */
    public static boolean isSwitchAvailable() {
        boolean result = SensySDK.getIrManager().supportsIR();
        result = result && getTvProvider() != null;
        result = result && getStbRemoteControl() != null && getStbRemoteControl().canSwitch();
        return result;
    }

    public static boolean isTvProviderChanging() {
        return tvProviderChanging;
    }

    public static void notifyMicOff(){
        if(micStateChangeListener!=null){
            micStateChangeListener.notifyMicOff();
        }
    }

    public static void notifyMicOn(){
        if(micStateChangeListener!=null){
            micStateChangeListener.notifyMicOn();
        }
    }

    /**
     * This and the following on methods forward to the registered handler, or show a numbered
     * error message when none is set.
     */
    public static void onRemoteButtonClicked() {
        if (stbActionHandler != null) {
            stbActionHandler.onRemoteButtonClicked();
        } else {
            SensySDK.showMessage("Error 403: Handler not set");
        }
    }

    public static void onStbNotFound() {
        if (stbActionHandler != null) {
            stbActionHandler.onStbNotFound();
        } else {
            SensySDK.showMessage("Error 405: Handler not set");
        }
    }

    public static void onStbSwitchClicked() {
        if (stbActionHandler != null) {
            stbActionHandler.onStbSwitchClicked();
        } else {
            SensySDK.showMessage("Error 401: Handler not set");
        }
    }

    public static void onTVAppNotFound() {
        if (stbActionHandler != null) {
            stbActionHandler.onTVAppNotFound();
        }else {
            SensySDK.showMessage("Error 406: Handler not set");
        }
    }

    public static void onVoiceButtonClicked() {
        if (stbActionHandler != null) {
            stbActionHandler.onVoiceButtonClicked();
        } else {
            SensySDK.showMessage("Error 402: Handler not set");
        }
    }

    /**
     * Identity comparison against the token given to acquireACChanging.
     */
    protected static synchronized boolean ownsACChanging(Object owner) {
        return acChangeOwner == owner;
    }

    protected static synchronized boolean ownsTvProviderChanging(Object owner) {
        return tvProviderChangeOwner == owner;
    }

    /**
     * Requests the current provider slug, TV manufacturer and sub-remote again; nothing happens
     * when neither a provider nor a manufacturer is loaded. With no referrer, the result is not
     * saved through saveTelevisionConfiguration.
     */
    public static void reloadRemoteControl() {
        String provider = tvProvider != null ? tvProvider.slug : null;
        Integer manufacturerId = tvManufacturer != null ? tvManufacturer.id : null;
        Integer remote = selectedRemote;
        if (provider != null || manufacturerId != null) {
            changeTVConfiguration(provider, manufacturerId, remote, null, null);
        }

    }

    /**
     * Clears only the provider and its account keys; the STB and TV remotes stay loaded. The event
     * carries false, unlike the true posted by setTelevision.
     */
    private static void removeProvider(){
        LOGGER.info("Removing provider");
        Account userAccount = Account.get();
        tvProvider=null;
        userAccount.setValue("tvProvider", null);
        userAccount.setValue("tvProviderBrand", null);
        SensySDK.getEventBus().post(new TvProviderChangedEvent(false));
    }

    /**
     * Looks up a Television by location, brand and provider, and applies every part through
     * setTelevision(Television) without saving the configuration.
     */
    public static void restoreRemoteControl(String provider, Double latitude, Double longitude, Integer epgBrandId) {
        final Object ownerTag = new Object();
        acquireTvProviderChanging(ownerTag);
        Backend.findTelevision(latitude, longitude, epgBrandId, provider, new Callback<Television>() {
            @Override
            public void success(Television television, Response response) {
                if (ownsTvProviderChanging(ownerTag)) {
                    setTelevision(television);
                    releaseTvProviderChanging(ownerTag);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // No ownership check is needed here, because releaseTvProviderChanging ignores a
                // token that is not the owner.
                releaseTvProviderChanging(ownerTag);
            }
        });
    }

    /**
     * Compares each stored account value with what is loaded and nulls it when equal. The change
     * calls below therefore request only what differs, and are skipped entirely when nothing does.
     */
    public static void restoreRemotesFromUserAccount() {
        Account userAccount = Account.get();

        LOGGER.info("Restoring remotes from user account");
        String tvProvider = userAccount.getValue("tvProvider");
        LOGGER.info("Account.TVProvider value: " + tvProvider);
        // A blank stored slug counts as no provider.
        if (tvProvider != null && tvProvider.trim().length() == 0) {
            tvProvider = null;
        }
        // The provider counts as unchanged only when an STB remote is also loaded; otherwise the
        // same slug is requested again, which rebuilds the remote.
        if (RemoteManager.tvProvider != null && stbRemoteControl != null && tvProvider != null) {
            if (RemoteManager.tvProvider.slug.equals(tvProvider)) {
                tvProvider = null;
            }
        }

        Integer storedManufacturerId = null;

        String tvManIDValue = userAccount.getValue("tvManufacturer");
        if (tvManIDValue != null) {
            // A value that fails to parse is ignored and treated as absent, as are the other
            // numeric keys below.
            try {
                storedManufacturerId = Integer.parseInt(tvManIDValue);
            } catch (Exception ex) {
            }
        }
        if (tvManufacturer != null && storedManufacturerId != null) {
            if (tvManufacturer.id == storedManufacturerId) {
                storedManufacturerId = null;
            }
        }

        Integer selectedTVRemote = null;
        String selectedTVRemoteValue = userAccount.getValue("tvSelectedRemote");
        if (selectedTVRemoteValue != null) {
            try {
                selectedTVRemote = Integer.parseInt(selectedTVRemoteValue);
            } catch (Exception ex) {
            }
        }
        if (selectedRemote != null && selectedTVRemote != null) {
            if (selectedRemote.equals(selectedTVRemote)) {
                selectedTVRemote = null;
            }
        }

        Integer acManufacturerID=null;
        String ACManIDValue = userAccount.getValue("acManufacturerID");
        if (ACManIDValue != null) {
            try {
                LOGGER.info("IN RESTORE AC MANUFAC ACCOUNT");
                acManufacturerID = Integer.parseInt(ACManIDValue);
            } catch (Exception ex) {
            }
        }

        if(acManufacturerID!=null) {
            LOGGER.info("DB0: acManID: "+ acManufacturerID.toString() + " Application.acManufacturer = " + acManufacturer);
        }
        if(acManufacturer!=null) {
            LOGGER.info("DB0: Application.acManufacturer.ID = " + acManufacturer.id);
        }
        if (acManufacturer != null && acManufacturerID != null) {
            if (acManufacturer.id == acManufacturerID) {
                LOGGER.info("DB0: Setting ACManID to null since no change needed");
                acManufacturerID = null;
            }
        }

        Integer selectedAC = null;
        String selectedAcValue = userAccount.getValue("acSelectedRemote");
        if (selectedAcValue != null) {
            try {
                LOGGER.info("IN RESTORE AC REMOTE ACCOUNT");
                selectedAC = Integer.parseInt(selectedAcValue);
            } catch (Exception ex) {
            }
        }

        LOGGER.info("DB0: selectedAC: "+ selectedAC+" and Application.acSubremoteID = " + acSubremoteID);
        // The sub-remote is dropped only when the manufacturer is unchanged too.
        // changeACConfiguration with a manufacturer and a null sub-remote clears the remote, so
        // the sub-remote must be sent along with a new manufacturer.
        if (acSubremoteID != null && selectedAC != null) {
            if (acSubremoteID.equals(selectedAC) && acManufacturerID==null) {
                LOGGER.info("DB0: Setting selectedAC to null since no change needed");
                selectedAC = null;
            }
        }


        // Any differing TV value triggers one changeTVConfiguration, with the unchanged values
        // passed as null.
        if (tvProvider != null || storedManufacturerId != null || selectedTVRemote != null) {
            changeTVConfiguration(tvProvider, storedManufacturerId, selectedTVRemote, null, null);
        }
        if (acManufacturerID != null || selectedAC != null) {
            LOGGER.info("DB0: AddACInfo called from RestoreRemotesFromUserAccount with ACManID = " + acManufacturerID + " and selectedAC = " + selectedAC);
            changeACConfiguration(acManufacturerID, selectedAC, null, null);
        }
    }

    /**
     * With a usable Wi-Fi remote, and not on the TV platform, the LCN is sent as SWITCH_LCN and
     * success is returned at once without waiting for the device. Otherwise the STB remote
     * switches with its second argument true, or a not-configured error is returned.
     */
    public static ActionStatus sendChannelCode(String code) {
        ActionStatus actionStatus = null;
        IRManager manager=IRManager.getInstance();
        if(manager.isWifiUsable() && !SensySDK.isTVPlatform) {
            ChatMessage message=new ChatMessage();
            message.actionType="SWITCH_LCN";
            message.actionId=String.valueOf(code);
            Gson parser=new Gson();
            String jsonified_data = parser.toJson(new co.ralderia.sensy.data.ChatMessage(message));
            LOGGER.info("JSONIFIED DATA: " + jsonified_data);
            SensySDK.showChannelSwitchMessage(code);
            IRManager.getInstance().handOffJSON(jsonified_data);
            if(stbRemoteControl!=null){
                stbRemoteControl.vibrate();
            }
            return ActionStatus.success("Switching...");
        }else{
            if (stbRemoteControl != null) {
                SensySDK.showChannelSwitchMessage(code);
                actionStatus = stbRemoteControl.switchChannel(code, true);
            } else {
                actionStatus = ActionStatus.getErrorRemoteNotConfigured();
            }
        }
        return actionStatus;
    }

    public static void sendPower() {
        if (stbRemoteControl != null) {
            stbRemoteControl.sendPower();
        }
    }

    /**
     * The local fallback uses only the STB remote; with neither Wi-Fi nor an STB remote, the key
     * is silently dropped.
     */
    public static void sendStbKey(String key) {
        IRManager manager=IRManager.getInstance();
        if(manager.isWifiUsable() && !SensySDK.isTVPlatform){
            ChatMessage message = new ChatMessage();
            message.actionType="SEND_REMOTE_KEY";
            message.actionId= String.valueOf(key);
            Gson parser = new Gson();
            String jsonified_data = parser.toJson(new co.ralderia.sensy.data.ChatMessage(message));
            LOGGER.info("JSONIFIED DATA: " + jsonified_data);
            IRManager.getInstance().handOffJSON(jsonified_data);
            if(stbRemoteControl!=null){
                stbRemoteControl.vibrate();
            }
        }else {
            if (stbRemoteControl != null) {
                stbRemoteControl.sendKey(key);
            }
        }

    }

    /**
     * Volume keys go to the Wi-Fi remote as named keys. Locally the TV remote is preferred and the
     * STB remote is used only without one; mute and volume up below follow the same pattern.
     */
    public static void sendVolumeDown() {
        IRManager manager=IRManager.getInstance();
        if(manager.isWifiUsable() && !SensySDK.isTVPlatform){
            ChatMessage message = new ChatMessage();
            message.actionType="SEND_REMOTE_KEY";
            message.actionId="VOL DOWN";
            Gson parser = new Gson();
            String jsonified_data = parser.toJson(new co.ralderia.sensy.data.ChatMessage(message));
            LOGGER.info("JSONIFIED DATA: " + jsonified_data);
            IRManager.getInstance().handOffJSON(jsonified_data);
            if(stbRemoteControl!=null){
                stbRemoteControl.vibrate();
            }
        }else {
            if (tvRemoteControl != null) {
                tvRemoteControl.sendVolumeDown();
            } else if (stbRemoteControl != null) {
                stbRemoteControl.sendVolumeDown();
            }
        }
    }

    public static void sendVolumeMute() {
        IRManager manager=IRManager.getInstance();
        if(manager.isWifiUsable() && !SensySDK.isTVPlatform){
            ChatMessage message = new ChatMessage();
            message.actionType="SEND_REMOTE_KEY";
            message.actionId="VOL MUTE";
            Gson parser = new Gson();
            String jsonified_data = parser.toJson(new co.ralderia.sensy.data.ChatMessage(message));
            LOGGER.info("JSONIFIED DATA: " + jsonified_data);
            IRManager.getInstance().handOffJSON(jsonified_data);
            if(stbRemoteControl!=null){
                stbRemoteControl.vibrate();
            }
        }else {
            if (tvRemoteControl != null) {
                tvRemoteControl.sendVolumeMute();
            } else if (stbRemoteControl != null) {
                stbRemoteControl.sendVolumeMute();
            }
        }
    }

    public static void sendVolumeUp() {
        IRManager manager=IRManager.getInstance();
        if(manager.isWifiUsable() && !SensySDK.isTVPlatform){
            ChatMessage message = new ChatMessage();
            message.actionType="SEND_REMOTE_KEY";
            message.actionId="VOL UP";
            Gson parser = new Gson();
            String jsonified_data = parser.toJson(new co.ralderia.sensy.data.ChatMessage(message));
            LOGGER.info("JSONIFIED DATA: " + jsonified_data);
            IRManager.getInstance().handOffJSON(jsonified_data);
            if(stbRemoteControl!=null){
                stbRemoteControl.vibrate();
            }
        }else {
            if (tvRemoteControl != null) {
                tvRemoteControl.sendVolumeUp();
            } else if (stbRemoteControl != null) {
                stbRemoteControl.sendVolumeUp();
            }
        }
    }

    /**
     * A null id removes the key rather than storing a value; restoreRemotesFromUserAccount reads
     * it back.
     */
    protected static void setACManufacturerUserAccount(Integer acManID){
        LOGGER.info("IN SETTING MANUFACTURER TO USER ACCOUNT");
        Account userAccount = Account.get();
        if (acManID != null) {
            userAccount.setValue("acManufacturerID", Integer.toString(acManID));
        } else {
            userAccount.removeValue("acManufacturerID");
        }
    }

    /**
     * Same null handling as setACManufacturerUserAccount, for the acSelectedRemote key.
     */
    protected static void setACRemoteUserAccount(Integer selectedACID){
        LOGGER.info("IN SETTING REMOTE TO USER ACCOUNT");
        Account userAccount = Account.get();
        if (selectedACID != null) {
            userAccount.setValue("acSelectedRemote", Integer.toString(selectedACID));

        } else {
            userAccount.removeValue("acSelectedRemote");
        }
    }

    public static void setMicStateChangeListener(MicStateChangeListener listener){
         micStateChangeListener=listener;
    }

    /**
     * Acts only when the new id differs from selectedRemote, with a null on exactly one side
     * counting as a difference. For example, 5 and 5, or null and null, do nothing.
     */
    public static void setSingleRemote(final Integer selectedRemoteId) {
        if (
                (selectedRemoteId != null || selectedRemote != null) &&
                        !(selectedRemoteId != null && selectedRemote != null && selectedRemoteId.equals(selectedRemote))) {
            if (stbRemoteControl == null) {
                LOGGER.info("STB Remote is null.. Failed to set subremote.");
                return;
            }
            // null clears the alternate, and -1 uses the TV remote as the alternate and needs one
            // loaded. Any other id is accepted only by an interleaved STB remote; otherwise the
            // method returns with nothing changed.
            if (selectedRemoteId == null) {
                stbRemoteControl.clearAlternateRemote();
            } else if (selectedRemoteId == -1) {
                if (tvRemoteControl == null) {
                    return;
                }
                stbRemoteControl.setAlternateRemote(-1, tvRemoteControl);
            } else if (stbRemoteControl.isInterleaved()) {
                InterleavedRemote remote = (InterleavedRemote) stbRemoteControl;
                remote.useSingleRemote(selectedRemoteId);
            } else {
                return;
            }

            // The stored id is read back from the remote rather than taken from the argument, so
            // the account holds what actually took effect.
            selectedRemote = stbRemoteControl.getAlternateRemoteID();
            Account userAccount = Account.get();
            if (selectedRemote == null) {
                userAccount.removeValue("tvSelectedRemote");
            } else {
                userAccount.setValue("tvSelectedRemote", selectedRemote.toString());
            }

            // Saving also needs a loaded provider, but the lifecycle manager is notified either
            // way.
            if (stbRemoteControl != null && tvProvider != null) {
                Integer manufacturerId = tvManufacturer != null ? tvManufacturer.id : null;
                SdkLifecycleManager.get().saveTelevisionConfiguration(tvProvider.slug, stbRemoteControl.id, manufacturerId, selectedRemote);
            }
            SdkLifecycleManager.get().televisionConfigurationChanged();
        }
    }

    public static void setStbActionHandler(StbActionHandler handler) {
        stbActionHandler = handler;
    }

    public static void setStbTitle(String title) {
        // Do nothing
    }

    /**
     * Applies every part without saving the configuration.
     */
    protected static void setTelevision(Television television) {
        setTelevision(television, true, true, true, false);

    }

    /**
     * Replaces the in-memory parts chosen by the flags, mirrors them into the account, and
     * optionally saves the configuration. On every call it posts TvProviderChangedEvent(true) and
     * resets a setup fragment that has been shown.
     */
    public static void setTelevision(Television television, boolean setTvInfo, boolean setProvider, boolean setTvManufacturer, boolean saveConfiguration) {
        if (setTvInfo) {
            tvInfo = television.tvInfo;
        }

        // The TV part runs before the provider part because the -1 alternate below reuses the
        // newly built tvRemoteControl.
        if (setTvManufacturer) {
            tvManufacturer = television.tvManufacturer;
            if (television.tvRemotes != null && television.tvRemotes.length > 0) {
                // 2: TV remote type
                tvRemoteControl = RemoteControl.create(2, RemoteControlData.from(television.tvRemotes));
            } else {
                tvRemoteControl = null;
            }
        }

        if (setProvider) {
            if (television.providerInfo != null) {
                tvProvider = new TvProvider(television.providerInfo);
            } else {
                tvProvider = null;
            }
            if (television.stbRemotes != null && television.stbRemotes.length > 0) {
                // 1: set-top box remote type
                stbRemoteControl = RemoteControl.create(1, RemoteControlData.from(television.stbRemotes));
                // selectedRemote is reset, then set again only when an alternate actually took
                // effect: an interleaved remote reporting isUsingAlternateRemote, or -1 with a TV
                // remote loaded. Every other case leaves it null.
                selectedRemote = null;
                if (television.selectedRemote != null) {
                    if (stbRemoteControl.isInterleaved() && television.selectedRemote != -1) {
                        InterleavedRemote remote = (InterleavedRemote) stbRemoteControl;
                        remote.useSingleRemote(television.selectedRemote);
                        if (remote.isUsingAlternateRemote()) {
                            selectedRemote = remote.getAlternateRemoteID();
                        }
                    } else if (tvRemoteControl != null && television.selectedRemote == -1) {
                        stbRemoteControl.setAlternateRemote(-1, tvRemoteControl);
                        selectedRemote = television.selectedRemote;
                    }
                }
            } else {
                stbRemoteControl = null;
            }
        }

        Account userAccount = Account.get();
        // Account keys are written only for the parts that were replaced, so a TV-only update
        // keeps the stored provider and sub-remote.
        if (setProvider) {
            if (tvProvider != null) {
                userAccount.setValue("tvProvider", tvProvider.slug);
                LOGGER.info("Setting TV Provider " + tvProvider.slug);
            } else {
                userAccount.removeValue("tvProvider");
            }
            if (selectedRemote != null) {
                userAccount.setValue("tvSelectedRemote", selectedRemote.toString());
            } else {
                userAccount.removeValue("tvSelectedRemote");
            }
        }

        if (setTvManufacturer) {
            if (tvManufacturer != null) {
                userAccount.setValue("tvManufacturer", Integer.toString(tvManufacturer.id));
            } else {
                userAccount.removeValue("tvManufacturer");
            }
        }

        // Saving needs both an STB remote and a provider; the manufacturer id may be null.
        if (saveConfiguration && stbRemoteControl != null && tvProvider != null) {
            Integer manufacturerId = tvManufacturer != null ? tvManufacturer.id : null;
            SdkLifecycleManager.get().saveTelevisionConfiguration(tvProvider.slug, stbRemoteControl.id, manufacturerId, selectedRemote);
        }
        SensySDK.getEventBus().post(new TvProviderChangedEvent(true));
        if(tvSetupFragment!=null){
            tvSetupFragment.reset();
        }
    }

    /**
     * The fixed non-blank referrer makes this a saved, analytics-reported change of the provider
     * alone.
     */
    public static void setTvProvider(String provider, Runnable onChanged) {
        changeTVConfiguration(provider, null, null, "Mi-Remote", onChanged);
    }

    /**
     * Any Wi-Fi remote connection is dropped first and the remembered host list cleared. Brand -1
     * removes the provider. Any other brand is stored, and the last provider used for it is
     * applied again, or looked up from Backend when there is none.
     */
    public static void setTvProviderBrand(int brandId) {
        if(SensySDK.getIrManager().isWifiUsable()){
            SensySDK.getIrManager().disconnectWifiRemote();
        }
        if(currentWifiRemoteConfigs!=null){
            currentWifiRemoteConfigs=null;
        }
        Account userAccount;
        userAccount = Account.get();
        if (brandId == -1) {
            LOGGER.info("Brand ID -1. Code for REMOVE_PROVIDER");
            removeProvider();
        } else {
            userAccount.setValue("tvProviderBrand", brandId);
            String lastProvider = Account.get().getRecentProvider(brandId);
            Runnable postSetRunnable = new Runnable() {
                @Override
                public void run() {
                    TvProvider provider = RemoteManager.getTvProvider();
                    if (provider != null) {
                        Toast.makeText(SensySDK.getContext(), "Your provider has been set to " + provider.title, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SensySDK.getContext(), "Could not set provider", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            if (lastProvider != null) {
                RemoteManager.setTvProvider(lastProvider, postSetRunnable);
            } else {
                Backend.getTvProvidersByBrand(brandId, new Callback<TVProviderSuggestions>() {

                    @Override
                    public void failure(RetrofitError error) {
                        LOGGER.info("Error getting provider list");
                    }

                    @Override
                    public void success(TVProviderSuggestions response, Response apiresponse) {

                        // A provider is set only when exactly one suggestion comes back; zero or
                        // several clear the current provider and post the changed event.
                        if (response.completed.size() == 1) {
                            RemoteManager.setTvProvider(response.completed.get(0).slug, postSetRunnable);
                        } else {
                            tvProvider = null;
                            LOGGER.info("New brand with multiple provider options. Removing currently selected provider");
                            userAccount.setValue("tvProvider", null);
                            SensySDK.getEventBus().post(new TvProviderChangedEvent(true));
                        }
                    }
                });
            }
        }
    }

    /**
     * The result string is parsed as JSON into the API ChatMessage, then converted to the data
     * ChatMessage and executed through ActionsHelper.
     */
    public static void setVoiceQueryResult(String result) {
        LOGGER.info("Got voice query result: " + result);
        Gson parser = new Gson();
        ChatMessage msg = parser.fromJson(result, ChatMessage.class);
        LOGGER.info("Chat Message Object: " + msg);
        ActionsHelper.executeAction(new co.ralderia.sensy.data.ChatMessage(msg), null, null);
    }


    /**
     * previousConfigs falls back to the new list on the first call, so any non-empty first list
     * matches itself. The flag becomes true once any new host's IP appears in the previous list,
     * and the current Wi-Fi remote is disconnected only when no IP is shared.
     */
    public static void setWifiRemoteHosts(ArrayList<WifiRemoteHost.DeviceConfig> wifiRemoteHosts){
        LOGGER.info("WifiRemoteHosts set");
        ArrayList<WifiRemoteHost.DeviceConfig> previousConfigs = currentWifiRemoteConfigs != null ? currentWifiRemoteConfigs : wifiRemoteHosts;
        currentWifiRemoteConfigs = wifiRemoteHosts;
        boolean newHostAdded=false;
        for(WifiRemoteHost.DeviceConfig newHost:wifiRemoteHosts) {
            for (WifiRemoteHost.DeviceConfig oldHost : previousConfigs) {
                if (newHost.ip.equals(oldHost.ip)) {
                    newHostAdded = true;
                    break;
                }
            }
            if (newHostAdded) {
                break;
            }
        }
        if(!newHostAdded){
            LOGGER.info("New host for WifiRemote. Disconnecting from existing host");
            SensySDK.getIrManager().disconnectWifiRemote();
        }
        LOGGER.info("Evaluating candidate WifiRemote hosts");
        SensySDK.getIrManager().getWifiScanner().evaluateAvailableHosts(wifiRemoteHosts);
        // The outcome is checked 500 ms after evaluation starts.
        SensySDK.postDelayed(new Runnable() {
            @Override
            public void run() {
                LOGGER.info("WifiRemote result isUsable="+SensySDK.getIrManager().isWifiUsable());
                if(!SensySDK.getIrManager().isWifiUsable()){
                    LOGGER.info("No WifiRemote connected. ");
                    if(wifiRemoteStageChangeListener!=null) {
                        LOGGER.info("WifiRemote eval complete. Notifying UI");
                        wifiRemoteStageChangeListener.onEvaluateComplete(false);
                    }
                }else{
                    final WifiRemoteHost.DeviceStatus status = SensySDK.getIrManager().getWifiStatus();
                    if(status!=null) {
                        LOGGER.info("Result=" + status.toString());
                        // A connected device's provider replaces the local one through
                        // setTvProvider, and a device without one clears the local provider. With
                        // a null status neither happens, but the listener is still told a device
                        // is connected.
                        if (status.tvProvider) {
                            RemoteManager.setTvProvider(status.tvProviderValue, new Runnable() {
                                @Override
                                public void run() {
                                    LOGGER.info("TV Provider " + status.tvProviderValue + " has been set borrowing from TV");
                                }
                            });
                        } else {
                            LOGGER.info("No TV Provider set on WifiRemote. Removing locally set TVProvider");
                            removeProvider();
                        }
                    }
                    LOGGER.info("WifiRemote eval complete. Notifying UI");
                    if(wifiRemoteStageChangeListener!=null) {
                        wifiRemoteStageChangeListener.onEvaluateComplete(true);
                    }
                }

            }
        }, 500);


    }

    public static void setWifiRemoteStageChangeListener(WifiRemoteStageChangeListener listener){
        wifiRemoteStageChangeListener=listener;
    }

    /**
     * The fragment is kept in a static field so that both callbacks dismiss the same instance
     * before running onDismiss. The splash argument goes to newInstance, then setSplash(false) is
     * applied before showing, and update() runs after show().
     */
    public static void showTVProviderSelectionFragment(FragmentManager fragmentManager, Integer epgBrandId, String referrer, final Runnable onDismiss, boolean splash) {

        tvProviderSelectionFragment = TVProviderSelectionAltFragment.newInstance(epgBrandId, null, SensySDK.getCurrentActivity(),splash);
        tvProviderSelectionFragment.setSplash(false);
        tvProviderSelectionFragment.setReferrer(referrer);
        tvProviderSelectionFragment.setOnTVProviderChanged(new Runnable() {
            @Override
            public void run() {
                tvProviderSelectionFragment.dismiss();
                if (onDismiss != null) {
                    onDismiss.run();
                }
            }
        });

        tvProviderSelectionFragment.setOnBackPressedCallback(new Runnable() {

            @Override
            public void run() {
                tvProviderSelectionFragment.dismiss();
                if (onDismiss != null) {
                    onDismiss.run();
                }
            }
        });

        tvProviderSelectionFragment.show(fragmentManager, "TVProviderSelectionFragmentNew");
        tvProviderSelectionFragment.update();
        SensySDK.getAnalytics().sendEvent(referrer, "TVProviderSel");
    }

    /**
     * Uses the brand stored in the account.
     */
    public static void showTVProviderSelectionFragment(FragmentManager fragmentManager, String referrer) {
        showTVProviderSelectionFragment(fragmentManager, getSelectedBrandId(), referrer, null, false);
    }

    /**
     * Posts an event instead of showing anything, for a listener that holds a FragmentManager.
     */
    public static void showTVProviderSelectionFragment(String referrer) {
        LOGGER.info("Triggering TVProviderSelectionRequestedEvent event");
        SensySDK.getEventBus().post(new TVProviderSelectionRequestedEvent(referrer));
    }

    /**
     * Kept in a static field so both callbacks dismiss this instance, and so setTelevision can
     * reset it later.
     */
    public static void showTVSetupFragment(FragmentManager fragmentManager, String referrer){
        tvSetupFragment = TVSetupFragment.newInstance(null, SensySDK.getCurrentActivity());
        tvSetupFragment.setReferrer(referrer);
        tvSetupFragment.setOnComplete(new Runnable() {
            @Override
            public void run() {
                tvSetupFragment.dismiss();
            }
        });
        tvSetupFragment.setOnBackPressedCallback(new Runnable() {
            @Override
            public void run() {
                tvSetupFragment.dismiss();
            }
        });
        tvSetupFragment.show(fragmentManager, "TVSetupFragment");
        SensySDK.getAnalytics().sendEvent(referrer, "TVSetup");
    }

    public static void showTVSetupFragment(String referrer) {
        LOGGER.info("Triggering TVSetupRequestedEvent event");
        SensySDK.getEventBus().post(new TVSetupRequestedEvent(referrer));
    }

    /*
     * Tries to switch a channel on the STB
     * Uses the current episode when one is known, else the channel from the TV provider
     * @param channelId
     * @return ActionStatus
     */
    public static ActionStatus switchToChannel(int channelId, String referrer) {
        ActionStatus actionStatus = null;
        Episode episode = Backend.getCurrentEpisode(channelId);
        if (episode != null) {
            actionStatus = switchToEpisode(episode, referrer);
        } else {
            if (tvProvider != null) {
                String code = tvProvider.getChannelCode(channelId);
                Channel channel = code != null ? tvProvider.getChannel(code) : null;
                // N/A is used as the analytics label when no channel matches the code.
                actionStatus = switchToChannel(channelId, referrer, channel != null ? channel.name : "N/A");
            } else {
                actionStatus = ActionStatus.getErrorRemoteNotConfigured();
            }
        }
        return actionStatus;
    }

    public static ActionStatus switchToChannel(int channelId, String referrer, String channelName) {
        ActionStatus actionStatus = null;
        IRManager manager=IRManager.getInstance();
        // The Wi-Fi path sends the channel id rather than the code, and reads the code only for
        // the on-screen message.
        if(manager.isWifiUsable() && !SensySDK.isTVPlatform){
            ChatMessage message=new ChatMessage();
            message.actionType="SWITCH_CHANNEL";
            message.actionId=String.valueOf(channelId);
            Gson parser=new Gson();
            String jsonified_data = parser.toJson(new co.ralderia.sensy.data.ChatMessage(message));
            LOGGER.info("JSONIFIED DATA: " + jsonified_data);
            SensySDK.showChannelSwitchMessage(tvProvider.getChannelCode(channelId));
            IRManager.getInstance().handOffJSON(jsonified_data);
            if(stbRemoteControl!=null){
                stbRemoteControl.vibrate();
            }
            return ActionStatus.success("Switching...");
        }else{
            if (!canSwitchToChannel(channelId)) {
                SensySDK.showMessage("Error 101: Cannot switch to channel");
                actionStatus = ActionStatus.getErrorCannotSwitchToChannel("No channel number available");
            } else {
                // Error 102 needs all three to be missing: IR support, an STB remote and alternate
                // switching.
                boolean needsAlternateSwitch = SdkLifecycleManager.get().supportsAlternateSwitch();
                if (!SensySDK.getIrManager().supportsIR() && stbRemoteControl == null && !needsAlternateSwitch) {
                    SensySDK.showMessage("Error 102: Cannot switch to channel");
                    actionStatus = ActionStatus.getErrorCannotSwitchToChannel("IR is not supported");
                } else {
                    String code = tvProvider.getChannelCode(channelId);
                    // Dispatch order: the handler gets the LCN, then alternate switching, then the
                    // STB remote; the first one available is used.
                    if (stbActionHandler != null) {
                        LOGGER.info("Sending code " + code + " to remote action listener");
                        stbActionHandler.sendLCN(code);
                        SensySDK.showChannelSwitchMessage(code);
                        SensySDK.getAnalytics().sendEvent(tvProvider.slug, "RemoteSwitch", channelName, (long) 1);
                        SensySDK.getAnalytics().sendEvent(referrer, "RemoteSwitchAlt", SensySDK.getIrManager().getOutputPath(), (long) 1);
                    } else if (SdkLifecycleManager.get().alternateSwitchChannel(code)) {
                        LOGGER.info("Using alternate switching mechanism");
                        actionStatus = ActionStatus.success("Switching...");
                    } else if (stbRemoteControl != null) {
                        actionStatus = stbRemoteControl.switchChannel(code, true);
                    } else {
                        actionStatus = ActionStatus.getErrorRemoteNotConfigured();
                    }
                }
            }
            return actionStatus;
        }
    }

    /**
     * Prefers switching through switchToEpisode when an episode is on; otherwise switches by id,
     * using the channel's own name.
     */
    public static ActionStatus switchToChannel(Channel channel, String referrer) {
        Episode episode = Backend.getCurrentEpisode(channel.id);
        if (episode != null) {
            return switchToEpisode(episode, referrer);
        } else {
            return switchToChannel(channel.id, referrer, channel.name);
        }
    }

    /**
     * Switches to the episode's channel either through Wi-Fi or locally. The local path also
     * records recents, troubleshooting state, analytics and a backend switch record.
     */
    public static ActionStatus switchToEpisode(Episode episode, String referrer) {
        ActionStatus actionStatus = null;
        if (episode == null) {
            return ActionStatus.getErrorMissingData();
        }
        IRManager manager=IRManager.getInstance();
        if(manager.isWifiUsable() && !SensySDK.isTVPlatform){
            ChatMessage message=new ChatMessage();
            message.actionType="SWITCH_CHANNEL";
            message.actionId=String.valueOf(episode.channel.id);
            Gson parser=new Gson();
            String jsonified_data = parser.toJson(new co.ralderia.sensy.data.ChatMessage(message));
            LOGGER.info("JSONIFIED DATA: " + jsonified_data);
            WifiRemoteHost.DeviceStatus status = manager.getWifiStatus();
            // The JSON is handed off whether or not the device is ready; when it is not ready, the
            // setup fragment is shown and an error is returned.
            if(status!=null && status.isReady()) {
                String msg = "Switching to " + episode.channel.name + " on " + IRManager.getInstance().getWifiDeviceName();
                SensySDK.showMessage(msg);
                actionStatus = ActionStatus.success(msg);
            }else{
                showTVSetupFragment("WifiRemoteEpisodeSwitch");
                actionStatus = ActionStatus.getErrorWifiRemoteNotConfigured(SensySDK.getString(R.string.error_wifi_remote_not_configured));
            }
            IRManager.getInstance().handOffJSON(jsonified_data);
            if(stbRemoteControl!=null){
                stbRemoteControl.vibrate();
            }
        }else {
            // With no provider but a handler, a stored brand opens provider selection; otherwise
            // the handler is told no STB was found. With no provider and no handler,
            // canSwitchToChannel below fails and error 202 is returned.
            if (tvProvider == null && stbActionHandler != null) {
                if (getSelectedBrandId() != null) {
                    showTVProviderSelectionFragment("MiRemote");
                } else {
                    stbActionHandler.onStbNotFound();
                }
            } else {
                int channelId = episode.channel.id;
                if (!canSwitchToChannel(channelId)) {
                    SensySDK.showMessage("Error 202: Cannot switch to channel");
                    actionStatus = ActionStatus.getErrorCannotSwitchToChannel("No channel number available");
                } else {
                    boolean needsAlternateSwitch = SdkLifecycleManager.get().supportsAlternateSwitch();
                    // Either IR support or alternate switching is required first, then an STB
                    // remote unless alternate switching is supported.
                    if (!needsAlternateSwitch && !SensySDK.getIrManager().supportsIR()) {
                        SensySDK.showMessage("Error 203: Cannot switch to channel");
                        actionStatus = ActionStatus.getErrorCannotSwitchToChannel("IR is not supported");
                    } else if (stbRemoteControl == null && !needsAlternateSwitch) {
                        SensySDK.showMessage("Error 204: Cannot switch to channel");
                        actionStatus = ActionStatus.getErrorCannotSwitchToChannel("Remote is not configured");
                    } else {
                        // Recorded as a non-recognition add, so RecentsUpdatedEvent is posted.
                        RemoteManager.addToRecents(episode, false);
                        String code = tvProvider.getChannelCode(channelId);

                        long now = System.currentTimeMillis();
                        // Troubleshooting starts when the flow is allowed and the same episode id
                        // is switched again on the same provider title within 5000 ms. For
                        // example, switches at 0 s and 3 s give 3000 < 5000.
                        if (SdkLifecycleManager.get().canShowTroubleshootingFlow() &&
                                lastSwitchedEpisode != null &&
                                now - lastSwitchTime < 5000 &&
                                episode.id == lastSwitchedEpisode.id &&
                                tvProvider.title.equals(lastUsedProvider)) {
                            LOGGER.info("Needs trouble shooting");
                            SdkLifecycleManager.get().startRemoteTroubleshootingFlow(code);
                        }

                        // Updated on every switch, so a third quick switch is compared with the
                        // second.
                        lastSwitchedEpisode = episode;
                        lastSwitchTime = now;
                        lastUsedProvider = tvProvider.title;

                        SensySDK.showChannelSwitchMessage(code);

                        if (stbActionHandler != null) {
                            LOGGER.info("Sending code " + code + " to remote action listener");
                            stbActionHandler.sendLCN(code);
                        } else {

                            // Without a handler, handOffURL is tried first, then alternate
                            // switching, then the STB remote.
                            if(IRManager.getInstance().handOffURL(code)){
                                actionStatus = ActionStatus.success("Switching...");
                            }else if (SdkLifecycleManager.get().alternateSwitchChannel(code)) {
                                LOGGER.info("Using alternate switching mechanism");
                                actionStatus = ActionStatus.success("Switching...");


                            } else {
                                actionStatus = stbRemoteControl.switchChannel(code);

                            }
                        }
                        SensySDK.getAnalytics().sendEvent(tvProvider.slug, "RemoteSwitch", episode.getAnalyticsLabel(), (long) 1);
                        SensySDK.getAnalytics().sendEvent(referrer, "RemoteSwitchAlt", SensySDK.getIrManager().getOutputPath(), (long) 1);
                        Location location = SensySDK.getInstance().getLastKnownLocation();
                        // Without a known location, 0, 0 and accuracy 0 are sent. Accuracy is
                        // rounded up, so 12.3 becomes 13.
                        double lat = 0;
                        double lng = 0;
                        int accuracy = 0;
                        if (location != null) {
                            lat = location.getLatitude();
                            lng = location.getLongitude();
                            accuracy = (int) Math.ceil(location.getAccuracy());
                        }
                        String switchSource = SensySDK.getIrManager().getOutputPath();
                        // The source is reported as MiRemote when a handler is set and isSDK
                        // holds.
                        if (stbActionHandler != null && SdkLifecycleManager.get().isSDK()) {
                            switchSource = "MiRemote";
                        }
                        Backend.setSwitch(episode.id, switchSource, lat, lng, accuracy, -1, "", Backend.IGNORE_CALLBACK);
                        SensySDK.getEventBus().post(new ChannelChangedEvent());
                        // Branches that produced no status, such as the handler branch, get the
                        // platform switch message.
                        if (actionStatus == null) {
                            actionStatus = ActionStatus.success(SensySDK.getPlatformChannelSwitchMessage(code));
                        }
                    }
                }
            }
        }

        return actionStatus;
    }

    /**
     * Receives the calls forwarded by notifyMicOn and notifyMicOff.
     */
    public interface MicStateChangeListener{
        void notifyMicOff();
        void notifyMicOn();
    }

    /**
     * Registered through setStbActionHandler. The on methods above forward to it, and when set it
     * takes precedence for sending LCNs in switchToChannel and switchToEpisode.
     */
    public interface StbActionHandler {
        void onRemoteButtonClicked();

        void onStbNotFound();

        void onStbSwitchClicked();

        void onTVAppNotFound();

        void onVoiceButtonClicked();

        void sendKey(String key);

        void sendLCN(String code);
    }

    /**
     * Told the outcome of the delayed check in setWifiRemoteHosts; the argument is true when the
     * Wi-Fi remote is usable.
     */
    public interface WifiRemoteStageChangeListener{
        void onEvaluateComplete(boolean isDeviceConnected);
    }
}
