/*
 * Runs calls to a remote HTTP API as AsyncTasks on one shared, bounded thread pool, and hands each
 * outcome back through DataCallback. Each request task builds an HttpRequest. BaseRequestTask
 * turns it into a URL that carries a signature over path, parameters and body, sends it over HTTPS
 * or HTTP, retries while the JSON reply lacks status 0, and maps each failure to an HttpResult
 * code. CachedRequestTask adds a file cache in front: a stored list reaches the callback first,
 * and a successful server reply is written back through CacheWriteTask for later requests. Several
 * entry points ask LocalDataManager.shouldUseFallback first and, when it is true, load from
 * LocalDataManager instead of the network. The static scheme, port and host fields are shared by
 * all tasks, and most tasks read them when their request is built.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchPathInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.UploadPayload;
import com.xiaomi.mitv.phone.remotecontroller.ir.CacheManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.BrandListActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.adapter.BrandListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKBrandResponse;
import com.xiaomi.mitv.phone.remotecontroller.ir.pruning.TreePruningEngine;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.FileCacheUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.JsonUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;
import com.xiaomi.mitv.socialtv.common.account.AuthToken;
import com.xiaomi.mitv.socialtv.common.net.HttpRequest;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;
import com.xiaomi.mitv.socialtv.common.utils.DeviceUuidFactory;
import com.xiaomi.mitv.socialtv.common.utils.NetworkUtil;
import com.xiaomi.mitv.socialtv.common.utils.SignatureUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own beyond appContext; the executor and connection fields below are static
 * and shared by every instance and every task.
 */
public final class RemoteDataManager
{
  /**
   * The request tasks below write these paths again as literals instead of reading the constants,
   * so editing a constant here does not change what is sent.
   */
  private static final String upgradeInfoPath = "/controller/getupgradeinfo/1";
  private static final String configPath = "/controller/config2/1";
  private static final String deviceReportPath = "/controller/report/1";
  private static final String feedbackPath = "/controller/feedback/1";
  private static final String connectionReportPath = "/controller/connection/report/1";
  private static final String devicePath = "/controller/device/1";
  private static final String brandPath = "/controller/brand/1";
  private static final String brandListPath = "/controller/brand/list/1";
  private static final String lineupMatchPath = "/controller/stb/lineup/match/1";
  private static final String cityPath = "/controller/city/1";
  private static final String matchTreePath = "/controller/match/tree/1";
  private static final String codePath = "/controller/code/1";
  private static final String codesPath = "/controller/codes/1";
  private static final String checkVersionPath = "/controller/codes/checkversion/1";
  private static final String similarCodesPath = "/controller/tree/code/similar/1";
  private static final String rulePath = "/controller/rule/10";
  private static final String modelSavePath = "/controller/model/save";
  private static final String modelSearchPath = "/controller/model/search";
  private static final String emptyKey = "";
  private static final String nonceKey = "nonce";
  private static final String tokenKey = "token";
  private static final String opaqueKey = "opaque";
  private static final String devIdKey = "devid";
  private static final String brandIdKey = "brandid";
  private static final String spIdKey = "spid";
  private static final String locationKey = "location";
  public static final String TAG = "DKIRDataManager";
  private static final String provinceKey = "province";
  private static final String cityKey = "city";
  private static final String areaKey = "area";
  private static final String countryKey = "country";
  private static final String version = "version";
  private static final String kEmptyValue = "";
  private static final String kOneKey = "rc_version";
  private static final String powerKey = "power";
  private static final String vendor = "vendor";
  private static final String matchIdKey = "matchid";
  private static final String apiVerKey = "apiver";
  private static final int kDefaultOneValue = 0;
  private static final String statusKey = "status";
  public static final String dataQueryPath = "/controller/data/query";
  public static final String dataQueryDatePath = "/controller/data/querydate";
  public static final String dataBackupPath = "/controller/data/backup";
  public static final String infoUploadPath = "/controller/info/upload";
  public static final String emptyHostA = "";
  public static final int httpPortDefault = 80;
  public static final int httpPortSecondary = 80;
  public static final int httpsPort = 443;
  public static final String emptyHostB = "";
  public static final String emptyHostC = "";
  public static final String controllerHost = "remote-api.example";
  public static final String emptyHostD = "";
  private static final String installTipsPath = "/installtips";
  private static final String emptyHostE = "";
  private static final String weatherHost = "forecast.example";
  private static final String cityIdPath = "/lbs/cityid";
  private static final String weatherForecastPath = "/tvservice/getweatherforecast2";
  /**
   * Most tasks read apiHost, scheme and port inside buildRequest, which runs in the background; a
   * change applies to every task whose request is built afterwards, including tasks already queued
   * but not yet running.
   */
  public static String apiHost;
  public static String scheme;
  public static int port;
  public static String plainScheme;
  public static String secureScheme;
  /**
   * Passed as a list to NetworkUtil.doHttps on every HTTPS call; plain HTTP calls do not use it.
   */
  public static String[] trustedHosts;
  public static ThreadPoolExecutor executor;
  public final Context appContext;

  static
  {
    // apiHost has to be assigned before trustedHosts is built, because the array copies apiHost's
    // value at that moment; assigning apiHost later does not update the array.
    apiHost = "";
    scheme = "https";
    port = 443;
    plainScheme = "http";
    secureScheme = "httpS";
    trustedHosts = new String[] { apiHost, "remote-api.example", "" };
    // Three core threads, at most five, idle extras dropped after five seconds, and a queue of
    // 128. Extra threads start only once the queue is full: with 3 running and 128 waiting, the
    // next task starts a fourth thread. With 5 running and 128 waiting, the next submit silently
    // drops the oldest waiting task, whose callback then never fires.
    executor = new ThreadPoolExecutor(3, 5, 5L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(128), new ThreadPoolExecutor.DiscardOldestPolicy());
  }

  private RemoteDataManager(Context context)
  {
    // Keeps the application context instead of the passed-in one, so a manager kept by a
    // long-lived object does not hold on to the caller's Activity.
    this.appContext = context.getApplicationContext();
  }

  /**
   * Returns whatever LocalDataManager.loadDeviceDetail returns on the fallback path, otherwise the
   * MatchTreeTask already running on the shared executor; callers can use the returned task to
   * cancel it.
   */
  public AsyncTask fetchMatchTree(int deviceId, int brandId, String spId, boolean usePowerOff, DataCallback callback)
  {
    AsyncTask task;
    // The fallback check runs on every call, so switching between local and server data needs no
    // new manager.
    if (LocalDataManager.shouldUseFallback())
    {
      LocalDataManager.getInstance(this.appContext);
      task = LocalDataManager.loadDeviceDetail(deviceId, brandId, spId, usePowerOff, callback);
    }
    else
    {
      // The empty Void array only satisfies executeOnExecutor's signature; doInBackground ignores
      // its arguments.
      task = new MatchTreeTask(this.appContext, callback, deviceId, brandId, spId, usePowerOff).executeOnExecutor(executor, new Void[0]);
    }
    return task;
  }

  private UrlRequestTask fetchUrl(String url, DataCallback callback)
  {
    UrlRequestTask task = new UrlRequestTask(this.appContext, url, callback);
    task.executeOnExecutor(executor, new Void[0]);
    return task;
  }

  private BaseRequestTask reportDevice(int deviceTypeId, int brandId, String vendorName, String vendorMatchId)
  {
    DeviceReportTask task = new DeviceReportTask(this.appContext, deviceTypeId, brandId, vendorName, vendorMatchId);
    task.executeOnExecutor(executor, new Void[0]);
    return task;
  }

  private BaseRequestTask fetchSimilarCodes(MatchPathInfo pathInfo, DataCallback callback)
  {
    SimilarCodesTask task = new SimilarCodesTask(this.appContext, callback, pathInfo);
    task.executeOnExecutor(executor, new Void[0]);
    return task;
  }

  private BaseRequestTask backupData(UploadPayload backupRecord, DataCallback callback)
  {
    DataBackupTask task = new DataBackupTask(this.appContext, callback, backupRecord);
    task.executeOnExecutor(executor, new Void[0]);
    return task;
  }

  private BaseRequestTask searchModels(String keywords, int deviceId, DataCallback callback)
  {
    ModelSearchTask task = new ModelSearchTask(keywords, deviceId, this.appContext, callback);
    task.executeOnExecutor(executor, new Void[0]);
    return task;
  }

