/*
 * Shows the set-top-box binding prompts and opens the lineup selection screen when the user
 * agrees. Each show method builds a PopupDialog sized from a dimension resource, sets its title or
 * content and an agree label, and attaches one of four stateless singleton listeners. A positive
 * answer to any of them calls showLineupSelect.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.PopupDialog;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.LineupSelectActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;

public class StbBindDialogs {

    private static final String TAG = StbBindDialogs.class.getCanonicalName();

    /**
     * Uses the application context, so it needs no caller Activity; starting an activity from that
     * context requires FLAG_ACTIVITY_NEW_TASK.
     */
    static void showLineupSelect() {

        Context context = XMRCApplication.getInstance().getApplicationContext();

        if(context != null) {
            // Describes the set-top-box type for LineupSelectActivity with a fixed brandId, the
            // localized device label and the default flag; it is sent as the type_info extra.
            RemoteInfo2 info = new RemoteInfo2();
            info.brandId = 2;
            info.brand = context.getString(R.string.ir_device_stb);
            info.isDefault = true;
            Intent intent = new Intent(context, LineupSelectActivity.class);
            intent.putExtra("type_info", info);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showBindStbDialog(Context context) {

        // Only this dialog requires an Activity context; the other three accept any non-null
        // context.
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        PopupDialog dialog = new PopupDialog(context, (int) context.getResources().getDimension(R.dimen.margin_373));
        dialog.setTitleRes(R.string.bind_stb_dlg);
        dialog.setAgreeText();
        dialog.show();
        dialog.resultCallback = BindStbListener.getInstance();
    }

    public static void showBindStbSecondDialog(Context context) {
        if (context == null) {
            return;
        }
        PopupDialog dialog = new PopupDialog(context, (int) context.getResources().getDimension(R.dimen.margin_373));
        dialog.setTitleRes(R.string.bind_stb_dlg_2);
        dialog.setAgreeText();
        dialog.show();
        dialog.resultCallback = BindStbSecondListener.getInstance();

    }

    public static void showEpgFavBindDialog(Context context) {
        if (context == null) {
            return;
        }
        PopupDialog dialog = new PopupDialog(context, (int) context.getResources().getDimension(R.dimen.margin_373));
        dialog.setTitleRes(R.string.epg_add_fav_bind_stb_dlg);
        dialog.setAgreeText();
        dialog.show();
        dialog.resultCallback = EpgFavBindListener.getInstance();
    }

    public static void showEpgMalfunctionDialog(Context context) {
        if (context == null) {
            return;
        }
        PopupDialog dialog = new PopupDialog(context, (int) context.getResources().getDimension(R.dimen.margin_373));
        // Unlike the other three dialogs, this one shows its message in the content area instead
        // of a title.
        dialog.contentGroup.setVisibility(View.VISIBLE);
        dialog.contentTextView.setText(R.string.epg_stb_malfunction);
        dialog.setAgreeText();
        dialog.show();
        dialog.resultCallback = EpgMalfunctionListener.getInstance();
    }

    /**
     * Same behavior as the listeners' onResult: lineup selection opens only on a positive answer.
     */
    private static void onBindStbConfirmed(boolean result) {
        if (result) {
            showLineupSelect();
        }
    }


    private static void onBindStbSecondConfirmed(boolean result) {
        if (result) {
            showLineupSelect();
        }
    }


    private static void onEpgFavConfirmed(boolean result) {
        if (result) {
            showLineupSelect();
        }
    }


    private static void onEpgMalfunctionConfirmed(boolean result) {
        if (result) {
            showLineupSelect();
        }
    }



}
