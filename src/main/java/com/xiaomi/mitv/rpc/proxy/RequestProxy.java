/*
 * Turns a Java interface into a remote-call client over a byte transmitter, and also serves
 * incoming calls against a local service object. Calls on the dynamic proxy yield MethodInvocation
 * objects. Their request or send methods queue sendRequest on the task executor, which wraps the
 * method name and arguments in a UdtMessage, transmits it, and parks a PendingCallback in
 * pendingRequests under a fresh request id. Incoming bytes pass through handleResponse to
 * processMessage, which parses them, cancels any pending timeout, and either completes the
 * matching callback or reflects an incoming call onto service through dispatchRequest with a
 * ResponseSender as session. Timeout messages go to the handler that start sets up, results reach
 * callers on the main looper, and stop tears down the handler, the executor and the pending map.
 */
package com.xiaomi.mitv.rpc.proxy;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.mitv.digest.Base64Util;
import com.xiaomi.mitv.json.JsonBuilder;
import com.xiaomi.mitv.log.Logger;
import com.xiaomi.mitv.social.Metadata;
import com.xiaomi.mitv.social.Packet;
import com.xiaomi.mitv.social.ResponseFuture;
import com.xiaomi.mitv.social.Result;
import com.xiaomi.mitv.social.ResultCallback;
import com.xiaomi.mitv.social.Session;
import com.xiaomi.mitv.social.Transport;
import com.xiaomi.mitv.net.error.CodedException;
import com.xiaomi.mitv.social.core.protocol.ClientVersion;
import com.xiaomi.mitv.social.core.protocol.ControlRequest;
import com.xiaomi.mitv.social.core.protocol.DataBlock;
import com.xiaomi.mitv.social.core.protocol.DataParser;
import com.xiaomi.mitv.social.core.protocol.DividerConfig;
import com.xiaomi.mitv.social.core.protocol.ResponseParser;
import com.xiaomi.mitv.social.core.protocol.MethodMessage;
import com.xiaomi.mitv.social.core.protocol.ProgressMessage;
import com.xiaomi.mitv.social.core.protocol.ProtocolMessage;
import com.xiaomi.mitv.social.core.protocol.UdtMessage;
import com.xiaomi.mitv.protocol.message.BinaryMessage;
import com.xiaomi.mitv.protocol.message.ListMessage;
import com.xiaomi.mitv.social.sdk.proxy.protocol.message.BaseMessage;
import com.xiaomi.mitv.protocol.task.SocialTask;
import com.xiaomi.mitv.protocol.task.TaskManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * The type argument is the interface the caller programs against; getResult returns the proxy cast
 * to it.
 */
public final class RequestProxy<T> extends AbstractController {
    private static final String TAG = "RequestProxy";
    /**
     * Static and bound to the main looper, so success and error callbacks from every instance end
     * up on the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    MessageHandler handlerHolder;
    /**
     * Requests awaiting an answer, keyed by request id. Entries leave on a final response, an
     * error, a timeout, or when a PendingResponse completes or is cancelled.
     */
    ConcurrentHashMap<String, PendingCallback> pendingRequests;
    private T proxy;
    /**
     * Object whose public methods answer incoming calls; while it is null, incoming calls are
     * logged and dropped.
     */
    public Packet service;
    /**
     * Fallback target that sendRequest uses when a call names no target.
     */
    public Metadata targetProvider;
    private AbstractController.ControllerListener transmitter;
    private TaskManager executor;
    /**
     * Default wait in seconds, used for futures and for send and subscribe without an explicit
     * timeout; scheduleTimeout converts it to milliseconds.
     */
    private int timeout = 60;

    /**
     * Rejects a null or non-interface subject because java.lang.reflect.Proxy can only implement
     * interfaces.
     */
    public RequestProxy(long timestamp, Class<T> subject, AbstractController.ControllerListener transmitter) {
        if (subject == null) {
            throw new IllegalArgumentException(" subject should be not null");
        }
        if (!subject.isInterface()) {
            throw new IllegalArgumentException(subject + " is not an interface");
        }
        this.proxy = (T) newProxy(subject, new ProxyInvocationHandler());
        this.transmitter = transmitter;
        // The timestamp goes into the ClientVersion of every outgoing message built here through
        // TimeHolder.
        TimeHolder.setTimestamp(timestamp);
        this.handlerHolder = new MessageHandler();
        this.pendingRequests = new ConcurrentHashMap<>();
        this.executor = TaskManager.create();
    }

