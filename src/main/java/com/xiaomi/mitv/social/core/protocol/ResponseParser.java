/*
 * Decodes received wire bytes into Result objects that hold response types. parseResponse builds a
 * UdtMessage from the bytes and copies its sync token, timestamp and version code into a
 * BaseResponse. It then branches on the control message. A method message that is not a request
 * becomes a DataResponse built from its return status, its JSON result or its packed text and
 * payload. A method message that is a request becomes a MethodResponse with a name and arguments.
 * A progress message becomes a DataResponse whose text is a JSON summary. parseMethodCall and
 * parseMethodResponse handle the two method cases separately.
 */
package com.xiaomi.mitv.social.core.protocol;

import android.util.Pair;

import com.xiaomi.mitv.digest.Base64Util;
import com.xiaomi.mitv.json.JsonBuilder;
import com.xiaomi.mitv.social.Result;
import com.xiaomi.mitv.social.sdk.proxy.protocol.message.BaseMessage;
import com.xiaomi.mitv.protocol.message.BinaryMessage;
import com.xiaomi.mitv.protocol.message.ListMessage;

import org.json.JSONObject;

public final class ResponseParser {

    /**
     * Same value as Controller.CODE_PARSE_ERROR, so errors built here match those from Result's
     * message-only constructor.
     */
    private static final int ERROR_PARSE = 21201;

    /**
     * A missing arguments block gives null args rather than an empty array.
     */
    private static Result<MethodResponse> parseMethodCall(MethodMessage method) {
        String methodName = method.methodName;
        MethodMessage.MethodArguments methodArgs = method.methodCall;
        Object[] args = methodArgs != null ? methodArgs.args : null;
        return new Result<>(new MethodResponse(methodName, args));
    }

