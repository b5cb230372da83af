/*
 * Models a remote method call or its reply as a ProtocolMessage of type 0. Its JSON nests a
 * "method" object holding the name, the call arguments and the return value. METHOD_PARSER reads
 * that object, builds the arguments with MethodArguments.PARSER, and picks a result return or a
 * data return by the keys the return object carries. MethodArguments turns JSON arrays, and
 * strings holding JSON array text, into typed Java arrays on parse, and turns arrays and
 * collections back into JSON arrays on write. MethodReturn carries a status and, on success, a
 * DividerConfig and a finish flag; MethodResultReturn carries a status and a JSON result instead.
 */
package com.xiaomi.mitv.social.core.protocol;

import android.text.TextUtils;

import java.lang.reflect.Array;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

import com.xiaomi.mitv.json.JsonBuilder;
import com.xiaomi.mitv.json.JsonSerializable;

public final class MethodMessage extends ProtocolMessage {
    private static final String METHOD_CALL_ID_KEY = "methodCallID";
    private static final String METHOD_CALL_KEY = "methodCall";
    private static final String METHOD_KEY = "method";
    private static final String METHOD_NAME_KEY = "methodName";
    private static final String METHOD_RETURN_KEY = "methodReturn";
    /**
     * METHOD_PARSER never returns null. Input that is null or lacks a "method" object gives a
     * message whose name, arguments and return are all null.
     */
    static final JsonSerializable.JsonParser<MethodMessage> METHOD_PARSER = new JsonSerializable.JsonParser() {
        private static MethodMessage fromJson(JSONObject json) {
            // optJSONObject yields null both when "method" is absent and when it holds a
            // non-object value such as a string.
            JSONObject methodJson = json != null ? json.optJSONObject(MethodMessage.METHOD_KEY) : null;
            if (methodJson != null) {
                String methodName = methodJson.optString(MethodMessage.METHOD_NAME_KEY, null);
                MethodArguments methodCall = MethodArguments.PARSER.parse(methodJson.optJSONObject(MethodMessage.METHOD_CALL_KEY));
                JSONObject methodReturnObj = methodJson.optJSONObject(MethodMessage.METHOD_RETURN_KEY);
                MethodReturn methodReturn = null;
                // a return carrying "finish" or "dataInfo" is a data return, otherwise a result return
                if (methodReturnObj == null || !(methodReturnObj.has("finish") || methodReturnObj.has(MethodReturn.DATA_INFO_KEY))) {
                    methodReturn = MethodResultReturn.RESULT_PARSER.parse(methodJson.optJSONObject(MethodMessage.METHOD_RETURN_KEY));
                } else {
                    methodReturn = MethodReturn.PARSER.parse(methodJson.optJSONObject(MethodMessage.METHOD_RETURN_KEY));
                }
                return new MethodMessage(methodName, methodCall, methodReturn);
            }
            return new MethodMessage(null, null, null);
        }

		@Override
		public Object parse(JSONObject json) {
			MethodReturn methodReturn;
            // A null json short-circuits to a null methodJson, so the fallback message at the end
            // is returned.
            JSONObject methodJson = json != null ? json.optJSONObject(MethodMessage.METHOD_KEY) : null;
            if (methodJson != null) {
                // The explicit null fallback leaves methodName null when the key is absent,
                // instead of an empty string.
                String methodName = methodJson.optString(MethodMessage.METHOD_NAME_KEY, null);
                MethodArguments methodCall = MethodArguments.PARSER.parse(methodJson.optJSONObject(MethodMessage.METHOD_CALL_KEY));
                JSONObject methodReturnObj = methodJson.optJSONObject(MethodMessage.METHOD_RETURN_KEY);
                // A return object such as {"status":0,"finish":false,"dataInfo":{...}} takes the
                // data branch. {"status":0,"result":{...}} takes the result branch.
                if (methodReturnObj == null || !(methodReturnObj.has("finish") || methodReturnObj.has(MethodReturn.DATA_INFO_KEY))) {
                    // When there is no return object, null is passed here and RESULT_PARSER
                    // returns null. A pure call message therefore ends with methodReturn null.
                    methodReturn = MethodResultReturn.RESULT_PARSER.parse(methodJson.optJSONObject(MethodMessage.METHOD_RETURN_KEY));
                } else {
                    methodReturn = MethodReturn.PARSER.parse(methodJson.optJSONObject(MethodMessage.METHOD_RETURN_KEY));
                }
                return new MethodMessage(methodName, methodCall, methodReturn);
            }
            return new MethodMessage(null, null, null);
		}
    };
    /**
     * Type code handed to ProtocolMessage; ProgressMessage uses 2.
     */
    static final int TYPE_METHOD = 0;
    /**
     * Null for reply messages built with the return-only constructor.
     */
    public MethodArguments methodCall;
    /**
     * Null for call messages built with the call-only constructor.
     */
    public MethodReturn methodReturn;
    public String methodName;

