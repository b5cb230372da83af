/*
 * Holds one page of screenshots and keeps the raw JSON it was parsed from. fromString parses
 * through JsonBinder.parseStrict and records the input on the new object, so toString returns that
 * exact text. An instance not made by fromString prints null.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;
import com.xiaomi.mitv.binding.annotation.StringConverter;
import com.xiaomi.mitv.mapper.JsonBinder;

@Model(name = "data", path = "status")
public class ScreenshotInfoCollection implements StringConverter {

    private String mOriginStr;

    @Binding(key = "docs")
    private ScreenshotInfo[] infos;

    @Binding(key = "total")
    private int total;


    @Override
    public ScreenshotInfoCollection fromString(String json) throws Exception {
        ScreenshotInfoCollection screenshotInfoCollection = JsonBinder.parseStrict(
                ScreenshotInfoCollection.class, json);
        screenshotInfoCollection.mOriginStr = json;
        return screenshotInfoCollection;
    }


    public ScreenshotInfo[] getInfos() {
        return infos;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return mOriginStr;
    }
}
