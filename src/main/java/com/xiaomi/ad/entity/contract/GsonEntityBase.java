package com.xiaomi.ad.entity.contract;

import java.io.Serializable;

/** An ad entity read from JSON with GsonUtils (fields marked @Expose); getTag names it in the log. */
public abstract class GsonEntityBase implements Serializable {
    protected abstract String getTag();
}
