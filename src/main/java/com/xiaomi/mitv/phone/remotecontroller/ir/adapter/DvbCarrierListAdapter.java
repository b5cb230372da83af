/*
 * Shows carrier lineups as a flat, section-indexed list and marks the row whose lineup id equals
 * the currently bound one. setLineups copies the list, fills each lineup's phoneticize from its
 * display name, reads the current lineup id from DeviceModelManager, and resets sectionLetters so
 * sections are rebuilt. getView shows the mark icon and bind tip on the matching row. The
 * SectionIndexer methods map between positions and the first characters of each lineup's alpha.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKLineups;
import com.xiaomi.mitv.phone.remotecontroller.utils.PinyinUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DvbCarrierListAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Refreshed on every setLineups; when it is null or empty, no row is marked.
     */
    public String currentLineup;
    private Context context;
    private View.OnClickListener clickListener;
    /**
     * Kept in the order given and never sorted here, so sections follow the input order.
     */
    private List<DKLineups.DKLineup> lineups = new ArrayList<DKLineups.DKLineup>();
    private String[] sectionLetters;

    public DvbCarrierListAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context.getApplicationContext();
        this.clickListener = clickListener;
    }

    // 获取指定字符在sectionLetters中出现的位置
    private int indexOfSection(String sec) {
        // Returns -1 when the letter is missing, for example '#' for a null-alpha lineup when no
        // lineup contributed '#'.
        for (int i = 0; i < sectionLetters.length; i++) {
            if (TextUtils.equals(sectionLetters[i], sec)) {
                return i;
            }
        }
        return -1;
    }

    // 把所有Item的首字母用们一个数组保存起来
    private void buildSectionLetters() {
        // Sections are the distinct first characters of alpha, in list order. Non-letters fold
        // into "#" and lineups with no alpha are skipped. The array is built on the first section
        // request and reused until the lineups are set again.
        List<String> alphaList = new ArrayList<String>();
        Character pre = null;
        if (lineups != null && !lineups.isEmpty()) {
            for (DKLineups.DKLineup lineup : lineups) {
                if (lineup.getAlpha() == null) {
                    continue;
                }
                Character cur = lineup.getAlpha().charAt(0);
                if (!Character.isLetter(cur)) {
                    cur = '#';
                }
                if (!cur.equals(pre)) {
                    if (!alphaList.contains(cur.toString())) {
                        alphaList.add(cur.toString());
                    }
                } else {
                    cur = pre;
                }
                pre = cur;
            }
        }
        // Example: alphas "B","B","A","2" give ["B","A","#"]: the second "B" matches pre, and "2"
        // folds into '#'.
        Object[] objArray = alphaList.toArray();
        sectionLetters = new String[objArray.length];
        System.arraycopy(objArray, 0, sectionLetters, 0, sectionLetters.length);
    }

    @Override
    public final Object getItem(int position) {
        // Returns null at or past the end instead of throwing.
        if (position >= lineups.size()) {
            return null;
        }
        return lineups.get(position);
    }

    //获取拼音首字母
    public final String getSectionName(final int position) {
        // Returns null past the end; otherwise it returns the uppercase first character of
        // phoneticize, so "abc" gives "A", or "" when phoneticize is missing.
        if (position > lineups.size() - 1) {
            return null;
        }
        String sortString = lineups.get(position).getPhoneticize();
        String result = "";
        if (sortString != null && sortString.length() > 0) {
            try {
                result = sortString.substring(0, 1).toUpperCase(Locale.US);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public final int getSectionForPosition(int position) {
        if (lineups == null || lineups.isEmpty()) {
            return -1;
        }

        if (position < 0 || position >= lineups.size()) {
            return -1;
        }

        if (sectionLetters == null) {
            buildSectionLetters();
        }

        DKLineups.DKLineup lineup = lineups.get(position);
        // A null alpha or a non-letter maps to '#', matching the folding in buildSectionLetters.
        char ch = lineup.getAlpha() == null ? '#' : lineup.getAlpha().charAt(0);
        if (!Character.isLetter(ch)) {
            ch = '#';
        }
        String alphaStr = Character.valueOf(ch).toString();
        return indexOfSection(alphaStr);
    }

    @Override
    public final Object[] getSections() {
        if (sectionLetters == null) {
            buildSectionLetters();
        }
        return sectionLetters;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        LineupViewHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.dvb_carrier_list_item, null);
            holder = new LineupViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.item_name);
            holder.bindTips = (TextView) view.findViewById(R.id.bind_tips);
            holder.markIcon = (ImageView) view.findViewById(R.id.icon_mark);
            holder.contentGroup = view.findViewById(R.id.content_group);
            holder.contentGroup.setOnClickListener(clickListener);
            view.setTag(holder);
        } else {
            holder = (LineupViewHolder) view.getTag();
        }
        // The position tag lets the shared click listener find the tapped lineup.
        holder.contentGroup.setTag(position);
        DKLineups.DKLineup lineup = lineups.get(position);

        holder.nameText.setText(lineup.getDisplayName());
        // A row is marked only when currentLineup is non-empty and equal to that lineup's id. The
        // tip uses INVISIBLE so it keeps its space, while the icon is GONE.
        if (!TextUtils.isEmpty(currentLineup)
                && lineup.getLineup().equals(currentLineup)) {
            holder.markIcon.setVisibility(View.VISIBLE);
            holder.bindTips.setVisibility(View.VISIBLE);
        } else {
            holder.markIcon.setVisibility(View.GONE);
            holder.bindTips.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Phoneticize is filled before notifyDataSetChanged, so getSectionName sees it on the first
     * draw.
     */
    public final void setLineups(List<DKLineups.DKLineup> lineups) {
        this.lineups.clear();
        if (lineups != null) {
            this.lineups.addAll(lineups);
        }
        for (int i = 0; i < this.lineups.size(); i++) {
            DKLineups.DKLineup lineup = this.lineups.get(i);
            lineup.setPhoneticize(PinyinUtil.toPinyin(lineup.getDisplayName()));
        }
        // Read once per call; a later change to the bound lineup appears only after setLineups
        // runs again or currentLineup is assigned directly.
        currentLineup = DeviceModelManager.SingletonHolder.getInstance().lineupId;
        // Clearing the letters makes the next section call rebuild them from the new lineups.
        sectionLetters = null;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return lineups.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getPositionForSection(int position) {
        // The argument is a section index; the method returns the first lineup whose whole alpha
        // equals that section letter, or -1.
        if (lineups == null || lineups.isEmpty()) {
            return -1;
        }
        if (position < 0) {
            return -1;
        }
        if (sectionLetters == null) {
            buildSectionLetters();
        }
        if (position >= sectionLetters.length) {
            return -1;
        }
        final String letter = sectionLetters[position];
        for (int i = 0; i < lineups.size(); i++) {
            if (lineups.get(i).getAlpha().equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    private final class LineupViewHolder {
        View contentGroup;
        TextView nameText;
        TextView bindTips;
        ImageView markIcon;
    }
}
