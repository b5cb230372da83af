/*
 * Static gateway between the app and its REST backend. Most public methods first call ensureAPI,
 * which lazily builds the shared OkHttp client and Retrofit stack. The method then either enqueues
 * a call whose outcome reaches the caller's Callback through CallbackAdapter, runs the call
 * synchronously, or answers from the OfflineUserData store when one exists and neither a bypass
 * preference nor forceReload applies. Static state shared by all callers holds the auth token, the
 * terms flag that gates a few requests, the offline store, ad-event sets filled by setEventsData,
 * and lookup maps of airing episodes built by setChannelStatus. After sign-in or sign-out,
 * userAccountsUpdated must run to refresh that state. The nested TVInfoCallHandler chains several
 * lookups and reports one Television once every branch has finished.
 */
package co.ralderia.sensy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import co.ralderia.sensy.api.BackendAPI;
import co.ralderia.sensy.api.Callback;
import co.ralderia.sensy.api.CallbackAdapter;
import co.ralderia.sensy.api.FavoritesManager;
import co.ralderia.sensy.api.LiveMediaManager;
import co.ralderia.sensy.api.ReminderStatusManager;
import co.ralderia.sensy.api.RetrofitError;
import co.ralderia.sensy.api.TVDataManager;
import co.ralderia.sensy.api.data.ACRemoteControlData;
import co.ralderia.sensy.api.data.AppMeta;
import co.ralderia.sensy.api.data.AuthCodeResult;
import co.ralderia.sensy.api.data.ChatMessage;
import co.ralderia.sensy.api.data.EPG;
import co.ralderia.sensy.api.data.EPGACManufacturer;
import co.ralderia.sensy.api.data.EPGChannel;
import co.ralderia.sensy.api.data.EPGChannelGroup;
import co.ralderia.sensy.api.data.EPGDetail;
import co.ralderia.sensy.api.data.EPGEpisodeDetails;
import co.ralderia.sensy.api.data.EPGEvents;
import co.ralderia.sensy.api.data.EPGFacetDetail;
import co.ralderia.sensy.api.data.EPGLiveMedia;
import co.ralderia.sensy.api.data.EPGMediaHistory;
import co.ralderia.sensy.api.data.EPGOnAirExtendedResult;
import co.ralderia.sensy.api.data.EPGOnAirResult;
import co.ralderia.sensy.api.data.EPGTVProviderBrandResult;
import co.ralderia.sensy.api.data.EPGTVRegionStateResult;
import co.ralderia.sensy.api.data.EPGTVRegionsResult;
import co.ralderia.sensy.api.data.EPGTimelineFeed;
import co.ralderia.sensy.api.data.EPGTopFacetsResult;
import co.ralderia.sensy.api.data.EPGTopicEvent;
import co.ralderia.sensy.api.data.EPGVideoResult;
import co.ralderia.sensy.api.data.EntitySearch;
import co.ralderia.sensy.api.data.OperationResult;
import co.ralderia.sensy.api.data.ProviderInfo;
import co.ralderia.sensy.api.data.RemoteControlData;
import co.ralderia.sensy.api.data.TVManufacturer;
import co.ralderia.sensy.api.data.TvInfo;
import co.ralderia.sensy.api.data.TvInfoUpdate;
import co.ralderia.sensy.api.data.UserInfo;
import co.ralderia.sensy.data.ACManufacturer;
import co.ralderia.sensy.data.AdEvent;
import co.ralderia.sensy.data.Channel;
import co.ralderia.sensy.data.ChannelGroup;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.data.Events;
import co.ralderia.sensy.data.FacetList;
import co.ralderia.sensy.data.FavoriteChannels;
import co.ralderia.sensy.data.Favorites;
import co.ralderia.sensy.data.InfeedNotification;
import co.ralderia.sensy.data.LCNManifest;
import co.ralderia.sensy.data.OnAirItem;
import co.ralderia.sensy.data.Order;
import co.ralderia.sensy.data.Product;
import co.ralderia.sensy.data.ReminderStatus;
import co.ralderia.sensy.data.SearchSuggestions;
import co.ralderia.sensy.data.TVProviderBrand;
import co.ralderia.sensy.data.TVProviderSuggestions;
import co.ralderia.sensy.data.Television;
import co.ralderia.sensy.infrared.RemoteManager;
import co.ralderia.sensy.offline.OfflineUserData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Every member is static, so this class behaves as one process-wide instance: state set through
 * one caller, such as the token or the episode maps, is seen by every other caller.
 */
public class Backend {
    private static final Logger LOGGER=new Logger(Backend.class.getName());

    /**
     * Public and non-final. The interceptor compares each request URL against the current value,
     * but Retrofit took the value once as its base URL in initAPI, so later changes reach only the
     * interceptor.
     */
    public static String API_ENDPOINT = SensySDK.ROOT_URL+"/api/";
    /**
     * Requests under this prefix do not match the API_ENDPOINT prefix check in the interceptor, so
     * they get no Accept, X-Api-Host or Authorization header from this class.
     */
    public static String SHOW_ENDPOINT = SensySDK.ROOT_URL+"/sensy/show/";

    /**
     * Ids of channels running an ad according to the last setEventsData call. That method replaces
     * the whole set with a new object rather than clearing it, and isRunningAd reads it.
     */
    private static HashSet<Integer> channels_showing_ads = new HashSet<Integer>();
    /**
     * Latest AdEvent per channel id, from either current or past events. getAdLastShown reads
     * display_time from the stored event.
     */
    private static HashMap<Integer, AdEvent> current_ad_status = new HashMap<Integer, AdEvent>();
    private static Retrofit restAdapter;
    private static OkHttpClient httpClient;
    private static BackendAPI api;
    /**
     * Read by the interceptor on every request, so assigning it changes the Authorization header
     * of later requests without rebuilding the client; null means no header is sent.
     */
    private static String token = null;
    /**
     * Assigned only in userAccountsUpdated. Together with a non-null token it decides
     * canMakeRequests.
     */
    private static boolean hasAgreedTerms=false;
    /**
     * When non-null, many lookups are answered from it instead of the server. It is created only
     * when an Account exists, in initAPI or userAccountsUpdated.
     */
    private static OfflineUserData userData = null;
    /**
     * Lowercased channel name mapped to the episodes on channels with that name. This map,
     * showNameMap, channelNumberMap and currentEpisodes are all replaced together by
     * setChannelStatus.
     */
    private static HashMap<String, List<Episode>> channelNameMap;
    /**
     * Normalized show title (see setChannelStatus) mapped to episodes. Hyphenated titles are
     * stored a second time with the hyphens removed.
     */
    private static HashMap<String, List<Episode>> showNameMap;
    /**
     * Numeric channel code mapped to one episode; a later episode with the same code overwrites an
     * earlier one.
     */
    private static HashMap<Integer, Episode> channelNumberMap;
    /**
     * The map last passed to setChannelStatus. Its null check is what tells the lookup methods
     * whether the three derived maps have been built yet.
     */
    private static HashMap<Integer, Episode> currentEpisodes;

    public static FavoritesManager favoritesManager = new FavoritesManager();
    public static LiveMediaManager liveMediaManager = new LiveMediaManager();
    public static ReminderStatusManager remindersManager = new ReminderStatusManager();
    public static TVDataManager tvDataManager = new TVDataManager();

    /**
     * No-op callback for fire-and-forget operations: both the result and any error are discarded.
     */
    public static final Callback<OperationResult> IGNORE_CALLBACK = new Callback<OperationResult>(){
        @Override
        public void success(OperationResult result, Response response) {

        }

        @Override
        public void failure(RetrofitError error) {

        }
    };

    public static void addReminder(int episodeId, int channelId, int programId, Boolean allDay, Callback<EPGEpisodeDetails> callback) {
        // api is created lazily, so this call must come before any use of api. Every wrapper below
        // follows the same pattern and then hands the caller's Callback to CallbackAdapter.
        ensureAPI();
        api.addReminder(episodeId, channelId, programId, allDay).enqueue(new CallbackAdapter<>(callback));
    }

