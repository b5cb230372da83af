package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.json.JsonBuilder;
import com.xiaomi.mitv.mapper.JsonBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiVideoInfoCollection extends InfoCollection<MiVideoInfo>
{

    public MiVideoInfoCollection()
    {
        this(0, null);
    }

    private MiVideoInfoCollection(int i, List<MiVideoInfo> list)
    {
        super(i, list);
    }

    /**
     * Walks every card's row_list and collects item_list entries only from rows whose row_type is
     * "list_item_long". The count is the number of collected items, not a server total.
     */
    private static MiVideoInfoCollection parseMiVideoInfos(String s)
    {
        JSONObject jsonobject;
        List<MiVideoInfo> list;
        jsonobject = (new JsonBuilder(s)).toJsonObject();
        list = new ArrayList<>();
        try
        {
            // A missing card_list, row_list or item_list throws here. The handler below then stops
            // the walk and keeps the items collected up to that point.
            JSONArray jsonarray = jsonobject.getJSONArray("card_list");
            if(jsonarray != null && jsonarray.length() > 0)
            {
                for(int i = 0; i < jsonarray.length(); i++)
                {
                    JSONArray jsonarray1 = jsonarray.getJSONObject(i).getJSONArray("row_list");
                    if(jsonarray1 != null && jsonarray1.length() != 0)
                    {
                        for(int j = 0; j < jsonarray1.length(); j++)
                        {
                            JSONObject jsonobject1 = jsonarray1.getJSONObject(j);
                            if(jsonobject1.optString("row_type").equals("list_item_long"))
                            {
                                JSONArray jsonarray2 = jsonobject1.getJSONArray("item_list");
                                if(jsonarray2 != null && jsonarray2.length() != 0)
                                {
                                    for(int k = 0; k < jsonarray2.length(); k++)
                                    {
                                        list.add(JsonBinder.parse(MiVideoInfo.class, jsonarray2.getJSONObject(k).toString()));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception exception)
        {
            // Malformed data: keep the items parsed so far
        }
        return new MiVideoInfoCollection(list.size(), list);
    }

    @Override
    public Object fromString(String s)
        throws Exception
    {
        return parseMiVideoInfos(s);
    }
}
