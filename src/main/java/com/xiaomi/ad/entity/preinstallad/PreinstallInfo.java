/*
 * Describes one preinstall ad parsed from JSON: display fields, view and click monitor URL lists,
 * and nested AdControl and JumpControl objects. deserialize parses the input and also keeps the
 * raw input string as the passback. Several getters read through the nested controls and fall back
 * to fixed defaults when a control is absent. isInvalid combines the AdControl time window with
 * the current clock to decide whether the ad lies outside its window.
 */
package com.xiaomi.ad.entity.preinstallad;

import com.google.gson.annotations.Expose;
import com.xiaomi.ad.entity.common.AdControl;
import com.xiaomi.ad.entity.common.JumpControl;
import com.xiaomi.ad.entity.contract.AdInfoEntityBase;
import com.xiaomi.ad.entity.util.GsonUtils;
import com.xiaomi.ad.internal.common.util.MLog;

import java.util.List;

public class PreinstallInfo extends AdInfoEntityBase {
    private static final double GSON_CONTENT_VERSION = 1.0d;
    private static final String TAG = "PreinstallInfo";
    @Expose
    private AdControl adControl;
    @Expose
    private List<String> clickMonitorUrls;
    @Expose
    private String iconUrl;
    @Expose
    private JumpControl jumpControl;
    @Expose
    private String landingPageUrl;
    @Expose
    private String packageName;
    private String passback;
    @Expose
    private String tagId;
    @Expose
    private int targetType;
    @Expose
    private String title;
    @Expose
    private List<String> viewMonitorUrls;

    /**
     * Private, so instances come only from deserialize, through Gson's reflective construction.
     */
    private PreinstallInfo () {
    }

    public static final PreinstallInfo deserialize (String str) {
        PreinstallInfo preinstallInfo = GsonUtils.fromJsonString (PreinstallInfo.class, str, TAG);
        // A null parse result is passed back unchanged instead of throwing here, so callers must
        // handle null.
        if (preinstallInfo != null) {
            preinstallInfo.setPassback (str);
        }
        return preinstallInfo;
    }

    private void setPassback (String str) {
        this.passback = str;
    }

    public AdControl getAdControl () {
        return this.adControl;
    }

    public int getAutoLaunch () {
        // Without a JumpControl, auto launch reads as 0, mode as 1 and callee as null.
        if (this.jumpControl != null) {
            return this.jumpControl.getAutoLaunch ();
        }
        return 0;
    }

    public String getCallee () {
        if (this.jumpControl != null) {
            return this.jumpControl.getCallee ();
        }
        return null;
    }

    public List<String> getClickMonitorUrls () {
        return this.clickMonitorUrls;
    }

    public long getEndTimeInMillis () {
        // Both time getters return -1 when AdControl is missing; isInvalid shows how that case
        // plays out.
        if (this.adControl != null) {
            return this.adControl.getEndTimeInMills ();
        }
        return -1;
    }

    public String getIconUrl () {
        return this.iconUrl;
    }

    public JumpControl getJumpControl () {
        return this.jumpControl;
    }

    public String getLandingPageUrl () {
        return this.landingPageUrl;
    }

    public int getMode () {
        if (this.jumpControl != null) {
            return this.jumpControl.getMode ();
        }
        return 1;
    }

    public String getPackageName () {
        return this.packageName;
    }

    public String getPassback () {
        return this.passback;
    }

    public long getStartTimeInMillis () {
        if (this.adControl != null) {
            return this.adControl.getStartTimeInMills ();
        }
        return -1;
    }

    @Override
    protected String getTag () {
        return TAG;
    }

    public String getTagId () {
        return this.tagId;
    }

    public int getTargetType () {
        return this.targetType;
    }

    public String getTitle () {
        return this.title;
    }

    public List<String> getViewMonitorUrls () {
        return this.viewMonitorUrls;
    }

    // Valid only when the time window is well-formed and contains the current time.
    public boolean isInvalid () {
        boolean z = true;
        long startTimeInMillis = getStartTimeInMillis ();
        long endTimeInMillis = getEndTimeInMillis ();
        MLog.d (TAG, "startTime=" + startTimeInMillis + "&endTime=" + endTimeInMillis + "&cureTime" + System.currentTimeMillis ());
        // Example: with no AdControl, start and end are both -1, so this test passes, but the
        // current time exceeds -1 and the ad stays invalid. A start later than the end also leaves
        // it invalid.
        if (startTimeInMillis <= endTimeInMillis) {
            long currentTimeMillis = System.currentTimeMillis ();
            if (startTimeInMillis <= currentTimeMillis && currentTimeMillis <= endTimeInMillis) {
                z = false;
            }
        }
        return z;
    }
}
