/*
 * Shows two option rows, recover and backup, and moves the user's saved remote-control devices to
 * and from a server through RemoteDataManager tasks. Backup serialises the device list held by the
 * SingletonHolder instance and uploads it; recover downloads the stored JSON, caches it in
 * backupData, then re-adds the devices one at a time. Each device is re-matched through
 * IRManager2.sendRemoteCode with a BackupActivityCallback, and onMatchResult removes the handled
 * device and posts MSG_UPDATE_LIST so the handler calls restoreNext for the next one. When no
 * device is left, room data is restored with the collected old-to-new id mapping and a toast
 * reports the counts. While the bottom loading indicator is visible, option clicks and the back
 * key are ignored.
 */
package com.xiaomi.mitv.phone.remotecontroller.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.UploadPayload;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager.SingletonHolder;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.ItemView;
import com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.share.SharedDeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.peel.PeelManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.DateUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据备份恢复类
 */
public class BackupActivity extends LoadingActivity implements View.OnClickListener {

    /**
     * Tag values set on the two option rows by addOptionItem and read back in onClick to choose
     * the action.
     */
    private static final int RECOVER_TAB_ID = 1;
    private static final int BACKUP_TAB_ID = 2;
    /**
     * Message codes for handler: MSG_UPDATE_LIST drives the next restore step, MSG_CHECK_FINISH
     * ends the wait on the receiver.
     */
    private static final int MSG_UPDATE_LIST = 9001;
    private static final int MSG_CHECK_FINISH = 9002;

    private static String TAG = BackupActivity.class.getSimpleName();

    TextView lastBackupTime;
    private ViewGroup container;

    /**
     * Devices still waiting to be restored; set by applyBackupData and shrunk by onMatchResult, so
     * an empty list means the restore pass is over.
     */
    List<RemoteDevice> items;
    /**
     * Devices re-added during the current restore; reset to zero in applyBackupData and shown next
     * to totalCount in the summary toast.
     */
    int restoredCount;

    /**
     * Length of the backup's data array, set only when the backup's version is 1; for any other
     * version it keeps its earlier value.
     */
    private int totalCount;
    /**
     * Guards unregisterReceiver so it runs at most once per registration; checkRestoreFinished
     * also holds back the summary while it is true.
     */
    private boolean receiverRegistered;

    /**
     * Raw backup JSON from the last query; null or empty makes loadBackupData download again, and
     * a successful upload resets it so the next recover fetches the new copy.
     */
    String backupData = null;

    /**
     * Maps each device's id in the backup to the id it has after being re-added, and is handed to
     * setRoomDevices with the room data.
     */
    SparseArray<Integer> idMapping = new SparseArray<Integer>();

