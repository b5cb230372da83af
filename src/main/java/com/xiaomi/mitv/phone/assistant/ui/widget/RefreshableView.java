/*
 * Pull-to-refresh container: a vertical LinearLayout with an inflated header at index 0 and a
 * ListView that must be its second child. The first layout hides the header with a negative top
 * margin equal to its height and starts listening to the list's touches. Dragging down while the
 * list sits at its top pulls the header in at half the finger distance. On release, one AsyncTask
 * scrolls the margin to 0 and calls OnRefreshListener, or another scrolls it back to hidden.
 * completeRefresh stores the time in SharedPreferences under "updated_at" plus updateId and hides
 * the header.
 */
package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

/**
 * 下拉刷新控件，包含头部view和listview
 * 利用sharedpreference保存更新时间的值，超过1小时显示小时，超过1天显示天，超过一年的时间都显示xx年前更新
 *
 * 更新时间保存的key为 updated_at 加上 updateId
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {
    public static final int        STATE_PULL      = 0;

    public static final int        STATE_RELEASE   = 1;

    public static final int        STATE_REFRESHING = 2;

    public static final int        STATE_DONE      = 3;

    /**
     * Pixels added to the header's top margin per animation frame, with frames 10 ms apart. It is
     * negative, so each frame moves the header up.
     */
    public static final int        SCROLL_STEP     = -20;

    public static final long       ONE_MINUTE      = 60 * 1000;

    public static final long       ONE_HOUR        = 60 * 60 * 1000;

    public static final long       ONE_DAY         = 24 * 60 * 60 * 1000;

    /**
     * A month is fixed at 30 days and a year at 360 days. ONE_MONTH is 2,592,000,000, which is
     * past the int maximum, so the L suffix is needed to keep both products in long arithmetic.
     */
    public static final long       ONE_MONTH       = 30L * 24 * 60 * 60 * 1000;

    public static final long       ONE_YEAR        = 12L * 30 * 24 * 60 * 60 * 1000;

    /**
     * Suffix of the preference key, so the default -1 gives the key "updated_at-1". Different ids
     * keep separate update times.
     */
    public int                     updateId        = -1;

    private static final String    UPDATED_AT_KEY  = "updated_at";

    private long                   lastUpdateTime;

    private SharedPreferences      prefs;

    private MarginLayoutParams     headerParams;

    private View                   headerView;

    public OnRefreshListener       refreshListener;

    private ImageView              arrowView;

    private ProgressBar            progressBar;

    private TextView               descriptionView;

    private TextView               updatedAtView;

    /**
     * Negative header height, for example -150 for a 150 px header. It is set once in onLayout and
     * is the margin at which the header is fully hidden.
     */
    private int                    hiddenTopMargin;

    /**
     * Raw screen Y where the current drag started; the move distance is measured from it.
     */
    private float                  touchStartY;

    private int                    touchSlop;

    /**
     * Guards the one-time setup in onLayout.
     */
    private boolean                   laidOut;

    /**
     * True while the list is empty or its first item is flush with the top. It is recomputed on
     * every touch.
     */
    private boolean                   ableToPull;

    private int                    state = STATE_DONE;

    /**
     * State last shown in the header. updateHeaderState redraws only when state differs from it,
     * and only onTouch advances it.
     */
    private int                    lastState = state;

    private ListView               listView;

    // 异步任务类，把headerView滚动到顶部并开始刷新
    final class RefreshTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (headerParams == null)
                return null;

            // Steps the margin toward 0 by 20 px every 10 ms. From 50 it publishes 30 and 10, then
            // -10 ends the loop.
            int topPadding = headerParams.topMargin;
            while (true) {
                topPadding = topPadding + SCROLL_STEP;
                if (topPadding <= 0) {
                    break;
                }
                publishProgress(topPadding);
                sleep(10);
            }

            // 下拉完成
            state = STATE_REFRESHING;
            // Lands the header exactly at margin 0. Because state is now STATE_REFRESHING,
            // onProgressUpdate switches the header to the progress bar.
            publishProgress(0);

            if (refreshListener != null) {
                // onRefresh runs on the AsyncTask worker thread, not the UI thread, so the
                // listener has to post any view changes itself.
                refreshListener.onRefresh();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... topPadding) {
            if (headerParams == null)
                return;

            // Runs on the UI thread, which is why header views and layout params are changed here
            // and not in doInBackground.
            updateHeaderState();
            headerParams.topMargin = topPadding[0];
            headerView.setLayoutParams(headerParams);
        }
    }

    /**
     * Scrolls the header back up to hiddenTopMargin and then marks the cycle done.
     */
    final class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            if (headerParams == null)
                return 0;

            // From margin 0 with a -150 hidden margin, this publishes -20 through -140 and stops
            // at -160; onPostExecute then snaps the margin to exactly -150.
            int topPadding = headerParams.topMargin;
            while (true) {
                topPadding = topPadding + SCROLL_STEP;
                if (topPadding <= hiddenTopMargin) {
                    break;
                }
                publishProgress(topPadding);
                sleep(10);
                
            }
            return hiddenTopMargin;
        }

        @Override
        protected void onPostExecute(Integer topPadding) {
            if (headerParams == null)
                return;

            headerParams.topMargin = hiddenTopMargin; // also when the header was first laid out after the task began
            headerView.setLayoutParams(headerParams);
            // State returns to DONE only after the animation, so a touch during it still sees the
            // earlier state.
            state = STATE_DONE;
        }

        @Override
        protected void onProgressUpdate(Integer... topPadding) {
            if (headerParams == null)
                return;

            headerParams.topMargin = topPadding[0];
            headerView.setLayoutParams(headerParams);
        }
    }

    /**
     * Blocks the calling thread and is called only from doInBackground, so the UI thread does not
     * sleep. An interrupt is printed and the caller's loop carries on.
     */
    private static void sleep(int milliSeconds) {
        try {
            Thread.sleep(milliSeconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // 更新header view里面的箭头和文字
    private void updateHeaderState() {
        // Nothing is redrawn while the state is unchanged, which keeps the arrow animation from
        // restarting on every move event. STATE_DONE matches no branch, so for it only the time
        // text is refreshed.
        if (lastState != state) {
            if (state == STATE_PULL) {
                descriptionView.setText(getResources().getString(R.string.pull_to_refresh));
                arrowView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                rotateArrow();
            } else if (state == STATE_RELEASE) {
                descriptionView.setText(getResources().getString(R.string.release_to_refresh));
                arrowView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                rotateArrow();
            } else if (state == STATE_REFRESHING) {
                descriptionView.setText(getResources().getString(R.string.refreshing));
                progressBar.setVisibility(View.VISIBLE);
                arrowView.clearAnimation();
                arrowView.setVisibility(View.GONE);
            }

            updateTimeText();
        }

    }

    // 旋转箭头
    private void rotateArrow() {
        float pivotX = arrowView.getWidth() / 2f;
        float pivotY = arrowView.getHeight() / 2f;
        float fromDegrees = 0f;
        float toDegrees = 0f;
        // Pulling turns the arrow from 180° to 360° and release turns it from 0° to 180°, about
        // its centre. setFillAfter keeps the end angle after the 100 ms run.
        if (state == STATE_PULL) {
            fromDegrees = 180f;
            toDegrees = 360f;
        } else if (state == STATE_RELEASE) {
            fromDegrees = 0f;
            toDegrees = 180f;
        }
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        animation.setDuration(100);
        animation.setFillAfter(true);
        arrowView.startAnimation(animation);
    }

    /**
     * 更改更新文字
     */
    private void updateTimeText() {
        // 获取上次更新的时间
        lastUpdateTime = prefs.getLong(UPDATED_AT_KEY + updateId, -1);
        long currentTime = System.currentTimeMillis();
        long timePassed = currentTime - lastUpdateTime;
        // 如果标识为-1 表示从来没有更新过
        String timeIntervalString;
        // getLong returns the -1 default when the key is missing, so a list that was never
        // refreshed shows not_updated_yet. A stored time later than now shows time_error.
        if (lastUpdateTime == -1) {
            timeIntervalString = getResources().getString(R.string.not_updated_yet);
        } else if (timePassed < 0) {
            timeIntervalString = getResources().getString(R.string.time_error);
        } else if (timePassed < ONE_MINUTE) {
            timeIntervalString = getResources().getString(R.string.updated_just_now);
        } else if (timePassed < ONE_HOUR) {
            // Each bucket truncates by its largest unit. For example, 9,000,000 ms (2.5 hours)
            // falls in the hour bucket, 9,000,000 / ONE_HOUR gives 2, and "2小时" is put into the
            // updated_at format string.
            long minutesPassed = timePassed / ONE_MINUTE;
            String minutesPassedString = minutesPassed + "分钟";
            timeIntervalString = String.format(getResources().getString(R.string.updated_at), minutesPassedString);
        } else if (timePassed < ONE_DAY) {
            long hoursPassed = timePassed / ONE_HOUR;
            String hoursPassedString = hoursPassed + "小时";
            timeIntervalString = String.format(getResources().getString(R.string.updated_at), hoursPassedString);
        } else if (timePassed < ONE_MONTH) {
            long daysPassed = timePassed / ONE_DAY;
            String daysPassedString = daysPassed + "天";
            timeIntervalString = String.format(getResources().getString(R.string.updated_at), daysPassedString);
        } else if (timePassed < ONE_YEAR) {
            long monthsPassed = timePassed / ONE_MONTH;
            String monthPassedString = monthsPassed + "个月";
            timeIntervalString = String.format(getResources().getString(R.string.updated_at), monthPassedString);
        } else {
            long yearsPassed = timePassed / ONE_YEAR;
            String yearsPassedString = yearsPassed + "年";
            timeIntervalString = String.format(getResources().getString(R.string.updated_at), yearsPassedString);
        }

        updatedAtView.setText(timeIntervalString);
    }

    /**
     * 判断是否可以下拉刷新，只有第一项显示在顶部的时候才行
     */
    private void setIsAbleToPull(MotionEvent event) {
        // An empty list with no child views always allows pulling.
        View firstChild = listView.getChildAt(0);
        if (firstChild != null) {
            // 表示第一项已经显示的情况
            int firstVisiblePos = listView.getFirstVisiblePosition();
            if (firstVisiblePos == 0 && firstChild.getTop() == 0) {
                // When pulling first becomes possible, the drag origin is reset, so distance is
                // measured from where the list reached its top and not from the finger-down point.
                if (!ableToPull) {
                    touchStartY = event.getRawY();
                }
                ableToPull = true;
            } else {
                // 已经滚动了的情况下，我们隐藏headerview，并且不再touch
                if (headerParams.topMargin != hiddenTopMargin) {
                    headerParams.topMargin = hiddenTopMargin;
                    headerView.setLayoutParams(headerParams);
                }
                // 禁止下拉
                ableToPull = false;
            }
        } else {
            ableToPull = true;
        }
    }

    // 注册listener和id
    private void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        // Fixes the key suffix to 0, so the times for this list are kept under "updated_at0".
        updateId = 0;
    }

    // 完成刷新操作，显示刷新时间，并隐藏headerView
    public final void completeRefresh() {
        state = STATE_DONE;
        // commit writes before returning, so the new time is stored before the hide animation
        // starts. updateTimeText reads it on the next state change.
        prefs.edit().putLong(UPDATED_AT_KEY + updateId, System.currentTimeMillis()).commit();
        new HideHeaderTask().execute();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Setup runs only on the first layout whose bounds changed. Later layouts keep whatever
        // margin the touch code sets.
        if (changed && !laidOut) {
            // The header's height is known only after layout, which is why this setup is here and
            // not in the constructor.
            hiddenTopMargin = -headerView.getHeight();
            headerParams = (MarginLayoutParams) headerView.getLayoutParams();
            headerParams.topMargin = hiddenTopMargin;
            // Measured and laid out again at once with the header hidden: a layout asked for during this one
            // is lost, and none may follow (a list filled before the first layout).
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            super.onLayout(changed, left, top, right, bottom);
            // Index 1 because the constructor inserted the header at index 0. A second child that
            // is not a ListView throws ClassCastException.
            listView = (ListView) getChildAt(1);// 第一个是headerview
            listView.setOnTouchListener(this);
            laidOut = true;
        }
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent. addView below attaches it as child 0, ahead of the children
        // added from XML after construction.
        headerView = inflater.inflate(R.layout.pull_to_refresh, null, true);
        progressBar = (ProgressBar) headerView.findViewById(R.id.progress_bar);
        arrowView = (ImageView) headerView.findViewById(R.id.arrow);
        descriptionView = (TextView) headerView.findViewById(R.id.description);
        updatedAtView = (TextView) headerView.findViewById(R.id.updated_at);
        // Minimum move, in pixels, before a drag moves the header.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 更新保存的时间信息
        updateTimeText();
        // 设置方向
        setOrientation(VERTICAL);
        addView(headerView, 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the event, so the ListView does not scroll while the header is
        // being pulled.
        boolean touched = false;
        setIsAbleToPull(event);
        // 可以下拉的时候
        if (ableToPull) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentTouchY = event.getRawY();
                // touchSlop最小滑动的距离（可调整滑动的灵敏度）
                int distance = (int) (currentTouchY - touchStartY);
                // Ignores moves shorter than touchSlop, and upward moves while the header is
                // already fully hidden.
                if ((distance <= 0 && headerParams.topMargin <= hiddenTopMargin) || distance < touchSlop) {
                    return touched;
                }
                if (state != STATE_REFRESHING) {
                    // The state is chosen from the margin before this move applies, so it lags one
                    // event. With hiddenTopMargin -150, a 400 px drag sets the margin to 400/2 -
                    // 150 = 50, and only the next move sees 50 > 0 and becomes STATE_RELEASE.
                    if (headerParams.topMargin > 0) {
                        state = STATE_RELEASE;
                    } else {
                        state = STATE_PULL;
                    }

                    // The header follows at half the finger distance; 200 px of drag with a -150
                    // hidden margin gives -50.
                    headerParams.topMargin = (distance / 2) + hiddenTopMargin;
                    headerView.setLayoutParams(headerParams);
                }
                break;
            default:
                // Any other action, such as UP or CANCEL, ends the drag. Past the top it
                // refreshes; otherwise the header slides back.
                if (state == STATE_RELEASE) {
                    new RefreshTask().execute();
                } else if (state == STATE_PULL) {
                    new HideHeaderTask().execute();
                }
                break;
            }

            // While pulling or released, pressed and focus are cleared from the list so no item
            // stays highlighted under the drag.
            if (state == STATE_PULL || state == STATE_RELEASE) {
                updateHeaderState();
                // 下拉或释放状态时，不把touch传递给ListView
                listView.setPressed(false);
                listView.setFocusable(false);
                listView.setFocusableInTouchMode(false);
                lastState = state;
                touched = true;
            }
        }
        return touched;
    }

    /**
     * Called from RefreshTask's worker thread once the header reaches the top. While refreshing,
     * only scrolling the list away from its top or calling completeRefresh hides the header.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }
}
