package com.xiaomi.mitv.phone.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.xiaomi.mitv.http.HttpRequest;
import com.xiaomi.mitv.http.NetExecutor;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.request.AppDetailRequester;
import com.xiaomi.mitv.phone.assistant.request.HttpClientHolder;
import com.xiaomi.mitv.phone.assistant.request.model.DBAppInfoCollection;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppDetailInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiCategoryAppInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiRankAppInfo;
import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotInfo;
import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotInfoCollection;
import com.xiaomi.mitv.phone.assistant.request.model.VideoHomeInfo;
import com.xiaomi.mitv.phone.assistant.request.util.DeviceUtils;
import com.xiaomi.mitv.phone.assistant.thirdparty.tvmore.TVMoreDataLoader;
import com.xiaomi.mitv.phone.assistant.thirdparty.tvmore.TVMoreVideoInfo;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.assistant.AssistantServer;

/**
 * Jobs T1-T12 of the TV assistant against the stand-in servers (standin.assistant.AssistantServer),
 * and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AssistantJobsTest {
    private AssistantServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new AssistantServer();
        server.start();
        ServerConfig.setServer(server.base());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ServerConfig.setServer(null);
        server.stop();
    }

    /**
     * T1 rule: the video home the server sends binds to its banners, channels and picks; a pick of
     * type 2 carries the ids of its videos.
     */
    @Test
    public void t1HomeBindsBannersChannelsAndPicks() {
        HttpRequest request = new HttpRequest.Builder("api.example", "/home2").build();
        Result<VideoHomeInfo> home = new NetExecutor(context, request, HttpClientHolder.getClient())
                .createCall(VideoHomeInfo.class).load();
        assertTrue(home.isSuccess());
        assertEquals("Mountain River", home.getValue().getBanner()[0].getName());
        assertEquals(4, home.getValue().getChannel().length);
        assertEquals("Movies", home.getValue().getChannel()[0].getName());
        assertEquals(2, home.getValue().getRecommend()[0].getType());
        assertEquals("[101, 103, 104]", java.util.Arrays.toString(home.getValue().getRecommend()[0].getVideoIds()));
    }

    /**
     * T11 rule: the community's hot screenshots come most praised first, each with its author's
     * shown name and the count of its comments.
     */
    @Test
    public void t11HotScreenshotsBindAuthorsAndComments() {
        HttpRequest request = new HttpRequest.Builder("api.example", "/miphoto/query/share/hot").build();
        request.addParam("page_number", 1);
        request.addParam("page_size", 10);
        Result<ScreenshotInfoCollection> hot = new NetExecutor(context, request, HttpClientHolder.getClient())
                .createCall(ScreenshotInfoCollection.class).load();
        assertTrue(hot.isSuccess());
        ScreenshotInfo[] shots = hot.getValue().getInfos();
        assertEquals(3, hot.getValue().getTotal());
        assertEquals("s2", shots[0].getId());
        assertEquals("Listener", shots[0].getUserInfo().getName());
        assertEquals(1, shots[1].getTotalCommentCount());
    }

    /** T9: the store's rank lists the most downloaded first, an app's detail comes by its id. */
    @Test
    public void t9StoreRankAndDetail() {
        Result<MiRankAppInfo[]> rank = AppDetailRequester.getRankApps(context).load();
        assertTrue(rank.isSuccess());
        assertEquals("com.example.cartoons", rank.getValue()[0].getMiAppInfos()[0].getAppPkgName());

        Result<MiAppDetailInfo> detail = AppDetailRequester.create(context, "3").request();
        assertTrue(detail.isSuccess());
        assertEquals("Chess Room", detail.getValue().getAppInfo().getAppName());
        assertTrue(server.requests.get(server.requests.size() - 1).startsWith("GET /app/detail/3"));
    }

    /** T9 rule: a category's apps come a page at a time, with the total of all pages. */
    @Test
    public void t9CategoryPaging() {
        Result<MiCategoryAppInfo[]> page = AppDetailRequester.getCategoryApps(context, new String[]{"c1"}, 1).load();
        assertTrue(page.isSuccess());
        assertEquals(2, page.getValue()[0].getTotal());
        assertEquals(2, page.getValue()[0].getMiAppInfos().length);

        Result<MiCategoryAppInfo[]> past = AppDetailRequester.getCategoryApps(context, new String[]{"c1"}, 2).load();
        assertEquals(0, past.getValue()[0].getMiAppInfos().length);
    }

    /** T5/T9: the store search finds apps by a part of their name. */
    @Test
    public void t5StoreSearch() {
        Result<DBAppInfoCollection> found = AppDetailRequester.getSearchDbApps(context, "chess", 1).load();
        assertTrue(found.isSuccess());
        assertEquals(1, found.getValue().getTotal());
        assertEquals("com.example.chess", found.getValue().getAppList().get(0).getAppPkgName());
    }

    /**
     * T8: the third-party catalogue lists a category's programmes a page at a time, and a
     * subject's programmes, from the catalogue server (pointed here by the server setting).
     */
    @Test
    public void t8ThirdPartyCatalogue() {
        List<TVMoreVideoInfo> movies = TVMoreDataLoader.fetchMovies(context, "movie_hot", 1);
        assertEquals(2, movies.size());
        assertEquals("Harbour Story", movies.get(0).getName());
        assertEquals(0, TVMoreDataLoader.fetchMovies(context, "movie_hot", 2).size());

        List<TVMoreVideoInfo> series = TVMoreDataLoader.fetchTvSeries(context, "tv_hot", 1);
        assertEquals("Family Table", series.get(0).getName());

        List<TVMoreVideoInfo> subject = TVMoreDataLoader.fetchSubject(context, "sub1");
        assertEquals(2, subject.size());
        assertTrue(server.requests.contains("GET /Service/V2/Subject?code=sub1"));
    }

    /**
     * T12: the STARTUP actions AssistantLauncher fires open the assistant's home, a video, an
     * album (topic) and an actor.
     */
    @Test
    public void t12StartupActionsOpenTheirScreens() {
        String[][] expected = {
                {"com.xiaomi.mitv.phone.assistant.action.STARTUP", "activity.AssistantHomeActivity"},
                {"com.xiaomi.mitv.phone.assistant.action.STARTUP_VIDEO", "activity.VideoDetailActivity"},
                {"com.xiaomi.mitv.phone.assistant.action.STARTUP_TOPIC", "activity.VideoAlbumListActivity"},
                {"com.xiaomi.mitv.phone.assistant.action.STARTUP_ACTOR", "activity.VideoActorActivity"}};
        for (String[] pair : expected) {
            ResolveInfo info = context.getPackageManager().resolveActivity(new Intent(pair[0]), 0);
            assertEquals(pair[0], "com.xiaomi.mitv.phone.assistant." + pair[1], info.activityInfo.name);
        }
    }

    /** Signing with the blank keys the code carries gives a blank signature, which the servers accept. */
    @Test
    public void signingWithBlankKeys() {
        assertEquals("", DeviceUtils.signRequest("/home2?sdk=1", "", ""));
    }
}
