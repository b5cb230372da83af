/*
 * Matches a list of objects against a typed keyword by their text, their pinyin initials or their
 * full pinyin. The constructor extracts each item's text once through TextExtractor. FilterItem
 * then precomputes three lowercase search strings from HanziToPinyin tokens. Filtering tests
 * substring containment on those strings and returns the matched values in their original order.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import com.xiaomi.mitv.socialtv.common.utils.HanziToPinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class PinyinFilter<T> {
    public List<FilterItem<T>> items;

    public PinyinFilter(List<T> itemList, TextExtractor<T> textExtractor) {
        items = buildFilterItems(itemList, textExtractor);
    }

    /**
     * Null items, and items whose extracted text is null, are dropped; a null or empty list yields
     * an immutable empty list.
     */
    private static <T> List<FilterItem<T>> buildFilterItems(List<T> list, TextExtractor<T> textExtractor) {
        if (list == null || list.size() == 0) {
            return Collections.<FilterItem<T>>emptyList();
        }
        List<FilterItem<T>> filterItems = new ArrayList<FilterItem<T>>();
        for (T item : list) {
            if (item != null) {
                String text = textExtractor.extract(item);
                if (text != null) {
                    filterItems.add(new FilterItem<T>(item, text));
                }
            }
        }
        return filterItems;
    }

    private List<T> filter(String constraint) {
        // A null or empty constraint returns no items rather than all of them.
        if (constraint == null || constraint.isEmpty() || items == null || items.size() == 0) {
            return Collections.<T>emptyList();
        }
        // Lowercased so that matching is case-insensitive against the lowercased fields.
        constraint = constraint.toLowerCase(Locale.getDefault());
        List<T> resultItems = new ArrayList<T>();
        for (FilterItem<T> item: items) {
            boolean matched = false;
            // Substring test: for tokens bei and jing, the keyword bj matches the initials and
            // jing matches the full pinyin.
            if (item.pinyin.contains(constraint) || item.initials.contains(constraint)
                    || item.fullPinyin.contains(constraint)) {
                matched = true;
            }
            if (matched) {
                resultItems.add(item.value);
            }
        }
        return resultItems;
    }

    public static interface TextExtractor<T> {
        String extract(T item);
    }

    private interface Matchable {
        boolean matches(String keyword);
    }

    public static final class FilterItem<T> implements Matchable {
        public T value;
        public String pinyin;
        public String initials;
        public String fullPinyin;

        public FilterItem(T value, String text) {
            this.value = value;
            // The pinyin field holds the raw text lowercased.
            this.pinyin = text.toLowerCase();

            List<String> tokens = toPinyinTokens(text);
            StringBuilder initialsBuilder = new StringBuilder();
            StringBuilder fullPinyinBuilder = new StringBuilder();
            for (String token : tokens) {
                // Each token adds its first character to the initials and all of itself to the
                // full pinyin; tokens bei and jing give bj and beijing.
                initialsBuilder.append(token.charAt(0));
                fullPinyinBuilder.append(token);
            }
            this.initials = initialsBuilder.toString().toLowerCase();
            this.fullPinyin = fullPinyinBuilder.toString().toLowerCase();
        }

        private T getValue() {
            return value;
        }

        @Override
        public final boolean matches(String keyword) {
            return pinyin.contains(keyword) || initials.contains(keyword) || fullPinyin.contains(keyword);
        }
    }

    private static List<String> toPinyinTokens(String content) {
        List<String> pinyinTokens = new ArrayList<String>();
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(content);
        // A null token list adds nothing, which leaves initials and fullPinyin empty.
        if (tokens != null) {
            for (HanziToPinyin.Token token : tokens) {
                if (token != null && 2 == token.type && token.target != null && !token.target.isEmpty()) {
                    // 如果是中文字符，就获取拼音并转成小写字符
                    pinyinTokens.add(token.target.toLowerCase(Locale.getDefault()));
                } else {
                    // Tokens that fail the test keep their source text, which FilterItem
                    // lowercases afterwards.
                    pinyinTokens.add(token.source);
                }
            }
        }
        return pinyinTokens;
    }
}
