/*
 * Category listing for apps: a name and an array of CategoryInfo bound from the column key, read
 * through the data, status_msg and status entries named on the Model; toString lists the
 * categories before the name.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.util.Arrays;

@Model(name = "data", alias = "status_msg", path = "status")
public class MiAppCategoryInfo {
    
    @Binding
    private String name;
    @Binding(key = "column")
    private CategoryInfo[] categories;
    
    public String getName() {
        return name;
    }

    public CategoryInfo[] getCategories() {
        return categories;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MiAppCategoryInfo{");
        sb.append("categories=").append(Arrays.toString(categories));
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
