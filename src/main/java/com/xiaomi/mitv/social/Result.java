/*
 * Carries a status code, a message and a typed payload. The data-only constructor marks success
 * with code 0. The message-only constructor sets Controller.CODE_PARSE_ERROR and leaves data null.
 */
package com.xiaomi.mitv.social;

public final class Result<T> {
    public static final int CODE_SUCCESS = 0;
    public int code;
    public String message;
    public T data;

    public Result(int code, T data, String errmsg) {
        this.code = code;
        this.data = data;
        this.message = errmsg;
    }

    public Result(T data) {
        this.code = CODE_SUCCESS;
        this.data = data;
    }

    public Result(String errmsg) {
        this.code = Controller.CODE_PARSE_ERROR;
        this.message = errmsg;
    }

    private int getCode() {
        return code;
    }

    private String getMessage() {
        return message;
    }

    private T getData() {
        return data;
    }
}
