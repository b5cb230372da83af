/*
 * Shows the detail page for one broadcast program. The launching intent supplies a program id plus
 * an optional channel, event id and start time. onCreate builds a placeholder Program from these
 * and renders it at once, then asks the channel manager for the full program asynchronously. Each
 * delivery of program data goes through showProgram, which picks the current event, resolves the
 * channel, gathers matching channel keys and refreshes the pull layout: the placeholder, the
 * loaded program arriving through a weakly held listener, and a re-render once channels finish
 * loading. showProgram also fires a signed media lookup whose result lands in mediaInfos, and the
 * action bar button toggles the program's favorite state.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.epg.model.Program;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EPGBookManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.FavoriteManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.EPGEvent;
import com.xiaomi.mitv.phone.remotecontroller.event.ActionEvents;
import com.xiaomi.mitv.phone.remotecontroller.event.PageEvent;
import com.xiaomi.mitv.phone.remotecontroller.event.ProgramViewEvent;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.StbBindDialogs;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.DKNetworkUtils;
import com.xiaomi.mitv.socialtv.common.utils.DeviceUuidFactory;
import com.xiaomi.mitv.tv.MediaRequests;
import com.xiaomi.mitv.tv.model.MediaInfo;
import com.xiaomi.mitv.tv.model.MediaInfoResponse;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

public class EPGDetailActivityV53 extends BaseActivity {
    /**
     * Intent extra keys. launch fills only the program id, name, poster, channel name and number,
     * so the event id and start time fall back to 0 in onCreate.
     */
    public static final String EXTRA_CHANNEL_NAME = "CHANNEL_NAME";
    public static final String EXTRA_CHANNEL_NUMBER = "CHANNEL_NUMBER";
    public static final String EXTRA_EPISODE_POSITION = "EPISODE_POSITION";
    public static final String EXTRA_EVENT_ID = "EVENT_ID";
    public static final String EXTRA_PARENT_ACTIVITY = "PARENT_ACTIVITY";
    public static final String EXTRA_PROGRAM_ID = "PROGRAM_ID";
    public static final String EXTRA_PROGRAM_NAME = "PROGRAM_NAME";
    public static final String EXTRA_PROGRAM_POSTER = "PROGRAM_POSTER";
    public static final String EXTRA_START_TIME = "START_TIME";
    private static final String LOG_TAG = EPGDetailActivityV53.class.getCanonicalName();
    /**
     * Static, so each onCreate reassigns the one instance shared by every instance of this
     * activity.
     */
    public static EPGBookManager epgHelper;
    public Channel channel;
    /**
     * Event id kept as a decimal string. "0" means none was given, and showProgram then matches
     * events by startTime instead.
     */
    public String eventId;
    /**
     * Assigned asynchronously by the media lookup. It stays unchanged when a request fails or the
     * response does not report success.
     */
    public List<MediaInfo> mediaInfos;
    public ChannelManager epgProvider;

    public Program program;
    private View goToStbButton;
    EpgDetailPullLayout pullLayout;
    private EPGEvent epgEvent;

    private ChannelManager.ChangeListener channelListener;

    /**
     * Keys are channel number, underscore, then the event's channel name, e.g. "5_News". They are
     * rebuilt by every showProgram call that has events and a channel list.
     */
    private HashSet<String> selectedChannelKeys = new HashSet<String>();
    /**
     * Start time from the intent, or 0 when the extra is absent.
     */
    private long startTime;

    /**
     * Must run before the first showProgram, which calls pullLayout.updateDetail. The STB button
     * gets a click handler only when IR functions are enabled; otherwise it is hidden.
     */
    private void initViews() {
        setContentView(R.layout.activity_epg_detail_v53);

        enableTranslucentStatus();
        disableActionDivider();
        setBackIcon(R.drawable.btn_back_light_v5); // its bar is transparent over the platform's dark bar

        pullLayout = (EpgDetailPullLayout) findViewById(R.id.main_content);
        pullLayout.setZoomEnabled(false);
        pullLayout.setActivity(this);
        goToStbButton = findViewById(R.id.go_to_stb_btn);
        if (goToStbButton != null) {
            if (AppConfig.isShowIrFunction()) {
                goToStbButton.setOnClickListener(v -> gotoStbScreen());
            } else {
                goToStbButton.setVisibility(View.GONE);
            }
        }
    }

    public static void launch(Context context, Event event) {
        Intent intent = new Intent(context, EPGDetailActivityV53.class);
        intent.putExtra(EXTRA_PROGRAM_ID, event.program);
        intent.putExtra(EXTRA_PROGRAM_NAME, event.name);
        intent.putExtra(EXTRA_PROGRAM_POSTER, event.poster);
        intent.putExtra(EXTRA_CHANNEL_NAME, event.channel);
        intent.putExtra(EXTRA_CHANNEL_NUMBER, event.number);
        // NEW_TASK lets the caller start this activity from a context that is not itself an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Called with the intent placeholder, with the program loaded by loadProgram, and again from
     * reloadProgram. After the null check it still reads p's title, id and events, so p must be
     * non-null.
     */
    private void showProgram(Program p) {
        program = p;
        AppConfig.setCurrentProgram(p);
        if (program != null) {
            if (!TextUtils.isEmpty(program.title)) {
                ParcelDeviceData currentDevice = AirkanManager.getInstance().getConnectedDevice();
                Context c = this;
                String searchKeyword = program.title;
                // The path and query are signed before any host is prepended, so the opaque
                // signature covers only that part. It is then appended as the last parameter.
                String encodeName = "/tv/live/media?medianame="
                        + Uri.encode(searchKeyword) + "&deviceid=" + (new DeviceUuidFactory(c.getApplicationContext())).getUuid() + "&" +
                        "ptf=" + 301 + "&codever=" + 1;
                String opaque = MediaRequests.signRequest(encodeName);
                encodeName += "&opaque=" + opaque;
                // A connected device with capabilities 0 gets the first host. Nonzero
                // capabilities, or no connected device at all, get the second.
                if (currentDevice != null) {
                    if (currentDevice.capabilities == 0) {
                        encodeName = ServerConfig.host("http://media.v2.t001.ottcn.com" + encodeName);
                    } else {
                        encodeName = ServerConfig.host("http://media.ptmi.gitv.tv" + encodeName);
                    }
                } else {
                    encodeName = ServerConfig.host("http://media.ptmi.gitv.tv" + encodeName);
                }
                // The callback only assigns mediaInfos on a successful response. Failures are
                // ignored, and nothing here redraws the view.
                DKNetworkUtils.get(encodeName, MediaInfoResponse.class, new DKNetworkUtils.NetworkCallback() {
                    @Override
                    public <T> void onSuccess(T response) {
                        if (response != null && response instanceof MediaInfoResponse) {
                            MediaInfoResponse mediaInfoResponse = (MediaInfoResponse) response;
                            if (mediaInfoResponse.isSuccess()) {
                                mediaInfos = mediaInfoResponse.data;
                            }
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        }

        setTitle(program.title);
        // The action button reflects the stored favorite state each time the program is shown.
        if (FavoriteManager.getInstance().isFavorite(program._id)) {
            setAction(R.string.fav_cancel, R.drawable.ic_epgdetail_collect_pressed, actionClickListener);
        } else {
            setAction(R.string.fav, R.drawable.ic_epgdetail_collect_normal, actionClickListener);
        }

        // When the intent identified no usable channel, the channel is looked up by the first
        // event's channel name.
        if ((channel == null || TextUtils.isEmpty(channel.name)) && program.events != null && program.events.length > 0) {
            Event event = program.events[0];
            channel = epgProvider.findChannel(event.channel);
        }

        // Example: with eventId "0", startTime 1000 and events starting at 900 and 1000, index 1
        // is chosen and eventId becomes that event's id. With no start match, hasFind stays false,
        // index 0 is used, and the event's startTime is replaced by the intent's.
        if (program.events != null && program.events.length > 0) {
            boolean hasFind = true;
            int ep = 0;
            // without an event id, pick the event by its start time
            if (eventId.equalsIgnoreCase("0")) {
                hasFind = false;
                for (int i = 0; i < program.events.length; i++) {
                    if (program.events[i].start == startTime) {
                        hasFind = true;
                        ep = i;
                        break;
                    }
                }
                if (hasFind) {
                    eventId = Integer.toString(program.events[ep]._id);
                }
            } else {
                // with an event id, pick the event carrying that id
                for (int i = 0; i < program.events.length; i++) {
                    // If no event carries this id, ep stays 0 and hasFind stays true, so the first
                    // event is shown with its own start time.
                    if (eventId.equals(Integer.toString(program.events[i]._id))) {
                        ep = i;
                        break;
                    }
                }
            }

            if (!hasFind) {
                ep = 0;
            }
            if (channel != null) {
                // This writes into the program's own event object, so the channel number stays on
                // program.events after this call.
                program.events[ep].number = channel.number;
            }
            // epgEvent copies the chosen event and adds program-level poster and id. The event's
            // name wins as page title; an unnamed event inherits the program title.
            epgEvent = new EPGEvent(program.events[ep]);
            epgEvent.poster = program.poster;
            epgEvent.program = program._id;
            if (TextUtils.isEmpty(epgEvent.name)) {
                epgEvent.name = program.title;
            } else {
                setTitle(epgEvent.name);
            }

            if (!hasFind) {
                epgEvent.startTime = startTime;
            }
        }

        List<Channel> channelList = epgProvider.getChannelList();
        // The set is cleared and rebuilt only when events and a channel list both exist; otherwise
        // the previous keys remain. Names match case-insensitively, so one event can produce a key
        // for each channel number sharing that name.
        if (program.events != null && program.events.length > 0 && channelList != null) {
            selectedChannelKeys.clear();
            for (int i = 0; i < program.events.length; i++) {
                String epgChannelName = program.events[i].channel;
                for (int j = 0; j < channelList.size(); j++) {
                    if (epgChannelName.equalsIgnoreCase(channelList.get(j).name)) {
                        selectedChannelKeys.add(channelList.get(j).number + "_" + epgChannelName);
                    }
                }
            }
        }
        // Refreshes the layout even when the program had no events, as with the placeholder built
        // in onCreate.
        pullLayout.updateDetail();
    }

    /**
     * Holds the activity weakly, so a pending async load does not keep a finished activity
     * reachable. A collected activity or null data is ignored.
     */
    private static final class WeakDataUpdatedListener implements EpgManager.OnDataUpdated {

        private final WeakReference<EPGDetailActivityV53> activityRef;

        public WeakDataUpdatedListener(EPGDetailActivityV53 activity) {
            activityRef = new WeakReference<EPGDetailActivityV53>(activity);
        }

        @Override
        public final void onDataUpdated(Object data) {
            EPGDetailActivityV53 activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (data != null) {
                activity.showProgram((Program) data);
            }
        }
    }

    /**
     * Created during construction, so the same listener instance serves every loadProgram call.
     */
    private EpgManager.OnDataUpdated dataUpdatedListener = new WeakDataUpdatedListener(this);

    /**
     * Returns without a request for a null or empty id. It passes the current eventId, and the
     * result reaches showProgram through dataUpdatedListener.
     */
    private void loadProgram(String programId) {
        Log.e(LOG_TAG, "programId: " + programId);
        if (programId == null || programId.isEmpty())
            return;
        epgProvider.getProgramByEventIdAsync(programId, eventId, 1, 20, dataUpdatedListener);
    }

    /**
     * Shows the same dialogs as gotoStbScreen but does not return after them, so
     * launchCurrentDevice and the analytics event still run.
     */
    private void gotoStbPage() {
        if (!DeviceModelManager.SingletonHolder.getInstance().isCurrentDeviceValid()) {
            StbBindDialogs.showBindStbSecondDialog(EPGDetailActivityV53.this);
        } else if (TextUtils.isEmpty(DeviceModelManager.SingletonHolder.getInstance().lineupId)) {
            StbBindDialogs.showEpgMalfunctionDialog(EPGDetailActivityV53.this);
        }
        DeviceModelManager.SingletonHolder.getInstance().launchCurrentDevice(null, -1, false);
        Analytics2.dispatch(new PageEvent("Program Detail Page goto STB"));
    }

    View.OnClickListener actionClickListener = v -> toggleFavorite();

    /**
     * Runs the same signed media lookup as showProgram for the current program, updating
     * mediaInfos without re-rendering. It does nothing when program or its title is null or empty.
     */
    private void fetchMediaInfo() {
        if (program != null) {
            if (!TextUtils.isEmpty(program.title)) {
                ParcelDeviceData currentDevice = AirkanManager.getInstance().getConnectedDevice();
                Context c = this;
                String searchKeyword = program.title;
                String encodeName = "/tv/live/media?medianame="
                        + Uri.encode(searchKeyword) + "&deviceid=" + (new DeviceUuidFactory(c.getApplicationContext())).getUuid() + "&" +
                        "ptf=" + 301 + "&codever=" + 1;
                String opaque = MediaRequests.signRequest(encodeName);
                encodeName += "&opaque=" + opaque;
                if (currentDevice != null) {
                    if (currentDevice.capabilities == 0) {
                        encodeName = ServerConfig.host("http://media.v2.t001.ottcn.com" + encodeName);
                    } else {
                        encodeName = ServerConfig.host("http://media.ptmi.gitv.tv" + encodeName);
                    }
                } else {
                    encodeName = ServerConfig.host("http://media.ptmi.gitv.tv" + encodeName);
                }
                DKNetworkUtils.get(encodeName, MediaInfoResponse.class, new DKNetworkUtils.NetworkCallback() {
                    @Override
                    public <T> void onSuccess(T response) {
                        if (response != null && response instanceof MediaInfoResponse) {
                            MediaInfoResponse mediaInfoResponse = (MediaInfoResponse) response;
                            if (mediaInfoResponse.isSuccess()) {
                                mediaInfos = mediaInfoResponse.data;
                            }
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        }
    }

    /**
     * When a bind or malfunction dialog is shown, launchCurrentDevice and the analytics event are
     * skipped.
     */
    private void gotoStbScreen() {
        if (!DeviceModelManager.SingletonHolder.getInstance().isCurrentDeviceValid()) {
            StbBindDialogs.showBindStbSecondDialog(EPGDetailActivityV53.this);
            return;
        } else if (TextUtils.isEmpty(DeviceModelManager.SingletonHolder.getInstance().lineupId)) {
            StbBindDialogs.showEpgMalfunctionDialog(EPGDetailActivityV53.this);
            return;
        }
        DeviceModelManager.SingletonHolder.getInstance().launchCurrentDevice(null, -1, false);
        Analytics2.dispatch(new PageEvent("Program Detail Page goto STB"));
    }

    /**
     * Registered in onCreate as the channel listener. Re-running showProgram repeats the channel
     * lookup and key matching against the now-loaded channel list.
     */
    void reloadProgram() {
        if (program != null) {
            showProgram(program);
        }
    }

    /**
     * Reads the favorite state afresh on each click and flips both the stored state and the
     * button. It adds the whole Program but removes by id.
     */
    private void toggleFavorite() {
        if (FavoriteManager.getInstance().isFavorite(program._id)) {
            FavoriteManager.getInstance().removeFavorite(program._id);
            setAction(R.string.fav, R.drawable.ic_epgdetail_collect_normal, actionClickListener);
        } else {
            FavoriteManager.getInstance().addFavorite(program);
            setAction(R.string.fav_cancel, R.drawable.ic_epgdetail_collect_pressed, actionClickListener);
        }
    }

    @Override
    protected boolean isTransparentActionBar() {
        // Makes BaseActivity treat the action bar as transparent, matching the translucent status
        // setup in initViews.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, without calling super.onBackPressed.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A program id is required; without it the activity closes before views or managers are
        // set up.
        if (intent == null || intent.getStringExtra(EXTRA_PROGRAM_ID) == null) {
            finish();
            return;
        }
        epgProvider = (ChannelManager) AppConfig.getEpgManager();
        epgHelper = EPGBookManager.getInstance();
        initViews();

        String channelName = intent.getStringExtra(EXTRA_CHANNEL_NAME);
        String channelNumberStr = intent.getStringExtra(EXTRA_CHANNEL_NUMBER);
        // A channel number takes precedence over a channel name when both extras are present.
        if (!TextUtils.isEmpty(channelNumberStr)) {
            channel = epgProvider.getChannelByNumber(channelNumberStr);
        } else if (!TextUtils.isEmpty(channelName)) {
            channel = epgProvider.findChannel(channelName);
        }
        // A listener is registered only when no channel was found and channels are not yet loaded,
        // so reloadProgram can retry the lookup later. onDestroy removes it.
        if (channel == null && !epgProvider.channelsLoaded) {
            channelListener = () -> reloadProgram();
            epgProvider.addListener(channelListener);
        }

        try {
            // getIntExtra yields 0 when the extra is missing; any exception also falls back to
            // "0".
            eventId = Integer.toString(intent.getIntExtra(EXTRA_EVENT_ID, 0));
        } catch (Exception e) {
            eventId = "0";
        }
        startTime = intent.getLongExtra(EXTRA_START_TIME, 0);

        // The placeholder has no events, so the first showProgram skips event selection and
        // channel keys until loadProgram delivers the full program.
        Program p1 = new Program();
        p1._id = intent.getStringExtra(EXTRA_PROGRAM_ID);
        p1.poster = intent.getStringExtra(EXTRA_PROGRAM_POSTER);
        p1.title = intent.getStringExtra(EXTRA_PROGRAM_NAME);
        showProgram(p1);
        loadProgram(p1._id);

        // The analytics event uses the id set by showProgram, that is, the intent's program id.
        ProgramViewEvent programEvent = new ProgramViewEvent();
        programEvent.programId = program._id;
        Analytics2.dispatch(programEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null check is needed because the listener is created only in the unloaded-channels case.
        if (channelListener != null) {
            epgProvider.removeListener(channelListener);
        }

    }

    @Override
    protected void onStop() {
        // Adds nothing beyond the superclass behavior.
        super.onStop();
    }
}
