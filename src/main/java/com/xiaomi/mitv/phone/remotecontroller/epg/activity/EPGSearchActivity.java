/*
 * Implements the EPG search screen: a search bar drives three mutually exclusive views (the main
 * panel with hot chips and history, a hint list, and a result list) plus a no-result view, and
 * each show* method hides the others. Typing runs afterTextChanged, which filters local channels
 * into searchResults and either replays a cached hint result or queues a keyword lookup on
 * EpgSearchManager's retrieving task; hintCallback then renders and caches those hints. Picking a
 * hint, a history row or a chip sets suppressTextChange before writing the word, so the text
 * change it may cause does not start another hint lookup, and then runs a full program search
 * whose results reach showProgramResults. searchResults is shared: searchChannels refills it and
 * every adapter update reads it, so it must be refreshed before results are shown.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Program;
import com.xiaomi.mitv.epg.model.ProgramList;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.FlowLayoutView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.SearchBar;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgSearchManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.EPGDetailActivityV53;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.SearchResultAdapter;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.XMBaseListView;
import com.xiaomi.mitv.phone.remotecontroller.event.ActionEvents;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EPGSearchActivity extends LoadingActivity implements TextWatcher, AdapterView.OnItemClickListener, SearchBar.SearchListener {
    /**
     * A dimension resource id, not a pixel value; it is resolved through
     * getResources().getDimension each time a chip is laid out.
     */
    public static final int DEFAULT_MARGIN = R.dimen.margin_38;
    private static final String TAG = "EPGSearchActivity";
    SearchBar searchBar;
    SearchResultAdapter hintAdapter;

    /**
     * One-shot flag: set just before the search bar text is changed from code, and consumed by the
     * next afterTextChanged call, which then skips the channel filter and the hint lookup.
     */
    private boolean suppressTextChange = false;
    private RelativeLayout mainPanel;
    FlowLayoutView hotProgramsPanel;
    TextView hotProgramsTitle;

    FlowLayoutView hotChannelsPanel;
    TextView hotChannelsTitle;

    TextView historyTitle;
    XMBaseListView historyListView;
    SearchResultAdapter historyAdapter;

    private XMBaseListView hintListView;
    private FlexibleListView resultListView;
    private SearchResultAdapter resultAdapter;
    private RelativeLayout noResultView;
    EpgSearchManager.HistoryCallback searchListener;
    private EpgManager.OnDataUpdated searchCallback;
    private EpgManager.ContinuousRetrievingCallback hintCallback;
    /**
     * Channels whose number or name matched the last searchChannels query; handed to the hint and
     * result adapters, so it must be current before either is refreshed.
     */
    List<Channel> searchResults = new ArrayList<>();
    /**
     * Built lazily from a string array by loadDefaultChannels and reused on later calls.
     */
    List<Channel> defaultChannels = new ArrayList<>();
    View.OnClickListener hotKeywordClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Cleared first, so even an empty chip text leaves no stale channels for the next
            // result display.
            EPGSearchActivity.this.searchResults.clear();
            String hotKeyword = ((TextView) view).getText().toString();
            if (!hotKeyword.isEmpty()) {
                // Set before setCurrentWord so the resulting text change does not also fire a hint
                // lookup on top of this full search.
                EPGSearchActivity.this.suppressTextChange = true;
                EPGSearchActivity.this.searchBar.setCurrentWord(hotKeyword);
                // Only programs are searched here; searchResults stays empty, so
                // showProgramResults may open the detail screen directly when exactly one program
                // matches the keyword.
                EpgSearchManager.getInstance().searchPrograms(hotKeyword, EPGSearchActivity.this.searchCallback);
                EPGSearchActivity.this.showLoading();
                Analytics2.dispatch(new ActionEvents.KeywordSearchRequest(hotKeyword));
            }
        }
    };
    View.OnClickListener hotChannelClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            EPGSearchActivity.this.searchResults.clear();
            String hotChannel = ((TextView) view).getText().toString();
            if (!hotChannel.isEmpty()) {
                EPGSearchActivity.this.suppressTextChange = true;
                EPGSearchActivity.this.searchBar.setCurrentWord(hotChannel);
                // Channel chips are resolved locally: searchChannels fills searchResults, and
                // passing null shows those channels alone, or the no-result view when none match.
                EPGSearchActivity.this.searchChannels(hotChannel);
                EPGSearchActivity.this.showProgramResults(null);
                // History is added here directly because no program search runs for a channel
                // chip.
                EpgSearchManager.getInstance().addHistory(EPGSearchActivity.this.searchBar.getCurrentWord());
                Analytics2.dispatch(new ActionEvents.KeywordSearchRequest(hotChannel));
            }
        }
    };
    private EpgManager.OnDataUpdated hotProgramsCallback = SearchDataListener.create(this);
    private EpgManager.OnDataUpdated hotKeywordsCallback = SearchDataUpdateListener.create(this);

    @Override
    public final void onRightIconClick() {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Keeps the cursor just after the inserted text; typing 3 characters at position 5 puts it
        // at 8.
        this.searchBar.setSelection(start + count);
    }

    /**
     * Receives a program search result, shows it, records the current search bar word in history,
     * and reloads history so the history list picks up the new entry.
     */
    void refreshSearchState(Object result) {
        showProgramResults((ProgramList.KeywordProgram) result);
        EpgSearchManager.getInstance().addHistory(this.searchBar.getCurrentWord());
        EpgSearchManager.getInstance().getHistory(this.searchListener);
    }

    private void showHotChannels(List<Channel> list) {
        // An empty list hides both the chip panel and its title; the list must not be null, since
        // size() is called on it.
        if (list.size() <= 0) {
            this.hotChannelsPanel.setVisibility(View.GONE);
            this.hotChannelsTitle.setVisibility(View.GONE);
            return;
        }
        this.hotChannelsPanel.setVisibility(View.VISIBLE);
        this.hotChannelsTitle.setVisibility(View.VISIBLE);
        for (Channel channel : list) {
            // Channels with an empty name get no chip.
            if (!TextUtils.isEmpty(channel.name)) {
                TextView textView = new TextView(this);
                textView.setText(channel.name);
                textView.setTextColor(getResources().getColor(R.color.blue_press_100_white));
                // The dimension comes back in pixels; dividing by display density gives a
                // density-independent number before setTextSize applies it with unit 2.
                textView.setTextSize(2, getResources().getDimension(R.dimen.text_size_36) / getResources().getDisplayMetrics().density);
                textView.setBackgroundResource(R.drawable.btn_hot_keyword_blue);
                textView.setGravity(Gravity.CENTER);
                // Each chip is appended to whatever the panel already holds; nothing is removed
                // first.
                this.hotChannelsPanel.addView(textView, new FlowLayoutView.FlowLayoutParams((int) getResources().getDimension(DEFAULT_MARGIN), (int) getResources().getDimension(R.dimen.margin_36)));
                textView.setOnClickListener(this.hotChannelClickListener);
            }
        }
    }

    private void showNoResult() {
        if (this.noResultView.getVisibility() != View.VISIBLE) {
            this.noResultView.setVisibility(View.VISIBLE);
        }
        hideHintList();
        hideMainPanel();
        hideResultList();
        hideSoftKeyboard();
    }

    void showHotPrograms(ProgramList.KeywordProgram keywordProgram) {
        // Null result, null data and empty data all fall through to hiding the panel and title.
        if (keywordProgram != null && keywordProgram.data != null && keywordProgram.data.size() > 0) {
            this.hotProgramsPanel.setVisibility(View.VISIBLE);
            this.hotProgramsTitle.setVisibility(View.VISIBLE);
            for (Program program : keywordProgram.data) {
                if (program.title != null && !program.title.isEmpty()) {
                    TextView textView = new TextView(this);
                    textView.setText(program.title);
                    textView.setTextColor(getResources().getColor(R.color.blue_press_100_white));
                    textView.setTextSize(2, getResources().getDimension(R.dimen.text_size_36) / getResources().getDisplayMetrics().density);
                    textView.setBackgroundResource(R.drawable.btn_hot_keyword_blue);
                    textView.setGravity(Gravity.CENTER);
                    this.hotProgramsPanel.addView(textView, new FlowLayoutView.FlowLayoutParams((int) getResources().getDimension(DEFAULT_MARGIN), (int) getResources().getDimension(R.dimen.margin_36)));
                    textView.setOnClickListener(this.hotKeywordClickListener);
                }
            }
            return;
        }
        this.hotProgramsPanel.setVisibility(View.GONE);
        this.hotProgramsTitle.setVisibility(View.GONE);
    }

    /**
     * A null result means the load produced nothing: retry is offered only if the loading view is
     * still showing, otherwise the call is ignored.
     */
    void onHotProgramsLoaded(Object result) {
        if (result == null) {
            if (isLoadingVisible()) {
                showRetry();
                return;
            }
            return;
        }
        hideLoading();
        ProgramList.KeywordProgram keywordProgram = (ProgramList.KeywordProgram) result;
        if (keywordProgram == null || keywordProgram.data == null || keywordProgram.data.size() <= 0) {
            this.hotProgramsPanel.setVisibility(View.GONE);
            this.hotProgramsTitle.setVisibility(View.GONE);
            return;
        }
        this.hotProgramsPanel.setVisibility(View.VISIBLE);
        this.hotProgramsTitle.setVisibility(View.VISIBLE);
        // Program titles that are null or empty are skipped, so the panel may be visible yet hold
        // no chips.
        for (Program program : keywordProgram.data) {
            if (program.title != null && !program.title.isEmpty()) {
                TextView textView = new TextView(this);
                textView.setText(program.title);
                textView.setTextColor(getResources().getColor(R.color.blue_press_100_white));
                textView.setTextSize(2, getResources().getDimension(R.dimen.text_size_36) / getResources().getDisplayMetrics().density);
                textView.setBackgroundResource(R.drawable.btn_hot_keyword_blue);
                textView.setGravity(Gravity.CENTER);
                this.hotProgramsPanel.addView(textView, new FlowLayoutView.FlowLayoutParams((int) getResources().getDimension(DEFAULT_MARGIN), (int) getResources().getDimension(R.dimen.margin_36)));
                textView.setOnClickListener(this.hotKeywordClickListener);
            }
        }
    }

    /**
     * Switches to the idle state; hint list, result list and no-result view are all hidden so only
     * one area is on screen.
     */
    private void showMainPanel() {
        if (this.mainPanel.getVisibility() != View.VISIBLE) {
            this.mainPanel.setVisibility(View.VISIBLE);
        }
        hideResultList();
        hideHintList();
        hideNoResult();
    }

    private void showHistoryList(ProgramList.KeywordProgram keywordProgram) {
        // data must be non-null here; an empty history hides both title and list.
        if (keywordProgram.data.size() == 0) {
            this.historyTitle.setVisibility(View.GONE);
            this.historyListView.setVisibility(View.GONE);
            return;
        }
        // A copy is built so the extra last row is never added to the caller's list.
        ProgramList.KeywordProgram displayed = new ProgramList.KeywordProgram();
        displayed.data = new ArrayList();
        displayed.data.addAll(keywordProgram.data);
        Program program = new Program();
        // Sentinel row appended last; onItemClick treats a click on the final history position as
        // clearing the whole history.
        program.title = "清除搜索记录";
        displayed.data.add(program);
        this.historyAdapter.setPrograms(displayed.data);
        if (this.historyListView.getVisibility() != View.VISIBLE) {
            this.historyTitle.setVisibility(View.VISIBLE);
            this.historyListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The hint adapter gets the current channel matches first, then a program list that always
     * starts with the typed word.
     */
    private void refreshHintList(ProgramList.KeywordProgram keywordProgram) {
        this.hintAdapter.setChannels(this.searchResults);
        // Null input or null data is normalised to an empty list so the typed word is still
        // offered as a hint.
        if (keywordProgram == null) {
            keywordProgram = new ProgramList.KeywordProgram();
        }
        if (keywordProgram.data == null) {
            keywordProgram.data = new ArrayList();
        }
        ProgramList.KeywordProgram displayed = new ProgramList.KeywordProgram();
        displayed.data = new ArrayList();
        displayed.data.addAll(keywordProgram.data);
        String currentWord = this.searchBar.getCurrentWord();
        // The typed word is inserted at index 0 unless the first result already equals it ignoring
        // case; for "news" it is added above "News 24" but not above "NEWS".
        if (displayed.data.size() <= 0 || !currentWord.equalsIgnoreCase(displayed.data.get(0).title)) {
            Program program = new Program();
            program.title = currentWord;
            displayed.data.add(0, program);
        }
        this.hintAdapter.setPrograms(displayed.data);
        showHintList();
    }

    /**
     * Stores the loaded history on EpgSearchManager, whose click handler later clears that same
     * object, then renders it with the sentinel row appended to a copy.
     */
    void updateHistory(ProgramList.KeywordProgram keywordProgram) {
        EpgSearchManager.getInstance().keywordHistory = keywordProgram;
        if (keywordProgram.data.size() == 0) {
            this.historyTitle.setVisibility(View.GONE);
            this.historyListView.setVisibility(View.GONE);
            return;
        }
        ProgramList.KeywordProgram displayed = new ProgramList.KeywordProgram();
        displayed.data = new ArrayList();
        displayed.data.addAll(keywordProgram.data);
        Program program = new Program();
        program.title = "清除搜索记录";
        displayed.data.add(program);
        this.historyAdapter.setPrograms(displayed.data);
        if (this.historyListView.getVisibility() != View.VISIBLE) {
            this.historyTitle.setVisibility(View.VISIBLE);
            this.historyListView.setVisibility(View.VISIBLE);
        }
    }

    void loadDefaultChannels() {
        // The resource array is read only once; later calls reuse the channels already built.
        if (this.defaultChannels.size() == 0) {
            CharSequence[] textArray = getResources().getTextArray(R.array.epg_default_hot_channels);
            for (CharSequence charSequence : textArray) {
                Channel channel = new Channel();
                // Marks channels built from resources rather than loaded from the channel manager.
                channel._id = "DEFAULT";
                channel.name = charSequence.toString();
                this.defaultChannels.add(channel);
            }
        }
        showHotChannels(this.defaultChannels);
    }

    private void hideMainPanel() {
        if (this.mainPanel.getVisibility() != View.GONE) {
            this.mainPanel.setVisibility(View.GONE);
        }
    }

    private void hideHintList() {
        if (this.hintListView.getVisibility() != View.GONE) {
            this.hintListView.setVisibility(View.GONE);
        }
    }

    private void showResultList() {
        if (this.resultListView.getVisibility() != View.VISIBLE) {
            this.resultListView.setVisibility(View.VISIBLE);
        }
        hideHintList();
        hideMainPanel();
        hideNoResult();
        hideSoftKeyboard();
    }

    private void hideResultList() {
        if (this.resultListView.getVisibility() != View.GONE) {
            this.resultListView.setVisibility(View.GONE);
        }
    }

    private void showNoResultPanel() {
        if (this.noResultView.getVisibility() != View.VISIBLE) {
            this.noResultView.setVisibility(View.VISIBLE);
        }
        hideHintList();
        hideMainPanel();
        hideResultList();
        hideSoftKeyboard();
    }

    private void hideNoResult() {
        if (this.noResultView.getVisibility() != View.GONE) {
            this.noResultView.setVisibility(View.GONE);
        }
    }

    private void hideSoftKeyboard() {
        // Guards against the search bar or its edit field being missing before asking the input
        // method manager to hide the keyboard.
        if (this.searchBar != null && this.searchBar.searchEdit != null) {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(this.searchBar.searchEdit.getWindowToken(), 0);
        }
    }

    private void setKeyboardHidden() {
        getWindow().setSoftInputMode(4);
    }

    public final void showHintList() {
        if (this.hintListView.getVisibility() != View.VISIBLE) {
            this.hintListView.setVisibility(View.VISIBLE);
        }
        hideResultList();
        hideMainPanel();
        hideNoResult();
    }

    /**
     * Central result renderer: channel matches are always passed in, and the program list decides
     * between the no-result view, the result list, or opening a detail screen.
     */
    public final void showProgramResults(ProgramList.KeywordProgram keywordProgram) {
        hideLoading();
        this.resultAdapter.setChannels(this.searchResults);
        // With no programs, the result list still shows when channels matched; only when both are
        // empty is the no-result view shown.
        if (keywordProgram == null || keywordProgram.data == null || keywordProgram.data.size() <= 0) {
            this.resultAdapter.setPrograms(null);
            if (this.searchResults.size() == 0) {
                showNoResultPanel();
                return;
            } else {
                showResultList();
                return;
            }
        }
        Program program = keywordProgram.data.get(0);
        // Direct jump: with no channel matches and exactly one program whose title equals the
        // searched keyword ignoring case, the detail screen opens instead of a one-row list.
        if (!(this.searchResults.size() == 0 && keywordProgram.data.size() == 1 && program.title.equalsIgnoreCase(keywordProgram.keyword))) {
            this.resultAdapter.setPrograms(keywordProgram.data);
            showResultList();
            return;
        }
        // The detail screen receives id, title and poster of that single program as extras.
        Intent intent = new Intent(this, EPGDetailActivityV53.class);
        intent.putExtra("PROGRAM_ID", program._id);
        intent.putExtra("PROGRAM_NAME", program.title);
        intent.putExtra("PROGRAM_POSTER", program.poster);
        // NEW_TASK is added to the intent before starting the detail activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Rebuilds searchResults from the full channel list and then removes non-matches in place
     * through the iterator, which avoids a concurrent modification error.
     */
    public final void searchChannels(String str) {
        this.searchResults.clear();
        ChannelManager channelManager = (ChannelManager) AppConfig.getEpgManager();
        // With no channel manager the results stay empty after the clear above.
        if (channelManager != null) {
            List<Channel> channelList = channelManager.getChannelList();
            this.searchResults.addAll(channelList);
            Iterator<Channel> it = this.searchResults.iterator();
            while (it.hasNext()) {
                Channel channel = it.next();
                // Number matching is a plain substring test, while name matching ignores case;
                // "cc" keeps a channel named "CCTV-1", and "12" keeps channel number "112".
                if (!(!TextUtils.isEmpty(channel.number) && channel.number.indexOf(str) >= 0)) {
                    boolean nameMatches = !TextUtils.isEmpty(channel.name) && channel.name.toLowerCase().indexOf(str.toLowerCase()) >= 0;
                    if (!nameMatches) {
                        it.remove();
                    }
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        boolean prefixWithoutResults = false;
        // The clear icon follows the text length on every change, including the suppressed one.
        this.searchBar.setCancelVisible(editable.length() > 0);
        if (this.suppressTextChange) {
            this.suppressTextChange = false;
        } else if (editable.length() == 0) {
            // Clearing the text returns to the main panel without any lookup.
            showMainPanel();
        } else {
            String text = editable.toString();
            if (!text.isEmpty()) {
                // Local channel filtering runs on every keystroke before the remote hint lookup.
                searchChannels(text);
                EpgSearchManager manager = EpgSearchManager.getInstance();
                EpgManager.ContinuousRetrievingCallback callback = this.hintCallback;
                EpgSearchManager.KeywordCache cache = manager.keywordCache;
                int length = text.length();
                ProgramList.KeywordProgram cached;
                // Reuse a cached hint result, or an empty one when a shorter prefix already had none
                if (length <= cache.size && length > 0) {
                    ProgramList.KeywordProgram[] entries = cache.programs;
                    length--;
                    cached = entries[length];
                    // An exact case-insensitive match in the slot for this length is replayed
                    // unchanged.
                    if (!cached.keyword.equalsIgnoreCase(text)) {
                        int textLength = text.length();
                        boolean hasData = true;
                        // Otherwise each cached keyword that is a leading part of the text is
                        // checked; for "abc", a cached "a" with no data stops the loop, since a
                        // longer word is taken to have no hints either.
                        for (int index = 0; index < cache.size && index < textLength; index++) {
                            boolean isPrefix = !cache.programs[index].keyword.isEmpty() && text.indexOf(cache.programs[index].keyword) == 0;
                            if (isPrefix) {
                                hasData = cache.programs[index].data.size() > 0;
                            }
                            if (isPrefix && !hasData) {
                                prefixWithoutResults = true;
                                break;
                            }
                        }
                        if (prefixWithoutResults) {
                            // The shared pendingProgram is relabelled with the current text and
                            // replayed instead of asking the server.
                            cache.pendingProgram.keyword = text;
                            cached = cache.pendingProgram;
                        } else {
                            cached = null;
                        }
                    }
                } else {
                    cached = null;
                }
                if (cached != null) {
                    // Cached results go straight to hintCallback on this thread, just as a remote
                    // result would.
                    callback.onDataUpdated(cached);
                } else if (manager.retrievingTask == null) {
                    // Only one retrieving task runs at a time; the first keystroke creates it with
                    // this callback.
                    manager.retrievingTask = manager.epgManager.getTipProgramByKeywordAsync(text, 1, 10, callback, 1);
                } else {
                    // Later keystrokes queue their text on the running task until
                    // hintCallback.onTaskEnd clears it.
                    manager.retrievingTask.addJob(text);
                }
            } else {
                this.searchResults.clear();
            }
        }
    }

    @Override
    public final void onFocusChanged(boolean z) {
        // Losing focus stops any pending hint retrieval and hides the keyboard; gaining focus only
        // changes the window's soft input mode.
        if (!z) {
            EpgSearchManager.getInstance().stopRetrieving();
            hideSoftKeyboard();
            return;
        }
        setKeyboardHidden();
    }

    @Override
    public final void onClear() {
        // Pending hint retrieval is stopped before the screen closes.
        EpgSearchManager.getInstance().stopRetrieving();
        finish();
    }

    @Override
    public final void onSearch() {
        String currentWord = this.searchBar.getCurrentWord();
        // An empty word does nothing, so no loading view is shown without a request.
        if (!currentWord.isEmpty()) {
            EpgSearchManager.getInstance().searchPrograms(currentWord, this.searchCallback);
            showLoading();
            Analytics2.dispatch(new ActionEvents.CurrentWordSearchRequest(currentWord));
        }
    }

    @Override
    public final void onCancel() {
        this.searchBar.clearText();
    }

    @Override
    public void onBackPressed() {
        // From the result list, back clears the query and returns to the main panel instead of
        // leaving the screen.
        if (this.resultListView.getVisibility() == View.VISIBLE) {
            this.searchBar.clearText();
            showMainPanel();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_epg_search);
        this.searchBar = (SearchBar) findViewById(R.id.searchbar);
        this.searchBar.setCallback(this);
        this.searchBar.setTextWatcher(this);
        this.mainPanel = (RelativeLayout) findViewById(R.id.search_main_panel);
        this.hotProgramsTitle = (TextView) findViewById(R.id.hot_search_program_title);
        this.hotProgramsPanel = (FlowLayoutView) findViewById(R.id.hot_programs_panel);
        this.hotChannelsTitle = (TextView) findViewById(R.id.hot_search_channels_title);
        this.hotChannelsPanel = (FlowLayoutView) findViewById(R.id.hot_channels_panel);
        this.historyTitle = (TextView) findViewById(R.id.search_history_title);
        this.historyListView = (XMBaseListView) findViewById(R.id.history_listview);
        this.historyListView.setDivider(null);
        this.historyAdapter = new SearchResultAdapter(this, R.layout.epg_search_history_list_item);
        // The three adapters share one class and are told apart only by mode: 1 history, 2 hints,
        // 3 results; the history and hint lists share the same row layout.
        this.historyAdapter.mode = 1;
        this.historyListView.setAdapter(this.historyAdapter);
        // All three lists route clicks to this activity's onItemClick, which tells them apart by
        // comparing the AdapterView.
        this.historyListView.setOnItemClickListener(this);
        this.hintListView = (XMBaseListView) findViewById(R.id.search_hint_listview);
        this.hintListView.setDivider(null);
        this.hintAdapter = new SearchResultAdapter(this, R.layout.epg_search_history_list_item);
        this.hintAdapter.mode = 2;
        this.hintListView.setAdapter(this.hintAdapter);
        this.hintListView.setOnItemClickListener(this);
        this.resultListView = (FlexibleListView) findViewById(R.id.search_result_listview);
        this.resultListView.setDivider(null);
        this.resultAdapter = new SearchResultAdapter(this, R.layout.epg_search_reslut_list_item);
        this.resultAdapter.mode = 3;
        this.resultListView.setAdapter(this.resultAdapter);
        this.resultListView.setOnItemClickListener(this);
        this.noResultView = (RelativeLayout) findViewById(R.id.no_result_view);
        this.searchListener = new SearchKeywordListener(this);
        this.hintCallback = new EpgManager.ContinuousRetrievingCallback() {
            @Override
            public final void onTaskEnd() {
                // After stopping retrieval, the task reference is cleared so the next keystroke
                // creates a new task instead of queueing on a finished one.
                EpgSearchManager.getInstance().stopRetrieving();
                EpgSearchManager manager = EpgSearchManager.getInstance();
                if (manager.retrievingTask != null) {
                    manager.retrievingTask = null;
                }
            }

            @Override
            public final void onDataUpdated(Object data) {
                // Results that arrive after the search bar was emptied are dropped, so they cannot
                // replace the main panel.
                if (EPGSearchActivity.this.searchBar.getCurrentWord().length() > 0) {
                    EPGSearchActivity.this.refreshHintList((ProgramList.KeywordProgram) data);
                    ProgramList.KeywordProgram result = (ProgramList.KeywordProgram) data;
                    EpgSearchManager.KeywordCache cache = EpgSearchManager.getInstance().keywordCache;
                    int length = result.keyword.length();
                    // Cache the result in the slot for its keyword length
                    if (length <= cache.size && !cache.programs[length - 1].keyword.equalsIgnoreCase(result.keyword)) {
                        ProgramList.KeywordProgram[] entries = cache.programs;
                        length--;
                        entries[length] = result;
                    }
                    EPGSearchActivity.this.showHintList();
                }
            }
        };
        this.searchCallback = SearchDataRefreshListener.create(this);
        // Hot programs are requested twice, each with a different callback, before history is
        // loaded for the main panel.
        EpgSearchManager.getInstance().epgManager.getHotProgramsAsync(1, 10, this.hotKeywordsCallback);
        EpgSearchManager.getInstance().epgManager.getHotProgramsAsync(1, 10, this.hotProgramsCallback);
        EpgSearchManager.getInstance().getHistory(this.searchListener);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        if (adapterView == this.hintListView) {
            String str = "";
            // Hint rows below the channel count are channels and the rest are programs, matching
            // the order refreshHintList sets on the adapter.
            if (i < this.hintAdapter.channels.size()) {
                str = ((Channel) adapterView.getItemAtPosition(i)).name;
            } else if (this.hintAdapter.programs.size() > 0) {
                Program program = (Program) adapterView.getItemAtPosition(i);
                if (!TextUtils.isEmpty(program.title)) {
                    str = program.title;
                }
            }
            if (!TextUtils.isEmpty(str)) {
                // Selecting a hint searches channels and programs together, and the text change
                // from setCurrentWord is suppressed.
                this.suppressTextChange = true;
                this.searchBar.setCurrentWord(str);
                searchChannels(str);
                EpgSearchManager.getInstance().searchPrograms(str, this.searchCallback);
                showLoading();
            }
        } else if (adapterView == this.historyListView) {
            Program program2 = (Program) adapterView.getItemAtPosition(i);
            if (!TextUtils.isEmpty(program2.title)) {
                // The last position is the sentinel row appended by updateHistory and
                // showHistoryList, so clicking it clears history instead of searching.
                if (i == this.historyListView.getCount() - 1) {
                    // The last row is the "clear history" entry
                    EpgSearchManager manager = EpgSearchManager.getInstance();
                    // The in-memory list is cleared, an empty history is saved, and history is
                    // reloaded so the list hides itself when it comes back empty.
                    manager.keywordHistory.data.clear();
                    manager.new SaveHistoryTask().execute(new String[]{""});
                    EpgSearchManager.getInstance().getHistory(this.searchListener);
                    return;
                }
                this.suppressTextChange = true;
                this.searchBar.setCurrentWord(program2.title);
                searchChannels(program2.title);
                EpgSearchManager.getInstance().searchPrograms(program2.title, this.searchCallback);
                showLoading();
            }
        }
    }

    @Override
    public void onLoadFailClick() {
        // onSearch shows loading again only when the current word is not empty; otherwise this
        // first call is the only effect.
        showLoading();
        onSearch();
    }

    @Override
    public void onLoadingClick() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus goes to the edit field each time the screen resumes.
        this.searchBar.searchEdit.requestFocus();
    }
}
