package com.xiaomi.mitv.binding.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  模型类请通过此注解标注
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Model {
    /**
     * 此Model的名称
     * @return this model's name.
     */
    String name() default "";

    /**
     * 此Model的别名
     * @return this model's alias
     */
    String alias() default "";

    /**
     * 此Model的命名空间
     * @return this model's path
     */
    String path() default "";

    /**
     * 此model的版本
     * @return this model's version
     */
    int version() default 0;
}