  private BaseRequestTask fetchCityId(String province, String city, String district, DataCallback callback)
  {
    CityIdTask task = new CityIdTask(this.appContext, province, city, district, callback);
    task.executeOnExecutor(executor, new Void[0]);
    return task;
  }

  private BaseRequestTask uploadCodes(List<BasicNameValuePair> codeList, DataCallback callback)
  {
    CodesUploadTask task = new CodesUploadTask(this.appContext, callback, codeList);
    task.executeOnExecutor(executor, new Void[0]);
    return task;
  }

  private BaseRequestTask reportConnection(JSONObject report, DataCallback callback)
  {
    ConnectionReportTask task = new ConnectionReportTask(this.appContext, callback, report);
    task.executeOnExecutor(executor, new Void[0]);
    return task;
  }

  /**
   * Builds a new manager on every call and caches nothing; instances differ only in their context
   * and share the static executor and connection settings.
   */
  public static RemoteDataManager getInstance(Context context)
  {
    return new RemoteDataManager(context);
  }

  private void queryCode(String vendor, String remoteId, DataCallback callback)
  {
    if (LocalDataManager.shouldUseFallback())
    {
      LocalDataManager.getInstance(this.appContext);
      LocalDataManager.loadRemoteCode(vendor, remoteId, callback);
    }
    else
    {
      new CodeQueryTask(this.appContext, callback, vendor, remoteId).executeOnExecutor(executor, new Void[0]);
    }
  }

  private BaseRequestTask fetchInstallTips(int tipsId, DataCallback callback)
  {
    InstallTipsTask task = new InstallTipsTask(this.appContext, callback, tipsId);
    task.executeOnExecutor(executor, new Void[0]);
    return task;
  }

  private BaseRequestTask fetchConfig(DataCallback paramDataCallback)
  {
    ConfigTask localConfigTask = new ConfigTask(this.appContext, paramDataCallback);
    localConfigTask.executeOnExecutor(executor, new Void[0]);
    return localConfigTask;
  }

  private BaseRequestTask queryData(String paramString1, String paramString2, DataCallback paramDataCallback)
  {
    DataQueryTask localDataQueryTask = new DataQueryTask(this.appContext, paramDataCallback, paramString1, paramString2);
    localDataQueryTask.executeOnExecutor(executor, new Void[0]);
    return localDataQueryTask;
  }

  private void fetchCities(String paramString, DataCallback paramDataCallback)
  {
    if (LocalDataManager.shouldUseFallback())
    {
      LocalDataManager.getInstance(this.appContext);
      LocalDataManager.loadCities(paramString, paramDataCallback);
    }
    else
    {
      new CityTask(this.appContext, paramString, paramDataCallback).executeOnExecutor(executor, new Void[0]);
    }
  }

  private void fetchLineup(String paramString1, String paramString2, String paramString3, DataCallback paramDataCallback)
  {
    if (LocalDataManager.shouldUseFallback())
    {
      LocalDataManager.getInstance(this.appContext);
      LocalDataManager.loadSpList(paramString1, paramString2, paramDataCallback);
    }
    else
    {
      new LineupMatchTask(this.appContext, paramDataCallback, paramString1, paramString2, paramString3).executeOnExecutor(executor, new Void[0]);
    }
  }

  private BaseRequestTask fetchWeather(int paramInt, DataCallback paramDataCallback)
  {
    WeatherTask localWeatherTask = new WeatherTask(this.appContext, paramInt, paramDataCallback);
    localWeatherTask.executeOnExecutor(executor, new Void[0]);
    return localWeatherTask;
  }

  private BaseRequestTask uploadInfo(DataCallback paramDataCallback)
  {
    InfoUploadTask localInfoUploadTask = new InfoUploadTask(this.appContext, paramDataCallback);
    localInfoUploadTask.executeOnExecutor(executor, new Void[0]);
    return localInfoUploadTask;
  }

  private BaseRequestTask checkCodesVersion(String paramString, DataCallback paramDataCallback)
  {
    CheckCodesVersionTask localCheckCodesVersionTask = new CheckCodesVersionTask(this.appContext, paramDataCallback, paramString);
    localCheckCodesVersionTask.executeOnExecutor(executor, new Void[0]);
    return localCheckCodesVersionTask;
  }

  private BaseRequestTask saveModel(String paramString1, String paramString2, DataCallback paramDataCallback)
  {
    BaseRequestTask localModelSaveTask = new ModelSaveTask(paramString1, paramString2, this.appContext, paramDataCallback);
    localModelSaveTask.executeOnExecutor(executor, new Void[0]);
    return localModelSaveTask;
  }

  private BaseRequestTask sendFeedback(String paramString1, String paramString2, String paramString3, DataCallback paramDataCallback)
  {
    FeedbackTask localFeedbackTask = new FeedbackTask(this.appContext, paramDataCallback, paramString1, paramString2, paramString3);
    localFeedbackTask.executeOnExecutor(executor, new Void[0]);
    return localFeedbackTask;
  }

  private BaseRequestTask fetchBrandListTask(int paramInt, DataCallback paramDataCallback)
  {
    BrandListTask localBrandListTask = new BrandListTask(this.appContext, paramDataCallback, paramInt);
    localBrandListTask.executeOnExecutor(executor, new Void[0]);
    return localBrandListTask;
  }

  private BaseRequestTask fetchRule(int paramInt, DataCallback paramDataCallback)
  {
    RuleTask localRuleTask = new RuleTask(this.appContext, paramDataCallback, paramInt);
    localRuleTask.executeOnExecutor(executor, new Void[0]);
    return localRuleTask;
  }

  public final AsyncTask fetchDevices(DataCallback paramDataCallback)
  {
    DeviceListTask localDeviceListTask;
    // On the fallback path no task exists and the method returns null, so a caller that cancels or
    // inspects the returned task must check for null first; results then arrive only through the
    // callback.
    if (LocalDataManager.shouldUseFallback())
    {
      LocalDataManager.getInstance(this.appContext);
      LocalDataManager.loadDevices(paramDataCallback);
      localDeviceListTask = null;
    }
    else
    {
      localDeviceListTask = new DeviceListTask(this.appContext, paramDataCallback);
      localDeviceListTask.executeOnExecutor(executor, new Void[0]);
    }
    return localDeviceListTask;
  }

  /**
   * Returns nothing, so the started BrandListTask cannot be cancelled by the caller. On the server
   * path the brand list goes through CachedRequestTask, so a cached list for this device type id
   * can reach the callback before the server is asked.
   */
  public final void fetchBrandList(int paramInt, DataCallback paramDataCallback)
  {
    if (LocalDataManager.shouldUseFallback())
    {
      LocalDataManager.getInstance(this.appContext);
      LocalDataManager.loadBrands(paramInt, paramDataCallback);
    }
    else
    {
      new BrandListTask(this.appContext, paramDataCallback, paramInt).executeOnExecutor(executor, new Void[0]);
    }
  }

  /**
   * Sends the match and model strings as query parameters ahead of the default parameters, with a
   * signed GET, and passes the server JSON to the callback unchanged.
   */
  public static final class ModelSaveTask extends RemoteDataManager.SignedRequestTask
  {
    DataCallback callback;
    String match;
    String model;

    public ModelSaveTask(String paramString1, String paramString2, Context paramContext, DataCallback paramDataCallback)
    {
      super(paramContext, paramDataCallback);
      this.callback = paramDataCallback;
      this.match = paramString1;
      this.model = paramString2;
    }

    public final HttpRequest buildRequest()
    {
      HttpRequest localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/model/save").setSchemeAndPort(RemoteDataManager.scheme, RemoteDataManager.port).setMethod("GET").build();
      localHttpRequest.addParam("model", this.model);
      localHttpRequest.addParam("match", this.match);
      localHttpRequest.addParams(defaultParams());
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }

  /**
   * Keyword search for models with a signed GET; the reply is reduced by processResponse before
   * the callback sees it.
   */
  public static final class ModelSearchTask extends RemoteDataManager.SignedRequestTask
  {
    DataCallback callback;
    String keywords;
    int devId;