    /**
     * A reply that carries a JSON result object instead of data info and a finish flag.
     */
    public static final class MethodResultReturn extends MethodReturn {
        private static final JsonParser<MethodResultReturn> RESULT_PARSER = new JsonParser() {
            private static MethodResultReturn fromJson(JSONObject json) {
                MethodResultReturn resultReturn = null;
                if (json != null) {
                    resultReturn = new MethodResultReturn(json.optInt("status"),json.optJSONObject(RESULT_KEY));
                }
                return resultReturn;
            }

			@Override
			public Object parse(JSONObject json) {
                MethodResultReturn resultReturn = null;
                if (json != null) {
                    // optInt gives 0 (STATUS_SUCCESS) when "status" is missing. A missing or
                    // non-object "result" leaves result null.
                    resultReturn = new MethodResultReturn(json.optInt("status"),json.optJSONObject(RESULT_KEY));
                }
                return resultReturn;
			}
        };
        private static final String ERROR_MSG_KEY = "error_msg";
        private static final String RESULT_KEY = "result";
        public JSONObject result;

        /**
         * super(status) sets finish to true and dataInfo to null. This subclass's toJsonObject
         * writes neither of them.
         */
        public MethodResultReturn(int status, JSONObject result) {
            super(status);
            this.result = result;
        }

        private JSONObject getDataInfo() {
            return this.result;
        }

        @Override
        public final JSONObject toJsonObject() {
            // "error_msg" is always written as the empty string and is not read by RESULT_PARSER.
            // Because "finish" is not written, METHOD_PARSER routes this JSON back through
            // RESULT_PARSER.
            return new JsonBuilder().put("status", this.status).put(ERROR_MSG_KEY, "").put(RESULT_KEY, this.result).toJsonObject();
        }
    }

    /**
     * Positional argument list for a call. Entries that arrive as JSON arrays, or as strings
     * holding JSON array text, become Java arrays after parsing.
     */
    public static final class MethodArguments implements JsonSerializable {
        private static final String ARGS_KEY = "args";
        static final JsonParser<MethodArguments> PARSER = new JsonParser() {
            private static MethodArguments fromJson(JSONObject json) {
                if (json == null) {
                    return null;
                }
                JSONArray jsonArray = json.optJSONArray(MethodArguments.ARGS_KEY);
                if (jsonArray == null) {
                    return null;
                }
                Object[] typedArray = new Object[jsonArray.length()];
                for (int i = 0; i < typedArray.length; i++) {
                    Object arg = jsonArray.opt(i);
                    if (arg instanceof JSONArray) {
                        typedArray[i] = MethodArguments.toTypedArray((JSONArray) arg);
                    } else {
                        JSONArray subJsonArray = MethodMessage.parseJsonArray(arg);
                        if (subJsonArray != null) {
                            typedArray[i] = MethodArguments.toTypedArray(subJsonArray);
                        } else if (arg == JSONObject.NULL) {
                            typedArray[i] = null;
                        } else {
                            typedArray[i] = arg;
                        }
                    }
                }
                return new MethodArguments(typedArray);
            }

			@Override
			public Object parse(JSONObject json) {
                if (json == null) {
                    return null;
                }
                JSONArray jsonArray = json.optJSONArray(MethodArguments.ARGS_KEY);
                // A null input or a missing "args" array gives null rather than an empty argument
                // list.
                if (jsonArray == null) {
                    return null;
                }
                Object[] typedArray = new Object[jsonArray.length()];
                for (int i = 0; i < typedArray.length; i++) {
                    // opt returns JSONObject.NULL for JSON null entries, which the branch below
                    // turns into a Java null.
                    Object arg = jsonArray.opt(i);
                    if (arg instanceof JSONArray) {
                        typedArray[i] = MethodArguments.toTypedArray((JSONArray) arg);
                    } else {
                        // Example: args ["x","[1,2]",null] become {"x", Integer[]{1,2}, null}. "x"
                        // fails to parse as an array and stays a String. Other values keep the
                        // type org.json gave them, such as String, Integer or JSONObject.
                        JSONArray subJsonArray = MethodMessage.parseJsonArray(arg);
                        if (subJsonArray != null) {
                            typedArray[i] = MethodArguments.toTypedArray(subJsonArray);
                        } else if (arg == JSONObject.NULL) {
                            typedArray[i] = null;
                        } else {
                            typedArray[i] = arg;
                        }
                    }
                }
                return new MethodArguments(typedArray);
			}
        };
        private static final String USE_DATA_CHANNEL_RETURN_KEY = "useDataChannelReturn";
        public Object[] args;

