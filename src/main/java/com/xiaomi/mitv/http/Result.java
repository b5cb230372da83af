package com.xiaomi.mitv.http;

/**
 * Result of a request: OK with the value, or an error code, the HTTP or server status and a
 * message.
 */
public final class Result<T> {
    public final ResultCode resultCode;
    public final int statusCode;
    public final String message;
    public final T value;

    public Result(T value) {
        this.resultCode = ResultCode.OK;
        this.statusCode = 0;
        this.message = null;
        this.value = value;
    }

    public Result(ResultCode resultCode, String message) {
        this(resultCode, 0, message);
    }

    public Result(ResultCode resultCode, int statusCode, String message) {
        this.resultCode = resultCode;
        this.statusCode = statusCode;
        this.message = message;
        this.value = null;
    }

    /** A server answer that could not be used: the server's own error code and message. */
    public Result(int statusCode, String message) {
        this(ResultCode.SERVER_ERROR, statusCode, message);
    }

    public static <T> Result<T> ofError(ResultCode resultCode, String message) {
        return new Result<T>(resultCode, message);
    }

    public boolean isSuccess() {
        return resultCode == ResultCode.OK;
    }

    public T getValue() {
        return value;
    }

    public T getData() {
        return value;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Result{" + resultCode + ", " + statusCode + ", " + message + ", " + value + "}";
    }
}
