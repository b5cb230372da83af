package com.xiaomi.ad.entity.contract;

/** One ad of a response. */
public abstract class AdInfoEntityBase extends GsonEntityBase {
}
