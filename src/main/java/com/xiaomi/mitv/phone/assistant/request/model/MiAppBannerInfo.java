/*
 * Banner data for an app: one MiAppInfo, marked required in its binding, and a poster array bound
 * from the poster key. toString prints the app through its own toString and the posters through
 * Arrays.toString.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.util.Arrays;

@Model(name = "data", path = "status")
public class MiAppBannerInfo {
    
    @Binding(required = true)
    private MiAppInfo miAppInfo;
    @Binding(key = "poster")
    private PosterInfo[] posterInfo;
    
    public MiAppInfo getMiAppInfo() {
        return miAppInfo;
    }
    
    public PosterInfo[] getPosterInfo() {
        return posterInfo;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MiAppBannerInfo{");
        sb.append("miAppInfo=").append(miAppInfo);
        sb.append(", posterInfo=").append(Arrays.toString(posterInfo));
        sb.append('}');
        return sb.toString();
    }
}
