package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model;

/** A whole dynamic page as the server sends it in "data": the top block of its blocks. */
public class GenericBlock<T> extends Block<T> {
}
