/*
 * Extends BaseResponse with a data payload that pairs one IRMatchTree with a list of
 * IRMatchListData entries.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.bak;

import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;

import java.util.List;

public class IRMatchTreeResponse extends BaseResponse {

    public static class IRMatchResponse {
        public IRMatchTree tree;
        public List<IRMatchListData> others;
    }

    public IRMatchResponse data;
}
