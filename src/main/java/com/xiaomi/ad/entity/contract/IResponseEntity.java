package com.xiaomi.ad.entity.contract;

/** A server response: its status (0 is success) and error message. */
public interface IResponseEntity {
    String getErrorMessage();

    int getStatus();

    boolean isSuccessful();
}