    public ModelSearchTask(String paramString, int paramInt, Context paramContext, DataCallback paramDataCallback)
    {
      super(paramContext, paramDataCallback);
      this.callback = paramDataCallback;
      this.keywords = paramString;
      this.devId = paramInt;
    }

    public final HttpRequest buildRequest()
    {
      HttpRequest localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/model/search").setSchemeAndPort(RemoteDataManager.scheme, RemoteDataManager.port).setMethod("GET").build();
      localHttpRequest.addParam("keywords", this.keywords);
      // devid is sent only for positive ids; for 0 or a negative id the parameter is left out of
      // the query.
      if (this.devId > 0)
        localHttpRequest.addIntParam("devid", this.devId);
      localHttpRequest.addParams(defaultParams());
      return localHttpRequest;
    }

    // Keeps only the documents of the first result entry, wrapped as "data".
    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      // A null reply, which SERVER_ERROR, NETWORK_ERROR and similar results carry, skips parsing
      // and goes to the callback as null.
      if (paramJSONObject != null)
      {
        try
        {
          // Example: {"data":[{"docs":[a,b]}]} becomes {"data":[a,b]}. A missing data array, an
          // empty one, or a first entry without docs throws; the error is printed and the callback
          // receives null.
          JSONArray localJSONArray = paramJSONObject.getJSONArray("data").getJSONObject(0).getJSONArray("docs");
          JSONObject localJSONObject = new JSONObject();
          localJSONObject.put("data", localJSONArray);
          return localJSONObject;
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
      return null;
    }
  }

  /**
   * Writes one server list to the file cache in the background. CachedRequestTask.onResult starts
   * it with three arguments: the list type, the list key and the processed JSON.
   */
  public static final class CacheWriteTask extends AsyncTask<Object, Void, Void>
  {
    private final Context context;
    private final String cacheName;

    public CacheWriteTask(Context paramContext, String paramString)
    {
      this.context = paramContext;
      this.cacheName = paramString;
    }

    // Expects the list type, the list key and the JSON data to store.
    private Void writeCache(Object... paramArrayOfObject)
    {
      // With fewer than three arguments nothing is written. The casts expect String, String,
      // JSONObject in that order; any other type throws ClassCastException on the background
      // thread.
      if (paramArrayOfObject.length >= 3)
      {
        String listType = (String)paramArrayOfObject[0];
        String listKey = (String)paramArrayOfObject[1];
        JSONObject localJSONObject = (JSONObject)paramArrayOfObject[2];
        // The cache is looked up by name to learn its type and file keys; each case writes only
        // when the type is FILE_CACHE and otherwise does nothing.
        CacheManager localCacheManager = CacheManager.getCache(this.context, this.cacheName);
        switch (listType)
        {
        case "DEVICE_TYPE_LIST":
          // Java interns string literals, so locking on the literal makes writes of the same list
          // type from different tasks run one after another, while different list types do not
          // block each other.
          synchronized ("DEVICE_TYPE_LIST")
          {
            if (localCacheManager.cacheType.equals("FILE_CACHE"))
              FileCacheUtil.writeToFile(localJSONObject.toString(), localCacheManager.deviceTypeCacheKey);
          }
          break;
        case "BRAND_LIST":
          synchronized ("BRAND_LIST")
          {
            if (localCacheManager.cacheType.equals("FILE_CACHE"))
            {
              // Brand lists are parsed into DKBrandResponse and sorted with
              // BrandListAdapter.BrandComparator before writing, so the stored file is already in
              // the comparator's order when it is read back.
              DKBrandResponse localDKBrandResponse = BaseResponse.parseResponse(localJSONObject.toString(), DKBrandResponse.class);
              Collections.sort(localDKBrandResponse.data, new BrandListAdapter.BrandComparator());
              // Each device type gets its own brand file: for listKey "2" the file key is
              // brandCacheKey + "_2".
              FileCacheUtil.writeToFile(JsonUtils.toJsonString(localDKBrandResponse), localCacheManager.brandCacheKey + "_" + listKey);
            }
          }
          break;
        case "CHANNEL_LIST":
          synchronized ("CHANNEL_LIST")
          {
            if (localCacheManager.cacheType.equals("FILE_CACHE"))
              FileCacheUtil.writeToFile(localJSONObject.toString(), localCacheManager.channelCacheKey + "_" + listKey);
          }
          break;
        default:
          break;
        }
      }
      return null;
    }

    private void finishPostExecute(Void paramVoid)
    {
      super.onPostExecute(paramVoid);
    }

    private void finishCancelled(Void paramVoid)
    {
      super.onPostExecute(paramVoid);
    }

    protected final Void doInBackground(Object... paramArrayOfObject)
    {
      return writeCache(paramArrayOfObject);
    }

    protected final void onCancelled(Void paramVoid)
    {
      super.onPostExecute(paramVoid);
    }

    protected final void onPostExecute(Void paramVoid)
    {
      super.onPostExecute(paramVoid);
    }
  }

  /**
   * Adds a file-cache layer to BaseRequestTask. Subclasses set listType and listKey in their
   * constructor so executeRequest can find a cached list; cached data reaches the callback through
   * onProgressUpdate and server data through onResult.
   */
  public static abstract class CachedRequestTask extends RemoteDataManager.BaseRequestTask
  {
    private static final String tag = "";
    private static final String emptyKey = "";
    /**
     * Set on the background thread once a cached list has been published. From then on onResult no
     * longer forwards the final result, so the callback sees that one cached list only.
     */
    private boolean progressPublished = false;
    /**
     * True only when the server replied with status OK, whatever the name suggests; it triggers
     * the write-back of the fresh list to the cache.
     */
    boolean cacheHit = false;
    /**
     * When false, executeRequest serves the cache alone and never calls the server.
     */
    public boolean allowRemote = true;
    public boolean writeResultCache = true;
    private final String cacheName;
    public String listType;
    public String listKey;

    /**
     * A subclass that leaves listType unset matches no case in executeRequest, so no cache is
     * read; on success the write task still starts but ignores that type.
     */
    public CachedRequestTask(Context paramContext, String paramString, RemoteDataManager.DataCallback paramDataCallback)
    {
      super(paramContext, paramDataCallback);
      this.cacheName = paramString;
      this.listType = "";
      this.listKey = "";
    }

    private void setListType(String paramString)
    {
      this.listType = paramString;
    }

    private void reportProgress(HttpResult... paramArrayOfHttpResult)
    {
      super.onProgressUpdate(paramArrayOfHttpResult);
      if (this.progressPublished)
        super.onResult(paramArrayOfHttpResult[0]);
    }

    private void setListKey(String paramString)
    {
      this.listKey = paramString;
    }

    /**
     * Four pairs for each signed request: app version code, resolved country, current time in
     * milliseconds, and a random nonce. A new list is built on each call, so each request gets its
     * own timestamp and nonce, and buildUrl signs them with the other parameters.
     */
    public static List<NameValuePair> defaultParams()
    {
      ArrayList localArrayList = new ArrayList();
      localArrayList.add(new BasicNameValuePair("version", "" + AppConfig.getVersionCode()));
      localArrayList.add(new BasicNameValuePair("country", AppConfig.resolveCountry()));
      localArrayList.add(new BasicNameValuePair("", String.valueOf(System.currentTimeMillis())));
      localArrayList.add(new BasicNameValuePair("nonce", randomNonce()));
      return localArrayList;
    }

    private void disableRemote()
    {
      this.allowRemote = false;
    }

    private void disableCacheWrite()
    {
      this.writeResultCache = false;
    }

    private boolean isCacheHit()
    {
      return this.cacheHit;
    }

