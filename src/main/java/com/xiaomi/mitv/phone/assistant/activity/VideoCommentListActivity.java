/*
 * Shows the comments for one video, named by intent extras, as a paged list of latest comments
 * with an optional hot-comments block above it, and lets a logged-in user post, reply to and vote
 * on comments. initViews builds the list, headers, pull-to-refresh and input bar, then
 * loadFirstPage starts two independent async requests: requestHotComments fills the header and
 * loadComments fills the main adapter page by page. The callbacks share currentPage, totalCount,
 * replyTarget and the two header-shown flags. Header views are re-added in a set order so the hot
 * block stays above the latest-comments title. A successful send calls refreshComments, which
 * reloads page 1 of both lists.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.IMiResponse;
import com.evlerio.phone.remotecontroller.listener.BinderStateListener;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.adapter.VideoCommentAdapter;
import com.xiaomi.mitv.phone.assistant.model.VideoCommentAdapterData;
import com.xiaomi.mitv.phone.assistant.request.VideoApi;
import com.xiaomi.mitv.phone.assistant.request.util.DeviceUtils;
import com.xiaomi.mitv.phone.assistant.request.model.VideoComment;
import com.xiaomi.mitv.phone.assistant.ui.dialog.CommentEditLayout;
import com.xiaomi.mitv.phone.assistant.ui.widget.AdapterViewContainer;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.RCLoadingViewV2;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgCommentManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.ProgramComment;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGProgramCommentItem;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.user.MiResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Extends LoadingActivity, whose showLoading, hideLoading and showRetryWithText give the
 * full-screen loading and error states; onLoadFailClick is the retry hook from that error state.
 */
public class VideoCommentListActivity extends LoadingActivity {
    private static final String             TAG                 = "VideoCntListActivity";
    public  static final String             EXTRA_MEDIA_ID      = "media_id";
    public  static final String             EXTRA_NAME          = "name";
    public  static final String             EXTRA_POSTER        = "poster";
    public  static final String             EXTRA_OTT           = "ott";
    /**
     * Page size for main-list requests; also used with totalCount to decide whether another page
     * exists.
     */
    private static final int                PAGE_SIZE           = 30;
    /**
     * Number of hot comments shown while the hot block is folded.
     */
    private static final int HOT_PREVIEW_COUNT = 3;
    /**
     * The hot request only asks for page 1 of this size, so the expanded hot block holds at most
     * ten comments.
     */
    private static final int HOT_PAGE_SIZE = 10;

    /**
     * Read from EXTRA_MEDIA_ID; sent with every fetch and stored as programid on new comments.
     */
    String                          mediaId;
    String                          programName;
    String                          posterUrl;
    /**
     * Taken from EXTRA_OTT, defaulting to VideoUtil.getConnectionType(); passed to both the hot
     * and the latest fetches.
     */
    private int                 ottType;
    private ListViewEx              commentList;
    CommentEditLayout               inputBar;
    private VideoCommentAdapter     adapter;
    /**
     * A swipe state above this value shows the release-to-refresh view.
     */
    private static final int SCROLL_THRESHOLD = 100;
    /**
     * Last page loaded successfully; starts at 0, and load-more asks for currentPage + 1.
     */
    int                             currentPage         = 0;
    /**
     * Total comment count, taken from the count field of the first item on page 1; compared with
     * page * PAGE_SIZE to enable load-more.
     */
    private int totalCount = 0;
    /**
     * Comment the user chose to reply to; set by replyListener and cleared only after a successful
     * send.
     */
    ProgramComment                  replyTarget;
    View       refreshView;
    /**
     * Full hot list from the latest hot response; the header shows either its first three items or
     * all of it.
     */
    List<VideoCommentAdapterData> hotComments = new ArrayList<VideoCommentAdapterData>();
    private View headerView;
    private AdapterViewContainer hotCommentContainer;
    /**
     * Its tag holds the fold state: 0 means only the top three are shown, 1 means the whole hot
     * list is shown.
     */
    ImageView showMoreButton;
    private TextView latestTitleView;

