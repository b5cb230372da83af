package com.xiaomi.mitv.phone.remotecontroller.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.evlerio.phone.remotecontroller.TvConnection.waitFor;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.TvConnection;
import com.iflytek.speech.SpeechRecognizer;
import com.miui.voiceassist.mvs.client.MvsClientManager;
import com.miui.voiceassist.mvs.common.MvsMsg;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.remotecontroller.Screens;
import com.xiaomi.mitv.phone.remotecontroller.TestXMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.EditInputView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.SpeechVolumeView;
import com.xiaomi.mitv.phone.remotecontroller.milink.RemoteInputPopup;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.services.MvsHost;
import standin.wifi.TvBox;

/**
 * M2 and M3: voice to the TV box from the Wi-Fi remote the app opens for a TV (MiWifiRCActivity), against the stand-in
 * TV box, the app's services bound by TvConnection.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the Wi-Fi screen tests' sandbox, apart from the others
@Config(qualifiers = "zh-rCN", application = TvVoiceJobsTest.NewStart.class)
public class TvVoiceJobsTest {
    private TvBox tv;
    private TvConnection connection;

    /** The system voice assistant's skill service, which runs on the phone. */
    static MvsHost assistant;

    /**
     * A new start of the app's process, with the voice assistant on the phone (Android's part: its service is bound);
     * the voice client an earlier test's app made is not there.
     */
    public static final class NewStart extends TestXMRCApplication {
        @Override
        public void onCreate() {
            Screens.forgetVoice();
            assistant = Screens.bindAssistant(this);
            super.onCreate();
        }
    }

    @Before
    public void setUp() throws Exception {
        tv = new TvBox();
        tv.platform = 606; // a TV of a platform with voice
        tv.start();
        connection = new TvConnection(tv);
    }

    /** The services stop and the singletons the connection filled are reset: the next start knows no TV. */
    @After
    public void tearDown() throws Exception {
        Screens.forgetVoice();
        ShadowAudioRecord.clearSource();
        tv.stop();
        connection.end();
        ReflectionHelpers.setStaticField(AssistantConfig.class, "instance", null);
        AssistantConfig.configLoading = false; // with its instance: the TV's loss, which clears it, may come too late
        DeviceModelManager.getInstance().setMilinkDevices(new ArrayList<>());
    }

    /** The TV's row tapped in the launcher's list: the Wi-Fi remote it opens, connected. */
    private MiWifiRCActivity openRemote() throws Exception {
        return TvConnection.openFromLauncher(tv);
    }

    /** The voice link's control command (0x11 0x22 0x33 and its code) as the TV box keeps it. */
    private static String command(int code) {
        return new String(new byte[] {0x11, 0x22, 0x33, (byte) code}, StandardCharsets.UTF_8);
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /**
     * M3: the remote's held voice key sends what the microphone hears to the TV over milink UDT, between its start and
     * stop commands. The TV asks for text: the remote's input panel opens, the user types on the keyboard, adds by
     * voice (the panel's held speech key) and confirms: the TV gets the text. The microphone not yet allowed, the first press asks for it.
     */
    @Test
    public void m3VoiceAndKeyboardInputReachTheTv() throws Exception {
        MiWifiRCActivity activity = openRemote();
        byte[] voice = "pcm:turn on the tv".getBytes(StandardCharsets.US_ASCII);
        boolean[] heard = new boolean[1];
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                if (heard[0]) {
                    try {
                        Thread.sleep(20); // silence
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return 0;
                }
                heard[0] = true;
                System.arraycopy(voice, 0, buffer, offset, voice.length);
                return voice.length;
            }
        });
        View voiceKey = activity.findViewById(R.id.rc_gesture_voice_button);
        waitFor(() -> tv.udtMessages.contains(command(0))); // the remote has opened its voice link to the TV
        com.xiaomi.mitv.phone.remotecontroller.Screens.layOut(activity.getWindow().getDecorView()); // the held key, a finger's height
        assertTrue(voiceKey.getHeight() + " px", voiceKey.isShown() && voiceKey.getHeight() >= Screens.finger(voiceKey.getResources()));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.RECORD_AUDIO); // a phone's first press: the microphone not allowed yet
        touch(voiceKey, MotionEvent.ACTION_DOWN);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(android.Manifest.permission.RECORD_AUDIO), List.of(asked.requestedPermissions));
        touch(voiceKey, MotionEvent.ACTION_CANCEL); // the system's question takes the screen from the held key
        Screens.allow(activity, asked);
        org.junit.Assert.assertFalse(heard[0]);
        touch(voiceKey, MotionEvent.ACTION_DOWN); // allowed, the next press is heard
        waitFor(() -> heard[0]);
        touch(voiceKey, MotionEvent.ACTION_UP);
        waitFor(() -> tv.udtMessages.contains(command(0x22)));
        List<String> sent = new ArrayList<>(tv.udtMessages);
        sent.removeIf(String::isEmpty); // the silence
        assertEquals(List.of(command(0), command(0x11), "pcm:turn on the tv", command(0x22)), sent);
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS); // the key takes a press again half a second after a release
        touch(voiceKey, MotionEvent.ACTION_DOWN); // a quick tap: let go before the recording thread has begun
        touch(voiceKey, MotionEvent.ACTION_UP);
        waitFor(() -> new ArrayList<>(tv.udtMessages).stream().filter(command(0x22)::equals).count() == 2);
        assertEquals("the TV told the tap's recording ended", 2, new ArrayList<>(tv.udtMessages).stream().filter(command(0x22)::equals).count());

        tv.requestInput("");
        waitFor(() -> ((RemoteInputPopup) ReflectionHelpers.getField(activity, "milinkConnection")).isShowing());
        View panel = ((RemoteInputPopup) ReflectionHelpers.getField(activity, "milinkConnection")).getContentView();
        EditText field = ((EditInputView) panel.findViewById(R.id.bullet_edit_input_view)).editText;
        field.append("你好");
        View speak = Screens.first(panel, TextView.class, key -> "按住输入语音".contentEquals(key.getText()));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.RECORD_AUDIO); // the panel's speech key, the microphone not allowed
        touch(speak, MotionEvent.ACTION_DOWN);
        org.junit.Assert.assertNotSame("asked again", asked, asked = Shadows.shadowOf(activity).getLastRequestedPermission());
        assertEquals(List.of(android.Manifest.permission.RECORD_AUDIO), List.of(asked.requestedPermissions));
        touch(speak, MotionEvent.ACTION_CANCEL);
        Screens.allow(activity, asked);
        SpeechRecognizer.say("电视");
        touch(speak, MotionEvent.ACTION_DOWN); // allowed, the next press is heard
        ShadowLooper.idleMainLooper();
        View meter = Screens.first(panel, SpeechVolumeView.class, View::isShown); // the voice's volume, shown while the key is held
        Bitmap drawn = Bitmap.createBitmap(meter.getWidth(), meter.getHeight(), Bitmap.Config.ARGB_8888);
        meter.draw(new Canvas(drawn));
        int bars = 0, middle = drawn.getWidth() / 2;
        for (int y = 1; y < drawn.getHeight(); y++) { // down its middle: a bar, opaque, begins where its see-through ground ends
            bars += Color.alpha(drawn.getPixel(middle, y)) == 255 && Color.alpha(drawn.getPixel(middle, y - 1)) < 255 ? 1 : 0;
        }
        assertTrue(bars + " bars whole in its " + drawn.getHeight() + " px", bars == 4 && Color.alpha(drawn.getPixel(middle, drawn.getHeight() - 1)) < 255);
        touch(speak, MotionEvent.ACTION_UP);
        waitFor(() -> "你好电视".contentEquals(tv.text));
        field.onEditorAction(EditorInfo.IME_ACTION_DONE); // the keyboard's Done key
        waitFor(() -> tv.committed != null);
        assertEquals("你好电视", tv.committed);
    }

    /** M3 on a phone without the speech engine (an app of its own): the input panel's speech key shows its hint, which says so, and a tap on it opens the engine's page. Once the user
     * has installed it, a first press of the speech key starts it, and the key held then hears the user. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp-xxhdpi") // a phone's screen
    public void m3WithoutTheSpeechEngineTheHintOffersIt() throws Exception {
        com.iflytek.speech.SpeechUtility.engines = new String[0];
        try {
            MiWifiRCActivity activity = openRemote();
            tv.requestInput("");
            waitFor(() -> ((RemoteInputPopup) ReflectionHelpers.getField(activity, "milinkConnection")).isShowing());
            View panel = ((RemoteInputPopup) ReflectionHelpers.getField(activity, "milinkConnection")).getContentView();
            ShadowLooper.idleMainLooper(); // the engine's start fails
            TextView hint = panel.findViewById(R.id.hit_text);
            org.junit.Assert.assertFalse(hint.isShown()); // the hint waits for the speech key
            touch(Screens.first(panel, TextView.class, key -> "按住输入语音".contentEquals(key.getText())), MotionEvent.ACTION_DOWN);
            ShadowLooper.idleMainLooper(); // the panel's window lays out
            assertTrue(hint.isShown() + " \"" + hint.getText() + "\" " + hint.getHeight() + " px", hint.isShown() && hint.getText().length() > 0 && hint.getHeight() > 0);
            com.xiaomi.mitv.phone.remotecontroller.ir.activity.RemotesJobsTest.tap(hint);
            assertEquals("market://search?q=speech", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
            com.iflytek.speech.SpeechUtility.engines = new String[] {"iat"}; // the user installs it
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
            View speak = Screens.first(panel, TextView.class, key -> "按住输入语音".contentEquals(key.getText()));
            touch(speak, MotionEvent.ACTION_DOWN); // starts the engine again
            touch(speak, MotionEvent.ACTION_UP);
            ShadowLooper.idleMainLooper();
            SpeechRecognizer.say("电视");
            touch(speak, MotionEvent.ACTION_DOWN);
            ShadowLooper.idleMainLooper();
            touch(speak, MotionEvent.ACTION_UP);
            EditText field = ((EditInputView) panel.findViewById(R.id.bullet_edit_input_view)).editText;
            waitFor(() -> "电视".contentEquals(field.getText()));
            assertEquals("电视", field.getText().toString());
        } finally {
            com.iflytek.speech.SpeechUtility.engines = new String[] {"iat"};
        }
    }

    /**
     * M2: the system voice assistant asks the skill apps to register; the app's receiver registers its client with
     * the assistant's service (bound as the app started). The assistant hands it a query for the TV: the app, voice
     * control switched on in its settings, sends it to the connected TV's voice app; asked to turn the TV on, it answers that it is on.
     */
    @Test
    public void m2AssistantQueryReachesTheTv() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetworkUtils2.setVoiceControlEnabled(app, true);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(wifi).setSSID("home");
        Shadows.shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        openRemote();
        waitFor(() -> DeviceModelManager.getInstance().getMilinkDeviceInfo(tv.mac) != null); // the TV is in the device list

        assistant.askToRegister(app, "mvs-token");
        waitFor(() -> assistant.isRegistered(app.getPackageName()));
        assistant.understood(app.getPackageName(), "在电视上搜索周杰伦", "mitv",
                new JSONObject().put("action", "query").put("tvQuery", "周杰伦"), new JSONObject());
        waitFor(() -> !tv.voiceQueries.isEmpty());
        assertEquals(List.of("周杰伦"), tv.voiceQueries);
        // "turn on the TV", which is on: the assistant shows the app's answer (its own words, the understanding sent none)
        String reply = assistant.understood(app.getPackageName(), "打开电视", "mitv", new JSONObject().put("action", "open"), new JSONObject()).getMsg();
        assertEquals("检测到设备已开机", new JSONObject(reply).getString("toDisplay"));
    }

    /**
     * M2 with a second TV at home: asked to turn the TV on, the app offers both; the user says "select" and is offered
     * them again, then taps the connected TV on the card: the app answers that it is on.
     */
    @Test
    public void m2TvTappedAfterASelectTakesTheAskedAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetworkUtils2.setVoiceControlEnabled(app, true);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(wifi).setSSID("home");
        Shadows.shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        openRemote();
        waitFor(() -> DeviceModelManager.getInstance().getMilinkDeviceInfo(tv.mac) != null);
        DeviceInfo bedroom = new DeviceInfo("Bedroom TV", "606", null); // a TV the phone knows on this Wi-Fi
        bedroom.deviceMac = "aa:bb:cc:ee:00:01";
        bedroom.wifiSsid = com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils.getWifiSsid(); // as the remote records it
        DeviceModelManager.getInstance().addMilinkDevice(new RemoteDevice("Bedroom TV", 100, bedroom));

        assistant.askToRegister(app, "mvs-token");
        waitFor(() -> assistant.isRegistered(app.getPackageName()));
        JSONObject open = new JSONObject().put("action", "open").put("dev_type", "mitv");
        assistant.understood(app.getPackageName(), "打开电视", "mitv", open, new JSONObject()); // starts the app's voice session
        assistant.context(app.getPackageName());
        assistant.understood(app.getPackageName(), "打开电视", "mitv", open, new JSONObject()); // the app offers both TVs
        assistant.understood(app.getPackageName(), "选择电视", "mitv", new JSONObject().put("action", "select").put("dev_type", "mitv"), new JSONObject());
        MvsMsg reply = assistant.clicked(app.getPackageName(), String.valueOf(DeviceModelManager.getInstance().findMilinkDevice(tv.mac).remoteId));
        assertEquals("检测到设备已开机", new JSONObject(reply.getMsg()).getString("toDisplay"));
    }

    /** M2: a voice client registered with the assistant and then released: its callback hears that it is released. */
    @Test
    public void m2ReleasedClientTellsItsCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean[] released = new boolean[1];
        MvsClientManager client = MvsClientManager.getInstance(app);
        client.setMvsCallback((MvsClientManager.MvsCallback) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MvsClientManager.MvsCallback.class}, (proxy, method, args) -> {
                    released[0] |= method.getName().equals("onReleased");
                    return null;
                }));
        client.init();
        assistant.askToRegister(app, "mvs-token");
        waitFor(() -> assistant.isRegistered(app.getPackageName()));
        client.release();
        waitFor(() -> released[0], 2);
        assertTrue(released[0]);
    }
}
