/*
 * Builds one flat list of app entries split into titled sections and draws each row as part of a
 * grouped card. addSection adds up to four rows per section to the inherited items list. It also
 * records in an insertion-ordered map the section's row count, title, optional footer listener and
 * show-more flag. Rows are stored flat, so every position lookup walks that map in insertion order
 * and sums counts until the position falls below the running total. getView uses that walk to find
 * a row's section. It then shows the title and spacer only on the section's first row, and shows
 * the footer only on its last row when show-more is set.
 */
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
 * getCount is inherited, so it equals the sum of section counts only while rows are added through
 * addSection.
 */
public final class AppListGroupedAdapter extends AppListViewAdapter {
    private static final String TAG = "AppListGroupedAdapter";
    /**
     * Keyed by title. LinkedHashMap keeps sections in the order they were added, which matches the
     * order of their rows in items. addSection rejects a duplicate title, so each title owns one
     * run of rows.
     */
    private LinkedHashMap<String, SectionInfo> sections;

    /**
     * A single recycled row: a vertical stack of spacer, title, app item and footer. The fields
     * are direct handles to those children, so a reused row can toggle them without searching.
     * Each toggle does nothing when its child is missing.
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
         * Title and spacer change together, and the spacer is only touched when a title view
         * exists.
         */
        private void setHeaderVisible(boolean visible) {
            int visibility = View.GONE;
            if (this.titleView != null) {
                if (visible) {
                    visibility = View.VISIBLE;
                }
                this.titleView.setVisibility(visibility);
                if (this.spacerView != null) {
                    this.spacerView.setVisibility(visibility);
                }
            }
        }

        private void setSpacerView(View view) {
            this.spacerView = view;
        }

        private void setSpacerVisible(boolean visible) {
            if (this.spacerView != null) {
                int visibility = View.GONE;
                if (visible) {
                    visibility = View.VISIBLE;
                }
                this.spacerView.setVisibility(visibility);
            }
        }

        private void setItemView(View view) {
            this.itemView = view;
        }

        public final void setBottomVisible(boolean visible) {
            if (this.bottomView != null) {
                int visibility = View.GONE;
                if (visible) {
                    visibility = View.VISIBLE;
                }
                this.bottomView.setVisibility(visibility);
            }
        }

