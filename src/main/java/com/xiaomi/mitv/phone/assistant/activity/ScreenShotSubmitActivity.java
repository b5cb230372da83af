/*
 * Lets the user add a comment to a TV screenshot and publish it. onCreate reads the image path
 * from the launching intent, initViews shows a reduced preview and wires up the comment box, and
 * loadHotTopics fetches topic tags that ScreenShotSubmitHotTopicsCallback displays. On submit,
 * submitComment checks the comment length and the signature carried in the file name, then either
 * starts uploadAndPublish or opens login; after a successful login, ScreenShotSubmitLoginResponse
 * calls uploadAndPublish. That method works on its own thread: it hashes the file, hands it to the
 * client built from the galaxy.fds classes, and sends the share request. It reports back on the
 * main thread through handler or runOnUiThread.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.network.HttpsUtils;
import com.xiaomi.mitv.socialtv.common.account.AuthToken;
import com.xiaomi.infra.galaxy.fds.android.model.ExpiresParam;
import com.xiaomi.infra.galaxy.fds.android.model.ProgressListener;
import com.xiaomi.infra.galaxy.fds.android.model.PutObjectResult;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.assistant.request.MiPhotoRequests;
import com.xiaomi.mitv.phone.assistant.ui.dialog.RcEntryPopup;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;
import com.xiaomi.mitv.phone.remotecontroller.user.MiResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.ScreenShotUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class ScreenShotSubmitActivity extends BaseActivity {
    /**
     * The button last used to submit. It is saved on each submit so the upload callbacks, which
     * run after the tap has returned, can re-enable it.
     */
    View submitView;
    /**
     * A value no check reads, unlike the secret the screenshots are signed with: submitComment
     * checks with the signer's own, ScreenShotUtils.signSecret, appended to the joined file-name
     * segments before hashing. The digest must equal the file name's last "-" segment.
     */
    final static public String signSecret = "YOUR_SIGN_SALT";
    private final static String logTag = "ScreenShotSubmit";

    // 窗口获得焦点后显示的弹出框，activity销毁时关闭
    private RcEntryPopup loadingDialog;

    /**
     * Path from the launching intent's "file" extra. initViews reads it and uploadAndPublish reads
     * it again later, so it must stay set for the activity's whole life.
     */
    private String filePath;

    private Activity activity;
    EditText commentEdit;
    /**
     * Set by initViews only when the file exists. If it stays null, submitComment rejects the
     * submit; otherwise uploadAndPublish parses its width, version and source fields.
     */
    String fileName;

    /**
     * Created in onCreate on the main thread, so the share result posted to it from the upload
     * thread is handled on that thread.
     */
    private Handler handler;

    // 供同包的点击监听类调用
    static void submitComment(ScreenShotSubmitActivity activity, View v) {
        activity.submitComment(v);
    }

    // 供同包的话题点击监听类调用
    static void insertTopic(ScreenShotSubmitActivity activity, String title) {
        activity.insertTopic(title);
    }

    /**
     * Checks the comment, then the file name, then the account, in that order. A comment must be 2
     * to 140 chars, counted as UTF-16 units by String.length. A name such as "a-b-c.jpg" gives
     * title "a-b-c". The check hashes "ab" + ScreenShotUtils.signSecret and compares the result with "c".
     */
    private void submitComment(View v) {
        submitView = v;
        String comment = commentEdit.getText().toString();
        // A missing or out-of-range comment is reported before the file name is looked at, so the
        // user fixes the text first.
        if (TextUtils.isEmpty(comment)) {
            Toast.makeText(getBaseContext(), "请填写评论!", Toast.LENGTH_SHORT)
                    .show();
            return;
        } else if (comment.length() < 2 || comment.length() > 140) {
            Toast.makeText(getBaseContext(), "评论字数范围2-140", Toast.LENGTH_SHORT)
                    .show();
            return;
        } else if (fileName != null) {
            // The first ".jpg" wins, and ".png" is tried only when no ".jpg" occurs. Requiring
            // offset > 0 also rejects a name that starts with its extension: ".jpg" gives offset 0
            // and therefore no title.
            int offset = fileName.indexOf(".jpg");
            if (offset < 0) {
                offset = fileName.indexOf(".png");
            }
            String pic_title = null;
            if (offset > 0) {
                pic_title = fileName.substring(0, offset);
            }

            if (pic_title == null) {
                Toast.makeText(getBaseContext(), "目前只支持发布最新版投屏神器的电视截图!", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // A title with no "-" gives a single segment. The joined part is then empty, and the
            // whole title must equal the digest of the secret alone.
            String[] title_seg = pic_title.split("-");
            if (title_seg == null) {
                Toast.makeText(getBaseContext(), "目前只支持发布最新版投屏神器的电视截图!", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            StringBuilder sb = new StringBuilder();
            // Segments are joined with no separator before hashing. Example:
            // "w_1080_3-pkg-cls-d41f.jpg" joins "w_1080_3pkgcls", hashes it together with the
            // secret, and the hex result must match "d41f".
            String se = title_seg[title_seg.length - 1];

            for (int i = 0; i < title_seg.length - 1; i++) {
                sb.append(title_seg[i]);
            }
            String sign = null;
            sign = HttpsUtils.digestHex(sb.toString() + ScreenShotUtils.signSecret);
            sb = new StringBuilder();
            sb.append("Sign ").append(sign).append(" ").append(fileName);
            // The comparison ignores case, so upper- or lower-case hex in the file name both
            // match.
            if (sign == null || !sign.equalsIgnoreCase(se)) {
                Toast.makeText(getBaseContext(), "目前只支持发布最新版投屏神器的电视截图!", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        } else {
            Toast.makeText(getBaseContext(), "目前只支持发布最新版投屏神器的电视截图!", Toast.LENGTH_SHORT)
                    .show();
            return;
        }


        // With a system account present, the upload starts at once and no login screen is shown.
        if (com.evlerio.util.XiaomiAccountHelper.getAccount(getBaseContext()) != null) {
            // 小米账号已经登陆
            submitView.setEnabled(false);
            // Disabling first stops a second tap from starting another upload thread. The
            // callbacks in uploadAndPublish re-enable the button when the upload or publish fails.
            uploadAndPublish();
        } else {
            // 没有小米账号
            if (AccountHelper.getCurrentUser() != null && !AccountHelper.getCurrentUser().isMi()) {
                // 已经登陆，但不是小米账号
                Toast.makeText(getApplicationContext(), "只有用小米账号登录后才可以发截屏秀",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Reached when there is no current user, or when the current user is a Mi user
                // although no account was found above. Unlike the branch before it, this one also
                // opens the login entry.
                Toast.makeText(getApplicationContext(), "只有用小米账号登录后才可以发截屏秀",
                        Toast.LENGTH_SHORT).show();
                // After a successful login, ScreenShotSubmitLoginResponse starts the upload.
                UiUtils.openAccountEntry(this, new MiResponse(new ScreenShotSubmitLoginResponse(this)));
            }
        }
    }

    /**
     * Inserts a "#topic#" string into the comment box only once. If the text already contains it,
     * only the cursor moves, to just after its first occurrence. Otherwise the '#' signs left of
     * the cursor are counted. An even count means the cursor sits outside any topic, so the title
     * goes in at the cursor. An odd count means the cursor is inside a topic, so the title is put
     * at the very start instead. Example: in "#a# hi" with the cursor at 1, left is "#", the count
     * is 1, so "#b#" is prepended and the cursor is set to 3.
     */
    private void insertTopic(String title) {
        String content = commentEdit.getText().toString();
        if (!content.contains(title)) {
            int start = commentEdit.getSelectionStart();
            String tmp = commentEdit.getText().toString();
            String left = tmp.substring(0, start);
            String right = tmp.substring(start);
            int count = 0;
            for (int i = 0; i < left.length(); i++) {
                if (left.charAt(i) == '#') {
                    count++;
                }
            }
            if (count % 2 == 0) {
                tmp = left + title + right;
                commentEdit.setText(tmp);
                // Moves the cursor to just after the inserted title so typing continues after it.
                commentEdit.setSelection(start + title.length());
            } else {
                tmp = title + left + right;
                commentEdit.setText(tmp);
                commentEdit.setSelection(title.length());
            }
        } else {
            commentEdit.setSelection(content.indexOf(title) + title.length());
        }
    }

    private void showScreenShot() {

        setTitle(R.string.screen_shot_shareshowtitle);
        setAction(R.string.do_submit_screen_shot_show, R.drawable.small_btn_light,
                true, ScreenShotSubmitClickListener.create(this));
        File f = new File(filePath);
        if (f.exists()) {
            fileName = f.getName();
            ImageView img = (ImageView) this.findViewById(R.id.screenshot_submit_pic);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = 8;
            Bitmap picbmp = BitmapFactory.decodeFile(f.getAbsolutePath(), o);
            img.setImageBitmap(picbmp);
        }
    }

    /**
     * Needs filePath set, because new File(null) throws NullPointerException; onCreate must
     * therefore have found the "file" extra.
     */
    private void initViews() {
        setTitle(R.string.screen_shot_shareshowtitle);
        setAction(R.string.do_submit_screen_shot_show, R.drawable.small_btn_light,
                true, ScreenShotSubmitClickListener.create(this));
        File f = new File(filePath);
        if (f.exists()) {
            fileName = f.getName();
            ImageView img = (ImageView) this.findViewById(R.id.screenshot_submit_pic);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // An inSampleSize of 8 keeps every eighth pixel in each dimension. A 1920x1080 shot
            // becomes 240x135 and needs about 1/64 of the memory.
            o.inSampleSize = 8;
            Bitmap picbmp = BitmapFactory.decodeFile(f.getAbsolutePath(), o);
            img.setImageBitmap(picbmp);
        }
        commentEdit = (EditText) this.findViewById(R.id.screenshot_submit_edit);
        commentEdit.setOnFocusChangeListener(new ScreenShotSubmitHintRestoreListener(this));
        commentEdit.setOnTouchListener(new ScreenShotSubmitHintClearListener(this));
        // Spannable buffer so the watcher in ScreenShotSubmitTopicColorWatcher can color topics.
        commentEdit.setText("", TextView.BufferType.SPANNABLE);
        commentEdit.addTextChangedListener(new ScreenShotSubmitTopicColorWatcher(this));
    }

    /**
     * The result is handled by ScreenShotSubmitHotTopicsCallback, which fills and shows the tag view.
     */
    private void loadHotTopics() {

        ScreenShotSubmitHotTopicsCallback c = new ScreenShotSubmitHotTopicsCallback(this);
        MiPhotoRequests.fetchHotTopics(this, 1).loadAsync(c);
    }

    /**
     * Package-visible so that ScreenShotSubmitLoginResponse can start it after login, alongside
     * the direct call from submitComment.
     */
    final void uploadAndPublish() {

        // The token fetch, hashing, upload and share request all block, so they run on this new
        // thread. UI updates are posted back through runOnUiThread or handler.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Account mAccount = com.evlerio.util.XiaomiAccountHelper.getAccount(getBaseContext());
                if (mAccount != null) {
                    // Blocks until a token for "galaxy-fds" comes back. AuthToken.parse then reads
                    // it; a null result or a null token field leads to the final else branch,
                    // which re-enables the button.
                    String token = com.evlerio.util.XiaomiAccountHelper.getAuthTokenSync(getBaseContext(), "galaxy-fds");
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), "正在上传图片,请稍等", Toast.LENGTH_SHORT).show();
                        }
                    });
                    final AuthToken extToken = AuthToken.parse(token);
                    if (extToken != null && extToken.token != null) {
                        String sts = extToken.token;
                        com.xiaomi.infra.galaxy.fds.android.a_2 fdsConfig = new com.xiaomi.infra.galaxy.fds.android.a_2();

                        fdsConfig.a(
                                new com.xiaomi.infra.galaxy.fds.android.a.c_2(sts,
                                        "YOUR_FDS_APP_ID"));
                        com.xiaomi.infra.galaxy.fds.android.c_2 client = new com.xiaomi.infra.galaxy.fds.android.c_2(
                                fdsConfig);
                        File file = new File(filePath);
                        // A null hash means the path is not a regular file or reading it failed.
                        // In that case the button is re-enabled and nothing is sent.
                        String md5 = computeFileMd5(file);
                        if (md5 == null) {
                            runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    submitView.setEnabled(true);
                                    Toast.makeText(getBaseContext(), "上传失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        try {
                            // The expiry comes from getExpiresTime, which returns 0 if its fixed
                            // string fails to parse.
                            ExpiresParam param = new ExpiresParam(getExpiresTime());
                            ArrayList list = new ArrayList();
                            list.add(param);
                            // The object is named by the content hash, so the same image always
                            // maps to the same name: "ss" followed by the hex digest and ".jpg".
                            String objectName = "ss" + md5 + ".jpg";

                            final PutObjectResult putResult = client.c(
                                    "mitv-assistant-screenshot", objectName, file,
                                    list, new ProgressListener() {
                                        @Override
                                        public void onProgress(long count, long totalSize) {
                                            StringBuilder sb = new StringBuilder();
                                            sb.append("Progess ").append(count).append(" ").append(totalSize);
                                        }
                                    });
                            StringBuilder urlBuilder = new StringBuilder();
                            urlBuilder.append("url ").append(putResult.getCdnPresignedUri());
                            String title = fileName;
                            // Unlike submitComment, this cuts the extension at the last '.', so
                            // "a.b-c.jpg" gives "a.b-c". With no '.', or a '.' only at index 0,
                            // the whole name is kept.
                            int fileTypeEndIndex = fileName.lastIndexOf(".");
                            if (fileTypeEndIndex > 0) {
                                title = fileName.substring(0, fileTypeEndIndex);
                            }
                            if (title == null) {
                                runOnUiThread( new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getBaseContext(), "发布失败，截图文件无效", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                            // The first "-" segment holds the size fields and the second and third
                            // name the source. The last segment is the signature that
                            // submitComment checked.
                            String[] title_seg = title.split("-");
                            if (title_seg == null || title_seg[0] == null) {
                                runOnUiThread( new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getBaseContext(), "发布失败，截图文件无效", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                            title = title_seg[0];
                            // These defaults stay in place when the first segment splits on "_"
                            // into neither 3 nor 6 parts.
                            int width = 601;
                            String resolution = "0";
                            int versionCode = 0;
                            int versionCodeInTitle = 0;

                            String[] title_params = title.split("_");
                            // Example: "w_1080_3" has 3 parts, so width becomes 1080.
                            // "w_r_5_720_7_x" has 6 parts, giving resolution "r", versionCode 5,
                            // width 720 and versionCodeInTitle 7.
                            if (title_params.length == 3) {
                                width = Integer.valueOf(title_params[1]);
                            } else if (title_params.length == 6) {
                                resolution = title_params[1];
                                versionCode = Integer.valueOf(title_params[2]);
                                width = Integer.valueOf(title_params[3]);
                                versionCodeInTitle = Integer.valueOf(title_params[4]);
                            }
                            String phoneName = "UnknownPackage";
                            String phoneVersion = "UnknownCls";
                            // Needs at least three segments. With "w_1080_3-pkg-cls-d41f",
                            // phoneName is "pkg" and phoneVersion is "cls".
                            if (title_seg.length > 2) {
                                phoneName = title_seg[1];
                                phoneVersion = title_seg[2];
                            }
                            // Runs on this background thread and waits for the server's reply
                            // before anything is posted.
                            final Result shareResult = MiPhotoRequests.submitShare(
                                    getBaseContext(), mAccount.name,
                                    putResult.getCdnPresignedUri(),
                                    commentEdit.getText().toString(), md5, width,
                                    resolution, versionCode, versionCodeInTitle,
                                    phoneName, phoneVersion);
                            // Posting to handler moves result handling onto the main thread, where
                            // the toasts, activity starts and finish take place.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (shareResult.isSuccess()) {
                                        String json = (String) ((Result) shareResult).getValue();
                                        // Re-enabled before parsing, so the button is usable again
                                        // whatever status comes back, including the error statuses
                                        // below.
                                        submitView.setEnabled(true);
                                        try {
                                            JSONObject response = new JSONObject(json);
                                            // optInt gives -1 when "status" is missing or cannot
                                            // be read as an int, which falls through to the
                                            // generic failure toast. Status 21 has its own
                                            // message.
                                            int status = response.optInt("status", -1);
                                            if (status == 0) {
                                                Toast.makeText(getBaseContext(), "发布成功，审核通过后就可以看到你发布的截图", Toast.LENGTH_SHORT).show();
                                                Intent i = getIntent();
                                                // backActivityName picks the screen to return to.
                                                // FLAG_ACTIVITY_CLEAR_TOP brings an existing
                                                // instance forward and closes the activities above
                                                // it.
                                                String back = i.getStringExtra("backActivityName");
                                                if (back != null) {
                                                    if (back.equals("MiWifiRCActivity")) {
                                                        String mac = AssistantConfig.getInstance().deviceId;
                                                        // MiWifiRCActivity is opened only with a non-empty
                                                        // device id, which is passed as its "mac" extra.
                                                        if (mac != null && !mac.isEmpty()) {
                                                            Intent activityIntent = new Intent(getBaseContext(),MiWifiRCActivity.class);
                                                            activityIntent.putExtra("mac", mac);
                                                            activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(activityIntent);
                                                        }
                                                    } else if (back.equals("ScreenShotShowActivity")) {
                                                        Intent activityIntent = new Intent(getBaseContext(),ScreenShotShowActivity.class);
                                                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(activityIntent);
                                                    }
                                                }
                                                // Finishes after any status 0, even when no return
                                                // screen was named or matched.
                                                finish();
                                            } else if (status == 21) {
                                                Toast.makeText(getBaseContext(), "发布失败，暂不支持该来源的截图分享", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(getBaseContext(), "发布失败，请重试", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            // A response that is not valid JSON ends up here and
                                            // gets the generic failure toast.
                                            e.printStackTrace();
                                            submitView.setEnabled(true);
                                            Toast.makeText(getBaseContext(), "发布失败，请重试", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        submitView.setEnabled(true);
                                        Toast.makeText(getBaseContext(), "发布失败，请重试", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                        } catch (com.xiaomi.infra.galaxy.fds.android.b.a_2 e) {
                            // Reached when the call above throws the caught exception type. The
                            // button comes back so the user can try again.
                            runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    submitView.setEnabled(true);
                                    Toast.makeText(getBaseContext(), "上传失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                            e.printStackTrace();
                        }
                    } else {
                        // Taken when the token string could not be parsed or held no token value.
                        runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                submitView.setEnabled(true);
                                Toast.makeText(getBaseContext(), "发布失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
        thread.start();
    }

    private void checkAccountAndUpload() {
        if (com.evlerio.util.XiaomiAccountHelper.getAccount(getBaseContext()) != null) {
            submitView.setEnabled(false);
            uploadAndPublish();
        } else if (AccountHelper.getCurrentUser() != null && !AccountHelper.getCurrentUser().isMi()) {
            Toast.makeText(getApplicationContext(), "只有用小米账号登录后才可以发截屏秀",
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "只有用小米账号登录后才可以发截屏秀",
                    Toast.LENGTH_SHORT).show();
            UiUtils.openAccountEntry(this, new MiResponse(new ScreenShotSubmitLoginResponse(this)));
        }
    }

    /**
     * Parses a fixed string with this pattern in the default time zone and returns its epoch
     * milliseconds. The pattern has no AM/PM field, so the "hh" hour is read as morning. On a
     * ParseException it logs the error and returns 0.
     */
    private static long getExpiresTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy hh:mm:ss");
        long parseTime = 0;
        try {
            String expiresStr = "22-01-2135 10:20:56";
            Date date = sdf.parse(expiresStr);
            parseTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parseTime;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code and result code is treated alike; only a "result" string extra
        // matters.
        if (data == null) {
            return;
        }
        String title = data.getStringExtra("result");
        if (title == null) {
            return;
        }
        // Wrapping the title in '#' gives the form that insertTopic searches for and counts:
        // "news" becomes "#news#".
        String tmp = "#"+ title + "#";
        insertTopic(tmp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        handler = new Handler();
        setContentView(R.layout.activity_screen_shot_submit);
        RelativeLayout wContainer = (RelativeLayout) findViewById(R.id.screenshot_submit_layout);
        wContainer.setBackgroundColor(Color.WHITE);
        Intent intent = getIntent();
        if (intent != null) {
            // filePath stays null when the intent lacks the "file" extra.
            filePath = intent.getStringExtra("file");
        }
        // Must come after setContentView, because initViews looks up views in that layout.
        initViews();
        // Topics load asynchronously, and the tag view appears only if the callback receives a
        // non-empty list.
        loadHotTopics();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The isShowing check avoids dismissing a popup that is already gone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The null check means the popup is created once per activity instance, on the first gain
        // of focus, and not again when focus returns.
        if (hasFocus && loadingDialog == null) {
            loadingDialog = new RcEntryPopup(this);
            loadingDialog.showAtAnchor(getWindow().getDecorView());
        }
    }

    /**
     * Hashes the file in 1024-byte reads and returns lowercase hex. It returns null when the path
     * is not a regular file or any step throws. BigInteger drops leading zero digits, so a digest
     * whose first byte is 0x0a gives 31 characters instead of 32.
     */
    public static String computeFileMd5(File file) {
        String value = null;
        if (file.isFile()) {
            MessageDigest messageDigest;
            byte[] buffer = new byte[1024];
            int len;
            try {
                messageDigest = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(file);
                try {
                    while ((len = in.read(buffer, 0, 1024)) != -1) {
                        messageDigest.update(buffer, 0, len);
                    }
                } finally {
                    // The finally block closes the stream even when a read throws; that exception
                    // then reaches the outer catch.
                    in.close();
                }
                BigInteger bigInt = new BigInteger(1, messageDigest.digest());
                value = bigInt.toString(16);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

}
