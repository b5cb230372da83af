/*
 * Shows a bottom input bar while a remote device asks for text, acting as the RCManager's
 * ImeListener. onImeInput checks settings and the network, fills the bar with the device's text
 * and shows it over a blank filler popup. Later edits are forwarded through openDevice, and Done,
 * a key-down or a clear confirms with bindDeviceInfo and closes. imeListening gates forwarding and
 * confirming, and firstInput makes the next edit only update the hint. dismiss closes both
 * windows, clears the input and tells StateListener the popup is no longer active.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.api.RCManager;
import com.xiaomi.mitv.phone.assistant.VoiceInputManager;
import com.xiaomi.mitv.phone.remotecontroller.common.RcInputManager;
import com.xiaomi.mitv.phone.remotecontroller.common.SearchActionBar;
import com.xiaomi.mitv.phone.remotecontroller.common.statistics.CommonStatisticsManager;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MilinkActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

/**
 * 远程控制输入法弹窗类
 */
public final class RemoteInputPopup extends PopupWindow implements RCManager.ImeListener {
    private static final String LOG_TAG = "RemoteInputPopup";

    /**
     * Receives true when the popup is shown for a text request and false on every dismiss.
     */
    public interface StateListener {
        void onStateChanged(boolean enabled);
    }

    /**
     * 使用远程键盘方式输入时，输入键盘状态监听器
     */
    public RemoteInputPopup.StateListener listener;

    /**
     * 远程控制的管理对象
     */
    public RCManager remoteController;

    /**
     * 输入搜索界面
     */
    SearchActionBar inputView;

    /**
     * imeListening is true from onImeInput until dismiss. Text forwarding, confirming and the
     * input reset in dismiss only act while it is set.
     */
    boolean imeListening = false;
    boolean firstInput = true;

    /**
     * A blank window anchored at the bottom, shown together with this popup and dismissed with it.
     */
    private PopupWindow dummyPopup;

    private Activity activity;

    Analytics2 keyboardHandler;

    private RemoteInputPopup(MilinkActivity activity) {
        this(activity, false);
    }


    /**
     * A false useVoiceInput selects VoiceInputManager with the margin_1425 height; true selects
     * RcInputManager with the margin_1299 height. The view is set invisible here and shown in
     * onImeInput.
     */
    public RemoteInputPopup(MilinkActivity activity, boolean useVoiceInput) {
        this.remoteController = activity.getControlApi();
        this.activity = activity;
        int height;

        if (!useVoiceInput) {
            this.inputView = new VoiceInputManager(activity);
            height = (int) this.activity.getResources().getDimension(R.dimen.margin_1425);
        } else {
            this.inputView = new RcInputManager(activity);
            height = (int) this.activity.getResources().getDimension(R.dimen.margin_1299);
        }

        setContentView(this.inputView.getSearchView());
        this.keyboardHandler = Analytics2.resetStats();
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);
        setAnimationStyle(R.style.remote_input_popup_anim_style);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        TextView dummyView = new TextView(this.activity);
        this.dummyPopup = new PopupWindow(dummyView);
        this.dummyPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        int dummyHeight = (int) this.activity.getResources().getDimension(R.dimen.margin_1140);
        this.dummyPopup.setHeight(dummyHeight);
        this.dummyPopup.setAnimationStyle(R.style.remote_input_popup_anim_style);
        // Returning false leaves every key to the view's normal handling.
        this.inputView.getSearchView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        this.inputView.setVisible(false);
        this.inputView.setTextListener(new SearchActionBar.SearchTextListener() {
            @Override
            public void onTextChanged(String query) {
                // 当输入键盘结果返回的时候添加文字到TV上
                if (RemoteInputPopup.this.imeListening) {
                    // The first change after firstInput is set only passes the query's length to
                    // setHint. Each later change sends the whole current query through openDevice,
                    // not just the changed characters.
                    if (RemoteInputPopup.this.firstInput) {
                        RemoteInputPopup.this.firstInput = false;
                        if (query != null) {
                            int length = query.length();
                            RemoteInputPopup.this.inputView.setHint(length);
                        }
                    } else {
                        RemoteInputPopup.this.remoteController.openDevice(RemoteInputPopup.this.inputView.getQuery());
                    }
                }
            }
        });

        this.inputView.setClearListener(new SearchActionBar.ClearListener() {
            @Override
            public void onClear() {
                // Clearing also confirms, so the current query is sent and the popup closes;
                // onConfirm does nothing unless imeListening is set.
                RemoteInputPopup.this.onConfirm();
                if (keyboardHandler != null) {
                    keyboardHandler.recordInputMode();
                }
            }
        });

        this.inputView.setEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Confirms on the Done action or on any key-down event reaching the editor.
                // Returning true consumes every action, including ones that did not confirm.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {

