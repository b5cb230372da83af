/*
 * Client side of a binder link to the voice assistant's MVS service: it binds to the service,
 * registers a target package by sending a what 1 message with its own transition stub, and then
 * serves messages from the service through that stub. Outgoing calls go through the bound
 * transition under transitionLock, with registeredTransition, the stub the service accepted, as
 * the client argument. App callbacks never run on the binder thread; each is wrapped in a task,
 * posted to the AsyncCallbackTrigger thread, and calls that need an answer wait on a holder object
 * for up to 1000 ms. register must run first so the trigger thread exists, and after release it
 * must run again.
 */
package com.miui.voiceassist.mvs.client;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.miui.voiceassist.mvs.common.AsyncCallbackTrigger;
import com.miui.voiceassist.mvs.common.IMvsTransition;
import com.miui.voiceassist.mvs.common.MvsAiState;
import com.miui.voiceassist.mvs.common.MvsMsg;
import com.miui.voiceassist.mvs.common.MvsRequest;
import com.miui.voiceassist.mvs.common.MvsResult;
import com.miui.voiceassist.mvs.common.MvsSpeechResult;
import com.miui.voiceassist.mvs.common.card.MvsClickEvent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of Mvs Client in sdk
 */
class MvsClientImpl {
    private static final String TAG = "MvsClientImpl";
    /**
     * Token of the last incoming message whose callback result had code 5; sendRequest and
     * sendResult send it once and then clear it.
     */
    private String msgToken;
    private Context context;
    private String packageName;
    /**
     * App callback, set under callbackLock by setCallback; the error tasks read it under that
     * lock, the other tasks read it without locking.
     */
    MvsClientManager.MvsCallback callback;
    /**
     * Worker thread that runs every posted callback task; null before register and after release,
     * and every post is dropped while it is null.
     */
    AsyncCallbackTrigger trigger;
    /**
     * Binder proxy of the bound service, set by the service connection; null means not connected,
     * and the outgoing calls check it under transitionLock.
     */
    IMvsTransition transition;
    /**
     * Our own stub once the service accepted registration, null otherwise; volatile because
     * binder, trigger and caller threads all write it.
     */
    volatile IMvsTransition registeredTransition;
    /**
     * Target package asked for before the service connected; onServiceConnected registers it and
     * then clears it.
     */
    String pendingPackage;
    /**
     * True from the bindService call until the connection reports in, so register does not bind a
     * second time meanwhile.
     */
    boolean binding;
    Object triggerLock = new Object();
    Object callbackLock = new Object();
    Object transitionLock = new Object();
    /**
     * Connection callbacks that set transition and start any pending registration.
     */
    private ServiceConnection serviceConnection = new ResetClickListener(this);

    MvsClientImpl(Context context) {
        this.context = context.getApplicationContext();
        packageName = this.context.getPackageName();
        binding = false;
    }

    /**
     * Sends one message through the bound transition, passing client as the stub the service
     * receives. Returns null when client or transition is null or the remote call throws, so
     * callers treat null as failure; transitionLock keeps transition from being cleared during the
     * call.
     */
    private MvsMsg sendMsgToTransition(final IMvsTransition client, final MvsMsg mvsMsg) {
        MvsMsg result = null;
        if (client == null) {
            Log.w(TAG, "sendMsgToMvsServer client is null");
        } else {
            synchronized (transitionLock) {
                if (transition != null) {
                    try {
                        result = transition.transition(client, mvsMsg);
                    } catch (RemoteException e) {
                        Log.e(TAG, e.toString(), e);
                    }
                }
            }
        }
        return result;
    }

    private MvsMsg sendMsgToServer(final MvsMsg mvsMsg) {
        // Uses registeredTransition, so before registration succeeds this returns null without
        // contacting the service.
        return sendMsgToTransition(this.registeredTransition, mvsMsg);
    }

