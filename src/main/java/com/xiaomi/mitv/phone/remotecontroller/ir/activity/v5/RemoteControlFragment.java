/*
 * Base page for remotes shown inside a CombinedTvStbActivity, and several methods cast
 * getActivity() to that type. Subclasses register ButtonBinding entries through updateButton,
 * which also enables each bound view only if remoteModel supports its key. pressButton and
 * notifyKeyPressed then count the key and send it through remoteModel. Press counts build up per
 * key name. In onStop they are dispatched as a StatsEvent when the device is a MatchRecord, and
 * then cleared.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceType;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.event.AnalyticsHub;
import com.xiaomi.mitv.phone.remotecontroller.event.StatsEvent;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.BaseIRRCActivityV3;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RemoteControlFragment extends Fragment {
    /**
     * Maps a view id to its binding and is filled by updateButton. A later binding for the same id
     * replaces the earlier one.
     */
    protected Map<Integer, BaseIRRCActivityV3.ButtonBinding> buttonInfos = new HashMap<>();
    /**
     * Presses per key name since the last onStop.
     */
    private Map<String, Integer> keyCounts = new HashMap<>();
    /**
     * Sent as the page name in the StatsEvent, and stays "unknown" unless a subclass assigns it.
     */
    protected String fragmentName = "unknown";
    
    protected RemoteDevice remoteModel;

    public boolean isInteractive() {
        return false;
    }

    public static boolean isRemoteEnabled() {
        return false;
    }

    public void btnClick(View view) {
    }

    protected final BaseIRRCActivityV3.ButtonBinding getButtonInfo(int buttonId) {
        return this.buttonInfos.get(buttonId);
    }

    protected void updateButton(BaseIRRCActivityV3.ButtonBinding binding) {
        this.buttonInfos.put(binding.viewId, binding);
        // Needs the fragment's view to exist and remoteModel to be non-null. The binding is stored
        // before the lookup, so it is kept even when no view has that id.
        View v = getView().findViewById(binding.viewId);
        if (v != null) {
            v.setEnabled(this.remoteModel.supportsKey(binding.key));
        }
    }

    @Override // android.support.v4.app.Fragment
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View fragmentMoreFlag = getView().findViewById(R.id.has_more_fragment_flag);
        if (fragmentMoreFlag != null) {
            // The more-pages marker shows only when the host reports two pages.
            fragmentMoreFlag.setVisibility(((CombinedTvStbActivity) getActivity()).hasTwoPages() ? View.VISIBLE : View.GONE);
        }
    }

    @Override // android.support.v4.app.Fragment
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On OK for request 100 the device is dropped and the host is closed without calling
        // super.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            this.remoteModel = null;
            getActivity().finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false, which leaves every key event unhandled. Subclasses can override it to take
     * hardware keys.
     */
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    private void setTitleIfCurrent(String s) {
        CombinedTvStbActivity activity = (CombinedTvStbActivity)getActivity();
        // The title changes only for the page the host shows now, so a hidden page cannot
        // overwrite the visible title.
        if (activity.getCurrentPage() == this) {
            activity.setTitle(s);
        }
    }

    private void setFixKeyTitle() {
        CombinedTvStbActivity activity = (CombinedTvStbActivity)getActivity();
        if (activity.getCurrentPage() == this) {
            activity.setTitle(R.string.choose_key_to_fix);
        }
    }

    private void updateMoreFlagVisibility() {
      View fragmentMoreFlag = getView().findViewById(R.id.has_more_fragment_flag);
      if (fragmentMoreFlag != null) {
        fragmentMoreFlag.setVisibility(((CombinedTvStbActivity) getActivity())
            .hasTwoPages() ? View.VISIBLE : View.GONE);
      }
    }

    public final void countKeyPress(String key) {
        // A first press stores 1. Pressing "power" twice more leaves 3.
        int count = 1;
        if(this.keyCounts.containsKey(key)) {
            count = this.keyCounts.get(key).intValue() + 1;
        }
        this.keyCounts.put(key, Integer.valueOf(count));
    }

    protected final Set<Integer> getButtonIds() {
        return this.buttonInfos.keySet();
    }

    /**
     * An id with no binding is ignored, so nothing is counted or sent for it.
     */
    protected final void pressButton(int id) {
        BaseIRRCActivityV3.ButtonBinding binding = this.buttonInfos.get(id);
        if (binding != null) {
            notifyKeyPressed(binding.key);
        }
    }

    @Override // android.support.v4.app.Fragment
    public void onStop() {
        super.onStop();
        if (!keyCounts.isEmpty()) {
            // An event goes out only for a MatchRecord device. For any other device, or none, the
            // counts are still cleared below, so each stop starts from zero.
            DeviceType device = this.remoteModel != null ? this.remoteModel.device : null;
            if (device != null && (device instanceof MatchRecord)) {
                AnalyticsHub.dispatch(new StatsEvent(fragmentName, ((MatchRecord) device).getMatchId(), keyCounts));
            }
            this.keyCounts.clear();
        }
    }

    protected final void notifyKeyPressed(String key) {
        // The press is counted before sending, so it is recorded even when remoteModel is null and
        // nothing is sent.
        countKeyPress(key);
        if (this.remoteModel != null) {
            this.remoteModel.sendKey(key);
        }
    }

    /** Key releases change nothing on these pages: keys are sent on key down (onKeyEvent). */
    public static void handleKeyUp() {
    }
}
