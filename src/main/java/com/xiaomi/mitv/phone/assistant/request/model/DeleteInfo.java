/*
 * Result of a delete request: success is filled from the success key and fail from the failed key,
 * each a string array; toString prints both, with a null array shown as null.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.util.Arrays;

@Model(name = "data", path = "status")
public class DeleteInfo {
    @Binding(key = "success")
    private String[] success;
    @Binding(key = "failed")
    private String[] fail;
    public String[] getFail() {
        return fail;
    }
    public String[] getSuccess() {
        return success;
    }
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeleteInfo{");
        sb.append("success=").append(Arrays.toString(success));
        sb.append(", fail=").append(Arrays.toString(fail));
        sb.append('}');
        return sb.toString();
    }
}
