package com.xiaomi.mitv.phone.remotecontroller.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import co.ralderia.sensy.infrared.ShadowIrEmitter;
import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.ai.SpeechEngine;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.Screens;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.CompressedIntCode;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote2.ZipMatchParser;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.IrKeyCodes;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.epg.EpgServer;
import standin.services.ServicesServer;

/** M1: voice commands reach the IR devices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: the IR tests' emitter state is not shared
@Config(qualifiers = "zh-rCN", shadows = ShadowIrEmitter.class)
public class VoiceJobsTest {
    private final ServicesServer server = new ServicesServer();
    private EpgServer guide; // the guide's stand-in, for a test that opens the guide tab

    public VoiceJobsTest() throws java.io.IOException {
    }

    /** A new start of the app: the IR sender that an earlier test of the sandbox made keeps that test's emitter. */
    @Before
    public void newStart() {
        org.robolectric.util.ReflectionHelpers.setStaticField(AppConfig.class, "irManager", null);
    }

    @After
    public void stopServer() {
        ServerConfig.setServer(null);
        server.stop();
        if (guide != null) {
            guide.stop();
        }
        newStart(); // and this test's emitter is not the next one's
    }

    /** M1: the controller tab's voice button opens the voice dialog; it hears "打开电视" and the TV remote's power key goes out as IR; a phrase it can't place gets its not-understood word, and nothing said its failure, readable; a code table TV's 返回 sends its back key. */
    @Test
    public void m1VoiceDialogTurnsTheTvOnByIr() throws Exception {
        VoiceControlDialog dialog = openVoiceDialog();
        // while it listens, its white title reads on the dialog's blurred backdrop and the voice button's word shows (its waves lie behind it)
        android.view.View window = dialog.getDialog().getWindow().getDecorView();
        Screens.layOut(window);
        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(screen));
        for (int id : new int[] {R.id.tips_title_textview, R.id.btn_voice}) {
            TextView words = dialog.getView().findViewById(id);
            int[] at = new int[2];
            words.getLocationInWindow(at);
            int left = at[0] + words.getTotalPaddingLeft() + (int) words.getLayout().getLineLeft(0), width = (int) words.getLayout().getLineWidth(0);
            int[] line = new int[width * words.getLayout().getHeight()];
            screen.getPixels(line, 0, width, left, at[1] + words.getTotalPaddingTop(), width, words.getLayout().getHeight());
            java.util.IntSummaryStatistics light = java.util.Arrays.stream(line).map(Screens::lightness).summaryStatistics();
            assertTrue(words.getText() + ": lightness " + light, light.getMax() - light.getMin() > 100);
        }
        SpeechEngine.say("打开电视");
        dialog.getView().findViewById(R.id.btn_voice).performClick(); // a second tap ends the speech
        ShadowLooper.idleMainLooper();

        assertArrayEquals(((CompressedIntCode) new IrKeyCodes().powerSecondary.code).pulses, ShadowIrEmitter.awaitTransmit(1));
        assertEquals(37920, (int) ShadowIrEmitter.frequencies.get(0));
        assertEquals("打开电视", ((TextView) dialog.getView().findViewById(R.id.result_text)).getText().toString());
        assertEquals("打开客厅电视", ((TextView) dialog.getView().findViewById(R.id.success_text)).getText().toString());
        dialog.getView().findViewById(R.id.btn_voice).performClick(); // a new session, then a phrase with no device or action
        SpeechEngine.say("你好");
        dialog.getView().findViewById(R.id.btn_voice).performClick();
        ShadowLooper.idleMainLooper();
        TextView reply = dialog.getView().findViewById(R.id.success_text);
        assertTrue(reply.isShown() && VoiceController.NOT_UNDERSTOOD.contentEquals(reply.getText()));
        dialog.getView().findViewById(R.id.btn_voice).performClick(); // a new session, ended with nothing said: its failure reads on the dialog
        dialog.getView().findViewById(R.id.btn_voice).performClick();
        ShadowLooper.idleMainLooper();
        Screens.layOut(window);
        TextView failure = dialog.getView().findViewById(R.id.fail_text);
        assertTrue(failure.getText() + ": " + Screens.reads(failure), failure.isShown() && Screens.reads(failure) >= 4.5);
        // a TV of a code table (up and back keys of their own) saved too: said by its name, 返回 sends its back key
        DeviceModelManager.getInstance().addDevice(new RemoteDevice("卧室电视", RemoteDevice.TYPE_C, new MatchRecord(ZipMatchParser.parseRemoteData(1,
                new org.json.JSONObject("{\"power\":\"9000,4500,560,1000\",\"back\":\"9000,4500,560,1600\",\"up\":\"9000,4500,560,1700\"}")).toJson(),
                1, 10, "示例品牌", VendorCommon.VENDOR_ID_CALVIRIO, "set_1", "0")));
        dialog.getView().findViewById(R.id.btn_voice).performClick();
        SpeechEngine.say("卧室电视返回");
        dialog.getView().findViewById(R.id.btn_voice).performClick();
        ShadowLooper.idleMainLooper();
        int[] back = ShadowIrEmitter.awaitTransmit(2);
        assertEquals(reply.getText() + "", 1600, back == null ? 0 : Math.round(back[3] / 100.0) * 100);
    }

    /**
     * M1: the phrases the voice dialog offers, its tips and each device kind's row under Help, act: with a TV, an air
     * conditioner (the AC SDK's), a fan and a set-top box saved, the box bound on the guide tab, each phrase said sends
     * its frame to its remote.
     */
    @Test
    public void m1VoiceDialogOffersPhrasesItUnderstands() throws Exception {
        org.json.JSONObject ac = new org.json.JSONObject().put("ac", new org.json.JSONObject().put("kk_type", 2).put("frequency", 38000)
                .put("exts", new org.json.JSONObject().put("1", "0101")));
        DeviceModelManager.getInstance().addDevice(new RemoteDevice("卧室空调", RemoteDevice.TYPE_C, new MatchRecord(ac, 3, 10, "示例品牌", VendorCommon.VENDOR_ID_KK, "kk_42", "0")));
        String[] keys = {"power", "wind_speed", "ch+", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "fanspeed+", "fanspeed-"};
        for (int type : new int[] {6, 2}) { // a fan and a set-top box (code tables): key k's code ends in a (1000 type + 100 k) us space
            org.json.JSONObject codes = new org.json.JSONObject();
            for (int k = 0; k < keys.length; k++) {
                codes.put(keys[k], "9000,4500,560," + (1000 * type + 100 * k));
            }
            DeviceModelManager.getInstance().addDevice(new RemoteDevice(type == 6 ? "客厅风扇" : "客厅机顶盒", RemoteDevice.TYPE_C, new MatchRecord(
                    ZipMatchParser.parseRemoteData(type, codes).toJson(), type, 10, "示例品牌", VendorCommon.VENDOR_ID_CALVIRIO, "set_" + type, "0")));
        }
        String tvPower = java.util.Arrays.toString(((CompressedIntCode) new IrKeyCodes().powerSecondary.code).pulses);
        String[][] acts = { // each phrase shown, in order, and the frame it sends: the TV's key, the AC's state (code set, power|mode, temperature), the fan's or box's code
            {"打开电视", tvPower}, {"空调26度", "AC 42,16,26"}, // the tips (the AC is off: its 26 goes out, power still off)
            {"换到CCTV-5", "code 2800"}, {"5频道", "code 2800"}, {"机顶盒下一台", "code 2200"}, // Help: the box's 5 (the guide's CCTV-5) and ch+
            {"打开空调", "AC 42,0,26"}, {"空调26度", "AC 42,0,26"}, {"空调制冷", "AC 42,0,26"}, // on, cool, 26
            {"打开电视", tvPower}, {"电视音量加", java.util.Arrays.toString(((CompressedIntCode) new IrKeyCodes().volAddKey.code).pulses)}, {"关闭电视", tvPower},
            {"打开风扇", "code 6000"}, {"风扇风速加大", "code 7300"}, {"风扇风速减小", "code 7400"}, {"空调自动模式", "AC 42,2,26"}}; // the fan's speed keys, the AC's auto mode (2; 4 is dry): the last two are not shown
        guide = EpgServer.start();
        VoiceControlDialog dialog = openVoiceDialog(guide.url(), true);
        java.util.List<String> phrases = shownPhrases(dialog, 2);
        dialog.getView().findViewById(R.id.btn_help).performClick();
        phrases.addAll(shownPhrases(dialog, 4));
        phrases.add("风扇风速减小");
        phrases.add("空调自动模式");
        assertEquals(acts.length, phrases.size());
        for (int i = 0; i < phrases.size(); i++) {
            assertEquals(acts[i][0], phrases.get(i));
            if (i > 0) {
                dialog.getView().findViewById(R.id.btn_voice).performClick(); // a new session
            }
            SpeechEngine.say(phrases.get(i));
            dialog.getView().findViewById(R.id.btn_voice).performClick();
            ShadowLooper.idleMainLooper();
            CharSequence reply = ((TextView) dialog.getView().findViewById(R.id.success_text)).getText();
            int[] sent = ShadowIrEmitter.awaitTransmit(i + 1);
            assertEquals(phrases.get(i) + ": " + reply, acts[i][1], sent == null ? null : sent.length == 4 ? "code " + Math.round(sent[3] / 100.0) * 100
                    : sent[0] == 9000 ? "AC " + kkState(sent) : java.util.Arrays.toString(sent));
        }
    }

    /** The AC SDK's frame's first three bytes (after its 9000/4500 header, a 1690 us space is a 1, lowest bit first). */
    private static String kkState(int[] frame) {
        StringBuilder bytes = new StringBuilder();
        for (int b = 0; b < 3; b++) {
            int value = 0;
            for (int bit = 0; bit < 8; bit++) {
                value |= (frame[3 + 16 * b + 2 * bit] > 1000 ? 1 : 0) << bit;
            }
            bytes.append(b == 0 ? "" : ",").append(value);
        }
        return bytes.toString();
    }

    /** The launcher's controller tab, with a TV remote, opens the voice dialog by its voice button; the dialog listens at once. */
    private VoiceControlDialog openVoiceDialog() throws Exception {
        return openVoiceDialog(server.start(), false);
    }

    /** The same against the given stand-in; with guideFirst, the user first opens the guide tab (it binds the first set-top box and loads its channels) and comes back. */
    private VoiceControlDialog openVoiceDialog(String servers, boolean guideFirst) throws Exception {
        AppConfig.getIrController();
        Thread.sleep(300); // IRManager2 makes its handler on its own looper thread
        ShadowIrEmitter.reset();
        DeviceModelManager.getInstance().addDevice(new RemoteDevice("客厅电视", 101, new MatchRecord(1, "示例品牌")));
        ServerConfig.setServer(servers); // the main screen's upgrade check asks the config server
        NetworkUtils2.setPrivacyState(RuntimeEnvironment.getApplication(), NetworkUtils2.PRIVACY_AGREED);
        Screens.onWifi();
        FragmentActivity main = Screens.<HoriWidgetMainActivityV2>startLauncher(RuntimeEnvironment.getApplication()).get();
        ShadowLooper.idleMainLooper();
        if (guideFirst) {
            main.findViewById(R.id.tab_epg).performClick();
            for (int i = 0; i < 200 && Screens.findText(main.getWindow().getDecorView(), "CCTV-5") == null; i++) { // its channels come on other threads
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
                Screens.layOut(main.getWindow().getDecorView());
            }
            main.findViewById(R.id.tab_controller).performClick();
            ShadowLooper.idleMainLooper();
        }

        TextView voice = main.findViewById(R.id.voice_btn); // the controller tab's voice button: its word reads on it
        assertTrue(voice.getText() + " on its button", android.support.v4.graphics.ColorUtils.calculateContrast(voice.getCurrentTextColor(), Screens.drawnColour(voice.getBackground())) >= 4.5);
        voice.performClick();
        ShadowLooper.idleMainLooper(); // the dialog listens as soon as it shows
        return (VoiceControlDialog) main.getSupportFragmentManager().findFragmentByTag("voice_ctrl");
    }

    /** The lines the dialog's tips list shows, in its given number of rows. */
    private static java.util.List<String> shownPhrases(VoiceControlDialog dialog, int rows) {
        Screens.layOut(dialog.getDialog().getWindow().getDecorView());
        android.view.ViewGroup list = dialog.getView().findViewById(R.id.tips_list_view);
        assertEquals(rows, list.getChildCount());
        java.util.List<String> phrases = new java.util.ArrayList<>();
        for (int i = 0; i < rows; i++) {
            phrases.addAll(java.util.Arrays.asList(Screens.first(list.getChildAt(i), TextView.class, shown -> shown.isShown()).getText().toString().split("\n")));
        }
        return phrases;
    }

    /** M1: a code table TV said by its name: 静音 sends its mute key and 主页 its home key, not its back key. */
    @Test
    public void m1VoiceMuteAndHomeSendTheirOwnKeys() throws Exception {
        VoiceControlDialog dialog = openVoiceDialog();
        DeviceModelManager.getInstance().addDevice(new RemoteDevice("书房电视", RemoteDevice.TYPE_C, new MatchRecord(ZipMatchParser.parseRemoteData(1,
                new org.json.JSONObject("{\"power\":\"9000,4500,560,1000\",\"back\":\"9000,4500,560,1600\",\"mute\":\"9000,4500,560,1800\",\"home\":\"9000,4500,560,1900\"}")).toJson(),
                1, 10, "示例品牌", VendorCommon.VENDOR_ID_CALVIRIO, "set_1", "0")));
        String[][] said = {{"书房电视静音", "1800"}, {"书房电视主页", "1900"}};
        for (int i = 0; i < said.length; i++) {
            if (i > 0) {
                dialog.getView().findViewById(R.id.btn_voice).performClick(); // a new session
            }
            SpeechEngine.say(said[i][0]);
            dialog.getView().findViewById(R.id.btn_voice).performClick();
            ShadowLooper.idleMainLooper();
            int[] sent = ShadowIrEmitter.awaitTransmit(i + 1);
            assertEquals(said[i][0] + ": " + ((TextView) dialog.getView().findViewById(R.id.success_text)).getText(), said[i][1], sent == null ? null : String.valueOf(Math.round(sent[3] / 100.0) * 100));
        }
    }
}
