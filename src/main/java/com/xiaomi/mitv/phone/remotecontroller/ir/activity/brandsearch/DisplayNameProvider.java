/*
 * Supplies PinyinFilter with the text to index for each brand, its display name, through one
 * shared stateless instance. extract casts its argument, so anything other than a
 * DKBrandResponse.Brand throws ClassCastException.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.brandsearch;

import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKBrandResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.PinyinFilter;

final class DisplayNameProvider implements PinyinFilter.TextExtractor {

    private static final DisplayNameProvider INSTANCE = new DisplayNameProvider();

    private DisplayNameProvider() {

    }

    public static PinyinFilter.TextExtractor getInstance() {

        return INSTANCE;
    }

    @Override
    public String extract(Object object) {

        DKBrandResponse.Brand brand = (DKBrandResponse.Brand) object;
        return brand.getDisplayName();
    }
}
