package com.xiaomi.mitv.epg.downloader;

import android.content.Context;
import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Config;
import com.xiaomi.mitv.epg.model.EpgHome;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.epg.model.EventList;
import com.xiaomi.mitv.epg.model.Lineup;
import com.xiaomi.mitv.epg.model.Program;
import com.xiaomi.mitv.epg.model.ProgramList;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;

import java.lang.reflect.Type;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/**
 * The EPG server's client: builds the query of each API that EpgManager calls, runs it through
 * MiHttpRequest and maps the reply's data with Gson. Subclasses set mQueryString (entry with its
 * query) and mCollectionType, and call download().
 */
public class Downloader {
    static final String TAG = "Downloader";

    public static final String SERVER = "epg.server.example";
    public static final String TEST_SERVER = "epg.test.example";
    public static final String STAGING_SERVER = "epg.staging.example";
    static final String TOKEN = "YOUR_EPG_TOKEN";
    static final String SECRET = "YOUR_EPG_SECRET";

    protected Context mContext;
    protected boolean mUseTestServer;
    protected boolean mUseSecurityServer;
    protected String mTestServer = TEST_SERVER;
    protected SSLSocketFactory mSocketFactory;

    protected String mQueryString;
    protected Type mCollectionType;

    public Downloader(Context context, boolean useTestServer, boolean useSecurityServer,
            SSLSocketFactory socketFactory) {
        mContext = context;
        mUseTestServer = useTestServer;
        mUseSecurityServer = useSecurityServer;
        mSocketFactory = socketFactory;
    }

    public void setupTestServer(String ip_port, boolean useStaging) {
        mTestServer = useStaging ? STAGING_SERVER : ip_port;
    }

    public void useTestServer(boolean useTestServer) {
        mUseTestServer = useTestServer;
    }

    /** The host (and port) the requests go to. */
    public String getServer() {
        return mUseTestServer ? mTestServer : SERVER;
    }

    /** A request for entry ("/path?query"), on the server setting when one is set. */
    protected MiHttpRequest getRequest(String entry) {
        String base = ServerConfig.getServer();
        if (base != null && !mUseTestServer) {
            Uri uri = Uri.parse(base);
            return new MiHttpRequest.MiHttpRequestBuilder(false, "https".equals(uri.getScheme()), true,
                    TOKEN, SECRET, mSocketFactory).getRequest(uri.getHost(), entry, Math.max(uri.getPort(), 0));
        }
        return new MiHttpRequest.MiHttpRequestBuilder(false, mUseSecurityServer && !mUseTestServer, true,
                TOKEN, SECRET, mSocketFactory).getRequest(getServer(), entry);
    }

    protected <T> T get(String entry, Type type) {
        return MiHttpResult.getObject(getRequest(entry), type, false);
    }

    private static String query(String api, Object... keysAndValues) {
        StringBuilder sb = new StringBuilder(api).append("?version=").append(EpgManager.VERSION_CODE);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            sb.append('&').append(keysAndValues[i]).append('=')
                    .append(Uri.encode(String.valueOf(keysAndValues[i + 1])));
        }
        return sb.toString();
    }

    /** Runs mQueryString and maps the reply to mCollectionType. */
    public Object download() {
        return get(mQueryString, mCollectionType);
    }

    public Lineup dlLineup() {
        return get(query(EpgManager.API_LINEUP), Lineup.class);
    }

    public Config dlConfig() {
        return get(query(EpgManager.API_CONFIG), Config.class);
    }

    public Lineup.Operator dlLineupInfo(String stype, String id) {
        return get(query(EpgManager.API_LINEUP_INFO, "stype", stype, "id", id), Lineup.Operator.class);
    }

    public List<Channel> dlChannels(String lineup) {
        return get(query(EpgManager.API_CHANNELS, "lineup", lineup), new TypeToken<List<Channel>>() {
        }.getType());
    }

    public List<EventList.OneDayEvents> dlEventsByChannel(String lineup, Channel channel) {
        return get(query(EpgManager.API_CHANNEL_EVENTS, "lineup", lineup, "channel", channel._id),
                new TypeToken<List<EventList.OneDayEvents>>() {
                }.getType());
    }

    public EventList.CategoryEvents dlEventsByCategory(String lineup, Config.Category category, int pagenum,
            int pagesize) {
        return get(query(EpgManager.API_CATEGORY_EVENTS, "lineup", lineup, "category", category._id,
                "genre", category.genre, "pagenum", pagenum, "pagesize", pagesize), EventList.CategoryEvents.class);
    }

    public EventList.AllEvents dlAllEvents(String lineup) {
        return get(query(EpgManager.API_ALL_EVENTS, "lineup", lineup), EventList.AllEvents.class);
    }

    public List<Event> dlTopEvents(String lineup) {
        return get(query(EpgManager.API_TOP_EVENTS, "lineup", lineup), new TypeToken<List<Event>>() {
        }.getType());
    }

    public Program dlProgramById(String lineup, String programId) {
        return get(query(EpgManager.API_PROGRAM, "lineup", lineup, "program", programId), Program.class);
    }

    public Program dlProgramById(String lineup, String programId, int pagenum, int pagesize) {
        return get(query(EpgManager.API_PROGRAM, "lineup", lineup, "program", programId, "pagenum", pagenum,
                "pagesize", pagesize), Program.class);
    }

    public Program dlProgramByEventId(String lineup, String channelId, String eventId, int pagenum, int pagesize) {
        return get(query(EpgManager.API_PROGRAM_BY_EVENT_ID, "lineup", lineup, "channel", channelId, "event",
                eventId, "pagenum", pagenum, "pagesize", pagesize), Program.class);
    }

    public List<Channel> dlHotChannelsByKeyword(String lineup, int pagenum, int pagesize) {
        return get(query("/epg/search/channels", "lineup", lineup, "pagenum", pagenum, "pagesize", pagesize),
                new TypeToken<List<Channel>>() {
                }.getType());
    }

    public ProgramList.KeywordProgram dlHotProgramsByKeyword(String lineup, int pagenum, int pagesize) {
        return get(query("/epg/search/programs", "lineup", lineup, "pagenum", pagenum, "pagesize", pagesize),
                ProgramList.KeywordProgram.class);
    }

    public ProgramList.KeywordProgram dlProgramsByKeyword(String lineup, String keyword, int pagenum, int pagesize) {
        return get(query("/epg/search/programs", "lineup", lineup, "keyword", keyword, "pagenum", pagenum,
                "pagesize", pagesize), ProgramList.KeywordProgram.class);
    }

    public ProgramList.KeywordProgram dlTipProgramsByKeyword(String lineup, String keyword, int pagenum,
            int pagesize) {
        return get(query("/epg/search/tips", "lineup", lineup, "keyword", keyword, "pagenum", pagenum,
                "pagesize", pagesize), ProgramList.KeywordProgram.class);
    }

    public EpgHome dlEpgHome(String lineup, boolean forceRefresh) {
        return get(query(EpgManager.API_EPG_HOME, "lineup", lineup), EpgHome.class);
    }
}