    public static void addTelevision(TvInfoUpdate tvInfoUpdate, Callback<TvInfo> callback) {
        ensureAPI();
        api.addTelevision(tvInfoUpdate).enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * Executes on the calling thread, so on Android it must not run on the main thread. Network
     * errors surface as IOException, and a non-2xx reply gives a null body instead of an
     * exception.
     */
    public static UserInfo authenticate(List<String> providers, String username, String password) throws IOException, RuntimeException {
        ensureAPI();
        Response<UserInfo> response = api.authenticate(providers, username, password).execute();
        return response.body();
    }

    /**
     * Callers that check this drop the request entirely when it is false, and never invoke their
     * callback.
     */
    private static boolean canMakeRequests(){
        return token!=null&&hasAgreedTerms;
    }

    public static void clearFavorites(String status, Callback<OperationResult> callback) {
        ensureAPI();
        api.clearFavorites(status).enqueue(new CallbackAdapter<>(callback));
    }

    public static void clearHistory(String status, Callback<OperationResult> callback) {
        ensureAPI();
        api.clearHistory(status).enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * Storing null under each of the four keys empties those cached data sets. Calling ensureAPI
     * first lets initAPI create the store if an account exists; without a store nothing happens.
     */
    public static void clearOfflineData(){
        ensureAPI();
        if(userData!=null){
            userData.storeVersionedMetaData("on_air_items",null);
            userData.storeVersionedMetaData("fav_channels",null);
            userData.storeVersionedMetaData("channels",null);
            userData.storeVersionedMetaData("videos",null);
        }
    }

    public static void clearReminders(Callback<OperationResult> callback) {
        ensureAPI();
        api.clearReminders().enqueue(new CallbackAdapter<>(callback));
    }

    public static void clearSuggestion(String entityId, Callback<OperationResult> callback) {
        ensureAPI();
        api.clearSuggestion(entityId).enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * Only the token and the offline store are dropped. api, httpClient with its cookies and
     * cache, and hasAgreedTerms stay as they are. With token null, the interceptor stops adding
     * Authorization.
     */
    public static void clearUserAccount(){
        token = null;
        userData = null;
    }

    /**
     * Synchronous, like authenticate: it blocks the caller, throws IOException on network errors,
     * and returns null when the server answers with a non-2xx status.
     */
    public static UserInfo createAnonymousUser(String identity, String identityType, String identitySource, String photoUrl) throws IOException, RuntimeException {
        ensureAPI();
        Response<UserInfo> response = api.createAnonymousUser(identity, identityType, identitySource, photoUrl).execute();
        return response.body();
    }

    public static void deleteReminder(int episodeId, int channelId, int programId, Boolean allDay, Callback<OperationResult> callback) {
        ensureAPI();
        api.deleteReminder(episodeId, channelId, programId, allDay).enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * Synchronized on the class, so two threads making their first call cannot both build a
     * client. Once api is set, later calls only test it.
     */
    protected synchronized static void ensureAPI(){
        if(api==null) {
            initAPI();
        }
    }

    public static void findTelevision(Double latitude,
                                      Double longitude, Integer geo_accuracy, String device_model, Callback<Television> television) {
        ensureAPI();
        // The handler first asks the server for this device's TvInfo, then follows that record's
        // provider and manufacturer. See TVInfoCallHandler.
        new TVInfoCallHandler(latitude, longitude, geo_accuracy, device_model, television).start();
    }
    public static void getACManufacturer(int id, Callback<EPGACManufacturer> callback) {
        // The "bypass_remote" preference forces remote-control lookups to the server even when
        // offline data exists.
        ensureAPI();
        Boolean bypassRemote= PreferenceManager.getDefaultSharedPreferences(SensySDK.getContext()).getBoolean("bypass_remote",false);
        // With offline data present and no bypass, the store answers. The server path passes the
        // numeric id as a decimal string.
        if(userData!=null&&!bypassRemote) {
            userData.getACManufacturer(Integer.toString(id), callback);
        } else {
            api.getACManufacturer(Integer.toString(id)).enqueue(new CallbackAdapter<>(callback));
        }
    }

    public static void getACManufacturers(final Callback<HashMap<String, Integer>> callback) {
        ensureAPI();
        Boolean bypassRemote= PreferenceManager.getDefaultSharedPreferences(SensySDK.getContext()).getBoolean("bypass_remote",false);
        if(userData!=null&&!bypassRemote) {
            userData.getACManufacturers(callback);
        } else {
            // Uses a raw Retrofit callback instead of CallbackAdapter because the array reply is
            // reshaped into a name-to-id map before it reaches the caller.
            api.getACManufacturers().enqueue(new retrofit2.Callback<ACManufacturer[]>() {
                @Override
                public void onResponse(Call<ACManufacturer[]> call, Response<ACManufacturer[]> response) {
                    // A non-2xx status becomes a failure built from the response, and the body is
                    // never read.
                    if(!response.raw().isSuccessful()) {
                        callback.failure(RetrofitError.error(response));
                    } else {
                        HashMap<String, Integer> results = new HashMap<>();
                        ACManufacturer[] manufacturers = response.body();
                        for(ACManufacturer manufacturer : manufacturers) {
                            // Duplicate names collapse: if two entries named "A" carry ids 3 then
                            // 9, the map ends with "A" mapped to 9.
                            results.put(manufacturer.name, manufacturer.id);
                        }
                        callback.success(results, response);
                    }
                }
                @Override
                public void onFailure(Call<ACManufacturer[]> call, Throwable t) {
                    // Transport problems, such as no connection or a parse error, reach the caller
                    // as a RetrofitError wrapping the throwable.
                    callback.failure(RetrofitError.error(t));
                }
            });
        }
    }

    public static void getACRemoteControlData(String name, Callback<ACRemoteControlData> callback) {
        ensureAPI();
        Boolean bypassRemote= PreferenceManager.getDefaultSharedPreferences(SensySDK.getContext()).getBoolean("bypass_remote",false);
        if(userData!=null&&!bypassRemote) {
            userData.getACRemoteControlData(name, callback);
        } else {
            api.getACRemoteControlData(name).enqueue(new CallbackAdapter<>(callback));
        }
    }

    /**
     * Works by side effect. When a status is known for the channel and the channel is not showing
     * an ad now, the event's display_time is copied into channel.adLastShown. The return value is
     * null in every case.
     */
    public static String getAdLastShown(Channel channel) {
        if (Backend.current_ad_status.containsKey(channel.id) && !channel.showingAd) {
            channel.adLastShown = current_ad_status.get(channel.id).event.display_time;
        }
        return null;
    }

    public static void getAppMeta(int offerId, Callback<AppMeta> callback) {
        ensureAPI();
        api.getAppMeta(offerId).enqueue(new CallbackAdapter<>(callback));
    }

    public static void getAuthCode(Callback<AuthCodeResult> callback) {
        ensureAPI();
        api.getAuthCode().enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * Answered only from the offline store; it returns null when no store exists, without asking
     * the server.
     */
    public static TVProviderBrand getBrand(Integer id) {
        ensureAPI();
        return userData!=null?userData.getBrand(id):null;
    }

    public static void getChannelAdStatus(int channelId, Callback<Boolean> adStatus) {
        ensureAPI();
        api.getChannelAdStatus(channelId).enqueue(new CallbackAdapter<>(adStatus));
    }

    public static void getChannelEpisodeDetails(int channelId, boolean mobile,
                                                Callback<EPGEpisodeDetails> callback) {
        ensureAPI();
        api.getChannelEpisodeDetails(channelId, mobile).enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * Blocking variant that always requests the non-mobile form of the details.
     */
    public static Response<EPGEpisodeDetails> getChannelEpisodeDetailsSync(int channelId) throws IOException{
        ensureAPI();
        return api.getChannelEpisodeDetails(channelId, false).execute();
    }

    /**
     * The offline store is used whenever it exists; unlike the remote-control lookups, no bypass
     * preference is checked here.
     */
    public static void getChannelGroups(Callback<ArrayList<EPGChannelGroup>> channelGroups) {
        ensureAPI();
        if(userData!=null){
            userData.getChannelGroups(channelGroups);
        } else {
            api.getChannelGroups().enqueue(new CallbackAdapter<>(channelGroups));
        }
    }

    public static void getChatResponse(String message, Callback<ChatMessage> callback) {
        ensureAPI();
        api.getChatResponse(message).enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * Returns null both when setChannelStatus has never run and when no episode is keyed by this
     * channel number.
     */
    public static Episode getCurrentEpisode(int channelNumber){
        if(currentEpisodes==null||!currentEpisodes.containsKey(channelNumber)){
            return null;
        }
        return currentEpisodes.get(channelNumber);
    }

    /**
     * Do a reverse search by name showing a channel or episode with the given name
     */
    public static Episode getCurrentEpisode(String name){
        Episode result=null;
        if(currentEpisodes!=null&&name!=null){
            // Only lowercasing is applied to the query. A show title therefore matches only if it
            // is already in the normalized form built by setChannelStatus, for example "night
            // shift part two" rather than "Night Shift: Part Two".
            String lname=name.toLowerCase();
            // Channel names take priority over titles. The maps are non-null here because
            // setChannelStatus sets them together with currentEpisodes. When several episodes
            // share a key, the first one inserted is returned.
            if(channelNameMap.containsKey(lname)&&channelNameMap.get(lname).size()>0){
                result = channelNameMap.get(lname).get(0);
            } else if(showNameMap.containsKey(lname)&&showNameMap.get(lname).size()>0){
                result = showNameMap.get(lname).get(0);
            }
        }
        return result;
    }

    public static void getDeeplinks(Callback<EPGDetail> callback) {
        ensureAPI();
        // Served by the offline store whenever one exists, otherwise by the server.
        if(userData!=null)
            userData.getDeeplinks(callback);
        else
            api.getDeeplinks().enqueue(new CallbackAdapter<>(callback));
    }

    public static void getDetail(String kind, long channel_id, boolean mobile, Callback<EPGDetail> callback) {
        ensureAPI();
        api.getDetail(kind, channel_id, mobile).enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * Get TV EPG guide for a given date
     */
    public static void getEPGFor(Date startTime, Callback<EPG> callback) {
        ensureAPI();
        // A separate Gson is built because the Retrofit converter uses a default Gson with no date
        // pattern.
        GsonBuilder gsonBuilder=new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson=gsonBuilder.create();
        // Gson's Date adapter produces a JSON string literal: the time formatted with the pattern
        // and wrapped in double quotes. substring drops the first and last characters, leaving
        // bare text of the form yyyy-MM-ddTHH:mm:ss with no zone offset.
        String jsonQuotedTime=gson.getAdapter(Date.class).toJson(startTime);
        jsonQuotedTime=jsonQuotedTime.substring(1,jsonQuotedTime.length()-1);
        api.getEPGFor(jsonQuotedTime).enqueue(new CallbackAdapter<>(callback));
    }

    public static void getEPGFor(Date startTime, Date endTime,Callback<EPG> callback) {
        ensureAPI();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = gsonBuilder.create();
        // Both bounds of the range are formatted and unquoted the same way as in the single-date
        // overload.
        String jsonQuotedStartTime = gson.getAdapter(Date.class).toJson(startTime);
        jsonQuotedStartTime = jsonQuotedStartTime.substring(1, jsonQuotedStartTime.length()-1);
        String jsonQuotedEndTime = gson.getAdapter(Date.class).toJson(endTime);
        jsonQuotedEndTime = jsonQuotedEndTime.substring(1, jsonQuotedEndTime.length()-1);
        api.getEPGFor(jsonQuotedStartTime, jsonQuotedEndTime).enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * Blocking counterpart of the callback overload below. A non-2xx reply returns null.
     */
    public static EntitySearch getEntities(String showName) throws IOException, RuntimeException {
        ensureAPI();
        Response<EntitySearch> response = api.getEntities(showName).execute();
        return response.body();
    }

    public static void getEntities(String showName, Callback<EntitySearch> callback) {
        ensureAPI();
        api.getEntities(showName).enqueue((new CallbackAdapter<>(callback)));
    }

    public static void getEpisodeDetails(int episodeId, boolean mobile,
                                         Callback<EPGEpisodeDetails> callback) {
        ensureAPI();
        api.getEpisodeDetails(episodeId, mobile).enqueue(new CallbackAdapter<>(callback));
    }

    public static Response<EPGEpisodeDetails> getEpisodeDetailsSync(int episodeId) throws IOException {
        ensureAPI();
        return api.getEpisodeDetails(episodeId, false).execute();
    }

    public static void getEvents(Callback<EPGEvents> callback) {
        ensureAPI();
        api.getEvents().enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * forceReload skips the offline store. The server query carries the engaged-user flag, the HD
     * preference and the account's languages as a sorted string, so results depend on the current
     * Account.
     */
    public static void getExtendedOnAirItems(Callback<EPGOnAirExtendedResult> onAirCallback, boolean forceReload) {
        ensureAPI();
        if(userData!=null&&!forceReload){
            userData.getExtendedOnAirItems(onAirCallback);
        } else {
            Account acct = Account.get();
            api.getExtendedOnAirItems(acct.isEngagedUser(), SensySDK.isPreferHD(), acct.getLanguagesAsSortedString()).enqueue(new CallbackAdapter<>(onAirCallback));
        }
    }

    /**
     * Always goes to the server and blocks the caller; the offline store is never consulted.
     */
    public static Response<EPGOnAirExtendedResult> getExtendedOnAirItemsSync() throws IOException{
        ensureAPI();
        Account acct = Account.get();
        return api.getExtendedOnAirItems(acct.isEngagedUser(), SensySDK.isPreferHD(), acct.getLanguagesAsSortedString()).execute();
    }

    public static void getFacetDetail(int facetId, boolean mobile,
                                      Callback<EPGFacetDetail> callback) {
        ensureAPI();
        api.getFacetDetail(facetId, mobile).enqueue(new CallbackAdapter<>(callback));
    }

    public static void getFacetSuggestions(Callback<FacetList> callback) {
        ensureAPI();
        api.getFacetSuggestions().enqueue(new CallbackAdapter<>(callback));
    }

    public static void getFacetSuggestions(String deviceType, String country, int limite, String metaKeys, boolean unfavorites,
                                           Callback<FacetList> callback) {
        ensureAPI();
        api.getFacetSuggestions(deviceType, country, limite, metaKeys, unfavorites).enqueue(new CallbackAdapter<>(callback));
    }

    public static void getFacetSuggestions(String deviceType, String country, String query,
                                           Callback<FacetList> callback) {
        ensureAPI();
        api.getFacetSuggestions(deviceType, country, query).enqueue(new CallbackAdapter<>(callback));
    }

    public static void getFacetSuggestions(String deviceType, String country, boolean unfavorites, String metakeys, Callback<FacetList> callback){
        ensureAPI();
        api.getFacetSuggestions(deviceType, country, unfavorites, metakeys).enqueue(new CallbackAdapter<>(callback));
    }

    public static void getFavoriteChannels(Callback<FavoriteChannels> callback) {
        ensureAPI();
        api.getFavoriteChannels().enqueue(new CallbackAdapter<>(callback));
    }

    public static void getFavorites(Callback<Favorites> callback) {
        ensureAPI();
        api.getFavorites().enqueue(new CallbackAdapter<>(callback));
    }

    public static void getHistory(Callback<EPG> callback) {
        ensureAPI();
        // Requires a token and agreed terms; otherwise nothing is sent and the callback is never
        // called.
        if(canMakeRequests())
            api.getHistory().enqueue(new CallbackAdapter<>(callback));
    }
    public static void getHotTopics(Callback<List<EPGTopicEvent>> callback) {
        ensureAPI();
        api.getHotTopics().enqueue(new CallbackAdapter<>(callback));

    }
    /**
     * Exposes the shared client so other code can reuse its cookie jar, disk cache and header
     * interceptor. ensureAPI guarantees it exists.
     */
    public static OkHttpClient getHttpClient() {
        ensureAPI();
        return httpClient;
    }

    public static void getInfeedNotificationData(Map<String, String> deviceInfo, Callback<InfeedNotification> callback) {
        ensureAPI();
        api.getInfeedNotificationData(deviceInfo).enqueue(new CallbackAdapter<>(callback));
    }

    public static void getLCNManifest(Callback<LCNManifest> callback) {
        ensureAPI();
        api.getLCNManifest().enqueue(new CallbackAdapter<>(callback));
    }
    public static int getLCNStoreVersion(){
        // Returns 0 when no offline store exists, which callers can treat as having no stored data
        // version.
        return userData==null?0:userData.getDataVersion();
    }

    public static void getLanguages(Callback<OperationResult> languages) {
        ensureAPI();
        api.getLanguages().enqueue(new CallbackAdapter<>(languages));
    }

    public static void getLiveMedia(Callback<EPGLiveMedia> liveMedia) {
        ensureAPI();
        api.getLiveMedia().enqueue(new CallbackAdapter<>(liveMedia));
    }

    public static List<Episode> getMatchingChannels(String key){
        // The key is used as given, so callers must pass the lowercased channel name. Returns null
        // both before setChannelStatus has run and when nothing matches.
        if(channelNameMap==null)return null;
        return channelNameMap.get(key);
    }

    public static List<Episode> getMatchingEpisodes(String key){
        // The key must already be in the normalized title form built by setChannelStatus.
        if(showNameMap==null)return null;
        return showNameMap.get(key);
    }
    public static Episode getMatchingEpisodesByKey(int key){
        // Keyed by the parsed numeric channel code; returns null when no status exists or the code
        // is absent.
        if(channelNumberMap==null||!channelNumberMap.containsKey(key))return null;
        return channelNumberMap.get(key);
    }
    public static void getMediaHistory(Callback<EPGMediaHistory> callback) {
        ensureAPI();
        api.getMediaHistory().enqueue(new CallbackAdapter<>(callback));
    }

    public static ArrayList<Channel> getOfflineDataChannels(int limit){
        ensureAPI();
        // Reads straight from the offline store, so a signed-in Account must exist when this is
        // called.
        return userData.getOfflineDataChannels(limit);
    }

    public static void getOnAirItems(Callback<EPGOnAirResult> onAirCallback) {
        // Defaults to allowing cached offline data.
        getOnAirItems(onAirCallback, false);
    }

    public static void getOnAirItems(Callback<EPGOnAirResult> onAirCallback, boolean forceReload) {
        ensureAPI();
        if(userData!=null&&!forceReload){
            userData.getOnAirItems(onAirCallback);
        } else {
            Account acct = Account.get();
            api.getOnAirItems(acct.isEngagedUser(), SensySDK.isPreferHD(), acct.getLanguagesAsSortedString()).enqueue(new CallbackAdapter<>(onAirCallback));
        }
    }

    public static void getOrders(Callback<ArrayList<Order>> callback) {
        ensureAPI();
        api.getOrders().enqueue(new CallbackAdapter<>(callback));
    }

    public static void getProducts(Callback<ArrayList<Product>> callback) {
        ensureAPI();
        api.getProducts().enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * Builds a synthetic row without any network call: the label "Recent" and the episodes
     * RemoteManager keeps as recents.
     */
    public static OnAirItem getRecentsItem() {
        OnAirItem item = new OnAirItem();
        item.displayable="Recent";
        item.episodes=RemoteManager.getRecents();
        return item;
    }

    public static void getRecommendedChannels(Callback<ArrayList<EPGChannel>> channels) {
        getRecommendedChannels(channels,false);
    }

    public static void getRecommendedChannels(Callback<ArrayList<EPGChannel>> channels, boolean forceReload) {
        ensureAPI();
        if(userData!=null&&!forceReload) {
            userData.getRecommendedChannels(channels);
        } else {
            Account acct = Account.get();
            // Same tailoring parameters as getOnAirItems, used when there is no offline store or a
            // reload is forced.
            api.getRecommendedChannels(acct.isEngagedUser(), SensySDK.isPreferHD(), acct.getLanguagesAsSortedString()).enqueue(new CallbackAdapter<>(channels));

        }
    }

    public static Response<ArrayList<EPGChannel>> getRecommendedChannelsSync() throws IOException {
        ensureAPI();
        Account acct = Account.get();
        return api.getRecommendedChannels(acct.isEngagedUser(), SensySDK.isPreferHD(),acct.getLanguagesAsSortedString()).execute();
    }

    public static void getReminderStatus(Callback<ReminderStatus> reminderStatus) {
        ensureAPI();
        api.getReminderStatus().enqueue(new CallbackAdapter<>(reminderStatus));
    }

    public static void getReminders(Callback<List<EPGEpisodeDetails>> callback) {
        ensureAPI();
        // Gated on canMakeRequests; when the gate is false the callback is never invoked.
        if(canMakeRequests())
            api.getReminders().enqueue(new CallbackAdapter<>(callback));
    }

    public static void getRemoteCodes(int providerId, double lat, double lon, int ip_address,
                                      Callback<List<ProviderInfo>> callback) {
        ensureAPI();
        api.getRemoteCodes(providerId, lat, lon, ip_address).enqueue(new CallbackAdapter<>(callback));
    }

    public static void getRemoteCodes(int providerId, Callback<List<ProviderInfo>> callback) {
        ensureAPI();
        api.getRemoteCodes(providerId).enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * Gets the remote control data for the given device IDs
     */
    public static void getRemoteControlData(String []deviceIds, Callback<RemoteControlData[]> callback) {
        ensureAPI();
        Boolean bypassRemote = PreferenceManager.getDefaultSharedPreferences(SensySDK.getContext()).getBoolean("bypass_remote",false);
        // The "bypass_remote" preference sends remote-control data requests to the server even
        // when an offline store exists.
        if(userData!=null&&!bypassRemote) {
            userData.getRemoteControlData(deviceIds, callback);
        } else {
            api.getRemoteControlData(deviceIds).enqueue(new CallbackAdapter<>(callback));
        }
    }

    public static void getSearchEPG(Map<String, String> params, Callback<EPG> callback) {
        ensureAPI();
        api.getSearchEPG(params).enqueue(new CallbackAdapter<>(callback));
    }

    public static Response<EPG> getSearchEPGSync(Map<String, String> params) throws IOException{
        ensureAPI();
        return api.getSearchEPG(params).execute();
    }
    public static void getSearchSuggestions(Callback<SearchSuggestions> callback) {
        ensureAPI();
        api.getSearchSuggestions().enqueue(new CallbackAdapter<>(callback));
    }

    public static void getShowDetails(String showId, boolean moreLike, Callback<EPGEpisodeDetails> callback) {
        ensureAPI();
        api.getShowDetails(showId, moreLike).enqueue(new CallbackAdapter<>(callback));
    }

      public static void getTVManufacturer(int id, Callback<TVManufacturer> callback) {
        ensureAPI();
        Boolean bypassRemote = PreferenceManager.getDefaultSharedPreferences(SensySDK.getContext()).getBoolean("bypass_remote",false);
        // The offline store takes the int id as it is, while the server path converts it to a
        // string.
        if(userData!=null&&!bypassRemote) {
            userData.getTVManufacturer(id, callback);
        } else {
            api.getTVManufacturer(Integer.toString(id)).enqueue(new CallbackAdapter<>(callback));
        }
    }

    public static void getTVManufacturers(final Callback<HashMap<String, Integer>> callback) {
        ensureAPI();
        Boolean bypassRemote = PreferenceManager.getDefaultSharedPreferences(SensySDK.getContext()).getBoolean("bypass_remote",false);
        if(userData!=null&&!bypassRemote) {
            userData.getTVManufacturers(callback);
        } else {
            api.getTVManufacturers().enqueue(new retrofit2.Callback<TVManufacturer[]>() {
                @Override
                public void onResponse(Call<TVManufacturer[]> call, Response<TVManufacturer[]> response) {
                    if (!response.raw().isSuccessful()) {
                        callback.failure(RetrofitError.error(response));
                    } else {
                        HashMap<String, Integer> manufacturerTypes = new HashMap<>();
                        TVManufacturer[] manufacturers = response.body();
                        for (TVManufacturer manufacturer : manufacturers) {
                            manufacturerTypes.put(manufacturer.name, manufacturer.id);
                        }
                        callback.success(manufacturerTypes, response);
                    }
                }
                @Override
                public void onFailure(Call<TVManufacturer[]> call, Throwable t) {
                    callback.failure(RetrofitError.error(t));
                }
            });
        }
    }

    public static void getTVRegionStates(Callback<EPGTVRegionStateResult> callback) {
        ensureAPI();
        api.getTVRegionStates().enqueue(new CallbackAdapter<>(callback));
    }

    public static void getTVRegions(String state, Callback<EPGTVRegionsResult> callback) {
        ensureAPI();
        api.getTVRegions(state).enqueue(new CallbackAdapter<>(callback));
    }

    public static void getTelevision(String provider, Integer tvManufacturer, Integer tvRemote, Callback<Television> callback) {
        ensureAPI();
        // Skips the device lookup used by findTelevision. The provider and manufacturer are given
        // directly, and either may be null to skip that branch.
        new TVInfoCallHandler(callback).startWithProviderAndManufacturer(provider, tvManufacturer, tvRemote);
    }

    public static void getTelevisions(Callback<List<TvInfo>> tvinfos) {
        ensureAPI();
        // Gated like getHistory: without a token and agreed terms, no request is made and no
        // callback fires.
        if(canMakeRequests())
            api.getTelevisions().enqueue(new CallbackAdapter<>(tvinfos));
    }

    public static void getTimeline(long startTime, Callback<EPGTimelineFeed> callback) {
        ensureAPI();
        api.getTimeline(startTime).enqueue(new CallbackAdapter<>(callback));
    }

    public static void getTodaysEPG(Callback<EPG> callback){
        ensureAPI();
        api.getTodaysEPG().enqueue(new CallbackAdapter<>(callback));
    }
    public static void getTopFacets(Callback<EPGTopFacetsResult> callback){
        ensureAPI();
        api.getTopFacets().enqueue(new CallbackAdapter<>(callback));
    }

    public static void getTvProviderBrands(Callback<EPGTVProviderBrandResult> callback) {
        ensureAPI();
        api.getTvProviderBrands().enqueue(new CallbackAdapter<>(callback));
    }

    public static void getTvProviderInfo(String code, Callback<ProviderInfo> callback) {
        ensureAPI();
        Boolean bypassRemote = PreferenceManager.getDefaultSharedPreferences(SensySDK.getContext()).getBoolean("bypass_remote",false);
        // Provider info follows the same offline-or-bypass routing as the remote-control lookups.
        if(userData!=null&&!bypassRemote) {
            userData.getTvProviderInfo(code, callback);
        } else {
            api.getTvProviderInfo(code).enqueue(new CallbackAdapter<>(callback));
        }
    }


    public static void getTvProviders(int brand, boolean byCountry, double lat, double lon,
                                      int deviceIp, Callback<TVProviderSuggestions> callback) {
        ensureAPI();
        Boolean bypassRemote = PreferenceManager.getDefaultSharedPreferences(SensySDK.getContext()).getBoolean("bypass_remote",false);
        // The store receives the same brand, location and device IP arguments the server would
        // get.
        if(userData!=null&&!bypassRemote) {
            userData.getTvProviders(brand, byCountry, lat, lon, deviceIp, callback);
        } else {
            api.getTvProviders(brand, byCountry, lat, lon, deviceIp).enqueue(new CallbackAdapter<>(callback));
        }
    }

    public static void getTvProviders(int manufacturer, boolean peripheral, Callback<TVProviderSuggestions> callback) {
        ensureAPI();
        Boolean bypassRemote = PreferenceManager.getDefaultSharedPreferences(SensySDK.getContext()).getBoolean("bypass_remote",false);
        if(userData!=null&&!bypassRemote) {
            userData.getTvProviders(manufacturer, peripheral, callback);
        } else {
            api.getTvProviders(manufacturer, peripheral).enqueue(new CallbackAdapter<>(callback));
        }
    }

    public static void getTvProviders(String type, Callback<TVProviderSuggestions> callback) {
        ensureAPI();
        Boolean bypassRemote = PreferenceManager.getDefaultSharedPreferences(SensySDK.getContext()).getBoolean("bypass_remote",false);
        if(userData!=null&&!bypassRemote) {
            userData.getTvProviders(type, callback);
        } else {
            api.getTvProviders(type).enqueue(new CallbackAdapter<>(callback));
        }
    }

    public static void getTvProvidersByBrand(int brandId, Callback<TVProviderSuggestions> callback) {
        ensureAPI();
        // Always asks the server; there is no offline path for brand-filtered providers.
        api.getTvProvidersByBrand(brandId).enqueue(new CallbackAdapter<>(callback));
    }

    public static void getTvProvidersByRegion(String regionId, Callback<TVProviderSuggestions> callback) {
        ensureAPI();
        api.getTvProvidersByRegion(regionId).enqueue(new CallbackAdapter<>(callback));
    }

    public static void getUpcoming(Callback<EPG> callback) {
        ensureAPI();
        api.getUpcoming().enqueue(new CallbackAdapter<>(callback));
    }

    public static void getVideos(Callback<EPGVideoResult> callback) {
        ensureAPI();
        if(userData!=null){
            userData.getVideos(callback);
        } else {
            api.getVideos().enqueue(new CallbackAdapter<>(callback));
        }
    }

    public static void getVideosWithFeatured(String featured, Callback<EPGVideoResult> callback) {
        ensureAPI();
        // In the offline path the featured value goes to the store's getVideos overload; the
        // server path uses a separate endpoint.
        if(userData!=null){
            userData.getVideos(featured,callback);
        } else {
            api.getVideosWithFeatured(featured).enqueue(new CallbackAdapter<>(callback));

        }
    }

    /**
     * fingerprint is sent as a raw request body alongside the location, device IP and mobile flag.
     */
    public static void identifyAudio(RequestBody fingerprint, double lat, double lon,
                                     int ip_address, String mobile, Callback<EPGEpisodeDetails> callback) {
        ensureAPI();
        api.identifyAudio(fingerprint, lat, lon, ip_address, mobile).enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * Builds the whole stack once: it reads the token, then builds the cookie jar, disk cache,
     * client with its header interceptor, Retrofit and the BackendAPI proxy, and finally the
     * offline store when an account exists.
     */
    private static void initAPI(){
        final Context context = SensySDK.getContext();
        Account account = Account.get();
        // The token is taken only if an Account exists; otherwise it keeps its previous value.
        if(account!=null)token = account.getToken();
        CookieManager cookieManager = new CookieManager();
        // java.net.CookieManager keeps cookies in memory and this policy accepts all of them, so
        // cookies last only for the life of the process.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieJar cookieJar = new JavaNetCookieJar(cookieManager);
        // HTTP responses are cached in the app cache directory, up to 64 * 1024 * 1024 =
        // 67,108,864 bytes.
        Cache cache = new Cache(context.getCacheDir(), 64 * 1024 * 1024);
        // Connects and writes time out after 20 seconds and reads after 40 seconds, giving slow
        // responses twice as long as the connection setup.
        httpClient = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .readTimeout(40, TimeUnit.SECONDS)
            .cookieJar(cookieJar)
            .cache(cache)
            .addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    // Request customization: add request headers
                    if (original.url().toString().startsWith(Backend.API_ENDPOINT)) {
                        Request.Builder requestBuilder = original.newBuilder()
                            .addHeader("Accept", "application/json")
                            .addHeader("X-Api-Host", context.getPackageName());

                        // token is read when the request runs, not when the client is built.
                        // Changes made by userAccountsUpdated or clearUserAccount therefore apply
                        // to the next request.
                        if (token != null) {
                            requestBuilder.addHeader("Authorization", "Token " + token);
                        }
                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    } else {
                        return chain.proceed(original);
                    }

                }
            }).build();

        // Retrofit resolves BackendAPI's relative paths against API_ENDPOINT, which ends in "/" as
        // Retrofit requires. Replies are parsed by a default Gson.
        restAdapter = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(API_ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();

        api=restAdapter.create(BackendAPI.class);
        // The offline store needs an account. A sync starts here only if canMakeRequests already
        // holds; userAccountsUpdated and updateOfflineUserData also start syncs.
        if(account!=null) {
            userData=new OfflineUserData(httpClient,api,account);
            if(canMakeRequests())userData.performSync();
        }
    }
    /**
     * The set is stale when no status was ever set, or when any episode's end (startsAt plus
     * duration minutes) is already past. For example, a start of 20:00 with duration 45 ends at
     * 20:45, so at 20:46 the whole set is stale. An empty map is never stale.
     */
    public static boolean isCurrentEpisodesStale(){
        if(currentEpisodes!=null) {
            long now=System.currentTimeMillis();
            Calendar cnow=Calendar.getInstance();
            cnow.setTimeInMillis(now);
            for (Episode ep : currentEpisodes.values()) {
                Calendar cend=Calendar.getInstance();
                cend.setTime(ep.startsAt);
                cend.add(Calendar.MINUTE,ep.duration);
                if(cend.getTimeInMillis()<cnow.getTimeInMillis())return true;
            }
            return false;
        }
        return true;
    }
    public static Boolean isRunningAd(int channelId) {
        // Reflects only the last setEventsData call; there is no network request here.
        return channels_showing_ads.contains(channelId);
    }

    public static void markBluetoothTvInfo(TvInfo tvInfo) {
        // The flag is set locally before the update is sent, so a repeat call sends nothing
        // whatever the outcome, and the server's reply is ignored. api is used directly, so
        // ensureAPI must already have run.
        if(!tvInfo.has_bt_device){
            tvInfo.has_bt_device=true;
            api.updateTelevision(tvInfo.id,tvInfo.toTvInfoUpdate()).enqueue(new CallbackAdapter<TvInfo>(new Callback<TvInfo>(){

                @Override
                public void success(TvInfo result, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {

                }}));
        }
    }

    /**
     * Blocking; like authenticate, it returns null when the server answers with a non-2xx status.
     */
    public static UserInfo mergeUser(List<String> providers, String username, String password) throws IOException, RuntimeException {
        ensureAPI();
        Response<UserInfo> response = api.mergeUser(providers, username, password).execute();
        return response.body();
    }

    public static boolean registerGCMToken(String gcmToken, String source) throws IOException {
        ensureAPI();
        Response<OperationResult> response = api.registerGCMToken(gcmToken, source).execute();
        // Returns true only when the HTTP call succeeds and state is exactly "success". Network
        // errors propagate as IOException.
        if(response.raw().isSuccessful()){
            OperationResult result = response.body();
            return result.state != null && result.state.equals("success");
        } else
            return false;
    }

    public static void search(Map<String, String> params, Callback<EPGDetail> callback) {
        ensureAPI();
        api.search(params).enqueue(new CallbackAdapter<>(callback));
    }

    public static void setActionStatus(String status, String origin, String clientId,
                                       String offerId, Callback<OperationResult> callback) {
        ensureAPI();
        api.setActionStatus(status, origin, clientId, offerId).enqueue(new CallbackAdapter<>(callback));
    }
    public static void setAlert(Map<String, String> params, Callback<OperationResult> callback) {
        ensureAPI();
        api.setAlert(params).enqueue(new CallbackAdapter<>(callback));
    }
    public static void setChannelPreference(int channelId, boolean liked, Callback<OperationResult> callback) {
        ensureAPI();
        api.setChannelPreference(channelId, liked).enqueue(new CallbackAdapter<>(callback));
    }
    public static void setChannelPreference(String channelId, boolean liked, Callback<OperationResult> callback) {
        ensureAPI();
        api.setChannelPreference(channelId, liked).enqueue(new CallbackAdapter<>(callback));
    }
    public static void setChannelStatus(HashMap<Integer,Episode> channelStatus) {
        // The caller's map itself becomes currentEpisodes, and the three lookup maps are rebuilt
        // from scratch on each call.
        currentEpisodes=channelStatus;
        channelNameMap = new HashMap<>();
        showNameMap = new HashMap<>();
        channelNumberMap = new HashMap<>();
        for(Episode episode: channelStatus.values()) {
            // Channel names are only lowercased. Each bucket is a LinkedList in insertion order,
            // so getCurrentEpisode(String) returns the first episode added.
            String channel_name = episode.channel.name.toLowerCase();
            if (channelNameMap.containsKey(channel_name)) {
                channelNameMap.get(channel_name).add(episode);
            } else {
                List<Episode> episodes = new LinkedList<>();
                episodes.add(episode);
                channelNameMap.put(channel_name, episodes);
            }
            // For "Night Shift: Part Two!", lowercasing gives "night shift: part two!". The "!" is
            // then dropped, ":" becomes a space to give "night shift  part two", and the double
            // space collapses to "night shift part two". Characters other than a-z, digits,
            // hyphen, colon, apostrophe and space are removed. The collapse runs once, so three
            // spaces become two.
            String title = episode.getDisplayTitle().toLowerCase().replaceAll("[^a-zA-Z0-9\\-:' ]", "").replaceAll(":", " ").replaceAll("  ", " ");
            if (showNameMap.containsKey(title)) {
                showNameMap.get(title).add(episode);
            } else {
                List<Episode> episodes = new LinkedList<>();
                episodes.add(episode);
                showNameMap.put(title, episodes);
            }
            // A hyphenated title is indexed twice, for example "x-ray files" and also "xray
            // files", so either spelling finds it.
            if(title.indexOf('-')!=-1) {
                title = title.replaceAll("-","");
                if (showNameMap.containsKey(title)) {
                    showNameMap.get(title).add(episode);
                } else {
                    List<Episode> episodes = new LinkedList<>();
                    episodes.add(episode);
                    showNameMap.put(title, episodes);
                }
            }
            // Channels without a code are left out. A code is parsed as a decimal int, and a
            // non-numeric code makes parseInt throw NumberFormatException out of this method.
            String channelCode=episode.channel.getCode();
            if(channelCode!=null){
                int code=Integer.parseInt(channelCode);
                channelNumberMap.put(code,episode);
            }
        }
    }

    public static void setClosedInfeedNotificationData(int id, Callback<OperationResult> callback) {
        ensureAPI();
        api.setClosedInfeedNotificationData(id).enqueue(new CallbackAdapter<>(callback));
    }

    public static void setEventsData(Events events) {
        // New objects replace the old ones instead of being cleared, so earlier entries never
        // linger.
        channels_showing_ads = new HashSet<Integer>();
        current_ad_status = new HashMap<Integer, AdEvent>();
        // Current ad events mark the channel as showing an ad and record the event as its status.
        for (int i = 0; i < events.ad_events.size(); i++) {
            AdEvent event = events.ad_events.get(i);
            channels_showing_ads.add(event.event.channel.id);
            current_ad_status.put(event.event.channel.id, event);
        }
        // Past events are applied second. A channel in both lists stays in channels_showing_ads,
        // but its status becomes the past event: with channel 7 in both, isRunningAd(7) is true
        // while current_ad_status holds the past event.
        for (int i = 0; i < events.past_ad_events.size(); i++) {
            AdEvent event = events.past_ad_events.get(i);
            current_ad_status.put(event.event.channel.id, event);
        }
    }
    public static void setFacetPreference(String facetId, int channelId, boolean liked, Callback<OperationResult> callback) {
        ensureAPI();
        api.setFacetPreference(facetId, channelId, liked).enqueue(new CallbackAdapter<>(callback));
    }

    public static void setFavoriteLanguages(String code, String preference,
                                            final Callback<OperationResult> callback) {
        ensureAPI();
        api.setFavoriteLanguages(code, preference).enqueue(new CallbackAdapter<>(callback));
    }

    public static void setLanguages(String languages, Callback<OperationResult> callback) {
        ensureAPI();
        // A null or empty language string sends nothing, and the callback is never called.
        if(languages!=null&&!languages.isEmpty())
            api.setLanguages(languages).enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * When not offline, restores the switches stored in the offline user data
     */
    public static void setOldSwitches(){
        ensureAPI();
        if(userData!=null&&!SensySDK.isOffline)userData.setOldSwitches();
    }

    public static void setPreference(String preference, String fb_token, boolean liked,
                                     Callback<OperationResult> callback) {
        ensureAPI();
        api.setPreference(preference, fb_token, liked).enqueue(new CallbackAdapter<>(callback));
    }

    public static void setShowPreference(String showId, boolean liked, final Callback<OperationResult> callback) {
        ensureAPI();
        api.setShowPreference(showId, liked).enqueue(new CallbackAdapter<>(callback));
    }

    public static void setShowPreference(int showId, boolean liked, final Callback<OperationResult> callback) {
        ensureAPI();
        api.setShowPreference(showId, liked).enqueue(new CallbackAdapter<>(callback));
    }

    public static void setSwitch(int channelId, String language, double lat, double lon, int deviceIp, int force,
                                 String via, final Callback<OperationResult> callback) {
        ensureAPI();
        // While offline with a store, the switch is handed to the store instead of the server.
        if(SensySDK.isOffline&&userData!=null) {
            userData.setSwitch(channelId,language,lat,lon,deviceIp,force,via,callback);
        } else {
            api.setSwitch(channelId, language, lat, lon, deviceIp, force, via).enqueue(new CallbackAdapter<>(callback));
        }
    }
    public static void setSwitchOut(final Callback<OperationResult> callback) {
        ensureAPI();
        // While offline with a store, nothing is sent and the callback never fires.
        if(!SensySDK.isOffline||userData==null)
            api.setSwitchOut().enqueue(new CallbackAdapter<>(callback));
    }
    public static void setUserAppData(String packageName, String versionName, String model, String version, int sdk, String deviceId, String advertiserId, String providerCode,
                                      Callback<OperationResult> callback) {
        ensureAPI();
        api.setUserAppData(packageName, versionName, model, version, sdk, deviceId, advertiserId, providerCode).enqueue(new CallbackAdapter<>(callback));
    }

    public static void unsubscribe(String token, int offerId, Callback<OperationResult> callback) {
        ensureAPI();
        api.unsubscribe(token, offerId).enqueue(new CallbackAdapter<>(callback));
    }

    public static void updateChannelGroups(){
        // The channel groups come from the offline store when present, otherwise from the server.
        // Failures are ignored, so the lookup maps keep their previous content.
        getChannelGroups(new Callback<ArrayList<EPGChannelGroup>>() {
            @Override
            public void success(ArrayList<EPGChannelGroup> list, Response response) {
                // An IllegalStateException raised while walking the groups is swallowed. If it
                // comes before setChannelStatus, the previous lookup maps stay unchanged.
                try {
                    HashMap<Integer,Episode> channelStatus=new HashMap<>();
                    for(EPGChannelGroup chanGroup : list) {
                        // Skip the favorites group
                        if(chanGroup.type != null && chanGroup.type.equals("favorites")) continue;
                        ChannelGroup group=new ChannelGroup(chanGroup);
                        for (Episode episode : group.items.episodes) {
                            // Keyed by channel id, so an episode for a channel already seen in an
                            // earlier group replaces it, leaving one episode per channel.
                            channelStatus.put(episode.channel.id, episode);
                        }
                    }
                    setChannelStatus(channelStatus);
                } catch(IllegalStateException ignore){

                }


            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    public static void updateOfflineUserData(){
        if(userData!=null)userData.performSync();
    }

    public static void updateTelevision(int tvId, TvInfoUpdate tvInfoUpdate, Callback<TvInfo> callback) {
        ensureAPI();
        api.updateTelevision(tvId, tvInfoUpdate).enqueue(new CallbackAdapter<>(callback));
    }

    public static void updateUserMetadata(){
        try {
            Account acct=Account.get();
            // Without agreed terms nothing is sent and nothing is stored, so the check runs again
            // on the next call.
            if(!acct.hasAgreedTerms()) {
                LOGGER.info("Usermeta: Not sending to server. Terms not agreed upon");
                return;
            }
            final String packageName = SensySDK.getContext().getPackageName();
            final PackageInfo pInfo = SensySDK.getContext().getPackageManager().getPackageInfo(packageName, 0);
            final String tvProvider = RemoteManager.getTvProvider()!=null?RemoteManager.getTvProvider().slug:"";
            // Seven comma-joined fields: package, version name, device model, OS release, SDK
            // level, device id and provider slug. The slug is empty with no provider, so such a
            // string ends in a comma.
            final String userMeta=packageName+","+pInfo.versionName+","+Build.MODEL+","+Build.VERSION.RELEASE+","+Build.VERSION.SDK_INT+","+AppUtils.getDeviceId()+","+tvProvider;
            LOGGER.info("Usermeta: " + userMeta);
            String currentUserMeta=acct.getValue("USERMETA");
            // The upload is skipped when the same string was saved after an earlier successful
            // upload. The advertiser id is not part of the string, so a change to it alone
            // triggers nothing.
            if(userMeta.equals(currentUserMeta)) {
                LOGGER.info("Usermeta: No change. Returning");
                return;
            }
            LOGGER.info("Usermeta: Sending");
            // The advertiser id arrives asynchronously. If it cannot be obtained, nothing is sent
            // and nothing is saved.
            AppUtils.getAdvertiserId(new Callback<String>() {
                @Override
                public void success(final String adid, Response response) {
                    LOGGER.info("Usermeta adid: "+ adid);
                    Callback<OperationResult> callback=new Callback<OperationResult>() {

                        @Override
                        public void success(OperationResult result, Response response) {
                            // Saved only on server success, so a failed upload is retried on the
                            // next call.
                            Account.get().setValue("USERMETA", userMeta);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            LOGGER.info("Could not set user meta");
                        }
                    };

                    // Sends the same fields one by one, plus the advertiser id that the comparison
                    // string leaves out.
                    setUserAppData(packageName, pInfo.versionName, Build.MODEL,
                            Build.VERSION.RELEASE, Build.VERSION.SDK_INT, AppUtils.getDeviceId(),
                            adid, tvProvider,
                            callback);
                }
                @Override
                public void failure(RetrofitError error) {
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
    /**
     * Call after sign-in or sign-out. With an account, it sets the new token, closes the old
     * offline store, creates and syncs a new one, resends the push token and refreshes the terms
     * flag. Without an account, the token and store are cleared, but hasAgreedTerms keeps its last
     * value.
     */
    public static void userAccountsUpdated() {
        ensureAPI();
        Account acct = Account.get();
        if (acct != null) {
            token = acct.getToken();
            if(userData!=null)userData.close();
            userData = new OfflineUserData(httpClient,api,acct);
            userData.performSync();
            SdkLifecycleManager.get().sendPushToken();
            hasAgreedTerms=Account.get().hasAgreedTerms();
        } else {
            token = null;
            userData = null;
        }
    }

    /**
     * Collects one Television from up to five requests: device TvInfo (findTelevision path only),
     * TV manufacturer, its TV remotes, provider info and its set-top-box remotes. A branch that
     * fails, or is skipped for lack of input, still sets its flags, so it never holds back
     * completion. The caller gets success with a null Response, or failure only when the TvInfo
     * request fails.
     */
    private static class TVInfoCallHandler implements Callback<TvInfo> {
        private Double latitude, longitude;
        private Integer geo_accuracy;
        private String device_model;
        private Callback<Television> televisionCallback;
        private Television television = new Television();
        /**
         * hasTVManufacturer and hasTVRemote track the manufacturer branch; hasProviderInfo and
         * hasSTBRemote track the provider branch.
         */
        private boolean hasTVRemote = false, hasSTBRemote = false, hasProviderInfo = false, hasTVManufacturer = false;


        public TVInfoCallHandler(Double latitude, Double longitude,
                          Integer geo_accuracy, String device_model, Callback<Television> televisionCallback) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.geo_accuracy = geo_accuracy;
            this.device_model = device_model;
            this.televisionCallback = televisionCallback;
        }

        /**
         * Used by getTelevision. The location and model fields stay null because start() is not
         * used on that path.
         */
        public TVInfoCallHandler(Callback<Television> televisionCallback) {
            this.televisionCallback = televisionCallback;
        }

        /**
         * Called after every branch step, but it reports only once all four flags are true, so
         * whichever branch finishes last triggers success.
         */
        private void dispatchResult() {
            boolean complete = false;
            synchronized (this) {
                complete = hasProviderInfo && hasSTBRemote && hasTVManufacturer && hasTVRemote;
            }
            if (complete) {
                televisionCallback.success(television, null);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Only the initial TvInfo request reaches this method, so its failure ends the whole
            // lookup.
            televisionCallback.failure(error);
        }

        public void start() {
            // The handler itself is the callback, so the server's TvInfo reply continues in
            // success(TvInfo, Response).
            api.findTelevision(this.latitude, this.longitude, this.geo_accuracy, this.device_model)
                    .enqueue(new CallbackAdapter<>(this));
        }

        /**
         * A null input marks its branch, including that branch's remote lookup, as done at once.
         * With both inputs null, the dispatchResult call below immediately reports a Television
         * holding only selectedRemote.
         */
        public void startWithProviderAndManufacturer(String provider, Integer tvManufacturer, Integer tvRemote) {
            this.television.selectedRemote = tvRemote;
            if(tvManufacturer!=null) {
                getTVManufacturer(tvManufacturer, this.getTVManufacturerCallback());
            } else {
                synchronized (this) {
                    this.hasTVManufacturer=true;
                    this.hasTVRemote=true;
                }

            }
            if(provider!=null) {
                getTvProviderInfo(provider, this.getProviderInfoCallback());
            } else {
                synchronized (this) {
                    this.hasProviderInfo=true;
                    this.hasSTBRemote=true;
                }
            }
            dispatchResult();
        }

        private Callback<ACRemoteControlData> getACRemoteControlCallback() {
            return new Callback<ACRemoteControlData>() {
                @Override
                public void success(ACRemoteControlData result, Response response) {
                    synchronized (this) {
                    }
                    dispatchResult();
                }

                @Override
                public void failure(RetrofitError error) {
                    synchronized (this) {

                    }
                    dispatchResult();
                }
            };
        }
        /**
         * On success, hasProviderInfo is set before any remote request, so only hasSTBRemote stays
         * pending while set-top-box remotes load.
         */
        private Callback<ProviderInfo> getProviderInfoCallback() {
            return new Callback<ProviderInfo>() {

                @Override
                public void success(ProviderInfo result, Response response) {
                    synchronized (this) {
                        TVInfoCallHandler.this.television.providerInfo = result;
                        TVInfoCallHandler.this.hasProviderInfo = true;
                    }
                    // remote_ids is a comma-separated id list: "12,40" splits into "12" and "40",
                    // which are fetched as set-top-box remotes. When it is null, the provider
                    // branch is complete.
                    if(TVInfoCallHandler.this.television.providerInfo.tvProvider.remote_ids != null) {
                        String[] remotes = TVInfoCallHandler.this.television.providerInfo.tvProvider.remote_ids.split(",");
                        if (remotes.length > 0) {
                            getRemoteControlData(remotes, getRemoteControlCallback(true));
                        } else {
                            synchronized (this) {
                                TVInfoCallHandler.this.hasSTBRemote = true;
                            }
                        }
                    } else {
                        synchronized (this) {
                            TVInfoCallHandler.this.hasSTBRemote = true;
                        }
                    }
                    dispatchResult();
                }

                // Both provider flags are set so completion is not blocked, and
                // television.providerInfo stays null.
                @Override
                public void failure(RetrofitError error) {
                    //no provider data available
                    synchronized (this) {
                        TVInfoCallHandler.this.hasProviderInfo = true;
                        TVInfoCallHandler.this.hasSTBRemote = true;
                    }
                    dispatchResult();
                }
            };
        }

        /**
         * isSTB chooses the target: stbRemotes with hasSTBRemote, or tvRemotes with hasTVRemote.
         * On failure only the flag is set, and the remotes array stays null.
         */
        private Callback<RemoteControlData[]> getRemoteControlCallback(final boolean isSTB) {
            return new Callback<RemoteControlData[]>() {
                @Override
                public void success(RemoteControlData[] result, Response response) {
                    synchronized (this) {
                        if (isSTB) {
                            TVInfoCallHandler.this.hasSTBRemote = true;
                            TVInfoCallHandler.this.television.stbRemotes = result;
                        } else {
                            TVInfoCallHandler.this.hasTVRemote = true;
                            TVInfoCallHandler.this.television.tvRemotes = result;
                        }
                    }
                    dispatchResult();
                }

                @Override
                public void failure(RetrofitError error) {
                    synchronized (this) {
                        if(isSTB) {
                            TVInfoCallHandler.this.hasSTBRemote = true;
                        } else {
                            TVInfoCallHandler.this.hasTVRemote =true;
                        }
                    }
                    dispatchResult();
                }
            };
        }


        /**
         * On success the manufacturer is stored and its remotes, if any, are fetched as TV
         * remotes. An absent or empty remotes array completes the branch at once.
         */
        private Callback<TVManufacturer> getTVManufacturerCallback(){
            return new Callback<TVManufacturer>() {

                @Override
                public void success(TVManufacturer result, Response response) {
                    synchronized (this) {
                        TVInfoCallHandler.this.television.tvManufacturer = result;
                        TVInfoCallHandler.this.hasTVManufacturer=true;
                    }
                    if(TVInfoCallHandler.this.television.tvManufacturer.remotes != null && TVInfoCallHandler.this.television.tvManufacturer.remotes.length > 0) {
                        getRemoteControlData(TVInfoCallHandler.this.television.tvManufacturer.remotes, getRemoteControlCallback(false));
                    } else {
                        synchronized (this) {
                            TVInfoCallHandler.this.hasTVRemote =true;
                        }
                    }
                    dispatchResult();
                }

                @Override
                public void failure(RetrofitError error) {
                    // Both manufacturer-side flags are set so completion is not blocked, and
                    // television.tvManufacturer stays null.
                    synchronized (this) {
                        TVInfoCallHandler.this.hasTVRemote=true;
                        TVInfoCallHandler.this.hasTVManufacturer=true;
                    }
                    dispatchResult();
                }
            };
        }

        @Override
        public void success(TvInfo result, Response response) {
            // A successful call with no body is reported as a failure built from the response,
            // ending the lookup.
            if(result == null) {
                televisionCallback.failure(RetrofitError.error(response));
            } else {
                TVInfoCallHandler.this.television.tvInfo = result;
                TVInfoCallHandler.this.television.selectedRemote = TVInfoCallHandler.this.television.tvInfo.selectedRemote;
                // Continues with the provider, manufacturer and selected remote recorded in the
                // device's TvInfo; either identifier may be null, which skips its branch.
                startWithProviderAndManufacturer(TVInfoCallHandler.this.television.tvInfo.provider, TVInfoCallHandler.this.television.tvInfo.tvManufacturer, TVInfoCallHandler.this.television.selectedRemote);
            }
        }
    }
}
