/*
 * Prepares friend data for a grid-style contact list and its search box. getSortedAdapterData
 * sorts IconInfo entries with SortByLocaleKey and wraps each in a ContactItem whose name holds an
 * uppercase phonetic spelling built by hanZiToPhoneticize. getAssembleAdapterData and
 * getMapAdapterData then group those items by index letter, the former padding each group with
 * placeholder items so every group fills whole grid rows. filterAdapterData searches the same
 * items, trying a prefix match on the phonetic name before a fuzzy pattern from toRegular matched
 * against initial-plus-character nicks. compare decides whether two IconInfo lists hold the same
 * entries, ignoring their order.
 */
package com.xiaomi.mitv.socialtv.common.utils;

import android.util.Log;

import com.xiaomi.mitv.socialtv.common.c.ContactItem;
import com.xiaomi.mitv.socialtv.common.icon.IconInfo;
import com.xiaomi.mitv.socialtv.common.utils.HanziToPinyin.Token;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiTalkAdapterDataUtil {
    private static final String TAG = "MiTalkAdapterDataUtil";

    /**
     * list对比
     *
     * @param src  list1
     * @param desc list2
     * @return boolean true:相等 false:不等
     */
    public static boolean compare(List<IconInfo> src, List<IconInfo> desc) {
        // The do/while(false) block lets each early case break out with ret still false; only
        // reaching the end of the block sets it true.
        boolean ret = false;
        do {
            if ((null != src) && (null != desc)) {
                // Lists of different sizes are unequal without building any maps.
                if (src.size() != desc.size()) {
                    break;
                }
            } else if ((src == null) && (desc == null)) {
                ret = true;
                break;
            } else {
                new StringBuilder("one is null,src == null : ").append(src == null)
                        .append(",desc == null:").append(desc == null);
                break;
            }

            //数据
            HashMap<String, IconInfo> desc_map = new HashMap<String, IconInfo>();
            // Entries are indexed by key, so list order does not matter; null entries and null
            // keys are skipped, and a repeated key keeps only its last entry.
            for (int i = 0; i < desc.size(); i++) {
                IconInfo t = desc.get(i);
                if (t == null || t.key == null) {
                    continue;
                }
                desc_map.put(t.key, t);
            }
            //数据
            HashMap<String, IconInfo> src_map = new HashMap<String, IconInfo>();
            for (int i = 0; i < src.size(); i++) {
                IconInfo t = src.get(i);
                if (t == null || t.key == null) {
                    continue;
                }
                src_map.put(t.key, t);
            }

            //Map遍历元素
           if (src_map.size() != desc_map.size()) {
               // Because skipped and overwritten entries shrink the maps, lists of equal size can
               // still differ here; for example src keys a,a,b and desc keys a,b,c give map sizes
               // 2 and 3.
               return false;
           }
           // With equal map sizes, finding every src key in desc means the key sets are identical;
           // each pair must then agree on imageUrl and on thumbUrl, where two nulls count as
           // equal.
           for (String key : src_map.keySet()) {
               IconInfo srcItem = src_map.get(key);
               IconInfo descItem = desc_map.get(key);
               if (descItem == null) {
                   return false;
               }
               //Icon判断
               if (srcItem.imageUrl != null) {
                   if (!srcItem.imageUrl.equals(descItem.imageUrl)) {
                       new StringBuilder("icon not equal,src: ").append(srcItem.imageUrl)
                               .append(",desc :").append(descItem.imageUrl);
                       return false;
                   }
               } else {
                   if (descItem.imageUrl != null) {
                       new StringBuilder("icon not equal,src: ").append(srcItem.imageUrl)
                               .append(",desc :").append(descItem.imageUrl);
                       return false;
                   }
               }

               //Name判断
               if (srcItem.thumbUrl != null) {
                   if (!srcItem.thumbUrl.equals(descItem.thumbUrl)) {
                       new StringBuilder("name not equal,src: ").append(srcItem.thumbUrl)
                               .append(",desc :").append(descItem.thumbUrl);
                       return false;
                   }
               } else {
                   if (descItem.thumbUrl != null) {
                       new StringBuilder("name not equal,src: ").append(srcItem.thumbUrl)
                               .append(",desc :").append(descItem.thumbUrl);
                       return false;
                   }
               }
           }
            ret = true;
        } while (false);
        return ret;
    }


    /**
     * @param srcList 已排序列表
     * @return 根据输入关键字查找出相匹配的结果（完全/模糊匹配）
     */
    public static List<ContactItem> filterAdapterData(List<ContactItem> srcList, String nickHint) {
        // Without a usable hint, or with no items, the caller's own list is returned rather than a
        // filtered copy.
        if ((nickHint == null) || nickHint.isEmpty() || (srcList == null) || (srcList.size() == 0)) {
            return srcList;
        }

        List<ContactItem> filter = new ArrayList<ContactItem>();
        String hint = nickHint.toUpperCase(Locale.getDefault());
        // The fuzzy stage runs only when the prefix stage returns no items, so a hint that
        // prefixes any name never reaches the initials-based matching.
        filter = fullMatch(srcList, hint);
        if ((filter == null) || (filter.size() == 0)) {
            filter = fuzzyMatch(srcList, hint);
        }
        return filter;
    }

    //全匹配
    private static List<ContactItem> fullMatch(List<ContactItem> srcList, String hint) {
        List<ContactItem> filter = new ArrayList<ContactItem>();
        do {
            // The hint is trimmed and quoted so its characters match literally, and isMatch
            // demands a whole-string match, so this is a case-insensitive prefix test; e.g. hint
            // 'ZHANGS' matches a name 'ZHANG SAN' once its spaces are removed below. Spaces inside
            // the hint are kept, so 'ZHANG S' would not match it.
            String completeFilter = "^" + Pattern.quote(hint.trim()) + ".*?";
            for (int i = 0; i < srcList.size(); i++) {
                ContactItem temp = srcList.get(i);
                if (temp == null) {
                    continue;
                }

                String name = temp.name;
                if (name != null) {
                    name = name.replace(" ", "");
                }
                if (isMatch(name, completeFilter)) {
                    filter.add(temp);
                }
            }
        } while (false);
        return filter;
    }

    /**
     * Per index letter: count is how many items carry that letter and position is the index of its
     * first item.
     */
    private static class PositionCount {
        int count;
        int position;
    }


    //获取分类的index
    private static Map<String, PositionCount> getMapData(List<ContactItem> srcList) {
        // The TreeMap keeps letters in natural order, which getAssembleAdapterData relies on when
        // inserting padding group by group. Positions are right only if items sharing a letter are
        // contiguous, as in a sorted list; a later item with a seen letter just raises the count.
        // Any exception, such as a null letter rejected by the TreeMap, ends the scan and the map
        // built so far is returned.
        Map<String, PositionCount> map = new TreeMap<String, PositionCount>();
        try {
            for (int i = 0; i < srcList.size(); i++) {
                ContactItem temp = srcList.get(i);
                if (temp == null) {
                    continue;
                }
                String key = temp.getIndexLetter();
                if (map.containsKey(key)) {
                    PositionCount positionCount = map.get(key);
                    positionCount.count++;
                    map.put(key, positionCount);
                } else {
                    PositionCount positionCount = new PositionCount();
                    positionCount.count = 1;
                    positionCount.position = i;
                    map.put(key, positionCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * @param srcList (已排序的列表)
     * @param col     列数
     * @return 按"A":a,阿,啊,亚; "B":和..的格式组装成gridview的形式
     */
    public static List<ContactItem> getAssembleAdapterData(List<ContactItem> srcList, int col) {
        List<ContactItem> combined = new ArrayList<ContactItem>();
        List<ContactItem> src = srcList;
        //把原数据封装到新的list里
        if (src == null) {
            // A null input yields null; otherwise a new list is filled, so the caller's list is
            // not changed here.
            combined = null;
        } else {
            for (int i = 0; i < src.size(); i++) {
                ContactItem item = src.get(i);
                if (item != null) {
                    combined.add(item);
                }
            }

            // Positions come from combined, which has the null entries of src removed.
            Map<String, PositionCount> mapData = getMapData(combined);
            try {
                //计算单又补位位置
                int total = 0;
                Iterator<Map.Entry<String, PositionCount>> iter = mapData.entrySet().iterator();
                int position = 0;
                while (iter.hasNext()) {
                    Map.Entry<String, PositionCount> entry = iter.next();
                    PositionCount val = entry.getValue();
                    if (val == null) {
                        continue;
                    }
                    // The insertion index lies just past the group: its first index plus its size,
                    // shifted by the placeholders already inserted for earlier groups. This holds
                    // only if the TreeMap's letter order matches the order of the groups in the
                    // list.
                    position = val.position + val.count + total;

                    int mod = 0;
                    // mod is how many placeholders fill the group's last row. With col 4: group A
                    // of 3 items at 0 gets one placeholder at index 3 (total 1); group B of 5
                    // items at 3 gets position 3+5+1 = 9 and three placeholders at 9 to 11; the
                    // closing row below brings the list to 16. A col of 0 throws
                    // ArithmeticException, which is caught and leaves the list unpadded.
                    if ((val.count % col) != 0) {
                        mod = col - (val.count % col);
                    }

                    for (int i = 0; i < mod; i++) {
                        ContactItem item = new ContactItem();
                        // Placeholders are new ContactItems flagged special, which sets them apart
                        // from the copied contacts.
                        item.special = true;
                        combined.add(position + i, item);
                        total++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A non-empty result always ends with one extra full row of col placeholders.
            if (combined.size() > 0) {
                for (int i = 0; i < col; i++) {
                    ContactItem item = new ContactItem();
                    item.special = true;
                    combined.add(item);
                }
            }
        }
        return combined;
    }

    /**
     * Groups items by index letter, keeping input order within each group, while the HashMap gives
     * no order among letters. A null srcList throws at size(), which is caught, so an empty map
     * comes back; a later exception leaves the groups built so far.
     */
    public static Map<String, List<ContactItem>> getMapAdapterData(List<ContactItem> srcList) {
        Map<String, List<ContactItem>> map = new HashMap<String, List<ContactItem>>();
        try {
            for (int i = 0; i < srcList.size(); i++) {
                ContactItem temp = srcList.get(i);
                if (temp == null) {
                    continue;
                }
                String name = temp.getIndexLetter();
                if (map.containsKey(name)) {
                    List<ContactItem> list = map.get(name);
                    list.add(temp);
                    map.put(name, list);
                } else {
                    List<ContactItem> list = new ArrayList<ContactItem>();
                    list.add(temp);
                    map.put(name, list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    //模糊匹配算法
    private static List<ContactItem> fuzzyMatch(List<ContactItem> srcList, String hint) {
        List<ContactItem> filter = new ArrayList<ContactItem>();
        String humming = toRegular(hint.toUpperCase(Locale.getDefault()));
        //匹配拼音
        if (humming == null) {
            // Without a pattern, an item is kept when its nick, spaces removed, contains the hint
            // as a plain substring.
            for (int i = 0; i < srcList.size(); i++) {
                ContactItem temp = srcList.get(i);
                if (temp == null) {
                    continue;
                }
                String nick = temp.getUserNick();
                if (nick != null) {
                    nick = nick.replace(" ", "");
                }
                if ((nick != null) && nick.contains(hint)) {
                    filter.add(temp);
                }
            }
        } else {
            for (int i = 0; i < srcList.size(); i++) {
                ContactItem temp = srcList.get(i);
                if (temp == null) {
                    continue;
                }
                // Each nick is rewritten to initial-plus-character form and tested against the
                // pattern; e.g. for hint 'ZS', if toRegular's conversion leaves '^Z.*?S.*?' as is,
                // it matches 'Z张S三' because Z and S occur in that order from the first character.
                String phone = hanZiToAlphaPhoneticize(temp.getUserNick());
                if (phone != null) {
                    phone = phone.replace(" ", "");
                }
                if (isMatch(phone, humming)) {
                    filter.add(temp);
                }
            }
        }
        return filter;
    }

    /**
     * 对好友列表排序，并转换为带拼音的列表项
     *
     * @return 排序后的列表项，friendsList为null时返回null
     */
    public static List<ContactItem> getSortedAdapterData(List<IconInfo> friendsList) {
        // Returns null for a null list. Collections.sort reorders the caller's list in place,
        // since sourceList is the same object; a comparator contract violation raises
        // IllegalArgumentException, which is logged and may leave the list only partly sorted.
        if (friendsList == null) {
            return null;
        }
        List<IconInfo> sourceList = friendsList;
        try {
            Collections.sort(sourceList, new SortByLocaleKey());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "[ sortfriends ] : illegalArgumentException");
        }
        List<ContactItem> contactList = new ArrayList<ContactItem>();
        for (int i = 0; i < sourceList.size(); i++) {
            // Null entries, which the comparator places first, are skipped; every other entry
            // becomes a ContactItem whose name is the phonetic form of thumbUrl (null when
            // thumbUrl is null) and whose user is the entry itself.
            if (friendsList.get(i) == null) {
                continue;
            }
            ContactItem contact = new ContactItem();
            contact.name = friendsList.get(i).thumbUrl;
            contact.name = hanZiToPhoneticize(contact.name);

            contact.user = friendsList.get(i);
            contactList.add(contact);
            new StringBuilder("hanzi : ").append(contact.getUserNick()).append(", pinyin : ")
                    .append(contact.name);
        }

        return contactList;
    }

    //数据排序
    private static class SortByLocaleKey implements Comparator<IconInfo> {
        @Override
        public int compare(IconInfo src, IconInfo desc) {
            int ret = 0;
            // Identical references compare equal, and a null entry sorts before any non-null one.
            if (src == desc) {
                ret = 0;
            } else {
                if (src == null) {
                    ret = -1;
                } else {
                    if (desc == null) {
                        ret = 1;
                    } else {
                        // Both names are trimmed and, when a LocaleUtils instance exists, replaced
                        // by its sort keys; an exception keeps whatever values were set so far, so
                        // s1 may be converted while s2 is not.
                        LocaleUtils locale = LocaleUtils.getIntance();
                        String s1 = (src.thumbUrl != null) ? src.thumbUrl.trim() : null;
                        String s2 = (desc.thumbUrl != null) ? desc.thumbUrl.trim() : null;
                        if (locale != null) {
                            try {
                                s1 = locale.getSortKey(s1);
                                s2 = locale.getSortKey(s2);
                            } catch (Exception e) {
                            }
                        }
                        // This is a reference check: true only when both are null or the same
                        // object, while equal contents fall through to compareToIgnoreCase, which
                        // returns 0.
                        if (s1 == s2) {
                            ret = 0;
                        } else {
                            if (s1 == null) {
                                ret = -1;
                            } else {
                                if (s2 == null) {
                                    ret = 1;
                                } else {
                                    // When both keys are non-empty, one whose first character is
                                    // not an ASCII letter sorts before one starting with a letter,
                                    // e.g. '1abc' before 'Bob'; otherwise, or when either is
                                    // empty, compareToIgnoreCase decides, so an empty key sorts
                                    // before any non-empty one.
                                    if ((s1.length() > 0) && (s2.length() > 0)) {
                                        char c1 = s1.charAt(0);
                                        char c2 = s2.charAt(0);
                                        if (isAlphabet(c1) && (!isAlphabet(c2))) {
                                            // 把不是字母的项排在前面
                                            ret = 1;
                                        } else {
                                            if ((!isAlphabet(c1)) && isAlphabet(c2)) {
                                                ret = -1;
                                            } else {
                                                ret = s1.compareToIgnoreCase(s2);
                                            }
                                        }
                                    } else {
                                        ret = s1.compareToIgnoreCase(s2);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return ret;
        }
    }

    //utils
    private static boolean isAlphabet(char c) {
        // Only ASCII letters count, so accented or CJK first characters are treated as non-letters
        // by the comparator.
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    private static boolean isMatch(String value, String regular) {
        do {
            // Two nulls match and exactly one null does not.
            if ((value == null) || (regular == null)) {
                if ((regular == null) && (value == null)) {
                    return true;
                }
                return false;
            }
            // The pattern is compiled on each call and must match the whole value, ignoring case;
            // an invalid pattern throws PatternSyntaxException out to the caller.
            Pattern pattern = Pattern.compile(regular, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(value);
            if (matcher.matches()) {
                return true;
            }
        } while (false);
        return false;
    }

    private static String toRegular(String src) {
        String old = null;
        do {
            if (src == null) {
                break;
            }
            StringBuilder sb = new StringBuilder();
            int length = src.length();
            // Each character is followed by '.*?', so the hint's characters must appear in order
            // with anything between them, anchored at the first character; e.g. 'Z-S' becomes
            // '^Z.*?\-.*?S.*?'. An empty hint gives an empty pattern, which matches only an empty
            // value.
            if (length > 0) {
                sb.append("^");
            }
            for (int i = 0; i < length; i++) {
                char c = src.charAt(i);
                // 非字母数字字符按字面匹配
                if (!Character.isLetterOrDigit(c)) {
                    sb.append('\\');
                }
                sb.append(c);
                sb.append(".*?");
            }
            old = sb.toString();
        } while (false);
        // The pattern is rewritten the same way as the nicks it will be matched against; if that
        // conversion yields null, the raw pattern is used.
        String converted = hanZiToAlphaPhoneticize(old);
        return (converted != null) ? converted : old;
    }

    //汉字转成拼音首字母加原字的形式，如"张三" -> "Z张S三"
    public static String hanZiToAlphaPhoneticize(String hanZi) {
        String pinyin = null;
        do {
            if (hanZi == null) {
                break;
            }
            // Only tokens of type 2 with a non-empty target get the target's first character,
            // uppercased, placed before the source; all other tokens contribute their source
            // unchanged, with no separator between tokens.
            ArrayList<Token> list = HanziToPinyin.getInstance().get(hanZi);
            if (list == null) {
                break;
            }
            StringBuilder sb = new StringBuilder();
            for (Token t : list) {
                if (t != null && 2 == t.type) {
                    if (t.target != null && !t.target.isEmpty()) {
                        sb.append(t.target.toUpperCase(Locale.getDefault()).charAt(0));
                        sb.append(t.source);
                    } else {
                        sb.append(t.source);
                    }
                } else {
                    sb.append(t.source);
                }
            }
            pinyin = sb.toString();
            if (pinyin != null) {
                pinyin = pinyin.trim();
            }
        } while (false);

        return (pinyin != null) ? pinyin : null;
    }

    /**
     * Walks the same tokens as hanZiToAlphaPhoneticize, but a type-2 token with a target is
     * replaced entirely by its uppercased target and each token is followed by a space, the last
     * one trimmed; e.g. tokens with targets 'zhang' and 'san' give 'ZHANG SAN'. Returns null for
     * null input or a null token list.
     */
    public static String hanZiToPhoneticize(String hanZi) {
        String pinyin = null;
        do {
            if (hanZi == null) {
                break;
            }
            ArrayList<Token> list = HanziToPinyin.getInstance().get(hanZi);
            if (list == null) {
                break;
            }
            StringBuilder sb = new StringBuilder();
            for (Token t : list) {
                if ((t != null) && (2 == t.type)) {
                    if ((t.target != null) && !t.target.isEmpty()) {
                        sb.append(t.target.toUpperCase(Locale.getDefault()));
                    } else {
                        sb.append(t.source);
                    }
                } else {
                    sb.append(t.source);
                }
                sb.append(" ");
            }
            pinyin = sb.toString();
            if (pinyin != null) {
                pinyin = pinyin.trim();
            }
        } while (false);

        return (pinyin != null) ? pinyin : null;
    }
}
