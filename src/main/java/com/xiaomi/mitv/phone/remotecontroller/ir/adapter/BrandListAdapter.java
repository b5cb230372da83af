/*
 * Backs an indexed brand list: a hot group ordered by priority, followed by all brands sorted with
 * BrandComparator. Both groups are held in items, which is the list every view and index method
 * reads. setBrands fills brands and hotBrands and appends both to items. getView shows group
 * headers at position 0 and at the first non-hot position. The SectionIndexer methods build
 * sectionLetters lazily from the first character of each brand's alpha, with non-letters folded
 * into "#". BrandComparator is also used to sort brand lists before they are cached.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKBrandResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.PinyinUtil;
import com.xiaomi.mitv.socialtv.common.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class BrandListAdapter extends BaseAdapter implements SectionIndexer {
    public List<DKBrandResponse.Brand> brands = new ArrayList<DKBrandResponse.Brand>();
    /**
     * Keyed by priority; SparseArray keeps keys in ascending order, so hot brands come out in
     * priority order, and a repeated priority replaces the earlier brand.
     */
    public SparseArray<DKBrandResponse.Brand> hotBrands = new SparseArray<DKBrandResponse.Brand>();
    /**
     * Positions 0 to hotBrands.size()-1 hold the hot copies and the sorted brands follow; every
     * position-based method indexes this list.
     */
    public List<DKBrandResponse.Brand> items = new ArrayList<DKBrandResponse.Brand>();
    private Context context;
    private View.OnClickListener clickListener;
    /**
     * Null until the first section call, which builds it from items.
     */
    private String[] sectionLetters;

    public BrandListAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context.getApplicationContext();
        this.clickListener = clickListener;
    }

    // 获取指定字符在sectionLetters中出现的位置
    private int indexOfSection(String sec) {
        // Returns -1 when the letter is missing, for example '#' requested for a null-alpha brand
        // when no brand contributed '#'.
        for (int i = 0; i < sectionLetters.length; i++) {
            if (TextUtils.equals(sectionLetters[i], sec)) {
                return i;
            }
        }
        return -1;
    }

    // 把所有Item的首字母用们一个数组保存起来
    private void buildSectionLetters() {
        // Letters come out in items order, so hot brands contribute theirs first: alphas
        // "B","A","B","1" give ["B","A","#"], because the second "B" is already listed and "1"
        // folds into '#'.
        List<String> alphaList = new ArrayList<String>();
        Character pre = null;
        if (items != null && !items.isEmpty()) {
            for (DKBrandResponse.Brand brand : items) {
                if (brand.getAlpha() == null) {
                    continue;
                }
                Character cur = brand.getAlpha().charAt(0);
                if (!Character.isLetter(cur)) {
                    cur = '#';
                }
                // Comparing with pre skips the contains lookup within a run of the same letter;
                // contains still blocks a letter that reappears after the hot group.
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
        Object[] objArray = alphaList.toArray();
        sectionLetters = new String[objArray.length];
        System.arraycopy(objArray, 0, sectionLetters, 0, sectionLetters.length);
    }

    // 初始化并更新数据部分
    private void setBrands(List<DKBrandResponse.Brand> brands) {
        // Each hot brand is copied before setPhoneticize runs on the original, so the hot entry
        // and its entry in brands are separate objects; getSectionName never reads hot positions.
        hotBrands.clear();
        this.brands.clear();
        if (brands != null) {
            this.brands.addAll(brands);
            for (DKBrandResponse.Brand brand : this.brands) {
                if (brand.category.equals("hot")) {
                    DKBrandResponse.Brand brandNew = new DKBrandResponse.Brand(brand);
                    hotBrands.put(brandNew.priority, brandNew);
                }
                brand.setPhoneticize(PinyinUtil.toPinyin(brand.getDisplayName()));
            }
            // Collections.sort can throw IllegalArgumentException when comparisons are
            // inconsistent; the error is logged and the list stays in whatever order it reached.
            try {
                Collections.sort(this.brands, new BrandComparator());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Hot brands are placed ahead of the full list, in ascending priority.
            for (int i = 0; i < hotBrands.size(); i++) {
                items.add(hotBrands.valueAt(i));
            }
            items.addAll(this.brands);
        }
        notifyDataSetChanged();
    }

    public final String getSectionName(int position) {
        // Negative positions and positions in the hot group both fall under the first test and
        // return null.
        if (position < hotBrands.size() || position > items.size() - 1) {
            return null;
        }
        // Uses the uppercase first character of phoneticize, so "sanxing" gives "S"; a missing or
        // empty value gives "".
        String sortString = items.get(position).getPhoneticize();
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
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        if (position >= 0 && position < items.size()) {
            // The brand's own id serves as the row id; -1 is returned out of range.
            return items.get(position).brandid;
        }
        return -1;
    }

    @Override
    public final int getPositionForSection(int section) {
        if (items == null || items.isEmpty()) {
            return -1;
        }
        if (section < 0) {
            return -1;
        }
        // Builds the letters on first use, so the section index agrees with the order of items.
        if (sectionLetters == null) {
            buildSectionLetters();
        }
        if (section >= sectionLetters.length) {
            return -1;
        }
        final String letter = sectionLetters[section];
        // Compares the whole alpha string with the letter and returns the first match; a letter
        // shared with a hot brand therefore resolves to the hot row.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAlpha().equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final int getSectionForPosition(int position) {
        if (items == null || items.isEmpty()) {
            return -1;
        }
        if (position < 0 || position >= items.size()) {
            return -1;
        }
        if (sectionLetters == null) {
            buildSectionLetters();
        }
        DKBrandResponse.Brand brand = items.get(position);
        // A null alpha or a non-letter maps to '#', the same folding that buildSectionLetters
        // uses.
        char ch = brand.getAlpha() != null ? brand.getAlpha().charAt(0) : '#';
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
    public final View getView(final int position, View view, ViewGroup parent) {
        BrandViewHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.brand_list_item, null);
            holder = new BrandViewHolder();

            // group layout
            holder.groupName = (TextView) view.findViewById(R.id.group_name);
            holder.divider = view.findViewById(com.xiaomi.passport.R.id.divider);
            holder.cnName = (TextView) view.findViewById(R.id.item_cnname);
            holder.contentGroup = view.findViewById(R.id.content_group);
            // One listener serves every row; the position tag set below lets it find which brand
            // was tapped.
            holder.contentGroup.setOnClickListener(clickListener);
            view.setTag(holder);
        } else {
            holder = (BrandViewHolder) view.getTag();
        }
        holder.contentGroup.setTag(position);
        // The "all" header is checked first, so with no hot brands it appears at position 0; with
        // 3 hot brands, position 0 shows the hot header and position 3 shows the all header.
        if (position == hotBrands.size()) {
            holder.groupName.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.groupName.setText(R.string.brand_title_all);
        } else if (position == 0 && hotBrands.size() > 0) {
            holder.groupName.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.groupName.setText(R.string.brand_title_hot);
        } else {
            holder.groupName.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }

        final DKBrandResponse.Brand brand = items.get(position);
        holder.cnName.setText(brand.getDisplayName());

        return view;
    }

    private final class BrandViewHolder {
        TextView groupName;
        View divider;
        View contentGroup;
        TextView cnName;
        TextView extraName;
    }

    /**
     * Orders null brands first. It then compares LocaleUtils sort keys, or the trimmed display
     * names when LocaleUtils is absent, putting names that start with a non-ASCII-letter first and
     * using case-insensitive order after that. For example, "3M" against "Apple": '3' is not an
     * ASCII letter, so the result is -1 and 3M sorts first.
     */
    public static final class BrandComparator implements Comparator {
        private static int compareBrands(DKBrandResponse.Brand brand1, DKBrandResponse.Brand brand2) {
            if (brand1 == brand2) {
                return 0;
            }
            if (brand1 == null) {
                return -1;
            }
            if (brand2 == null) {
                return 1;
            }

            LocaleUtils localeUtils = LocaleUtils.getIntance();
            String name1 = brand1.getDisplayName().trim();
            String name2 = brand2.getDisplayName().trim();

            // A failure while building sort keys is logged, and the comparison continues with
            // whichever names are held at that point.
            try {
                if (localeUtils != null) {
                    name1 = localeUtils.getSortKey(name1);
                    name2 = localeUtils.getSortKey(name2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (name1.equals(name2)) {
                return 0;
            }

            if (name1 == null) {
                return -1;
            }
            if (name2 == null) {
                return 1;
            }
            // names not starting with an ASCII letter sort first
            if (name1.length() > 0 && name2.length() > 0) {
                char c1 = name1.charAt(0);
                char c2 = name2.charAt(0);
                if (isAsciiLetter(c1) && !isAsciiLetter(c2)) {
                    return 1;
                }
                if (!isAsciiLetter(c1) && isAsciiLetter(c2)) {
                    return -1;
                }
            }

            return name1.compareToIgnoreCase(name2);
        }

        /**
         * Only A-Z and a-z count, so accented or non-Latin first characters are treated as
         * non-letters and sort ahead.
         */
        private static boolean isAsciiLetter(char c) {
            return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
        }

        @Override
        public final int compare(Object o1, Object o2) {
            DKBrandResponse.Brand dev1 = (DKBrandResponse.Brand) o1;
            DKBrandResponse.Brand dev2 = (DKBrandResponse.Brand) o2;
            return compareBrands(dev1, dev2);
        }
    }
}
