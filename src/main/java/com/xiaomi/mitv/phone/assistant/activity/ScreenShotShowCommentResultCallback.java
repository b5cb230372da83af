/*
 * Handles the server reply to a submitted screenshot-show comment. onResult parses the reply value
 * as JSON and reads its "status" field: 0 gives a success toast, 20 a toast about forbidden words,
 * and any other value, a missing field included, a retry toast. A Result that is not successful
 * shows nothing at all. A parse failure prints the stack trace and shows the retry toast;
 * handleResult repeats the same checks but only prints the trace.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.widget.Toast;

import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;

import org.json.JSONObject;

final class ScreenShotShowCommentResultCallback implements Callback<Result<String>>{
    ScreenShotShowCommentResultCallback(ScreenShotShowSendCommentListener clickListener, Context context){
        this.clickListener = clickListener;
        this.context = context;
    }

    private void handleResult(Result<String> result) {
        try {
            if (result.isSuccess()) {
                String string = result.getValue();
                JSONObject jsonObject = new JSONObject(string);
                // optInt falls back to -1 when "status" is absent or not numeric, so such a reply
                // takes the generic failure branch.
                int status = jsonObject.optInt("status", -1);
                if (status == 0) {
                    Toast.makeText(context, "发表成功，几分钟后将可以看到你发表的评论！", Toast.LENGTH_SHORT).show();
                } else if (status == 20) {
                    Toast.makeText(context, "发表失败，内容包含敏感词，请重新编辑你的评论！", Toast.LENGTH_SHORT).show();
                } else {
                    // The failure toast takes the activity's base context through the listener,
                    // while the other two toasts use the stored context.
                    Toast.makeText(clickListener.outer.getBaseContext(), "发布失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(Result<String> result)
    {
        try {
            if (result.isSuccess()) {
                String string = result.getValue();
                JSONObject jsonObject = new JSONObject(string);
                int status = jsonObject.optInt("status", -1);
                if (status == 0) {
                    Toast.makeText(context, "发表成功，几分钟后将可以看到你发表的评论！", Toast.LENGTH_SHORT).show();
                } else if (status == 20) {
                    Toast.makeText(context, "发表失败，内容包含敏感词，请重新编辑你的评论！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(clickListener.outer.getBaseContext(), "发布失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(clickListener.outer.getBaseContext(), "发布失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gives the failure toasts access to the owning activity through its outer field.
     */
    final ScreenShotShowSendCommentListener clickListener;
    final Context context;
}
