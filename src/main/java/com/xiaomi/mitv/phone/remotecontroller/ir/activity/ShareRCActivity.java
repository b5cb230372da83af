/*
 * Shows the sharing settings for one saved remote, found by the int id in the launching intent,
 * and sends the chosen settings to ShareRCManager. onCreate looks the device up and calls
 * initViews, which builds the screen, restores the saved share level and address, and draws a QR
 * code from the device's match record. When the share popup is enabled, a location request and the
 * account's user info feed updateOptions, which decides whether the private (Wi-Fi/account) and
 * public (location) levels can be picked. saveShare writes the pick and address into the
 * MatchRecord and passes it to ShareRCManager, and onShareResult reports the outcome.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.AddressListActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.EditActionBar;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.OptionItem;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;
import com.xiaomi.mitv.phone.remotecontroller.ir.share.ShareRCManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.QrCodeUtil;

import java.net.URLEncoder;

import org.json.JSONArray;

public class ShareRCActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Base of the URI put in the QR code; initViews appends v=1 and an si value holding a
     * URL-encoded JSON array of match-record fields.
     */
    public static final String SHARE_URI = "miremote://controller/share";

    /**
     * Intent extra holding the device id as an int; without it the device stays null and onCreate
     * finishes the activity.
     */
    public static final String EXTRA_DEVICE_MODEL_ID = "device_model_id";
    /**
     * Request code for AddressListActivity; onActivityResult only reads results that carry this
     * code.
     */
    private static final int REQUEST_CODE_ADDRESS = 1000;
    /**
     * Success code for onShareResult; every other value shows the failure toast.
     */
    private static final int RESULT_SHARE_DONE = 1;

    /**
     * onClick matches view tags against these values. They are not the stored share levels, which
     * are 0 for private and 1 for public.
     */
    private static final int LEVEL_PRIVATE = 1;
    private static final int LEVEL_PUBLIC = 2;



    OptionItem privateOption, publicOption;
    EditText addressEdit;// address

    RemoteDevice device = null;
    /**
     * -10000 marks "no location yet"; updateOptions enables the public level only when both values
     * differ from it.
     */
    double latitude = -10000, longitude = -10000;
    /**
     * Starts as an empty string, not null, so updateOptions treats the private level as available
     * until loadUserInfo reads a null id.
     */
    private String userId = "", userName = "";
    private ImageView qrCodeView;
    private View bottomButton;
    private View locationButton;


    /**
     * Needs a non-null device, since the icon and name are read from it straight away.
     */
    private void initViews() {
        setContentView(R.layout.activity_share_rc);
        if (AppConfig.isSharePopupEnabled()) {
            EditActionBar actionBar = (EditActionBar) View.inflate(ShareRCActivity.this, R.layout.action_bar_edit, null);
            actionBar.setTitle(R.string.share_rc_title);
            actionBar.setClickListeners(new ShareRCBackListener(this), new ShareRCSaveClickListener(this));
            switchActionBar(actionBar);
        } else if (AppConfig.isIndia()) {
            setTitle(R.string.share_rc_title);
        }
        ImageView deviceIcon = (ImageView) findViewById(R.id.device_icon);
        deviceIcon.setImageResource(DeviceInfoFactory.getExtendedHomeIcon(device.getKind()));

        TextView tv_deviceName = (TextView) findViewById(R.id.device_name);
        tv_deviceName.setText(device.name);

        addressEdit = (EditText) findViewById(R.id.edit_address);

        //底部按钮,用于取消分享
        bottomButton = findViewById(R.id.btn_bottom);
        bottomButton.setOnClickListener(this);

        // 私有与公开
        ViewGroup privateView = (ViewGroup) findViewById(R.id.option_level_private);
        privateOption = new OptionItem(LEVEL_PRIVATE, privateView, this);
        privateOption.setTitle(R.string.share_level_private);

        ViewGroup publicView = (ViewGroup) findViewById(R.id.option_level_public);
        publicOption = new OptionItem(LEVEL_PUBLIC, publicView, this);
        publicOption.setTitle(R.string.share_level_public);



        //恢复已保存的分享类型与地址
        if (device.isReady()) {
            // The cast assumes a ready device holds a MatchRecord. Level 0 selects private and 1
            // selects public; any other stored value leaves neither selected.
            MatchRecord record = (MatchRecord) device.device;
            if (record.getShareLevel() == 0) {
                privateOption.setSelected(true);
            } else if(record.getShareLevel() == 1){
                publicOption.setSelected(true);
            }

            String address = record.getAddress();
            if (address != null && !address.isEmpty()) {
                addressEdit.setText(address);
            }
        } else {
            //隐藏分享状态
            findViewById(R.id.share_state).setVisibility(View.INVISIBLE);
            //隐藏底部按钮
            bottomButton.setVisibility(View.GONE);
            //默认选择私有类型
            privateOption.setSelected(true);
        }
        // 地址
        locationButton = findViewById(R.id.btn_location);
        locationButton.setOnClickListener(this);

        // QR code
        qrCodeView = (ImageView) findViewById(R.id.qrcode_view);
        String shareUri = null;
        try {
            // Unlike the block above, this checks the type first, so a device without a
            // MatchRecord just gets no QR code.
            if (device.device != null && device.device instanceof MatchRecord) {
                MatchRecord record = (MatchRecord) device.device;
                // The fields go in a fixed order: vendor id, type, brand id, brand name, match id.
                JSONArray data = new JSONArray();
                data.put(record.getVendorId());
                data.put(record.getType());
                data.put(record.getBrandId());
                data.put(record.getBrandName());
                data.put(record.getMatchId());

                StringBuilder sb = new StringBuilder();
                sb.append(SHARE_URI);
                sb.append("?v=1");
                sb.append("&si=");
                // URL-encoding keeps the JSON's quotes, commas and brackets inside a single query
                // value. An encoding or JSON exception is caught below and leaves shareUri null.
                sb.append(URLEncoder.encode(data.toString(), "utf-8"));

                shareUri = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no URI, both the QR image and its tip text are hidden rather than left blank.
        if (shareUri != null && shareUri.length() > 0) {
            Bitmap bmp = QrCodeUtil.encodeToBitmap(shareUri);
            qrCodeView.setImageBitmap(bmp);
        } else {
            qrCodeView.setVisibility(View.INVISIBLE);
            View tipView = findViewById(R.id.qrcode_textview);
            if(tipView != null) tipView.setVisibility(View.INVISIBLE);
        }

    }




    /**
     * Stores the coordinates, then reruns updateOptions so the public level and the location
     * button can turn on.
     */
    void setLocation(double lat, double lng) {
        latitude = lat;
        longitude = lng;

        updateOptions();
    }

    /**
     * A successful share closes the screen; a failure keeps it open so the user can try again.
     */
    void onShareResult(int code) {
        if (code == RESULT_SHARE_DONE) {
            Toast.makeText(this, R.string.share_done, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, R.string.share_fail, Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Asks LocationHelper for a location, passing false and a listener that holds this activity.
     */
    private void refreshDevices() {
        LocationHelper.getInstance().requestLocation(false, new ShareRCLocationListener(this));
    }

    /**
     * Strips one pair of surrounding double quotes from the user name. For example, "\"Home\"" (6
     * chars) becomes "Home"; a bare pair of quotes (2 chars) fails the length check and is kept as
     * it is.
     */
    private void loadUserInfo() {
        userName = NetworkUtils.getUserName();
        if (userName!=null && userName.length() > 2 && userName.startsWith("\"") && userName.endsWith("\"")) {
            userName = userName.substring(1, userName.length() - 1);
        }
        userId = NetworkUtils.getUserId();

        updateOptions();
    }

    /**
     * Rebuilds both options from userId, latitude and longitude. If exactly one level is enabled,
     * selection is forced onto it. If both or neither are enabled, the current selection is kept.
     */
    final void updateOptions() {
        // private
        if (userId == null) {
            privateOption.setSubtitle(R.string.share_level_private_error);
            privateOption.setEnabled(false);
        } else {
            MatchRecord shareRecord = (MatchRecord) device.device;
            // Shows the SSID only when a BSSID is stored; with an empty BSSID the user name fills
            // the subtitle. For example, an empty BSSID and user name "Home" give the desc string
            // formatted with "Home". The cast needs device.device to be a MatchRecord whenever
            // userId is non-null.
            String wifiName = String.format(getString(R.string.share_level_private_desc), TextUtils.isEmpty(shareRecord.getWifiBssid()) ? userName : shareRecord.getWifiSsid());
            privateOption.setSubtitle(wifiName);
            privateOption.setEnabled(true);
        }
        // public
        if (latitude != -10000 && longitude != -10000) {
            if (publicOption.subtitleView != null) {
                publicOption.subtitleView.setVisibility(View.GONE);
            }
            publicOption.setEnabled(true);
            // The location (address) button follows the public level, so an address can be chosen
            // only once a location is known.
            locationButton.setEnabled(true);
        } else {
            publicOption.setSubtitle(R.string.share_level_public_error);
            publicOption.setEnabled(false);
            locationButton.setEnabled(false);
        }




        // update selection
        if (privateOption.enabled && !publicOption.enabled) {
            privateOption.setSelected(true);
            publicOption.setSelected(false);
        } else if (!privateOption.enabled && publicOption.enabled) {
            publicOption.setSelected(true);
            privateOption.selected = false; // the Wi-Fi level, switched off, is no longer the pick that saveShare reads first
        }
    }

    /**
     * Opens AddressListActivity with REQUEST_CODE_ADDRESS; onActivityResult puts the chosen
     * address into the edit field.
     */
    private void openAddressList() {

        Intent intent = new Intent(this, AddressListActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ADDRESS);
    }




    /**
     * Private is checked first. It stores level 0 and, if no BSSID is saved, fills BSSID and SSID
     * from the account id and name. Public stores level 1. With neither selected, a toast asks for
     * a level and nothing is sent. A blank address field keeps the record's old address instead of
     * clearing it.
     */
    void saveShare() {
        // update bssid/ssid if empty
        MatchRecord record = (MatchRecord) device.device;
        if (privateOption.selected) {
            record.setShareLevel(0);
            if (TextUtils.isEmpty(record.getWifiBssid())) {
                record.setWifiBssid(NetworkUtils.getUserId());
                record.setWifiSsid(NetworkUtils.getUserName());
            }
        } else if (publicOption.selected) {
            record.setShareLevel(1);
        } else {
            Toast.makeText(this, R.string.share_rc_type_desc, Toast.LENGTH_LONG).show();
            return;
        }
        if (addressEdit.getText() != null && !addressEdit.getText().toString().isEmpty()) {
            record.setAddress(addressEdit.getText().toString());
        }

        // save
        ShareRCManager.getInstance().shareRC(device.toRecord(), new ShareRCShareCallback(this));
    }

    /**
     * Runs the same steps as saveShare: write the level, fill missing Wi-Fi ids, copy a non-empty
     * address, then send the record.
     */
    private void saveShareState() {
        // update bssid/ssid if empty
        MatchRecord record = (MatchRecord) device.device;
        if (privateOption.selected) {
            record.setShareLevel(0);
            if (TextUtils.isEmpty(record.getWifiBssid())) {
                record.setWifiBssid(NetworkUtils.getUserId());
                record.setWifiSsid(NetworkUtils.getUserName());
            }
        } else if (publicOption.selected) {
            record.setShareLevel(1);
        } else {
            Toast.makeText(this, R.string.share_rc_type_desc, Toast.LENGTH_LONG).show();
            return;
        }
        if (addressEdit.getText() != null && !addressEdit.getText().toString().isEmpty()) {
            record.setAddress(addressEdit.getText().toString());
        }

        // save
        ShareRCManager.getInstance().shareRC(device.toRecord(), new ShareRCShareCallback(this));
    }

    /**
     * Goes through onBackPressed so the usual back handling applies.
     */
    private void goBack() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AddressListActivity returns the chosen address as the intent's action string. Cancelled
        // results and other request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADDRESS) {
                if (data.getAction() != null) {
                    addressEdit.setText(data.getAction());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Same as openAddressList: pick an address from the list.
        if(v == locationButton){
            Intent intent = new Intent(this, AddressListActivity.class);
           startActivityForResult(intent, REQUEST_CODE_ADDRESS);
        } else if(v == bottomButton){
            // Cancelling sharing withdraws the share and keeps the remote. This button is hidden
            // when the device is not ready.
            DeviceModelManager.getInstance().unshareDevice(device);
            Toast.makeText(this, R.string.share_cancel_done, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            try {
                // Any other clicked view must carry an Integer tag. A missing or non-Integer tag
                // throws, and the catch below absorbs it.
                switch ((Integer) v.getTag()) {
                    case LEVEL_PRIVATE:
                        // Clicks on a disabled level are ignored, so the selection cannot move to
                        // a level updateOptions switched off.
                        if (privateOption.enabled) {
                            privateOption.setSelected(true);
                            publicOption.setSelected(false);
                        }
                        break;
                    case LEVEL_PUBLIC:
                        if (publicOption.enabled) {
                            privateOption.setSelected(false);
                            publicOption.setSelected(true);
                        }
                        break;
                    default:
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, matching the single location permission requested in
        // onCreate. Once it is granted, location and user info are read again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshDevices();
            loadUserInfo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_DEVICE_MODEL_ID)) {
            // -1 is only a fallback; the extra is known to be present here.
            int id = intent.getIntExtra(EXTRA_DEVICE_MODEL_ID, -1);
            device = DeviceModelManager.getInstance().findDeviceById(id);
        }
        // Finishing before initViews matters, because initViews dereferences the device.
        if (device == null) {
            finish();
        } else {
            initViews();

            // Without the share popup, the share-level group is hidden and no location or user
            // info is loaded, so updateOptions is not called from here.
            if(AppConfig.isSharePopupEnabled()) {
                refreshDevices();
                loadUserInfo();
                if (android.support.v4.content.PermissionChecker.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                    // the Wi-Fi's id (hidden without it from Android 8.1 on) and the place: asked, read again once allowed
                    android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 0);
                }
            } else {
                findViewById(R.id.share_group).setVisibility(View.GONE);
            }
        }
    }
}
