/*
 * Fronts a PhoneNumHandler for a device with a configured number of SIM slots. Service queries run
 * on one lazily created single-thread executor per slot and come back as Futures. The handler
 * field must be set before any query or connect call, since every delegating method dereferences
 * it. updateNumber chains a line-number query into saveResult. A separate static routine finds how
 * long the SIM's number has been on the network: it logs in to the operator's web site through an
 * HTTP client chosen for that SIM, then reads back the number and its join date.
 */
package com.xiaomi.f;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.f.a.ErrorCode;
import com.xiaomi.f.a.PhoneNumResult;
import com.xiaomi.f.c.HttpRequest;
import com.xiaomi.f.c.HttpResponse2;
import com.xiaomi.f.d.InNetResult;
import com.xiaomi.f.d.InNetTimeHelper;
import com.xiaomi.f.e.RequestType;
import com.xiaomi.f.f.ManagerConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public final class PhoneNumManager {

    public final int simCount;
    @Nullable
    public PhoneNumHandler handler;
    /**
     * One executor per slot, indexed by slot id; an entry stays null until the first queryAsync
     * for that slot.
     */
    private ExecutorService[] executors;

    PhoneNumManager(@NonNull ManagerConfig config) {
        simCount = config.getSimCount();
        // Sized from the config, so valid slot ids run from 0 to simCount - 1; a larger id makes
        // queryAsync throw ArrayIndexOutOfBoundsException.
        executors = new ExecutorService[simCount];
    }

    @NonNull
    private int getSimCount() {
        return simCount;
    }

    /**
     * 查询入网信息
     */
    @NonNull
    private static InNetResult checkInNetStatus(@NonNull Context context, int slotId)
            throws IOException {
        // A fresh helper is made per call, and the slot id is turned into a subscription id that
        // keys every later step.
        InNetTimeHelper helper = new InNetTimeHelper(context);
        int subId = helper.simHelper.getSubId(slotId);
        // With no SIM card for that subscription, the lookup ends with SIM_NOT_READY before any
        // network traffic.
        if (null == helper.simHelper.getSimCard(subId)) {
            helper.logger.log("InNetTimeHelper", "step 0 sim not ready");
            return new InNetResult(ErrorCode.SIM_NOT_READY);
        } else {
            HttpRequest.HttpRequestBuilder requestBuilder = new HttpRequest.HttpRequestBuilder()
                    .url("http://touch.10086.cn/i/v1/auth/getFreeAuthArtifact")
                    .body("backUrl=http%3A%2F%2Ftouch.10086.cn%2Fi%2Fmobile%2Fcustinfoqry.html");
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
            headers.put("Accept-Encoding", "gzip, deflate, sdch");
            headers.put("Accept-Language", "zh-CN,zh;q=0.8");
            headers.put("Connection", "keep-alive");
            headers.put("Upgrade-Insecure-Requests", "1");
            headers.put("Referer", "http://touch.10086.cn/i/mobile/custinfoqry.html");
            requestBuilder.headers = headers;
            HttpRequest request = requestBuilder.build();
            HttpResponse2 response = helper.httpClient.forSlot(subId).execute(request);
            // A Location in the first reply is followed once with a plain request to that address;
            // a second redirect is not followed.
            if (response.location != null) {
                new StringBuilder("login location:").append(response.location);
                request = new HttpRequest.HttpRequestBuilder().url(response.location).build();
                response = helper.httpClient.forSlot(subId).execute(request);
            }
            new StringBuilder("login response:").append(response);
            helper.logger.log("InNetTimeHelper", "step 1 login");
            String phoneNumber = helper.getPhoneNumber(subId);
            helper.logger.log("InNetTimeHelper", "step 2 get phone " + phoneNumber);
            // An empty number ends with UNKNOW, and so does a join time of 0; otherwise the result
            // carries both the time and the number.
            if (TextUtils.isEmpty(phoneNumber)) {
                return new InNetResult(ErrorCode.UNKNOW);
            } else {
                long inNetTime = helper.getInNetDate(subId, phoneNumber);
                helper.logger.log("InNetTimeHelper", "step 3 get inNetDate:" + inNetTime);
                return inNetTime == 0 ? new InNetResult(ErrorCode.UNKNOW)
                        : new InNetResult(inNetTime, phoneNumber);
            }
        }
    }

    private static PhoneNumHandler getHandler(PhoneNumManager manager) {
        return manager.handler;
    }

    private void setHandler(PhoneNumHandler handler) {
        this.handler = handler;
    }

    /**
     * 连接服务
     *
     * @param listener 连接完成监听器
     */
    private void connect(@NonNull OnSetupListener listener) {
        handler.connect(listener);
    }

    /**
     * 查询号码
     *
     * @param subId 卡的 subId
     * @return 查询结果
     */
    @Nullable
    private PhoneNumResult queryNumber(int subId, @NonNull RequestType requestType) {
        return handler.query(subId, requestType);
    }

    /**
     * 断开连接
     */
    private void disconnect() {
        handler.disconnect();
    }

    /**
     * 已废弃，等同于 updateNumber
     *
     * @param subId 卡的 subId
     * @return updateNumber 的结果
     */
    @Deprecated
    private boolean isOperatorReady(int subId) {
        return updateNumber(subId);
    }

    /**
     * 查询线路号码
     *
     * @param subId 卡的 subId
     * @return 查询结果
     */
    @Nullable
    private PhoneNumResult queryLineNumber(int subId) {
        return handler.query(subId, RequestType.LINE_NUMBER);
    }

    /**
     * 异步获取缓存的号码
     *
     * @param subId 卡的 subId
     * @return 卡的缓存号码
     */
    @NonNull
    public final synchronized Future<PhoneNumResult> queryCachedNumber(int subId) {
        return queryAsync(subId, RequestType.CACHE);
    }

    @NonNull
    public final synchronized Future<PhoneNumResult> queryAsync(final int slotId,
                                                                @NonNull final RequestType requestType) {
        // The callable reads the handler field when it runs, not when it is created. If the field
        // is null then, the NullPointerException is stored in the Future and comes out of get as
        // an ExecutionException.
        Callable<PhoneNumResult> callback = new Callable<PhoneNumResult>() {
            @Override
            public final PhoneNumResult call() throws Exception {
                return handler.queryFromService(slotId, requestType);
            }
        };
        FutureTask<PhoneNumResult> futureTask = new FutureTask<>(callback);
        // The method is synchronized, so two callers cannot both create an executor for one slot.
        // Each slot's executor has one thread, so queries for one slot run one after another in
        // submission order, while different slots run in parallel.
        if (executors[slotId] == null) {
            executors[slotId] = Executors.newSingleThreadExecutor();
        }
        executors[slotId].execute(futureTask);
        // The FutureTask is both the Runnable given to the executor and the Future returned;
        // exceptions from queryFromService, IOException included, surface from get.
        return futureTask;
    }

    @NonNull
    public final synchronized Future<PhoneNumResult> querySmsVerifyAsync(int slotId) {
        return queryAsync(slotId, RequestType.SMS_VERIFY);
    }

    /**
     * 查询线路号码并交给 handler 保存
     *
     * @param subId 卡的 subId
     * @return handler 保存后返回的结果
     */
    public final boolean updateNumber(int subId) {
        // The line-number result is saved at once. The boolean comes from the handler's
        // saveResult, which for ServiceHandler is the remote verification outcome.
        PhoneNumResult result = handler.query(subId, RequestType.LINE_NUMBER);
        return handler.saveResult(subId, result);
    }

    /**
     * 连接监听器
     */
    public interface OnSetupListener {
        /**
         * Receives NONE when the connection is ready and UNKNOW when the bind could not start.
         */
        void onSetupFinished(@NonNull ErrorCode errorCode);
    }

}
