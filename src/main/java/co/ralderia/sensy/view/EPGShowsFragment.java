/*
 * Shows the on-air programme guide in a RecyclerView and keeps it current. onCreateView builds the
 * themed layout and wires the adapter, the voice and remote buttons and swipe-to-refresh. It then
 * requests on-air data and starts a two-minute timer that repeats the request while the fragment
 * is resumed. updateOnAir calls the backend through a rate limit whose timestamp is static, so
 * every instance of the fragment shares it. A success turns the results into OnAirItem lists for
 * the adapter and refreshes recents; a failure retries once and then shows an error. onPause and
 * onResume toggle the flag that the timer checks.
 */
package co.ralderia.sensy.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.ralderia.sensy.Backend;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.PicassoUtils;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.Callback;
import co.ralderia.sensy.api.RetrofitError;
import co.ralderia.sensy.api.data.EPGOnAirItem;
import co.ralderia.sensy.api.data.EPGOnAirResult;
import co.ralderia.sensy.data.ACRemote;
import co.ralderia.sensy.data.OnAirItem;
import co.ralderia.sensy.data.TvProvider;
import co.ralderia.sensy.infrared.RemoteManager;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class EPGShowsFragment extends Fragment {
    private static final Logger LOGGER;
    static {
        LOGGER = new Logger(EPGShowsFragment.class.getName());
    }
    /**
     * The limit is checked only when updateOnAir gets firstRequest true, so the automatic retry
     * after a failure is never held back by it.
     */
    private static final int UPDATE_RATE_LIMIT_ON_AIR = 5000; //Ratelimit on-air api requests to once every 5s
    /**
     * Starts far in the past so the first request after process start passes the limit:
     * uptimeMillis is never below -100000000000 + 5000.
     */
    private static long lastUpdatedOnAir = -100000000000L;
    EPGPagerAdapter parentAdapter;
    private Activity activity;
    private EPGShowsAdapter adapter;
    public PoliteSwipeRefreshLayout onAirSwipeRefresh;
    private Timer updateTimer;
    View voiceButtonView;
    View remoteButtonView;
    View view;
    /**
     * Counts failed attempts since the last good response; failure retries only while this is 0 or
     * less, so each run of failures gets at most one automatic retry.
     */
    int onAirRetries = 0;
    RecyclerView.RecycledViewPool recycledViewPool;
    RecyclerView recyclerView;
    RelativeLayout setProviderView;
    /**
     * Bound to the looper of the thread that creates the fragment; timer ticks post through it so
     * updates leave the Timer's own thread.
     */
    final Handler timerHandler = new Handler();

    /**
     * The only place parentAdapter is set; the swipe-refresh listener calls into it.
     */
    public static EPGShowsFragment newInstance(EPGPagerAdapter adapter) {
        EPGShowsFragment fragment = new EPGShowsFragment();
        fragment.parentAdapter = adapter;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the SDK theme layered over the host activity's theme, so the layout's
        // styles come from R.style.SDKTheme.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.SDKTheme);
        LayoutInflater layoutInflater = inflater.cloneInContext(contextThemeWrapper);
        this.view = layoutInflater.inflate( R.layout.epg_shows_fragment, container, false);
        // A retained instance keeps its fields, including updateTimer, across configuration
        // changes while onCreateView runs again; this is why an existing timer is cancelled before
        // a new one is made.
        setRetainInstance(true);

        TvProvider tvProvider = RemoteManager.getTvProvider();
        ACRemote acRemote = RemoteManager.getAcRemote();
        // If either remote is missing, both are reloaded from the user account.
        if (tvProvider == null || acRemote == null) {
            RemoteManager.restoreRemotesFromUserAccount();
        }

        view.setLayoutParams( new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        ScrollListener listener = new ScrollListener(PicassoUtils.getPicasso());
        recyclerView = (RecyclerView) view.findViewById(R.id.content);
        recyclerView.setLayoutParams(new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT));

        recycledViewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(recycledViewPool);
        // The same listener goes to the adapter below, which also shares this recycled view pool.
        recyclerView.setOnScrollListener(listener);

        //Setup RecyclerView with Adapter
        LockingGridLayoutManager layoutManager = new LockingGridLayoutManager(getActivity(), 1);
        adapter = new EPGShowsAdapter(activity, this, recycledViewPool, listener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        voiceButtonView = view.findViewById(R.id.voice_action_fab);
        voiceButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteManager.onVoiceButtonClicked();
            }
        });

        // Posting to the button runs the tint change on the UI thread whatever thread sends the
        // notification; setBackgroundTintList needs API 21, so older devices keep one colour.
        RemoteManager.setMicStateChangeListener(new RemoteManager.MicStateChangeListener() {
            @Override
            public void notifyMicOff() {
                voiceButtonView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            voiceButtonView.setBackgroundTintList(ColorStateList.valueOf(voiceButtonView.getResources().getColor(R.color.fab_blue_alt)));
                    }
                });
            }

            @Override
            public void notifyMicOn() {
                voiceButtonView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            voiceButtonView.setBackgroundTintList(ColorStateList.valueOf(voiceButtonView.getResources().getColor(R.color.fab_green)));
                    }
                });
            }
        });

        // After the wifi remote is evaluated, only local data is refreshed; update(false) makes no
        // network request.
        RemoteManager.setWifiRemoteStageChangeListener(new RemoteManager.WifiRemoteStageChangeListener() {
            @Override
            public void onEvaluateComplete(boolean allPassed) {
                update(false);
            }
        });

        remoteButtonView = view.findViewById(R.id.remote_action_fab);
        remoteButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoteManager.onRemoteButtonClicked();
            }
        });

        //Setup SwipeRefresh
        onAirSwipeRefresh = (PoliteSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        onAirSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is routed through the parent pager adapter with fetchOnAir true rather
                // than calling updateOnAir here directly.
                parentAdapter.update(true);
            }
        });

        //Update OnAir
        updateOnAir(true);

        // Runs on the Timer's background thread, so it only posts work to timerHandler; ticks that
        // arrive while the fragment is paused are counted in outdated instead of fetching.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timerHandler.post(new Runnable() {
                    public void run() {
                        if (hasFragmentResumed) {
                            LOGGER.info("Will update schedule");
                            updateOnAir(true);
                        } else {
                            outdated++;
                        }
                    }
                });
            }
        };

        //Execute every 2 minutes
        if (updateTimer != null) {
            // A retained fragment can still hold the timer from an earlier view; cancelling it
            // stops two timers from running at once.
            updateTimer.cancel();
        }
        updateTimer = new Timer();
        // Period is 2 * 60 * 1000 = 120000 ms. The delay of 0 fires a tick at once, which usually
        // either finds the fragment not yet resumed or falls within 5 s of the call above and is
        // rate-limited.
        updateTimer.schedule(timerTask, 0, 2 * 60 * 1000);

        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled in onDestroy rather than onDestroyView because the retained instance outlives
        // its views.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }
    /**
     * Set only by onPause and onResume; timer ticks fetch only while it is true.
     */
    public boolean hasFragmentResumed;
    private int outdated;
    @Override
    public void onPause() {
        super.onPause();
        hasFragmentResumed = false;
    }
    @Override
    public void onResume() {
        super.onResume();
        hasFragmentResumed = true;
        // Registers this fragment's root view with the SDK as the message view on every resume.
        SensySDK.setMessageView(view);
    }
    public void setError() {
        adapter.setError();
    }
    public void setOnAirResult(EPGOnAirResult result) {
        // result.result must be non-null; the loop below reads it as well.
        LOGGER.info(String.format(Locale.getDefault(), "OnAir Response %d results", result.result.size()));
        List<OnAirItem> items = new ArrayList<>();
        for (EPGOnAirItem item : result.result) {
            OnAirItem onAirItem = OnAirItem.fromEPGOnAirItem(item);
            items.add(onAirItem);
            // Items labelled exactly "For you" are also handed to the SDK as personal
            // recommendations but still stay in the list; displayable must be non-null.
            if (onAirItem.displayable.equals("For you")) {
                SensySDK.setPersonalRecos(onAirItem);
            }
        }
        //Request for On Air screen
        if (adapter != null) {
            // The adapter is null until onCreateView has run, so an earlier result is dropped.
            adapter.setOnAirItems(items);
        }
    }
    /**
     * true starts a rate-limited network fetch; false only rebuilds recents and view types from
     * data already held.
     */
    public void update(boolean fetchOnAir) {
        if (fetchOnAir) {
            updateOnAir(true);
        } else {
            updateRecents();
            if (adapter != null) {
                adapter.updateViewTypes();
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * firstRequest is true for user and timer calls and false for the retry from failure; it is
     * also passed to Backend.getOnAirItems.
     */
    public void updateOnAir(boolean firstRequest) {
        //Handle rate-limiting
        if (firstRequest && SystemClock.uptimeMillis() < lastUpdatedOnAir + UPDATE_RATE_LIMIT_ON_AIR) {
            LOGGER.info("Updating On Air - Rate limited. Exiting");
            return;
        }
        // The timestamp is set before the request, so failed requests still count toward the 5 s
        // limit.
        lastUpdatedOnAir = SystemClock.uptimeMillis();

        LOGGER.info("OnAir Making request");
        Backend.getOnAirItems(new Callback<EPGOnAirResult>() {

            @Override
            public void failure(RetrofitError error) {
                // The refresh spinner is stopped on both outcomes.
                if (EPGShowsFragment.this.onAirSwipeRefresh != null) {
                    EPGShowsFragment.this.onAirSwipeRefresh.setRefreshing(false);
                }
                // When offline, a failure neither retries nor shows an error.
                if (!SensySDK.isOffline) {
                    // Example: the first failure moves onAirRetries from 0 to 1 and retries with
                    // firstRequest false; a second failure sees 1 and shows the error. Only a
                    // success with a non-null response resets it to 0.
                    if (EPGShowsFragment.this.onAirRetries <= 0) {
                        ++onAirRetries;
                        updateOnAir(false);
                    } else {
                        try {
                            EPGShowsFragment.this.setError();
                        } catch (IllegalStateException ignored) {}
                    }
                }
            }

            @Override
            public void success(EPGOnAirResult result, Response response) {
                if (EPGShowsFragment.this.onAirSwipeRefresh != null) {
                    EPGShowsFragment.this.onAirSwipeRefresh.setRefreshing(false);
                }
                // A null response counts against the retry budget, yet its result is still applied
                // below.
                if (response != null) {
                    EPGShowsFragment.this.onAirRetries = 0;
                } else {
                    ++onAirRetries;
                }
                try {
                    // On-air items are set before recents are refreshed; an IllegalStateException
                    // from either is swallowed.
                    EPGShowsFragment.this.setOnAirResult(result);
                    EPGShowsFragment.this.updateRecents();
                } catch (IllegalStateException ignored) {
                }
            }
        }, firstRequest);
    }

    public void updateRecents() {
        if (adapter != null) {
            adapter.updateRecents();
        }
    }
}
