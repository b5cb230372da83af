/*
 * Handles taps on the three home shortcuts: it reads the index tag set on each view and starts the
 * matching screenshot activity. The last two shortcuts need a signed-in account and show a toast
 * instead when there is none.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import android.accounts.Account;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.util.XiaomiAccountHelper;
import com.xiaomi.mitv.phone.assistant.activity.ScreenShotListActivity;
import com.xiaomi.mitv.phone.assistant.activity.ScreenShotShowActivity;
import com.xiaomi.mitv.phone.assistant.activity.ScreenShotShowCommentRepliesActivity;

final class ShortcutClickListener implements View.OnClickListener {
    final ScreenshotHomeView home;
    
    ShortcutClickListener(ScreenshotHomeView home) {
        this.home = home;
    }
    
    public void onClick(View view) {
        Intent intent = null;
        int tag = (Integer) view.getTag(R.id.indexTag);
        // The account is looked up on every tap, including index 0, which does not use it.
        Account account = XiaomiAccountHelper.getAccount(home.context);
        switch(tag) {
            case 0:
                intent = new Intent(home.context, ScreenShotListActivity.class);
                intent.putExtra("isScreenShotShow", true);
                break;
            case 1:
                if(account == null) {
                    Toast.makeText(home.context, "只有用小米账号登录后才可以查看我的截屏", Toast.LENGTH_SHORT).show();
                    return;
                }
                String userId = account.name;
                intent = new Intent(home.context, ScreenShotShowActivity.class);
                intent.putExtra("orderRule", 0);
                // Here userId is sent as the account name string.
                intent.putExtra("userId",userId);
                break;
            case 2:
                if(account == null) {
                    Toast.makeText(home.context, "只有用小米账号登录后才可以查看评论", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent(home.context, ScreenShotShowCommentRepliesActivity.class);
                // Here userId is an Integer parsed from the account name, so a non-numeric name
                // throws NumberFormatException.
                intent.putExtra("userId", Integer.valueOf(account.name));
                if(home.model != null) {
                    intent.putExtra("repliesCnt", home.model.number);
                    intent.putExtra("timeStamp", home.model.timestamp);
                }
                break;
        }
        // An index outside 0 to 2 leaves intent null, so nothing starts.
        if(intent != null)
            home.context.startActivity(intent);
    }
}
