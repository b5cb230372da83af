package com.xiaomi.mitv.binding.annotation;

public interface StringConverter {
    /**
     * T is inferred at the call site, so a result of the wrong type fails there with a
     * ClassCastException.
     */
    public <T> T fromString(String str) throws Exception;
}
