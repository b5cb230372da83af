/*
 * Runs one HttpRequest through an optional shared disk cache, a network check and then HttpClient
 * or a Provider, retrying on failure. The result is exposed through Call objects. Callers
 * configure an instance with setRetryCount and load, which enables cache writes, then get a Call
 * from asString or createCall. Each Call.load or loadAsync runs fetch with the instance's settings
 * at that moment. The static disk cache is only created after a successful result, so fetches
 * before that skip the cache entirely.
 */
package com.xiaomi.mitv.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.mitv.digest.Base64Util;
import com.xiaomi.mitv.digest.Md5Hex;
import com.xiaomi.mitv.http.cache.Cache;
import com.xiaomi.mitv.http.cache.DiskCache;
import com.xiaomi.mitv.log.Logger;
import com.xiaomi.mitv.mapper.JsonBinder;
import com.xiaomi.mitv.net.error.CodedException;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class NetExecutor {

    private static final String TAG = "NetExecutor";
    /**
     * Pause taken before retrying after NETWORK_ERROR or SERVER_ERROR.
     */
    private static final int RETRY_DELAY_MS = 250; //250ms延迟

    /**
     * Upper bound on retries: setRetryCount(10) still yields 3 retries, so at most 4 attempts.
     */
    private static final int MAX_RETRIES = 3;

    /**
     * 12 h is 43,200,000 ms, which fits in an int.
     */
    private static final int DEFAULT_CACHE_EXPIRE_MS  = 12 * 60 * 60 * 1000;
    /**
     * 10 MiB, passed as the size of the DiskCache when it is created.
     */
    private static final int DEFAULT_CACHE_SIZE  = 10 * 1024 * 1024;

    private static int sCacheSize = DEFAULT_CACHE_SIZE;

    /**
     * Volatile so that the double-checked creation in initCache publishes a fully initialized
     * cache.
     */
    private static volatile Cache sCache;

    /**
     * Each instance owns its own cached thread pool, which only its Calls' loadAsync uses.
     */
    private Executor mExecutor = Executors.newCachedThreadPool();

    private int mRetryCount = 0;
    private Context mContext;
    private HttpRequest mRequest;
    private int mExpireMs = DEFAULT_CACHE_EXPIRE_MS;
    /**
     * Set by load(); without it, cached entries can still be read, but fetch never writes one.
     */
    private boolean mCacheEnabled = false;

    private Provider mFallback;
	public Listener mListener;
	private boolean mForceRefresh = false;

    /**
     * Keeps the application context, so the executor never holds on to an Activity passed in.
     */
    public NetExecutor(Context context, HttpRequest request) {
        mContext = context.getApplicationContext();
        mRequest = request;
    }
    /**
     * A non-null provider replaces HttpClient for every network request.
     */
    public NetExecutor(Context context, HttpRequest request, Provider provider) {
        mContext = context.getApplicationContext();
        mRequest = request;
        mFallback = provider;
    }

	/**
	 * ttl is an absolute time, now plus expireMs; with the 12 h default, an entry written at time
	 * t expires at t + 43,200,000.
	 */
	private static Cache.CacheEntry buildEntry(int expireMs, String content) {
        Cache.CacheEntry entry = new Cache.CacheEntry();
        entry.data = content.getBytes();
        entry.ttl = System.currentTimeMillis() + expireMs;

        return entry;
    }

    private NetExecutor loadAsync(Listener listener) {
		mListener = listener;

        return this;
    }

    /**
     * With no active connected or connecting network it returns NETWORK_ERROR without trying, and
     * fetch treats that code as retryable.
     */
    private Result<String> requestNetwork(Context context, HttpRequest request) {
        ConnectivityManager conn = (ConnectivityManager) context
        		.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        boolean hasNet = (networkInfo != null && networkInfo.isConnectedOrConnecting());
        if (!hasNet) {//没有可用网络，直接返回错误
            return new Result<String>(ResultCode.NETWORK_ERROR, "no available network");
        } else {
			return (mFallback != null) ? mFallback.provide(request) : HttpClient.execute(request);
        }
    }

    /**
     * The second null test inside the lock keeps two threads from both creating and initializing a
     * DiskCache. sCacheSize is read only at creation, so later changes do not resize an existing
     * cache.
     */
    private static void initCache(Context context) {
        if (sCache == null) {
            synchronized (Cache.class) {
                if (sCache == null) {
                    int size = sCacheSize;
                    Logger.debug("%s", "create dish cache");
                    File cacheDir = new File(context.getCacheDir(), "SocialNet");
                    sCache = new DiskCache(cacheDir, size);
                    sCache.initialize();
                }
            }
        }
    }

    public interface Listener {
        void onFinished();
    }

    /**
     * 设置缓存过期时间，单位为秒
     * */
    private NetExecutor setTimeout(int timeSec) {
        mExpireMs = timeSec * 1000;
        return this;
    }

    /**
     * 先查缓存，再请求网络，并按重试次数重试
     * @param clazz 为需要解析出来的相应类的数据
     * @param <T2> 前面的类型
     * @return 组装好的数据.
     */
    private <T2> Result<T2> fetch(final Class<T2> clazz) {
        // Negative counts give one attempt; a count of 2 gives up to 3 attempts.
        int retryCount = (mRetryCount > MAX_RETRIES) ? MAX_RETRIES : mRetryCount;
        Result<String> data = null;
        do {
        	Result<T2> result;
        	data = null;
        	boolean fromCache = false;

        	Context context = mContext;
    		HttpRequest request = mRequest;

    		// The key is the MD5 of request.toString(), so requests with equal string forms share
    		// one cache entry.
    		String key = Md5Hex.md5Hex(request.toString().getBytes());
            Logger.debug("create key [ %s ]  for [ %s ]", key, clazz.getSimpleName());

    		if (sCache != null) {
    			// A forced refresh drops the entry first, so this attempt goes to the network.
    			if (mForceRefresh) {
    				sCache.remove(key);
    			}

    			Cache.CacheEntry e = sCache.get(key);
    			if (e != null) { //有缓存
    				// Expired entries and entries with empty content are removed, so later lookups
    				// miss instead of returning them.
    				if (e.ttl < System.currentTimeMillis()) {
    					Logger.debug("%s", "cache expire");
    					//过期
				    	sCache.remove(key);
    				} else {
			    		String content = Base64Util.asString(e.data);
			    		// 内容不为空
                        if (!TextUtils.isEmpty(content)) {
                            data = new Result<String>(content);
                            fromCache = true;
                        } else {
            		    	sCache.remove(key);
            			}

			    		Logger.debug("get cache data : %s for key %s", !TextUtils.isEmpty(content), key);
                    }
                } else {
        	    	Logger.debug(TAG, "sCache has no entry for key %s", key);
    			}
    		} else {
    	    	Logger.debug(TAG, "before execute sCache is null");
    		}

    		if (data == null) { //未从缓存里面取得数据
    			data = requestNetwork(context, request);

    		}

    		// NETWORK_ERROR and SERVER_ERROR sleep before the next attempt. Other failure codes
    		// still pass through the retry counter below, but with no delay. OK returns
    		// immediately.
    		switch (data.resultCode) {
    		case NETWORK_ERROR:
    		case SERVER_ERROR:
    			// 网络等错误，之后进行重试
				if (retryCount > 0) {
					sleepRetry();
				}
    			break;

    		case OK:
    			try {
    				if (clazz == String.class) {
						//返回的其实是string类型，不将data的value解析成具体的类型
    					result = (Result<T2>) data;
    				} else {
						result = new Result<T2>(JsonBinder.parse(clazz, data.value));
    				}

    				if (result.isSuccess()) {
    					// This is the earliest point where the shared cache can be created, so
    					// nothing is stored before a first success.
    					initCache(context);

    					// Only fresh network data is written, and only after load() enabled
    					// caching; cache hits are not rewritten, so their expiry is never
    					// extended.
    					if (sCache != null && mCacheEnabled && !fromCache) {
    						sCache.remove(key);

    						Logger.debug("put cache data : %s for key %s ",
    								!TextUtils.isEmpty(data.value), key);

    						sCache.put(key, buildEntry(mExpireMs, data.value));
    					}
    				}
    				return (Result<T2>) result;
    			} catch (CodedException e) {
    				Logger.debug("deserialize data failed when ok");
    				// A parse failure returns at once with the exception's code and is not
    				// retried.
    				return new Result<T2>(e.code, e.getMessage());
    			}

    		default:
    			Logger.debug("default response :" + data);
    			break;
			}

			if (retryCount > 0) {
				retryCount--;
			} else {
				break;
			}

        } while (true);

		// Once the retries are used up, the last attempt's code and message are returned.
		return new Result<T2>(data.resultCode, data.message);
    }

    /**
     * Only turns on cache writes; fetching happens through the Call from createCall.
     */
    public NetExecutor load() {
    	mCacheEnabled = true;

        return this;
    }

    public NetExecutor setRetryCount(int retry) {
    	mRetryCount = retry;

    	return this;
    }

    /**
     * The body string is returned unparsed, since fetch casts the string Result directly when
     * clazz is String.
     */
    public Call<String> asString() {
		return createCall(String.class);
    }

    /**
     * Each Call reads this instance's fields when it runs, so settings changed after createCall
     * still apply. load blocks the caller. loadAsync runs load on mExecutor and hands the result
     * to callback through onPostExecute; a null callback means the result is dropped.
     */
    public <T> Call<T> createCall(final Class<T> service) {
		return new Call<T>() {

            @Override
			public final Result<T> load() {
				return fetch(service);
			}

			@Override
			public final void loadAsync(final Callback<Result<T>> callback) {
				new AsyncTask<Void, Void, Result<T>>() {

					@Override
					protected final Result<T> doInBackground(Void... params) {
						return load();
					}

					protected final void onPostExecute(final Result<T> result) {
						if (callback != null) {
							callback.onResult(result);
						}
					}
				}.executeOnExecutor(mExecutor);
			}
		};
	}

	/**
	 * The provider must not return null, because fetch reads resultCode from the returned Result.
	 */
	public static interface Provider {
        Result<String> provide(HttpRequest request);
    }
	private NetExecutor forceRefresh() {
		mForceRefresh  = true;

		return this;
	}

	private static void clearCache() {
		if(sCache != null) {
			sCache.clear();
		}
	}

	private static void resetCacheSize() {
		sCacheSize = DEFAULT_CACHE_SIZE;
	}

	/**
	 * An interrupt ends the pause early and the retry goes ahead.
	 */
	private static void sleepRetry() {
		try {
			Thread.sleep(RETRY_DELAY_MS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
