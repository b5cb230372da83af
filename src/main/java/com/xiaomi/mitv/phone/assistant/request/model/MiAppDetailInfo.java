/*
 * Holds an app's detail response: the app itself is bound from data, and the description,
 * recommended apps and screenshots are bound from desc, recommend and screenshots, with data given
 * as their alias. The Model names only status_msg and status, unlike sibling models that also name
 * data. ScreenShot models each screenshot entry.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.util.Arrays;

@Model(alias = "status_msg", path = "status")
public class MiAppDetailInfo {

    @Binding(key = "data")
    private MiAppInfo appInfo;
    @Binding(key = "desc", aliases = "data")
    private String description;
    @Binding(key = "recommend", aliases = "data")
    private MiAppInfo[] recommendApps;
    @Binding(key = "screenshots", aliases = "data")
    private ScreenShot[] screenShots;
    
    public MiAppInfo getAppInfo() {
        return appInfo;
    }
    
    public String getDescription() {
        return description;
    }
    
    public MiAppInfo[] getRecommendApps() {
        return recommendApps;
    }
    
    public ScreenShot[] getScreenShots() {
        return screenShots;
    }

    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MiAppDetailInfo{");
        sb.append("appInfo=").append(appInfo);
        sb.append(", recommendApps=").append(Arrays.toString(recommendApps));
        sb.append(",screenShots=").append(Arrays.toString(screenShots));
        sb.append('}');
        return sb.toString();
    }

    /**
     * Both fields bind the url key and differ only in their aliases, thumbnail and pic, so the
     * value each field receives depends on those aliases.
     */
    @Model
    public static class ScreenShot {
        
        @Binding(key = "url", aliases = "thumbnail")
        private String thumbnail;
        @Binding(key = "url", aliases = "pic")
        private String pic;
        
        public String getThumbnail() {
            return thumbnail;
        }
        
        public String getPic() {
            return pic;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ScreenShot{");
            sb.append("pic='").append(pic).append('\'');
            sb.append(", thumbnail='").append(thumbnail).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

}
