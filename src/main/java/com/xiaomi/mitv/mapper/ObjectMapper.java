/*
 * Converts JSON, given as a container object or as text, into an instance of a @Model-annotated
 * class. In strict mode the annotation's fields first check a status field against an expected
 * value, and may narrow the data to one named field, before BeanConverter builds the result. The
 * shared instance behind the Binder interface always maps strictly.
 */
package com.xiaomi.mitv.mapper;

import android.text.TextUtils;

import com.xiaomi.mitv.binding.annotation.Model;
import com.xiaomi.mitv.convert.BeanConverter;
import com.xiaomi.mitv.net.error.CodedException;
import com.xiaomi.mitv.net.error.DataException;
import com.xiaomi.mitv.net.reflect.ClassUtils;
import com.xiaomi.mitv.json.JsonUtils;
import com.xiaomi.mitv.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

final class ObjectMapper implements Binder {

    @SuppressWarnings("unchecked")
    public static <T> T mapValue(Class<T> clazz, Object value, boolean strict) throws CodedException {
        /**
         * 参数[clazz]为空，抛出异常。
         */
        if (clazz == null) {
            throw new CodedException("class should not be null ");
        }

        /**
         * 参数[value]为空，直接返回null。
         */
        if (value == null) {
            Logger.debug("value is null");
            return null;
        }
        /**
         * 检查请求的类是否带有Model注解。
         */
        Class<?> componentClass = ClassUtils.getComponentClass(clazz);
        // The annotation is read from the class returned by ClassUtils.getComponentClass, and its
        // fields drive the strict checks below.
        Model model = componentClass.getAnnotation(Model.class);
        if (model == null) {
            throw new CodedException(String.format("class %s not annotated with %s ", clazz.getSimpleName(), Model.class.getSimpleName()));
        }

        /**
         * 判断[value]是否为合法的json数据：JSONObject、JSONArray，或以'{'、'['开头的字符串。
         */
        Object rawData = null;
        if (value instanceof JSONArray || value instanceof JSONObject) {
            rawData = value;
        } else {
            String text = value.toString();
            if (!TextUtils.isEmpty(text)) {
                char firstChar = text.charAt(0);
                if (firstChar == '{') {
                    rawData = JsonUtils.parseObject(text);
                } else if (firstChar == '[') {
                    rawData = JsonUtils.parseArray(text);
                }
            }
        }

        // A string that does not start with a brace or bracket, or that org.json fails to parse,
        // leaves rawData null and ends here.
        if (rawData == null) {
            throw new CodedException(String.format("It's not a json string for value : %s with mode %s ",
                                                   value, clazz.getSimpleName()));
        }

        if (strict) {
            String code = model.path();
            String msg = model.alias();
            int version = model.version();
            String name = model.name();

            if (!TextUtils.isEmpty(code)) {
                if (rawData instanceof JSONObject) {
                    // optInt gives 0 for a missing or non-numeric field, so with version 0 a reply
                    // that lacks the status field passes. Example: path code, version 0, alias msg
                    // and input {"code":5,"msg":"busy"} throw CodedException with status 5 and
                    // message busy.
                    int status = ((JSONObject) rawData).optInt(code);
                    if (status != version) {
                        String error = TextUtils.isEmpty(msg) ? null : ((JSONObject) rawData).optString(msg);
                        throw new CodedException(status, error);
                    }
                } else {
                    throw new CodedException(String.format("The %s annotated with class %s has status value, data value ( %s ) should can be loaded by " +
                                                                   "JSONObject.", Model.class.getSimpleName(), clazz.getSimpleName(), value));
                }
            }

            if (!TextUtils.isEmpty(name)) {
                if (rawData instanceof JSONObject) {
                    // opt returns null for a missing field, and that null is what gets converted.
                    // Example: name data and input {"code":0,"data":{}} convert only the inner
                    // object.
                    rawData = ((JSONObject) rawData).opt(name);
                } else {
                    throw new CodedException(String.format("The %s annotated with class %s has data value, data value ( %s ) should can be loaded by JSONObject.",
                                                           Model.class.getSimpleName(), clazz.getSimpleName(), value));
                }
            }
        }
        try {
            // Without strict mode the whole parsed value reaches this converter; a DataException
            // is rethrown as CodedException, keeping its message and cause.
            return (T) BeanConverter.getConverter(clazz, true).convert(rawData);
        } catch (DataException e) {
            throw new CodedException(e.getMessage(), e.getCause());
        }
    }

    @Override
    public <T> T map(Class<T> clazz, Object value) throws CodedException {
        return mapValue(clazz, value, true);
    }

    public static final class InstanceHolder {
        /**
         * Created on first access to InstanceHolder, because Java initializes nested classes
         * lazily.
         */
        public static final ObjectMapper INSTANCE = new ObjectMapper();
    }
}
