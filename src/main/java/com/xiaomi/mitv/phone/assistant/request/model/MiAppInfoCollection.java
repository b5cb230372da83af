/*
 * Parses a status-wrapped JSON reply into a MiAppInfoCollection. fromString passes the text to
 * parseMiAppInfos, which reads only the first element of "data". It takes that element's "total"
 * as the count and binds each entry of its "apps" array to a MiAppInfo. Empty input, a nonzero
 * status or a missing data element gives an empty collection rather than an error.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import android.text.TextUtils;

import com.xiaomi.mitv.json.JsonBuilder;
import com.xiaomi.mitv.mapper.JsonBinder;
import com.xiaomi.mitv.net.error.CodedException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiAppInfoCollection extends InfoCollection<MiAppInfo>
{

    public MiAppInfoCollection()
    {
        this(0, null);
    }

    private MiAppInfoCollection(int i, List<MiAppInfo> list)
    {
        super(i, list);
    }

    private static MiAppInfoCollection parseMiAppInfos(String s)
    {
        // Null or empty text returns count 0 with no list.
        if(TextUtils.isEmpty(s))
        {
            return new MiAppInfoCollection();
        }
        JSONObject response = (new JsonBuilder(s)).toJsonObject();
        // A missing status reads as -1, so only an explicit 0 goes on to parsing.
        if(response.optInt("status", -1) != 0)
            return new MiAppInfoCollection();
        ArrayList apps = new ArrayList();
        JSONArray data = response.optJSONArray("data");
        int total;
        if(data != null && data.length() > 0)
        {
            JSONObject firstPage = data.optJSONObject(0);
            if(firstPage != null)
            {
                // The count is used as given and is not lowered when an entry fails to bind, so it
                // can exceed the list size.
                total = firstPage.optInt("total");
                JSONArray appsJson = firstPage.optJSONArray("apps");
                if(appsJson != null)
                {
                    for(int index = 0; index < appsJson.length();)
                    {
                        MiAppInfo appInfo = null;
                        try
                        {
                            appInfo = JsonBinder.parse(MiAppInfo.class, appsJson.optString(index));
                        }
                        catch(CodedException codedexception)
                        {
                            codedexception.printStackTrace();
                        }
                        // Entries whose binding threw are logged and skipped.
                        if(appInfo != null)
                            apps.add(appInfo);
                        index++;
                    }

                }
                return new MiAppInfoCollection(total, apps);
            }
        }
        // With no usable first data element the result is count 0 with an empty list.
        total = 0;
        return new MiAppInfoCollection(total, apps);
    }

    @Override
    public Object fromString(String s)
        throws Exception
    {
        return parseMiAppInfos(s);
    }
}
