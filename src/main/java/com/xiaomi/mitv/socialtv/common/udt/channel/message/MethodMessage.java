/*
 * Carries a remote method call or its return value, tagged with type 0, inside a "method" object
 * holding the method name, a numeric call ID that pairs a return with its call, an optional
 * invoker ID and verify code, and an optional data-channel descriptor. The nested MethodCall,
 * MethodReturn and DataChannel classes each serialize their own piece, and parse and toJSONObject
 * delegate to them. parse builds a message from whichever of methodCall or methodReturn is present
 * and only then attaches the data channel, so the channel needs one of the two to survive parsing.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.message;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MethodMessage extends BaseMessage implements JsonSerializable {
    private static final String TAG = "UDTMethodController";
    /**
     * Written as the "type" value by the base class; the other message kinds use 1, 2 and 3.
     */
    public static final int TYPE_ID = 0;

    public static final String KEY_METHOD = "method";// 方法型消息 值是MethodMessage
    public static final String KEY_METHOD_NAME = "methodName";
    public static final String KEY_METHOD_CALL_ID = "methodCallID";
    public static final String KEY_METHOD_CALL = "methodCall";
    public static final String KEY_METHOD_RETURN = "methodReturn";
    public static final String KEY_INVOKER_ID = "invokerID";
    public static final String KEY_VERIFY_CODE = "verifyCode";
    public static final String KEY_DATA_CHANNEL = "dataChannel";

    private String methodName;
    private long methodCallId;
    /**
     * Public, unlike the other fields; parse sets it only when a data-channel entry comes with a
     * call or a return.
     */
    public DataChannel fileTransfer;
    /**
     * A message built for a return leaves this null, so toJSONObject then omits the methodCall
     * key.
     */
    private MethodCall methodCall;
    public MethodReturn methodReturn;

    private String invokerId;
    private String verifyCode;

    private MethodMessage(String methodName, long methodCallId) {
        super(TYPE_ID);
        this.methodName = methodName;
        this.methodCallId = methodCallId;
    }

    /**
     * The only public constructor; it carries a call and no return, while return messages are
     * built only by parse.
     */
    public MethodMessage(String methodName, long methodCallId, MethodCall methodCall) {
        this(methodName, methodCallId);
        this.methodCall = methodCall;
    }

    private MethodMessage(String methodName, long methodCallId, MethodReturn methodReturn) {
        this(methodName, methodCallId);
        this.methodReturn = methodReturn;
    }

    /**
     * Returns null when methodName or methodCallId is missing, because the JSONException is caught
     * before any message exists, and also when neither methodCall nor methodReturn is present.
     * Example:
     * {"method":{"methodName":"m","methodCallId":7,"methodReturn":{"status":0,"result":{}}}}
     * yields a return message with call ID 7 and no invoker info.
     */
    public static MethodMessage parse(JSONObject jsonObject) {
        MethodMessage methodMessage = null;
        try {
            JSONObject method = jsonObject.getJSONObject(KEY_METHOD);
            String methodName = method.getString(KEY_METHOD_NAME);
            long methodCallId = method.getLong(KEY_METHOD_CALL_ID);

            if (method.has(KEY_METHOD_CALL)) {
                JSONObject methodCallObj = method.getJSONObject(KEY_METHOD_CALL);
                new StringBuilder("method call json: ").append(methodCallObj);
                if (methodCallObj != null && !methodCallObj.toString().equals("")) {
                    // MethodCall.parse returns null when args or useDataChannelReturn is missing;
                    // the message is still built, holding a null call.
                    MethodCall methodCall = MethodCall.parse(methodCallObj);
                    methodMessage = new MethodMessage(methodName, methodCallId, methodCall);
                    // Invoker ID and verify code are optional and read only for calls; absent keys
                    // leave them null.
                    String invokerId = null, verifyCode = null;
                    if (method.has(KEY_INVOKER_ID)) {
                        invokerId = method.getString(KEY_INVOKER_ID);
                    }
                    if (method.has(KEY_VERIFY_CODE)) {
                        verifyCode = method.getString(KEY_VERIFY_CODE);
                    }
                    methodMessage.setInvokerInfo(invokerId, verifyCode);
                }
            }

            // Checked after the call, so when both keys are present the return message replaces
            // the call message, dropping the call and its invoker info.
            if (method.has(KEY_METHOD_RETURN)) {
                JSONObject methodReturnObj = method.getJSONObject(KEY_METHOD_RETURN);
                new StringBuilder("method return json: ").append(methodReturnObj);
                if (methodReturnObj != null && !methodReturnObj.toString().equals("")) {
                    MethodReturn methodReturn = MethodReturn.parse(methodReturnObj);
                    methodMessage = new MethodMessage(methodName, methodCallId, methodReturn);
                }
            }

            // Read last so it attaches to whichever message was built; if neither a call nor a
            // return produced one, the channel is discarded.
            if (method.has(KEY_DATA_CHANNEL)) {
                JSONObject dataChannelObj = method.getJSONObject(KEY_DATA_CHANNEL);
                new StringBuilder("method data channel json: ").append(dataChannelObj);
                if (dataChannelObj != null && !dataChannelObj.toString().equals("")) {
                    DataChannel dataChannel = new DataChannel(dataChannelObj);
                    if (methodMessage != null) {
                        methodMessage.setFileTransfer(dataChannel);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MethodMessage message = methodMessage;
        return message;
    }

    private MethodCall getMethodCall() {
        return methodCall;
    }

    private MethodReturn getMethodReturn() {
        return methodReturn;
    }

    private void setMethodReturn(MethodReturn methodReturn) {
        this.methodReturn = methodReturn;
    }

    private DataChannel getFileTransfer() {
        return fileTransfer;
    }

    private void setFileTransfer(DataChannel fileTransfer) {
        this.fileTransfer = fileTransfer;
    }

    private void setInvokerInfo(String invoker, String verifyCode) {
        this.invokerId = invoker;
        this.verifyCode = verifyCode;
    }

    private String getInvokerId() {
        return invokerId;
    }

    private String getVerifyCode() {
        return verifyCode;
    }

    private String getMethodName() {
        return methodName;
    }

    private long getMethodCallId() {
        return methodCallId;
    }

    /**
     * Mirrors parse: name and call ID always, invoker ID and verify code as stored, then each of
     * call, return and data channel only when non-null, all nested under "method" next to the base
     * "type".
     */
    @Override
    public final JSONObject toJSONObject() {
        JSONObject json = super.toJSONObject();
        JSONObject method = new JSONObject();
        try {
            method.put(KEY_METHOD_NAME, this.methodName);
            method.put(KEY_METHOD_CALL_ID, this.methodCallId);
            method.put(KEY_INVOKER_ID, this.invokerId);
            method.put(KEY_VERIFY_CODE, this.verifyCode);
            if (this.methodCall != null)
                method.put(KEY_METHOD_CALL, this.methodCall.toJSONObject());
            if (this.methodReturn != null)
                method.put(KEY_METHOD_RETURN, this.methodReturn.toJSONObject());
            if (this.fileTransfer != null)
                method.put(KEY_DATA_CHANNEL, this.fileTransfer.toJSONObject());
            json.put(KEY_METHOD, method);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Arguments of one call plus whether the result should come back over a data channel.
     */
    public static final class MethodCall implements JsonSerializable {

        public static final String KEY_ARGS = "args";
        public static final String KEY_USE_DATA_CHANNEL_RETURN = "useDataChannelReturn";

        private Object[] args;
        private boolean useDataChannelReturn = true;

        public MethodCall(Object[] args, boolean useDataChannelReturn) {
            this.args = args;
            this.useDataChannelReturn = useDataChannelReturn;
        }

        /**
         * Turns each JSON array argument into an Object[] of its elements and keeps any other
         * value as read, so nested objects stay JSONObject. Both args and useDataChannelReturn are
         * required; if either is missing the exception is caught and null is returned.
         */
        public static MethodCall parse(JSONObject jsonObject) {
            MethodCall methodCall = null;
            try {
                JSONArray argsJSONArray = jsonObject.getJSONArray(KEY_ARGS);
                Object[] args = new Object[argsJSONArray.length()];
                for (int i = 0; i < argsJSONArray.length(); i++) {
                    Object arg = argsJSONArray.get(i);
                    if (arg instanceof JSONArray) {
                        JSONArray argVal = (JSONArray) arg;
                        Object[] arr = new Object[argVal.length()];
                        for (int ii = 0; ii < arr.length; ii++) {
                            // A failing element read leaves that slot null instead of abandoning
                            // the whole call.
                            try {
                                arr[ii] = argVal.get(ii);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        args[i] = arr;
                    } else {
                        args[i] = argsJSONArray.get(i);
                    }
                }
                boolean useDataChannelReturn = jsonObject.getBoolean(KEY_USE_DATA_CHANNEL_RETURN);
                methodCall = new MethodCall(args, useDataChannelReturn);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return methodCall;
        }

        private void setUseDataChannelReturn(boolean useDataChannelReturn) {
            this.useDataChannelReturn = useDataChannelReturn;
        }

        private Object[] getArgs() {
            return args;
        }

        private boolean getUseDataChannelReturn() {
            return useDataChannelReturn;
        }

        /**
         * Any Collection argument is written as a JSON array of its entries and everything else is
         * put as is, so collections come back from parse as Object[] rather than their own type.
         * Example: args {5, a List of "a","b"} gives "args":[5,["a","b"]], which parse reads back
         * as {5, Object[]{"a","b"}}.
         */
        @Override
        public final JSONObject toJSONObject() {
            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (Object arg : this.args) {
                if (arg instanceof Collection) {
                    JSONArray arr = new JSONArray();
                    Collection entries = (Collection) arg;
                    for (Object entry : entries) {
                        arr.put(entry);
                    }
                    jsonArray.put(arr);
                } else
                    jsonArray.put(arg);
            }
            try {
                json.put(KEY_ARGS, jsonArray);
                json.put(KEY_USE_DATA_CHANNEL_RETURN, useDataChannelReturn);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Outcome of a call: status 0 for success or 1 for error, a JSON result object, and an error
     * message that defaults to empty.
     */
    public static final class MethodReturn implements JsonSerializable {

        public static final int STATUS_OK = 0;
        public static final int STATUS_ERROR = 1;

        public static final String KEY_STATUS = "status";
        public static final String KEY_RESULT = "result";
        public static final String KEY_ERROR_MSG = "error_msg";

        private int status = STATUS_OK;
        private JSONObject result;
        private String errorMsg = "";

        private MethodReturn(JSONObject result, int status) {
            this.result = result;
            this.status = status;
        }

        /**
         * Status and result are required, and result must be a JSON object; a missing one is
         * caught and null is returned. The error message is optional and keeps its empty default
         * when absent.
         */
        public static MethodReturn parse(JSONObject jsonObject) {
            MethodReturn methodReturn = null;
            try {
                int status = jsonObject.getInt(KEY_STATUS);
                JSONObject result = jsonObject.getJSONObject(KEY_RESULT);
                methodReturn = new MethodReturn(result, status);
                if (jsonObject.has(KEY_ERROR_MSG))
                    methodReturn.setErrorMsg(jsonObject.getString(KEY_ERROR_MSG));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return methodReturn;
        }

        private String getErrorMsg() {
            return errorMsg;
        }

        private void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        private int getStatus() {
            return status;
        }

        private JSONObject getResult() {
            return result;
        }

        /**
         * Writes the same three keys that parse reads.
         */
        @Override
        public final JSONObject toJSONObject() {
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_STATUS, status);
                json.put(KEY_RESULT, result);
                json.put(KEY_ERROR_MSG, errorMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Descriptor of a paged data-channel transfer: pageNo, total, pageSize and totalSize, plus an
     * md5 string that the numeric constructor leaves null.
     */
    public static final class DataChannel implements JsonSerializable {

        public static final String KEY_PAGE_NO = "page_no";
        public static final String KEY_TOTAL = "total";
        public static final String KEY_PAGE_SIZE = "page_size";
        public static final String KEY_TOTAL_SIZE = "total_size";
        public static final String KEY_MD5 = "md5";

        private int pageNo;
        private int total;
        private long pageSize;
        public long totalSize;
        public String md5;

        public DataChannel(int pageNo, int total, long pageSize, long totalSize) {
            this.pageNo = pageNo;
            this.total = total;
            this.pageSize = pageSize;
            this.totalSize = totalSize;
        }

        /**
         * Reads the keys in order and stops at the first missing or mistyped one, so earlier
         * fields keep their values and later ones stay 0 or null. Example: JSON without md5 gives
         * all four numbers and a null md5.
         */
        public DataChannel(JSONObject jsonObject) {
            try {
                this.pageNo = jsonObject.getInt(KEY_PAGE_NO);
                this.total = jsonObject.getInt(KEY_TOTAL);
                this.pageSize = jsonObject.getLong(KEY_PAGE_SIZE);
                this.totalSize = jsonObject.getLong(KEY_TOTAL_SIZE);
                this.md5 = jsonObject.getString(KEY_MD5);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private String getMd5() {
            return md5;
        }

        private void setMd5(String md5) {
            this.md5 = md5;
        }

        private int getPageNo() {
            return pageNo;
        }

        private int getTotal() {
            return total;
        }

        private long getPageSize() {
            return pageSize;
        }

        private long getTotalSize() {
            return totalSize;
        }

        /**
         * Writes the five keys the JSON constructor reads, so its output parses back into the same
         * field values.
         */
        @Override
        public final JSONObject toJSONObject() {
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_PAGE_NO, this.pageNo);
                json.put(KEY_TOTAL, this.total);
                json.put(KEY_PAGE_SIZE, this.pageSize);
                json.put(KEY_TOTAL_SIZE, this.totalSize);
                json.put(KEY_MD5, this.md5);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
