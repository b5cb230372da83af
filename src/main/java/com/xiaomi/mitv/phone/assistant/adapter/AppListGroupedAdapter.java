package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.activity.AppDetailActivity;
import com.xiaomi.mitv.phone.assistant.request.model.AppInfoProvider;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppInfo;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups rows under titled sections. The sections map keeps insertion order, and addSection
 * appends items in that same order, so section boundaries are running sums of the counts. Items
 * must only be added through addSection, or positions and sections drift apart.
 */
public final class AppListGroupedAdapter extends AppListViewAdapter {
    private static final String TAG = "AppListGroupedAdapter";
    private LinkedHashMap<String, SectionInfo> sections;

    /**
     * One list row that can show a spacer, a section title, an app row and a "more" footer. This
     * lets the same row serve as the first, middle or last item of a section.
     */
    private final class GroupLayout extends LinearLayout {
        View bottomView;
        View itemView;
        View spacerView;
        View titleView;

        public GroupLayout(Context context) {
            super(context);
        }

        private void setTitleView(View view) {
            this.titleView = view;
        }

        private void setBottomView(View view) {
            this.bottomView = view;
        }

        /**
         * The spacer follows the title, and it is only toggled when a title view exists.
         */
        private void setHeaderVisible(boolean z) {
            int i = 8;
            if (this.titleView != null) {
                View view = this.titleView;
                if (z) {
                    i = 0;
                }
                view.setVisibility(i);
                if (this.spacerView != null) {
                    View view2 = this.spacerView;
                    view2.setVisibility(i);
                }
            }
        }

        private void setSpacerView(View view) {
            this.spacerView = view;
        }

        private void setSpacerVisible(boolean z) {
            if (this.spacerView != null) {
                View view = this.spacerView;
                int i = 8;
                if (z) {
                    i = 0;
                }
                view.setVisibility(i);
            }
        }

        private void setItemView(View view) {
            this.itemView = view;
        }

        public final void setBottomVisible(boolean z) {
            if (this.bottomView != null) {
                View view = this.bottomView;
                int i = 8;
                if (z) {
                    i = 0;
                }
                view.setVisibility(i);
            }
        }

        public final void setItemVisible(boolean z) {
            if (this.itemView != null) {
                View view = this.itemView;
                int i = 8;
                if (z) {
                    i = 0;
                }
                view.setVisibility(i);
            }
        }
    }

    /**
     * count is the number of adapter rows the section occupies, not the size of the list it came
     * from.
     */
    private final class SectionInfo {
        int count;
        /**
         * Held weakly, so the caller must keep its own reference or the footer button loses its
         * handler.
         */
        WeakReference<View.OnClickListener> listener;
        boolean showMore;
        String title;

        private SectionInfo() {
        }

        SectionInfo(byte b) {
            this();
        }
    }

    public AppListGroupedAdapter(Context context) {
        super(context, false);
        this.sections = new LinkedHashMap<>();
    }

    /**
     * With counts 3 and 4, positions 0-2 map to the first title and 3-6 to the second. Position 7
     * and beyond give null.
     */
    private String sectionTitleAt(int i) {
        int i2 = 0;
        for (Map.Entry<String, SectionInfo> entry : this.sections.entrySet()) {
            SectionInfo value = entry.getValue();
            i2 += value.count;
            new StringBuilder("count = ").append(i2).append("section = ").append(value.title);
            if (i < i2) {
                return value.title;
            }
        }
        return null;
    }

    /**
     * True when i is a section's start offset, e.g. 0 and 3 for counts 3 and 4.
     */
    private boolean isFirstInSection(int i) {
        boolean z;
        int i2 = 0;
        Iterator<Map.Entry<String, SectionInfo>> it = this.sections.entrySet().iterator();
        while (true) {
            if (it.hasNext()) {
                SectionInfo value = it.next().getValue();
                i2 += value.count;
                new StringBuilder("count = ").append(i2).append("showCount = ").append(value.count);
                if (i == i2 - value.count) {
                    z = true;
                    break;
                }
            } else {
                z = false;
                break;
            }
        }
        return z;
    }

    /**
     * True when i is a section's last offset, e.g. 2 and 6 for counts 3 and 4.
     */
    private boolean isLastInSection(int i) {
        boolean z;
        Iterator<Map.Entry<String, SectionInfo>> it = this.sections.entrySet().iterator();
        int i2 = 0;
        while (true) {
            if (it.hasNext()) {
                i2 += it.next().getValue().count;
                if (i == i2 - 1) {
                    z = true;
                    break;
                }
            } else {
                z = false;
                break;
            }
        }
        return z;
    }

