package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchPathInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.LongPressButtonWidget;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.RipplePadMatch;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKDataParser;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.IrKeyNavigator;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.IrNode;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.KeyMatch;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The test-match screen. It loads the match tree of the chosen device type and brand from the code server and
 * walks it: each step sends the current candidate key (the ripple pad), the user tells whether the device reacted;
 * a yes descends into the candidate's children, a no tries the next sibling; with none left, the model goes to
 * UnknownDeviceActivity. A yes on a node without children is
 * the match: its code set goes to EditDeviceActivity, which saves the remote, and the result goes back to the
 * caller. Started with "type_info" (a new remote) or "device_model_id" (rematch of a saved remote).
 */
public class MatchIRActivityV52 extends LoadingActivity {
    private static final int REQUEST_EDIT = 113;
    /** Settings' debug entry: shows the candidate's code set id on the screen. */
    public static boolean debugMode = false;
    /** Lets a phone without emitter walk the tree (debug). */
    public static boolean forceIrEmitter = false;

    RemoteInfo2 typeInfo;
    boolean onlyMatchTvPower;
    IrKeyNavigator navigator;
    final ArrayList<String> testedKeys = new ArrayList<>();
    private TextView tipView;
    private TextView stepView;
    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_ir_v52);
        Intent intent = getIntent();
        typeInfo = (RemoteInfo2) intent.getSerializableExtra(RemoteInfo2.TYPE_INFO_KEY);
        onlyMatchTvPower = intent.getBooleanExtra("only_match_tv_power", false);
        if (typeInfo == null && intent.hasExtra("device_model_id")) {
            typeInfo = rematchInfo(intent.getIntExtra("device_model_id", -1));
        }
        if (typeInfo == null) {
            finish();
            return;
        }
        setTitle(typeInfo.rematch ? R.string.rematch : R.string.add_control);
        tipView = (TextView) findViewById(R.id.match_tip);
        stepView = (TextView) findViewById(R.id.match_step);
        resultView = (TextView) findViewById(R.id.match_code_id);
        RipplePadMatch pad = (RipplePadMatch) findViewById(R.id.match_ripple_pad);
        pad.setOnClickListener(v -> sendCurrentKey());
        findViewById(R.id.match_yes).setOnClickListener(v -> onKeyWorked());
        findViewById(R.id.match_no).setOnClickListener(v -> onKeyFailed());
        ((LongPressButtonWidget) findViewById(R.id.match_skip)).setLongPressListener(new MatchIRLongPressListener(this));
        loadMatchTree();
    }

    /** The match data of a saved remote, to match it again. */
    private RemoteInfo2 rematchInfo(int deviceId) {
        RemoteDevice device = DeviceModelManager.getInstance().findDeviceById(deviceId);
        if (device == null || !(device.device instanceof MatchRecord)) {
            return null;
        }
        MatchRecord record = (MatchRecord) device.device;
        RemoteInfo2 info = new RemoteInfo2();
        info.brandId = record.getType();
        info.modelId = record.getBrandId();
        info.model = record.getBrandName();
        info.sp = record.getSpId();
        info.localId = deviceId;
        info.name = device.name;
        info.createTime = record.getAddTime();
        info.rematch = true;
        return info;
    }

    final void loadMatchTree() {
        showLoading();
        final int deviceType = typeInfo.brandId;
        RemoteDataManager.getInstance(this).fetchMatchTree(deviceType, typeInfo.modelId, typeInfo.sp,
                onlyMatchTvPower, new RemoteDataManager.DataCallback() {
                    @Override
                    public void onData(HttpResult.ResultCode code, JSONObject json) {
                        hideLoading();
                        IrKeyNavigator tree = HttpResult.ResultCode.OK.equals(code)
                                ? DKDataParser.getMatchTree(deviceType, json) : null;
                        if (tree == null || !tree.reset()) {
                            showRetry();
                            return;
                        }
                        navigator = tree;
                        showCurrentKey();
                    }

                    @Override
                    public void onDataOnly(JSONObject json) {
                        hideLoading();
                        showRetry();
                    }
                });
    }

    @Override
    public void onLoadingClick() {
        loadMatchTree();
    }

    @Override
    public void onLoadFailClick() {
        loadMatchTree();
    }

    final void showCurrentKey() {
        int tip = navigator.getCurrentTipResId();
        tipView.setText(getString(tip > 0 ? tip : R.string.match_tip_default) + " " + navigator.getCurrentLabel());
        stepView.setText((navigator.getCurEntryStep() + 1) + "/" + navigator.getCurEntryCount());
        ((TextView) findViewById(R.id.match_key)).setText(navigator.getCurrentLabel()); // the pad's word: the key it sends
        KeyMatch key = navigator.getCurrentKey();
        resultView.setText(debugMode && key != null && key.label != null ? key.label : "");
    }

    /** The ripple pad: sends the candidate key to the device. */
    final void sendCurrentKey() {
        if (navigator != null) {
            navigator.sendCurrentKey();
            KeyMatch key = navigator.getCurrentKey();
            if (key != null && key.entries != null && !key.entries.isEmpty()) {
                testedKeys.add(key.entries.get(key.position).name);
            }
        }
    }

    /** The device reacted: narrow down into this candidate, or take it when it has no children. */
    final void onKeyWorked() {
        if (navigator == null) {
            return;
        }
        if (navigator.isInTree() && navigator.moveToNextChild()) {
            showCurrentKey();
            return;
        }
        onMatched(currentCodeSetId());
    }

    /** The device did not react: try the next candidate; none left means no match. */
    final void onKeyFailed() {
        if (navigator == null) {
            return;
        }
        if (navigator.nextCandidate() || navigator.advance(true)) {
            showCurrentKey();
        } else {
            tipView.setText(R.string.match_tip_default);
            showRetry();
            startActivity(new Intent(this, UnknownDeviceActivity.class).putExtra(RemoteInfo2.TYPE_INFO_KEY, typeInfo)); // report the model
        }
    }

    /** Long press on skip: go on with the next candidate without testing this one. */
    final void skipToNextEntry() {
        onKeyFailed();
    }

    private String currentCodeSetId() {
        if (navigator.isInTree()) {
            IrNode node = navigator.nodes.get(navigator.cursor);
            if (node != null && node.names != null && !node.names.isEmpty()) {
                return node.names.get(0);
            }
        }
        KeyMatch key = navigator.getCurrentKey();
        return key != null ? key.label : null;
    }

    /** Hands the matched code set to the edit screen, which fetches its codes and saves the remote. */
    final void onMatched(String codeSetId) {
        if (codeSetId == null) {
            showRetry();
            return;
        }
        KeyMatch key = navigator.getCurrentKey();
        if (onlyMatchTvPower && key != null && key.getCurrentEntry() != null) { // the Wi-Fi remote's TV power takes the key that worked
            setResult(RESULT_OK, new Intent().putExtra("tv_power_irdata", key.getCurrentEntry().toJson().toString()).putExtra("tv_brand", typeInfo.model));
            finish();
            return;
        }
        typeInfo.deviceType = typeInfo.brandId;
        typeInfo.brandName = typeInfo.model;
        typeInfo.brand = typeInfo.model;
        typeInfo.matchId = codeSetId;
        typeInfo.vendor = key != null && key.action >= 0 ? key.action : VendorCommon.VENDOR_ID_MI;
        typeInfo.vendorId = typeInfo.vendor;
        typeInfo.matchedCount = testedKeys.size();
        MatchPathInfo path = new MatchPathInfo();
        path.device = typeInfo.deviceType;
        path.brand = typeInfo.modelId;
        path.vendor = VendorCommon.VENDOR_ARRAY.get(typeInfo.vendor);
        path.spid = typeInfo.sp;
        path.id = codeSetId;
        path.matchedKeys = new ArrayList<>(testedKeys);
        path.powerState = onlyMatchTvPower;
        Intent intent = new Intent(this, EditDeviceActivity.class);
        intent.putExtra(RemoteInfo2.TYPE_INFO_KEY, typeInfo);
        intent.putExtra(MatchPathInfo.FLAG_MATCH_PATH_INFO, path);
        if (typeInfo.rematch) {
            intent.putExtra("device_model_id", typeInfo.localId); // the remote the edit screen replaces
        }
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
