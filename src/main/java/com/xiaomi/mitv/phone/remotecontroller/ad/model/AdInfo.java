/*
 * Models one ad unit read from JSON and turns its string-encoded targets into typed objects.
 * Fields marked with SerializedName take the named JSON keys. After deserialization a caller runs
 * parseTargetInfo, which reads the targetAddition URIs into LogEMC or LogHTTP log events and the
 * target URI into a Linker or Intenter. Each of those reads its settings from URI query
 * parameters, and Linker and Intenter share the deeplink parameter through their Target base
 * class. The nested classes are inner classes, so each instance belongs to an enclosing AdInfo.
 */
package com.xiaomi.mitv.phone.remotecontroller.ad.model;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdInfo
{
    private String buttonName;
    private int closeable;
    @SerializedName("corner_bottom")
    private String cornerBottom;
    @SerializedName("corner_top")
    private String cornerTop;
    private String desc;
    @SerializedName("unit_ext_data")
    private String extData;
    @SerializedName("hint_bottom")
    private String hintBottom;
    @SerializedName("hint_top")
    private String hintTop;
    @SerializedName("hint_type")
    private int hintType;
    private String id;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("image_url_1")
    private String imageUrl1;
    /**
     * Rebuilt from targetAddition by parseTargetInfo, which replaces the list with a new one on
     * every call, so after any call it is empty rather than null.
     */
    private List<LogEvent> logEventList;
    private String proportion;
    @SerializedName("sub_title")
    private String subTitle;
    private String target;
    @SerializedName("target_addition")
    private List<String> targetAddition;
    /**
     * Set by parseTargetInfo to a Linker or an Intenter; getTargetInfo is typed as Target, so
     * callers must check the subtype before casting.
     */
    private Target targetInfo;
    private String title;
    private String topic;
    private String type;
    @SerializedName("video_url")
    private String videoUrl;
    
    public String getButtonName() {
        return this.buttonName;
    }
    
    public int getCloseable() {
        return this.closeable;
    }
    
    public String getCornerBottom() {
        return this.cornerBottom;
    }
    
    public String getCornerTop() {
        return this.cornerTop;
    }
    
    public String getExtData() {
        return this.extData;
    }
    
    public String getId() {
        return this.id;
    }
    
    public String getImageUrl() {
        return this.imageUrl;
    }
    
    public String getImageUrl1() {
        return this.imageUrl1;
    }
    
    public List<LogEvent> getLogEventList() {
        return this.logEventList;
    }
    
    public String getProportion() {
        return this.proportion;
    }
    
    public String getSubTitle() {
        return this.subTitle;
    }
    
    public Target getTargetInfo() {
        return this.targetInfo;
    }
    
    public String getTitle() {
        return this.title;
    }
    
    public String getType() {
        return this.type;
    }
    
    public String getVideoUrl() {
        return this.videoUrl;
    }
    
    /**
     * Must run after the JSON fields are populated, because it reads only targetAddition and
     * target; calling it again rebuilds logEventList from scratch.
     */
    public void parseTargetInfo() {
        this.logEventList = new ArrayList<LogEvent>();
        if (this.targetAddition != null) {
            final Iterator<String> iterator = this.targetAddition.iterator();
            while (iterator.hasNext()) {
                final Uri parse = Uri.parse(iterator.next());
                if (parse == null) {
                    continue;
                }
                final String authority = parse.getAuthority();
                if (authority == null) {
                    continue;
                }
                // Matching uses the nested classes' simple names case-insensitively, so renaming
                // LogEMC or LogHTTP changes which URIs are accepted; authorities matching neither
                // are dropped silently.
                if (authority.equalsIgnoreCase(LogEMC.class.getSimpleName())) {
                    this.logEventList.add(new LogEMC(parse));
                }
                else {
                    if (!authority.equalsIgnoreCase(LogHTTP.class.getSimpleName())) {
                        continue;
                    }
                    this.logEventList.add(new LogHTTP(parse));
                }
            }
        }
        // If target is null, has no authority, or names neither Linker nor Intenter, targetInfo is
        // left as it was, which is null unless it was set earlier.
        if (this.target != null) {
            final Uri targetUri = Uri.parse(this.target);
            if (targetUri != null) {
                final String targetAuthority = targetUri.getAuthority();
                if (targetAuthority != null && targetAuthority.equalsIgnoreCase(Linker.class.getSimpleName())) {
                    this.targetInfo = new Linker(targetUri);
                }
                else if (targetAuthority != null && targetAuthority.equalsIgnoreCase(Intenter.class.getSimpleName())) {
                    this.targetInfo = new Intenter(targetUri);
                }
            }
        }
    }
    
    /**
     * Target for an app install or launch, read from query parameters; the numeric flags default
     * to 0 when absent or not made only of digits.
     */
    public class Intenter extends Target
    {
        private int autoLaunch;
        private String appChannel;
        private String appDesc;
        private String appIcon;
        private String appId;
        private String appName;
        private String appRef;
        private String appUrl;
        private int cancelable;
        private int closeable;
        private int installNotify;
        private String pkgName;
        private int popup;
        private int prompt;
        
        /**
         * Each string field stays null when its query parameter is absent.
         */
        Intenter(final Uri uri) {
            super(uri);
            this.pkgName = uri.getQueryParameter("package_name");
            this.appUrl = uri.getQueryParameter("app_url");
            this.appName = uri.getQueryParameter("app_name");
            this.appIcon = uri.getQueryParameter("app_icon");
            this.appDesc = uri.getQueryParameter("app_desc");
            this.appChannel = uri.getQueryParameter("app_channel");
            this.appRef = uri.getQueryParameter("app_ref");
            this.appId = uri.getQueryParameter("app_id");
            final String promptValue = uri.getQueryParameter("prompt");
            // Only non-negative digit strings are parsed: prompt=1 gives 1, while prompt=-1 or
            // prompt=yes leaves the default 0; a digit string beyond int range, such as
            // 9999999999, makes parseInt throw NumberFormatException.
            if (promptValue != null && promptValue.matches("\\d+")) {
                this.prompt = Integer.parseInt(promptValue);
            }
            final String popupValue = uri.getQueryParameter("popup");
            if (popupValue != null && popupValue.matches("\\d+")) {
                this.popup = Integer.parseInt(popupValue);
            }
            final String cancelableValue = uri.getQueryParameter("cancelable");
            if (cancelableValue != null && cancelableValue.matches("\\d+")) {
                this.cancelable = Integer.parseInt(cancelableValue);
            }
            final String autoLaunchValue = uri.getQueryParameter("auto_launch");
            if (autoLaunchValue != null && autoLaunchValue.matches("\\d+")) {
                this.autoLaunch = Integer.parseInt(autoLaunchValue);
            }
            final String installNotifyValue = uri.getQueryParameter("install_notify");
            if (installNotifyValue != null && installNotifyValue.matches("\\d+")) {
                this.installNotify = Integer.parseInt(installNotifyValue);
            }
            final String closeableValue = uri.getQueryParameter("closeable");
            // closeable is the last value read, so the early return skips nothing; it sets 0
            // explicitly where the other flags keep their default 0.
            if (closeableValue == null || !closeableValue.matches("\\d+")) {
                this.closeable = 0;
                return;
            }
            this.closeable = Integer.parseInt(closeableValue);
        }
        
        public String getAppChannel() {
            return this.appChannel;
        }
        
        public String getAppDesc() {
            return this.appDesc;
        }
        
        public String getAppIcon() {
            return this.appIcon;
        }
        
        public String getAppId() {
            return this.appId;
        }
        
        public String getAppName() {
            return this.appName;
        }
        
        public String getAppRef() {
            return this.appRef;
        }
        
        public String getAppUrl() {
            return this.appUrl;
        }
        
        public int getAutoLaunch() {
            return this.autoLaunch;
        }
        
        public int getCancelable() {
            return this.cancelable;
        }
        
        public int getCloseable() {
            return this.closeable;
        }
        
        public int getInstallNotify() {
            return this.installNotify;
        }
        
        public String getPkgName() {
            return this.pkgName;
        }
        
        public int getPopup() {
            return this.popup;
        }
        
        public int getPrompt() {
            return this.prompt;
        }
    }
    
    /**
     * Empty base type shared by LogEMC and LogHTTP so that both fit in one list; callers tell them
     * apart by their runtime type.
     */
    public class LogEvent
    {
    }
    
    /**
     * Holds the payload query parameter, null if absent.
     */
    public class LogEMC extends LogEvent
    {
        String payload;
        
        LogEMC(final Uri uri) {
            this.payload = uri.getQueryParameter("payload");
        }
        
        public String getPayload() {
            return this.payload;
        }
    }
    
    /**
     * Holds the url and event query parameters; each is null when its parameter is absent.
     */
    public class LogHTTP extends LogEvent
    {
        String event;
        String url;
        
        LogHTTP(final Uri uri) {
            this.url = uri.getQueryParameter("url");
            this.event = uri.getQueryParameter("event");
        }
        
        public String getEvent() {
            return this.event;
        }
        
        public String getUrl() {
            return this.url;
        }
    }
    
    /**
     * Link target holding the link_url and launch_type query parameters as unparsed strings.
     */
    public class Linker extends Target
    {
        private String launchType;
        private String linkUrl;
        
        Linker(final Uri uri) {
            super(uri);
            this.linkUrl = uri.getQueryParameter("link_url");
            this.launchType = uri.getQueryParameter("launch_type");
        }
        
        public String getLaunchType() {
            return this.launchType;
        }
        
        public String getLinkUrl() {
            return this.linkUrl;
        }
    }
    
    /**
     * Base for Linker and Intenter; its constructor reads deeplink, so both subclasses expose the
     * same getDeepLink result from their URI.
     */
    public class Target
    {
        private String deepLink;
        
        Target(final Uri uri) {
            this.deepLink = uri.getQueryParameter("deeplink");
        }
        
        public String getDeepLink() {
            return this.deepLink;
        }
    }
}
