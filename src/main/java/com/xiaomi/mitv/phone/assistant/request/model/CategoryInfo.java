package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

/**
 * One app-store category (a "column" of MiAppCategoryInfo): its id, name and banner picture.
 */
@Model
public class CategoryInfo {

    @Binding
    private String id;

    @Binding
    private String name;

    @Binding
    private String banner;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBanner() {
        return banner;
    }

    @Override
    public String toString() {
        return "CategoryInfo{id='" + id + "', name='" + name + "'}";
    }
}