    /**
     * Called on the binder thread that delivered the speech message; posts SpeechResultTask and
     * waits on the holder for at most 1000 ms. Returns null on timeout, interruption, no trigger
     * or no callback. triggerLock stays held during the wait, so other posts block until it ends.
     */
    private MvsResult notifySpeechResult(final MvsSpeechResult speechResult) {
        long startTime = System.currentTimeMillis();
        final SpeechResultHolder holder = new SpeechResultHolder(this);
        synchronized (triggerLock) {
            if (trigger != null) {
                trigger.trig(new SpeechResultTask(this, holder, speechResult));
                synchronized (holder) {
                    // Checked under the holder lock: if the task already stored a result before
                    // this thread got here, its notify is gone and waiting would always take the
                    // full 1000 ms.
                    if (holder.result == null) {
                        try {
                            holder.wait(1000);
                        } catch (InterruptedException e) {
                            Log.e(TAG, e.toString(), e);
                        }
                    }
                }
            }
        }
        new StringBuilder().append("notifySpeechResult cost ")
                .append(System.currentTimeMillis() - startTime);
        return holder.result;
    }

    /**
     * Same handshake as notifySpeechResult for a click event, with ClickEventTask filling the
     * holder.
     */
    private MvsResult notifyClickEvent(final MvsClickEvent event) {
        long startTime = System.currentTimeMillis();
        final ClickResultHolder holder = new ClickResultHolder(this);
        synchronized (triggerLock) {
            if (trigger != null) {
                trigger.trig(new ClickEventTask(this, holder, event));
                synchronized (holder) {
                    if (holder.result == null) {
                        try {
                            holder.wait(1000);
                        } catch (InterruptedException e) {
                            Log.e(TAG, e.toString(), e);
                        }
                    }
                }
            }
        }
        new StringBuilder().append("notifyClickEvent cost ")
                .append(System.currentTimeMillis() - startTime);
        return holder.result;
    }

    private void notifyError(final int error) {
        synchronized (triggerLock) {
            if (trigger != null) {
                trigger.trig(new ErrorCodeTask(this, error));
            }
        }
    }

    private void notifyErrorMessage(final int error, final String message) {
        synchronized (transitionLock) {
            if (trigger != null) {
                trigger.trig(new ErrorMessageTask(this, error, message));
            }
        }
    }

    private void notifyAiStateChange(final MvsAiState state) {
        synchronized (triggerLock) {
            if (trigger != null) {
                trigger.trig(new AiStateTask(this, state));
            }
        }
    }

    /**
     * Posts any task to the trigger thread; it is dropped without notice when register has not run
     * or release has cleared trigger.
     */
    private void post(final Runnable ra) {
        synchronized (triggerLock) {
            if (trigger != null) {
                trigger.trig(ra);
            }
        }
    }

    /**
     * Registers targetPkg with the service. Before the service connects, the package is parked in
     * pendingPackage and binding starts unless it is already under way; onServiceConnected later
     * posts this method again. Once connected it registers only when not already registered.
     */
    final void registerPackage(final String targetPkg) {
        synchronized (transitionLock) {
            if (transition == null) {
                pendingPackage = targetPkg;
                if (!binding) {
                    register();
                }
                return;
            }
        }
        // Read outside transitionLock; sendMsgToTransition takes the lock again for the send
        // itself.
        if (registeredTransition == null) {
            final TransitionCallback transitionCaller = new TransitionCallback();
            // A fresh stub goes out as the client and becomes registeredTransition only when the
            // reply's what is 2; any other reply, or null from a failed call, only logs and leaves
            // the client unregistered.
            MvsMsg result =
                    sendMsgToTransition(transitionCaller, new MvsMsg(1, 1, packageName, targetPkg, null, null));
            if (result != null) {
                if (result.getWhat() == 2) {
                    registeredTransition = transitionCaller;
                    notifyInited();
                } else {
                    Log.e(TAG, "error, register failed what " + result.getWhat());
                }
            } else {
                Log.e(TAG, "result is null error, register failed, remote failed");
            }
        }
    }