    /**
     * Null or empty input gives a Result with CODE_PARSE_ERROR, the message "no message" and null
     * data. A message with no control region gives the same code with "no ctrl region", so callers
     * must check data for null.
     */
    private static Result<? extends BaseMessage> parseResponse(byte[] response) {
        Result result;
        Pair<String, byte[]> unpackResult = null;

        if (response != null && response.length != 0) {
            UdtMessage message = new UdtMessage(response);

            ControlRequest ctrlRequest = message.control;

            if (ctrlRequest == null) {
                result = new Result("no ctrl region");

            } else {
                ClientVersion version = message.end;
                String synToken = ctrlRequest.requestId;

                // A missing version region is recorded as timestamp -1 and version -1; otherwise
                // clientId is used as the timestamp.
                long timestamp = version != null ? version.clientId : -1;
                int vercode = version != null ? version.vercode : -1;

                // The sync token becomes the response name and the version code becomes its count.
                // Both are copied into the response built below.
                BaseResponse baseResponse = new BaseResponse(synToken, timestamp, vercode);

                byte[] content = null;

                DataBlock dataBlock = message.data;

                if (dataBlock != null) {
                    content = dataBlock.getBytes();
                }

                ProtocolMessage ctrlResponse = ctrlRequest.control;

                if (ctrlResponse instanceof MethodMessage) {
                    // A false flag marks a method return and a true flag marks an incoming call.
                    // Every Result built in either branch holds a non-null response as data, error
                    // cases included, and that response receives the token, timestamp and version
                    // once the branch ends.
                    if (!ctrlRequest.request) {
                        DividerConfig config;

                        MethodMessage.MethodReturn methodRet;
                        String whyNoData;

                        methodRet = ((MethodMessage) ctrlResponse).methodReturn;

                        if (methodRet == null) {
                            result = new Result(ERROR_PARSE, new DataResponse(), "invalid method ret info");
                        } else if (methodRet.getStatus() != 0) {
                            if (!(methodRet instanceof MethodMessage.MethodResultReturn) && content != null) {
                                whyNoData = Base64Util.encode(content);
                            } else {
                                whyNoData = "response error";
                            }

                            result = new Result(methodRet.getStatus(), new DataResponse(), whyNoData);

                        } else if (methodRet instanceof MethodMessage.MethodResultReturn) {
                            // A successful MethodResultReturn holds its result in the control
                            // message. The text is that JSON string, there is no body, and the
                            // third argument is true.
                            MethodMessage.MethodResultReturn methodResultRet = (MethodMessage.MethodResultReturn) methodRet;
                            JSONObject methodRetResult = methodResultRet.result;
                            String jsonInMethodResult = methodRetResult != null ? methodRetResult.toString() : null;

                            result = new Result(new DataResponse(jsonInMethodResult, null, true));
                        } else {

                            // A plain MethodReturn locates its text and payload inside the data
                            // block through its DividerConfig.
                            config = methodRet.dataInfo;

                            if (config == null) {
                                // With no config there is nothing to unpack: text and body are
                                // null, and only the finish flag is passed on.
                                result = new Result(new DataResponse(null, null, methodRet.finish));

                            } else {
                                // Same split as DataParser.unpack. Empty content gives null text
                                // and an empty body, while a non-ORIGINAL type or an out-of-range
                                // divider leaves unpackResult null.
                                if (content != null && content.length != 0 && config != null) {
                                    switch (config.type) {
                                        case ORIGINAL: {
                                            // For 12 bytes of content with offset 0 and divider 5,
                                            // the text comes from bytes 0 to 4 and the body holds
                                            // bytes 5 to 11.
                                            if (config.divider >= 0 && config.divider <= content.length
                                                    && config.offset >= 0 && config.offset <= config.divider) {
                                                int end = config.offset;
                                                int length = config.divider - config.offset;

                                                byte[] str_content = new byte[length];
                                                System.arraycopy(content, end, str_content, 0, str_content.length);
                                                end += str_content.length;

                                                String jsonOrBase64 = Base64Util.encode(str_content);
                                                byte[] dataPart = new byte[content.length - end];

                                                if (end < content.length) {
                                                    System.arraycopy(content, end, dataPart, 0, dataPart.length);
                                                }

                                                unpackResult = new Pair(jsonOrBase64, dataPart);
                                            }
                                            break;
                                        }
                                    }
                                } else {
                                    unpackResult = new Pair(null, new byte[0]);
                                }
                                // unpackResult == null, means error or not support
                                if (unpackResult == null) {
                                    result = new Result(ERROR_PARSE, new DataResponse(), "parse data error.");
                                } else {
                                    // Here the third argument is the return's finish flag, whereas
                                    // the JSON-result branch passes true.
                                    result = new Result(new DataResponse(unpackResult.first, unpackResult.second, methodRet.finish));
                                }
                            }
                        }
                    } else {
                        // An incoming call, extracted the same way as in parseMethodCall.
                        MethodMessage msg = (MethodMessage) ctrlResponse;
                        String method = msg.methodName;
                        MethodMessage.MethodArguments methodArgs;
                        Object[] args;

                        methodArgs = msg.methodCall;
                        args = methodArgs != null ? methodArgs.args : null;
                        result = new Result(new MethodResponse(method, args));
                    }

                    ((BaseResponse) result.data).copyFrom(baseResponse);

                } else if (ctrlResponse instanceof ProgressMessage) {
                    ProgressMessage msg = (ProgressMessage) ctrlResponse;
                    // The text becomes JSON with total and progress keys, the data block content
                    // becomes the body, and the flag is false.
                    String detail = new JsonBuilder().put("total", msg.total).put("progress", msg.progress).toString();
                    DataResponse dataResponse = new DataResponse(detail, content, false);
                    dataResponse.copyFrom(baseResponse);
                    result = new Result(dataResponse);
                } else {
                    // Other control types keep the BaseResponse itself as data, so the token,
                    // timestamp and version still reach the caller along with the error.
                    result = new Result(ERROR_PARSE, baseResponse, "controller not support");
                }
            }

        } else {
            result = new Result("no message");
        }

        return result;
    }

