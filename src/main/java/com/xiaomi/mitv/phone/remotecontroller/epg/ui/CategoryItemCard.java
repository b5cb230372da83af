/*
 * Card that shows a title and an icon for one program category. onFinishInflate finds the child
 * views, and setData chooses the icon. A category with an empty _id gets the btn_epg_allch
 * drawable. A name found in the fixed name table gets its bundled drawable. Any other name loads
 * idle_logo through ImageLoader when it is non-empty; otherwise the icon is left as it was.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.model.Config;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.util.HashMap;

public class CategoryItemCard extends RelativeLayout {
    private TextView titleView;
    private ImageView iconView;

    /**
     * Keyed by the exact category name, and shared by every card because it is static.
     */
    private static HashMap<String, Integer> ICON_MAP = new HashMap<String, Integer>();
    static {
        ICON_MAP.put("电视剧", R.drawable.btn_epg_tv);
        ICON_MAP.put("综艺", R.drawable.btn_epg_variety);
        ICON_MAP.put("体育", R.drawable.btn_epg_sports);
        ICON_MAP.put("电影", R.drawable.btn_epg_movie);
        ICON_MAP.put("少儿", R.drawable.btn_epg_child);
        ICON_MAP.put("新闻", R.drawable.btn_epg_news);
        ICON_MAP.put("生活", R.drawable.btn_epg_life);
    }

    public CategoryItemCard(Context context) {
        super(context);
    }

    public CategoryItemCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryItemCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must use the title and icon ids, or these
        // lookups find nothing.
        titleView = (TextView) findViewById(R.id.title);
        iconView = (ImageView) findViewById(R.id.icon);
    }

    /**
     * Runs only after inflation, since both child views come from onFinishInflate. When the name
     * is unknown and idle_logo is empty, a reused card keeps its previous icon.
     */
    public void setData(Config.Category category){
        if (TextUtils.isEmpty(category._id)) {
            iconView.setImageResource(R.drawable.btn_epg_allch);

        } else {
            Integer resId = ICON_MAP.get(category.name);
            if (resId != null) {
                iconView.setImageResource(resId);

            } else if (!TextUtils.isEmpty(category.idle_logo)) {
                ImageLoader.request(getContext()).load(category.idle_logo).into(iconView);
            }
        }
        // The title is set in every branch, including the empty-_id case.
        titleView.setText(category.name);
    }

}