        // builds an array typed after the first element; falls back to the JSON text
        private static Object toTypedArray(JSONArray jsonArray) {
            int i = 0;
            int jsonArrayLen = jsonArray.length();
            Object result;
            // An empty JSON array becomes null, not a zero-length Java array.
            if (jsonArrayLen == 0) {
                result = null;
            } else {
                try {
                    // If a later element has a different class than the first, Array.set throws
                    // and the catch returns the JSON text. For example, [1,"a"] creates an
                    // Integer[], fails on "a", and yields the String "[1,\"a\"]".
                    result = Array.newInstance(jsonArray.opt(0).getClass(), jsonArrayLen);
                    for (; i < jsonArrayLen; i++) {
                        Array.set(result, i, jsonArray.opt(i));
                    }
                } catch (Exception e) {
                    result = jsonArray.toString();
                }
            }
            return result;
        }

        public MethodArguments(Object[] args) {
            this.args = args;
        }

        private Object[] getArgs() {
            return this.args;
        }

        @Override
        public final JSONObject toJsonObject() {
            JSONArray jsonArray = new JSONArray();
            if (this.args != null) {
                for (Object arg : this.args) {
                    // Arrays of any component type, primitives included, are copied element by
                    // element through java.lang.reflect.Array. Collections are copied in iteration
                    // order. Each becomes one nested JSON array.
                    if (arg != null && arg.getClass().isArray()) {
                        JSONArray argArray = new JSONArray();
                        for (int i = 0; i < Array.getLength(arg); i++) {
                            argArray.put(Array.get(arg, i));
                        }
                        jsonArray.put(argArray);
                    } else if (arg instanceof Collection) {
                        JSONArray argArray = new JSONArray();
                        for (Object element : (Collection) arg) {
                            argArray.put(element);
                        }
                        jsonArray.put(argArray);
                    } else {
                        jsonArray.put(arg);
                    }
                }
            }
            // "useDataChannelReturn" is always true and is not read by PARSER. Null args are
            // written as an empty "args" array, which PARSER reads back as a zero-length args
            // array, not null.
            return new JsonBuilder().put(ARGS_KEY, jsonArray).put(USE_DATA_CHANNEL_RETURN_KEY, true).toJsonObject();
        }
    }