    /**
     * Same logic as the non-request method branch of parseResponse, for a caller that already has
     * the content and method message. No token, timestamp or version is filled in.
     */
    private static Result<DataResponse> parseMethodResponse(byte[] content, MethodMessage method) {
        Result result;
        DividerConfig config;

        MethodMessage.MethodReturn methodRet;
        String whyNoData;

        Pair<String, byte[]> unpackResult = null;

        methodRet = method.methodReturn;

        if (methodRet == null) {
            result = new Result(ERROR_PARSE, new DataResponse(), "invalid method ret info");
        } else if (methodRet.getStatus() != 0) {
            if (!(methodRet instanceof MethodMessage.MethodResultReturn) && content != null) {
                whyNoData = Base64Util.encode(content);
            } else {
                whyNoData = "response error";
            }

            result = new Result(methodRet.getStatus(), new DataResponse(), whyNoData);

        } else if (methodRet instanceof MethodMessage.MethodResultReturn) {
            MethodMessage.MethodResultReturn methodResultRet = (MethodMessage.MethodResultReturn) methodRet;
            JSONObject methodRetResult = methodResultRet.result;
            String jsonInMethodResult = methodRetResult != null ? methodRetResult.toString() : null;

            result = new Result(new DataResponse(jsonInMethodResult, null, true));
        } else {
            config = methodRet.dataInfo;

            if (config == null) {
                result = new Result(new DataResponse(null, null, methodRet.finish));

            } else {
                if (content != null && content.length != 0 && config != null) {
                    switch (config.type) {
                        case ORIGINAL: {
                            if (config.divider >= 0 && config.divider <= content.length
                                    && config.offset >= 0 && config.offset <= config.divider) {
                                int end = config.offset;
                                int length = config.divider - config.offset;

                                byte[] str_content = new byte[length];
                                System.arraycopy(content, end, str_content, 0, str_content.length);
                                end += str_content.length;

                                String jsonOrBase64 = Base64Util.encode(str_content);
                                byte[] dataPart = new byte[content.length - end];

                                if (end < content.length) {
                                    System.arraycopy(content, end, dataPart, 0, dataPart.length);
                                }

                                unpackResult = new Pair(jsonOrBase64, dataPart);
                            }
                            break;
                        }
                    }
                } else {
                    unpackResult = new Pair(null, new byte[0]);
                }

                // unpackResult == null, means error or not support
                if (unpackResult == null) {
                    result = new Result(ERROR_PARSE, new DataResponse(), "parse data error.");
                } else {
                    result = new Result(new DataResponse(unpackResult.first, unpackResult.second, methodRet.finish));
                }
            }
        }

        return result;
    }

    /**
     * Exposes a method name through text() and its arguments through items(), along with the
     * header fields inherited from BaseResponse.
     */
    public static final class MethodResponse extends BaseResponse implements ListMessage {
        private String methodName;
        private Object[] args;

        public MethodResponse() {
        }

        public MethodResponse(String tag, Object[] args) {
            this.methodName = tag;
            this.args = args;
        }

        @Override
        public final String text() {
            return this.methodName;
        }

        @Override
        public final Object[] items() {
            return this.args;
        }
    }

    /**
     * Holds the fields shared by all responses: name is the sync token, timestamp comes from the
     * version region, and code is the version code, returned by count().
     */
    public static class BaseResponse implements BaseMessage {
        private String name;
        private long timestamp;
        private int code;

        public BaseResponse() {
        }

        public BaseResponse(String name, long timestamp, int code) {
            this.name = name;
            this.timestamp = timestamp;
            this.code = code;
        }

        /**
         * Copies all three fields, so a response built after the header was read takes on that
         * header.
         */
        public final void copyFrom(BaseResponse resp) {
            this.name = resp.name;
            this.timestamp = resp.timestamp;
            this.code = resp.code;
        }

        @Override
        public final int count() {
            return this.code;
        }

        @Override
        public final String name() {
            return this.name;
        }

        @Override
        public final long timestamp() {
            return this.timestamp;
        }
    }

    /**
     * Exposes text through token(), body through data() and the boolean through enabled(). The
     * no-argument form used for errors leaves all three unset.
     */
    public static final class DataResponse extends BaseResponse implements BinaryMessage {
        private String text;
        private byte[] body;
        private boolean json;

        public DataResponse() {
        }

        public DataResponse(String text, byte[] body, boolean json) {
            this.text = text;
            this.body = body;
            this.json = json;
        }

        @Override
        public final boolean enabled() {
            return this.json;
        }

        @Override
        public final byte[] data() {
            return body;
        }

        @Override
        public final String token() {
            return this.text;
        }
    }
}