        public final void setItemVisible(boolean visible) {
            if (this.itemView != null) {
                int visibility = View.GONE;
                if (visible) {
                    visibility = View.VISIBLE;
                }
                this.itemView.setVisibility(visibility);
            }
        }
    }

    /**
     * count is the number of rows the section takes in items: at most four, or one for an empty
     * list. The listener is held weakly, so the adapter does not keep the caller's handler alive.
     */
    private final class SectionInfo {
        int count;
        WeakReference<View.OnClickListener> listener;
        boolean showMore;
        String title;

        private SectionInfo() {
        }

        /**
         * The byte argument is not read; it only chains to the no-argument constructor.
         */
        SectionInfo(byte b) {
            this();
        }
    }

    public AppListGroupedAdapter(Context context) {
        super(context, false);
        this.sections = new LinkedHashMap<>();
    }

    /**
     * Returns the title of the section holding position by adding up counts. With counts 3 and 4,
     * positions 0 to 2 give the first title, 3 to 6 give the second, and 7 or more give null.
     */
    private String sectionTitleAt(int position) {
        int sectionEnd = 0;
        for (Map.Entry<String, SectionInfo> entry : this.sections.entrySet()) {
            SectionInfo value = entry.getValue();
            sectionEnd += value.count;
            new StringBuilder("count = ").append(sectionEnd).append("section = ").append(value.title);
            if (position < sectionEnd) {
                return value.title;
            }
        }
        return null;
    }

    /**
     * True when position is a section's start offset, e.g. 0 and 3 for counts 3 and 4.
     */
    private boolean isFirstInSection(int position) {
        boolean found;
        int sectionEnd = 0;
        Iterator<Map.Entry<String, SectionInfo>> it = this.sections.entrySet().iterator();
        while (true) {
            if (it.hasNext()) {
                SectionInfo value = it.next().getValue();
                sectionEnd += value.count;
                new StringBuilder("count = ").append(sectionEnd).append("showCount = ").append(value.count);
                if (position == sectionEnd - value.count) {
                    found = true;
                    break;
                }
            } else {
                // Reached when no section starts at position, which includes any position past the
                // last section.
                found = false;
                break;
            }
        }
        return found;
    }

    /**
     * True when position is a section's last offset, e.g. 2 and 6 for counts 3 and 4.
     */
    private boolean isLastInSection(int position) {
        boolean found;
        Iterator<Map.Entry<String, SectionInfo>> it = this.sections.entrySet().iterator();
        int sectionEnd = 0;
        while (true) {
            if (it.hasNext()) {
                sectionEnd += it.next().getValue().count;
                if (position == sectionEnd - 1) {
                    found = true;
                    break;
                }
            } else {
                found = false;
                break;
            }
        }
        return found;
    }

    // Each section shows at most four items; an empty list gets a single placeholder entry.
    public final void addSection(List<AppInfoProvider> list, String title, boolean showMore, View.OnClickListener onClickListener) {
        int shownCount;
        // Null or empty titles, null lists and titles already present are ignored. In those cases
        // no row is added and no section is recorded.
        if (!TextUtils.isEmpty(title) && list != null && !this.sections.containsKey(title)) {
            SectionInfo sectionInfo = new SectionInfo((byte) 0);
            if (onClickListener != null) {
                sectionInfo.listener = new WeakReference<>(onClickListener);
            }
            sectionInfo.showMore = showMore;
            // For example, a list of 6 gives shownCount 4, so only the first four items are added;
            // a list of 2 gives 2.
            if (list.size() < 4) {
                shownCount = list.size();
            } else {
                shownCount = 4;
            }
            sectionInfo.count = shownCount;
            sectionInfo.title = title;
            // An empty list still gets one row so the section header can be drawn. getView hides
            // the item part of any row whose app name is empty.
            if (list.size() == 0) {
                addAppInfo(new MiAppInfo());
                // count is set to 1 to match the single placeholder row just added.
                sectionInfo.count = 1;
                new StringBuilder("AddAppInfo").append(sectionInfo.count).append(title);
            } else {
                for (int index = 0; index < list.size(); index++) {
                    AppInfoProvider appInfoProvider = list.get(index);
                    if (index >= shownCount) {
                        break;
                    }
                    addAppInfo(appInfoProvider);
                }
            }
            // The section is recorded after its rows are appended. Its place in the map therefore
            // matches its rows' place in items.
            this.sections.put(title, sectionInfo);
        }
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        GroupLayout groupLayout;
        AppItemView appItemView;
        // Null for a position outside items, since getAppInfo checks the range.
        AppInfoProvider appInfo = getAppInfo(position);
        Iterator<Map.Entry<String, SectionInfo>> it = this.sections.entrySet().iterator();
        int sectionEnd = 0;
        String title = null;
        // Same walk as sectionTitleAt: the first section whose running end exceeds position owns
        // the row.
        while (true) {
            if (it.hasNext()) {
                SectionInfo value = it.next().getValue();
                sectionEnd += value.count;
                new StringBuilder("count = ").append(sectionEnd).append("section = ").append(value.title);
                if (position < sectionEnd) {
                    title = value.title;
                    break;
                }
            } else {
                break;
            }
        }
        // When no section owns the position, the recycled view is returned unchanged, even if it
        // is null.
        if (title != null) {
            SectionInfo sectionInfo = this.sections.get(title);
            // A row is built only when nothing is recycled. Otherwise the existing GroupLayout's
            // children are reused, which requires every recycled view to have come from this
            // method.
            if (view == null) {
                groupLayout = new GroupLayout(this.context);
                groupLayout.setOrientation(LinearLayout.VERTICAL);
                appItemView = new AppItemView(this.context);
                // Tapping the item opens the detail screen only for entries whose exact class is
                // MiAppInfo, passing its app id; other entries do nothing.
                appItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View clickedView) {
                        AppInfoProvider appInfoProvider = ((AppItemView) clickedView).appInfo;
                        if (appInfoProvider.getClass() == MiAppInfo.class) {
                            MiAppInfo miAppInfo = (MiAppInfo) appInfoProvider;
                            Intent intent = new Intent(AppListGroupedAdapter.this.context, AppDetailActivity.class);
                            intent.putExtra("app_id", miAppInfo.getAppId());
                            AppListGroupedAdapter.this.context.startActivity(intent);
                        }
                    }
                });
                View titleView = LayoutInflater.from(this.context).inflate(R.layout.video_listview_title_item, (ViewGroup) null);
                titleView.setBackgroundResource(R.drawable.card_break_1);
                // The same padding is used above and below the title.
                int titlePadding = (int) this.context.getResources().getDimension(R.dimen.search_page_video_number_title_top_padding);
                titleView.setPadding(0, titlePadding, 0, titlePadding);
                View footerView = View.inflate(this.context, R.layout.search_page_listview_bottom_view, null);
                footerView.setBackgroundResource(R.drawable.card_break_3);
                int footerPadding = (int) this.context.getResources().getDimension(R.dimen.search_page_video_more_detail_button_bottom_margin);
                footerView.setPadding(0, footerPadding, 0, footerPadding);
                ((Button) footerView.findViewById(com.google.android.gms.R.id.button)).setText(R.string.search_page_all_app_result);
                View spacerView = new View(this.context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.height = (int) this.context.getResources().getDimension(R.dimen.margin2_20);
                spacerView.setLayoutParams(layoutParams);
                footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                groupLayout.setBottomView(footerView);
                // Assigned directly instead of through setTitleView; the effect is the same.
                groupLayout.titleView = titleView;
                groupLayout.setItemView(appItemView);
                groupLayout.setSpacerView(spacerView);
                // Child order is fixed as spacer, title, item, footer.
                groupLayout.addView(spacerView, 0);
                groupLayout.addView(titleView, 1);
                groupLayout.addView(appItemView, 2);
                groupLayout.addView(footerView, 3);
            } else {
                groupLayout = (GroupLayout) view;
                appItemView = (AppItemView) groupLayout.itemView;
            }
            // The title text is set on every bind because a recycled row may have shown another
            // section.
            TextView textView = (TextView) groupLayout.titleView.findViewById(R.id.title_textview);
            if (textView != null) {
                textView.setText(title);
            }
            // The listener is reset on every bind so a recycled footer never keeps another
            // section's handler.
            Button button = (Button) groupLayout.bottomView.findViewById(com.google.android.gms.R.id.button);
            // The footer handler is only applied while the caller still holds it; otherwise it is
            // cleared.
            button.setOnClickListener(sectionInfo.listener != null ? sectionInfo.listener.get() : null);
            // Title and spacer show only on a section's first row, so a four-row section draws one
            // header.
            boolean isFirstInSection = isFirstInSection(position);
            if (groupLayout.titleView != null) {
                groupLayout.titleView.setVisibility(isFirstInSection ? View.VISIBLE : View.GONE);
                if (groupLayout.spacerView != null) {
                    groupLayout.spacerView.setVisibility(isFirstInSection ? View.VISIBLE : View.GONE);
                }
            }
            // The footer appears only on a section's last row, and only if that section asked for
            // show-more.
            if (isLastInSection(position) && sectionInfo.showMore) {
                groupLayout.setBottomVisible(true);
            } else {
                groupLayout.setBottomVisible(false);
            }
            // Rows with a null or empty app name, such as the placeholder for an empty section,
            // keep only their header and footer visible.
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
