package com.xiaomi.ad.entity.contract;

/** A response that carries ads of type T. */
public abstract class AdResponseEntityBase<T extends AdInfoEntityBase> extends ResponseEntityBase {
}
