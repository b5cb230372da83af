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

    /**
     * Empty input gives an empty collection. So does a status other than 0, with a missing status
     * read as -1. Otherwise total and apps come only from the first element of data, and later
     * elements are ignored.
     */
    private static MiAppInfoCollection parseMiAppInfos(String s)
    {
        MiAppInfoCollection miappinfocollection;
        if(TextUtils.isEmpty(s))
        {
            miappinfocollection = new MiAppInfoCollection();
            return miappinfocollection;
        }
        JSONObject jsonobject = (new JsonBuilder(s)).toJsonObject();
        if(jsonobject.optInt("status", -1) != 0)
            return new MiAppInfoCollection();
        ArrayList arraylist = new ArrayList();
        JSONArray jsonarray = jsonobject.optJSONArray("data");
        int i;
        if(jsonarray != null && jsonarray.length() > 0)
        {
            JSONObject jsonobject1 = jsonarray.optJSONObject(0);
            if(jsonobject1 != null)
            {
                i = jsonobject1.optInt("total");
                JSONArray jsonarray1 = jsonobject1.optJSONArray("apps");
                if(jsonarray1 != null)
                {
                    for(int j = 0; j < jsonarray1.length();)
                    {
                        MiAppInfo miappinfo = null;
                        try
                        {
                            // An app that fails to parse is skipped without lowering total, so
                            // total can exceed the list size.
                            miappinfo = JsonBinder.parse(MiAppInfo.class, jsonarray1.optString(j));
                        }
                        catch(CodedException codedexception)
                        {
                            codedexception.printStackTrace();
                        }
                        if(miappinfo != null)
                            arraylist.add(miappinfo);
                        j++;
                    }

                }
                return new MiAppInfoCollection(i, arraylist);
            }
        }
        // Without a usable first data element, the count is 0 even if apps were expected.
        i = 0;
        return new MiAppInfoCollection(i, arraylist);
    }

    @Override
    public Object fromString(String s)
        throws Exception
    {
        return parseMiAppInfos(s);
    }
}
