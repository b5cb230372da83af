/*
 * Wraps an Android ApplicationInfo together with a label, launch count, usage time and icon and
 * logo bytes, and uses a Filter bitmask to choose which of these go into JSON. The bitmask is kept
 * at second level 2 of the Filter, and each FILTER_APP_ bit selects one field. toJSONObject writes
 * a key only when its bit is set and, for object values, the value is non-null. CREATOR does the
 * reverse: it sets the bit for each key it finds, so the rebuilt object writes the same fields
 * again. Icon and logo go out only as byte counts and are not read back.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.datamodel;

import android.content.pm.ApplicationInfo;

import com.xiaomi.mitv.socialtv.common.udt.channel.message.JsonSerializable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UDTApplicationInfo implements JsonSerializable {

    public static final String TAG = UDTApplicationInfo.class.getSimpleName();

    /**
     * Creates UDTApplicationInfo from JSON
     */
    public static final StringDeserializer<UDTApplicationInfo> CREATOR = new StringDeserializer<UDTApplicationInfo>() {

        // Builds a fresh ApplicationInfo from the keys present and records each one in a local
        // bitmask; for example, a source with only clsName and pkgName gives 1 | 8 = 9, which is
        // FILTER_APP_CLSNAME plus FILTER_APP_PKGNAME.
        @Override
        public UDTApplicationInfo fromJSONObject(JSONObject source) {
            if (source == null) return null;

            final ApplicationInfo info = new ApplicationInfo();
            // The literals 1, 4, 8 and 2 below equal FILTER_APP_CLSNAME, FILTER_APP_NAME,
            // FILTER_APP_PKGNAME and FILTER_APP_FLAG.
            int filter = 0;
            UDTApplicationInfo udtInfo = null;
            try {
                if (!source.isNull(KEY_CLASS_NAME)) {
                    info.className = source.getString(KEY_CLASS_NAME);
                    filter |= 1;
                }
                if (!source.isNull(KEY_ITEM_NAME)) {
                    info.name = source.getString(KEY_ITEM_NAME);
                    filter |= 4;
                }
                if (!source.isNull(KEY_ITEM_PACKAGE_NAME)) {
                    info.packageName = source.getString(KEY_ITEM_PACKAGE_NAME);
                    filter |= 8;
                }
                if (!source.isNull(KEY_FLAGS)) {
                    info.flags = source.getInt(KEY_FLAGS);
                    filter |= 2;
                }

                // The object and its Filter have to exist before the label, launch count and usage
                // time are read, because addAppFilter adds their bits to that Filter; in the
                // example above a label raises the mask to 9 | 16 = 25. The level 2 passed here
                // has the same value as APP_SECOND_LEVEL_FILTER.
                udtInfo = new UDTApplicationInfo(info, 2, new Integer[] {filter});

                if (!source.isNull(KEY_ITEM_LABEL)) {
                    udtInfo.setLabel(source.getString(KEY_ITEM_LABEL));
                    udtInfo.addAppFilter(UDTApplicationInfo.FILTER_APP_LABEL);
                }
                if (!source.isNull(KEY_LAUNCH_COUNT)) {
                    udtInfo.setLaunchCount(source.getInt(KEY_LAUNCH_COUNT));
                    udtInfo.addAppFilter(UDTApplicationInfo.FILTER_APP_LAUNCH_COUNT);
                }
                if (!source.isNull(KEY_USAGE_TIME)) {
                    // setUageTime is the setter for mUsageTime, kept under that name.
                    udtInfo.setUageTime(source.getLong(KEY_USAGE_TIME));
                    udtInfo.addAppFilter(UDTApplicationInfo.FILTER_APP_USAGE_TIME);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A bad value, such as a non-numeric flags entry, makes the whole result null
                // rather than a partial object.
                return null;
            }
            return udtInfo;
        }

        // Parses the string into a JSONObject and passes it to fromJSONObject; malformed JSON text
        // gives null.
        @Override
        public UDTApplicationInfo fromJSONString(String jsonString) {
            if (jsonString == null) return null;

            try {
                return UDTApplicationInfo.CREATOR.fromJSONObject(new JSONObject(jsonString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * JSON keys; KEY_ITEM_ICON and KEY_ITEM_LOGO are only written by toJSONObject and never read
     * by CREATOR.
     */
    private static final String KEY_CLASS_NAME = "clsName";
    private static final String KEY_ITEM_NAME = "name";
    private static final String KEY_ITEM_PACKAGE_NAME = "pkgName";
    private static final String KEY_FLAGS = "flags";
    private static final String KEY_ITEM_LABEL = "label";
    private static final String KEY_ITEM_ICON = "iconBytes";
    private static final String KEY_ITEM_LOGO = "logoBytes";
    private static final String KEY_LAUNCH_COUNT = "launchCount";
    private static final String KEY_USAGE_TIME = "useTime";

    /* filter for getting info */
    public final static int FILTER_APP_CLSNAME = 1 << 0;
    /**
     * Each filter is a distinct bit, so several can be combined with | into one int.
     */
    public final static int FILTER_APP_FLAG = 1 << 1;
    public final static int FILTER_APP_NAME = 1 << 2;
    public final static int FILTER_APP_PKGNAME = 1 << 3;
    public final static int FILTER_APP_LABEL = 1 << 4;
    public final static int FILTER_APP_ICON = 1 << 5;
    public final static int FILTER_APP_LOGO = 1 << 6;
    public final static int FILTER_APP_LAUNCH_COUNT = 1 << 7;
    public final static int FILTER_APP_USAGE_TIME = 1 << 8;

    /* second level that holds the app filters */
    private final static int APP_SECOND_LEVEL_FILTER = 2;

    /**
     * Both are kept by reference: the getters return them as they are, and addAppFilter changes
     * the Filter in place.
     */
    private final ApplicationInfo mInfo;
    private final Filter mFilter;
    private byte[] mIconData;
    private byte[] mLogoData;
    private String mLabel;
    private long mUsageTime;
    private int mLaunchCount;

    /**
     * The default mask is flags, class name, name, package name and label, 2 | 1 | 4 | 8 | 16 =
     * 31, so launch count, usage time, icon and logo stay out of the JSON unless their bits are
     * added.
     */
    public UDTApplicationInfo(ApplicationInfo info) {
        this(info, new Filter(APP_SECOND_LEVEL_FILTER, new Integer[] {
                FILTER_APP_FLAG
                        | FILTER_APP_CLSNAME
                        | FILTER_APP_NAME
                        | FILTER_APP_PKGNAME
                        | FILTER_APP_LABEL
        }));
    }

    public UDTApplicationInfo(ApplicationInfo info, int secondLevelFilter, List<Integer> filter) {
        this(info, new Filter(secondLevelFilter, filter));
    }

    public UDTApplicationInfo(ApplicationInfo info, int secondLevelFilter, Integer[] filters) {
        this(info, new Filter(secondLevelFilter, filters));
    }

    /**
     * Every other constructor ends here; neither argument is checked, and the class name, name,
     * package name and flags getters read mInfo directly.
     */
    public UDTApplicationInfo(ApplicationInfo info, Filter filter) {
        mInfo = info;
        mFilter = filter;
    }

    /**
     * Masks the flags with FLAG_SYSTEM, so the result is true whenever that bit is set, whatever
     * other bits are present.
     */
    public static boolean isSystem(int appFlags) {
        return (appFlags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
    }

    /**
     * Gets the class name of application.
     *
     * @return class name
     */
    public String getClassName() {
        return mInfo.className;
    }

    /**
     * Gets the name of the item
     *
     * @return name
     */
    public String getName() {
        return mInfo.name;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    /**
     * Gets the application package name
     *
     * @return package name
     */
    public String getPackageName() {
        return mInfo.packageName;
    }

    /**
     * Returns the bytes of logo
     *
     * @return bytes of logo
     */
    public byte[] getLogoData() {
        return mLogoData;
    }

    /**
     * Set the bytes of logo drawable
     *
     * @param logo bytes of logo drawable
     */
    public void setLogoData(byte[] logo) {
        mLogoData = logo;
    }

    /**
     * Returns the bytes of icon
     *
     * @return bytes of icon
     */
    public byte[] getIconData() {
        return mIconData;
    }

    /**
     * Set the bytes of icon drawable
     *
     * @param icon bytes of icon drawable
     */
    public void setIconData(byte[] icon) {
        mIconData = icon;
    }

    public int getLaunchCount() {
        return mLaunchCount;
    }

    public void setLaunchCount(int launch) {
        mLaunchCount = launch;
    }

    public long getUsageTime() {
        return mUsageTime;
    }

    public void setUageTime(long time) {
        mUsageTime = time;
    }

    /**
     * Gets the flags of application
     *
     * @return application flags
     */
    public int getFlags() {
        return mInfo.flags;
    }

    public ApplicationInfo getApplicationInfo() {
        return mInfo;
    }

    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Private; in this class only CREATOR calls it, to add the bits for the optional fields it
     * finds.
     */
    private void addAppFilter(int applicationFilter) {
        mFilter.addSecondLevelFilter(APP_SECOND_LEVEL_FILTER, applicationFilter);
    }

    /**
     * Reads what the Filter holds at level 2; hasAppFilter below asks the Filter about single bits
     * at that same level.
     */
    public int getAppFilter() {
        return mFilter.getSecondLevel(APP_SECOND_LEVEL_FILTER);
    }

    public boolean hasAppFilter(int applicationFilter) {
        return mFilter.hasSecondLevelFilter(APP_SECOND_LEVEL_FILTER, applicationFilter);
    }

    /**
     * Check if the APP is the system app
     *
     * @return is system app or not
     */
    public boolean isSystem() {
        return isSystem(mInfo.flags);
    }

    @Override
    public JSONObject toJSONObject() {
        final JSONObject jo = new JSONObject();
        try {
            if (hasAppFilter(FILTER_APP_CLSNAME) && getClassName() != null) {
                jo.put(KEY_CLASS_NAME, getClassName());
            }
            if (hasAppFilter(FILTER_APP_NAME) && getName() != null) {
                jo.put(KEY_ITEM_NAME, getName());
            }
            if (hasAppFilter(FILTER_APP_PKGNAME) && getPackageName() != null) {
                jo.put(KEY_ITEM_PACKAGE_NAME, getPackageName());
            }
            // Flags, launch count and usage time are primitives, so their bit alone decides
            // whether they are written.
            if (hasAppFilter(FILTER_APP_FLAG)) {
                jo.put(KEY_FLAGS, getFlags());
            }
            if (hasAppFilter(FILTER_APP_LABEL) && getLabel() != null) {
                jo.put(KEY_ITEM_LABEL, getLabel());
            }
            if (hasAppFilter(FILTER_APP_ICON) && getIconData() != null) {
                // Only the array length is written here, not the bytes themselves.
                jo.put(KEY_ITEM_ICON, getIconData().length);
            }
            if (hasAppFilter(FILTER_APP_LOGO) && getLogoData() != null) {
                jo.put(KEY_ITEM_LOGO, getLogoData().length);
            }
            if (hasAppFilter(FILTER_APP_LAUNCH_COUNT)) {
                jo.put(KEY_LAUNCH_COUNT, getLaunchCount());
            }
            if (hasAppFilter(FILTER_APP_USAGE_TIME)) {
                jo.put(KEY_USAGE_TIME, getUsageTime());
            }
        } catch (JSONException e) {
            // A JSONException leaves the keys written so far in jo, which is still returned.
            e.printStackTrace();
        }
        return jo;
    }
}
