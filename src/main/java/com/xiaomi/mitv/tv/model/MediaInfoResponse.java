/*
 * Response holding a version string and a list of MediaInfo entries on top of the inherited
 * BaseResponse fields.
 */
package com.xiaomi.mitv.tv.model;

import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;

import java.util.List;

public class MediaInfoResponse extends BaseResponse {

    /**
     * version of result.
     */
    public String ver;
    public List<MediaInfo> data;
}