    // Publishes a cached list first, then asks the server unless remote loading is turned off.
    protected final HttpResult executeRequest(Void... paramArrayOfVoid)
    {
      HttpResult localHttpResult = null;
      CacheManager localCacheManager = CacheManager.getCache(this.context, this.cacheName);
      // listType and listKey are read once here in the background; subclasses set them in the
      // constructor, before the task starts.
      String listType = this.listType;
      String listKey = this.listKey;
      JSONObject localJSONObject;
      // Brand and channel lists are looked up per listKey, while the device type list has one
      // entry with no key.
      switch (listType)
      {
      case "DEVICE_TYPE_LIST":
        localJSONObject = localCacheManager.getDeviceTypeList();
        break;
      case "BRAND_LIST":
        localJSONObject = localCacheManager.getBrandList(listKey);
        break;
      case "CHANNEL_LIST":
        localJSONObject = localCacheManager.getChannelList(listKey);
        break;
      default:
        localJSONObject = null;
        break;
      }
      // A cached list is published at once, before any network call, so the callback can show it
      // while the server is still being asked.
      if (localJSONObject != null)
      {
        this.progressPublished = true;
        localHttpResult = new HttpResult(HttpResult.ResultCode.OK, localJSONObject);
        publishProgress(new HttpResult[] { localHttpResult });
      }
      // The server call reuses BaseRequestTask's retries and error mapping; only an OK result is
      // kept, and every other code falls through to the cached or error result below.
      if (this.allowRemote)
      {
        HttpResult localRemoteResult = super.executeRequest(paramArrayOfVoid);
        if (localRemoteResult.getResultCode() == HttpResult.ResultCode.OK)
        {
          this.cacheHit = true;
          return localRemoteResult;
        }
      }
      // Without a published cache entry the result is RESULT_ERROR, and localJSONObject is null on
      // this path, so the callback gets no data. With one, the cached OK result is returned, and
      // onResult skips the callback so the list is not delivered twice.
      if (!this.progressPublished)
        localHttpResult = new HttpResult(HttpResult.ResultCode.RESULT_ERROR, localJSONObject);
      return localHttpResult;
    }

    /**
     * The three outcomes: no cache and server OK gives the callback the server list and caches it;
     * no cache and a failed server gives the callback RESULT_ERROR; a published cache means the
     * callback already had the cached list, and a successful server reply is only written to the
     * cache for the next request.
     */
    protected final void onResult(HttpResult paramHttpResult)
    {
      if (!this.progressPublished)
        super.onResult(paramHttpResult);
      if (this.cacheHit)
      {
        // When no cache was published and the server succeeded, processResponse runs twice for one
        // result, once for the callback and once here, so subclass implementations must tolerate
        // repeated calls.
        JSONObject localJSONObject = processResponse(paramHttpResult.getData());
        // Started with execute rather than executeOnExecutor, so the write runs on AsyncTask's
        // default executor instead of the shared pool.
        new RemoteDataManager.CacheWriteTask(this.context, "FILE_CACHE").execute(this.listType, this.listKey, localJSONObject);
      }
    }

    public final AuthToken getTokenInfo()
    {
      return AuthToken.create("", "");
    }

    protected Object doInBackground(Object[] paramArrayOfObject)
    {
      return executeRequest(); // no parameters (a task may be started with an empty Object[])
    }

    protected void onPostExecute(Object paramObject)
    {
      onResult((HttpResult)paramObject);
    }

    /**
     * Runs on the main thread with the cached OK result and hands it to the callback through
     * BaseRequestTask.onResult, which also applies processResponse.
     */
    protected void onProgressUpdate(Object[] paramArrayOfObject)
    {
      HttpResult[] arrayOfHttpResult = (HttpResult[])paramArrayOfObject;
      super.onProgressUpdate(arrayOfHttpResult);
      if (this.progressPublished)
        super.onResult(arrayOfHttpResult[0]);
    }
  }

  /**
   * Fetches a full URL given by the caller with a plain GET, without signing, token or added
   * parameters, and passes the reply JSON to the callback unchanged.
   */
  public static final class UrlRequestTask extends AsyncTask<Void, Void, HttpResult>
  {
    /**
     * Counts total attempts, including the first one.
     */
    private static final int MAX_RETRIES = 3;
    private final Context context;
    private final DataCallback callback;
    private final String url;

    public UrlRequestTask(Context paramContext, String paramString, DataCallback paramDataCallback)
    {
      this.context = paramContext;
      this.callback = paramDataCallback;
      this.url = paramString;
    }

    private HttpResult requestUrl()
    {
      int i = 0;
      HttpResult localHttpResult;
      // A null url skips the loop and ends with URL_ERROR.
      while (this.url != null)
      {
        new StringBuilder("url: ").append(this.url);
        // Connectivity is checked before every attempt, so a network lost between retries ends
        // with NETWORK_ERROR instead of another try.
        if (!NetworkUtil.isConnected(this.context))
        {
          localHttpResult = new HttpResult(HttpResult.ResultCode.NETWORK_ERROR);
          return localHttpResult;
        }
        JSONObject localJSONObject = NetworkUtil.doHttp(this.url, null, null, "GET");
        // A null reply ends at once with SERVER_ERROR and is not retried; only replies that parse
        // but lack status 0 are tried again.
        if (localJSONObject == null)
        {
          localHttpResult = new HttpResult(HttpResult.ResultCode.SERVER_ERROR);
          return localHttpResult;
        }
        try
        {
          if (localJSONObject.getInt("status") == 0)
            return new HttpResult(HttpResult.ResultCode.OK, localJSONObject);
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
        // Worked count: attempts one and two with a non-zero status loop again; the third raises i
        // to 3 and returns RESULT_ERROR carrying that last reply.
        if (++i >= MAX_RETRIES)
        {
          localHttpResult = new HttpResult(HttpResult.ResultCode.RESULT_ERROR, localJSONObject);
          return localHttpResult;
        }
      }
      localHttpResult = new HttpResult(HttpResult.ResultCode.URL_ERROR);
      return localHttpResult;
    }

    private void deliverResult(HttpResult paramHttpResult)
    {
      super.onPostExecute(paramHttpResult);
      if (this.callback != null)
      {
        JSONObject localJSONObject = paramHttpResult.getData();
        this.callback.onData(paramHttpResult.getResultCode(), localJSONObject);
      }
    }

    private void deliverCancelled(HttpResult paramHttpResult)
    {
      super.onCancelled(paramHttpResult);
      if (this.callback != null)
      {
        JSONObject localJSONObject = paramHttpResult != null ? paramHttpResult.getData() : null;
        this.callback.onDataOnly(localJSONObject);
      }
    }

    protected final HttpResult doInBackground(Void... paramArrayOfVoid)
    {
      return requestUrl();
    }

    /**
     * A cancelled task reports through onDataOnly, without a result code; the data is null when
     * cancellation came before any result existed.
     */
    protected final void onCancelled(HttpResult paramHttpResult)
    {
      super.onCancelled(paramHttpResult);
      if (this.callback != null)
      {
        JSONObject localJSONObject = null;
        if (paramHttpResult != null)
          localJSONObject = paramHttpResult.getData();
        this.callback.onDataOnly(localJSONObject);
      }
    }

    /**
     * Runs on the main thread; the result is not null here, since requestUrl returns an HttpResult
     * on every path.
     */
    protected final void onPostExecute(HttpResult paramHttpResult)
    {
      super.onPostExecute(paramHttpResult);
      if (this.callback != null)
      {
        JSONObject localJSONObject = paramHttpResult.getData();
        this.callback.onData(paramHttpResult.getResultCode(), localJSONObject);
      }
    }
  }

  /**
   * Core of each signed server call: subclasses supply buildRequest, processResponse and
   * getTokenInfo. doInBackground builds the request once, performRequest signs, sends and retries
   * it, and onResult runs processResponse and passes the outcome to the callback on the main
   * thread.
   */
  public static abstract class BaseRequestTask extends AsyncTask
  {
    private static final int MAX_RETRIES = 3;
    /**
     * Fetched by performRequest on first use and kept for the life of the task, so retries reuse
     * the same token.
     */
    private AuthToken authToken;
    final Context context;
    /**
     * May be null, as DeviceReportTask passes it; then results and cancellations are dropped
     * without notice.
     */
    private final DataCallback callback;

    public BaseRequestTask(Context paramContext, DataCallback paramDataCallback)
    {
      this.context = paramContext;
      this.callback = paramDataCallback;
    }