    private PendingCallback findCallback(String requestId) {
        return this.pendingRequests.get(requestId);
    }

    /**
     * Blocking-style call: the returned PendingResponse is also the ResultCallback, so the first
     * onSuccess or onError completes the future. No handler timeout is scheduled because reply is
     * false; the wait is bounded only by the get timeout in PendingResponse.
     */
    private ResponseFuture invokeFuture(final Object target, final String methodName, final Object[] args) {
        PendingResponse responseFuture = new PendingResponse();
        final PendingCallback resultCallback = new PendingCallback(responseFuture);
        // Back link so PendingResponse.done can remove this exact entry from pendingRequests when
        // the future finishes or is cancelled.
        responseFuture.pending = resultCallback;
        this.executor.execute(new SocialTask() {
            @Override
            public final void execute() {
                RequestProxy.this.sendRequest(target, methodName, args, resultCallback, false, 0);
            }
        });
        return responseFuture;
    }

    /**
     * Callback-style call: sends with reply set, so a timeout task is armed for the given number
     * of seconds once the request is registered.
     */
    private void invokeAsync(final Object target, final String methodName, final Object[] args, final int timeout, ResultCallback callback) {
        final PendingCallback resultCallback = new PendingCallback(callback);
        this.executor.execute(new SocialTask() {
            @Override
            public final void execute() {
                RequestProxy.this.sendRequest(target, methodName, args, resultCallback, true, timeout);
            }
        });
    }

