/*
 * Converts loosely typed values (text, JSON objects and arrays, collections, Java arrays) into
 * target Java types through per-class Converter instances. getConverter first looks in one static
 * map that starts out holding the String, primitive and wrapper converters. On a miss it builds an
 * array converter, a StringCreatorConverter for classes implementing the binding StringConverter
 * interface, or a JsonBeanConverter for @Model classes, and caches it; any other class is
 * rejected. Every converter extends BaseConverter, which returns a value already of the target
 * type and otherwise calls convertNonNull. The array and bean converters call getConverter again
 * for each element or field, so nested arrays and beans resolve the same way.
 */
package com.xiaomi.mitv.convert;

import static com.xiaomi.mitv.log.Logger.debug;

import android.text.TextUtils;

import com.xiaomi.mitv.binding.annotation.Model;
import com.xiaomi.mitv.net.error.DataException;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BeanConverter {

    /**
     * Keys are the plain class name for preset and array converters and "TYPE@className" for bean
     * and string-creator converters, so one class can hold one converter of each kind.
     */
    private static final Map<String, Converter> CONVERTERS = new HashMap<>();

    /**
     * Compared after trimming and lower-casing, so "NULL" and " null " also count as empty in
     * isNullValue.
     */
    private static final String NULL_STRING = "null";


    static {

        // Each primitive and its wrapper map to the same singleton, e.g. "long" and
        // "java.lang.Long" both give the LongConverter, whose target class is Long.
        CONVERTERS.put(String.class.getName(), StringConverter.Holder.converter);

        // Long
        CONVERTERS.put(long.class.getName(), LongConverter.Holder.converter);
        CONVERTERS.put(Long.class.getName(), LongConverter.Holder.converter);

        // Integer
        CONVERTERS.put(Integer.class.getName(), IntegerConverter.Holder.converter);
        CONVERTERS.put(int.class.getName(), IntegerConverter.Holder.converter);

        // Float
        CONVERTERS.put(Float.class.getName(), FloatConverter.Holder.converter);
        CONVERTERS.put(float.class.getName(), FloatConverter.Holder.converter);

        // Double
        CONVERTERS.put(Double.class.getName(), DoubleConverter.Holder.converter);
        CONVERTERS.put(double.class.getName(), DoubleConverter.Holder.converter);

        // Boolean
        CONVERTERS.put(Boolean.class.getName(), BooleanConverter.Holder.converter);
        CONVERTERS.put(boolean.class.getName(), BooleanConverter.Holder.converter);

    }

    BeanConverter() {
    }


    public static <T> Converter<T> getConverter(Class<T> cls) throws DataException {
        return getConverter(cls, false);
    }

    /**
     * A preset hit returns at once; only misses reach the array, annotation and cache logic below.
     */
    public static <T> Converter<T> getConverter(Class<T> cls, boolean isJsonNet) throws DataException {

        // 普通类型对象
        final String key0 = cls.getName();
        // presetCache
        Converter converter = CONVERTERS.get(key0);


        if (converter == null) {
            // 数组
            if (cls.isArray()) {
                // Cached under the array's own class name, e.g. "[Ljava.lang.String;" for
                // String[], so later lookups hit the preset map directly.
                converter = new ArrayConverter(cls);
                CONVERTERS.put(key0, converter);
                debug(" create convert %s for class %s ", converter.getClass().getSimpleName(), cls.getName());
            } else {
                // 1. StringConverter
                // 2. @Model

                boolean isConvert = com.xiaomi.mitv.binding.annotation.StringConverter.class.isAssignableFrom(cls);
                boolean isModel = cls.isAnnotationPresent(Model.class);


                if (isConvert || isModel) {
                    final ConverterType type;

                    if (isModel && isConvert) {
                        // isJsonNet only matters here: getConverter(Foo.class, true) caches under
                        // "JSON_TYPE@…Foo", while false caches under "STRING_CREATOR@…Foo".
                        type = isJsonNet ? ConverterType.JSON_TYPE : ConverterType.STRING_CREATOR ;
                    } else if (isModel) {
                        type = ConverterType.JSON_TYPE;
                    } else {
                        type = ConverterType.STRING_CREATOR;
                    }

                    // check cache
                    String key = type.name() + "@" + cls.getName();
                    // Cache lookup uses the kind-prefixed key rather than key0, so the plain-name
                    // lookup above never finds these converters.
                    converter = CONVERTERS.get(key);
                    if (converter == null) {
                        switch (type) {
                            case STRING_CREATOR:
                                converter = new StringCreatorConverter(cls);
                                break;
                            case JSON_TYPE:
                                converter = new JsonBeanConverter(cls);
                                break;
                        }
                        CONVERTERS.put(key, converter);
                        debug(" create convert %s for class %s ", converter.getClass().getSimpleName(), cls.getName());
                    }

                } else {
                    // Reached for any non-array class that is neither preset, annotated with
                    // @Model nor a StringConverter.
                    throw new DataException(String.format("Can't create converter for  %s", key0));
                }
            }
        }

        return converter;
    }


    private enum ConverterType {
        STRING_CREATOR,
        JSON_TYPE;
    }


    /**
     * Shared base that fixes the target class and the cast-then-convert rule for all converters
     * here.
     */
    private static abstract class BaseConverter<T> implements Converter<T> {

        private Class<T> cls;

        /**
         * Reads the type argument of the direct generic superclass, so StringConverter extends
         * BaseConverter<String> gets String.class; the subclass must name a concrete type
         * argument.
         */
        BaseConverter() {
            final ParameterizedType genericSuperclass = (ParameterizedType) getClass().getGenericSuperclass();
            cls = (Class<T>) genericSuperclass.getActualTypeArguments()[0];
        }

        BaseConverter(Class<T> cls) {
            this.cls = cls;
        }


        @Override
        public final T convert(final Object value) throws DataException {
            T result;
            try {
                // A null value casts to null and is returned without reaching convertNonNull; a
                // value already of the target class is returned unchanged.
                result = cls.cast(value);
            } catch (ClassCastException e) {
                try {
                    // Example: "42" sent to the LongConverter fails the cast and is parsed here to
                    // 42L.
                    result = convertNonNull(value, cls);
                } catch (DataException e1) {
                    throw e1;
                } catch (Exception e1) {
                    // Non-DataException failures are wrapped; "abc" for Long gives "abc convert to
                    // class java.lang.Long failed!".
                    String msg = String.format("%s convert to  %s failed!", value, cls);
                    throw new DataException(msg, e1);
                }
            }

            return result;
        }

        abstract T convertNonNull(Object value, Class<T> type) throws DataException;

    }


    /**
     * Only the array and bean converters use this check; scalar converters parse "" directly and
     * fail with a DataException.
     */
    private static final boolean isNullValue(final Object value) {
        return value == null || value.toString().trim().isEmpty() || value.toString().trim().toLowerCase().equals(NULL_STRING);
    }

    /**
     * 当不为空时转换
     */
    final static class StringConverter extends BaseConverter<String> {

        @Override
        protected final String convertNonNull(Object value, Class<String> type) throws DataException {
            // A JSON null element reaches here as JSONObject.NULL, whose text is "null".
            return String.valueOf(value);
        }

        private static String parseString(Object value) throws DataException {
            return String.valueOf(value);
        }

        /**
         * Holder class creates the singleton on first use through class initialisation.
         */
        static final class Holder {
            static final StringConverter converter = new StringConverter();
        }

    }


    final static class LongConverter extends BaseConverter<Long> {


        @Override
        protected final Long convertNonNull(Object value, Class<Long> type) throws DataException {
            return parseLong(value);
        }

        private static Long parseLong(Object value) throws DataException {
            // Parses the value's text, so a Double 3.0 becomes "3.0" and fails, while the string
            // "3" gives 3L.
            return Long.valueOf(value.toString());
        }



        static final class Holder {
            static final LongConverter converter = new LongConverter();
        }
    }

    final static class IntegerConverter extends BaseConverter<Integer> {

        @Override
        protected final Integer convertNonNull(Object value, Class<Integer> type) throws DataException {
            return parseInteger(value);
        }

        private static Integer parseInteger(Object value) throws DataException {
            // Text outside the int range, e.g. "3000000000", throws and is wrapped by convert.
            return Integer.valueOf(value.toString());
        }

        static final class Holder {
            static final IntegerConverter converter = new IntegerConverter();
        }
    }


    final static class DoubleConverter extends BaseConverter<Double> {

        @Override
        protected final Double convertNonNull(Object value, Class<Double> type) throws DataException {
            return parseDouble(value);
        }

        /**
         * parse double
         */
        private static Double parseDouble(Object value) throws DataException {
            // Accepts any text Double.valueOf does, e.g. "1e3" gives 1000.0.
            return Double.valueOf(value.toString());
        }


        static final class Holder {
            static final DoubleConverter converter = new DoubleConverter();
        }

    }

    final static class FloatConverter extends BaseConverter<Float> {

        @Override
        protected final Float convertNonNull(Object value, Class<Float> type) throws DataException {
            return parseFloat(value);
        }

        private static Float parseFloat(Object value) throws DataException {
            return Float.valueOf(value.toString());
        }


        static final class Holder {
            static final FloatConverter converter = new FloatConverter();
        }

    }


    final static class BooleanConverter extends BaseConverter<Boolean> {

        @Override
        protected final Boolean convertNonNull(Object value, Class<Boolean> type) throws DataException {
            return parseBoolean(value);
        }

        private static Boolean parseBoolean(Object value) throws DataException {
            // Only "true" in any letter case gives true; every other text, including "1" or "yes",
            // gives false.
            return Boolean.valueOf(value.toString());
        }


        static final class Holder {
            static final BooleanConverter converter = new BooleanConverter();
        }
    }


    /**
     * Needs an accessible no-argument constructor; any reflective failure becomes a DataException.
     */
    private static <T> T newEmptyInstance(Class<T> type) throws DataException {
        try {
            T result = type.newInstance();
            return result;
        } catch (Exception e) {
            throw new DataException(String.format("Create empty constructor instance for %s failed ", type), e.getCause());
        }
    }

    /**
     * cls is the array class itself; convertNonNull hands its component type to convertArray.
     */
    final static class ArrayConverter<T> extends BaseConverter<T> {

        ArrayConverter(Class<T> cls) {
            super(cls);
        }


        /**
         * Collects converted elements in a list, then copies them into a new array of the
         * component type sized to the count kept.
         */
        private static final <E> Object convertArray(final Class<E> arrayClass, final Object value) throws DataException {
            final List<E> values = new ArrayList<>();
            // 组装
            final Converter elementConverter = getConverter(arrayClass);
            // Java arrays, primitive ones included, are read element by element through
            // reflection.
            if (value.getClass().isArray()) {
                final int length = Array.getLength(value);
                E t;
                for (int i = 0; i < length; i++) {
                    t = (E) Array.get(value, i);
                    t = (E) elementConverter.convert(t);
                    // Null results are dropped, so String[]{"a", null, "b"} becomes String[]{"a",
                    // "b"}.
                    if (t != null) {
                        values.add(t);
                    }
                }
            } else {
                final JSONArray jsonArray;
                // try to create a JsonArray or transform to array
                if (value instanceof JSONArray) {
                    jsonArray = (JSONArray) value;
                } else if (value instanceof Collection) {
                    jsonArray = new JSONArray((Collection<?>) value);
                } else {
                    try {
                        // Blank or "null" text yields an empty array rather than an error.
                        if (isNullValue(value)) {
                            jsonArray = new JSONArray();
                            debug("empty array value for %s", arrayClass.getSimpleName());
                        } else {
                            // Any other value must be JSON array text, e.g. "[1,2]"; otherwise the
                            // JSONException is wrapped below.
                            jsonArray = new JSONArray(value.toString());
                        }
                    } catch (JSONException e) {
                        throw new DataException(String.format("convert value for %s failed  with a non-array value : %s", arrayClass.getSimpleName(), value), e.getCause());
                    }
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    E element = (E) elementConverter.convert(jsonArray.opt(i));
                    if (element != null) {
                        values.add(element);
                    }
                }
            }

            // For primitive component types Array.set unboxes each wrapper, e.g. Long into a
            // long[] slot.
            Object result = Array.newInstance(arrayClass, values.size());
            for (int i = 0; i < values.size(); i++) {
                Array.set(result, i, values.get(i));
            }

            return result;
        }

        @Override
        protected final T convertNonNull(Object value, Class<T> type) throws DataException {
            final Class<?> componentType = type.getComponentType();
            // Component type of long[] is long, whose preset converter is the LongConverter.
            return (T) convertArray(componentType, value);
        }


    }


    private static final class JsonBeanConverter<T> extends BaseConverter<T> {


        JsonBeanConverter(Class<T> cls) {
            super(cls);
        }

        @Override
        protected final T convertNonNull(Object value, Class<T> type) throws DataException {

            final JSONObject json;

            // Accepts a JSONObject or JSON object text; null-like text gives null and any other
            // text throws.
            if (value instanceof JSONObject) {
                json = (JSONObject) value;
            } else {
                if (isNullValue(value)) {
                    debug(" set %s with null ", type);
                    return null;
                }
                try {
                    json = new JSONObject(value.toString());
                } catch (JSONException e) {
                    throw new DataException(String.format("convert value for bean %s failed  with a non-json object value : %s", type.getSimpleName(), value));
                }
            }

            // An empty object such as "{}" yields null instead of an instance with default fields.
            if (json.length() <= 0) {
                return null;
            }

            // Bean
            final Map<String[], Field> fieldMap = FieldMappings.FieldMapCacheHolder.cache.getFieldMap(type);


            // Only classes with @Binding fields get an instance; with none the result is null.
            if (fieldMap != null && !fieldMap.isEmpty()) {
                // Assign Object Field
                T result = newEmptyInstance(type);
                Field field;
                Set<Map.Entry<String[], Field>> entries = fieldMap.entrySet();
                String[] path;
                String[] keyOnly;
                String key;
                Object fv;
                for (Map.Entry<String[], Field> entry : entries) {
                    path = entry.getKey();

                    if ((path == null) ||  (path.length <= 0)) {
                        debug(" null path and key value for field %s in class %s", entry.getValue().getName(), type.getSimpleName());
                        continue;
                    }

                    // Last path element is the JSON key and the ones before it are nested object
                    // names: ["data","info","name"] reads json.data.info.name.
                    key = path[path.length - 1];

                    // split path and key
                    keyOnly = new String[path.length - 1];
                    if (keyOnly.length > 0) {
                        System.arraycopy(path, 0, keyOnly, 0, keyOnly.length);
                    }

                    if (key == null) {
                        debug(" null key value for field %s in class %s", entry.getValue().getName(), type.getSimpleName());
                        continue;
                    }

                    field = entry.getValue();
                    // 从值中提取字段
                    fv = extractValue(keyOnly, key, json);
                    // 组装
                    if (fv != null) assignField(field, result, fv);
                }

                return result;

            } else {
                debug("%s has no declared field", type.getSimpleName());
            }

            return null;
        }


        /**
         * Walks path through nested objects; any empty segment or missing sub-object ends the
         * lookup with null.
         */
        private static Object extractValue(final String[] path, final String key, JSONObject json) {

            // 按Path 获取 object
            // 空 key 时返回整个 json
            Object value = json;
            JSONObject sub = json;

            if (path.length > 0) {
                for (int i = 0; i < path.length; i++) {
                    if (!TextUtils.isEmpty(path[i]) && sub != null) {
                        sub = sub.optJSONObject(path[i]);
                        if (sub == null) {
                            debug("no path value(%s,%s,%s)", i, path[i], sub);
                            return null;
                        }
                    } else {
                        debug("no path value(%s,%s,%s)", i, path[i], sub);
                        return null;
                    }
                }
            }

            if (key != null) {
                if (!key.isEmpty()) {
                    // isNull is true for both a missing key and an explicit JSON null, so both
                    // give null.
                    value = sub.isNull(key) ? null : sub.opt(key);
                }
            } else {
                value = null;
            }

            return value;

        }

        /**
         * Converts with the field type's converter and sets only non-null results; failures are
         * logged and the field keeps its value, so one bad field does not stop the bean.
         */
        private static void assignField(final Field field, final Object instance, final Object value) {

            if (value != null) {
                final Class<?> type = field.getType();

                try {
                    Converter converter = getConverter(type);
                    Object fieldValue = converter.convert(value);
                    if (fieldValue != null) {
                        field.set(instance, fieldValue);
                    }
                } catch (DataException e) {
                    debug("assign value failed ", e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    debug("set %s for %s with value %s failed! ", field.getName(), instance.getClass().getSimpleName(), value);
                }
            }

        }


    }




    /**
     * Builds the value by calling fromString on a fresh instance of the target class.
     */
    private static final class StringCreatorConverter<T> extends BaseConverter<T> {


        StringCreatorConverter(Class<T> cls) {
            super(cls);
        }

        @Override
        final T convertNonNull(Object value, Class<T> type) throws DataException {

            // A new instance is created for every conversion, and the object fromString returns is
            // the result.
            Object instance = newEmptyInstance(type);

            try {
                return (T) ((com.xiaomi.mitv.binding.annotation.StringConverter) instance).fromString(value.toString());
            } catch (Exception e) {
                throw new DataException(e.getMessage(), e.getCause());
            }
        }
    }


}
