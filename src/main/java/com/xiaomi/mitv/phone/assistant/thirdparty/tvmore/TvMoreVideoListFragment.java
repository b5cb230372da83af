/*
 * Shows a paged list of videos for one category named by the fragment arguments, fetching pages of
 * up to 30 items in the background and appending each to the list. onCreateView reads the
 * arguments and starts the first load through reload, and the list's load-more callback asks for
 * later pages through loadNextPage. LoadVideosTask keeps the page number it was started for and
 * applies its result only while that page still equals pageIndex, which it then advances. Tapping
 * an item either hands the video to VideoUtil.play3rdVideo or opens a subject screen, depending on
 * the item's link type.
 */
package com.xiaomi.mitv.phone.assistant.thirdparty.tvmore;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.assistant.adapter.VideoListAdapter;
import com.xiaomi.mitv.phone.assistant.app.AppIconMapper;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;
import com.xiaomi.mitv.phone.assistant.ui.appinstall.InstallTipDialog;
import com.xiaomi.mitv.phone.assistant.utils.VideoItemHelper;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.RCLoadingViewV2;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.PauseOnScrollListener;

import java.util.ArrayList;

public final class TvMoreVideoListFragment extends Fragment {
    public static final String CATEGORY_ID_KEY = "categoryId";
	public static final String CATEGORY_TYPE_KEY = "categoryType";
	public static final String CATEGORY_NAME_KEY = "categoryName";
	private static final String TAG = "TVMoreVideoListFragment";
    private String categoryId;
	private String categoryType;
	private String categoryName;
    private ListViewEx listView = null;
    private VideoListAdapter adapter = null;
    /**
     * Number of the next page to request, starting at 1. It rises by one only when a matching
     * non-empty page arrives, so a failed or empty page is asked for again on the next load-more.
     */
    private int pageIndex = 1;
    /**
     * A page of exactly this many items means more may follow. Any shorter page marks the end of
     * the list.
     */
    private static final int PAGE_SIZE = 30;
    private IconTextLoadingView loadingView;

    final class ItemClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // The row's view tag holds a VideoItemHolder whose tag is the TVMoreVideoInfo that the
            // adapter bound to it.
            VideoItemHelper.VideoItemHolder holder = (VideoItemHelper.VideoItemHolder) v.getTag();
            TVMoreVideoInfo info = (TVMoreVideoInfo) holder.tag;

            // Link type "1" is a playable video and "4" is a subject page. Any other link type
            // makes the tap do nothing.
            if (info.linkType.equals("1")){
                if (AssistantConfig.getInstance().getMilinkDevice() == null) {
                    Toast.makeText(getContext(), "设备未连接，请把手机和电视连接在相同Wifi下", Toast.LENGTH_SHORT).show();
                } else {
					// Playback goes ahead only when no device check fails and the app mapped from
					// the video's source is installed. Otherwise the user gets a toast and an
					// install prompt for that source.
					if (AppLocalManager.getInstance().isInstalled(AppIconMapper.getAliasKey(info.getSrc()))) {
						VideoUtil.play3rdVideo(getActivity(), info.getId(), info.getSrc(), info.getName(), "");
					} else {
						Toast.makeText(getActivity(), "您需要先安装电视猫才能播放此片", Toast.LENGTH_SHORT).show();
						new InstallTipDialog(getActivity(), info.getSrc()).show();
					}

                }
            } else if(info.linkType.equals("4")){
				Intent intent = new Intent(getContext(), TVMoreSubjectActivity.class);
				intent.putExtra("subjectName", info.getName());
				intent.putExtra("subjectId", info.getId());
                startActivity(intent);
            }
        }
    }

    private void initViews(View root) {
        listView = (ListViewEx) root.findViewById(R.id.listview);
        listView.setVisibility(View.GONE);
        listView.setCanLoadMore(true);
        listView.setOnLoadMoreListener(new ListViewEx.OnLoadMoreListener() {
            @Override
            public final boolean onLoadMore(ListView listView) {
                loadNextPage();
                // Returning false leaves the widget's own handling of the event alone. The actual
                // fetch runs asynchronously through loadNextPage.
                return false;
            }
        });
        listView.setVerticalScrollBarEnabled(false);
        // Marks the load-more phase as idle so the first load-more request is not blocked.
        listView.setLoadMorePhaseFinished(true);
        listView.setOnScrollListener(new PauseOnScrollListener());

        listView.setLoadMoreView(new RCLoadingViewV2(getContext()));
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        loadingView = (IconTextLoadingView) root.findViewById(R.id.loading_view);
        loadingView.setLoadingResources(R.drawable.loading_inner, R.drawable.loading_outer);
        loadingView.setVisibility(View.GONE);
    }

    private void showError() {
        loadingView.showLoadFail();
        loadingView.bringToFront();
        loadingView.requestFocus();
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingView.showLoading();
        loadingView.bringToFront();
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingView.hide();
        listView.setVisibility(View.VISIBLE);
    }

    final class LoadVideosTask extends AsyncTask {
        private int page;

        public LoadVideosTask(int page) {
            this.page = page;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The category fields come from the fragment arguments, and page is the value captured
            // when the task was created.
            return com.xiaomi.mitv.phone.assistant.thirdparty.tvmore.TVMoreDataLoader.fetchPrograms(TvMoreVideoListFragment.this.getActivity(),categoryName,categoryId, page, categoryType);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The background result is a raw Object and is cast back to the video list here. A
            // null result is treated the same as an empty one on page 1.
            ArrayList<VideoInfo> videos = (ArrayList) result;
            super.onPostExecute(videos);
            showContent();
            listView.setLoadMorePhaseFinished(true);
            if (videos != null && videos.size() != 0) {
                // Ignore results of a page that is no longer the one expected
                if (page == pageIndex) {
                    if (videos.size() == PAGE_SIZE) {
                        listView.setCanLoadMore(true);
                    } else {
                        listView.setCanLoadMore(false);
                    }
                    // Page 1 builds a fresh adapter and replaces any earlier list. Later pages
                    // append to that adapter, so they rely on page 1 having arrived first.
                    if (page == 1) {
                        adapter = new VideoListAdapter(getContext(), videos);
                        adapter.itemClickListener = new ItemClickListener();
                        listView.setAdapter(adapter);
                    } else {
                        adapter.addVideos(videos);
                    }
                    pageIndex++;
                }
            } else if (page == 1) {
                showError();
            } else if (videos != null && page == pageIndex) {
                listView.setCanLoadMore(false);
            }
        }

		
    }

    final void loadNextPage() {
        // Does nothing while loading more is turned off, which also covers the time after reload
        // until page 1 returns.
        if (listView.canLoadMore()) {
            listView.setLoadMorePhaseFinished(false);
            new LoadVideosTask(pageIndex).execute();
        }
    }

    private void reload() {
        pageIndex = 1;
        loadNextPage();
        // Disabled after the first task has started, so no second request goes out before page 1
        // arrives. onPostExecute turns it back on if that page is full, for example 30 items turns
        // it on and 12 keeps it off.
        listView.setCanLoadMore(false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_listview_fragment, container, false);

        initViews(rootView);
        showLoading();
        
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getString(CATEGORY_ID_KEY);
			categoryType = bundle.getString(CATEGORY_TYPE_KEY);
			categoryName = bundle.getString(CATEGORY_NAME_KEY);
        }
        // Without a category id nothing is fetched and the failure view stays on screen.
        if (categoryId == null || categoryId.length() == 0) {
            showError();
        } else {
            StringBuilder sb = new StringBuilder("mCategoryID = ");
            sb.append(categoryId);
            reload();
        }
        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
