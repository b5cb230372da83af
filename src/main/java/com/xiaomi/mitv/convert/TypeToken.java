/*
 * Captures the class argument of a subclass at construction time. The public constructor reads the
 * direct superclass's type argument: a plain class is kept, a parameterized type such as
 * List<String> gives null, and a missing argument throws IllegalArgumentException. typeToken
 * instead passes the class through the private constructor, wrapping it in an empty anonymous
 * subclass since TypeToken is abstract.
 */
package com.xiaomi.mitv.convert;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

abstract class TypeToken<T> {
    private final Class<T> type;

    public TypeToken() {

        Type superclass = getClass().getGenericSuperclass();

        if (superclass instanceof ParameterizedType) {
            Type actualType = ((ParameterizedType) superclass).getActualTypeArguments()[0];

            if (actualType instanceof Class) {
                this.type = (Class<T>)actualType;
            } else {
                // 不考虑复杂的嵌套类型
                this.type = null;
            }

        } else {
            throw new IllegalArgumentException("You must specify the parametrized type!");
        }
    }

    private TypeToken(Class<T> type) {
        this.type = type;
    }

    private static <T> TypeToken<T> typeToken(Class<T> type) {
        // 作为基类，必须有自己的实现
        return new TypeToken<T>(type){
        };

    }


    private Class<T> getType() {
        return type;
    }




}