    private HttpResult performRequest(HttpRequest paramHttpRequest)
    {
      JSONObject localJSONObject = null;
      // A null request, which InfoUploadTask and DataBackupTask build when they have nothing to
      // send, skips the network and ends with RESULT_ERROR and no data.
      if (paramHttpRequest != null)
      {
        int i = 0;
        do
        {
          // getTokenInfo is asked again on each attempt only while no token has been obtained; a
          // null token ends the task with TOKEN_ERROR before any URL is built.
          if (this.authToken == null)
            this.authToken = getTokenInfo();
          if (this.authToken == null)
            return new HttpResult(HttpResult.ResultCode.TOKEN_ERROR);
          // The URL is rebuilt on each attempt from the same request, so retries send the same
          // parameters, nonce and signature.
          String str = buildUrl(paramHttpRequest, this.authToken.token, this.authToken.secret);
          if (str == null)
            return new HttpResult(HttpResult.ResultCode.URL_ERROR);
          new StringBuilder("body: ").append(paramHttpRequest.getBody());
          if (!NetworkUtil.isConnected(this.context))
            return new HttpResult(HttpResult.ResultCode.NETWORK_ERROR);
          // The request's scheme, compared ignoring case, picks the transport; HTTPS calls also
          // pass trustedHosts, the context and a string joined from IRManager2 and
          // TreePruningEngine, which HTTP calls do not take.
          if ("https".equalsIgnoreCase(paramHttpRequest.getScheme()))
            localJSONObject = NetworkUtil.doHttps(str, paramHttpRequest.getBody(), null, paramHttpRequest.getMethod(), Arrays.asList(RemoteDataManager.trustedHosts), this.context, IRManager2.getKeyPrefix() + "" + TreePruningEngine.getCertificateText());
          else
            localJSONObject = NetworkUtil.doHttp(str, paramHttpRequest.getBody(), null, paramHttpRequest.getMethod());
          // A null reply ends at once with SERVER_ERROR; URL, network and token failures above end
          // without retry as well.
          if (localJSONObject == null)
            return new HttpResult(HttpResult.ResultCode.SERVER_ERROR);
          try
          {
            // Only status 0 counts as success. A different status, or a reply with no int status,
            // is retried, up to MAX_RETRIES attempts in total.
            if (localJSONObject.getInt("status") == 0)
              return new HttpResult(HttpResult.ResultCode.OK, localJSONObject);
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
          i++;
        }
        while (i < MAX_RETRIES);
      }
      // Reached after the last failed attempt; it carries the final reply so processResponse and
      // the callback can still read the server's error body.
      return new HttpResult(HttpResult.ResultCode.RESULT_ERROR, localJSONObject);
    }

    // Signs the content joined with the token, using the secret as key; empty on missing input or failure.
    private static String sign(String paramString1, String paramString2, String paramString3)
    {
      String str;
      if ((paramString1 != null) && (paramString2 != null) && (paramString3 != null))
      {
        str = "";
        try
        {
          // Example: content "/p?a=1" and token "t" are signed as the bytes of "/p?a=1&token=t",
          // keyed by the bytes of the secret; both getBytes calls use the platform's default
          // charset.
          str = SignatureUtil.getSignature((paramString1 + "&token=" + paramString2).getBytes(), paramString3.getBytes());
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
      else
      {
        str = "";
      }
      return str;
    }

    private void notifyCancelled(HttpResult paramHttpResult)
    {
      super.onCancelled(paramHttpResult);
      if (this.callback != null)
      {
        JSONObject localJSONObject = paramHttpResult != null ? processResponse(paramHttpResult.getData()) : null;
        this.callback.onDataOnly(localJSONObject);
      }
    }

    private Context getContext()
    {
      return this.context;
    }

    /**
     * A new java.util.Random on each call; any int can come out, negative ones included, so the
     * nonce may read as "-42".
     */
    protected static String randomNonce()
    {
      return String.valueOf(new Random().nextInt());
    }

    private HttpRequest newRequest()
    {
      return buildRequest();
    }

    private HttpResult runRequest()
    {
      return performRequest(buildRequest());
    }

    private static String currentTime()
    {
      return String.valueOf(System.currentTimeMillis());
    }

    public abstract HttpRequest buildRequest();

    /**
     * Default background step; buildRequest runs here, off the main thread. CachedRequestTask and
     * DeviceListTask wrap this method to add caching or to fold all failures into one code.
     */
    protected HttpResult executeRequest(Void... paramArrayOfVoid)
    {
      new StringBuilder("doInBackground: ").append(System.currentTimeMillis());
      return performRequest(buildRequest());
    }

    // Full URL: scheme://host:port/path?params&opaque=<signature over path, params and body>.
    public String buildUrl(HttpRequest paramHttpRequest, String paramString1, String paramString2)
    {
      String url;
      // A missing method, scheme, host, path or parameter list gives null, which performRequest
      // reports as URL_ERROR.
      if ((paramHttpRequest != null) && (paramHttpRequest.getMethod() != null) && (paramHttpRequest.getScheme() != null) && (paramHttpRequest.getHost() != null) && (paramHttpRequest.getPath() != null) && (paramHttpRequest.getParams() != null))
      {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(paramHttpRequest.getPath()).append("?");
        localStringBuilder.append(NetworkUtil.fromParamListToString(paramHttpRequest.getParams()));
        String body = paramHttpRequest.getBody();
        // Example, where the parameters render as a=1: a body "xyz" makes the signed text
        // "/p?a=1&body=xyz", and no body or an empty one signs "/p?a=1". The body enters only the
        // signature, never the URL.
        String signature = (body != null) && (body.length() > 0) ? sign(localStringBuilder.toString() + "&body=" + body, paramString1, paramString2) : sign(localStringBuilder.toString(), paramString1, paramString2);
        localStringBuilder.append("&opaque=").append(signature);
        localStringBuilder.insert(0, paramHttpRequest.getScheme() + "://" + paramHttpRequest.getHost() + ":" + paramHttpRequest.getPort());
        // ServerConfig.host receives the complete URL, and its return value is what performRequest
        // requests.
        url = ServerConfig.host(localStringBuilder.toString());
      }
      else
      {
        url = null;
      }
      return url;
    }

    public abstract JSONObject processResponse(JSONObject paramJSONObject);

    /**
     * Runs on the main thread through onPostExecute; processResponse is applied before the
     * callback sees the data, including the null data that most failures carry.
     */
    protected void onResult(HttpResult paramHttpResult)
    {
      new StringBuilder("onPostExecute: ").append(System.currentTimeMillis());
      super.onPostExecute(paramHttpResult);
      if (this.callback != null)
      {
        JSONObject localJSONObject = processResponse(paramHttpResult.getData());
        this.callback.onData(paramHttpResult.getResultCode(), localJSONObject);
      }
    }

    public abstract AuthToken getTokenInfo();

    protected Object doInBackground(Object[] paramArrayOfObject)
    {
      return executeRequest(); // no parameters (a task may be started with an empty Object[])
    }

    /**
     * Cancellation passes only processed data, or null when no result exists, to onDataOnly; no
     * result code is reported.
     */
    protected void onCancelled(Object paramObject)
    {
      HttpResult localHttpResult = (HttpResult)paramObject;
      super.onCancelled(localHttpResult);
      if (this.callback != null)
      {
        JSONObject localJSONObject = localHttpResult != null ? processResponse(localHttpResult.getData()) : null;
        this.callback.onDataOnly(localJSONObject);
      }
    }

    protected void onPostExecute(Object paramObject)
    {
      onResult((HttpResult)paramObject);
    }
  }

  /**
   * Base for most tasks: it adds the shared defaultParams builder and a fixed token, so each
   * subclass only supplies buildRequest and processResponse.
   */
  public static abstract class SignedRequestTask extends RemoteDataManager.BaseRequestTask
  {
    public static final String emptyKeyA;
    public static final String emptyKeyB;

    static
    {
      emptyKeyA = "";
      emptyKeyB = "";
    }

    public SignedRequestTask(Context paramContext, RemoteDataManager.DataCallback paramDataCallback)
    {
      super(paramContext, paramDataCallback);
    }

    /**
     * Same four pairs as CachedRequestTask.defaultParams, built anew on each call.
     */
    public static List<NameValuePair> defaultParams()
    {
      ArrayList localArrayList = new ArrayList();
      localArrayList.add(new BasicNameValuePair("version", "" + AppConfig.getVersionCode()));
      localArrayList.add(new BasicNameValuePair("country", AppConfig.resolveCountry()));
      localArrayList.add(new BasicNameValuePair(emptyKeyA, String.valueOf(System.currentTimeMillis())));
      localArrayList.add(new BasicNameValuePair("nonce", randomNonce()));
      return localArrayList;
    }

    /**
     * Creates the token from fixed values each time it is asked; performRequest asks once per task
     * and keeps the token.
     */
    public final AuthToken getTokenInfo()
    {
      return AuthToken.create("", "");
    }
  }

  /**
   * POSTs the caller's string unchanged as the body, so that exact text is also part of the signed
   * content.
   */
  public static final class CheckCodesVersionTask extends RemoteDataManager.SignedRequestTask
  {
    private String code;

    public CheckCodesVersionTask(Context paramContext, RemoteDataManager.DataCallback paramDataCallback, String paramString)
    {
      super(paramContext, paramDataCallback);
      this.code = paramString;
    }

    private String getCode()
    {
      return this.code;
    }

    public final HttpRequest buildRequest()
    {
      HttpRequest localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/codes/checkversion/1").setSchemeAndPort(RemoteDataManager.scheme, RemoteDataManager.port).setMethod("POST").setBody(this.code).build();
      localHttpRequest.addParams(defaultParams());
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }

  public static final class ConnectionReportTask extends RemoteDataManager.SignedRequestTask
  {
    private JSONObject report;

    public ConnectionReportTask(Context paramContext, RemoteDataManager.DataCallback paramDataCallback, JSONObject paramJSONObject)
    {
      super(paramContext, paramDataCallback);
      this.report = paramJSONObject;
    }

    /**
     * Wraps the report as {"content": report}; with a null report org.json drops the key and the
     * body is just {}.
     */
    private String callBuildRequest()
    {
      JSONObject localJSONObject = new JSONObject();
      try
      {
        localJSONObject.put("content", this.report);
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
      }
      new StringBuilder("record: ").append(localJSONObject.toString());
      return localJSONObject.toString();
    }

    public final HttpRequest buildRequest()
    {
      HttpRequest localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/connection/report/1").setSchemeAndPort(RemoteDataManager.scheme, RemoteDataManager.port).setMethod("POST").setBody(callBuildRequest()).build();
      localHttpRequest.addParams(defaultParams());
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }

  public static final class InfoUploadTask extends RemoteDataManager.SignedRequestTask
  {
    public InfoUploadTask(Context paramContext, RemoteDataManager.DataCallback paramDataCallback)
    {
      super(paramContext, paramDataCallback);
    }

    public final HttpRequest buildRequest()
    {
      // Without a signed-in user no request is built, so the task ends with RESULT_ERROR and sends
      // nothing.
      AccountHelper.AccountInfo localAccountInfo = AccountHelper.getCurrentUser();
      HttpRequest localHttpRequest;
      if (localAccountInfo != null)
      {
        localHttpRequest = null;
        try
        {
          // The account info is converted with fastjson and given the device UUID under deviceid;
          // if the conversion does not give a fastjson JSONObject, the cast throws, the error is
          // printed and the request stays null.
          com.alibaba.fastjson.JSONObject localJSONObject = (com.alibaba.fastjson.JSONObject)JsonUtils.toJson(localAccountInfo);
          localJSONObject.put("deviceid", new DeviceUuidFactory(this.context).getUuid());
          // The scheme is fixed to https here, while the port still comes from the shared port
          // field.
          localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/info/upload").setSchemeAndPort("https", RemoteDataManager.port).setMethod("POST").setBody(localJSONObject.toString()).build();
          localHttpRequest.addParams(defaultParams());
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
      else
      {
        localHttpRequest = null;
      }
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }

  public static final class ConfigTask extends RemoteDataManager.SignedRequestTask
  {
    public ConfigTask(Context paramContext, RemoteDataManager.DataCallback paramDataCallback)
    {
      super(paramContext, paramDataCallback);
    }

    public final HttpRequest buildRequest()
    {
      HttpRequest localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/config2/1").setSchemeAndPort(RemoteDataManager.scheme, RemoteDataManager.port).setMethod("GET").build();
      // Sends the platform SDK level as api and the default locale's language code as lang, for
      // example api=28 and lang=en on an English-language Android 9 device.
      int i = Build.VERSION.SDK_INT;
      localHttpRequest.addIntParam("api", i);
      String str = Locale.getDefault().getLanguage();
      localHttpRequest.addParam("lang", str);
      localHttpRequest.addParams(defaultParams());
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }

  public static final class DataQueryTask extends RemoteDataManager.SignedRequestTask
  {
    private String account;
    private String type;

    public DataQueryTask(Context paramContext, RemoteDataManager.DataCallback paramDataCallback, String paramString1, String paramString2)
    {
      super(paramContext, paramDataCallback);
      this.account = paramString1;
      this.type = paramString2;
    }

    /**
     * account and type are added after the default parameters and, like all parameters, are
     * covered by the signature.
     */
    public final HttpRequest buildRequest()
    {
      HttpRequest localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/data/query").setSchemeAndPort(RemoteDataManager.scheme, RemoteDataManager.port).setMethod("GET").build();
      localHttpRequest.addParams(defaultParams());
      localHttpRequest.addParam("account", this.account);
      localHttpRequest.addParam("type", this.type);
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }

  public static final class DataBackupTask extends RemoteDataManager.SignedRequestTask
  {
    private UploadPayload backupRecord;

    public DataBackupTask(Context paramContext, RemoteDataManager.DataCallback paramDataCallback, UploadPayload paramUploadPayload)
    {
      super(paramContext, paramDataCallback);
      this.backupRecord = paramUploadPayload;
    }

    public final HttpRequest buildRequest()
    {
      HttpRequest localHttpRequest = null;
      // The payload serializes itself; a null or empty JSON string leaves the request null, so the
      // task ends with RESULT_ERROR without any network call.
      String str = this.backupRecord.toJson();
      if (!TextUtils.isEmpty(str))
      {
        localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/data/backup").setSchemeAndPort(RemoteDataManager.scheme, RemoteDataManager.port).setMethod("POST").setBody(str).build();
        localHttpRequest.addParams(defaultParams());
      }
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }

  public static final class FeedbackTask extends RemoteDataManager.SignedRequestTask
  {
    private static final String deviceType = "deviceType";
    private static final String brandName = "brandName";
    private static final String deviceModel = "deviceModel";
    private static final String content = "";
    private static final String mobile = "mobile";
    private final String deviceTypeValue;
    private final String brandNameValue;
    private final String deviceModelValue;
    private final List<String> extras;

    public FeedbackTask(Context paramContext, RemoteDataManager.DataCallback paramDataCallback, String paramString1, String paramString2, String paramString3)
    {
      super(paramContext, paramDataCallback);
      this.deviceTypeValue = paramString1;
      this.brandNameValue = paramString2;
      this.deviceModelValue = paramString3;
      this.extras = null;
    }

    /**
     * The body carries the three caller strings plus Build.MODEL under mobile; a JSONException is
     * only printed, and whatever was filled in so far is still sent.
     */
    public final HttpRequest buildRequest()
    {
      JSONObject localJSONObject = new JSONObject();
      try
      {
        localJSONObject.put("deviceType", this.deviceTypeValue);
        localJSONObject.put("brandName", this.brandNameValue);
        localJSONObject.put("deviceModel", this.deviceModelValue);
        localJSONObject.put("mobile", Build.MODEL);
        JSONArray localJSONArray = new JSONArray();
        if (this.extras != null)
        {
          for (String str : this.extras)
            localJSONArray.put(str);
        }
        localJSONObject.put("", localJSONArray);
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
      }
      HttpRequest localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/feedback/1").setSchemeAndPort(RemoteDataManager.scheme, RemoteDataManager.port).setMethod("POST").setBody(localJSONObject.toString()).build();
      localHttpRequest.addParams(defaultParams());
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }

  public static final class DeviceReportTask extends RemoteDataManager.SignedRequestTask
  {
    private static final String imeiKey = "imei";
    private static final String deviceTypeIdKey = "deviceTypeId";
    private static final String brandIdKey = "brandId";
    private static final String vendorNameKey = "vendorName";
    private static final String vendorMatchIdKey = "vendorMatchId";
    private final int deviceTypeId;
    private final int brandId;
    private final String vendorName;
    private final String vendorMatchId;

    public DeviceReportTask(Context paramContext, int paramInt1, int paramInt2, String paramString1, String paramString2)
    {
      // No callback is passed, so the server's reply goes to no one; the report is sent and
      // forgotten.
      super(paramContext, null);
      this.deviceTypeId = paramInt1;
      this.brandId = paramInt2;
      this.vendorName = paramString1;
      this.vendorMatchId = paramString2;
    }

    private String callBuildRequest()
    {
      JSONObject localJSONObject = new JSONObject();
      try
      {
        localJSONObject.put("imei", com.xiaomi.mistatistic.sdk.f.a(XMRCApplication.getInstance().getApplicationContext()));
        localJSONObject.put("deviceTypeId", this.deviceTypeId);
        localJSONObject.put("brandId", this.brandId);
        localJSONObject.put("vendorName", this.vendorName);
        localJSONObject.put("vendorMatchId", this.vendorMatchId);
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
      }
      new StringBuilder("record: ").append(localJSONObject.toString());
      return localJSONObject.toString();
    }

    public final HttpRequest buildRequest()
    {
      HttpRequest localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/report/1").setSchemeAndPort(RemoteDataManager.scheme, RemoteDataManager.port).setMethod("POST").setBody(callBuildRequest()).build();
      localHttpRequest.addParams(defaultParams());
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }

  private static final class CodesUploadTask extends RemoteDataManager.SignedRequestTask
  {
    private List<BasicNameValuePair> codeList;

    public CodesUploadTask(Context paramContext, RemoteDataManager.DataCallback paramDataCallback, List<BasicNameValuePair> paramList)
    {
      super(paramContext, paramDataCallback);
      this.codeList = paramList;
    }

    public final HttpRequest buildRequest()
    {
      JSONArray localJSONArray = new JSONArray();
      try
      {
        // Each pair becomes one object with the name as vendor and the value as matchid, so
        // ("v1","m7") gives {"vendor":"v1","matchid":"m7"}; the list order is kept in the array.
        for (BasicNameValuePair localBasicNameValuePair : this.codeList)
        {
          JSONObject localJSONObject = new JSONObject();
          localJSONObject.put("vendor", localBasicNameValuePair.getName());
          localJSONObject.put("matchid", localBasicNameValuePair.getValue());
          localJSONArray.put(localJSONObject);
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
      // The array is sent even when the loop failed part-way, for example on a null list, which
      // the catch above turns into an empty array.
      HttpRequest localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/codes/1").setSchemeAndPort(RemoteDataManager.scheme, RemoteDataManager.port).setMethod("POST").setBody(localJSONArray.toString()).build();
      localHttpRequest.addParams(defaultParams());
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }

  /**
   * Looks up one code by vendor and match id with a signed GET; the reply goes to the callback
   * unchanged.
   */
  public static final class CodeQueryTask extends RemoteDataManager.SignedRequestTask
  {
    private final String vendor;
    private final String matchId;

    public CodeQueryTask(Context paramContext, RemoteDataManager.DataCallback paramDataCallback, String paramString1, String paramString2)
    {
      super(paramContext, paramDataCallback);
      this.vendor = paramString1;
      this.matchId = paramString2;
    }

    public final HttpRequest buildRequest()
    {
      HttpRequest localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/code/1").setSchemeAndPort(RemoteDataManager.scheme, RemoteDataManager.port).setMethod("GET").build();
      localHttpRequest.addParams(defaultParams());
      localHttpRequest.addParam("vendor", this.vendor);
      localHttpRequest.addParam("matchid", this.matchId);
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }

  public static final class SimilarCodesTask extends RemoteDataManager.SignedRequestTask
  {
    private MatchPathInfo pathInfo;

    public SimilarCodesTask(Context paramContext, RemoteDataManager.DataCallback paramDataCallback, MatchPathInfo paramMatchPathInfo)
    {
      super(paramContext, paramDataCallback);
      this.pathInfo = paramMatchPathInfo;
    }

    public final HttpRequest buildRequest()
    {
      // The match path is serialized with JsonUtils as the POST body, so it is also part of the
      // signed content.
      HttpRequest localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/tree/code/similar/1").setSchemeAndPort(RemoteDataManager.scheme, RemoteDataManager.port).setMethod("POST").setBody(JsonUtils.toJsonString(this.pathInfo)).build();
      localHttpRequest.addParams(defaultParams());
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }

  public static final class MatchTreeTask extends RemoteDataManager.SignedRequestTask
  {
    private final int devId;
    private final int brandId;
    private final String spId;
    private final boolean usePowerOff;

    public MatchTreeTask(Context context, RemoteDataManager.DataCallback callback, int deviceId, int brandId, String spId, boolean usePowerOff)
    {
      super(context, callback);
      this.devId = deviceId;
      this.brandId = brandId;
      this.spId = spId;
      this.usePowerOff = usePowerOff;
    }

    public final HttpRequest buildRequest()
    {
      HttpRequest localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/match/tree/1").setSchemeAndPort(RemoteDataManager.scheme, RemoteDataManager.port).setMethod("GET").build();
      localHttpRequest.addParams(defaultParams());
      localHttpRequest.addIntParam("devid", this.devId);
      // brandid is sent for 0 and above and left out for negative ids; spid is sent only when not
      // null.
      if (this.brandId >= 0)
        localHttpRequest.addIntParam("brandid", this.brandId);
      if (this.spId != null)
        localHttpRequest.addParam("spid", this.spId);
      // The flag is inverted: usePowerOff true sends power=0, false sends power=1.
      localHttpRequest.addIntParam("power", this.usePowerOff ? 0 : 1);
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }

  private static final class RuleTask extends RemoteDataManager.SignedRequestTask
  {
    private final int brandId;

    public RuleTask(Context paramContext, RemoteDataManager.DataCallback paramDataCallback, int paramInt)
    {
      super(paramContext, paramDataCallback);
      this.brandId = paramInt;
      // Logs the brand id at error level under TAG on every construction.
      Log.e("DKIRDataManager", "brand id: " + this.brandId);
    }

    public final HttpRequest buildRequest()
    {
      HttpRequest localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/rule/10").setSchemeAndPort(RemoteDataManager.scheme, RemoteDataManager.port).setMethod("GET").build();
      localHttpRequest.addParams(defaultParams());
      // devid is always 3 here, whatever brand is asked for; only brandid comes from the caller.
      localHttpRequest.addIntParam("devid", 3);
      localHttpRequest.addIntParam("brandid", this.brandId);
      return localHttpRequest;
    }

    /**
     * Adds logging only: the signed URL from the base class is logged at error level and returned
     * unchanged.
     */
    public final String buildUrl(HttpRequest paramHttpRequest, String paramString1, String paramString2)
    {
      String str = super.buildUrl(paramHttpRequest, paramString1, paramString2);
      Log.e("DKIRDataManager", "result url: " + str);
      return str;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }

  public static final class LineupMatchTask extends RemoteDataManager.SignedRequestTask
  {
    private final String province;
    private final String city;
    private final String area;

    public LineupMatchTask(Context paramContext, RemoteDataManager.DataCallback paramDataCallback, String paramString1, String paramString2, String paramString3)
    {
      super(paramContext, paramDataCallback);
      this.province = paramString1;
      this.city = paramString2;
      this.area = paramString3;
    }

    public final HttpRequest buildRequest()
    {
      HttpRequest localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/stb/lineup/match/1").setSchemeAndPort(RemoteDataManager.scheme, RemoteDataManager.port).setMethod("GET").build();
      localHttpRequest.addParams(defaultParams());
      // Each location part is optional and left out when null, so a lookup by province alone sends
      // only province.
      if (this.province != null)
        localHttpRequest.addParam("province", this.province);
      if (this.city != null)
        localHttpRequest.addParam("city", this.city);
      if (this.area != null)
        localHttpRequest.addParam("area", this.area);
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }

  public static final class BrandListTask extends RemoteDataManager.CachedRequestTask
  {
    private final int devId;
    private final int location;

    public BrandListTask(Context paramContext, RemoteDataManager.DataCallback paramDataCallback, int paramInt)
    {
      super(paramContext, "FILE_CACHE", paramDataCallback);
      this.devId = paramInt;
      // location is fixed at -1, so the location check in buildRequest never adds the parameter.
      this.location = -1;
      this.listType = "BRAND_LIST";
      // listKey is the device type id as text, so each device type has its own cached brand list;
      // devId 2 uses key "2".
      this.listKey = Integer.toString(paramInt);
    }

    public final HttpRequest buildRequest()
    {
      HttpRequest localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/brand/list/1").setSchemeAndPort(RemoteDataManager.scheme, RemoteDataManager.port).setMethod("GET").build();
      localHttpRequest.addParams(defaultParams());
      localHttpRequest.addIntParam("devid", this.devId);
      if (this.location > 0)
        localHttpRequest.addIntParam("location", this.location);
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      // Marks the activity as loaded only when the server replied OK and the task's context is a
      // BrandListActivity, matched by simple class name ignoring case before the cast.
      if ((this.cacheHit) && (this.context.getClass().getSimpleName().equalsIgnoreCase("BrandListActivity")))
      {
        BrandListActivity localBrandListActivity = (BrandListActivity)this.context;
        if (localBrandListActivity != null)
          localBrandListActivity.dataLoaded = true;
      }
      return paramJSONObject;
    }
  }

  /**
   * Fetches the device type list with a signed GET; it extends BaseRequestTask directly, so no
   * cache is read or written.
   */
  public static class DeviceListTask extends RemoteDataManager.BaseRequestTask
  {
    public static final String emptyKeyC;
    public static final String emptyKeyD;

    static
    {
      emptyKeyC = "";
      emptyKeyD = "";
    }

    public DeviceListTask(Context paramContext, RemoteDataManager.DataCallback paramDataCallback)
    {
      super(paramContext, paramDataCallback);
    }

    private static List<NameValuePair> defaultParams()
    {
      ArrayList localArrayList = new ArrayList();
      localArrayList.add(new BasicNameValuePair("version", "" + AppConfig.getVersionCode()));
      localArrayList.add(new BasicNameValuePair("country", AppConfig.resolveCountry()));
      localArrayList.add(new BasicNameValuePair(emptyKeyC, String.valueOf(System.currentTimeMillis())));
      localArrayList.add(new BasicNameValuePair("nonce", randomNonce()));
      return localArrayList;
    }

    public final HttpRequest buildRequest()
    {
      HttpRequest localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/device/1").setSchemeAndPort(RemoteDataManager.scheme, RemoteDataManager.port).setMethod("GET").build();
      // Builds the same four default pairs inline, with a new timestamp and nonce, instead of
      // calling defaultParams.
      ArrayList localArrayList = new ArrayList();
      localArrayList.add(new BasicNameValuePair("version", "" + AppConfig.getVersionCode()));
      localArrayList.add(new BasicNameValuePair("country", AppConfig.resolveCountry()));
      localArrayList.add(new BasicNameValuePair(emptyKeyC, String.valueOf(System.currentTimeMillis())));
      localArrayList.add(new BasicNameValuePair("nonce", randomNonce()));
      localHttpRequest.addParams(localArrayList);
      return localHttpRequest;
    }

    /**
     * Every failure, whether network, server, token, URL or status, becomes RESULT_ERROR with no
     * data, so callers cannot tell the cause or read the server's error body.
     */
    protected final HttpResult executeRequest(Void... paramArrayOfVoid)
    {
      HttpResult localHttpResult = super.executeRequest(paramArrayOfVoid);
      return localHttpResult.getResultCode() != HttpResult.ResultCode.OK ? new HttpResult(HttpResult.ResultCode.RESULT_ERROR, null) : localHttpResult;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }

    public final AuthToken getTokenInfo()
    {
      return AuthToken.create("", "");
    }

    protected Object doInBackground(Object[] paramArrayOfObject)
    {
      return executeRequest(); // no parameters (a task may be started with an empty Object[])
    }
  }

  public static final class WeatherTask extends RemoteDataManager.SignedRequestTask
  {
    private int cityId;

    public WeatherTask(Context paramContext, int paramInt, RemoteDataManager.DataCallback paramDataCallback)
    {
      super(paramContext, paramDataCallback);
      this.cityId = paramInt;
    }

    public final HttpRequest buildRequest()
    {
      HttpRequest localHttpRequest = new HttpRequest.Builder("forecast.example", "/tvservice/getweatherforecast2").setSchemeAndPort("http", 80).setMethod("GET").build();
      localHttpRequest.addParams(defaultParams());
      // days, weatherver and apiver are fixed values; only cityid comes from the caller. The
      // request uses its own host over plain HTTP on port 80 but is still signed.
      localHttpRequest.addIntParam("days", 1);
      localHttpRequest.addIntParam("weatherver", 2);
      localHttpRequest.addIntParam("apiver", 1);
      localHttpRequest.addParam("locale", "");
      localHttpRequest.addIntParam("cityid", this.cityId);
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }

  public static final class CityIdTask extends RemoteDataManager.SignedRequestTask
  {
    private String province;
    private String city;
    private String district;

    public CityIdTask(Context paramContext, String paramString1, String paramString2, String paramString3, RemoteDataManager.DataCallback paramDataCallback)
    {
      super(paramContext, paramDataCallback);
      this.province = paramString1;
      this.city = paramString2;
      this.district = paramString3;
    }

    public final HttpRequest buildRequest()
    {
      HttpRequest localHttpRequest = new HttpRequest.Builder("", "/lbs/cityid").setSchemeAndPort("http", 80).setMethod("GET").build();
      localHttpRequest.addParams(defaultParams());
      localHttpRequest.addIntParam("apiver", 1);
      localHttpRequest.addParam("province", this.province);
      localHttpRequest.addParam("city", this.city);
      localHttpRequest.addParam("district", this.district);
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }

  public static final class CityTask extends RemoteDataManager.SignedRequestTask
  {
    private String province;

    public CityTask(Context paramContext, String paramString, RemoteDataManager.DataCallback paramDataCallback)
    {
      super(paramContext, paramDataCallback);
      this.province = paramString;
    }

    public final HttpRequest buildRequest()
    {
      // Uses apiHost but forces http and port 80, so the shared scheme and port have no effect on
      // this request.
      HttpRequest localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/city/1").setSchemeAndPort("http", 80).setMethod("GET").build();
      localHttpRequest.addParams(defaultParams());
      localHttpRequest.addParam("province", this.province);
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }

  public static final class InstallTipsTask extends RemoteDataManager.SignedRequestTask
  {
    private final int tipsId;

    public InstallTipsTask(Context paramContext, RemoteDataManager.DataCallback paramDataCallback, int paramInt)
    {
      super(paramContext, paramDataCallback);
      this.tipsId = paramInt;
    }

    public final HttpRequest buildRequest()
    {
      HttpRequest localHttpRequest = new HttpRequest.Builder("", "/installtips").setSchemeAndPort("http", 80).setMethod("GET").build();
      localHttpRequest.addIntParam("", this.tipsId);
      // Falls back to 0 when reading the version code throws, so the request still goes out with
      // rc_version=0. Unlike the other tasks, no default parameters are added.
      int i = 0;
      try
      {
        i = AppConfig.getVersionCode();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
      localHttpRequest.addIntParam("rc_version", i);
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }

  public static abstract interface DataCallback
  {
    /**
     * Called on the main thread after a normal finish, or with cached data from CachedRequestTask,
     * with the result code and the JSON already passed through processResponse.
     */
    public abstract void onData(HttpResult.ResultCode paramResultCode, JSONObject paramJSONObject);

    /**
     * Called only on cancellation, with processed data or null and no result code.
     */
    public abstract void onDataOnly(JSONObject paramJSONObject);
  }

  // The assistant's slogan for this TV (ott), under data.desc of the answer.
  public static final class GetAssistantSloganTask extends RemoteDataManager.SignedRequestTask
  {
    private final int ott;

    public GetAssistantSloganTask(Context paramContext, RemoteDataManager.DataCallback paramDataCallback, int paramInt)
    {
      super(paramContext, paramDataCallback);
      this.ott = paramInt;
    }

    /**
     * Signed GET on the shared host, scheme and port; ott is added before the default parameters,
     * and the reply is passed on unchanged.
     */
    public final HttpRequest buildRequest()
    {
      HttpRequest localHttpRequest = new HttpRequest.Builder(RemoteDataManager.apiHost, "/controller/assistant/slogan/1").setSchemeAndPort(RemoteDataManager.scheme, RemoteDataManager.port).setMethod("GET").build();
      localHttpRequest.addIntParam("ott", this.ott);
      localHttpRequest.addParams(defaultParams());
      return localHttpRequest;
    }

    public final JSONObject processResponse(JSONObject paramJSONObject)
    {
      return paramJSONObject;
    }
  }
}