    /**
     * On any broadcast it stops listening first and then checks whether the restore can finish.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiverSafely();
            checkRestoreFinished();
        }

    };

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the activity, after the current callback has returned.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_LIST) {
                restoreNext();
            } else if (msg.what == MSG_CHECK_FINISH) {
                unregisterReceiverSafely();
                checkRestoreFinished();
            }
        }
    };

    /**
     * Adds a titled row with the given icon to the container followed by a divider with the given
     * margin, and tags the row with id so onClick can tell the rows apart.
     */
    private ItemView addOptionItem(int label, int id, int margin, int icon) {

        ItemView optionItem = UiUtils.addItemView(container, this, icon);
        optionItem.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.margin_190));
        optionItem.setTitle(getString(label), "");

        // add divider
        UiUtils.addDivider(container, margin);

        optionItem.setTag(id);
        return optionItem;
    }

    // Saves the matched device under a new id and remembers the old-to-new id mapping.
    void onMatchResult(MatchRecord remote, RemoteDevice item, boolean success, RemoteDevice matched) {
        // On success the matched record's IR data is copied onto the backup record before the
        // device is saved.
        if (success) {
            remote.setIrData(((MatchRecord) matched.device).getIrData());
            items.remove(item);
            int oldId = item.remoteId;
            // remoteId is cleared to -1 before addDevice and read again afterwards; if it then
            // differs from the old id, e.g. 7 becoming 12, the pair 7 -> 12 goes into idMapping.
            item.remoteId = -1;
            SingletonHolder.getInstance().addDevice(item);
            if (oldId != -1 && oldId != item.remoteId) {
                idMapping.append(oldId, item.remoteId);
            }
            restoredCount++;
            // Any queued step is removed before posting, so at most one MSG_UPDATE_LIST waits in
            // the queue.
            handler.removeMessages(MSG_UPDATE_LIST);
            handler.sendEmptyMessage(MSG_UPDATE_LIST);
        } else {
            // A failed match drops the device without counting it, so it shows in the summary
            // among those not restored.
            items.remove(item);
            handler.removeMessages(MSG_UPDATE_LIST);
            handler.sendEmptyMessage(MSG_UPDATE_LIST);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initViews();

        // Fetches the stored backup without applying it, only to fill in the last backup time and
        // cache the data for a later recover.
        loadBackupData(false);
    }

    private void initViews() {
        this.setContentView(R.layout.activity_backup);
        this.setTitle(R.string.my_backup);
        this.disableActionDivider();
        lastBackupTime = (TextView) this.findViewById(R.id.last_bak_time);
        container = (ViewGroup) findViewById(com.xiaomi.passport.R.id.container);
        final int margin = getResources().getDimensionPixelSize(R.dimen.option_item_margin);

        addOptionItem(R.string.recover, RECOVER_TAB_ID, margin, R.drawable.ic_recovery);

        addOptionItem(R.string.backup, BACKUP_TAB_ID, margin, R.drawable.ic_backup);

    }

    /**
     * Uploads the current device list as JSON; both callbacks hide the loading indicator, and only
     * an OK result sets the shown backup time to now.
     */
    private void startBackup() {
        showBottomLoading(R.string.backuping);

        UploadPayload payload = new UploadPayload();
        payload.data = SingletonHolder.getInstance().buildDeviceJson();

        RemoteDataManager client = RemoteDataManager.getInstance(this);
        RemoteDataManager.DataCallback callback = new RemoteDataManager.DataCallback() {
            @Override
            public void onDataOnly(JSONObject json) {
                hideBottomLoading();
                Toast.makeText(BackupActivity.this, R.string.backup_failed, Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onData(HttpResult.ResultCode code, JSONObject json) {
                hideBottomLoading();
                if (code.equals(HttpResult.ResultCode.OK)) {
                    lastBackupTime.setText(getString(R.string.last_bak_time, DateUtils.formatDateTime(System.currentTimeMillis())));
                    // Clearing the cache makes the next recover download the data just uploaded
                    // instead of the older copy.
                    backupData = null;
                    Toast.makeText(BackupActivity.this, R.string.backup_succeed,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BackupActivity.this, R.string.backup_failed, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };
        // The upload runs on RemoteDataManager.executor; its callbacks update the views.
        new RemoteDataManager.DataBackupTask(client.appContext, callback, payload)
                .executeOnExecutor(RemoteDataManager.executor, new Void[0]);
    }

    /**
     * With doApply false it only refreshes the last backup time and caches backupData; with
     * doApply true it also restores, reusing a cached copy when there is one, and each failure
     * shows the restore-failed toast and hides the indicator.
     */
    private void loadBackupData(final boolean doApply) {
        if (doApply) {
            showBottomLoading(R.string.recovering);
        }

        if (TextUtils.isEmpty(backupData)) {
            // Without a signed-in user the query is sent with an empty userId.
            String userId = AccountHelper.getCurrentUser() != null
                    ? AccountHelper.getCurrentUser().getTypeName() : "";
            RemoteDataManager getter = RemoteDataManager.getInstance(this);
            final String ts = AccountHelper.getStoredUserKey();
            RemoteDataManager.DataCallback callback = new RemoteDataManager.DataCallback() {

                @Override
                public void onData(HttpResult.ResultCode code, JSONObject data) {
                    if (code == HttpResult.ResultCode.OK) {
                        try {
                            // The label is cleared first, so a reply without a positive updatetime
                            // leaves it empty.
                            lastBackupTime.setText("");
                            // The reply's data object carries updatetime and the backup string
                            // under data; a missing data object counts as a failed restore when
                            // doApply is set.
                            JSONObject json = data.optJSONObject("data");
                            if (json != null) {
                                final Long timestamp = json.optLong("updatetime");
                                if (timestamp > 0) {
                                    lastBackupTime.setText(getString(R.string.last_bak_time, DateUtils.formatDateTime(timestamp)));
                                }
                                backupData = json.optString("data");
                                if (doApply) {
                                    applyBackupData();
                                }
                            } else if (doApply) {
                                showRestoreFailed();
                            }
                        } catch (Exception e) {
                            // Any exception while reading the reply also counts as a failed
                            // restore when doApply is set.
                            if (doApply) {
                                showRestoreFailed();
                            }
                            e.printStackTrace();
                        }
                    } else {
                        if (doApply) {
                            showRestoreFailed();
                        }
                    }
                }

                @Override
                public void onDataOnly(JSONObject data) {
                    if (doApply) {
                        showRestoreFailed();
                    }
                }

            };
            new RemoteDataManager.DataQueryTask(getter.appContext, callback, ts, userId)
                    .executeOnExecutor(RemoteDataManager.executor, new Void[0]);
        } else {
            applyBackupData();
        }
    }

    /**
     * Stops with a no-backup toast on an empty cache; otherwise reads the counts, parses the
     * device list and starts the one-by-one restore.
     */
    private void applyBackupData() {
        if (TextUtils.isEmpty(backupData)) {
            Toast.makeText(this, R.string.no_backup, Toast.LENGTH_SHORT).show();
            hideBottomLoading();
            return;
        }

        try {
            JSONObject obj = new JSONObject(backupData);
            // Only version 1 sets totalCount, from the data array's length; a parse error here is
            // printed and the restore still goes on with parseDeviceList.
            int version = obj.getInt("version");
            String peelEncoded = obj.optString("peelInfo");
            if (!TextUtils.isEmpty(peelEncoded)) {
                PeelManager.isPeelInstalled();
            }
            if (version == 1) {
                JSONArray array = obj.getJSONArray("data");
                totalCount = array.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        items = SingletonHolder.getInstance().parseDeviceList(backupData);
        // Counters and the id mapping are reset first, so a second recover in the same activity
        // does not add to the earlier totals.
        restoredCount = 0;
        idMapping.clear();
        restoreNext();
    }

    // Restores one device at a time; the match result schedules the next one.
    private void restoreNext() {
        if (items.size() > 0) {
            // Only the first device that can be sent is handled: the loop returns right after
            // starting its match, and the rest wait for the next MSG_UPDATE_LIST. A device that
            // throws, e.g. a ClassCastException when its device field is not a MatchRecord, is
            // skipped but stays in items.
            for (RemoteDevice item : items) {
                try {
                    MatchRecord remote = (MatchRecord) item.device;
                    IRManager2.sendRemoteCode(remote.getVendorId(), remote.getType(),
                            remote.getBrandId(), remote.getBrandName(), remote.getMatchId(),
                            new BackupActivityCallback(this, remote, item));
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Reached only when every remaining device threw; emptying the list sends the
            // recursive call to the finishing branch.
            items.clear();
            restoreNext();
        } else {
            try {
                // The backup's room_info string is passed to setRoomDevices together with
                // idMapping, which holds the old-to-new device ids collected during this pass.
                JSONObject object = new JSONObject(backupData);
                String roomData = object.optString("room_info");
                SingletonHolder.getInstance().setRoomDevices(roomData, true, idMapping);
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkRestoreFinished();
        }
    }

    /**
     * Shows the summary only when no device is pending and no receiver is registered; the toast
     * gets total, total minus restored and restored, e.g. 5, 2 and 3 when three of five devices
     * came back.
     */
    private void checkRestoreFinished() {
        if (items.size() == 0 && !receiverRegistered) {
            hideBottomLoading();
            Toast.makeText(
                    this,
                    getString(R.string.get_backup_succeed,
                            totalCount,
                            (totalCount - restoredCount),
                            restoredCount),
                    Toast.LENGTH_LONG).show();
            SharedDeviceManager.clearCheckedBssids();
        }
    }

    private void showRestoreFailed() {
        hideBottomLoading();
        Toast.makeText(this, R.string.get_backup_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * The flag is cleared before unregistering, so later calls from onDestroy, the receiver or the
     * handler return early; any pending MSG_CHECK_FINISH is removed as well.
     */
    private void unregisterReceiverSafely() {
        if (!receiverRegistered) {
            return;
        }
        receiverRegistered = false;
        unregisterReceiver(receiver);
        handler.removeMessages(MSG_CHECK_FINISH);
    }

    private void stopRestore() {
        unregisterReceiverSafely();
        checkRestoreFinished();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver if it is still registered, so it does not stay attached after
        // the activity is gone.
        unregisterReceiverSafely();
    }

    @Override
    public void onLoadingClick() {

    }

    @Override
    public void onLoadFailClick() {
    }

    @Override
    public void onClick(View v) {
        // Each row's tag is the id set in addOptionItem; both actions are ignored while the bottom
        // loading indicator shows, so these rows cannot start a backup and a restore at once.
        final int tag = (Integer) v.getTag();
        switch (tag) {
        case RECOVER_TAB_ID:
            if (isBottomLoadingVisible()) {
                return;
            }
            loadBackupData(true);
            break;
        case BACKUP_TAB_ID:
            if (isBottomLoadingVisible()) {
                return;
            }
            startBackup();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while loading is visible, so the activity stays open until the running
        // task hides the indicator.
        if (!isBottomLoadingVisible()) {
            super.onBackPressed();
        }
    }

}
