/*
 * Shows an app home screen: a list whose header holds an auto-moving banner pager and four
 * shortcut buttons, with grouped sections of apps below it. Nothing is fetched until loadData
 * runs. It shows a centered loading indicator, clears two flags and starts one background task for
 * category apps and one for banners. Each successful task sets its flag, stores its array and
 * calls bindAllData, which builds the adapter and binds banners only when both flags are set. A
 * failed task shows the fail state, and tapping it calls loadData again.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.adapter.AppListGroupedAdapter;
import com.xiaomi.mitv.phone.assistant.activity.AppCategoryActivity;
import com.xiaomi.mitv.phone.assistant.activity.AppDetailActivity;
import com.xiaomi.mitv.phone.assistant.activity.AppListActivity;
import com.xiaomi.mitv.phone.assistant.activity.AppLocalActivity;
import com.xiaomi.mitv.phone.assistant.activity.AppNewActivity;
import com.xiaomi.mitv.phone.assistant.activity.AppRankActivity;
import com.xiaomi.mitv.phone.assistant.request.AppDetailRequester;
import com.xiaomi.mitv.phone.assistant.request.model.AppInfoProvider;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppBannerInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiCategoryAppInfo;
import com.xiaomi.mitv.phone.assistant.ui.widget.ViewPagerEx;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdBannerView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppHomeView extends RelativeLayout {
	
	private static final String TAG = "AppHomeView";
	
	/**
	 * List header holding the banner pager and shortcut row; it is created once in initListView
	 * and reused on every rebind.
	 */
	BannerHeaderView bannerHeader;
	
	private ListViewEx listView;
	
	private IconTextLoadingView loadingView;
	
	AppListGroupedAdapter categoryAdapter;
	
	/**
	 * Result of CategoryLoadTask; each element becomes one adapter section in the same order.
	 */
	private MiCategoryAppInfo[] categoryAppInfos;
	
	/**
	 * Read by BannerHeaderView at bind time and again inside its pager callbacks, so replacing the
	 * array changes what later callbacks index.
	 */
	private MiAppBannerInfo[] bannerInfos;
	
	/**
	 * Opens AppListActivity with category "0" and an empty name; bindAllData gives it to the first
	 * section only.
	 */
	private OnClickListener firstMoreListener;
	
	/**
	 * Same as firstMoreListener but with category "56"; every section after the first gets this
	 * one.
	 */
	private OnClickListener secondMoreListener;
	
	Context context;
	
	private static final String CATEGORY_ID_ALL = "0";
	
	private static final String CATEGORY_ID_SECOND = "56";
	
	/**
	 * Set by BannerLoadTask on success and cleared by loadData; bindAllData needs both this flag
	 * and categoryLoaded.
	 */
	private boolean bannerLoaded;
	
	boolean categoryLoaded;
	
	public AppHomeView(Context context) {
		this(context, null);
	}
	
	
	public AppHomeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public AppHomeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Stored before initListView because the list setup, the header and both listeners read
		// this field.
		this.context = context;
		initListView();
	}
	
	private void initListView() {
		listView = new ListViewEx(context);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(params);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setOnScrollListener(new PauseOnScrollListener());
		
		int paddingTop = (int) context.getResources().getDimension(R.dimen.listview_top_padding);
		int paddingBottom = (int) context.getResources().getDimension(R.dimen.listview_bottom_padding);
		int paddingLeft = (int) context.getResources().getDimension(R.dimen.listview_left_right_padding);
		
		listView.setPadding(paddingLeft, paddingTop, paddingLeft, paddingBottom);
		// Lets rows scroll through the padded area instead of being clipped at the padding edge.
		listView.setClipToPadding(false);
		
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		// The header is added here, before any adapter is set, because older Android versions
		// reject addHeaderView after setAdapter.
		addView(listView);
		bannerHeader = new BannerHeaderView(context);
		listView.addHeaderView(bannerHeader);
		
		firstMoreListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, AppListActivity.class);
				i.putExtra("category_id", CATEGORY_ID_ALL);
				i.putExtra("category_name", "");
				context.startActivity(i);
			}
		};
		
		secondMoreListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, AppListActivity.class);
				i.putExtra("category_id", CATEGORY_ID_SECOND);
				i.putExtra("category_name", "");
				context.startActivity(i);
			}
		};
		
		categoryLoaded = false;
	}
	
	/**
	 * Reloads only when the category list has not arrived yet; otherwise it just redraws the
	 * current adapter and rebinds the current banners.
	 */
	private void refreshAll() {
		if (!categoryLoaded) {
			loadData();
		}
		if(categoryAdapter != null) {
			categoryAdapter.notifyDataSetChanged();
		}
		if (bannerHeader != null) {
			bannerHeader.bindBanner();
		}
	}
	
	/**
	 * Creates the centered loading view on first use, with a retry tap that calls loadData;
	 * loadData repeats this same setup inline.
	 */
	private void showLoading() {
		if (loadingView == null) {
			loadingView = new IconTextLoadingView(this.getContext());
			loadingView.setLoadingResources(R.drawable.loading_inner, R.drawable.loading_outer);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(CENTER_IN_PARENT);
			this.addView(loadingView, params);
			loadingView.setCallBack(new IconTextLoadingView.ClickCallback() {
				@Override
				public void onLoadingClick() {
				}

				@Override
				public void onLoadFailClick() {
					loadData();
				}
			});
		}

		loadingView.showLoading();
	}
	
	private void hideLoading() {
		if (loadingView != null) {
			loadingView.hide();
		}
	}
	
	/**
	 * Does nothing if the loading view was never created; on the task path loadData has always
	 * created it first.
	 */
	private void showLoadError() {
		if (loadingView != null) {
			loadingView.showLoadFail();
		}
	}
	
	// Binds only once both the category list and the banners have loaded.
	private void bindAllData() {
		// Each task calls this, so the second task to finish does the bind. Example: categories
		// arrive first (true, false) and nothing happens; banners then arrive (true, true) and
		// both the list and the banners are bound.
		if (this.categoryLoaded && this.bannerLoaded) {
			if (categoryAppInfos != null) {
				categoryAdapter = new AppListGroupedAdapter(context);
				if (categoryAppInfos.length > 0) {
					for (int i = 0; i < categoryAppInfos.length; i++) {
						// The copy into ArrayList<AppInfoProvider> below is needed because a
						// List<MiAppInfo> cannot be passed where a list of the interface type is
						// expected.
						List<MiAppInfo> infos = Arrays.asList(categoryAppInfos[i].getMiAppInfos());
						String categroyTitle = "";
						if (i == 1) {
							categroyTitle = "";
						}
						OnClickListener listener;
						// Index 0 gets the "all" listener; index 1 and above all share the
						// category "56" listener. The title stays empty for every section.
						if (i == 0) {
							listener = firstMoreListener;
						} else {
							listener = secondMoreListener;
						}
						categoryAdapter.addSection(new ArrayList<AppInfoProvider>(infos), categroyTitle, true, listener);
					}
				}
				
				// A new adapter replaces the previous one on each bind, for example after a retry.
				listView.setAdapter(categoryAdapter);
			}
			// Banners are bound even when the category result was null.
			bannerHeader.bindBanner();
		}
	}
	
	/**
	 * Builds the same sections as bindAllData without checking the load flags.
	 */
	private void bindCategoryAdapter() {
		if (categoryAppInfos != null) {
			categoryAdapter = new AppListGroupedAdapter(context);
			if (categoryAppInfos.length > 0) {
				for (int i = 0; i < categoryAppInfos.length; i++) {
					List<MiAppInfo> infos = Arrays.asList(categoryAppInfos[i].getMiAppInfos());
					String categroyTitle = "";
					if (i == 1) {
						categroyTitle = "";
					}
					OnClickListener listener;
					if (i == 0) {
						listener = firstMoreListener;
					} else {
						listener = secondMoreListener;
					}
					categoryAdapter.addSection(new ArrayList<AppInfoProvider>(infos), categroyTitle, true, listener);
				}
			}
			listView.setAdapter(categoryAdapter);
		}
		
	}
	
	private void refreshBanner() {
		bannerHeader.bindBanner();
	}
	
	/**
	 * Turns auto paging off, then resets the pager.
	 */
	public final void stopBannerAutoMove() {
		if (bannerHeader != null) {
			bannerHeader.stopAutoMove();
			bannerHeader.refreshPager();
		}
	}
	
	/**
	 * Inner class, so it reads the outer view's context and bannerInfos directly.
	 */
	final class BannerHeaderView extends LinearLayout {
		
		ViewPagerEx bannerPager;

		public BannerHeaderView(Context context) {
			super(context);
			this.setOrientation(LinearLayout.VERTICAL);
			
			bannerPager = new ViewPagerEx(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			int height = (int) AppHomeView.this.context.getResources().getDimension(
					R.dimen.media_banner_height);
			params.height = height;
			

			int topTemp = (int) AppHomeView.this.context.getResources()
					.getDimension(
							R.dimen.video_home_page_banner_top_margin);
			// The same margin is used above and below the pager.
			params.setMargins(0, topTemp, 0, topTemp);

			// Index 0 keeps the pager above the shortcut row, which is added at index 1.
			addView(bannerPager, 0, params);
			
			// Inflated with no parent, so the layout's own root parameters are not applied;
			// shortcutParams supplies the size and margin instead.
			View shortCutLayout = LayoutInflater.from(AppHomeView.this.context).inflate(R.layout.app_home_view_shortcut, null);
			LinearLayout.LayoutParams shortcutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int shortcutHeight = (int) AppHomeView.this.context.getResources().getDimension(
					R.dimen.video_shortcut_layout_height);
			shortcutParams.height = shortcutHeight;
			
			int shortcutTop = (int) AppHomeView.this.context.getResources()
					.getDimension(
							R.dimen.video_home_page_banner_shortcut_margin);
			shortcutParams.setMargins(0, shortcutTop, 0, 0);
			
			addView(shortCutLayout, 1, shortcutParams);

			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;
					// Each of the four shortcut ids maps to one activity; the intent stays null
					// only for ids this listener is not attached to.
					switch (v.getId()) {
						case R.id.app_short_cut_latest: {
							intent = new Intent(context, AppNewActivity.class);
							break;
						}
		
						case R.id.app_short_cut_rank: {
							intent = new Intent(context, AppRankActivity.class);
							break;
						}
		
						case R.id.app_short_cut_local: {
							intent = new Intent(context, AppLocalActivity.class);
							break;
						}
		
						case R.id.app_short_cut_sort: {
							intent = new Intent(context, AppCategoryActivity.class);
							break;
						}
					}
					AppHomeView.this.context.startActivity(intent);
				}
			};
			int[] ids = new int[] {
					R.id.app_short_cut_latest,
					R.id.app_short_cut_rank,
					R.id.app_short_cut_local,
					R.id.app_short_cut_sort
			};
			// Each id must exist in the inflated layout, or findViewById returns null.
			for (int id : ids) {
				View child = shortCutLayout.findViewById(id);
				child.setOnClickListener(listener);
			}
		}
		

		final void refreshPager() {
			this.bannerPager.reset();
		}
		
		private void stopAutoMove() {
			bannerPager.setAutoMove(false);
		}

		/**
		 * With no banners the method returns early and leaves the pager as it was. Otherwise it
		 * passes the banner count, indicator style and callbacks, then starts auto paging and
		 * shows the pager.
		 */
		public final void bindBanner() {
			if (bannerInfos == null || bannerInfos.length == 0) {
				return;
			}
			// Indicator size comes from the margin_9 dimension as whole pixels; the bottom margin
			// is truncated from a float.
			int indicatorWidth = getResources().getDimensionPixelSize(R.dimen.margin_9);
			int indicatorMarginBottom = (int) (AppHomeView.this.context.getResources()
					.getDimension(
							R.dimen.video_home_page_banner_focuspoint_bottom_margin));
			ViewPagerEx.ViewPagerExIndicatorStyle indicatorStyle = new ViewPagerEx.ViewPagerExIndicatorStyle(
					indicatorWidth, indicatorMarginBottom);
			bannerPager.setBanners(bannerInfos.length,
					indicatorStyle, new ViewPagerEx.ViewPagerExListener() {

						@Override
						public void onReset() {
							
						}

						@Override
						public void onBindBanner(int index, View view) {
							// Skips page indices past the current array, for example after
							// bannerInfos is replaced by a shorter array.
							if (index >= bannerInfos.length) {
								return;
							}
							// Banners with no poster are left unbound; otherwise only the first
							// poster's URL is loaded into the ad view's image.
							if (bannerInfos[index].getPosterInfo().length <= 0) {
								return;
							}
							AdBannerView adview = (AdBannerView) view;
							
							MiAppBannerInfo data = bannerInfos[index];
							if (null == data) {
								return;
							}
							
							if (bannerInfos[index].getPosterInfo().length <= 0) {
								return;
							}
							
							ImageLoader.request(context).load(data.getPosterInfo()[0].getUrl()).into(adview.getImageView());
							
							// Uses the app name as the accessibility description when present, and
							// an empty string otherwise.
							if(data.getMiAppInfo() != null &&
									data.getMiAppInfo().getAppName() != null) {
								view.setContentDescription(data.getMiAppInfo().getAppName());
							} else {
								view.setContentDescription("");
							}
		
						}

						@Override
						public void onBannerClick(int index) {
							// Opens the detail screen for the banner's app, passing its id under
							// "app_id".
							if (index >= bannerInfos.length) {
								return;
							}
							MiAppInfo appinfo = bannerInfos[index].getMiAppInfo();
							Intent intent = new Intent(context, AppDetailActivity.class);
							intent.putExtra("app_id", appinfo.getAppId());
							context.startActivity(intent);
						}
					});
			bannerPager.setAutoMove(true);
			bannerPager.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * doInBackground runs off the UI thread; onPostExecute runs on the UI thread, so the field
	 * writes and view changes below happen there.
	 */
	private final class CategoryLoadTask extends AsyncTask<Void, Void, Result<MiCategoryAppInfo[]>> {
		@Override
		protected Result<MiCategoryAppInfo[]> doInBackground(Void... params) {
			
			String [] categoryIds = {"", ""};
			// Requests two category ids, both empty strings, with the argument 1, and blocks on
			// load() inside the background thread.
			return AppDetailRequester.getCategoryApps(context, categoryIds, 1).load();
		}
		
		@Override
		protected void onPostExecute(Result<MiCategoryAppInfo[]> result) {
			super.onPostExecute(result);
			new StringBuilder("GetAppListInfo End").append(result.isSuccess());
			if (!result.isSuccess()) {
				showLoadError();
			} else {
				// The flag is set before the check, so the loading view hides only when the banner
				// task has already succeeded.
				categoryLoaded = true;
				if (categoryLoaded && bannerLoaded) {
					hideLoading();
				}
				// Stored before bindAllData, which reads it.
				categoryAppInfos= result.getValue();
				bindAllData();
			}
		}

	}
	
	/**
	 * Mirrors CategoryLoadTask for banners, with the same flag, hide and bind steps.
	 */
	private final class BannerLoadTask extends AsyncTask<Void, Void, Result<MiAppBannerInfo[]>> {
		@Override
		protected Result<MiAppBannerInfo[]> doInBackground(Void... params) {
			return AppDetailRequester.requestBannerInfo(context).load();
		}
		
		@Override
		protected void onPostExecute(Result<MiAppBannerInfo[]> result) {
			super.onPostExecute(result);
			new StringBuilder("GetAppBannerInfoTask end").append(result.isSuccess());
			if (!result.isSuccess()) {
				showLoadError();
			} else {
				// Hides the loading view only if the category task has already succeeded; the
				// banner array is stored before bindAllData reads it.
				bannerLoaded = true;
				if (bannerLoaded && categoryLoaded) {
					hideLoading();
				}
				bannerInfos = result.getValue();
				bindAllData();
			}
		}

	}
	
	/**
	 * Also called by the fail-state retry tap. It clears both flags so a reload waits for two
	 * fresh results. With execute(), current Android versions run the two tasks one after the
	 * other on the default serial executor.
	 */
	final void loadData() {
		if (loadingView == null) {
			loadingView = new IconTextLoadingView(this.getContext());
			loadingView.setLoadingResources(R.drawable.loading_inner, R.drawable.loading_outer);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(CENTER_IN_PARENT);
			this.addView(loadingView, params);
			loadingView.setCallBack(new IconTextLoadingView.ClickCallback() {
				@Override
				public void onLoadingClick() {
				}

				@Override
				public void onLoadFailClick() {
					loadData();
				}
			});
		}
		loadingView.showLoading();
		
		categoryLoaded = false;
		bannerLoaded = false;
		new CategoryLoadTask().execute();
		new BannerLoadTask().execute();
	}

}