    private void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Posts the callback as a what=1 message; passing the callback as obj lets cancelTimeout
     * remove only this request's message. Nothing is armed while the handler is null, that is,
     * before start or after stop. Example: timeout 60 gives a delay of 60000 ms, and timeout 0
     * posts with no delay.
     */
    private void scheduleTimeout(PendingCallback callback, int timeout) {
        MessageHandler messageHandler = this.handlerHolder;
        int delayMillis = timeout * 1000;
        if (messageHandler.handler != null && callback != null) {
            Message msg = Message.obtain();
            msg.obj = callback;
            msg.what = 1;
            messageHandler.handler.sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * Removes only the what=1 message carrying this callback, so other requests keep their
     * timeouts.
     */
    private void cancelTimeout(PendingCallback callback) {
        if (callback != null) {
            MessageHandler messageHandler = this.handlerHolder;
            if (messageHandler.handler != null && callback != null) {
                messageHandler.handler.removeMessages(1, callback);
            }
        }
    }

    /**
     * Logs whether the wrapper and its inner callback exist, then calls onSuccess on the main
     * thread. It posts when called from any other thread and calls directly when already on it.
     */
    private static void notifySuccess(final PendingCallback callback, final String token, final byte[] data) {
        Object[] logArgs = new Object[2];
        boolean present = callback != null;
        logArgs[0] = Boolean.valueOf(present);
        if (callback != null && callback.callback != null) {
            present = true;
        } else {
            present = false;
        }
        logArgs[1] = Boolean.valueOf(present);
        Logger.debug("on success ,callback(%s : %s)", logArgs);
        if (callback != null && callback.callback != null) {
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        callback.callback.onSuccess(token, data);
                    }
                });
            } else {
                callback.callback.onSuccess(token, data);
            }
        }
    }

    /**
     * Logs the same two presence flags as notifySuccess, then lets PendingCallback.onFailure route
     * the error to the main thread; a null callback is only logged.
     */
    private static void notifyFailure(PendingCallback callback, int code, String message) {
        boolean z;
        Object[] objArr = new Object[2];
        z = callback != null;
        objArr[0] = Boolean.valueOf(z);
        if (callback != null && callback.callback != null) {
            z = true;
        } else {
            z = false;
        }
        objArr[1] = Boolean.valueOf(z);
        Logger.debug("on failed ,callback(%s : %s)", objArr);
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }

    private void setService(Packet service) {
        this.service = service;
    }

    private void setTargetProvider(Metadata provider) {
        this.targetProvider = provider;
    }

    /**
     * Runs on the executor. Resolves the target, builds a request frame, transmits it, and
     * registers the callback only after a successful send. Each earlier failure reports code 21103
     * through the callback instead of throwing.
     */
    private void sendRequest(Object deviceInfo, String method, Object[] args, PendingCallback resultCallback, boolean reply, int timeout) {
        if (TextUtils.isEmpty(method)) {
            notifyFailure(resultCallback, 21103, "method error");
            return;
        }
        // An explicit target wins; otherwise the value of targetProvider is used, if there is one.
        // When both are missing the result is "no target".
        Object target = deviceInfo == null ? this.targetProvider == null ? null : this.targetProvider.getValue() : deviceInfo;
        if (target == null) {
            notifyFailure(resultCallback, 21103, "no target");
            return;
        }
        // The reply's control id carries this id back, which is how processMessage finds the
        // callback.
        String requestId = RequestIdGenerator.newRequestId();
        ProtocolMessage control = new MethodMessage(method, new MethodMessage.MethodArguments(args));
        ControlRequest ctrlReq = new ControlRequest(true, requestId, control);
        ClientVersion clientVersion = new ClientVersion(1, TimeHolder.getTimestamp());
        // transmit returns false when there is no transmitter or when the transmitter's send
        // reports failure.
        boolean transResult = transmit(target, new UdtMessage(ctrlReq, clientVersion).toBytes());
        if (resultCallback == null) {
            Logger.debug("no callback");
        } else if (!transResult) {
            notifyFailure(resultCallback, 21103, "send failed");
        } else {
            // requestId and owner are set before the put so the timeout task can remove exactly
            // this entry with a two-argument remove.
            resultCallback.requestId = requestId;
            resultCallback.owner = this.pendingRequests;
            Logger.debug("create request (%s,%s,%s)", requestId, method, Arrays.toString(args));
            this.pendingRequests.put(requestId, resultCallback);
            if (reply) {
                scheduleTimeout(resultCallback, timeout);
            }
        }
    }

    private void putCallback(String requestId, PendingCallback callback) {
        this.pendingRequests.put(requestId, callback);
    }

    private PendingCallback removeCallback(String requestId) {
        return this.pendingRequests.remove(requestId);
    }

    private static Object newProxy(Class<?> clazz, InvocationHandler handler) {
        return Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, handler);
    }

    /**
     * Parsing moves onto the executor so the transmitter's calling thread is not held.
     */
    @Override
    public final void handleResponse(final Object target, final byte[] rawMessage) {
        this.executor.execute(new SocialTask() {
            @Override
            public final void execute() {
                RequestProxy.this.processMessage(target, rawMessage);
            }
        });
    }

    /**
     * Parses a raw frame into a Result whose data carries the control id, then routes it. Incoming
     * calls go to dispatchRequest and responses go to the waiting callback. Frames with no parsed
     * data or no id are logged and dropped.
     */
    private void processMessage(Object clientInfo, byte[] msg) {
        Object[] noArgs = null;
        Pair pair = null;
        Result msgResult;
        if (msg != null && msg.length != 0) {
            UdtMessage udtMessage = new UdtMessage(msg);
            ControlRequest control = udtMessage.control;
            if (control == null) {
                msgResult = new Result<>("no ctrl region");
            } else {
                ClientVersion version = udtMessage.end;
                String controlId = control.requestId;
                // A missing ClientVersion leaves -1 for both the timestamp and the version code in
                // the header.
                long timestamp = version != null ? version.clientId : -1L;
                int versionCode = version != null ? version.vercode : -1;
                ResponseParser.BaseResponse header = new ResponseParser.BaseResponse(controlId, timestamp, versionCode);
                DataBlock dataBlock = udtMessage.data;
                byte[] extra;
                if (dataBlock != null) {
                    extra = dataBlock.getBytes();
                } else {
                    extra = null;
                }
                ProtocolMessage content = control.control;
                if (content instanceof MethodMessage) {
                    // request false means this frame answers one of our calls; request true is a
                    // call from the peer, handled in the else branch.
                    if (!control.request) {
                        MethodMessage.MethodReturn methodReturn = ((MethodMessage) content).methodReturn;
                        if (methodReturn == null) {
                            msgResult = new Result<>(21201, new ResponseParser.DataResponse(), "invalid method ret info");
                        } else if (methodReturn.getStatus() != 0) {
                            // On a nonzero status, a plain MethodReturn carries its error text in
                            // the data block, as ResponseSender.finish writes it. A
                            // MethodResultReturn, or a missing block, gives "response error".
                            String error = !(methodReturn instanceof MethodMessage.MethodResultReturn) && extra != null ? Base64Util.bytesToString(extra)
                                    : "response error";
                            msgResult = new Result<>(methodReturn.getStatus(), new ResponseParser.DataResponse(), error);
                        } else if (methodReturn instanceof MethodMessage.MethodResultReturn) {
                            JSONObject json = ((MethodMessage.MethodResultReturn) methodReturn).result;
                            String text = json != null ? json.toString() : null;
                            msgResult = new Result<>(new ResponseParser.DataResponse(text, null, true));
                        } else {
                            // Status 0 with a plain MethodReturn: without divider info the
                            // response has neither text nor data but keeps the sender's finish
                            // flag.
                            DividerConfig dividerConfig = methodReturn.dataInfo;
                            if (dividerConfig == null) {
                                msgResult = new Result<>(new ResponseParser.DataResponse(null, null, methodReturn.finish));
                            } else {
                                // An empty or missing data block gives null text and an empty
                                // payload rather than a parse error.
                                if (extra != null && extra.length != 0 && dividerConfig != null) {
                                    switch (dividerConfig.type) {
                                        case ORIGINAL:
                                            // text occupies [start, end) of the data block, the rest is binary payload
                                            if (dividerConfig.divider >= 0 && dividerConfig.divider <= extra.length && dividerConfig.offset >= 0 && dividerConfig.offset <= dividerConfig.divider) {
                                                // Worked example: a 10-byte block with offset 2 and
                                                // divider 6 gives 4 text bytes from index 2, rest 6,
                                                // and a 4-byte payload from index 6; bytes before
                                                // offset are skipped. The bounds check keeps both
                                                // copies inside the array.
                                                int textLength = dividerConfig.divider - dividerConfig.offset;
                                                int start = dividerConfig.offset;
                                                byte[] textBytes = new byte[textLength];
                                                System.arraycopy(extra, start, textBytes, 0, textBytes.length);
                                                int rest = start + textBytes.length;
                                                String text = Base64Util.bytesToString(textBytes);
                                                byte[] payload = new byte[extra.length - rest];
                                                if (rest < extra.length) {
                                                    System.arraycopy(extra, rest, payload, 0, payload.length);
                                                }
                                                pair = new Pair<>(text, payload);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    pair = new Pair<>(null, new byte[0]);
                                }
                                // pair stays null when the divider type is not ORIGINAL or when
                                // the bounds check fails, and that is reported as code 21201.
                                if (pair == null) {
                                    msgResult = new Result<>(21201, new ResponseParser.DataResponse(), "parse data error.");
                                } else {
                                    msgResult = new Result<>(new ResponseParser.DataResponse((String) pair.first,
                                            (byte[]) pair.second, methodReturn.finish));
                                }
                            }
                        }
                    } else {
                        // Incoming call: the method name and arguments become a MethodResponse; a
                        // call without arguments carries null args.
                        MethodMessage methodMessage = (MethodMessage) content;
                        String methodName = methodMessage.methodName;
                        MethodMessage.MethodArguments arguments = methodMessage.methodCall;
                        Object[] args = arguments != null ? arguments.args : noArgs;
                        msgResult = new Result<>(new ResponseParser.MethodResponse(methodName, args));
                    }
                    ((ResponseParser.BaseResponse) msgResult.data).copyFrom(header);
                } else if (content instanceof ProgressMessage) {
                    // Progress frames become DataResponses with finish false, whose text is a JSON
                    // object with total and progress and whose data is the raw block.
                    ProgressMessage progressMessage = (ProgressMessage) content;
                    String text = new JsonBuilder().put("total", progressMessage.total).put("progress", progressMessage.progress).toString();
                    ResponseParser.DataResponse response = new ResponseParser.DataResponse(text, extra, false);
                    response.copyFrom(header);
                    msgResult = new Result<>(response);
                } else {
                    // Any other control type is answered with code 21201 and only the header as
                    // data.
                    msgResult = new Result<>(21201, header, "controller not support");
                }
            }
        } else {
            msgResult = new Result<>("no message");
        }
        // A null data field, whatever produced it, ends processing with only a log line.
        BaseMessage parsedMsg = (BaseMessage) msgResult.data;
        if (parsedMsg == null) {
            Logger.debug("message is null,error %s", msgResult.message);
            return;
        }
        String requestId = parsedMsg.name();
        Logger.debug("parse request id is : %s", requestId);
        if (requestId == null) {
            return;
        }
        // Any frame matching a pending id cancels its timeout, including partial and progress
        // frames; no new timeout is armed afterwards.
        PendingCallback callback = findCallback(requestId);
        if (callback != null) {
            cancelTimeout(callback);
        }
        // ListMessage results are treated as incoming calls. Parse errors are dropped silently,
        // and so are calls that arrive while no service is set.
        if (parsedMsg instanceof ListMessage) {
            if (msgResult.code != 0) {
                Logger.debug("parse req failed : %s", msgResult.message);
                return;
            }
            if (this.service == null) {
                Logger.debug("request not enabled");
                return;
            }
            dispatchRequest(clientInfo, (ListMessage) parsedMsg);
        } else if (!(parsedMsg instanceof BinaryMessage)) {
            Logger.warn("not support result");
        } else if (msgResult.code != 0) {
            notifyFailure(removeCallback(requestId), msgResult.code, msgResult.message);
        } else {
            BinaryMessage binaryMessage = (BinaryMessage) parsedMsg;
            Logger.debug("response finish %s", Boolean.valueOf(binaryMessage.enabled()));
            // A set enabled flag, logged as the finish flag, removes the callback and then
            // delivers. Otherwise the callback is looked up but kept for further chunks. Either
            // lookup may return null, which notifySuccess tolerates.
            if (binaryMessage.enabled()) {
                notifySuccess(removeCallback(requestId), binaryMessage.token(), binaryMessage.data());
                return;
            }
            notifySuccess(findCallback(requestId), binaryMessage.token(), binaryMessage.data());
        }
    }

    /**
     * Stop order: the transmitter stop is queued before the executor shuts down, all what=1
     * timeout messages are dropped, the handler looper is quit, and the pending map is cleared
     * without notifying any waiting callback.
     */
    @Override
    public final void stop() {
        if (this.transmitter != null) {
            this.executor.execute(new SocialTask() {
                @Override
                public final void execute() {
                    RequestProxy.this.transmitter.stop();
                }
            });
        }
        MessageHandler messageHandler = this.handlerHolder;
        if (messageHandler.handler != null) {
            messageHandler.handler.removeMessages(1);
            // quitSafely, on API 18 and later, still runs messages that are already due; older
            // releases fall back to quit, which discards them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                messageHandler.handler.getLooper().quitSafely();
            } else {
                messageHandler.handler.getLooper().quit();
            }
            messageHandler.handler = null;
        }
        this.executor.executor.shutdown();
        this.pendingRequests.clear();
    }

    /**
     * Creates the handler only when none exists, so a repeated start reuses it. The transmitter
     * start runs on the executor.
     */
    @Override
    public final void start() {
        MessageHandler messageHandler = this.handlerHolder;
        if (messageHandler.handler == null) {
            messageHandler.startThread();
        }
        if (this.transmitter != null) {
            this.executor.execute(new SocialTask() {
                @Override
                public final void execute() {
                    RequestProxy.this.transmitter.start();
                }
            });
        }
    }

    @Override
    public final T getResult() {
        return this.proxy;
    }

    /**
     * Returns false with only a log line when no transmitter was supplied.
     */
    final boolean transmit(Object clientInfo, byte[] data) {
        if (this.transmitter == null) {
            Logger.debug("no transmit delegate ");
            return false;
        }
        return this.transmitter.send(clientInfo, data);
    }

    /**
     * Wraps a caller's ResultCallback together with its request id and owning map, and also serves
     * as the timeout task posted by scheduleTimeout.
     */
    static final class PendingCallback implements MessageHandler.Task {
        ResultCallback callback;
        String requestId;
        ConcurrentHashMap<String, PendingCallback> owner;

        private static ResultCallback getCallback(PendingCallback pendingCallback) {
            return pendingCallback.callback;
        }

        public PendingCallback(ResultCallback callback) {
            this.callback = callback;
        }

        /**
         * Delivers onError on the main thread, posting when called elsewhere; a null inner
         * callback makes this a no-op.
         */
        public final void onFailure(final int code, final String message) {
            if (this.callback != null) {
                if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                    RequestProxy.mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            PendingCallback.this.callback.onError(code, message);
                        }
                    });
                } else {
                    this.callback.onError(code, message);
                }
            }
        }

        private void deliver(final String text, final byte[] data) {
            if (this.callback != null) {
                if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                    RequestProxy.mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            PendingCallback.this.callback.onSuccess(text, data);
                        }
                    });
                } else {
                    this.callback.onSuccess(text, data);
                }
            }
        }

        /**
         * Timeout path: if the map no longer maps the id to this object, because it was answered,
         * cancelled or cleared, the task returns quietly. Otherwise it removes the entry and
         * reports code 21102. Without an owner or id it always reports the timeout.
         */
        @Override
        public final void run() {
            if (this.owner != null && this.requestId != null && !this.owner.remove(this.requestId, this)) {
                return;
            }
            onFailure(21102, "time out");
        }
    }

    /**
     * Each method of the proxied interface returns a new MethodInvocation that records the Method
     * and its arguments, and nothing is sent until one of its request or send methods is called.
     * Interface methods therefore need a return type that MethodInvocation is assignable to, or
     * the proxy call fails with ClassCastException.
     */
    private final class ProxyInvocationHandler implements InvocationHandler {
        private ProxyInvocationHandler() {
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Object methods are answered locally: equals by reference, hashCode by identity hash,
            // and any other Object method with a class@hash string. None of them is sent.
            if (method.getDeclaringClass() == Object.class) {
                String name = method.getName();
                if ("equals".equals(name)) {
                    return proxy == args[0];
                }
                if ("hashCode".equals(name)) {
                    return System.identityHashCode(proxy);
                }
                return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
            }
            return new MethodInvocation(method, args);
        }

        private Transport createCall(Method method, Object[] args) throws Throwable {
            return new MethodInvocation(method, args);
        }
    }

    /**
     * A future filled from outside: its callable is never run, and onSuccess or onError completes
     * it. FutureTask ignores any completion after the first, so only the first chunk of a
     * multi-part reply is kept.
     */
    private final class PendingResponse extends FutureTask<Pair<String, byte[]>> implements ResultCallback, ResponseFuture {
        PendingCallback pending;

        public PendingResponse() {
            super(new Callable() {
                @Override
                public final Object call() throws Exception {
                    return null;
                }
            });
        }

        @Override
        public final void onSuccess(String text, byte[] data) {
            set(new Pair<>(text, data));
        }

        @Override
        public final void onError(int code, String msg) {
            setException(new CodedException(code, msg));
        }

        /**
         * Called by FutureTask on success, error or cancel; it removes the pending entry only if
         * the entry still maps to this request's callback.
         */
        @Override
        protected void done() {
            PendingCallback p = this.pending;
            if (p != null && p.requestId != null) {
                RequestProxy.this.pendingRequests.remove(p.requestId, p);
            }
        }

        /**
         * Waits using the instance default timeout in seconds.
         */
        @Override
        public final Object getResponse() throws TimeoutException, CodedException {
            return getResultWithTimeout(RequestProxy.this.timeout);
        }

        @Override
        public final Object getWithTimeout(int timeout) throws TimeoutException, CodedException {
            return getResultWithTimeout(timeout);
        }

        private Pair<String, byte[]> awaitResult() throws TimeoutException, CodedException {
            return getResultWithTimeout(RequestProxy.this.timeout);
        }

        private Pair<String, byte[]> awaitResult(int timeout) throws TimeoutException, CodedException {
            return getResultWithTimeout(timeout);
        }

        /**
         * Blocks up to timeout seconds, using the instance default when timeout is zero or
         * negative. TimeoutException passes through, a CodedException carried by
         * ExecutionException is unwrapped, and any other failure, such as an interrupt or
         * cancellation, becomes code 21103.
         */
        private Pair<String, byte[]> getResultWithTimeout(int timeout) throws TimeoutException, CodedException {
            try {
                if (timeout <= 0) {
                    return (Pair) get(RequestProxy.this.timeout, TimeUnit.SECONDS);
                }
                return (Pair) get(timeout, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                throw e;
            } catch (Exception e2) {
                if (e2 instanceof ExecutionException && e2.getCause() instanceof CodedException) {
                    throw (CodedException) e2.getCause();
                }
                throw new CodedException(21103, e2.getMessage());
            } finally {
                // Always cancels afterwards; after a timed-out wait this runs done and drops the
                // pending entry, so a late reply finds no callback. A further wait on that future
                // fails with code 21103.
                cancel(true);
            }
        }
    }

    /**
     * Every variant sends the recorded method name with the recorded arguments. Those without info
     * let sendRequest fall back to targetProvider, and those without an explicit timeout use the
     * instance default.
     */
    private final class MethodInvocation implements Transport {
        Method method;
        Object[] args;

        MethodInvocation(Method method, Object[] args) {
            this.method = method;
            this.args = args;
        }

        @Override
        public final ResponseFuture request() {
            return RequestProxy.this.invokeFuture(null, this.method != null ? this.method.getName() : null, this.args);
        }

        @Override
        public final ResponseFuture requestWith(Object info) {
            return RequestProxy.this.invokeFuture(info, this.method != null ? this.method.getName() : null, this.args);
        }

        @Override
        public final void send(Object info, ResultCallback callback) {
            RequestProxy.this.invokeAsync(info, this.method != null ? this.method.getName() : null, this.args, RequestProxy.this.timeout, callback);
        }

        @Override
        public final void sendWithFlags(Object info, ResultCallback callback, int timeout) {
            RequestProxy.this.invokeAsync(info, this.method != null ? this.method.getName() : null, this.args, timeout, callback);
        }

        @Override
        public final void subscribe(ResultCallback callback) {
            RequestProxy.this.invokeAsync(null, this.method != null ? this.method.getName() : null, this.args, RequestProxy.this.timeout, callback);
        }

        @Override
        public final void subscribeWithFlags(ResultCallback callback, int timeout) {
            RequestProxy.this.invokeAsync(null, this.method != null ? this.method.getName() : null, this.args, timeout, callback);
        }
    }

    /**
     * Session handed to a service method for replying to one incoming call. Each frame it sends
     * carries the call's id as control id so the caller can match it. The call's count decides the
     * reply format: above zero gives divided MethodReturn frames, and zero gives a single JSON
     * MethodResultReturn.
     */
    private final class ResponseSender implements Session {
        ListMessage request;
        String methodName;
        Object target;

        public ResponseSender(ListMessage request, String methodName, Object target) {
            this.request = request;
            this.methodName = methodName;
            this.target = target;
        }

        /**
         * Whether count is above zero, which selects the reply format in each method below.
         */
        private boolean hasPending() {
            return this.request.count() > 0;
        }

        /**
         * Progress frames are only sent when count is zero; with a positive count this does
         * nothing. ProgressMessage takes total before progress.
         */
        @Override
        public final void configure(int progress, int total, int flag) {
            if (!hasPending()) {
                sendToTarget(this.target, new UdtMessage(new ControlRequest(false, this.request.name(), new ProgressMessage(total, progress, flag)), DataBlock.empty(), new ClientVersion(1, TimeHolder.getTimestamp())).toBytes());
            }
        }

        /**
         * With a positive count each call sends one chunk: DataParser.pack turns text and data
         * into divider info and a single block, which processMessage splits back. With count zero
         * only the final call sends anything: a status-0 JSON result built from text, with data as
         * the block.
         */
        @Override
        public final void sendPacket(String text, byte[] data, boolean finish) {
            if (hasPending()) {
                String method = this.methodName;
                String name = this.request.name();
                Pair packedData = DataParser.pack(text, data);
                MethodMessage.MethodReturn methodReturn = new MethodMessage.MethodReturn((DividerConfig) packedData.first, finish);
                ControlRequest ctrlRes = new ControlRequest(false, name, new MethodMessage(method, methodReturn));
                DataBlock extra = new DataBlock((byte[]) packedData.second);
                sendToTarget(this.target, new UdtMessage(ctrlRes, extra, new ClientVersion(1, TimeHolder.getTimestamp())).toBytes());
            } else if (finish) {
                String method = this.methodName;
                String name = this.request.name();
                MethodMessage.MethodResultReturn methodResultReturn = new MethodMessage.MethodResultReturn(0, new JsonBuilder(text).toJsonObject());
                ControlRequest ctrlRes = new ControlRequest(false, name, new MethodMessage(method, methodResultReturn));
                DataBlock extra = new DataBlock(data);
                sendToTarget(this.target, new UdtMessage(ctrlRes, extra, new ClientVersion(1, TimeHolder.getTimestamp())).toBytes());
            }
        }

        @Override
        public final int getState() {
            return this.request.count();
        }

        @Override
        public final long getTimestamp() {
            return this.request.timestamp();
        }

        /**
         * Sends an error reply with code 21104 in the format that matches the count. In the
         * MethodReturn form the error text travels in the data block, which the caller decodes as
         * the error message; the MethodResultReturn form carries no text.
         */
        public final void finish(String error) {
            if (hasPending()) {
                String method = this.methodName;
                String name = this.request.name();
                MethodMessage.MethodReturn methodReturn = new MethodMessage.MethodReturn(21104);
                ControlRequest ctrlRes = new ControlRequest(false, name, new MethodMessage(method, methodReturn));
                DataBlock extra = new DataBlock(TextUtils.isEmpty(error) ? new byte[0] : error.getBytes());
                sendToTarget(this.target, new UdtMessage(ctrlRes, extra, new ClientVersion(1, TimeHolder.getTimestamp())).toBytes());
                return;
            }
            String method = this.methodName;
            String name = this.request.name();
            MethodMessage.MethodResultReturn methodResultReturn = new MethodMessage.MethodResultReturn(21104, null);
            ControlRequest ctrlRes = new ControlRequest(false, name, new MethodMessage(method, methodResultReturn));
            DataBlock extra = new DataBlock(new byte[0]);
            sendToTarget(this.target, new UdtMessage(ctrlRes, extra, new ClientVersion(1, TimeHolder.getTimestamp())).toBytes());
        }

        /**
         * Transmission is queued on the executor and its result is not checked.
         */
        private void sendToTarget(final Object target, final byte[] rawMessage) {
            RequestProxy.this.executor.execute(new SocialTask() {
                @Override
                public final void execute() {
                    RequestProxy.this.transmit(target, rawMessage);
                }
            });
        }
    }

    /**
     * Calls the service's public method named by the message text, passing the message items
     * followed by this session. Failures are reported back to the caller through finish instead of
     * being thrown.
     */
    private void dispatchRequest(Object clientInfo, ListMessage msg) {
        ResponseSender sender = new ResponseSender(msg, msg.text(), clientInfo);
        if (msg.text() == null) {
            sender.finish(" invalid request");
            return;
        }
        // Example: items "a" and 3 give the types String and Integer plus Session, so a matching
        // method must be declared exactly as (String, Integer, Session), because getMethod does
        // not match int, supertypes or interfaces. A null item is looked up as Object.
        int paramNum = msg.items() != null ? msg.items().length : 0;
        Object[] args = new Object[paramNum + 1];
        Class<?>[] types = new Class[paramNum + 1];
        for (int i = 0; i < paramNum; i = i + 1) {
            args[i] = msg.items()[i];
            types[i] = msg.items()[i] == null ? Object.class : msg.items()[i].getClass();
        }
        // the session is always passed as the last argument of the service method
        args[args.length - 1] = sender;
        types[types.length - 1] = Session.class;
        try {
            Method m = this.service.getClass().getMethod(msg.text(), types);
            // setAccessible lets the call go through even when the declaring class itself is not
            // public.
            m.setAccessible(true);
            m.invoke(this.service, args);
        } catch (NoSuchMethodException e) {
            // Each exception type maps to its own error text, which is sent back with code 21104.
            e.printStackTrace();
            Logger.debug("param :" + Arrays.toString(msg.items()));
            sender.finish("not support");
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
            sender.finish("illegal args");
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
            sender.finish("access failed");
        } catch (InvocationTargetException e4) {
            e4.printStackTrace();
            sender.finish("execute failed");
        }
    }

    /**
     * Ids join the current time in milliseconds and a random double, for example 1000 and 0.25
     * give "1000:0.25". No record of used ids exists, so uniqueness rests on those two parts.
     */
    private static final class RequestIdGenerator {
        static Random random = new Random();

        static String newRequestId() {
            return System.currentTimeMillis() + ":" + random.nextDouble();
        }
    }
}
