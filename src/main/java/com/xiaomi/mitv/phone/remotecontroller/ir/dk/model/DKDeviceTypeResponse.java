/*
 * Wraps the device type list; afterParse passes the call on to each entry, so every name table
 * gets built.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model;

import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;

import java.util.List;

public class DKDeviceTypeResponse extends BaseResponse {

    public List<DKDeviceType> data;

    @Override
    public void afterParse() {
        if (data != null) {
            for (DKDeviceType deviceType : data) {
                deviceType.afterParse();
            }
        }
    }
}
