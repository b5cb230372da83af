/*
 * Shows one program's hot and latest comments and lets a logged-in user post a comment or reply
 * through a popup input pinned to the bottom of the window. The program comes from the launching
 * Intent, and the screen finishes at once without a program id. Each resume and each pull-down
 * refresh query both lists, and the loading overlay is hidden once both answers have arrived; each
 * pull-up fetches a further page of latest comments. Hot comments are cut to three until the
 * toggle expands them. Tapping a comment turns the input into a reply by prefixing it, and a
 * reported send reloads both lists without the cache.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.PullLoadMoreScrollView;
import com.xiaomi.mitv.phone.remotecontroller.epg.CommentInputPresenter;
import com.xiaomi.mitv.phone.remotecontroller.epg.CommentInputPresenter.CommentSendCallback;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgCommentManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.adapter.EPGAdapterViewContainer;
import com.xiaomi.mitv.phone.remotecontroller.epg.adapter.EPGProgramCommentAdapter;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.EPGProgramComment;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGProgramCommentItem;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.InputPopupWindow;
import com.xiaomi.mitv.phone.remotecontroller.event.ActionEvents;
import com.xiaomi.mitv.phone.remotecontroller.event.PageEvent;
import com.xiaomi.mitv.phone.remotecontroller.event.ProgramViewEvent;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.StbBindDialogs;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class EPGCommentActivity extends BaseActivity implements PullLoadMoreScrollView.OnLoadMoreListener, PullLoadMoreScrollView.OnRefreshListener, EPGProgramCommentAdapter.OnCommentActionListener, CommentInputPresenter.CommentInputListener {
    private static final String CLASS_NAME = EPGCommentActivity.class.getCanonicalName();
    /**
     * Intent extra keys. onCreate reads the program id, name, poster and event id; only the
     * program id is required, and the others may be null.
     */
    public static final String EXTRA_PROGRAM_ID = "PROGRAM_ID";
    public static final String EXTRA_PROGRAM_NAME = "PROGRAM_NAME";
    public static final String EXTRA_PROGRAM_POSTER = "PROGRAM_POSTER";
    public static final String EXTRA_EVENT_ID = "EVENT_ID";
    public static final String EXTRA_CHANNEL_NUMBER = "CHANNEL_NUMBER";
    public static final String EXTRA_CHANNEL_NAME = "CHANNEL_NAME";
    private int pendingCount = 0;

    /**
     * Set from the Intent before initViews runs. Every query, adapter update and new comment is
     * keyed by this id together with eventId.
     */
    String programId;
    private String programName;
    private String programPoster;
    String eventId;

    private ChannelManager epgModel;
    /** The comment queries' callbacks, kept while the screen lives: the queries' tasks hold them weakly. */
    private EpgManager.OnDataUpdated hotCallback, latestCallback, moreCallback;

    PullLoadMoreScrollView pullScrollView;
    ScrollView scrollView;

    TextView hotCommentListTitle;
    TextView latestCommentListTitle;

    EPGProgramCommentAdapter hotCommentAdapter;
    EPGProgramCommentAdapter latestCommentAdapter;

    EPGAdapterViewContainer hotCommentList;
    EPGAdapterViewContainer latestCommentList;

    private CommentInputPresenter replyController;
    private InputPopupWindow inputPopup;

    /**
     * Shown only when there are more than three hot comments, so the toggle exists only when
     * collapsing hides something.
     */
    View moreHotCommentGroup;
    ImageView moreHotCommentIcon;
    private String draftText = "";
    private String lastQuery = "";

    /**
     * this indicate the hot comment is collapsed to 3 or not
     */
    boolean hotCommentsCollapsed = true;

    /**
     * Page of latest comments last requested. It is reset to 1 on create, resume and refresh, and
     * onLoadMore raises it before fetching, so the first pull-up asks for page 2.
     */
    private int pageNumber = 1;
    /**
     * Set by the two load handlers and never cleared in this class, so after the first round every
     * later resume hides the overlay straight away.
     */
    boolean hotLoaded = false;
    boolean latestLoaded = false;
    private View goToStbButton;
    RelativeLayout loadingView;
    /**
     * The full hot list as last delivered. The adapter may hold only its first three items, while
     * toggling and agree handling read this list.
     */
    List<EPGProgramComment> hotComments = new ArrayList<EPGProgramComment>();
    /**
     * Page 1 after a normal load. After a load-more it is taken back from the adapter so that it
     * matches what the latest container shows.
     */
    List<EPGProgramComment> latestComments = new ArrayList<EPGProgramComment>();

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        epgModel = (ChannelManager) AppConfig.getEpgManager();

        pageNumber = 1;
        Intent intent = getIntent();
        // Without a program id there is nothing to query. Returning here also keeps initViews and
        // the presenter setup from running.
        if (intent == null || intent.getStringExtra(EXTRA_PROGRAM_ID) == null) {
            finish();
            return;
        }
        programId = intent.getStringExtra(EXTRA_PROGRAM_ID);
        programName = intent.getStringExtra(EXTRA_PROGRAM_NAME);
        programPoster = intent.getStringExtra(EXTRA_PROGRAM_POSTER);
        eventId = intent.getStringExtra(EXTRA_EVENT_ID);

        initViews();

        // initViews must run first because it creates inputPopup. The presenter reports login and
        // send events back to this activity, and its send button runs replyClickListener.
        replyController = new CommentInputPresenter(inputPopup);
        replyController.listener = this;
        replyController.view.onSendClickListener = replyClickListener;

        ProgramViewEvent anaEvent = new ProgramViewEvent();
        anaEvent.programId = programId;
        Analytics2.dispatch(anaEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hotLoaded && latestLoaded) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        pageNumber = 1;

        requestComments(false, null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !inputPopup.isShowing()) {
            inputPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Starts the hot query and the page-1 latest query side by side. Each lambda is stored in its
     * field, as the field note requires. Only the latest handler gets loadcallback, so a refresh
     * completes when the latest list arrives, whatever state the hot list is in.
     */
    private void requestComments(boolean ignoreCache, final LoadCallback loadcallback) {
        EpgCommentManager.getInstance().queryProgramHotComments(programId, eventId, ignoreCache,
                hotCallback = data -> onHotCommentsLoaded(null, data));
        EpgCommentManager.getInstance().fetchProgramLatest(programId, eventId,
                1, ignoreCache,
                latestCallback = data -> onLatestCommentsLoaded(loadcallback, data));

        Analytics2.dispatch(new ActionEvents.CommentActionEvent("publish", programName));
    }

    /**
     * Called with a null callback from requestComments. A null result keeps the current hot list
     * on screen. A list is cast without a check. Example: five comments while collapsed show the
     * first three and the more toggle; two comments show both and hide the toggle.
     */
    void onHotCommentsLoaded(LoadCallback loadCallback, Object data) {
        hotLoaded = true;
        if (hotLoaded && latestLoaded) {
            loadingView.setVisibility(View.GONE);
        }
        if (data == null) {
            if (loadCallback != null) {
                loadCallback.onComplete();
            }
            return;
        }
        hotComments = (List<EPGProgramComment>) data;
        // An empty list hides the title, the container and the toggle together.
        if (hotComments.size() == 0) {
            hotCommentList.setVisibility(View.GONE);
            hotCommentListTitle.setVisibility(View.GONE);
            moreHotCommentGroup.setVisibility(View.GONE);
        } else {
            hotCommentList.setVisibility(View.VISIBLE);
            hotCommentListTitle.setVisibility(View.VISIBLE);
            if (hotComments.size() > 3) {
                moreHotCommentGroup.setVisibility(View.VISIBLE);
            } else {
                moreHotCommentGroup.setVisibility(View.GONE);
            }
        }
        // Copies at most three items. With two comments the loop adds indices 0 and 1 and skips
        // index 2.
        if (hotCommentsCollapsed) {
            List<EPGProgramComment> collapsedComments = new ArrayList<EPGProgramComment>();
            for (int i = 0; i < 3; i++) {
                if (i < hotComments.size()) {
                    collapsedComments.add(hotComments.get(i));
                }
            }
            hotCommentAdapter.updateComments(collapsedComments, programId, eventId);
        } else {
            hotCommentAdapter.updateComments(hotComments, programId, eventId);
        }
        // Each adapter change in this class is followed by populateViews on its container.
        hotCommentList.populateViews();
        if (loadCallback != null) {
            loadCallback.onComplete();
        }
    }

    /**
     * Always replaces the whole latest list with page 1. A null result only completes the callback
     * and leaves the old list showing.
     */
    void onLatestCommentsLoaded(LoadCallback loadCallback, Object data) {
        latestLoaded = true;
        if (hotLoaded && latestLoaded) {
            loadingView.setVisibility(View.GONE);
        }
        if (data == null) {
            if (loadCallback != null) {
                loadCallback.onComplete();
            }
        } else {
            if (((List<EPGProgramComment>) data).size() > 0) {
                // The title count is taken from the count field of the first comment, or 0 for an
                // empty page.
                latestCommentListTitle.setText(getResources().getString(R.string.epg_latest_comment_list_title,
                        ((List<EPGProgramComment>) data).get(0).count));
            } else {
                latestCommentListTitle.setText(getResources().getString(R.string.epg_latest_comment_list_title, 0));
            }
            latestComments = (List<EPGProgramComment>) data;
            latestCommentAdapter.updateComments(latestComments, programId, eventId);
            latestCommentList.populateViews();
            if (loadCallback != null) {
                loadCallback.onComplete();
            }
        }
    }

    /**
     * A null or empty page changes nothing on screen and only ends the load-more indicator.
     */
    void onMoreCommentsLoaded(Object data) {
        if (data != null && ((List<EPGProgramComment>) data).size() > 0) {
            latestCommentListTitle.setText(getResources().getString(R.string.epg_latest_comment_list_title,
                    ((List<EPGProgramComment>) data).get(0).count));
            latestComments = (List<EPGProgramComment>) data;
            // The new page goes to loadMoreComments. latestComments is then read back from the
            // adapter's comments, so onAgreeToggled indexes the same list the container was built
            // from.
            latestCommentAdapter.loadMoreComments(latestComments);
            latestCommentList.populateViews();
            latestComments = latestCommentAdapter.comments;
            pullScrollView.finishLoadMore();
        } else {
            pullScrollView.finishLoadMore();
        }
    }

    private void initViews() {
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_epg_comment);
        disableActionDivider();
        setTitle(getString(R.string.epg_comment_action_bar_title, programName));
        pullScrollView = (PullLoadMoreScrollView) findViewById(R.id.pull_loadmore_view);
        pullScrollView.setOnRefreshListener(this);
        pullScrollView.setOnLoadMoreListener(this);
        pullScrollView.resetLoadMoreOffset();

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        hotCommentListTitle = (TextView) findViewById(R.id.hot_comment_list_title);

        hotCommentAdapter = new EPGProgramCommentAdapter(this);
        hotCommentAdapter.listener = this;
        // Hot items are built without the reply group. The latest adapter keeps its default.
        hotCommentAdapter.showReplyGroup = false;
        hotCommentAdapter.sourceName = programName;
        hotCommentAdapter.entrySource = programPoster;
        hotCommentList = (EPGAdapterViewContainer) findViewById(R.id.hot_comment_list);
        hotCommentList.setAdapter(hotCommentAdapter);

        moreHotCommentGroup = findViewById(R.id.more_hot_comment_collapse_group);
        moreHotCommentIcon = (ImageView) findViewById(R.id.more_hot_comment_collapse_icon);
        moreHotCommentGroup.setOnClickListener(v -> toggleHotComments());

        latestCommentListTitle = (TextView) findViewById(R.id.latest_comment_list_title);

        latestCommentAdapter = new EPGProgramCommentAdapter(this);
        latestCommentAdapter.listener = this;
        latestCommentAdapter.sourceName = programName;
        latestCommentAdapter.entrySource = programPoster;
        latestCommentList = (EPGAdapterViewContainer) findViewById(R.id.latest_comment_list);
        latestCommentList.setAdapter(latestCommentAdapter);

        this.inputPopup = new InputPopupWindow(this);

        goToStbButton = findViewById(R.id.go_to_stb_btn);
        goToStbButton.setOnClickListener(v -> goToStb());

        loadingView = (RelativeLayout) findViewById(R.id.loading_view);
        // The loading indicator is built in code, centred in the overlay and started at once. The
        // load handlers hide the overlay around it.
        IconTextLoadingView progress = new IconTextLoadingView(this);
        progress.setLoadingResources(R.drawable.loading_inner, R.drawable.loading_outer);
        progress.setCallBack(null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progress.setLayoutParams(layoutParams);
        loadingView.addView(progress);
        progress.showLoading();
    }

    void scrollToHotComments() {
        // The target y is the hot list's measured height plus 75 and 50. For a list measured at
        // 600 pixels, the scroll view moves to y = 725.
        int scrolly = hotCommentList.getMeasuredHeight() + 75 + 50;
        View latestCommentItem = latestCommentList.getChildAt(0);
        scrollView.scrollTo(0, scrolly);
    }

    /**
     * Ends the pull-down refresh, not a load-more. onRefresh passes it in as the LoadCallback, so
     * the refresh indicator stops when the latest list arrives.
     */
    void finishLoadMore() {
        pullScrollView.finishRefresh();
    }

    /**
     * Only the text after the reply prefix must be non-blank. Example: with prefixLength 10 and
     * the input set to the prefix plus "  nice ", the cut leaves "  nice ", which trims to "nice".
     * The prefix is then added back, and text_content becomes "nice". With no prefix, the
     * untrimmed input is used whole.
     */
    private View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentInputPresenter presenter = replyController;
            String programid = programId;
            String eventid = eventId;
            String title = programName;
            String posterurl = programPoster;
            // When not logged in, the listener (this activity) starts the login flow.
            // onActivityResult later replays this click.
            if (AccountHelper.isLoggedIn()) {
                String inputText = presenter.inputEdit.getText().toString();
                String replyContent = inputText;
                // If the user deleted into the prefix, the text is shorter than prefixLength and
                // nothing is cut. The trimmed text still gets the prefix added back, and cutting
                // it off again leaves that trimmed text.
                if (presenter.prefixLength > 0 && replyContent.length() >= presenter.prefixLength) {
                    replyContent = replyContent.substring(presenter.prefixLength);
                }
                replyContent = replyContent.trim();
                if (replyContent.length() == 0) {
                    Toast.makeText(XMRCApplication.getInstance(), R.string.video_comment_reply_empty, Toast.LENGTH_SHORT).show();
                } else {
                    if (presenter.prefixLength > 0) {
                        replyContent = presenter.replyPrefix + replyContent;
                    } else {
                        replyContent = inputText;
                    }
                    EPGProgramComment comment = new EPGProgramComment();
                    comment.owner_id = AccountHelper.getStoredUserKey();
                    comment.owner_nickname = AccountHelper.getNickname();
                    comment.user_portrait = AccountHelper.getHeadImgUrl();
                    comment.text_content = replyContent.substring(presenter.prefixLength);
                    comment.programid = programid;
                    comment.program_name = title;
                    comment.program_poster = posterurl;
                    comment.eventid = eventid;
                    comment.i_reply_comment_id = presenter.replyCommentId;
                    comment.i_reply_comment = presenter.replyComment;
                    // The input is cleared before the save call, so the text lives only in the
                    // comment object from here on.
                    presenter.inputEdit.setText("");
                    EpgCommentManager.getInstance().saveComment(comment, new CommentSendCallback(presenter, programid, eventid));
                    InputPopupWindow inputWindow = presenter.view;
                    if (inputWindow.showing) {
                        inputWindow.hideInput();
                    }
                    // A reply id marks the action as a reply; otherwise it counts as a publish.
                    String action = TextUtils.isEmpty(comment.i_reply_comment_id) ? "publish" : "reply";
                    Analytics2.dispatch(new ActionEvents.CommentActionEvent(action, title));
                }
            } else {
                presenter.listener.onLoginRequired();
            }
        }
    };

    private void goToStb() {
        // An invalid current device shows the bind dialog, and an empty lineupId shows the
        // malfunction dialog. The device is launched only when both checks pass.
        if (!DeviceModelManager.getInstance().isCurrentDeviceValid()) {
            StbBindDialogs.showBindStbSecondDialog(EPGCommentActivity.this);
            return;
        } else if (TextUtils.isEmpty(DeviceModelManager.getInstance().lineupId)) {
            StbBindDialogs.showEpgMalfunctionDialog(EPGCommentActivity.this);
            return;
        }
        DeviceModelManager.getInstance().launchCurrentDevice(null, -1, false);
        Analytics2.dispatch(new PageEvent("Comment Page goto STB"));
    }

    /**
     * on More Hot Comment Icon is clicked
     */
    void toggleHotComments() {
        // Expanding gives the adapter the full hotComments list. Collapsing rebuilds the
        // first-three copy the same way onHotCommentsLoaded does. The icon and its content
        // description change each time to match the new state.
        if (hotCommentsCollapsed) {
            int collapsedCount = hotCommentAdapter.getCount();

            hotCommentAdapter.updateComments(hotComments, programId, eventId);

            hotCommentList.populateViews();
            moreHotCommentIcon.setImageResource(R.drawable.ic_epgdetail_fold);
            moreHotCommentIcon.setContentDescription(getString(R.string.detail_info_group_collapse));

            hotCommentsCollapsed = false;
        } else {
            List<EPGProgramComment> collapsedComments = new ArrayList<EPGProgramComment>();
            for (int i = 0; i < 3; i++) {
                if (i < hotComments.size()) {
                    collapsedComments.add(hotComments.get(i));
                }
            }
            hotCommentAdapter.updateComments(collapsedComments, programId, eventId);

            hotCommentList.populateViews();
            moreHotCommentIcon.setImageResource(R.drawable.ic_epgdetail_unfold);
            moreHotCommentIcon.setContentDescription(getString(R.string.detail_info_group_expand));

            hotCommentsCollapsed = true;
        }
    }

    @Override
    public void onCommentClick(EPGProgramComment comment) {
        CommentInputPresenter presenter = replyController;
        presenter.view.showKeyboard();
        // The prefix is a resource string, then the author's nickname, then ": ". Its length is
        // the part that the send handler cuts off and adds back.
        presenter.replyPrefix = XMRCApplication.getInstance().getResources().getString(R.string.epg_reply_comment_prefix) + comment.owner_nickname + ": ";
        presenter.prefixLength = presenter.replyPrefix.length();
        presenter.replyCommentId = comment._id;
        presenter.replyComment = comment;
        presenter.inputEdit.setText(presenter.replyPrefix);
        // The cursor is placed after the prefix, so typing starts in the reply body.
        presenter.inputEdit.setSelection(presenter.prefixLength);
    }

    @Override
    public void onAgreeToggled(EPGProgramComment comment, boolean toggled) {
        EPGProgramCommentItem commentItemView = null;
        EPGProgramComment commentItemModal = null;

        // Hot comments are searched first, and latest comments only when no hot match is found. If
        // a comment is in both lists, only the hot copy changes. A match needs the same id,
        // ignoring case, and an agreed state that differs from toggled, so a repeated event for
        // the same state changes nothing.
        for (int i = 0; i < hotComments.size(); i++) {
            EPGProgramComment candidate = hotComments.get(i);
            if (candidate._id.equalsIgnoreCase(comment._id) && !(candidate.current_user_agreed == toggled)) {
                // The child index is taken to match the list index. When the hot list is collapsed
                // and i is 3 or more, getChildAt returns null, and only the model is updated in
                // the else branch below.
                commentItemView = (EPGProgramCommentItem) hotCommentList.getChildAt(i);
                commentItemModal = candidate;
                break;
            }
        }
        if (commentItemView == null && commentItemModal == null) {
            for (int i = 0; i < latestComments.size(); i++) {
                EPGProgramComment candidate = latestComments.get(i);
                if (candidate._id.equalsIgnoreCase(comment._id) && !(candidate.current_user_agreed == toggled)) {
                    commentItemView = (EPGProgramCommentItem) latestCommentList.getChildAt(i);
                    commentItemModal = candidate;
                    break;
                }
            }
        }

        if (commentItemView != null) {
            ImageView agreeIcon = (ImageView) commentItemView.findViewById(R.id.agree_icon);
            TextView agreeCount = (TextView) commentItemView.findViewById(R.id.agree_count);
            if (toggled) {
                agreeIcon.setImageResource(R.drawable.ic_epgdetail_good_focus);
                agreeIcon.setContentDescription(getString(R.string.comment_liked));
                agreeCount.setVisibility(View.VISIBLE);
                // The label is set before the model changes, so it shows the old count plus 1.
                // Example: 4 becomes "5".
                agreeCount.setText(Integer.toString(commentItemModal.agree_count + 1));
                commentItemModal.current_user_agreed = true;
                commentItemModal.agree_count++;
            } else {
                agreeIcon.setImageResource(R.drawable.ic_epgdetail_good_normal);
                agreeIcon.setContentDescription(getString(R.string.comment_like));
                // Example: un-agreeing a count of 1 hides the label, sets it to "0" and stores 0.
                if (commentItemModal.agree_count <= 1) {
                    agreeCount.setVisibility(View.GONE);
                }
                agreeCount.setText(Integer.toString(commentItemModal.agree_count - 1));
                commentItemModal.current_user_agreed = false;
                commentItemModal.agree_count--;
            }
        } else {
            if (commentItemModal != null) {
                if (toggled) {
                    commentItemModal.current_user_agreed = true;
                    commentItemModal.agree_count++;
                } else {
                    commentItemModal.current_user_agreed = false;
                    commentItemModal.agree_count--;
                }
            }
        }
    }

    @Override
    public void onCommentSent() {
        // Reloads both lists without the cache so the new comment can appear. The scroll is posted
        // to run 500 ms later on the scroll view's queue instead of straight away.
        this.requestComments(true, null);
        scrollView.postDelayed(() -> scrollToHotComments(), 500);
    }

    @Override
    public void onLoginRequired() {
        // Opens the login entry for a result. onActivityResult then retries the send.
        UiUtils.startWxEntry(60001, this);
    }

    @Override
    public void onRefresh() {
        // Refreshes both lists from the first page without the cache. The pull indicator is ended
        // through the latest list's callback.
        pageNumber = 1;
        requestComments(true, () -> finishLoadMore());
    }

    @Override
    public void onLoadMore() {
        // Only the latest list is paged, with the cache allowed. The hot list is left as it is.
        pageNumber++;

        EpgCommentManager.getInstance().fetchProgramLatest(programId, eventId,
                pageNumber, false,
                moreCallback = data -> onMoreCommentsLoaded(data));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request or result code. The click handler checks login again, so the send
        // goes ahead only once the user is logged in.
        replyClickListener.onClick(inputPopup.sendButton);
    }

    /**
     * Run once a load attempt has finished, whether or not it returned data.
     */
    public static interface LoadCallback {
        public void onComplete();
    }

    /**
     * Builds a pull header showing the prompt. The progress view is hidden, and the indicator is
     * visible with any animation cleared.
     */
    private View createPullHeader(String prompt) {
        View headerView = LayoutInflater.from(this).inflate(R.layout.pull_header, null);
        TextView txtView = (TextView) headerView.findViewById(R.id.pull_header_txt);
        txtView.setText(prompt);
        View progView = headerView.findViewById(R.id.pull_header_prog);
        progView.setVisibility(View.GONE);
        View indcView = headerView.findViewById(R.id.pull_header_indc);
        indcView.clearAnimation();
        indcView.setVisibility(View.VISIBLE);
        return headerView;
    }
}
