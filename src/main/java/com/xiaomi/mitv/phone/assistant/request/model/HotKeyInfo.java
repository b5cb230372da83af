/*
 * Holds search suggestions: general, app and media ranking lists bound from searchranks,
 * searchappranks and searchmediaranks, plus one tip string, with getters and a toString for
 * logging.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.util.Arrays;

@Model(name = "data", path = "status")
public class HotKeyInfo {
    
    @Binding(key = "searchranks")
    private String[] hotKeys;
    
    /**
     * The tip binds from tips, with searchkeys given as an alias; it is a single String, while the
     * other keyword fields are arrays.
     */
    @Binding(key = "tips", aliases = "searchkeys")
    private String searchTip;
    
    @Binding(key = "searchappranks")
    private String[] hotAppKeys;
    
    @Binding(key = "searchmediaranks")
    private String[] hotMediaKeys;
    
    public String[] getHotAppKeys() {
        return hotAppKeys;
    }

    public String[] getHotKeys() {
        return hotKeys;
    }
    
    public String[] getHotMediaKeys() {
        return hotMediaKeys;
    }
    
    public String getSearchTip() {
        return searchTip;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("HotKeyInfo{");
        sb.append("hotKeys=").append(Arrays.toString(hotKeys));
        sb.append(", searchTip='").append(searchTip).append('\'');
        sb.append(", hotAppKeys=").append(Arrays.toString(hotAppKeys));
        sb.append(", hotMediaKeys=").append(Arrays.toString(hotMediaKeys));
        sb.append('}');
        return sb.toString();
    }
}
