/*
 * Response holding a list of upgrade entries, each with match id, version and sp id; yellowPageId
 * defaults to -1 rather than 0.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model;

import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class DKUpgradeResponse extends BaseResponse {

    public static class UpgradeInfo implements Serializable {
        public String matchId;
        public int version;
        public String spId;

        public int yellowPageId = -1;
    }

    public List<UpgradeInfo> data;
}
