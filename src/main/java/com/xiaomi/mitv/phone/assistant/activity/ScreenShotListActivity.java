/*
 * Lists screenshots taken from a connected TV in a two-column grid and can capture new ones.
 * onCreate scans the public DCIM/Screenshots folder into fileInfoList, sorted newest first, and
 * then builds a ListView with a header button and ScreenShotAdapter. The adapter maps each row to
 * two list entries, 2p and 2p+1. Tapping an image opens ScreenShotSubmitActivity, and
 * onActivityResult merges the returned per-index flags into the entries and selectMode. The header
 * button runs device, account and permission checks before capturing, and each path that changes
 * fileInfoList ends with notifyDataSetChanged posted through handler.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.util.XiaomiAccountHelper;
import com.xiaomi.mitv.phone.assistant.ui.dialog.RcEntryPopup;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.ScreenShotUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ScreenShotListActivity extends BaseActivity {
    private static final String TAG = "ScreenShotListActivity";
    /**
     * Set to this before super.onCreate, so inner listeners and the permission request can use it
     * as their context.
     */
    private Activity activity;
    /**
     * The popup is created lazily on the first window focus in onWindowFocusChanged, and is
     * dismissed in onDestroy if it is still showing.
     */
    private RcEntryPopup dialog;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity; the
     * runnables posted here call notifyDataSetChanged on that looper.
     */
    Handler handler = new Handler();

    /**
     * 保存截屏的图片的目录
     */
    private String cachePath;

    /**
     * 列表适配器
     */
    ScreenShotAdapter adapter;

    /**
     * True when at least one entry has selected == 1 after onActivityResult. getView reads it to
     * show or hide every overlay and checkbox.
     */
    private boolean selectMode = false;

    /**
     * 封装图片的文件信息，包括文件名、文件路径和修改时间
     */
    ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();
    private TextView titleView;

    /**
     * selected is compared against 1 and is otherwise reset to 0; its values come from the flags
     * returned to onActivityResult.
     */
    private final class FileInfo {
        String fileName;
        String filePath;
        long lastModified;
        int selected;
    }

    /**
     * Sorts in descending order of lastModified: for times 200 and 100, compare returns -1, so 200
     * comes first. The comparator is raw, so it casts and works only on FileInfo elements.
     */
    private final class FileTimeComparator implements Comparator {
        private int compareByTime(FileInfo first, FileInfo second) {
            if (first.lastModified == second.lastModified) {
                return 0;
            }
            return ((first.lastModified < second.lastModified) ? 1 : -1);
        }

        @Override
        public int compare(Object first, Object second) {
            return compareByTime((FileInfo) first, (FileInfo) second);
        }
    }

    /**
     * loadScreenShotFiles only appends, so clearing first stops every entry from appearing twice.
     */
    private void reloadFileList() {
        fileInfoList.clear();
        loadScreenShotFiles();
    }

    /**
     * 读取截屏文件夹的图片
     */
    private void loadScreenShotFiles() {
        // If the folder is missing, listFiles returns null and nothing is added. Any exception is
        // logged and swallowed, leaving whatever was already appended.
        try {
            cachePath = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    "Screenshots").getAbsolutePath();

            Log.d(TAG, "onCreate mCachePath:" + cachePath);
            // The name is lowercased so both the extension and the fixed prefix match in any
            // letter case.
            FileFilter dir_filter = new FileFilter() {

                @Override
                public boolean accept(File f) {
                    String lower_name = f.getName().toLowerCase();
                    return (lower_name.endsWith(".png") || lower_name.endsWith(".jpg"))
                            && lower_name.startsWith("mitvscreenshot");
                }
            };

            File[] fileArray = new File(cachePath).listFiles(dir_filter);
            File tempFileArray = null;

            if (null != fileArray) {
                Log.d(TAG, "loadScreenShotFiles fileArray.length:" + fileArray.length);

                FileInfo tempFileInfo;

                for (int i = 0, length = fileArray.length; i < length; i++) {
                    tempFileArray = fileArray[i];
                    // Directories whose names pass the filter are skipped here.
                    if (tempFileArray.isFile()) {
                        tempFileInfo = new FileInfo();
                        tempFileInfo.fileName = tempFileArray.getName();
                        tempFileInfo.filePath = tempFileArray.getPath();
                        tempFileInfo.lastModified = tempFileArray.lastModified();
                        fileInfoList.add(tempFileInfo);
                    }
                }
                // Sorting happens once, after all entries are added, to give the newest-first
                // order.
                Collections.sort(fileInfoList, new FileTimeComparator());
                for (FileInfo one : fileInfoList) {
                    Log.d(TAG, "loadScreenShotFiles file name:" + one.fileName);
                    Log.d(TAG, "loadScreenShotFiles file path:" + one.filePath);
                    Log.d(TAG, "loadScreenShotFiles file lastModified:" + one.lastModified);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "loadPictures meet exception:" + e);
        }
    }

    /**
     * addHeaderView is called before setAdapter, the order that older platform versions require.
     * The header, which holds the capture button, sits above the adapter rows.
     */
    private void initView() {
        setTitle(R.string.screen_shot_screenshotshow);

        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setVerticalScrollBarEnabled(false);
        listView.setPadding(0, 20, 0, 0);
        View header = LayoutInflater.from(this).inflate(R.layout.list_item_screen_shot_header, null);
        header.setBackgroundResource(R.drawable.card_break_1);
        listView.addHeaderView(header);
        Button shotBtn = (Button)header.findViewById(R.id.screen_shot_button);
        shotBtn.setOnClickListener(new ShotButtonListener());

        adapter = new ScreenShotAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_shot_list);

        // Files are loaded before initView, so the adapter's first count already reflects the
        // folder.
        loadScreenShotFiles();

        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 pairs with the request in ShotButtonListener. When permission is granted,
        // the click is replayed with a null view; that is workable because onClick never reads its
        // argument.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new ShotButtonListener().onClick(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing a popup that is still showing keeps its window from outliving the activity.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 列表适配器
     */
    public final class ScreenShotAdapter extends BaseAdapter {

        /**
         * Each adapter row shows two screenshots, with the left one at index 2p and the right one
         * at 2p+1.
         */
        private LayoutInflater inflater;

        public ScreenShotAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Rounds up for an odd count: 5 files give 3 rows, with the last row holding only a
            // left image, and 0 files give 0 rows.
            int itemCnt = (fileInfoList.size() + 1) / 2;
            Log.d(TAG, "getCount mFileInfoList.size:" + fileInfoList.size()
                    + " itemCnt:" + itemCnt);
            return itemCnt;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? 0 : fileInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the row position.
            return position;
        }

        @Override
        public View getView(final int position, View rowView, ViewGroup parent) {
            ViewHolder holder;
            Log.d(TAG, "getView position:" + position + " " + rowView);
            try {
                // A recycled row brings its ViewHolder in its tag. A new row is inflated once, its
                // click listeners are attached, and its holder is stored.
                if (rowView != null) {
                    holder = (ViewHolder) rowView.getTag();
                } else {
                    rowView = inflater.inflate(R.layout.list_item_screen_shot, null);
                    holder = new ViewHolder();
                    holder.leftImage = (ImageView) rowView.findViewById(R.id.scree_shot_1);
                    holder.leftCheckBox = (ImageView)rowView.findViewById(R.id.scree_shot_1_checkbox);
                    holder.leftOverlay = (ImageView)rowView.findViewById(R.id.scree_shot_overwrap_1);
                    holder.rightImage = (ImageView) rowView.findViewById(R.id.scree_shot_2);
                    holder.rightCheckBox = (ImageView)rowView.findViewById(R.id.scree_shot_2_checkbox);
                    holder.rightOverlay = (ImageView)rowView.findViewById(R.id.scree_shot_overwrap_2);
                    holder.leftImage.setOnClickListener(new ItemClickListener());
                    holder.rightImage.setOnClickListener(new ItemClickListener());
                    rowView.setTag(holder);
                }
                // Every slot is hidden and disabled first, because a recycled row may still carry
                // images, checks or overlays from another position.
                holder.leftImage.setVisibility(View.INVISIBLE);
                holder.rightImage.setVisibility(View.INVISIBLE);
                holder.leftCheckBox.setVisibility(View.INVISIBLE);
                holder.rightCheckBox.setVisibility(View.INVISIBLE);
                holder.leftOverlay.setVisibility(View.INVISIBLE);
                holder.rightOverlay.setVisibility(View.INVISIBLE);
                holder.leftImage.setEnabled(false);
                holder.rightImage.setEnabled(false);
                holder.leftCheckBox.setEnabled(false);
                holder.rightCheckBox.setEnabled(false);

                // The left slot shows entry 2p; row 2, for example, covers entries 4 and 5.
                if (position * 2 < fileInfoList.size()) {
                    holder.leftImage.setEnabled(true);
                    holder.leftCheckBox.setEnabled(true);
                    Log.d(TAG, "getView set item:" + position * 2 + " tag:" + position * 2);
                    // ItemClickListener reads this tag to find the entry for a tapped image.
                    holder.leftCheckBox.setTag(R.id.indexTag, position * 2);
                    holder.leftImage.setTag(R.id.indexTag, position * 2);
                    // The checkbox image mirrors the selected flag, but the checkbox is only
                    // visible while selectMode is on.
                    if (fileInfoList.get(position * 2).selected == 1) {
                        holder.leftCheckBox.setImageResource(R.drawable.check_box_focus);
                    } else {
                        holder.leftCheckBox.setImageResource(R.drawable.check_box);
                    }
                    if (selectMode) {
                        holder.leftOverlay.setVisibility(View.VISIBLE);
                        holder.leftCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        holder.leftOverlay.setVisibility(View.INVISIBLE);
                        holder.leftCheckBox.setVisibility(View.INVISIBLE);
                    }
                    holder.leftImage.setVisibility(View.VISIBLE);

                    ImageConfig.Builder config = ImageLoader.request(ScreenShotListActivity.this)
                    .load("file://" + fileInfoList.get(position * 2).filePath);
                    config.placeholderRes = R.drawable.loading_normal;
                    config.into(holder.leftImage);
                }

                // The right slot exists only when 2p+1 < size. With 5 files, row 2 fails since 5 <
                // 5 is false, so the right side stays hidden and disabled.
                if (position * 2 + 1 < fileInfoList.size()) {
                    holder.rightImage.setEnabled(true);
                    holder.rightCheckBox.setEnabled(true);
                    Log.d(TAG, "getView set item:" + (position * 2 + 1) + " tag:" + (position * 2 + 1));
                    holder.rightCheckBox.setTag(R.id.indexTag, position * 2 + 1);
                    holder.rightImage.setTag(R.id.indexTag, position * 2 + 1);
                    if (fileInfoList.get(position * 2 + 1).selected == 1) {
                        holder.rightCheckBox.setImageResource(R.drawable.check_box_focus);
                    } else {
                        holder.rightCheckBox.setImageResource(R.drawable.check_box);
                    }
                    if (selectMode) {
                        holder.rightOverlay.setVisibility(View.VISIBLE);
                        holder.rightCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        holder.rightOverlay.setVisibility(View.INVISIBLE);
                        holder.rightCheckBox.setVisibility(View.INVISIBLE);
                    }
                    holder.rightImage.setVisibility(View.VISIBLE);

                    ImageConfig.Builder right_config = ImageLoader.request(ScreenShotListActivity.this)
                    .load("file://" + fileInfoList.get(position * 2 + 1).filePath);
                    right_config.placeholderRes = R.drawable.loading_normal;
                    right_config.into(holder.rightImage);
                } else {
                    holder.rightImage.setEnabled(false);
                    holder.rightCheckBox.setEnabled(false);
                    holder.rightOverlay.setEnabled(false);
                }

                // The last row, at index ceil(n/2)-1 (2 for 5 files), gets the closing card
                // background and the bottom-margin padding. Earlier rows get the middle background
                // and zero padding.
                View layout = rowView.findViewById(R.id.scree_shot_list_item_layout);
                if (position == (fileInfoList.size() + 1) / 2 - 1) {
                    rowView.setBackgroundResource(R.drawable.card_break_3);
                    layout.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.milink_common_bottom_margin));
                } else if (position < (fileInfoList.size() + 1) / 2 - 1){
                	layout.setPadding(0, 0, 0, 0);
                    rowView.setBackgroundResource(R.drawable.card_break_2);
                }
            } catch (Exception e) {
                // A failure while binding is logged and the row is returned as it stands.
                e.printStackTrace();
                Log.d(TAG, "getView meet Exception:" + e);
            }
            return rowView;
        }
    }

    /**
     * 封装组件
     */
    private final class ViewHolder {
        /**
         * Holds the image, checkbox and overlay for each of the two slots. The holder is stored as
         * the row view's tag for reuse.
         */
        ImageView leftImage;
        ImageView leftCheckBox;
        ImageView leftOverlay;
        ImageView rightImage;
        ImageView rightCheckBox;
        ImageView rightOverlay;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The popup is shown at most once, on the first focus gain. After that, the non-null
        // dialog stops later focus changes from creating another one.
        if (hasFocus && dialog == null) {
            dialog = new RcEntryPopup(this);
            dialog.showAtAnchor(getWindow().getDecorView());
        }
    }

    /**
     * selectMode is cleared at once, while the flags are reset and the adapter is notified
     * together inside the posted runnable.
     */
    private void resetSelectionAndRefresh() {
        selectMode = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<FileInfo> iter = fileInfoList.iterator();
                while (iter.hasNext()) {
                    iter.next().selected = 0;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Works the same way as resetSelectionAndRefresh but leaves selectMode untouched.
     */
    private void postRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<FileInfo> iter = fileInfoList.iterator();
                while (iter.hasNext()) {
                    iter.next().selected = 0;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Resets the flags synchronously without notifying the adapter, so a caller must refresh the
     * list itself.
     */
    private void clearSelection() {
        Iterator<FileInfo> iter = fileInfoList.iterator();
        while (iter.hasNext()) {
            iter.next().selected = 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode:" + requestCode
                + " resultCode:" + resultCode + " intent" + data);
        ArrayList<Integer> valueList = new ArrayList<Integer>(
                data.getIntegerArrayListExtra("selectFlagList"));
        for (Integer one : valueList) {
            Log.d(TAG, "onActivityResult valueList value:" + one);
        }
        // When the sizes match, the flags are taken to line up with the current list, so they are
        // applied only if at least one differs.
        if (valueList.size() == fileInfoList.size()) {
            boolean listChanged = false;
            for (int i = 0; i < valueList.size(); i++) {
                // The Integer from valueList is unboxed for the comparison with the int field.
                if (fileInfoList.get(i).selected != valueList.get(i)) {
                    listChanged = true;
                    break;
                }
            }
            if (listChanged) {
                // selectMode is recomputed from the flags and ends up true only if some flag
                // equals 1.
                selectMode = false;
                for (int i = 0; i < valueList.size(); i++) {
                    fileInfoList.get(i).selected = valueList.get(i);
                    if (fileInfoList.get(i).selected == 1) {
                        selectMode = true;
                    }
                    Log.d(TAG, "onActivityResult update i:" + i
                            + " selected:" + fileInfoList.get(i).selected);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            // When the sizes differ, the folder is rescanned and the flags are copied by index up
            // to the shorter length. For example, 4 flags against 3 files apply only the first 3.
            selectMode = false;

            reloadFileList();

            for (int i = 0; i < valueList.size() && i < fileInfoList.size(); i++) {
                FileInfo fi = fileInfoList.get(i);
                fi.selected = valueList.get(i);
                if (fi.selected == 1) {
                    selectMode = true;
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public final class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The index comes from the tag that getView set on this image.
            int position = (Integer)v.getTag(R.id.indexTag);
            try {
                FileInfo fi = fileInfoList.get(position);
                Intent intent = new Intent(getBaseContext(),
                        ScreenShotSubmitActivity.class);
                // The screen receives the file path along with a fixed back-activity name.
                intent.putExtra("file", fi.filePath);
                intent.putExtra("backActivityName", "ScreenShotShowActivity");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG,
                        "ScrrenShotListItemPictureClickListener meet Exception:"
                                + e);
            }
        }
    }

    /**
     * 列表器中“截屏”按钮的监听器
     */
    public final class ShotButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
	        // Each check runs in turn: device present, address set, port allowed, account signed
	        // in, storage permission held. Any failure shows a toast and stops before capture.
	        ParcelDeviceData device = AirkanManager.getInstance().getConnectedDevice();
	        if (device == null) {
	            Toast.makeText(getBaseContext(), "电视未连接无法截屏", Toast.LENGTH_SHORT).show();
	        } else if(device.address == null) {
	        	Toast.makeText(activity, "截取电视屏幕失败，请检查设备连接设备", Toast.LENGTH_SHORT).show();
	        } else {
	            // Devices reporting port 204 or 601 are refused with a toast.
	            if(device.port == 204 || device.port == 601){
	                    runOnUiThread(new Runnable(){

						@Override
						public void run() {
			                Toast.makeText(getBaseContext(), "暂不支持截取视频播放画面", Toast.LENGTH_SHORT).show();							
						}
	                	
	                });
	                return;
	            }
	            // Capture requires an account from XiaomiAccountHelper; without one, a toast is
	            // shown and nothing more happens.
	            if (XiaomiAccountHelper.getAccount(getBaseContext()) == null) {
	                Toast.makeText(getBaseContext(), "登录后才可以截屏", Toast.LENGTH_SHORT).show();
	                return;
	            }
	            // the capture is saved to the public DCIM folder: asked first, taken once granted (onRequestPermissionsResult)
	            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	                // Request code 1 is the value onRequestPermissionsResult checks before
	                // replaying this click.
	                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
	                return;
	            }
	            // prepare is called with the activity before capture starts.
	            ScreenShotUtils.prepare(activity);
	            Toast.makeText(activity, "正在截取电视屏幕", Toast.LENGTH_SHORT).show();
	            // The address is read again from the manager, while the ParcelDeviceData fetched
	            // above is passed alongside it.
	            ScreenShotUtils.capture(activity, AirkanManager
	                    .getInstance().getConnectedDevice().address, device, new ScreenShotUtils.ResultListener() {
	                @Override
	                public void onResult(int code, String path) {
	                    Log.d(TAG, "onTouch, code = " + code + " path = "
	                            + path);
	                    // A code of 0 means the image was saved at path. A new FileInfo is
	                    // inserted at index 0, which keeps the list newest first without
	                    // re-sorting.
	                    if (code == 0) {
	                        FileInfo one = new FileInfo();

	                        File tempFileArray = new File(path);

	                        one.fileName = tempFileArray.getName();
	                        one.filePath = tempFileArray.getPath();
	                        one.lastModified = tempFileArray
	                                .lastModified();
	                        fileInfoList.add(0, one);
	                        // Selection is dropped, and the flags are cleared inside the posted
	                        // runnable, just before the adapter is notified.
	                        selectMode = false;
	                        handler.post(new Runnable() {
	                            @Override
	                            public void run() {
	                                Iterator<FileInfo> iter = fileInfoList
	                                        .iterator();
	                                while (iter.hasNext()) {
	                                    iter.next().selected = 0;
	                                }
	                                adapter.notifyDataSetChanged();
	                            }
	                        });
	                    } else if(code == 10001) {
	                        runOnUiThread(new Runnable() {
	
	                            @Override
	                            public void run() {
	                                Toast.makeText(activity, "电视页面涉及隐私禁止截屏", Toast.LENGTH_SHORT)
	                                        .show();
	                            }
	
	                        });
	                    }else {
	                        runOnUiThread(new Runnable() {
	
	                            @Override
	                            public void run() {
	                                Toast.makeText(activity, "截取电视屏幕失败", Toast.LENGTH_SHORT)
	                                        .show();
	                            }
	
	                        });
	                    }
	                }
	            });
	        }
		}
    }
}