    /**
     * Starts the service with this package as an extra, then binds with BIND_AUTO_CREATE. binding
     * is set before bindService so the flag is already true when the connection arrives, and reset
     * when bindService returns false. Both callers hold transitionLock.
     */
    private void bindMvs() {
        new StringBuilder("bindMvs is binding = ").append(this.binding);
        if (!binding) {
            Intent intent = new Intent();
            intent.setClassName("com.miui.voiceassist", "com.miui.voiceassist.mvs.server.MvsService");
            intent.putExtra("com.miui.voiceassist.mvs.client.EXTRA_PKG", context.getPackageName());
            intent.setAction("com.miui.voiceassist.mvs.client.ACTION_MI_VOICE_SERVICE");
            context.startService(intent);
            binding = true;
            if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                Log.e(TAG, "bind failed");
                binding = false;
            }
        }
    }

    /**
     * Unregisters from the service, then drops the proxy and unbinds, all under transitionLock;
     * unregistering must come first because it still sends through transition. Does nothing when
     * not connected.
     */
    final void unbindMvs() {
        synchronized (transitionLock) {
            if (transition != null) {
                unregisterCallback();
                transition = null;
                context.unbindService(serviceConnection);
            }
        }
    }

    /**
     * Sends what 3 through the registered stub and expects what 4; registeredTransition is cleared
     * whatever the reply, including a null one when never registered.
     */
    private void unregisterCallback() {
        MvsMsg reply = sendMsgToServer(new MvsMsg(3, 1, packageName, null, null, null));
        if (reply != null && reply.getWhat() != 4)
            Log.e(TAG, "unreigsterMvsServiceCallback failed");
        registeredTransition = null;
    }

    private void notifyInited() {
        synchronized (triggerLock) {
            if (trigger != null) {
                trigger.trig(new InitedTask(this));
            }
        }
    }

    private void notifyReleased() {
        synchronized (triggerLock) {
            if (trigger != null) {
                trigger.trig(new ReleasedTask(this));
            }
        }
    }

    /**
     * Posts ResultNotifyTask and waits up to 1000 ms on the holder, then returns whatever
     * holder.result holds, null when nothing was stored.
     */
    private MvsResult queryResult() {
        final ResultHolder holder = new ResultHolder(this);
        synchronized (triggerLock) {
            if (trigger != null) {
                trigger.trig(new ResultNotifyTask(this, holder));
                synchronized (holder) {
                    if (holder.result == null) {
                        try {
                            holder.wait(1000);
                        } catch (InterruptedException e) {
                            Log.e(TAG, e.toString(), e);
                        }
                    }
                }
            }
        }
        return holder.result;
    }

    /**
     * Asks the callback for its context JSON through ContextTask with the same 1000 ms wait; null
     * means no answer arrived.
     */
    private JSONObject getContext() {
        final ContextHolder holder = new ContextHolder(this);
        synchronized (triggerLock) {
            if (trigger != null) {
                trigger.trig(new ContextTask(this, holder));
                synchronized (holder) {
                    if (holder.json == null) {
                        try {
                            holder.wait(1000);
                        } catch (InterruptedException e) {
                            Log.e(TAG, e.toString(), e);
                        }
                    }
                }
            }
        }
        return holder.json;
    }

    /**
     * Binder stub the service calls into: each case parses the message, hands it to the app on the
     * trigger thread through the notify methods and builds the reply from the answer. Unhandled
     * what values and failures reply null.
     */
    private class TransitionCallback extends IMvsTransition.Stub {

        @Override
        public MvsMsg transition(final IMvsTransition client, final MvsMsg mvsMsg) throws RemoteException {
            MvsMsg reply = null;
            new StringBuilder("transition mvsMsg.what = ").append(mvsMsg.getWhat());
            switch (mvsMsg.getWhat()) {
                // Speech result: a JSON parse failure leaves speechResult null, so no callback
                // runs and the reply is null.
                case 5: {
                    JSONObject speechResultJson;
                    MvsSpeechResult speechResult = null;
                    try {
                        speechResultJson = new JSONObject(mvsMsg.getMsg());
                        speechResult = new MvsSpeechResult(speechResultJson);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString(), e);
                    }
                    if (speechResult != null) {
                        MvsResult result = notifySpeechResult(speechResult);
                        if (result != null) {
                            // Result code 5 keeps this message's token, so the next sendRequest or
                            // sendResult is sent with it.
                            if (result.getResultCode() == 5) {
                                msgToken = mvsMsg.getMsgToken();
                            }
                            Bundle bundle = new Bundle();
                            result.appendBundle(bundle);
                            // Reply what 6 returns the incoming token with the result as JSON plus
                            // its bundle.
                            reply = new MvsMsg(6, 1, packageName, mvsMsg.getMsgToken(), result.toJson().toString(), bundle);
                        }
                    }
                    break;
                }
                // Query: returns the app's result as a what 6 reply, or null if none was stored
                // within the wait.
                case 8: {
                    MvsResult queryResult = queryResult();
                    if (queryResult != null) {
                        String token = mvsMsg.getMsgToken();
                        JSONObject resultJson = queryResult.toJson();
                        Bundle bundle = new Bundle();
                        queryResult.appendBundle(bundle);
                        reply = new MvsMsg(6, 1, packageName, token, resultJson.toString(), bundle);
                    }
                    break;
                }
                // Context: always replies what 10, sending an empty object when the callback gave
                // nothing, so the service gets a reply even on timeout.
                case 9: {
                    JSONObject jsonObject = getContext();
                    reply = new MvsMsg(10, 1, packageName, mvsMsg.getMsgToken(), (null == jsonObject ? new JSONObject() : jsonObject).toString(), null);
                    break;
                }
                // Click event: same flow as case 5, including keeping the token on result code 5.
                case 16: {
                    JSONObject clickEventJson;
                    MvsClickEvent clickEvent = null;
                    try {
                        clickEventJson = new JSONObject(mvsMsg.getMsg());
                        clickEvent = new MvsClickEvent(clickEventJson);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString(), e);
                    }
                    if (clickEvent != null) {
                        MvsResult result = notifyClickEvent(clickEvent);
                        if (result != null) {
                            if (result.getResultCode() == 5) {
                                msgToken = mvsMsg.getMsgToken();
                            }
                            Bundle bundle = new Bundle();
                            result.appendBundle(bundle);
                            reply = new MvsMsg(6, 1, packageName, mvsMsg.getMsgToken(), result.toJson().toString(), bundle);
                        }
                    }
                    break;
                }
                // AI state push: delivered to the callback with no reply; malformed JSON is
                // dropped.
                case 14: {
                    try {
                        MvsAiState mvsAiState = new MvsAiState(new JSONObject(mvsMsg.getMsg()));
                        notifyAiStateChange(mvsAiState);
                    } catch (JSONException ignore) {
                    }
                    break;
                }
            }
            return reply;
        }
    }

    /**
     * Sends the request as what 12 with the kept msgToken, which is then cleared so each token
     * goes out at most once. Returns null when not connected, not registered or when the remote
     * call fails.
     */
    public MvsMsg sendRequest(MvsRequest request) {
        MvsMsg result = null;
        synchronized (transitionLock) {
            if (transition != null) {
                String pkg = context.getPackageName();
                String token = msgToken;
                JSONObject requestJson = request.toJson();
                result = sendMsgToServer(new MvsMsg(12, 1, pkg, token, requestJson.toString(), null));
                msgToken = null;
            }
        }
        return result;
    }

    /**
     * Same as sendRequest but sends a result as what 6 with its bundle, using the token kept when
     * a callback result had code 5.
     */
    public MvsMsg sendResult(MvsResult result) {
        MvsMsg msg = null;
        synchronized (transitionLock) {
            if (transition != null) {
                String token = msgToken;
                JSONObject mvsJson = result.toJson();
                Bundle bundle = new Bundle();
                result.appendBundle(bundle);
                msg = sendMsgToServer(new MvsMsg(6, 1, packageName, token, mvsJson.toString(), bundle));
                msgToken = null;
            }
        }
        return msg;
    }

    /**
     * Starts the assistant's voice service with this package as the launch source; needs neither
     * binding nor registration.
     */
    public void launchVoiceAssistant() {
        Intent launchIntent = new Intent("com.xiaomi.voiceassistant.action_3rd_launch");
        launchIntent.putExtra("voice_assist_start_from_key", context.getPackageName());
        launchIntent.setClassName("com.miui.voiceassist", "com.xiaomi.voiceassistant.VoiceService");
        context.startService(launchIntent);
    }

    /**
     * Held under callbackLock so the callback cannot change while an error task is calling
     * onError.
     */
    public void setCallback(MvsClientManager.MvsCallback payload) {
        synchronized (callbackLock) {
            callback = payload;
        }
    }

    /**
     * Posts registration to the trigger thread; dropped if register has not created the trigger
     * yet.
     */
    void registerAsync(final String targetPkg) {
        Log.e("jdoe"+TAG,"",new Exception());
        post(new RegisterTask(this, targetPkg));
    }

    /**
     * Like launchVoiceAssistant, but also passes the icons and query strings as list extras.
     */
    public void launchVoiceWithQueries(ArrayList<Bitmap> icons, ArrayList<String> queryList) {
        Intent intent = new Intent("com.xiaomi.voiceassistant.action_3rd_launch");
        intent.putExtra("voice_assist_start_from_key", context.getPackageName());
        intent.setClassName("com.miui.voiceassist", "com.xiaomi.voiceassistant.VoiceService");
        intent.putParcelableArrayListExtra("extra_3rd_icons", icons);
        intent.putStringArrayListExtra("extra_3rd_queries", queryList);
        context.startService(intent);
    }

    /**
     * Creates and starts the trigger thread if needed, then binds unless already connected.
     * Repeated calls reuse the thread, and bindMvs skips a bind already in progress.
     */
    public void register() {
        Log.e(TAG, "register");
        synchronized (triggerLock) {
            if (trigger == null) {
                trigger = new AsyncCallbackTrigger("MvsClientImpl");
                trigger.startThread();
            }
        }
        synchronized (transitionLock) {
            if (transition == null) {
                bindMvs();
            } else {
                Log.w(TAG, "Already registered on MvsService");
            }
        }
    }

    /**
     * Posts onReleased, then stops the trigger thread, unbinds and drops the callback. The thread
     * still runs the already posted onReleased as it quits. register() must be called again
     * afterwards.
     */
    public void release() {
        // ReleasedTask captures the callback and trigger now, before the code below clears both.
        notifyReleased();
        synchronized (triggerLock) {
            if (trigger != null) {
                trigger.stopThread();
                trigger = null;
            }
        }
        synchronized (transitionLock) {
            unbindMvs();
            registeredTransition = null;
            callback = null;
        }
    }

    /**
     * Asks the service for the current AI state with what 15 and parses a what 14 reply; any other
     * reply, a parse error or no connection gives null. The kept msgToken is sent but not cleared.
     */
    public MvsAiState getAiState() {
        MvsAiState aiState = null;

        synchronized (transitionLock) {
            if (transition != null) {
                String token = msgToken;
                MvsMsg reply = sendMsgToServer(new MvsMsg(15, 1, packageName, token, null, null));

                if (reply != null && (reply.getWhat() == 14)) {
                    try {
                        aiState = new MvsAiState(new JSONObject(reply.getMsg()));
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString(), e);
                    }
                }

            }
        }

        return aiState;
    }
}