    // Each section shows at most four items; an empty list gets a single placeholder entry.
    public final void addSection(List<AppInfoProvider> list, String str, boolean z, View.OnClickListener onClickListener) {
        int i;
        // An empty title, a null list or an already used title is ignored, and nothing is added.
        if (!TextUtils.isEmpty(str) && list != null && !this.sections.containsKey(str)) {
            SectionInfo sectionInfo = new SectionInfo((byte) 0);
            if (onClickListener != null) {
                sectionInfo.listener = new WeakReference<>(onClickListener);
            }
            sectionInfo.showMore = z;
            if (list.size() < 4) {
                i = list.size();
            } else {
                i = 4;
            }
            sectionInfo.count = i;
            sectionInfo.title = str;
            // The placeholder keeps the section one row tall so its title and footer still render.
            // getView hides the item part when the name is empty.
            if (list.size() == 0) {
                addAppInfo(new MiAppInfo());
                sectionInfo.count = 1;
                new StringBuilder("AddAppInfo").append(sectionInfo.count).append(str);
            } else {
                // With 7 entries, only the first 4 are added.
                for (int i3 = 0; i3 < list.size(); i3++) {
                    AppInfoProvider appInfoProvider = list.get(i3);
                    if (i3 >= i) {
                        break;
                    }
                    addAppInfo(appInfoProvider);
                }
            }
            // The section's start offset is the sum of the counts of sections put before it.
            this.sections.put(str, sectionInfo);
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        GroupLayout groupLayout;
        AppItemView appItemView;
        AppInfoProvider appInfo = getAppInfo(i);
        // Same running-sum lookup as sectionTitleAt.
        Iterator<Map.Entry<String, SectionInfo>> it = this.sections.entrySet().iterator();
        int i2 = 0;
        String str = null;
        while (true) {
            if (it.hasNext()) {
                SectionInfo value = it.next().getValue();
                i2 += value.count;
                new StringBuilder("count = ").append(i2).append("section = ").append(value.title);
                if (i < i2) {
                    str = value.title;
                    break;
                }
            } else {
                break;
            }
        }
        if (str != null) {
            SectionInfo sectionInfo2 = this.sections.get(str);
            if (view == null) {
                groupLayout = new GroupLayout(this.context);
                // Vertical, so spacer, title, item and footer stack top to bottom.
                groupLayout.setOrientation(1);
                appItemView = new AppItemView(this.context);
                appItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view2) {
                        AppInfoProvider appInfoProvider = ((AppItemView) view2).appInfo;
                        if (appInfoProvider.getClass() == MiAppInfo.class) {
                            MiAppInfo miAppInfo = (MiAppInfo) appInfoProvider;
                            Intent intent = new Intent(AppListGroupedAdapter.this.context, AppDetailActivity.class);
                            intent.putExtra("app_id", miAppInfo.getAppId());
                            AppListGroupedAdapter.this.context.startActivity(intent);
                        }
                    }
                });
                View inflate = LayoutInflater.from(this.context).inflate(R.layout.video_listview_title_item, (ViewGroup) null);
                inflate.setBackgroundResource(R.drawable.card_break_1);
                int dimension = (int) this.context.getResources().getDimension(R.dimen.search_page_video_number_title_top_padding);
                inflate.setPadding(0, dimension, 0, dimension);
                View inflate2 = View.inflate(this.context, R.layout.search_page_listview_bottom_view, null);
                inflate2.setBackgroundResource(R.drawable.card_break_3);
                int dimension2 = (int) this.context.getResources().getDimension(R.dimen.search_page_video_more_detail_button_bottom_margin);
                inflate2.setPadding(0, dimension2, 0, dimension2);
                ((Button) inflate2.findViewById(com.google.android.gms.R.id.button)).setText(R.string.search_page_all_app_result);
                View view2 = new View(this.context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
                layoutParams.height = (int) this.context.getResources().getDimension(R.dimen.margin2_20);
                view2.setLayoutParams(layoutParams);
                inflate2.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                groupLayout.setBottomView(inflate2);
                groupLayout.titleView = inflate;
                groupLayout.setItemView(appItemView);
                groupLayout.setSpacerView(view2);
                // The fixed indices 0-3 set the order: spacer, title, item, footer.
                groupLayout.addView(view2, 0);
                groupLayout.addView(inflate, 1);
                groupLayout.addView(appItemView, 2);
                groupLayout.addView(inflate2, 3);
            } else {
                GroupLayout groupLayout2 = (GroupLayout) view;
                groupLayout = groupLayout2;
                // A recycled row is a GroupLayout built above, so its item view is reused rather
                // than inflated again.
                appItemView = (AppItemView) groupLayout2.itemView;
            }
            TextView textView = (TextView) groupLayout.titleView.findViewById(R.id.title_textview);
            if (textView != null) {
                textView.setText(str);
            }
            Button button = (Button) groupLayout.bottomView.findViewById(com.google.android.gms.R.id.button);
            // The footer handler is only applied while the caller still holds it; otherwise it is
            // cleared.
            button.setOnClickListener(sectionInfo2.listener != null ? sectionInfo2.listener.get() : null);
            boolean isFirstInSection = isFirstInSection(i);
            if (groupLayout.titleView != null) {
                groupLayout.titleView.setVisibility(isFirstInSection ? 0 : 8);
                if (groupLayout.spacerView != null) {
                    groupLayout.spacerView.setVisibility(isFirstInSection ? 0 : 8);
                }
            }
            // The footer only shows under a section's last row, and only when the section asked
            // for it.
            if (isLastInSection(i) && sectionInfo2.showMore) {
                groupLayout.setBottomVisible(true);
            } else {
                groupLayout.setBottomVisible(false);
            }
            // An empty name marks the placeholder from addSection. Header and footer still follow
            // the section rules, but the item is hidden.
            if (!TextUtils.isEmpty(appInfo.getAppName())) {
                groupLayout.setItemVisible(true);
                appItemView.setAppInfo(appInfo);
            } else {
                groupLayout.setItemVisible(false);
            }
            return groupLayout;
        }
        return view;
    }
}
