/*
 * Keeps a process-wide singleton that holds the shop entries handed to onCustShopDataLoaded,
 * filters them and passes them to a registered listener. UI code then asks for entries of one
 * type, picks a random image whose jump action is supported, and opens it through jumpTo, which
 * either builds a shop URL for an intent or routes through the main activity's store tab. Tab
 * images are built as ImageViews whose downloads finish asynchronously, so the returned lists fill
 * in later and the listener's onImageLoaded reports completion. CustShopDownloader is the network
 * side, which parses the query response into a List<CustShopData>.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.evlerio.flvuk.remotecontroller.R;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.downloader.Downloader;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.TrustAllManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2;
import com.xiaomi.mitv.phone.remotecontroller.ir.pruning.TreePruningEngine;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.LoadRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class RCCustomizeManager {

	public static final String TAG = "RCCustomizeManager";
	
	public static final String MISHOP_JUMP_FROM_AC_CONTROLLER = "ac_controller";
	public static final String MISHOP_JUMP_FROM_EPG_CAROUSEL = "epg_carousel";
	
	private static final long LOAD_DATA_MIN_INTERVAL = 10 * 60 * 1000; // 10min
	
	private static final String QUERY_CUSTSHOP_URL = "/epg/custshop/query-cust-shop";
    /**
     * The product id from the image's href is appended to this prefix; the two prefixes differ
     * only in their cid parameter, and jumpTo picks one by the jumpFrom argument.
     */
    private static final String mProductDetailPageFromACController = "mishopsdk://com.xiaomi.shop2.plugin.goodsdetail.GoodsDetailFragment?pid=101&cid=20056.00004&commodityId=";
    private static final String mProductDetailPageFromEPGCarousel = "mishopsdk://com.xiaomi.shop2.plugin.goodsdetail.GoodsDetailFragment?pid=101&cid=20056.00005&commodityId=";
    private static final String mCustShopCacheKey = "CUSTSHOP_CACHE_KEY";
    private EpgManager.CachePolicy mCustShopCachePolicy = new EpgManager.CachePolicy(0, 0);

	/**
	 * Null until onCustShopDataLoaded receives a result, and reset to null by clearData; every
	 * query method treats null and empty alike.
	 */
	private List<CustShopData> mCustShopData;
	
    private long mLoadTimestamp = 0;
	Context mContext;
	
	/**
	 * Filled once in the constructor from the three CUST_DATA_IMAGE_ACTION constants;
	 * getRandomImage drops any image whose jump_to is not in this set.
	 */
	private HashSet<String> mSupportedJumpto;
	
    private Handler mHandler;
	// define data load listener
	public static interface CustomizedDataLoadListener {
		void onImageLoaded();
		void onDataLoaded(List<CustShopData> data);
	}
	private CustomizedDataLoadListener mDataLoadListener;
	
	private static RCCustomizeManager sInstance = null;
	/**
	 * Synchronized lazy creation, so concurrent first calls still share one instance; the
	 * constructor reads XMRCApplication's context, so the application must already exist.
	 */
	public static synchronized RCCustomizeManager getInstance() {
		if (sInstance == null) {
			sInstance = new RCCustomizeManager();
		}
		return sInstance;
	}
	
	private RCCustomizeManager() {
		mContext = XMRCApplication.getInstance().getApplicationContext();

		String[] supportedCustShopUrl = new String[]{
				CustShopData.CUST_DATA_IMAGE_ACTION_MISHOP_MAIN,
				CustShopData.CUST_DATA_IMAGE_ACTION_MISHOP_DETAIL,
				CustShopData.CUST_DATA_IMAGE_ACTION_MISHOP_URL
		};
		mSupportedJumpto = new HashSet<>();
		for(int i = 0; i < supportedCustShopUrl.length; ++i){
			mSupportedJumpto.add(supportedCustShopUrl[i]);
		}
	}
	
	public void loadCustShopData() {
		// loading custom shop data is switched off; only the network type and region checks remain
		if(NetworkUtils2.getNetworkType(XMRCApplication.getInstance()) == 1) {
			AppConfig.isMainlandChinaRegion();
		}
	}
	private static final boolean ENABLE_LOAD_CUST_DATA = false;
	
	private void onCustShopDataLoaded(Object result) {
		new StringBuilder("got custshop data:").append(result);
		if(result != null) {
			// The cast only checks that result is a List; its elements are taken on trust as
			// CustShopData. A null result keeps the previous data and does not notify the
			// listener.
			mCustShopData = (List<CustShopData>)result;
			
			// drop entries whose type is 1000 or above
			for (Iterator<CustShopData> iterator = mCustShopData.iterator(); iterator.hasNext();) {
				CustShopData data = iterator.next();
				if(data != null && data.type >= 1000) {
					iterator.remove();
				}
			}
			new StringBuilder("after filtering custshop data:").append(mCustShopData);
			
			if(mDataLoadListener != null) {
				// The listener receives the stored list itself, not a copy, so any change it makes
				// is seen by later queries.
				mDataLoadListener.onDataLoaded(mCustShopData);
			}
		}
	}

	/**
	 * Resets mLoadTimestamp to 0 only when nothing is held, then runs the normal load path.
	 */
	public void forceLoadCustShopData() {
		if(mCustShopData == null || mCustShopData.size() == 0) {
			mLoadTimestamp = 0;
		}
		loadCustShopData();
	}
	
	public void setDataLoadListener(CustomizedDataLoadListener dataLoadListener) {
		mDataLoadListener = dataLoadListener;
	}
	
	public void clearData() {
		mCustShopData = null;
	}
	
	/**
	 * Always returns a new list, never null, with matching entries in their stored order; null
	 * entries are skipped.
	 */
	public List<CustShopData> getCustShopData(int type) {
		List<CustShopData> custShop = new ArrayList<CustShopData>();
		if(mCustShopData != null && mCustShopData.size() > 0) {
			for(int i=0; i<mCustShopData.size(); ++i) {
				CustShopData data = mCustShopData.get(i);
				if(data != null && data.type == type){
					custShop.add(data);
				}
			}
		}
		return custShop;
	}
	
	/**
	 * Same filter as getCustShopData, but it counts the matches without building a list.
	 */
	public int getCustShopDataCount(int type) {
		int count = 0;
		if(mCustShopData != null && mCustShopData.size() > 0) {
			for(int i=0; i<mCustShopData.size(); ++i) {
				CustShopData data = mCustShopData.get(i);
				if(data != null && data.type == type) {
					++count;
				}
			}
		}
		return count;
	}
	
	/**
	 * Only the first entry of the requested type is used. Its images are reduced to those with a
	 * supported jump_to, and one is chosen at random: with 3 candidates and Math.random() at 0.7,
	 * (int)(0.7*3) = 2. Returns null when there is no entry of that type or no supported image.
	 */
	public CustShopData.CustShopImage getRandomImage(int type) {
		List<CustShopData> custShopList = getCustShopData(type);
		if(custShopList != null && custShopList.size() > 0) {
			CustShopData custShopData = custShopList.get(0);
			List<CustShopData.CustShopImage> filteredCustShopImageList = new ArrayList<>();
			for(CustShopData.CustShopImage image: custShopData.imageList){
				if(image.jump_to != null && mSupportedJumpto.contains(image.jump_to)){
					filteredCustShopImageList.add(image);
				}
			}
			if(filteredCustShopImageList != null && filteredCustShopImageList.size() > 0) {
				if(filteredCustShopImageList.size() > 1) {
					return filteredCustShopImageList.get((int)(Math.random()*filteredCustShopImageList.size()));
				} else {
					return filteredCustShopImageList.get(0);
				}
			}

		}
		return null;
	}
	
	public void jumpTo(Context context, CustShopData.CustShopImage data, boolean jumpToTab, String jumpFrom) {
		// Forwards the image's jump_to and href to the string overload.
		jumpTo(context, data.jump_to, data.href, jumpToTab, jumpFrom);
	}
	
	public void jumpTo(Context context, String jumpTo, String jumpToHref, boolean jumpToTab, String jumpFrom) {
		// With no context or no action nothing happens, so a null jump_to never reaches the
		// switch.
		if(context == null || jumpTo == null) return;
		
		String url = null;
		// Sets url only for the detail and URL actions. For example, detail with href "123" from
		// ac_controller gives the AC prefix plus "123". The main action and unknown values leave
		// url null, so openShopDetailPage then does nothing.
		switch(jumpTo) {
		case CustShopData.CUST_DATA_IMAGE_ACTION_MISHOP_DETAIL:
            if (MISHOP_JUMP_FROM_AC_CONTROLLER.equals(jumpFrom)) {
            	url = mProductDetailPageFromACController + jumpToHref;
            } else {
            	url = mProductDetailPageFromEPGCarousel + jumpToHref;
            }
            break;
			case CustShopData.CUST_DATA_IMAGE_ACTION_MISHOP_URL:
				url = jumpToHref;
				break;
			case CustShopData.CUST_DATA_IMAGE_ACTION_MISHOP_MAIN:
				break;
			default: break;
		}
		// When a tab switch is requested and the context is already the main activity, a click on
		// the store tab is simulated before the URL is opened. Otherwise the main activity is
		// started with the action and href as extras. NEW_TASK is set because the context need not
		// be an activity.
		if(jumpToTab) {
            // switch to the store tab when the main activity is already shown
			if(context instanceof HoriWidgetMainActivityV2) {
				HoriWidgetMainActivityV2 mainActivity = (HoriWidgetMainActivityV2)context;
				View storeViewButton = mainActivity.findViewById(R.id.tab_store);
				if(storeViewButton != null) {
					mainActivity.onClick(storeViewButton);
	            }
	            openShopDetailPage(context, url);
	        } else {
	        	Intent intent = new Intent(context, HoriWidgetMainActivityV2.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            intent.putExtra("call_from", "mi_shop");
	            intent.putExtra("jump_to", jumpTo);
	            intent.putExtra("jump_to_href", jumpToHref);
	            context.startActivity(intent);
            }
		} else {
			openShopDetailPage(context, url);
		}
		
	}
	
	/**
	 * Restricting the intent to this app's own package keeps the shop URI from resolving to
	 * another app. NEW_TASK is added for contexts that are not BaseActivity, because starting an
	 * activity from a non-activity context requires it.
	 */
	private void openShopDetailPage(Context context, String url) {
		if(url != null) {
			Intent intent = new Intent();
			intent.setData(Uri.parse(url));
			intent.setPackage(context.getPackageName());
			if(!(context instanceof BaseActivity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}
	
	/**
	 * Both loaders differ only in the image state they select.
	 */
	public List<List<ImageView>> loadCustTabNormalImages(CustShopData custShopData, int tabIdx) {
		return getStateTabImageView(custShopData, CustShopData.CUSTSHOP_STATE_NORMAL, tabIdx);
	}
	
	public List<List<ImageView>> loadCustTabPressedImages(CustShopData custShopData, int tabIdx) {
		return getStateTabImageView(custShopData, CustShopData.CUSTSHOP_STATE_PRESSED, tabIdx);
	}
	
	/**
	 * Returns at once; the inner list is filled later by download callbacks, so it is usually
	 * still empty when returned. The outer list starts empty, so only tabIdx 0 gets an inner list.
	 * For tabIdx 1, the test is 1 >= 0 and 1 != 0, and an empty outer list comes back.
	 */
	private List<List<ImageView>> getStateTabImageView(CustShopData custShopData, int state, int tabIdx) {
		final List<List<ImageView>> redDotViewList = new ArrayList<List<ImageView>>();
		if(tabIdx >= redDotViewList.size() && tabIdx != redDotViewList.size()) return redDotViewList;
		else if(tabIdx == redDotViewList.size()) redDotViewList.add(new ArrayList<ImageView>());
		
		if(custShopData.imageList != null && custShopData.imageList.length != 0) {
			try {
				float width = -1;
				float height = -1;
				if(custShopData.style != null) {
					width = custShopData.style.width;
					height = custShopData.style.height;
					if (width > 0 && height > 0) {
						float density = mContext.getResources().getDisplayMetrics().density;
					}
				}
				
				for(int i=0; i<custShopData.imageList.length; ++i) {
					// Images in any other state are skipped but still count toward the last-index
					// test below.
					if(custShopData.imageList[i].state != state) continue;
		            final ImageView customizedImageView = new ImageView(mContext);
					final int imageIndex = i;
					customizedImageView.setVisibility(View.VISIBLE);
					// GIF requests set their drawable in the callback and restart the animation
					// from its first frame. Static images are bound directly with into(view).
					if(isGif(custShopData.imageList[i].url)) {
						ImageConfig.Builder gifRequest = ImageLoader.request(mContext)
			            .load(custShopData.imageList[i].url);
						gifRequest.callback = new LoadRequest.LoadCallback<com.bumptech.glide.load.resource.gif.GifDrawable>() {
							
							@Override
							public void onLoadComplete(boolean success, ImageView view,
													   com.bumptech.glide.load.resource.gif.GifDrawable result) {
								if(success && result != null) {
                                    customizedImageView.setImageDrawable(result);
                                    result.startFromFirstFrame();
                                    result.start();
				                    redDotViewList.get(tabIdx).add(customizedImageView);

				                    if(mDataLoadListener != null) {
				                    	// onImageLoaded fires only when the image at the array's
				                    	// last index loads successfully, whatever the finishing
				                    	// order. For example, with 3 images, index 2 completing
				                    	// triggers it even if index 0 has not finished.
				                    	if(imageIndex == (custShopData.imageList.length-1)) {
				                    		mDataLoadListener.onImageLoaded();
				                    	}
				                    }
								}
							}
						};
						gifRequest.centerCrop = true;
						gifRequest.start();
					} else {
						ImageConfig.Builder imageRequest = ImageLoader.request(mContext)
			            .load(custShopData.imageList[i].url);
						imageRequest.callback = new LoadRequest.LoadCallback<Drawable>() {
							
							@Override
							public void onLoadComplete(boolean success, ImageView view,
									Drawable result) {
								if(success && result != null) {
				                    redDotViewList.get(tabIdx).add(customizedImageView);
				                    if(mDataLoadListener != null) {
				                    	if(imageIndex == (custShopData.imageList.length-1)) {
				                    		mDataLoadListener.onImageLoaded();
				                    	}
				                    }
								}
							}
						};
						imageRequest.into(customizedImageView);
					}

				}
			} catch (Exception e) {
				// A failure while building requests is only printed; views whose requests were
				// already started can still be added later.
				e.printStackTrace();
			}
		}
		
		return redDotViewList;
	}
	
	/**
	 * Downloader for the shop query. Its constructor passes the base class an SSL socket factory
	 * made from certificate text joined from IRManager2, an inline block and TreePruningEngine.
	 */
	public static class CustShopDownloader extends Downloader {
		public CustShopDownloader(Context context, boolean httpGetType, boolean enableOverseaProxy) {
			super(context, httpGetType, enableOverseaProxy, TrustAllManager.createSslContext(IRManager2.getCertificate()
					+ "dW9rYW4uY29tMB4XDTEyMDgzMDA1MTcxM1oXDTIyMDgyODA1MTcxM1owdzELMAkG\nA1UEBhMCQ04xCzAJBgNVBAgMAkJKMQswCQYDVQQHDAJCSjEPMA0GA1UECgwGRHVv\nS2FuMQwwCgYDVQQLDANSJkQxDDAKBgNVBAMMA2JveDEhMB8GCSqGSIb3DQEJARYS\nc2VydmljZUBkdW9rYW4uY29tMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCy\n8ar3VkLi2iT23ixPbAjdjzsxShHptKdebDF5l7So/qBsdGQl0IGW0001Qi4RQ2+7\n"
					+ TreePruningEngine.getCertificateText()).getSocketFactory());

		}
		
		public void setQueryString(String queryString) {
			// Sets the query string field inherited from Downloader.
			this.mQueryString = queryString;
		}
		
		@Override
		public Object download() {
            // The collection type must be set before super.download() so the base parser yields a
            // List<CustShopData>; a null result becomes an empty list, so callers never receive
            // null.
            mCollectionType = new TypeToken<List<CustShopData>>(){}.getType();
			Object result = super.download();
			return result == null ? new ArrayList<CustShopData>() : result;
		}
	}

	private boolean isGif(String url) {
		// String.matches needs the whole URL to match, and the unescaped dot accepts any character
		// before "gif". So "a.gif" and "a_gif" both match, while ".GIF" does not.
		return url.matches("(.*).gif");
	}
}
