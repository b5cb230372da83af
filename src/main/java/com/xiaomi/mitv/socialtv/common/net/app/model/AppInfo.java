/*
 * Models a store app for a list or detail view: a main overview, a title, image and tag strings,
 * categories, and further overviews. AppOverview carries the per-app fields and is Parcelable, so
 * it can move between Android components. Only the fields named in writeToParcel survive that
 * trip, and createFromParcel reads them back in the same order. AppCategory and StringPair are
 * plain holders, used here and by the other models in this package.
 */
package com.xiaomi.mitv.socialtv.common.net.app.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * All accessors on this holder are private, so other code reaches its data through the public
 * fields.
 */
public final class AppInfo {
    /**
     * An id and a display name. The list and detail models hold one of these as their category.
     */
    public static final class AppCategory {
        public String name;
        public int id;
        private void setId(int id) {
            this.id = id;
        }
        private int getId() {
            return id;
        }
        private void setName(String name) {
            this.name = name;
        }
        private String getName() {
            return name;
        }
    }

    /**
     * Numeric defaults below mark unset values, such as a download count of -1 and a price of -1.
     */
    public static class AppOverview implements Parcelable {
        private void setRating(float rating) {
            this.rating = rating;
        }
        private float getRating() {
            return rating;
        }
        private void setStatus(int status) {
            this.status = status;
        }
        private int getStatus() {
            return status;
        }
        private void setPrice(long price) {
            this.price = price;
        }
        private long getPrice() {
            return price;
        }
        private void setName(String name) {
            this.name = name;
        }
        private void setInstalled(boolean installed) {
            this.installed = installed;
        }
        private void setAgeRating(int ageRating) {
            this.ageRating = ageRating;
        }
        private void setSize(long size) {
            this.size = size;
        }
        private void setPackageName(String packageName) {
            this.packageName = packageName;
        }
        private void setSelected(boolean selected) {
            this.selected = selected;
        }
        private void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }
        private void setCreatedTime(long createdTime) {
            this.createdTime = createdTime;
        }
        private void setVendor(String vendor) {
            this.vendor = vendor;
        }
        private void setFlags(int flags) {
            this.flags = flags;
        }
        private void setUpdatedTime(long updatedTime) {
            this.updatedTime = updatedTime;
        }
        private void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
        private void setDownloadCount(int downloadCount) {
            this.downloadCount = downloadCount;
        }
        private void setDescription(String description) {
            this.description = description;
        }
        private void setIconTvUrl(String iconTvUrl) {
            this.iconTvUrl = iconTvUrl;
        }
        private void setVersionName(String versionName) {
            this.versionName = versionName;
        }
        private int getAgeRating() {
            return ageRating;
        }
        private String getVendor() {
            return vendor;
        }
        private String getDescription() {
            return description;
        }
        private String getIconTvUrl() {
            return iconTvUrl;
        }
        /**
         * Any price of zero or below counts as free, so an app whose price was never set (the
         * default -1) reports as free.
         */
        private boolean isFree() {
            return (price <= 0);
        }
        private boolean isInstalled() {
            return installed;
        }
        public final String getName() {
            return name;
        }
        private long getSize() {
            return size;
        }
        public final String getPackageName() {
            return packageName;
        }
        public final boolean isSelected() {
            return selected;
        }
        public final int getVersionCode() {
            return versionCode;
        }
        private long getCreatedTime() {
            return createdTime;
        }
        private int getFlags() {
            return flags;
        }
        private long getUpdatedTime() {
            return updatedTime;
        }
        public final int getDownloadCount() {
            return downloadCount;
        }
        public final String getIconUrl() {
            return iconUrl;
        }
        public final String getVersionName() {
            return versionName;
        }