    /**
     * Clears the whole input when the user deletes the last character of the reply prefix. The
     * deletion is detected in onTextChanged but the clear is deferred to afterTextChanged, the
     * callback in which TextWatcher allows the Editable to be modified.
     */
    private final class ReplyTextWatcher implements TextWatcher {
        //标志位，这回输入是不是用来删之前的回复名字的
        private boolean pendingClear = false;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //删掉回复前缀的最后一个字符时，整个输入都会被清空
            if (count == 0 && before == 1 && start == getReplyHint().length() - 1) {
                pendingClear = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (pendingClear) {
                // The flag is reset before clear() because clear() fires this watcher again.
                pendingClear = false;
                s.clear();
            }
        }
    }

    /**
     * Toggles the user's vote on a comment. The server receives the inverse of the current agreed
     * flag. Local state changes only after the response reports status 0; on any other result
     * nothing changes and no message is shown.
     */
    private VideoCommentAdapter.CommentClickListener agreeListener = new VideoCommentAdapter.CommentClickListener() {
        @Override
        public void onClick(final EPGProgramCommentItem item) {
            EpgCommentManager
                    .getInstance()
                    .voteComment(
                            item.getComment()._id,
                            !item.getComment().current_user_agreed,
                            new RemoteDataManager.DataCallback() {
                                @Override
                                public void onData(HttpResult.ResultCode code, JSONObject response) {
                                    // Only the parsed status is checked here, not the HTTP result
                                    // code.
                                    if (DeviceUtils.parseStatus(response) == 0) {
                                        // Flips the flag and moves agree_count by one in the same
                                        // direction, e.g. 5 becomes 6 on agree and 4 on
                                        // withdrawal.
                                        item.getComment().current_user_agreed = !item.getComment().current_user_agreed;
                                        if (item.getComment().current_user_agreed) {
                                            item.getComment().agree_count++;
                                            Analytics2.uploadData("agreeComment");
                                        }
                                        else {
                                            item.getComment().agree_count--;
                                            Analytics2.uploadData("disagreeComment");
                                        }
                                        // Rebinds the row so the new count and agree state are
                                        // drawn.
                                        item.setData(item.getComment());
                                    }
                                }

                                @Override
                                public void onDataOnly(JSONObject response) {

                                }
                            });
        }
    };

    /**
     * Remembers the tapped comment, prefills the input with its reply hint, and opens editing via
     * startInput, which checks login first.
     */
    private VideoCommentAdapter.CommentClickListener replyListener = new VideoCommentAdapter.CommentClickListener() {
        @Override
        public void onClick(EPGProgramCommentItem item) {
            //保存当前点击的这个回复，以便发送时使用
            replyTarget = item.getComment();
            inputBar.setInput(getReplyHint());
            startInput();
        }
    };

