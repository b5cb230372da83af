/*
 * Response carrying a version string and a single MediaDetail on top of the inherited BaseResponse
 * fields.
 */
package com.xiaomi.mitv.tv.model;

import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;

public class MediaDetailResponse extends BaseResponse {
    /**
     * version of result.
     */
    public String ver;
    public MediaDetail media;
}
