/*
 * Builds WeChat share requests for the app and sends plain text through the WeChat SDK. The two
 * request types expose their fields only through the abstract getters of ShareRequest. Their
 * constructors are private, so only code inside ExternalShareManager can create them.
 * shareToWeChat reads the text of a ShareTextRequest, creates and registers the shared wxApi on
 * first use, and sends only when WeChat is installed and the scene argument equals 1.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

public final class ExternalShareManager {

    private static final String LOG_TAG = "ExternalShareManager";

    private static ExternalShareManager INSTANCE = new ExternalShareManager();
    /**
     * Null until shareToWeChat creates it; once set it is reused, so registerApp runs only for the
     * first client created here.
     */
    public static IWXAPI wxApi;

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static final int SHARE_TYPE_TEXT = 0;
    public static final int SHARE_TYPE_IMAGE = 1;
    public static final int SHARE_TYPE_WEB = 2;
    public static final int SHARE_TYPE_VIDEO = 3;

    public static final int SCENE_SESSION = 0;
    public static final int SCENE_TIMELINE = 1;
    public static final int SCENE_FAVORITE = 2;

    public static interface ShareListener {
        public static final int RESULT_SUCCESS = 1;
        public static final int RESULT_FAILURE = 2;

        public void onShareSuccess();
        public void onShareFailure();
    }

    ExternalShareManager() {
    }

    private static ExternalShareManager getInstance() {
        return INSTANCE;
    }

    private static void shareToWeChat(ShareTextRequest request, int scene) {
        // The check compares scene with SHARE_TYPE_IMAGE, value 1, which is the same number as
        // SCENE_TIMELINE; any other scene value returns without doing anything.
        if (scene == SHARE_TYPE_IMAGE) {
            if(wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(XMRCApplication.getInstance().getApplicationContext(), WECHAT_APP_ID, false);
                wxApi.registerApp(WECHAT_APP_ID);
            }
            // When WeChat is not installed the request is dropped silently; there is no return
            // value and no listener call to report it.
            if(wxApi.isWXAppInstalled()) {
                WXTextObject textObject = new WXTextObject();
                textObject.text = ShareTextRequest.extractText(request);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = textObject;
                // The same text fills both the text object and the message description.
                msg.description = ShareTextRequest.extractText(request);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                // The current time in milliseconds becomes the transaction string that identifies
                // this request.
                req.transaction = String.valueOf(System.currentTimeMillis());
                wxApi.sendReq(req);
            }
        } 
    }

    public static abstract class ShareRequest {
        protected abstract int getType();
        protected abstract String getText();
        protected abstract String getTitle();
        protected abstract String getDescription();
        protected abstract int getScene();
    }

    /**
     * A text-only request: it reports type SHARE_TYPE_TEXT, an empty title and description, and
     * scene -1, which matches none of the SCENE constants.
     */
    public static final class ShareTextRequest extends ShareRequest {

        String text;

        private ShareTextRequest(String text) {
            this.text = text;
        }

        /**
         * Static accessor that lets shareToWeChat read the package-private field without going
         * through the protected getter.
         */
        private static String extractText(ShareTextRequest request) {
            return request.text;
        }

        @Override
        protected final int getType() {
            return SHARE_TYPE_TEXT;
        }

        @Override
        protected final String getText() {
            return text;
        }

        @Override
        protected final String getTitle() {
            return "";
        }

        @Override
        protected final String getDescription() {
            return "";
        }

        @Override
        protected final int getScene() {
            return -1;
        }
    }

    /**
     * Holds title, text, description and scene exactly as given, with no check of the scene
     * against the SCENE constants.
     */
    public static final class ShareWebRequest extends ShareRequest {

        private String title;
        private String text;
        private String description;
        private int scene;

        private ShareWebRequest(String title, String text, String description, int scene) {
            this.title = title;
            this.text = text;
            this.description = description;
            this.scene = scene;
        }

        @Override
        protected final int getType() {
            return SHARE_TYPE_WEB;
        }

        @Override
        protected final String getText() {
            return text;
        }

        @Override
        protected final String getTitle() {
            return title;
        }

        @Override
        protected final String getDescription() {
            return description;
        }

        @Override
        protected final int getScene() {
            return scene;
        }
    }
}
