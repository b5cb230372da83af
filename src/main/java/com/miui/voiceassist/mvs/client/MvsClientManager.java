package com.miui.voiceassist.mvs.client;

import android.content.Context;
import android.graphics.Bitmap;

import com.miui.voiceassist.mvs.common.MvsAiState;
import com.miui.voiceassist.mvs.common.MvsMsg;
import com.miui.voiceassist.mvs.common.MvsRequest;
import com.miui.voiceassist.mvs.common.MvsResult;
import com.miui.voiceassist.mvs.common.MvsSpeechResult;
import com.miui.voiceassist.mvs.common.card.MvsClickEvent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The main interface for usage of MiuiVoiceService Library.
 */
public class MvsClientManager {
    private static final String TAG = "MvsClientManager";
    static final String VOICE_ASSIST_START_FROM_KEY = "voice_assist_start_from_key";
    public static final String ACTION_3RD_LAUNCH = "com.xiaomi.voiceassistant.action_3rd_launch";
    public static final String ACTION_MI_VOICE_SERVICE = "com.miui.voiceassist.mvs.client.ACTION_MI_VOICE_SERVICE";
    /**
     * Receivers match this literal action string, so changing its value stops registration
     * broadcasts from being recognised.
     */
    public static final String ACTION_REGISTER_MVS = "com.miui.voiceassist.mvs.client.ACTION_RESGISTER_MVS";
    public static final String PERMISSION_MVS_CLIENT = "com.miui.voiceassist.MVS_BROADCAST";
    public static final String EXTRA_3RD_ICONS = "extra_3rd_icons";
    public static final String EXTRA_3RD_QUERIES = "extra_3rd_queries";
    public static final String EXTRA_PKG = "com.miui.voiceassist.mvs.client.EXTRA_PKG";
    public static final String EXTRA_REGISTER_TOKEN="EXTRA_REGISTER_TOKEN";
    static final int MVS_VERSION = 1;

    private static MvsClientManager sInstance;

    private MvsClientImpl mMvsClientImpl;

    public interface MvsCallback {
        /**
         * it will be called when mini program request piece of text.
         */
        JSONObject onGetContext();

        /**
         * it will be called when app state changed.
         *
         * @param aiState @see MvsAiState
         */
        void onAiStateChange(MvsAiState aiState);

        /**
         * it will be called when mini app receive some result.
         *
         * @param speechResult @see MvsSpeechResult
         */
        MvsResult onSpeechResult(MvsSpeechResult speechResult);

        /**
         * it will be called when the card is clicked.
         *
         * @param event @see MvsClickEvent
         */
        MvsResult onClickEvent(MvsClickEvent event);

        /**
         * it will be called when client is inited.
         */
        void onInited();

        /**
         * it will be called when client is released.
         */
        void onReleased();

        /**
         * it will be called when an error happens in mvs client
         */
        void onError(int code, String msg);
    }

    /**
     * Call this constructor to get a instance of MiuiVoiceService.
     *
     * @param context app context
     */
    MvsClientManager(Context context) {
        // Every public method delegates to this object, and the manager keeps no other
        // per-instance state.
        mMvsClientImpl = new MvsClientImpl(context);
    }

    /**
     * Get instance of MiuiVoiceService.
     *
     * @param context context
     * @return manager instance
     */
    @SuppressWarnings("WeakerAccess")
    public static MvsClientManager getInstance(Context context) {
        // Locking on the class makes concurrent first calls create a single instance. Only the
        // first caller's context reaches the constructor, and later contexts are ignored.
        synchronized (MvsClientManager.class) {
            if (sInstance == null) {
                sInstance = new MvsClientManager(context);
            }
            return sInstance;
        }
    }

    /**
     * Get aiState of AI client.
     *
     * @return @see MvsAiState
     */
    public MvsAiState getAiClient() {
        return mMvsClientImpl.getAiState();
    }

    /**
     * 初始化MvsClient
     */
    public void init() {
        // This registers the client, and release() is its counterpart.
        mMvsClientImpl.register();
    }

    /**
     * MvsClientReceiver calls this with the register-token extra it received. The value is
     * forwarded unchanged, and this stays package-private so only same-package code can trigger
     * registration.
     */
    void registerMvsServiceCallbackAsync(String pkg) {
        mMvsClientImpl.registerAsync(pkg);
    }

    /**
     * 注销MvsClient
     */
    public void release() {
        mMvsClientImpl.release();
    }

    public MvsMsg sendRequest(MvsRequest request) {
        return mMvsClientImpl.sendRequest(request);
    }

    public MvsMsg sendResult(MvsResult result) {
        return mMvsClientImpl.sendResult(result);
    }

    public void setMvsCallback(MvsCallback callback) {
        mMvsClientImpl.setCallback(callback);
    }

    public void startXiaoAi() {
        mMvsClientImpl.launchVoiceAssistant();
    }

    /**
     * Both lists go straight to the implementation unchecked, so any pairing or size rule between
     * icons and queries is enforced there, not here.
     */
    public void startXiaoAi(ArrayList<Bitmap> arrayList, ArrayList<String> strings) {
        mMvsClientImpl.launchVoiceWithQueries(arrayList, strings);
    }
}