    /**
     * Status-coded reply. On success it can carry a DividerConfig describing the returned data and
     * a finish flag.
     */
    public static class MethodReturn implements JsonSerializable {
        private static final String DATA_INFO_KEY = "dataInfo";
        private static final String FINISH_KEY = "finish";
        private static final JsonParser<MethodReturn> PARSER = new JsonParser() {
            private static MethodReturn fromJson(JSONObject json) {
                MethodReturn methodReturn = null;
                if (json != null) {
                    int status = json.optInt(MethodReturn.STATUS_KEY);
                    boolean finish = json.optBoolean(MethodReturn.FINISH_KEY, true);
                    if (status == 0) {
                        DividerConfig dataInfo = DividerConfig.PARSER.parse(json.optJSONObject(MethodReturn.DATA_INFO_KEY));
                        methodReturn = new MethodReturn(dataInfo, finish);
                    } else {
                        methodReturn = new MethodReturn(status);
                    }
                }
                return methodReturn;
            }

			@Override
			public Object parse(JSONObject json) {
                MethodReturn methodReturn = null;
                if (json != null) {
                    // A missing "status" counts as success (0), and a missing "finish" defaults to
                    // true. A non-zero status discards dataInfo and finish:
                    // {"status":5,"finish":false} parses to status 5 with finish true.
                    int status = json.optInt(MethodReturn.STATUS_KEY);
                    boolean finish = json.optBoolean(MethodReturn.FINISH_KEY, true);
                    if (status == 0) {
                        DividerConfig dataInfo = DividerConfig.PARSER.parse(json.optJSONObject(MethodReturn.DATA_INFO_KEY));
                        methodReturn = new MethodReturn(dataInfo, finish);
                    } else {
                        methodReturn = new MethodReturn(status);
                    }
                }
                return methodReturn;
			}
        };
        protected static final String STATUS_KEY = "status";
        public static final int STATUS_SUCCESS = 0;
        public DividerConfig dataInfo;
        public boolean finish;
        /**
         * Protected so MethodResultReturn can serialize the status it passes through
         * super(status).
         */
        protected int status;

        private boolean isFinish() {
            return this.finish;
        }

        private DividerConfig getDataInfo() {
            return this.dataInfo;
        }

        /**
         * An error reply is always treated as finished and carries no data info.
         */
        public MethodReturn(int status) {
            this.status = status;
            this.finish = true;
            this.dataInfo = null;
        }

        /**
         * Always uses the success status; dataInfo may be null.
         */
        public MethodReturn(DividerConfig dataInfo, boolean finish) {
            this.status = STATUS_SUCCESS;
            this.dataInfo = dataInfo;
            this.finish = finish;
        }

        @Override
        public JSONObject toJsonObject() {
            // "finish" is always written, so METHOD_PARSER routes a serialized MethodReturn back
            // through PARSER rather than RESULT_PARSER.
            return new JsonBuilder().put(STATUS_KEY, this.status).put(FINISH_KEY, this.finish).put(DATA_INFO_KEY, this.dataInfo).toJsonObject();
        }

        public final int getStatus() {
            return this.status;
        }
    }

    private MethodArguments getMethodCall() {
        return this.methodCall;
    }

    /**
     * Returns a JSONArray only for a non-empty String whose text parses as a JSON array. Any other
     * type, an empty string, or text such as "abc" or "{}" gives null, and the parse exception is
     * swallowed.
     */
    private static JSONArray parseJsonArray(Object value) {
        try {
            if (value instanceof String && !TextUtils.isEmpty(value.toString())) {
                return new JSONArray(value.toString());
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    private MethodReturn getMethodReturn() {
        return this.methodReturn;
    }

    private String getMethodName() {
        return this.methodName;
    }

    /**
     * Call form: the message carries arguments and no return.
     */
    public MethodMessage(String methodName, MethodArguments methodCall) {
        this(methodName, methodCall, null);
    }

    /**
     * Full constructor used by METHOD_PARSER, where any of the three parts may be null.
     */
    MethodMessage(String methodName, MethodArguments methodCall, MethodReturn methodReturn) {
        super(TYPE_METHOD);
        this.methodReturn = methodReturn;
        this.methodCall = methodCall;
        this.methodName = methodName;
    }

    /**
     * Reply form: the message carries a return and no arguments.
     */
    public MethodMessage(String methodName, MethodReturn methodReturn) {
        this(methodName, null, methodReturn);
    }

    @Override
    public final JSONObject toJsonObject() {
        // Builds on the base ProtocolMessage JSON and adds the "method" object. "methodCallID" is
        // always 0 and is not read by METHOD_PARSER.
        return new JsonBuilder(super.toJsonObject()).put(METHOD_KEY, new JsonBuilder().put(METHOD_CALL_ID_KEY, 0).put(METHOD_NAME_KEY, this.methodName).put(METHOD_CALL_KEY, this.methodCall).put(METHOD_RETURN_KEY, this.methodReturn)).toJsonObject();
    }
}
