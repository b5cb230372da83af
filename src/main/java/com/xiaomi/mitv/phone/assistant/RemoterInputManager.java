/*
 * Connects remote IME events from RCManager to a VoiceInputManager panel. onImeInput opens the
 * panel with the incoming text, later user edits go back through openDevice, and a confirm sends
 * the text through bindDeviceInfo and closes the panel. Two flags carry state between the
 * callbacks: imeListening gates all forwarding and commits, and firstInput marks the next text
 * change as the echo of text the remote side set. Changing the panel text can reach
 * handleTextChanged, so each path sets or clears these flags before it changes that text.
 */
package com.xiaomi.mitv.phone.assistant;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.evlerio.phone.remotecontroller.api.RCManager;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.SearchActionBar;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

public final class RemoterInputManager implements RCManager.ImeListener {
    private static final String TAG = "RemoterInputManager";

    RCManager remoteApi;
    /**
     * True from an accepted onImeInput until commitInput, closeInput or onImeReset; while false,
     * text changes are ignored and commits do nothing.
     */
    boolean imeListening = false;
    /**
     * Set back to true by onImeInput and onImeDelete; the next text change handled during a
     * session consumes it.
     */
    boolean firstInput = true;
    SearchActionBar inputController;

    private Context context;

    /**
     * Takes the application context and wires the panel's text, confirm and editor-action
     * callbacks to this object.
     */
    private RemoterInputManager(RCManager api) {
        remoteApi = api;
        context = XMRCApplication.getInstance().getApplicationContext();
        inputController = new VoiceInputManager(context);
        inputController.setVisible(false);
        inputController.setTextListener(this::handleTextChanged);
        inputController.setClearListener(this::confirmAndClose);
        inputController.setEditorActionListener((view, actionId, event) -> handleEditorKey(actionId, event));
        inputController.hide();
    }

    /**
     * Commits on the Done action or on any key-down event, and returns true in every case so the
     * editor treats the action as handled.
     */
    private boolean handleEditorKey(int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
            commitInput();
            Analytics2.getInstance().reportInputConfirm();
        }
        return true;
    }

    private void register() {
        remoteApi.setImeListener(this);
    }

    // The first text change after new input only moves the cursor to the end;
    // later changes are forwarded.
    private void handleTextChanged(String text) {
        if (imeListening) {
            if (firstInput) {
                firstInput = false;
                if (text != null) {
                    int length = text.length();
                    // setHint only moves the cursor here: for an echoed "abc" the selection goes
                    // to 3, the end of the text.
                    inputController.setHint(length);
                }
            } else {
                // Sends the whole current field text on each edit, not just the changed part.
                remoteApi.openDevice(inputController.getQuery());
            }
        }
    }

    private void unregister() {
        remoteApi.setImeListener(null);
    }

    /**
     * Repeats the constructor's wiring, so calling it only replaces the same listeners.
     */
    private void setUpInputController() {
        inputController.setVisible(false);
        inputController.setTextListener(this::handleTextChanged);
        inputController.setClearListener(this::confirmAndClose);
        inputController.setEditorActionListener((view, actionId, event) -> handleEditorKey(actionId, event));
        inputController.hide();
    }

    private boolean isInputShowing() {
        return inputController.isShowing();
    }

    private void closeInput() {
        if (imeListening) {
            // The flag is cleared before the field is emptied, so the resulting empty text is not
            // forwarded through openDevice.
            imeListening = false;
            inputController.setVisible(true);
            inputController.setQuery("");
        }
    }

    private View getInputView() {
        return inputController.getSearchView();
    }

    /**
     * Registered as the panel's clear listener, which the panel calls from its confirm button, so
     * that button commits the text.
     */
    private void confirmAndClose() {
        commitInput();
        Analytics2.getInstance().reportInputConfirm();
    }

    @Override
    public void onImeReset() {
        // Ends the session without sending the text and closes the panel through setVisible(true).
        imeListening = false;
        inputController.setVisible(true);
    }

    @Override
    public void onImeInput(String query) {
        // Without a network connection the remote text is not shown and neither flag changes.
        if (!NetworkUtils2.isNetworkConnected(context)) {
            remoteApi.isConnected();
        } else {
            remoteApi.startAuthentication();
            // Both flags are set before setQuery so the change it causes is handled as the echo:
            // the cursor moves to the end and nothing is sent back.
            firstInput = true;
            imeListening = true;
            inputController.setQuery(query);
            inputController.setEnabled(true);
        }
    }

    @Override
    public void onImeDelete(String query) {
        // Marks the deleted-to text as another echo; imeListening is left as it was.
        firstInput = true;
        inputController.setQuery(query);
    }

    void commitInput() {
        new StringBuilder("on confirm action,imelistening :").append(imeListening);
        if (imeListening) {
            remoteApi.bindDeviceInfo(inputController.getQuery());
            // Cleared before setQuery("") so the emptied field is not sent through openDevice.
            imeListening = false;
            inputController.setVisible(true);
            inputController.setQuery("");
        }
    }
}
