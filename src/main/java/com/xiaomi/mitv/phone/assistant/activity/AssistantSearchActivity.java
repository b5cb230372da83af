/*
 * Runs a search screen with a video page and, outside the India configuration, an app page,
 * switched by a view pager and a tab title. Each edit of the search box does one of three things:
 * it shows history and hot keywords when the box is empty, runs a full search when the text came
 * from a history or suggestion tap, or else asks for keyword suggestions on a small thread pool.
 * performSearch sends the trimmed text to both pages and puts it at the front of the current tab's
 * history. Both histories are loaded from private JSON files in onCreate and written back on pause
 * and when cleared.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.EpisodePagerAdapter;
import com.evlerio.phone.remotecontroller.widget.PagerBaseTitle;
import com.evlerio.phone.remotecontroller.widget.PagerTitle;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.adapter.SearchSuggestAdapter;
import com.xiaomi.mitv.phone.assistant.request.VideoApi;
import com.xiaomi.mitv.phone.assistant.request.model.HotKeyInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MatchKeyInfo;
import com.xiaomi.mitv.phone.assistant.ui.AppSearchView;
import com.xiaomi.mitv.phone.assistant.ui.VideoSearchView;
import com.xiaomi.mitv.phone.assistant.ui.dialog.RcEntryPopup;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.socialtv.common.ui.ViewPager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class AssistantSearchActivity extends BaseActivity {
    static final String TAG = AssistantSearchActivity.class.getName();

    /**
     * Each file holds one JSON array of keyword strings, read by loadHistory and overwritten whole
     * by saveHistory.
     */
    private static final String appHistoryFile = "app_search_history_file";
    private static final String videoHistoryFile = "video_search_history_file";

    /**
     * Longer texts get no suggestion request, but they can still be searched.
     */
    private static final int MAX_KEYWORD_LENGTH = 50;

    /**
     * Read from the "ott" intent extra, with 0 as the default, and passed to both VideoApi
     * requests.
     */
    private int ottType;

    ViewPager viewPager;
    private EpisodePagerAdapter pagerAdapter;

    PagerTitle pagerTitle;

    private ImageView backButton;
    private ImageButton searchButton;
    EditText searchEditText;
    private RcEntryPopup guideDialog;

    /**
     * setKeywordText sets this just before setText, so the afterTextChanged call that follows runs
     * a full search instead of a suggestion lookup; the watcher clears it after every change.
     */
    boolean keywordFilled = false;
    /**
     * Stays false until the first performSearch; a hot-key reply only redraws the history views
     * while it is false, so a late reply cannot replace search results on screen.
     */
    boolean searchStarted = false;

    ListView suggestList;
    
    ArrayList<String> appHistory;
    ArrayList<String> videoHistory;
    private ArrayList<String> hotAppKeys;
    private ArrayList<String> hotVideoKeys;

    /**
     * Index of the selected page, where 0 is video and any other value is app; addHistory uses it
     * to choose which history list to update.
     */
    int currentTab;

    VideoSearchView videoSearchView;
    AppSearchView appSearchView;

    /**
     * The pool has three threads and a queue of ten. With DiscardOldestPolicy, the eleventh
     * waiting task pushes out the oldest queued one, so fast typing drops stale suggestion
     * requests instead of piling them up.
     */
    private static final int corePoolSize = 3;
    private static final int maxPoolSize = 3;
    private static final long keepAliveTime = 0L;
    public ThreadPoolExecutor executor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ottType = getIntent().getIntExtra("ott", 0);

        setContentView(R.layout.activity_assistant_search);

        // Built before any listener is attached, because the text watcher and the hot-key task
        // below both submit work to it.
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
                keepAliveTime, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(10), new ThreadPoolExecutor.DiscardOldestPolicy());

		backButton = (ImageView) findViewById(R.id.search_btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

        searchButton = (ImageButton) findViewById(R.id.search_btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });

        searchEditText = (EditText) findViewById(R.id.search_edittext);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An emptied box returns both pages to the history and hot-key view.
                if (s == null || s.length() == 0) {
                    refreshHistoryViews();
                } else if (keywordFilled) {
                    performSearch();
                } else if (s.length() <= MAX_KEYWORD_LENGTH) {
                    // Skips creating a task once onDestroy has shut the pool down.
                    if (!executor.isShutdown())
                        new SuggestKeyTask(s.toString()).executeOnExecutor(executor);
                }

                // Cleared on every change, so only the one change caused by setKeywordText starts
                // a search.
                keywordFilled = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                }

                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

        pagerAdapter = new EpisodePagerAdapter(this);
        videoSearchView = new VideoSearchView(this);
        // Each clear callback empties the in-memory list, writes it to disk at once and redraws,
        // so the cleared state lasts even without a later onPause.
        videoSearchView.setVideoSearchViewCallback(new VideoSearchView.SearchCallback() {
            @Override
            public void onClearHistory() {
                videoHistory.clear();
                saveHistory(videoHistory, videoHistoryFile);
                refreshHistoryViews();
            }

            @Override
            public void onAppSourcesShown(boolean enableThird, boolean enableDangbei) {
                if(appSearchView != null){
                    appSearchView.onDangbeiEnabledChanged(enableThird, enableDangbei);
                }
            }

        });

        // Page order fixes the indices: video is 0 and app is 1. The hint switch in onPageSelected
        // and the currentTab test in addHistory depend on this.
        List<View> pages = new ArrayList<View>();
        pages.add(videoSearchView);
        
        if(!AppConfig.isIndia()){
        	appSearchView = new AppSearchView(this);
                appSearchView.setAppSearchViewCallback(new AppSearchView.AppSearchCallback() {
                    @Override
                    public void onClearHistory() {
                        appHistory.clear();
                        saveHistory(appHistory, appHistoryFile);
                        refreshHistoryViews();
                    }
                });
        	pages.add(appSearchView);
        }
        
        pagerAdapter.setViews(pages);

		viewPager = (ViewPager) findViewById(R.id.search_viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int page) {
                pagerTitle.setCurrentTab(page);
                currentTab = page;
                // Page 1 exists only when the app page was added.
                if(page == 1) {
                    searchEditText.setHint(R.string.app_search_hint);
                } else {
                    searchEditText.setHint(R.string.video_search_hint);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        pagerTitle = (PagerTitle) findViewById(R.id.search_page_title);
        if(AppConfig.isIndia()){
        	pagerTitle.setVisibility(View.GONE);
        }else{
        	pagerTitle.setTabTextSize(R.dimen.searchbar_title_size);
            pagerTitle.setTabs(new CharSequence[] {"影视", "应用"});
            pagerTitle.bringToFront();
            pagerTitle.setTabInterval(R.dimen.searchbar_title_inverval);
            pagerTitle.setIndicatorInvisible(true);
            // A tab tap moves the pager, and the pager's own listener then updates the title and
            // currentTab.
            pagerTitle.setOnPagerTitleListener(new PagerBaseTitle.OnPageChangeListener() {
                @Override
                public void onPageSelected(int page) {
                    viewPager.setCurrentItem(page);
                }
            });
        }
        
        suggestList = (ListView) findViewById(R.id.suggest_key_list);
        suggestList.setVisibility(View.GONE);


        // Hot keywords are fetched once per creation. The lists are loaded below in the same
        // main-thread call, and onPostExecute runs on the main thread only after onCreate returns,
        // so the task always sees them set.
        if(!executor.isShutdown())
            new HotKeyTask().executeOnExecutor(executor);
        searchStarted = false;

        appHistory = loadHistory(appHistoryFile);
        videoHistory = loadHistory(videoHistoryFile);

        refreshHistoryViews();
    }

    @Override
	public void onBackPressed() {
    	// Back from results or suggestions returns to the history view; back from the history view
    	// closes the screen.
    	if(!videoSearchView.isShowingHistory()){
    		refreshHistoryViews();
    	}
    	else{
    		finish();
    	}
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // shutdownNow interrupts running requests, and the isShutdown checks then stop new
            // ones; any exception here is ignored.
            executor.shutdownNow();
        } catch (Exception e) {}

        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both histories are saved on every pause, which covers searches added since the last
        // clear.
        saveHistory(appHistory, appHistoryFile);
        saveHistory(videoHistory, videoHistoryFile);
        if (appSearchView != null) {
            appSearchView.onPause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appSearchView != null) {
            appSearchView.onResume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The guide popup is created and shown only once per activity instance, the first time the
        // window gains focus, anchored to the decor view.
        if (hasFocus && guideDialog == null) {
            guideDialog = new RcEntryPopup(this);
            guideDialog.showAtAnchor(getWindow().getDecorView());
        }
    }

	// 获取最新搜索词
    private final class HotKeyTask extends AsyncTask<Void, Result<HotKeyInfo>, Result<HotKeyInfo>> {

        private Result<HotKeyInfo> fetchHotKeys() {
            return VideoApi.getHotKeys(getBaseContext(), ottType, (String) null).load();
        }

        @Override
        protected Result<HotKeyInfo> doInBackground(Void... params) {
            return fetchHotKeys();
        }

        @Override
        protected void onPostExecute(Result<HotKeyInfo> result) {
            super.onPostExecute(result);
            // Both hot lists are replaced only when the request succeeds and the app keys array is
            // present; a missing media array leaves the video list empty.
            if (result.isSuccess()) {
                if (result != null) {
                    if (result.getValue() != null) {
                        if (result.getValue().getHotAppKeys() != null) {
                            List<String> app = Arrays.asList(result.getValue().getHotAppKeys());

                            List<String> media = result.getValue().getHotMediaKeys() != null
                                    ? Arrays.asList(result.getValue().getHotMediaKeys()) : null;

                            hotAppKeys = new ArrayList<String>();
                            if(app != null)
                            	hotAppKeys.addAll(app);

                            hotVideoKeys = new ArrayList<String>();
                            if(media != null)
                            	hotVideoKeys.addAll(media);

                            if(!searchStarted)
                                refreshHistoryViews();
                        }
                    }
                }
            }
        }

    }

    /**
     * One task is started for each suggestion-eligible edit of the box; results come back on the
     * main thread.
     */
    final class SuggestKeyTask extends AsyncTask<Void, Result<MatchKeyInfo>, Result<MatchKeyInfo>> {
        private String keyword;

        public SuggestKeyTask(String k) {
            keyword = k;
        }

        private Result<MatchKeyInfo> fetchSuggestKeys() {
            return VideoApi.getMatchKeys(getBaseContext(), ottType, keyword).load();
        }

        @Override
        protected Result<MatchKeyInfo> doInBackground(Void... params) {
            return fetchSuggestKeys();
        }

        @Override
        protected void onPostExecute(Result<MatchKeyInfo> result) {
            super.onPostExecute(result);
            if (result.isSuccess()) {
                // Replies for text that has since changed are dropped. Both sides are trimmed, so
                // a task for "abc " still matches a box holding "abc".
                String k = searchEditText.getText().toString().trim();
                // 输入已变化，丢弃过期的联想结果
                if (!keyword.trim().equals(k)) {
                    return;
                }

                MatchKeyInfo info = result.getValue();
                // A missing info object or key array becomes null, which showSuggestKeys ignores,
                // leaving the current view as it is.
                List<String> keys = info != null && info.getMetchKeys() != null
                        ? Arrays.asList(info.getMetchKeys()) : null;
                showSuggestKeys(keys, k);
            }
        }
    }

    /**
     * Each history or hot-key view carries its keyword as its tag.
     */
    private View.OnClickListener historyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String text = (String) view.getTag();
            setKeywordText(text);
        }
    };

    private void setKeywordText(String text) {
        keywordFilled = true;

        searchEditText.setText(text);
        // Puts the cursor after the text, so "news" gives selection 4.
        searchEditText.setSelection(text == null || text.isEmpty() ? 0 :text.length());
    }

    /**
     * Updates only the in-memory list of the current tab; it reaches disk on the next pause or
     * clear.
     */
    final void addHistory(String searchText) {
        List<String> historyKeys = appHistory;
        if(currentTab == 0)
        	 historyKeys = videoHistory;
        
        // Breaking right after remove keeps the for-each iterator from advancing over the changed
        // list.
        for (String h : historyKeys) { // 删除已有的历史记录
            if (h.equals(searchText)) {
                historyKeys.remove(h);
                break;
            }
        }
        // For example, with ["b","a"], searching "a" removes the old "a" and gives ["a","b"].
        historyKeys.add(0, searchText); // 新的历史记录放到最前面

        // 只保留前五条
        int size = historyKeys.size();
        int actualSize = 5;
        for (int i = actualSize; i < size; ++i) {
        	historyKeys.remove(i);
        }
    }

    private void performSearch() {
        searchStarted = true;

        // The keyboard is hidden even when the text is empty and nothing else happens.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        String searchText = searchEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(searchText)) {
            java.util.HashMap<String, String> map = new java.util.HashMap<String, String>();
            map.put("keywords", searchText);
            // The event payload is the map's string form, for example "{keywords=tv}".
            Analytics2.logEvent("search", map.toString());
            suggestList.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            if(AppConfig.isIndia()){
            	pagerTitle.setVisibility(View.GONE);
            }else{
            	pagerTitle.setVisibility(View.VISIBLE);
            }

            // Both pages search at once whichever tab is shown, so switching tabs afterwards shows
            // results already loaded.
            videoSearchView.startSearch(searchText);

            if(appSearchView != null){
            	appSearchView.search(searchText);
            }

            // The keyword goes into the history of the tab selected at this moment.
            addHistory(searchText);
        }
    }

    final void refreshHistoryViews() {
        // The hot lists are still null until HotKeyTask succeeds.
        videoSearchView.showHistory(videoHistory, hotVideoKeys, historyClickListener);

        if(appSearchView != null){
	        appSearchView.showHistory(appHistory, hotAppKeys, historyClickListener);
	        appSearchView.headerLayout.setVisibility(View.VISIBLE);
        }

        suggestList.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        if(AppConfig.isIndia()){
        	pagerTitle.setVisibility(View.GONE);
        }else{
        	pagerTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing file, as on first run, gives an empty list. Text that is not a JSON array throws
     * before anything is added, so it also gives an empty list. Only entries where optString
     * returns non-null are kept.
     */
    private ArrayList<String> loadHistory(String file) {
        ArrayList<String> array = new ArrayList<String>();
        try {
            FileInputStream is = getBaseContext().openFileInput(file);
            String jsonText = readStream(is);
            try {
                JSONArray arr = new JSONArray(jsonText);
                int size = arr.length();
                for (int i = 0; i < size; ++i) {
                    String keyword = arr.optString(i, null);

                    if (keyword != null) {
                        array.add(keyword);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            is.close();
        } catch (FileNotFoundException e) {
            Log.w(TAG, "no json data in disk");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return array;
    }

    private void saveHistory(ArrayList<String> array, String file) {
        try {
            // The whole list is written as one line, for example ["a","b"], and MODE_PRIVATE
            // replaces the earlier file contents. On failure the stack trace is printed and the
            // in-memory list is left unchanged.
            JSONArray keys = new JSONArray(array);
            FileOutputStream outputStream = getBaseContext().openFileOutput(file, Context.MODE_PRIVATE);
            try {
                outputStream.write(keys.toString().getBytes());
            } finally {
                outputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins lines with no separator. saveHistory writes the array on a single line, so nothing is
     * lost when reading its own files. The stream is not closed here; loadHistory closes it.
     */
    private static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        return sb.toString();
    }

	private void showSuggestKeys(List<String> keys,
			final String k) {
		// A null or empty key list changes nothing, so the screen keeps its current view.
		if(keys != null && keys.size() != 0) {
		    suggestList.setVisibility(View.VISIBLE);

		    viewPager.setVisibility(View.GONE);
		    pagerTitle.setVisibility(View.GONE);

		    SearchSuggestAdapter adapter = new SearchSuggestAdapter(getBaseContext(), k, keys);
		    suggestList.setAdapter(adapter);
		    // A tap goes through setKeywordText, so the following text change runs a full search.
		    suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            String text = (String) parent.getItemAtPosition(position);
		            setKeywordText(text);
		        }
		    });
		}
	}
	
	private ThreadPoolExecutor getExecutor() {
		return executor;
	}
	

}