                    RemoteInputPopup.this.onConfirm();
                    if (keyboardHandler != null) {
                        keyboardHandler.recordInputMode();
                    }
                }

                return true;
            }
        });
    }

    /**
     * 设置输入键盘的状态监听器
     *
     * @param listener 需要设置的监听器
     */
    private void setStateListener(RemoteInputPopup.StateListener listener) {
        this.listener = listener;
    }

    /**
     * 注册输入键盘的监听器
     */
    private void registerListener() {
        this.remoteController.setImeListener(this);
    }

    /**
     * 取消输入键盘的监听器
     */
    private void unregisterListener() {
        this.remoteController.setImeListener(null);
    }


    /**
     * 配置弹出窗口
     */
    private void setupDummyPopup() {
        TextView dummyView = new TextView(this.activity);
        this.dummyPopup = new PopupWindow(dummyView);
        this.dummyPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        int dummyHeight = (int) this.activity.getResources().getDimension(R.dimen.margin_1140);
        this.dummyPopup.setHeight(dummyHeight);
        this.dummyPopup.setAnimationStyle(R.style.remote_input_popup_anim_style);
    }

    /**
     * 配置输入框的监听事件
     */
    private void setupInputListeners() {
        TextView dummyView = new TextView(this.activity);
        this.dummyPopup = new PopupWindow(dummyView);
        this.dummyPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        int dummyHeight = (int) this.activity.getResources().getDimension(R.dimen.margin_1140);
        this.dummyPopup.setHeight(dummyHeight);
        this.dummyPopup.setAnimationStyle(R.style.remote_input_popup_anim_style);
        this.inputView.getSearchView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        this.inputView.setVisible(false);
        this.inputView.setTextListener(new SearchActionBar.SearchTextListener() {
            @Override
            public void onTextChanged(String query) {
                // 当输入键盘结果返回的时候添加文字到TV上
                if (RemoteInputPopup.this.imeListening) {
                    if (RemoteInputPopup.this.firstInput) {
                        RemoteInputPopup.this.firstInput = false;
                        if (query != null) {
                            int length = query.length();
                            RemoteInputPopup.this.inputView.setHint(length);
                        }
                    } else {
                        RemoteInputPopup.this.remoteController.openDevice(RemoteInputPopup.this.inputView.getQuery());
                    }
                }
            }
        });

        this.inputView.setClearListener(new SearchActionBar.ClearListener() {
            @Override
            public void onClear() {
                RemoteInputPopup.this.onConfirm();
                if (keyboardHandler != null) {
                    keyboardHandler.recordInputMode();
                }
            }
        });

        this.inputView.setEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {

                    RemoteInputPopup.this.onConfirm();
                    if (keyboardHandler != null) {
                        keyboardHandler.recordInputMode();
                    }
                }

                return true;
            }
        });
    }

    private void onConfirm() {

        // The query is sent with bindDeviceInfo before dismiss, because dismiss clears the query.
        if (imeListening) {
            this.remoteController.bindDeviceInfo(inputView.getQuery());
            dismiss();
        }
    }

    private void resetInput() {
        if (this.imeListening) {
            this.imeListening = false;
            this.inputView.clearSearch();
            this.inputView.setQuery("");
        }
    }

    /**
     * A reset from the remote side closes the popup, which also clears the input and notifies the
     * listener.
     */
    @Override
    public void onImeReset() {
        dismiss();
    }

    @Override
    public void onImeInput(String query) {
        // Both checks return before any state changes, so the popup stays hidden. When the network
        // is unavailable, only isConnected is called.
        if (!NetworkUtils2.isImeEnabled(this.activity)) { // the Wi-Fi remote's Settings: Virtual keyboard off
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(this.activity)) {
            this.remoteController.isConnected();
            return;
        }

        // firstInput and imeListening are set before the query is placed in the view, so the next
        // text change updates the hint instead of being sent. The filler popup is shown first,
        // then this one, both at the decor view's bottom-left corner.
        this.remoteController.startAuthentication();
        this.firstInput = true;
        this.imeListening = true;
        this.inputView.setQuery(query);
        this.inputView.show();
        this.dummyPopup.showAtLocation(this.activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        showAtLocation(this.activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        if (this.listener != null) {
            this.listener.onStateChanged(true);
        }
    }

    @Override
    public void onImeDelete(String query) {
        // This neither shows the popup nor checks imeListening. Resetting firstInput means the
        // next text change only updates the hint and is not sent back through openDevice.
        this.firstInput = true;
        this.inputView.setQuery(query);

    }


    @Override
    public void dismiss() {
        // super.dismiss runs first, then the filler popup closes. The input is cleared only if a
        // request was active, but the listener hears false on every call, including repeated
        // dismisses.
        super.dismiss();
        this.dummyPopup.dismiss();
        if (this.imeListening) {
            this.imeListening = false;
            this.inputView.clearSearch();
            this.inputView.setQuery("");
        }
        if (this.listener != null) {
            this.listener.onStateChanged(false);
        }
    }
}
