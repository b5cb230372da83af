/*
 * Shows a program's hot and latest comment lists in one pull-to-refresh scroll view, with like
 * toggles, replies and a comment input bar. refreshData (on each resume), onRefresh and
 * onSendComment all go through loadComments, which starts one hot and one latest query on
 * EpgCommentManager. The query callbacks fill hotComments and latestComments, feed the two
 * adapters and rebuild the containers. onLoadMore appends further latest pages using pageIndex.
 * Both loaded flags must be set before the loading spinner hides, and onAgreeToggled relies on
 * each list's indices matching its container's child views.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.event.ActionEvents.CommentActionEvent;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.PullLoadMoreScrollView;
import com.xiaomi.mitv.phone.remotecontroller.epg.CommentInputHelper;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgCommentManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.adapter.EPGAdapterViewContainer;
import com.xiaomi.mitv.phone.remotecontroller.epg.adapter.EPGProgramCommentAdapter;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.EPGProgramComment;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGProgramCommentItem;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.ProgressView;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public final class EpgCommentFragment extends BaseEpgDetailFragment
        implements PullLoadMoreScrollView.OnLoadMoreListener
        , PullLoadMoreScrollView.OnRefreshListener
        , EPGProgramCommentAdapter.OnCommentActionListener
        , CommentInputHelper.CommentHelperListener {

    /**
     * The running hot and latest queries, kept so that a new load or onStop can cancel them.
     */
    private AsyncTask hotCommentsTask;
    private AsyncTask latestCommentsTask;
    /** The comment queries' callbacks, kept while the tab lives: the queries' tasks hold them weakly. */
    private EpgManager.OnDataUpdated hotCallback, latestCallback, moreCallback;
    PullLoadMoreScrollView pullScrollView;
    ScrollView scrollView;
    TextView hotCommentTitle;
    TextView latestCommentTitle;
    EPGProgramCommentAdapter hotCommentAdapter;
    EPGProgramCommentAdapter latestCommentAdapter;
    EPGAdapterViewContainer hotCommentContainer;
    EPGAdapterViewContainer latestCommentContainer;
    View moreHotCollapseGroup;
    ImageView moreHotCollapseIcon;
    CommentInputHelper commentPresenter;
    /**
     * While true the hot list shows at most three comments; the expand/collapse group flips it.
     */
    boolean hotCommentsCollapsed = true;
    /**
     * Each flag is set by the first result of any kind and never cleared, so later refreshes keep
     * the spinner hidden.
     */
    boolean hotCommentsLoaded = false;
    boolean latestCommentsLoaded = false;
    RelativeLayout loadingLayout;
    private ProgressView loadingView;
    /**
     * Latest-comments page last requested: refreshData and onRefresh reset it to 1, and onLoadMore
     * raises it before each fetch, so the first load-more asks for page 2.
     */
    private int pageIndex = 1;
    /**
     * The models behind the containers' rows; onAgreeToggled maps an index in these lists to the
     * child view at the same index.
     */
    List<EPGProgramComment> hotComments = new ArrayList<>();
    List<EPGProgramComment> latestComments = new ArrayList<>();

    @Override
    protected final int getLayoutId() {
        return R.layout.epg_detail_comment;
    }

    @Override
    public final void onCommentClick(EPGProgramComment comment) {
        this.commentPresenter.showReplyTo(comment);
    }

    @Override
    public final void onAgreeToggled(EPGProgramComment comment, boolean agree) {
        // Looks up the toggled comment by id, ignoring case, first in hotComments and then in
        // latestComments. Copies already in the requested state are skipped, so a repeated toggle
        // changes nothing.
        EPGProgramComment model = null;
        EPGProgramCommentItem item = null;
        int i = 0;
        while (i < hotComments.size()) {
            EPGProgramComment c = hotComments.get(i);
            if (c._id.equalsIgnoreCase(comment._id) && c.current_user_agreed != agree) {
                item = (EPGProgramCommentItem) hotCommentContainer.getChildAt(i);
                model = c;
                break;
            }
            i++;
        }

        if (item == null && model == null) {
            i = 0;
            while (i < latestComments.size()) {
                EPGProgramComment c = latestComments.get(i);
                if (c._id.equalsIgnoreCase(comment._id) && c.current_user_agreed != agree) {
                    item = (EPGProgramCommentItem) latestCommentContainer.getChildAt(i);
                    model = c;
                    break;
                }
                i++;
            }
        }

        if (item != null) {
            ImageView icon = (ImageView) item.findViewById(R.id.agree_icon);
            TextView cntView = (TextView) item.findViewById(R.id.agree_count);
            // The count text is written from the old value before the model changes: with
            // agree_count 5, liking shows 6 and stores 6.
            if (agree) {
                icon.setImageResource(R.drawable.ic_epgdetail_good_focus);
                icon.setContentDescription(icon.getResources().getString(R.string.comment_liked));
                cntView.setVisibility(View.VISIBLE);
                cntView.setText(Integer.toString(model.agree_count + 1));

                model.current_user_agreed = true;
                ++model.agree_count;
            } else {
                icon.setImageResource(R.drawable.ic_epgdetail_good_normal);
                icon.setContentDescription(icon.getResources().getString(R.string.comment_like));
                // Unliking from a count of 1 hides the count view and stores 0; the text is still
                // set to the count minus one.
                if (model.agree_count <= 1) {
                    cntView.setVisibility(View.GONE);
                }
                cntView.setText(Integer.toString(model.agree_count - 1));

                model.current_user_agreed = false;
                --model.agree_count;
            }

        } else if (model != null) {
            if (agree) {
                model.current_user_agreed = true;
                ++model.agree_count;
            } else {
                model.current_user_agreed = false;
                --model.agree_count;
            }
        }

    }

    @Override
    public final void onSendComment(String comment, String pid) {
        // Reloads both lists with reload set, then after 500 ms scrolls past the hot list: a hot
        // container measuring 600 px gives a scroll to y 725.
        this.loadComments(true, null);

        this.scrollView.postDelayed(
                () -> {
                    final View v = latestCommentContainer.getChildAt(0);
                    scrollView.scrollTo(0, hotCommentContainer.getMeasuredHeight() + 125);
                }, 500);
    }


    public final void setLoadingVisible(boolean visible) {
        if (visible) {
            // isShown also checks the ancestors, so VISIBLE is set again whenever the view or one
            // of its parents is hidden.
            if (!this.loadingView.isShown()) {
                this.loadingView.setVisibility(View.VISIBLE);
            }
        } else {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void initViews() {
        // Wires refresh and load-more to this fragment; this runs only once per instance, from the
        // base class's first onCreateView.
        pullScrollView = (PullLoadMoreScrollView) rootView.findViewById(R.id.pull_loadmore_view);
        pullScrollView.setOnRefreshListener(this);
        pullScrollView.setOnLoadMoreListener(this);
        pullScrollView.resetLoadMoreOffset();
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);

        hotCommentTitle = (TextView) this.rootView.findViewById(R.id.hot_comment_list_title);
        hotCommentAdapter = new EPGProgramCommentAdapter(this.activity);
        hotCommentAdapter.listener = this;
        // The hot list hides the reply group; the latest adapter keeps its default.
        hotCommentAdapter.showReplyGroup = false;
        hotCommentContainer = (EPGAdapterViewContainer) this.rootView.findViewById(R.id.hot_comment_list);
        hotCommentContainer.setAdapter(this.hotCommentAdapter);

        moreHotCollapseGroup = this.rootView.findViewById(R.id.more_hot_comment_collapse_group);
        moreHotCollapseIcon = (ImageView) this.rootView.findViewById(R.id.more_hot_comment_collapse_icon);
        // Toggles the hot list between all of hotComments and its first three, swapping the
        // fold/unfold icon and its spoken description to match; toggleHotComments does the same.
        moreHotCollapseGroup.setOnClickListener(
                (View v) -> {
                    if (hotCommentsCollapsed) {
                        this.hotCommentAdapter.getCount();
                        this.hotCommentAdapter.updateComments(this.hotComments, activity.program._id, activity.eventId);
                        hotCommentContainer.populateViews();
                        moreHotCollapseIcon.setImageResource(R.drawable.ic_epgdetail_fold);
                        moreHotCollapseIcon.setContentDescription(moreHotCollapseIcon.getResources().getString(R.string.detail_info_group_collapse));
                        hotCommentsCollapsed = false;
                    } else {
                        // collapsed state shows only the first three hot comments
                        List<EPGProgramComment> comments = new ArrayList();
                        for (int i = 0; i < 3 && i < hotComments.size(); ++i) {
                            comments.add(hotComments.get(i));
                        }
                        this.hotCommentAdapter.updateComments(comments, activity.program._id, activity.eventId);
                        hotCommentContainer.populateViews();
                        moreHotCollapseIcon.setImageResource(R.drawable.ic_epgdetail_unfold);
                        moreHotCollapseIcon.setContentDescription(moreHotCollapseIcon.getResources().getString(R.string.detail_info_group_expand));
                        hotCommentsCollapsed = true;
                    }
                }
        );

        latestCommentTitle = (TextView) this.rootView.findViewById(R.id.latest_comment_list_title);
        latestCommentAdapter = new EPGProgramCommentAdapter(this.activity);
        latestCommentAdapter.listener = this;
        latestCommentContainer = (EPGAdapterViewContainer) this.rootView.findViewById(R.id.latest_comment_list);
        latestCommentContainer.setAdapter(latestCommentAdapter);

        // loadingView is added last to the root and also handed to CommentInputHelper, whose send
        // click runs retryClickListener.
        loadingView = new ProgressView(activity);
        loadingView.setVisibility(View.GONE);
        ((ViewGroup) rootView).addView(loadingView); // the comment input bar, below the lists
        commentPresenter = new CommentInputHelper(loadingView);
        commentPresenter.listener = this;
        commentPresenter.setOnSendClickListener(retryClickListener);

        // The full-area spinner shown until both lists have loaded. Its animation starts at once,
        // and refreshData and the load callbacks only switch the container's visibility.
        loadingLayout = (RelativeLayout) this.rootView.findViewById(R.id.loading_view);
        IconTextLoadingView tv = new IconTextLoadingView(activity.getApplicationContext());
        tv.setLoadingResources(R.drawable.loading_inner, R.drawable.loading_outer);
        tv.setCallBack(null);
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv.setLayoutParams(loadingLayoutParams);
        loadingLayout.addView(tv);
        tv.showLoading();
    }

    @Override
    protected final void refreshData() {
        // Title and poster are copied into both adapters on every resume, before reloading, so
        // they follow activity.program.
        hotCommentAdapter.sourceName = activity.program.title;
        hotCommentAdapter.entrySource = activity.program.poster;
        latestCommentAdapter.sourceName = activity.program.title;
        latestCommentAdapter.entrySource = activity.program.poster;

        if (hotCommentsLoaded && latestCommentsLoaded) {
            loadingLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        // Each resume restarts paging at 1 and loads without reload set, unlike pull-to-refresh
        // and sending.
        pageIndex = 1;
        loadComments(false, null);
    }

    @Override
    public final void onRefresh() {
        pageIndex = 1;
        // Only the latest query gets this callback, so the pull indicator stops when the latest
        // list answers, whether the result is null or not.
        loadComments(true, () -> pullScrollView.finishRefresh());
    }

    @Override
    public final void onLoadMore() {
        // Raised before the fetch and kept even if that page comes back empty.
        ++pageIndex;
        EpgCommentManager.getInstance().fetchProgramLatest(activity.program._id, activity.eventId, pageIndex, false, moreCallback = (Object result) -> {
            // A null or empty page only stops the load-more indicator.
            if (result == null || ((List) result).size() <= 0) {
                pullScrollView.finishLoadMore();
            } else {
                latestComments = (List) result;
                // The adapter appends the page, and latestComments is then pointed at the
                // adapter's combined list so its indices match the container's rows again. The
                // title count comes from the new page's first item.
                latestCommentAdapter.loadMoreComments(latestComments);
                latestCommentContainer.populateViews();
                latestComments = latestCommentAdapter.comments;
                latestCommentTitle.setText(getResources().getString(R.string.epg_latest_comment_list_title, ((EPGProgramComment) ((List) result).get(0)).count));
                pullScrollView.finishLoadMore();
            }
        });
    }

    @Override
    public final void onLoginRequired() {
        // Called through one of the listener interfaces; it hands 60001 and the activity to
        // UiUtils.startWxEntry.
        UiUtils.startWxEntry(60001, activity);
    }

    private final void loadComments(boolean reload, final FinishCallback callback) {
        // Any query still running from an earlier load is cancelled before its replacement starts,
        // here and for the latest list below.
        if (hotCommentsTask != null) {
            hotCommentsTask.cancel(true);
        }

        // Each callback lambda is stored in a field as well as passed, which keeps it reachable
        // while its task runs. The hot result never gets the FinishCallback.
        hotCommentsTask = EpgCommentManager.getInstance().queryProgramHotComments(activity.program._id, activity.eventId, reload, hotCallback = (Object result) -> {
            onHotCommentsLoaded(null, result);
        });

        if (latestCommentsTask != null) {
            latestCommentsTask.cancel(true);
        }

        latestCommentsTask = EpgCommentManager.getInstance().fetchProgramLatest(activity.program._id, activity.eventId, 1, reload, latestCallback = (Object result) -> {
            onLatestCommentsLoaded(callback, result);
        });
        // An analytics event with action "publish" and the program title is sent on every load,
        // including resume and pull-to-refresh.
        Analytics2.dispatch(new CommentActionEvent("publish", activity.program.title));
    }

    /**
     * Sets its flag and hides the spinner if the latest list is in too. A null result leaves the
     * hot views as they were. Otherwise the hot section hides when empty and shows the expand
     * group only above three comments: with 5 comments and hotCommentsCollapsed true, the adapter
     * gets the first 3 and the group is visible.
     */
    private final void onHotCommentsLoaded(final FinishCallback callback, Object result) {
        hotCommentsLoaded = true;
        if (hotCommentsLoaded && latestCommentsLoaded) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (result == null) {
            if (callback != null) {
                callback.onFinished();
            }
        } else {
            hotComments = (List) result;
            if (hotComments.size() == 0) {
                hotCommentContainer.setVisibility(View.GONE);
                hotCommentTitle.setVisibility(View.GONE);
                moreHotCollapseGroup.setVisibility(View.GONE);
            } else {
                hotCommentContainer.setVisibility(View.VISIBLE);
                hotCommentTitle.setVisibility(View.VISIBLE);
                if (hotComments.size() > 3) {
                    moreHotCollapseGroup.setVisibility(View.VISIBLE);
                } else {
                    moreHotCollapseGroup.setVisibility(View.GONE);
                }
            }
            if (hotCommentsCollapsed) {
                List<EPGProgramComment> comments = new ArrayList();
                for (int i = 0; i < 3 && i < hotComments.size(); ++i) {
                    comments.add(hotComments.get(i));
                }
                this.hotCommentAdapter.updateComments(comments, activity.program._id, activity.eventId);
            } else {
                this.hotCommentAdapter.updateComments(hotComments, activity.program._id, activity.eventId);
            }
            hotCommentContainer.populateViews();
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    /**
     * A null result leaves the latest list unchanged. Otherwise the list replaces latestComments,
     * and the title takes the count field of the first comment, or 0 for an empty list. If the
     * first item's count is 42, the title shows 42 however many rows came back.
     */
    private final void onLatestCommentsLoaded(final FinishCallback callback, Object result) {
        latestCommentsLoaded = true;
        if (hotCommentsLoaded && latestCommentsLoaded) {
            loadingLayout.setVisibility(View.GONE);
        }

        if (result == null) {
            if (callback != null) {
                callback.onFinished();
            }
        } else {
            latestComments = (List) result;
            this.latestCommentAdapter.updateComments(latestComments, activity.program._id, activity.eventId);
            if (((List) result).size() > 0) {
                latestCommentTitle.setText(getResources().getString(R.string.epg_latest_comment_list_title, ((EPGProgramComment) ((List) result).get(0)).count));
            } else {
                latestCommentTitle.setText(getResources().getString(R.string.epg_latest_comment_list_title, 0));
            }
            latestCommentContainer.populateViews();
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Cancels both queries; the next onResume starts fresh ones through refreshData. A
        // load-more query is not tracked here.
        if (hotCommentsTask != null) {
            hotCommentsTask.cancel(true);
        }
        if (latestCommentsTask != null) {
            latestCommentsTask.cancel(true);
        }
    }

    /**
     * Same expand/collapse logic as the click handler on moreHotCollapseGroup.
     */
    private final void toggleHotComments() {
        if (hotCommentsCollapsed) {
            this.hotCommentAdapter.getCount();
            this.hotCommentAdapter.updateComments(this.hotComments, activity.program._id, activity.eventId);
            hotCommentContainer.populateViews();
            moreHotCollapseIcon.setImageResource(R.drawable.ic_epgdetail_fold);
            moreHotCollapseIcon.setContentDescription(moreHotCollapseIcon.getResources().getString(R.string.detail_info_group_collapse));
            hotCommentsCollapsed = false;
        } else {
            List<EPGProgramComment> comments = new ArrayList();
            for (int i = 0; i < 3 && i < hotComments.size(); ++i) {
                comments.add(hotComments.get(i));
            }
            this.hotCommentAdapter.updateComments(comments, activity.program._id, activity.eventId);
            hotCommentContainer.populateViews();
            moreHotCollapseIcon.setImageResource(R.drawable.ic_epgdetail_unfold);
            moreHotCollapseIcon.setContentDescription(moreHotCollapseIcon.getResources().getString(R.string.detail_info_group_expand));
            hotCommentsCollapsed = true;
        }
    }

    /**
     * Sends the input bar's comment with the current program's id, event id, title and poster,
     * exactly as retryClickListener does.
     */
    private final void reloadComments() {
        this.commentPresenter.sendComment(activity.program._id, activity.eventId, activity.program.title, activity.program.poster);
    }

    /**
     * Scrolls to 125 px below the hot list's measured height, the same step onSendComment runs
     * after its delay.
     */
    private final void scrollToLatestComments() {
        final View v = latestCommentContainer.getChildAt(0);
        this.scrollView.scrollTo(0, hotCommentContainer.getMeasuredHeight() + 125);
    }


    /**
     * Stops the pull-to-refresh indicator, as the callback built in onRefresh does.
     */
    private final void stopRefreshing() {
        this.pullScrollView.finishRefresh();
    }

    /**
     * Run after a load finishes, whether or not it returned data; loadComments hands it only to
     * the latest-comments callback.
     */
    public interface FinishCallback {
        void onFinished();
    }

    /**
     * Set as the input helper's send click listener in initViews. It sends the typed comment with
     * the current program's id, event id, title and poster.
     */
    private View.OnClickListener retryClickListener = (View v) -> {
        commentPresenter.sendComment(activity.program._id, activity.eventId, activity.program.title, activity.program.poster);
    };
}
