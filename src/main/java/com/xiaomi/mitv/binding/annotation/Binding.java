package com.xiaomi.mitv.binding.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention. BindingProcessor also checks at compile time that annotated fields are
 * non-final and of a supported type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface Binding {
    String key() default "";

    String[] aliases() default {};

    boolean required() default false;
}
