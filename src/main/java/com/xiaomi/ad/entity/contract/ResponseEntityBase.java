/*
 * Holds the status code and message that JSON responses share, read from the "status" and
 * "message" keys; subclasses add their own payload fields on top.
 */
package com.xiaomi.ad.entity.contract;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class ResponseEntityBase extends GsonEntityBase implements IResponseEntity {
    @Expose
    @SerializedName("message")
    private String errorMessage;
    @Expose
    @SerializedName("status")
    private int status;

    /**
     * Starting at -1 means a response whose JSON lacks "status" reports isSuccessful as false,
     * because only 0 counts as success.
     */
    public ResponseEntityBase () {
        this.status = -1;
    }

    @Override
    public final String getErrorMessage () {
        return this.errorMessage;
    }

    @Override
    public final int getStatus () {
        return this.status;
    }

    @Override
    public final boolean isSuccessful () {
        return this.status == 0;
    }
}
