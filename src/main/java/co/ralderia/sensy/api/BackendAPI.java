/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface. Retrofit builds each
 * annotated method into a request, and the relative paths, which lack a leading slash, resolve
 * under the base URL's path. Each method returns an unstarted Call, so nothing goes over the
 * network until the caller runs execute() or enqueue(). enqueue() accepts a CallbackAdapter
 * wrapping this package's Callback. Many methods share a path and differ only in the query or form
 * fields they add.
 */
package co.ralderia.sensy.api;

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
import co.ralderia.sensy.data.FacetList;
import co.ralderia.sensy.data.FavoriteChannels;
import co.ralderia.sensy.data.Favorites;
import co.ralderia.sensy.data.InfeedNotification;
import co.ralderia.sensy.data.LCNManifest;
import co.ralderia.sensy.data.Order;
import co.ralderia.sensy.data.Product;
import co.ralderia.sensy.data.ReminderStatus;
import co.ralderia.sensy.data.SearchSuggestions;
import co.ralderia.sensy.data.TVProviderSuggestions;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public interface BackendAPI {

    /**
     * Same path as getTodaysEPG and the overload below. This one sends a single at parameter,
     * while the overload sends start and end. The strings go out as given, so the caller picks the
     * time format.
     */
    @GET("v1/epg/today")
    public Call<EPG> getEPGFor(@Query("at") String time);

    @GET("v1/epg/today")
    public Call<EPG> getEPGFor(@Query("start") String time, @Query("end") String end);

    /**
     * no_cache is a primitive boolean, so it is always sent as "true" or "false". The int id fills
     * the {id} path segment.
     */
    @GET("v1/epg/channel/{id}")
    public Call<EPGEpisodeDetails> getChannelEpisodeDetails(@Path("id") int id, @Query("no_cache") boolean no_cache);

    @GET("v1/epg/episode/{id}")
    public Call<EPGEpisodeDetails> getEpisodeDetails(@Path("id") int id, @Query("no_cache") boolean no_cache);

    @GET("v1/epg/show")
    public Call<EPGEpisodeDetails> getShowDetails(@Query("url") String url, @Query("no_cache") boolean no_cache);

    @GET("v1/epg/history")
    public Call<EPG> getHistory();

    @GET("v1/epg/upcoming")
    public Call<EPG> getUpcoming();

    /**
     * all=true is fixed in the path, so every call sends it and no argument can remove it.
     */
    @GET("v1/epg/events?all=true")
    public Call<EPGEvents> getEvents();

    @GET("v1/epg/search")
    public Call<EPG> getSearchEPG();

    /**
     * Each map entry becomes one query parameter. Retrofit throws when building the request if the
     * map, a key or a value is null, so callers must leave such entries out.
     */
    @GET("v1/epg/search")
    public Call<EPG> getSearchEPG(@QueryMap Map<String, String> options);

    /**
     * Same endpoint as getSearchEPG, with p=true fixed in the path.
     */
    @GET("v1/epg/search?p=true")
    public Call<EPG> getPersonalized();

    @GET("v1/epg/today")
    public Call<EPG> getTodaysEPG();

    @GET("v1/epg/facets")
    public Call<FacetList> getFacetSuggestions();

    /**
     * Four overloads share the facets endpoint: no parameters, this selection-tracking form, a
     * free-text query form and an auto-suggest form. Only the fields an overload names are sent.
     * lastSelected is an int, so it cannot be left out.
     */
    @GET("v1/epg/facets")
    public Call<FacetList> getFacetSuggestions(@Query("seen") String seen, @Query("selected") String selected, @Query("last_selected") int lastSelected,
                                               @Query("last_selected_field") String lastSelectedField, @Query("is_query") boolean isQuery);

    @GET("v1/epg/facets")
    public Call<FacetList> getFacetSuggestions(@Query("seen") String seen, @Query("selected") String selected, @Query("query") String query);

    @GET("v1/epg/facets")
    public Call<FacetList> getFacetSuggestions(@Query("seen") String seen, @Query("selected") String selected, @Query("auto_suggest") boolean autoSuggest,
                                               @Query("facet_type") String facetType);

    @POST("v2/user/switch_out")
    public Call<OperationResult> setSwitchOut();

    @FormUrlEncoded
    @POST("v1/gcm")
    public Call<OperationResult> registerGCMToken(@Field("token") String token, @Field("device_id") String device_id);

    /**
     * Each list element is sent as its own repeated tokens field, in list order. For example,
     * ["a","b"] gives tokens=a&tokens=b, and an empty list sends no tokens field.
     */
    @POST("v1/authenticate")
    @FormUrlEncoded
    public Call<UserInfo> authenticate(@Field("tokens") List<String> tokens, @Field("device_id") String device_id,
                                       @Field("device_name") String device_name);

    /**
     * Takes the same fields as authenticate but posts to the v2 merge endpoint, and likewise
     * decodes a UserInfo.
     */
    @POST("v2/merge_user")
    @FormUrlEncoded
    public Call<UserInfo> mergeUser(@Field("tokens") List<String> tokens, @Field("device_id") String device_id,
                                    @Field("device_name") String device_name);

    /**
     * Each array element becomes a separate id query parameter, e.g. {"a","b"} yields ?id=a&id=b.
     * The response is decoded into an array.
     */
    @GET("v1/remotes")
    public Call<RemoteControlData[]> getRemoteControlData(@Query("id") String[] ids);

    @GET("v1/acremotes/{id}")
    public Call<ACRemoteControlData> getACRemoteControlData(@Path("id") String id);

    @GET("v1/acs/{id}")
    public Call<EPGACManufacturer> getACManufacturer(@Path("id") String id);

    @GET("v1/acs")
    public Call<ACManufacturer[]> getACManufacturers();

    @GET("v1/tvs/{id}")
    public Call<TVManufacturer> getTVManufacturer(@Path("id") String id);

    @GET("v1/tvs")
    public Call<TVManufacturer[]> getTVManufacturers();

    /**
     * The parameter is named asset_id but fills the {id} path segment. In the overload below,
     * latitude, longitude and accuracy are primitives, so that overload always sends all three.
     */
    @GET("v1/epg/codes/{id}")
    public Call<List<ProviderInfo>> getRemoteCodes(@Path("id") int asset_id);

    @GET("v1/epg/codes/{id}")
    public Call<List<ProviderInfo>> getRemoteCodes(@Path("id") int asset_id, @Query("latitude") double latitude, @Query("longitude") double longitude, @Query("accuracy") int accuracy);

    @GET("v1/epg/providers/{slug}")
    public Call<ProviderInfo> getTvProviderInfo(@Path("slug") String slug);

    /**
     * This path is shared by the four methods below, each with its own filter: a text query, a
     * channel with the ng flag, the same plus location, a brand id, or a region string. Null
     * string queries are omitted by Retrofit.
     */
    @GET("v1/epg/providers")
    public Call<TVProviderSuggestions> getTvProviders(@Query("q") String query);
    @GET("v1/epg/providers")
    public Call<TVProviderSuggestions> getTvProviders(@Query("channel") int channelId, @Query("ng") boolean ngSupported);
    @GET("v1/epg/providers")
    public Call<TVProviderSuggestions> getTvProviders(@Query("channel") int channelId, @Query("ng") boolean ngSupported,
                                                      @Query("latitude") double latitude, @Query("longitude") double longitude,
                                                      @Query("accuracy") int accuracy);

    @GET("v1/epg/provider_brands")
    public Call<EPGTVProviderBrandResult> getTvProviderBrands();

    @GET("v1/epg/providers")
    public Call<TVProviderSuggestions> getTvProvidersByBrand(@Query("brand") int tvBrandId);

    @GET("v1/epg/states")
    public Call<EPGTVRegionStateResult> getTVRegionStates();
    @GET("v1/epg/regions")
    public Call<EPGTVRegionsResult> getTVRegions(@Query("state") String state);
    @GET("v1/epg/providers")
    public Call<TVProviderSuggestions> getTvProvidersByRegion(@Query("region") String region);

    /**
     * Sent as a POST that carries only the {id} path segment and no body.
     */
    @POST("v1/app_meta/{id}")
    public Call<AppMeta> getAppMeta(@Path("id") int id);

    /**
     * The ints and doubles are always written into the form body. A null via or time_switched
     * string is omitted by Retrofit.
     */
    @POST("v1/user/switch")
    @FormUrlEncoded
    public Call<OperationResult> setSwitch(@Field("episode_id") int episode_id, @Field("via") String via,
                                           @Field("latitude") double latitude, @Field("longitude") double longitude,
                                           @Field("accuracy") int accuracy, @Field("db_id") int db_id, @Field("time_switched") String time_switched);

    /**
     * The RequestBody is sent as-is with its own content type, bypassing any converter. Location
     * and network go in the query string.
     */
    @POST("v1/epg/identify")
    public Call<EPGEpisodeDetails> identifyAudio(@Body RequestBody body, @Query("latitude") double latitude, @Query("longitude") double longitude,
                                                 @Query("accuracy") int accuracy, @Query("network") String network);

    /**
     * The TvInfoUpdate is serialized by the converter configured on the Retrofit instance.
     * updateTelevision sends the same body type with a PUT to the television's id.
     */
    @POST("v1/me/televisions")
    public Call<TvInfo> addTelevision(@Body TvInfoUpdate body);

    @PUT("v1/me/televisions/{id}")
    public Call<TvInfo> updateTelevision(@Path("id") int tvId, @Body TvInfoUpdate body);

    @GET("v1/me/televisions")
    public Call<List<TvInfo>> getTelevisions();

    /**
     * Boxed Double and Integer let callers pass null, and Retrofit omits null query parameters.
     * For example, findTelevision(null, null, null, "wifi") sends only network=wifi.
     */
    @GET("v1/me/televisions/best")
    public Call<TvInfo> findTelevision(@Query("latitude") Double latitude, @Query("longitude") Double longitude,
                                       @Query("accuracy") Integer accuracy, @Query("network") String networkType);

    /**
     * Each map entry becomes one form field. A null key or value makes Retrofit throw when
     * building the request.
     */
    @FormUrlEncoded
    @POST("v1/user/alerts")
    public Call<OperationResult> setAlert(@FieldMap Map<String, String> alert);

    /**
     * is_series is a boxed Boolean, so null omits that field. The three ints are always sent.
     */
    @POST("v1/me/reminders")
    @FormUrlEncoded
    public Call<EPGEpisodeDetails> addReminder(@Field("channel") int channel, @Field("show") int show, @Field("episode") int episode, @Field("is_series") Boolean is_series);

    @HTTP(method = "DELETE", path = "v1/me/reminders", hasBody = true)
    @FormUrlEncoded
    public Call<OperationResult> deleteReminder(@Field("channel") int channel, @Field("show") int show, @Field("episode") int episode, @Field("is_series") Boolean is_series);

    @GET("v1/me/reminders")
    public Call<List<EPGEpisodeDetails>> getReminders();

    @GET("v1/me/reminders_status")
    public Call<ReminderStatus> getReminderStatus();

    @GET("v1/epg/facet")
    public Call<EntitySearch> getEntities(@Query("prefix") String prefix);

    /**
     * asset_id fills the {id} path segment, as in getRemoteCodes.
     */
    @GET("v1/epg/facet/{id}")
    public Call<EPGFacetDetail> getFacetDetail(@Path("id") int asset_id, @Query("no_cache") boolean no_cache);

    @GET("v1/epg/deeplinks")
    public Call<EPGDetail> getDeeplinks();

    /**
     * last_activity is sent as its decimal value in the after parameter. The unit is whatever the
     * caller passes.
     */
    @GET("v1/epg/timeline")
    public Call<EPGTimelineFeed> getTimeline(@Query("after") long last_activity);

    @GET("v1/epg/live_media")
    public Call<EPGLiveMedia> getLiveMedia();

    /**
     * The two overloads post to the same endpoint, identifying the show either by numeric show_id
     * or by show_title. Each request carries only one of the two fields.
     */
    @FormUrlEncoded
    @POST("v1/user/shows")
    public Call<OperationResult> setShowPreference(@Field("show_id") int show_id, @Field("star") boolean isStar);
    @FormUrlEncoded
    @POST("v1/user/shows")
    public Call<OperationResult> setShowPreference(@Field("show_title") String show_title, @Field("star") boolean isStar);

    @GET("v2/user/suggestions")
    public Call<SearchSuggestions> getSearchSuggestions();

    @FormUrlEncoded
    @POST("v2/user/suggestions")
    public Call<OperationResult> clearSuggestion(@Field("entity_id") String entityId);

    @POST("v2/user/clear_reminders")
    public Call<OperationResult> clearReminders();

    /**
     * Same pattern as setShowPreference: the channel is named either by numeric id or by name,
     * with the fav flag always sent.
     */
    @FormUrlEncoded
    @POST("v2/user/channels")
    public Call<OperationResult> setChannelPreference(@Field("channel_id") int channelID, @Field("fav") boolean fav);

    @FormUrlEncoded
    @POST("v2/user/channels")
    public Call<OperationResult> setChannelPreference(@Field("channel_name") String channelName, @Field("fav") boolean fav);

    /**
     * Read here with a GET and written by setLanguages as a single languages string. Both replies
     * decode as OperationResult.
     */
    @GET("v2/user/languages")
    public Call<OperationResult> getLanguages();

    @FormUrlEncoded
    @POST("v2/user/languages")
    public Call<OperationResult> setLanguages(@Field("languages") String languages);

    /**
     * This method and the two on-air methods below share the engaged, prefer_hd and languages
     * parameters, and each decodes its own result type. The two booleans are always sent; a null
     * languages is omitted.
     */
    @GET("v3/epg/channels")
    public Call<ArrayList<EPGChannel>> getRecommendedChannels(@Query("engaged") boolean engaged, @Query("prefer_hd") boolean preferHd,
                                                              @Query("languages") String languages);

    @GET("v3/epg/all_channel_groups")
    public Call<ArrayList<EPGChannelGroup>> getChannelGroups();

    @GET("v3/epg/extended_on_air")
    public Call<EPGOnAirExtendedResult> getExtendedOnAirItems(@Query("engaged") boolean engaged, @Query("prefer_hd") boolean preferHd,
                                                              @Query("languages") String languages);

    @GET("v3/epg/on_air")
    public Call<EPGOnAirResult> getOnAirItems(@Query("engaged") boolean engaged, @Query("prefer_hd") boolean preferHd,
                                              @Query("languages") String languages);

    /**
     * Every map entry is added as a query parameter, and unlike the search endpoint no parameters
     * are fixed in the path.
     */
    @GET("v2/user/infeed_notification")
    public Call<InfeedNotification> getInfeedNotificationData(@QueryMap Map<String, String> queryMap);

    /**
     * Fills two path segments, e.g. ("show", 42, false) requests
     * v1/epg/detail/show/42?no_cache=false. Retrofit URL-encodes path values by default.
     */
    @GET("v1/epg/detail/{item_type}/{item_id}")
    public Call<EPGDetail> getDetail(@Path("item_type") String item_type, @Path("item_id") long item_id, @Query("no_cache") boolean no_cache);

    @FormUrlEncoded
    @POST("v2/user/infeed_notification")
    public Call<OperationResult> setClosedInfeedNotificationData(@Field("pref_id") int id);

    /**
     * This method and setFacetPreference post to the same endpoint with different field sets: q,
     * fq and collapse here, and q, id and star there.
     */
    @FormUrlEncoded
    @POST("v1/user/facets")
    public Call<OperationResult> setPreference(@Field("q") String query, @Field("fq") String facet, @Field("collapse") boolean collapse);

    @FormUrlEncoded
    @POST("v1/user/facets")
    public Call<OperationResult> setFacetPreference(@Field("q") String facetKey,  @Field("id") int entityId, @Field("star") boolean isStar);

    @GET("v2/user/preferences")
    public Call<Favorites> getFavorites();

    @GET("v2/user/user_trail")
    public Call<EPGMediaHistory> getMediaHistory();

    @GET("v2/user/fav_channels")
    public Call<FavoriteChannels> getFavoriteChannels();

    /**
     * clearHistory and clearFavorites each post a single data string, each to its own endpoint.
     */
    @POST("v1/user/clear")
    @FormUrlEncoded
    public Call<OperationResult> clearHistory(@Field("data") String data);

    @POST("v1/user/clear_favorites")
    @FormUrlEncoded
    public Call<OperationResult> clearFavorites(@Field("data") String data);

    @GET("v1/epg/universal_search")
    public Call<EPGDetail> search(@QueryMap Map<String, String> options);

    @GET("v1/epg/videos_for_shows")
    public Call<EPGVideoResult> getVideos();
    /**
     * Same endpoint as getVideos with a brand query added. A null brand is omitted, which makes
     * the request identical to getVideos.
     */
    @GET("v1/epg/videos_for_shows")
    public Call<EPGVideoResult> getVideosWithFeatured(@Query("brand") String brand);

    @GET("v1/epg/tv/facets")
    public Call<EPGTopFacetsResult> getTopFacets();
    @GET("v1/epg/hot_topics")
    public Call<List<EPGTopicEvent>> getHotTopics();

    /**
     * All four values, password included, travel as form fields in the POST body rather than in
     * the URL.
     */
    @POST("v2/authenticate")
    @FormUrlEncoded
    public Call<UserInfo> createAnonymousUser(@Field("label") String label, @Field("device_id") String device_id,
                               @Field("device_name") String device_name, @Field("password") String password);

    @POST("v2/chatbot/auth_code")
    Call<AuthCodeResult> getAuthCode();

    /**
     * The message goes as one form field, and the reply is decoded into a ChatMessage.
     */
    @FormUrlEncoded
    @POST("v2/chatbot/message")
    Call<ChatMessage> getChatResponse(@Field("message") String message);

    @GET("v2/store/products")
    Call<ArrayList<Product>> getProducts();

    @GET("v2/store/orders")
    Call<ArrayList<Order>> getOrders();

    /**
     * The response body is decoded directly into a Boolean, so the configured converter must
     * accept a bare boolean value.
     */
    @GET("v1/epg/channel_ad_status")
    Call<Boolean> getChannelAdStatus(@Query("channel_id") int channelId);

    @FormUrlEncoded
    @POST("v2/chatbot/action_status")
    Call<OperationResult> setActionStatus(@Field("request_id") String requestId, @Field("state") String state, @Field("error_code") String errorCode,
                                          @Field("message") String message);

    /**
     * Sends eight form fields in one POST. sdk is an int and always sent, while any null string,
     * such as an absent advertisingId, is omitted.
     */
    @FormUrlEncoded
    @POST("v2/user/app_data")
    Call<OperationResult> setUserAppData(@Field("app_package_name") String applicationId, @Field("app_version_name") String applicationVersion,
                                         @Field("user_phone_model") String deviceModel, @Field("user_android_version") String androidVersion,
                                         @Field("user_sdk") int sdk, @Field("device_id") String deviceId, @Field("advertising_id") String advertisingId,
                                         @Field("tv_provider") String tvProviderName);

    /**
     * Adding and removing share one request. Passing null for either string omits that field, so
     * one call can add, remove, or do both.
     */
    @FormUrlEncoded
    @POST("v2/user/favorite_languages")
    Call<OperationResult> setFavoriteLanguages(@Field("fav_language") String languageToAdd, @Field("fav_language_delete") String languageToRemove);

    @GET("v1/remotes/manifest")
    Call<LCNManifest> getLCNManifest();

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "v2/user/unsubscribe", hasBody = true)
    Call<OperationResult> unsubscribe(@Field("notification_type") String notification_type, @Field("reminder_id") int reminder_id);
}
