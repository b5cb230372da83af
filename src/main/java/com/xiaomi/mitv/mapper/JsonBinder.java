package com.xiaomi.mitv.mapper;

import com.xiaomi.mitv.binding.annotation.Model;
import com.xiaomi.mitv.binding.annotation.StringConverter;
import com.xiaomi.mitv.convert.BeanConverter;
import com.xiaomi.mitv.net.error.CodedException;
import com.xiaomi.mitv.net.error.DataException;
import com.xiaomi.mitv.net.reflect.ClassUtils;

public final class JsonBinder {

    /**
     * parse value depend on {@link StringConverter} or {@link Model} see {@link
     * ObjectMapper#mapValue(Class, Object, boolean)}
     *
     * @param clazz The target type .
     * @param value The json value.
     * @param <T>   The target type.
     * @return The parse result .
     * @throws CodedException Before map the {@code value}, we should make sure that it is JSONArray,JSONObject, or String with json format.
     */
    @SuppressWarnings("unchecked")
    public static <T> T parse(Class<T> clazz, String value) throws CodedException {
        // Null returns null before any class check, so even an unsupported class gives no
        // exception for null.
        if (value == null) {
            return null;
        }

        Class<?> componentClass = ClassUtils.getComponentClass(clazz);
        // primitives, their boxed types and String are converted directly
        boolean hasConverter = StringConverter.class.isAssignableFrom(componentClass)
                || componentClass.isPrimitive() || componentClass == Long.class || componentClass == Integer.class
                || componentClass == Float.class || componentClass == Boolean.class || componentClass == Double.class
                || componentClass == String.class;
        
        
        // A class that both implements StringConverter and carries @Model takes the converter
        // path, and its @Model settings are ignored.
        if(hasConverter) {
            try {
                return (T) BeanConverter.getConverter(clazz).convert(value);
            } catch (DataException e) {
                throw new CodedException(e.getMessage(), e.getCause());
            }
        }else{
           boolean isAnnotated =  componentClass.isAnnotationPresent(Model.class);
            if(isAnnotated){
                // Annotated classes always go through the strict mapping, so the status check and
                // field extraction apply.
                return parseStrict(clazz,value);
            }
        }

        // Reached only for classes that are neither directly convertible nor annotated with
        // @Model.
        throw new CodedException(String.format("Class %s should be one of the two : implements %s ,or annotated with @%s",
                clazz.getSimpleName(), StringConverter.class.getSimpleName(), Model.class.getSimpleName()));
    }

    /**
     * parse value depend on {@link Model} and check the status of the {@code value}, see {@link ObjectMapper#mapValue(Class,
     * Object, boolean)}
     *
     * @param clazz The target type .
     * @param value The json value.
     * @param <T>   The target type.
     * @return The parse result .
     * @throws CodedException See {@link Binder#map(Class, Object)}.
     */
    public static <T> T parseStrict(Class<T> clazz, String value) throws CodedException {
        return value == null ? null : ObjectMapper.InstanceHolder.INSTANCE.map(clazz, value);
    }

    /**
     * Like {@link JsonBinder#parseStrict(Class, String)}, but without the status check and the data extraction. See {@link ObjectMapper#mapValue(Class, Object,
     * boolean)}
     *
     * @param clazz The target type .
     * @param value The json value.
     * @param <T>   The target type.
     * @return The parse result .
     */
    public static <T> T parseLenient(Class<T> clazz, String value) throws CodedException {
        // Only the @Model presence check and the JSON format check still apply here.
        return value == null ? null : ObjectMapper.mapValue(clazz, value, false);
    }
}