        public int downloadCount = -1;
        public String iconTvUrl;
        public String iconUrl;
        public String packageName;
        public long createdTime;
        public long updatedTime;
        /**
         * Kept in memory only. writeToParcel skips it, as it does selected, installed, action, id
         * and space, so a copy read from a parcel has their defaults.
         */
        public Drawable icon;
        public boolean selected = false;
        public int versionCode;
        public String versionName;
        public int flags;
        /**
         * Private with only private accessors, so outside code can't read or set it directly, yet
         * it still travels through the parcel.
         */
        private String description;
        public float rating = 0;
        public int status = 0;
        public long price = -1;
        public String name;
        public String vendor;
        public int ageRating = 9;
        public long size = 0;
        private boolean installed = false;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The order here is a wire contract. readFromParcel reads the strings, then
            // downloadCount, rating, size, price, the two times, status, versionCode, flags and
            // ageRating in exactly this order. Adding or moving a field here needs the same change
            // there, or every later value is misread.
            out.writeString(packageName);
            out.writeString(iconUrl);
            out.writeString(iconTvUrl);
            out.writeString(description);
            out.writeString(versionName);
            out.writeString(name);
            out.writeString(vendor);
            out.writeInt(downloadCount);
            out.writeFloat(rating);
            out.writeLong(size);
            out.writeLong(price);
            out.writeLong(createdTime);
            out.writeLong(updatedTime);
            out.writeInt(status);
            out.writeInt(versionCode);
            // this.flags is needed because the parameter named flags, which holds the Parcelable
            // write flags, shadows the field.
            out.writeInt(this.flags);
            out.writeInt(ageRating);
        }

        /**
         * Android requires this public static field named CREATOR to rebuild instances, and arrays
         * of them, from a parcel.
         */
        public static final Parcelable.Creator<AppOverview> CREATOR
                = new Parcelable.Creator<AppOverview>() {
            @Override
            public AppOverview createFromParcel(Parcel in) {
                // Delegates to readFromParcel, so a null parcel yields null instead of an
                // exception.
                return readFromParcel(in);
            }

            @Override
            public AppOverview[] newArray(int size) {
                return createArray(size);
            }

            // Returns null for a null parcel. Otherwise it fills a new instance, so fields not in
            // the parcel keep their initializer defaults, for example selected false and installed
            // false.
            private AppOverview readFromParcel(Parcel in) {
                AppOverview overview = null;

                if (null != in) {
                    overview = new AppOverview();
                    overview.packageName = in.readString();
                    overview.iconUrl = in.readString();
                    overview.iconTvUrl = in.readString();
                    overview.description = in.readString();
                    overview.versionName = in.readString();
                    overview.name = in.readString();
                    overview.vendor = in.readString();
                    // Each read must use the same type as its write. A readInt where writeLong was
                    // used would shift every later field.
                    overview.downloadCount = in.readInt();
                    overview.rating = in.readFloat();
                    overview.size = in.readLong();
                    overview.price = in.readLong();
                    overview.createdTime = in.readLong();
                    overview.updatedTime = in.readLong();
                    overview.status = in.readInt();
                    overview.versionCode = in.readInt();
                    overview.flags = in.readInt();
                    overview.ageRating = in.readInt();
                }
                return overview;
            }

            // Returns an array of the requested length with every slot null.
            private AppOverview[] createArray(int size) {
                return new AppOverview[size];
            }
        };

        @Override
        public String toString() {
            // Example: package com.example.tv and name Player give " app(com.example.tv,Player) ",
            // with a space at each end.
            return " app(" + this.packageName + "," + this.name + ") ";
        }

        /** The store button's state against the TV's installed apps: 9 install, 11 update, 12 open. */
        public int action;
        public long id;
        /** Space the app takes once installed, beside its download size. */
        public int space;
    }

    private void setOverviews(AppOverview[] overviews) {
        this.overviews = overviews;
    }
    private void setTitle(String title) {
        this.title = title;
    }
    private void setTags(String[] tags) {
        this.tags = tags;
    }
    private void setOverview(AppOverview overview) {
        this.overview = overview;
    }
    private void setCategories(AppCategory[] categories) {
        this.categories = categories;
    }
    private void setImages(String[] images) {
        this.images = images;
    }
    private AppOverview[] getOverviews() {
        return overviews;
    }
    private String[] getTags() {
        return tags;
    }
    private AppOverview getOverview() {
        return overview;
    }
    private String getTitle() {
        return title;
    }
    private String[] getImages() {
        return images;
    }
    private AppCategory[] getCategories() {
        return categories;
    }

    /**
     * A key and a value of display text. AppBase keeps a list of these as its items.
     */
    public static final class StringPair {
        public String key;
        public String value;
        private void setValue(String value) {
            this.value = value;
        }
        private String getValue() {
            return value;
        }
        private void setKey(String key) {
            this.key = key;
        }
        private String getKey() {
            return key;
        }
    }

    /**
     * Created eagerly so overview is non-null on a new instance, while the array fields start
     * null.
     */
    public AppOverview overview = new AppOverview();
    public String title;
    public String[] images;
    public String[] tags;
    public AppCategory[] categories;
    public AppOverview[] overviews;
}