    private boolean hotHeaderShown = false;
    private boolean titleHeaderShown = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_comment);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        // Created first because later steps attach listeners to it and call getInputEdit on it.
        inputBar = new CommentEditLayout(this);
        mediaId = getIntent().getStringExtra(EXTRA_MEDIA_ID);
        programName = getIntent().getStringExtra(EXTRA_NAME);
        posterUrl = getIntent().getStringExtra(EXTRA_POSTER);
        // Intent extras are read here, before loadFirstPage sends them with the requests at the
        // end of this method.
        ottType = getIntent().getIntExtra(EXTRA_OTT, VideoUtil.getConnectionType());
        setTitle(R.string.screen_shot_show_comments);
        commentList = (ListViewEx) findViewById(R.id.video_comment_list);
        commentList.setLoadMoreView(new RCLoadingViewV2(this));
        commentList.setCanLoadMore(true);
        commentList.setOnLoadMoreListener(new ListViewEx.OnLoadMoreListener() {
            @Override
            public boolean onLoadMore(ListView l) {
                // Asks for the page after the last successful one; loadComments always returns
                // false, and that value is passed back to ListViewEx.
                return loadComments(false, currentPage+1);
            }
        });
        adapter = new VideoCommentAdapter(this, R.color.white_100_percent);
        commentList.setAdapter(adapter);

        headerView = LayoutInflater.from(this).inflate(R.layout.video_comment_list_head, null);
        showMoreButton = headerView.findViewById(R.id.show_more_hot_comment);
        // Starts folded, so the first hot response shows only the top three.
        showMoreButton.setTag(0);
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 1 means the full list is showing, so a tap folds it back to three; otherwise
                // it expands to the full list.
                if ((int)showMoreButton.getTag() == 1) {
                    showTopThreeHot();
                } else {
                    refreshHotList();
                }
            }
        });
        hotCommentContainer = headerView.findViewById(R.id.hot_comment_list);
        // The container's own background, title and divider are turned off so it blends into the
        // list header.
        hotCommentContainer.setBackgroundResource(co.ralderia.sensy.R.color.transparent);
        hotCommentContainer.titleView.setVisibility(View.GONE);
        hotCommentContainer.dividerView.setVisibility(View.GONE);
        // A separate adapter for the hot block, wired to the same agree and reply listeners so
        // both lists behave alike.
        VideoCommentAdapter tmp = new VideoCommentAdapter(this, 0);
        tmp.agreeClickListener = agreeListener;
        tmp.itemClickListener = replyListener;
        hotCommentContainer.setAdapter(tmp);

        latestTitleView = new TextView(this);
        // setTextAppearance(int) only exists from API 23; older devices use the overload that
        // takes a Context.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            latestTitleView.setTextAppearance(R.style.epg_detail_title_textstyle);
        } else {
            latestTitleView.setTextAppearance(this,R.style.epg_detail_title_textstyle);
        }
        latestTitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        latestTitleView.setText(R.string.video_comment_latest_list_title);
        // margin_70 becomes the left padding and margin_88 the minimum height of the title row.
        float viewStartMargin = getResources().getDimension(R.dimen.margin_70);
        int viewVerticalPadding = (int) getResources().getDimension(R.dimen.margin_88);
        latestTitleView.setPadding((int) viewStartMargin, 0,0,0);
        latestTitleView.setMinimumHeight(viewVerticalPadding);
        // Added now; if hot comments arrive later, showHotHeader removes it and adds it again
        // below the hot block.
        showTitleHeader();

        View divider = new View(this);
        divider.setBackgroundResource(R.drawable.card_break_3);
        // Footer divider, added as not selectable.
        commentList.addFooterView(divider, null, false);
        refreshView = createRefreshView();
        refreshView.setVisibility(View.GONE);
        commentList.setShowTopSwipeView(refreshView);

        commentList.setOnSwipeScrollListener(new BinderStateListener() {

            @Override
            public void onStatusChanged(int lastState, int currentState) {

                // While the pull exceeds 100, the release-to-refresh text stays visible.
                if (currentState > SCROLL_THRESHOLD) {
                    if (refreshView.getVisibility() != View.VISIBLE) {
                        refreshView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (refreshView.getVisibility() != View.GONE) {
                        refreshView.setVisibility(View.GONE);
                        // Refreshes only when the visible hint is hidden while the state is
                        // falling, e.g. 150 then 80; a pull that never passed 100 never shows the
                        // hint, so it never refreshes.
                        if (currentState < lastState) {
                            refreshComments();
                        }
                    }
                }
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onConnected() {
            }
        });
        TextView bottomTv = new TextView(this);
        bottomTv.setText("没有更多评论了");
        commentList.setShowBottomSwipeView(bottomTv);

        // The main list shares the hot block's listeners.
        adapter.itemClickListener = replyListener;
        adapter.agreeClickListener = agreeListener;

        inputBar.getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInput();
            }
        });
        inputBar.getInputEdit().setHint(R.string.epg_program_comment);
        inputBar.setOnSendClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users send at once; others go through the login screen from UiUtils,
                // and the send runs only if the returned bundle has booleanResult true.
                if (AccountHelper.isLoggedIn()) {
                    sendComment();
                } else {
                    UiUtils.startWxEntryWithResponse(VideoCommentListActivity.this, new MiResponse(new IMiResponse.Stub() {
                        @Override
                        public void onResponse(Bundle resp) throws RemoteException {
                            if (resp != null && resp.getBoolean("booleanResult") == true) {
                                sendComment();
                            } else {
                                Toast.makeText(VideoCommentListActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }));
                }
            }
        });

        // Attached after the hint is set, so only user edits and setInput calls reach it.
        inputBar.getInputEdit().addTextChangedListener(new ReplyTextWatcher());
        // Starts the first hot and latest fetches once every view and listener exists.
        loadFirstPage();
    }

    /**
     * Formats the reply string resource with the target's nickname, or returns an empty string
     * when there is no target. sendComment builds the same text to decide whether the input is
     * still a reply.
     */
    private String getReplyHint() {
        return replyTarget != null ? String.format(getString(R.string.video_comment_reply), replyTarget.owner_nickname) : "";
    }

    private View createRefreshView() {
        TextView refreshText = new TextView(this);
        refreshText.setText(R.string.release_to_refresh);
        return refreshText;
    }

    /**
     * Opens the input bar for editing, sending the user through login first when needed and
     * showing a toast if login fails.
     */
    private void startInput() {
        if (AccountHelper.isLoggedIn()) {
            inputBar.enterEditModeIfIdle();
        } else {
            UiUtils.startWxEntryWithResponse(VideoCommentListActivity.this, new MiResponse(new IMiResponse.Stub() {
                @Override
                public void onResponse(Bundle resp) throws RemoteException {
                    if (resp != null && resp.getBoolean("booleanResult") == true) {
                        inputBar.enterEditModeIfIdle();
                    } else {
                        Toast.makeText(VideoCommentListActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }));
        }
    }

    private void sendComment() {
        String input = inputBar.getInput();
        // Null, empty or whitespace-only input is rejected with a toast and nothing is sent.
        if (input == null || input.trim().isEmpty()) {
            Toast.makeText(this, R.string.video_comment_reply_empty, Toast.LENGTH_SHORT).show();
        } else  {
            // Raw format string, filled below with the target's nickname to rebuild the exact
            // prefix.
            String prefix = getString(R.string.video_comment_reply);
            VideoCommentAdapterData replyComment = new VideoCommentAdapterData();
            //有预回复，且当前输入的回复就是对预回复的回复
            if (replyTarget != null && input.startsWith(String.format(prefix, replyTarget.owner_nickname))) {
                // If the user has edited the prefix away, these fields stay unset and the text
                // goes out as a plain comment.
                replyComment.i_reply_comment_id = replyTarget._id;
                replyComment.i_reply_comment = replyTarget;
            }
            replyComment.owner_nickname = AccountHelper.getNickname();
            replyComment.user_portrait = AccountHelper.getHeadImgUrl();
            // The sent text includes the reply prefix itself.
            replyComment.text_content = inputBar.getInput();
            replyComment.owner_id = AccountHelper.getStoredUserKey();
            replyComment.programid = mediaId;
            replyComment.program_name = programName;
            replyComment.program_poster = posterUrl;
            // Uses the current connection type, not the ottType field read from the intent.
            replyComment.ott = VideoUtil.getConnectionType();

            Analytics2.uploadData("writeComment");

            EpgCommentManager.getInstance().saveComment(replyComment, new RemoteDataManager.DataCallback() {
                @Override
                public void onData(HttpResult.ResultCode code, JSONObject response) {
                    // Success needs both an OK result code and parsed status 0.
                    if (code == HttpResult.ResultCode.OK &&  DeviceUtils.parseStatus(response) == 0) {
                        Toast.makeText(VideoCommentListActivity.this, R.string.screen_shot_share_success, Toast.LENGTH_SHORT).show();
                        // Reloads both lists quietly, then empties the input and drops replyTarget
                        // so the next send is a plain comment.
                        refreshComments();
                        inputBar.hideKeyboardIfShown();
                        inputBar.setInput("");
                        replyTarget = null;
                    } else {
                        Toast.makeText(VideoCommentListActivity.this, R.string.video_comment_reply_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onDataOnly(JSONObject response) {
                    // This path is reported with the cancel message, not the failure message.
                    Toast.makeText(VideoCommentListActivity.this, R.string.screen_shot_share_cancel, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * refresh=true skips the full-screen loading state, and a page-1 failure shows a toast instead
     * of the retry screen.
     */
    private void refreshComments() {
        requestHotComments();
        loadComments(true, 1 /*一律是拿最新的数据*/);
    }

    /**
     * Used for the first load and for retry; refresh=false shows the full-screen loading and retry
     * states.
     */
    private void loadFirstPage() {
        requestHotComments();
        loadComments(false, 1);
    }

    /**
     * Fetches page 1 of up to ten hot comments and rebuilds the hot block while keeping its
     * current fold state.
     */
    final void requestHotComments() {
        VideoApi.getVideoComments(this, true, mediaId, ottType, 1, HOT_PAGE_SIZE)
                .loadAsync(new Callback<Result<VideoComment[]>>() {
                    @Override
                    public void onResult(Result<VideoComment[]> result) {
                        // Status code 13 is handled the same as success; the old hot list is
                        // replaced in full.
                        if (result.isSuccess() || result.getStatusCode() == 13) {
                            hotComments.clear();
                            hotComments.addAll(VideoCommentAdapterData.fromComments(result.getValue()));
                            if (hotComments != null && hotComments.size() > 0) {
                                showHotHeader();
                                // Tag 0 keeps the folded top-three view; tag 1 re-renders the full
                                // list.
                                if ((int)showMoreButton.getTag() == 0) {
                                    showTopThreeHot();
                                } else {
                                    //处于全部热门评论视图
                                    refreshHotList();
                                }
                            } else {
                                hideHotHeader();
                            }
                        } else {
                            // A failed request hides the hot block as an empty result does; the
                            // latest list is not affected.
                            hideHotHeader();
                        }
                    }
                });
    }

    /**
     * The flag makes this idempotent, so repeated hot responses add the header only once.
     */
    private void showHotHeader() {
        if (!hotHeaderShown) {
            //刷新热门评论信息，如果此时最新评论头还没有出现的话，就先插入热门，再插入最新
            //如果此时最新评论头已经出现了，就先删掉最新评论头，再插入热门，再插入最新评论头
            if (titleHeaderShown && titleHeaderShown) {
                commentList.removeHeaderView(latestTitleView);
                titleHeaderShown = false;
            }
            // The hot block header is not selectable.
            commentList.addHeaderView(headerView, null, false);
            showTitleHeader();
            hotHeaderShown = true;
        }
    }

    /**
     * Removes only the hot block; the latest-comments title stays in place.
     */
    private void hideHotHeader() {
        if (hotHeaderShown) {
            commentList.removeHeaderView(headerView);
            hotHeaderShown = false;
        }
    }

    /**
     * Loads one page of latest comments. Page 1 replaces the adapter contents and resets
     * totalCount; later pages are appended. Load-more stays enabled while page * PAGE_SIZE <
     * totalCount: with 75 comments, page 2 gives 60 < 75 (more), page 3 gives 90 < 75 (stop).
     */
    final boolean loadComments(final boolean refresh, final int page) {
        if (!refresh) {
            showLoading();
        }
        VideoApi.loadVideoComments(this, mediaId, ottType, page, PAGE_SIZE, new Callback<Result<VideoComment[]>>() {

            @Override
            public void onResult(Result<VideoComment[]> result) {
                if (!refresh) {
                    hideLoading();
                }
                if (result.isSuccess() || result.getStatusCode() == 13) {
                    List<VideoCommentAdapterData> data = VideoCommentAdapterData.fromComments(result.getValue());
                    if (page == 1) {
                        adapter.setItems(data);
                        VideoCommentAdapterData first = (VideoCommentAdapterData) adapter.getItem(0);
                        // When page 1 has no first item, totalCount keeps its previous value.
                        if (first != null) {
                            totalCount = first.count;
                        }
                    } else {
                        adapter.appendItems(data);
                    }
                    commentList.setCanLoadMore(page*PAGE_SIZE < totalCount);
                    // Updated only on success, so a failed load-more tries the same page again.
                    currentPage = page;
                } else {
                    // Failures on later pages are silent; only page 1 reports an error.
                    if (page == 1) {
                        if (!refresh) {
                            showRetryWithText(R.string.video_comment_get_reply_failed);
                        } else {
                            Toast.makeText(VideoCommentListActivity.this, R.string.video_comment_refresh_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Runs on success and failure alike, so the load-more footer never stays stuck in
                // its loading phase.
                commentList.setLoadMorePhaseFinished(true);
            }
        });
        return false;
    }

    @Override
    public void onLoadingClick() {

    }

    @Override
    public void onLoadFailClick() {
        // Retries both the hot and latest fetches, with the loading screen.
        loadFirstPage();
    }

    private void hideTitleHeader() {
        if (titleHeaderShown) {
            commentList.removeHeaderView(latestTitleView);
            titleHeaderShown = false;
        }
    }

    /**
     * The flag prevents adding the title twice.
     */
    private void showTitleHeader() {
        if (!titleHeaderShown) {
            commentList.addHeaderView(latestTitleView);
            titleHeaderShown = true;
        }
    }

    /**
     * Copies the first min(3, size) hot comments, e.g. three of ten, or both when there are two.
     */
    private void showTopThreeHot() {
        List<VideoCommentAdapterData> piece = new ArrayList<VideoCommentAdapterData>();
        for (int i = 0; i < hotComments.size(); i++) {
            if (i < HOT_PREVIEW_COUNT) {
                piece.add(hotComments.get(i));
            } else {
                break;
            }
        }
        updateHotComments(piece);
    }

    /**
     * Shows the given list in the hot block and sets the fold button. With ten hot comments, a
     * three-item list shows the unfold icon and tag 0, and the full list shows the fold icon and
     * tag 1. With three or fewer, the button is hidden.
     */
    final void updateHotComments(List<VideoCommentAdapterData> list) {
        VideoCommentAdapter adapter = (VideoCommentAdapter) hotCommentContainer.getAdapter();
        adapter.setItems(list);
        hotCommentContainer.notifyDataChanged();
        if (hotComments.size() > HOT_PREVIEW_COUNT) {
            showMoreButton.setVisibility(View.VISIBLE);
            if (list.size() == hotComments.size()) {
                showMoreButton.setImageResource(R.drawable.ic_epgdetail_fold);
                showMoreButton.setContentDescription(getString(R.string.detail_info_group_collapse));
                showMoreButton.setTag(1);
            } else {
                showMoreButton.setImageResource(R.drawable.ic_epgdetail_unfold);
                showMoreButton.setContentDescription(getString(R.string.detail_info_group_expand));
                showMoreButton.setTag(0);
            }
        } else {
            showMoreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows every stored hot comment, which updateHotComments treats as the expanded state.
     */
    private void refreshHotList() {
        updateHotComments(hotComments);
    }
}
