/*
 * Flattens a nested JSON page into a MiVideoInfoCollection. parseMiVideoInfos walks card_list,
 * then each card's row_list. In rows whose row_type is "list_item_long" it binds every entry of
 * item_list to a MiVideoInfo and ignores all other rows. The count is the number of items
 * collected, not a value read from the reply.
 */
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

    private static MiVideoInfoCollection parseMiVideoInfos(String s)
    {
        JSONObject response;
        List<MiVideoInfo> list;
        response = (new JsonBuilder(s)).toJsonObject();
        list = new ArrayList<>();
        try
        {
            // getJSONArray and getJSONObject throw on a missing or wrongly typed key. The catch
            // below then ends the whole walk at that point, so a missing card_list yields an empty
            // collection.
            JSONArray cards = response.getJSONArray("card_list");
            if(cards != null && cards.length() > 0)
            {
                for(int i = 0; i < cards.length(); i++)
                {
                    JSONArray rows = cards.getJSONObject(i).getJSONArray("row_list");
                    if(rows != null && rows.length() != 0)
                    {
                        for(int j = 0; j < rows.length(); j++)
                        {
                            JSONObject row = rows.getJSONObject(j);
                            // optString gives an empty value for an absent row_type, so such rows
                            // are skipped instead of throwing.
                            if(row.optString("row_type").equals("list_item_long"))
                            {
                                JSONArray items = row.getJSONArray("item_list");
                                if(items != null && items.length() != 0)
                                {
                                    for(int k = 0; k < items.length(); k++)
                                    {
                                        list.add(JsonBinder.parse(MiVideoInfo.class, items.getJSONObject(k).toString()));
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
        // The count equals the list size; for example, two matching rows of 3 items each give 6.
        return new MiVideoInfoCollection(list.size(), list);
    }

    @Override
    public Object fromString(String s)
        throws Exception
    {
        return parseMiVideoInfos(s);
    }
}
