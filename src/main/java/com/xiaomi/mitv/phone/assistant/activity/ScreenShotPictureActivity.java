/*
 * Shows one screenshot, either decoded from a local file path or downloaded from a remote address,
 * and fits the title bar's action to where the picture came from. On every onResume the intent
 * extras decide the source and set isLocal. A local file is decoded at once into imageView. A
 * remote address starts an asynchronous load whose WeakImageCallback passes the finished bitmap to
 * showBitmap. refreshTitleAndAction then reads isLocal to install either a save action, which
 * writes the shown bitmap into DCIM/Screenshots and registers it with MediaStore, or a share
 * action, which opens ScreenShotSubmitActivity with the file path.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.ui.widget.FlexImageView;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.LoadRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Date;

public class ScreenShotPictureActivity extends BaseActivity {

    /**
     * Intent extra for a remote image address; when it is missing or empty, the activity falls
     * back to pathKey and treats the picture as a local file.
     */
    public static final String urlKey = "url";
    public static final String pathKey = "path";

    private static final String logTag = "ScreenShotPicture";

    private ImageView imageView;

    /**
     * Recomputed on every onResume before refreshTitleAndAction, which picks the title and button
     * from it, so the two must stay in that order.
     */
    private boolean isLocal;

    private void setupContentView(){
        setContentView(R.layout.activity_screen_shot_picture_viewer);
        RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.scree_shot_show_pic_layout);
        linearLayout.setBackgroundColor(Color.DKGRAY);
    }

    private void setupContentViewAgain(){
        setContentView(R.layout.activity_screen_shot_picture_viewer);
        RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.scree_shot_show_pic_layout);
        linearLayout.setBackgroundColor(Color.DKGRAY);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupContentView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Extras are read on each resume, not once in onCreate, so the picture is decoded or
        // downloaded again every time the activity returns to the foreground.
        Intent intent = getIntent();
        String url = intent.getStringExtra(urlKey);

        // Is load picture from Local?
        if (url == null || url.length() == 0) {
            isLocal = true;
            url = intent.getStringExtra(pathKey);
        } else {
            isLocal = false;
        }

        // Looked up after onCreate has set the layout; showBitmap and the local branch both write
        // into this view.
        imageView = (ImageView) findViewById(R.id.scree_shot_show_pic);

        if (isLocal) {
            // Load it from local device
            InputStream io = null;
            try {
                // Decoding runs on the calling thread. A missing or unreadable file lands in the
                // catch and only logs, leaving the view empty. Undecodable data makes decodeStream
                // return null, which clears the view.
                io = new FileInputStream(url);

                Bitmap bitmap = BitmapFactory.decodeStream(io);
                imageView.setImageBitmap(bitmap);
                io.close();
                io = null;

            } catch (Exception e) {
                Log.e(logTag, "local screenshot file not found: " + url);
            }
        } else {
            // Load it from web
            ImageConfig.Builder requestBuilder = ImageLoader.request(getBaseContext()).load(url);
            requestBuilder.preview = true;
            // A new weak callback is made on each resume; because it holds the activity weakly, a
            // slow download does not keep a closed activity alive, and its result is dropped once
            // the activity is gone.
            requestBuilder.callback = new WeakImageCallback(this).loadCallback;
            requestBuilder.crossFade = true;
            requestBuilder.start();
        }

        // refresh the title bar
        refreshTitleAndAction();
    }

    /**
     * Local pictures get the share action only when AppConfig.isMainlandChinaRegion() is true,
     * otherwise no action is set; remote pictures always get the save action.
     */
    private void refreshTitleAndAction() {
        if (isLocal) {
            setTitle(R.string.milink_screenshot_pic);
            if (AppConfig.isMainlandChinaRegion())
                setAction(R.string.submit_screen_shot_show, R.drawable.small_btn_light, true,
                        new ShareClickListener());
        } else {
            setTitle("截屏秀图片");
            setAction(R.string.save, R.drawable.small_btn_light, true,
                    new SaveClickListener());
        }
    }

    /**
     * A null bitmap is ignored, so whatever the view already shows is kept.
     */
    private void showBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 保存图片
     */
    private final class SaveClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // The cast requires the layout to declare a FlexImageView for this id; getImageBitmap
            // is null until the remote load has delivered a picture, which gives the "not
            // finished" toast.
            FlexImageView picture = (FlexImageView) findViewById(R.id.scree_shot_show_pic);
            Bitmap bitmap = picture.getImageBitmap();
            if (bitmap == null){
                Toast.makeText(getBaseContext(), "图片加载未完成", Toast.LENGTH_SHORT).show();
            }else {
                final String strurl = "url";
                // This listener is installed only in the remote branch, where the url extra was
                // non-empty, so lastIndexOf below is called on a real string.
                String url = getIntent().getStringExtra(strurl);
                // Example: for ".../s/abc12.jpg?t=1", bg points at ".jpg?" and ed at the '/'
                // before it, giving "MITVScreenshot_abc12.jpg". Without ".jpg?", bg is -1 and ed
                // is -1, so a name built from the current time in milliseconds is used instead.
                int bg=url.lastIndexOf(".jpg?");
                int ed=url.lastIndexOf('/',bg);
                String fileName;
                if (ed>0 && bg>ed){
                    fileName = "MITVScreenshot_"+url.substring(ed+1,bg)+".jpg";
                }else {
                    fileName = "MITVScreenshot_"+(new Date()).getTime()+".jpg";
                }
                // If the directory cannot be created, opening the stream below throws and the save
                // is reported as failed.
                File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"Screenshots");
                String filePath = path.getAbsolutePath()+"/"+fileName;
                if (!path.exists()){
                    path.mkdirs();
                }
                FileOutputStream fo;
                boolean res;
                try {
                    fo = new FileOutputStream(filePath);
                    // res holds the result of compress at quality 100; any exception, including
                    // one from the MediaStore insert, sets it to false and shows the failure
                    // toast.
                    res = bitmap.compress(Bitmap.CompressFormat.JPEG,100,fo);
                    fo.close();
                    ContentValues values = new ContentValues();
                    ContentResolver contentResolver = getBaseContext().getContentResolver();
                    // Inserting the absolute path with title, display name and JPEG MIME type
                    // lists the file in the external image collection, so gallery apps can find
                    // it.
                    values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                    values.put(MediaStore.Images.ImageColumns.TITLE, fileName);
                    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }catch (Exception e){
                    res = false;
                }
                if (res){
                    Toast.makeText(getBaseContext(), "已保存至手机相册", Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getBaseContext(), "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 进入截屏秀投稿页面
     */
    private final class ShareClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // Hands the local file path over as "file" together with a fixed "backActivityName"
            // value for the submit screen.
            Intent intent = new Intent(ScreenShotPictureActivity.this, ScreenShotSubmitActivity.class);
            String path = getIntent().getStringExtra(pathKey);
            intent.putExtra("file", path);
            intent.putExtra("backActivityName", "MiWifiRCActivity");
            startActivity(intent);
        }

    }

    /**
     * Keeps only a weak reference to the activity, so a pending image request does not hold it in
     * memory; activityRef stays null when constructed with null, and every result is then ignored.
     */
    private static final class WeakImageCallback {
        WeakReference<ScreenShotPictureActivity> activityRef;

        LoadRequest.LoadCallback loadCallback;

        WeakImageCallback(ScreenShotPictureActivity activity) {
            if (activity != null) {
                activityRef = new WeakReference<ScreenShotPictureActivity>(activity);
            }

            loadCallback = new LoadRequest.LoadCallback() {

                @Override
                public void onLoadComplete(boolean succeed, ImageView view, Object data) {
                    // Results are dropped once the activity has been collected or is finishing, so
                    // showBitmap never touches a closing screen.
                    if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                        return;
                    }

                    if (succeed) {
                        Object tempObj = data;
                        // Only a successful load whose data is a Bitmap reaches the view; data of
                        // any other type is ignored.
                        if (tempObj instanceof Bitmap) {
                            Bitmap bitmap = (Bitmap)tempObj;
                            activityRef.get().showBitmap(bitmap);
                        }
                    }
                }
            };
        }
    }
}
