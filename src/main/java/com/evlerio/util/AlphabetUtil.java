package com.evlerio.util;

import android.annotation.SuppressLint;

import com.xiaomi.mitv.socialtv.common.utils.HanziToPinyin;
import com.xiaomi.mitv.socialtv.common.utils.HanziToPinyin.Token;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * <p> Tools for sort and filter with chinese pinyin letters.
 */
public final class AlphabetUtil {
    public static final String TAG = "AlphabetUtil";

    /**
     * Get the first letters of each words.
     * @param input Original string, may contain both Chinese character and English letters.
     * @return First letters of each words.
     */
    @SuppressLint("DefaultLocale")
    private static String getPinyinInitials(String input) {
        if (input == null) {
            return null;
        }
        ArrayList<Token> tokens = HanziToPinyin.getInstance().get(input);
        if (tokens == null) {
            return null;
        }
        StringBuilder outStringBuilder = new StringBuilder();
        for (Token token : tokens) {
            // Type 2 marks a token converted to pinyin.
            if (token != null && 2 == token.type) {
                if (token.target != null && !token.target.isEmpty()) {
                    outStringBuilder.append(token.target.toUpperCase().charAt(0));
                    outStringBuilder.append(token.source.toUpperCase());
                } else {
                    outStringBuilder.append(token.source.toUpperCase());
                }
            } else {
                if (token != null) {
                    outStringBuilder.append(token.source.toUpperCase());
                }
            }
        }
        return outStringBuilder.toString().trim();
    }

    /**
     * Filter a string.
     * @param input The original string.
     * @param keyword The keyword to match.
     * @return The original string if match the keyword, otherwise null.
     */
    private static String matchSearchText(String input, String keyword) {
        String pattern = null;
        if (keyword != null) {
            pattern = ".*?" + keyword.trim() + ".*?";
        }
        String in = null;
        if (input != null) {
            in = input.replace(" ", "");
        }
        if (!regexMatches(in, pattern)) {
            return null;
        }
        return input;
    }

    /**
     * Filter a list of string.
     * @param inputList The original key list.
     * @param keyword The keyword to match.
     * @return The filter result of original string list.
     */
    private static List<String> filterMatchingList(List<String> inputList, String keyword) {
        if (inputList == null || inputList.size() <= 0) {
            return inputList;
        }
        if (keyword == null || keyword.length() <= 0) {
            return inputList;
        }
        List<String> retList = new ArrayList<String>();
        String pattern = "" + keyword.trim() + ".*?";
        for (String text : inputList) {
            if (text != null) {
                text = text.replace(" ", "");
            }
            if (regexMatches(text, pattern)) {
                retList.add(text);
            }
        }
        return retList;
    }

    /**
     * Check the input character is a ascii letter or not.
     * @param input A character to check.
     * @return True if the character is a letter, otherwise false(eg: Chinese).
     */
    private static boolean isAsciiLetter(char input) {
        if ((input >= 'A' && input <= 'Z') || (input >= 'a' && input <= 'z')) {
            return true;
        }
        return false;
    }

    /**
     * Generate a pinyin string from the original string.
     * @param input The original string.
     * @return A pinyin string.
     */
    @SuppressLint("DefaultLocale")
    private static String toPinyinString(String input) {
        if (input == null) {
            return null;
        }

        StringBuilder outStringBuilder = new StringBuilder();
        ArrayList<Token> tokens = HanziToPinyin.getInstance().get(input);
        if (tokens == null) {
            return null;
        }
        for (Token token : tokens) {
            // Type 2 marks a token converted to pinyin.
            if (token != null && 2 == token.type) {
                if (token.target != null && !token.target.isEmpty()) {
                    outStringBuilder.append(token.target.toUpperCase());
                } else {
                    outStringBuilder.append(token.source.toUpperCase());
                }
            } else {
                if (token != null) {
                    outStringBuilder.append(token.source.toUpperCase());
                }
            }
            outStringBuilder.append(" ");
        }
        return outStringBuilder.toString().trim();
    }

    /**
     * Filter a pinyin string.
     * @param pinyin Pinyin string.
     * @param keyword Keyword to match the pinyin.
     * @return The pinyin string if match, otherwise null.
     */
    private static String filterByPinyin(final String pinyin, final String keyword) {
        String pattern = null;
        if (keyword != null) {
            pattern = buildFuzzyPattern(keyword.toUpperCase(Locale.getDefault()));
        }
        if (pattern == null) {
            String input = null;
            if (pinyin != null) {
                input = pinyin.replace(" ", "");
            }
            if (input != null && pattern != null && input.contains(pattern)) {
                return pinyin;
            }
        } else {
            String input = getPinyinInitials(pinyin);
            if (input != null) {
                input = input.replace(" ", "");
            }
            if (regexMatches(input, pattern)) {
                return pinyin;
            }
        }
        return null;
    }

    /**
     * Filter a list of pinyin strings.
     * @param pinyinList Original pinyin list.
     * @param keyword Keyword to match the pinyin.
     * @return The filtered pinyin list.
     */
    private static List<String> filterListByPinyin(List<String> pinyinList, final String keyword) {
        if (pinyinList == null || pinyinList.size() <= 0) {
            return pinyinList;
        }
        if (keyword == null || keyword.length() <= 0) {
            return pinyinList;
        }
        List<String> retList = new ArrayList<String>();
        String pattern = buildFuzzyPattern(keyword.toUpperCase(Locale.getDefault()));
        if (pattern == null) {
            for (String text : pinyinList) {
                if (text != null) {
                    text = text.replace(" ", "");
                }
                if (text != null && text.contains(keyword)) {
                    retList.add(text);
                }
            }
        } else {
            String input = null;
            for (String text : pinyinList) {
                input = getPinyinInitials(text);
                if (input != null) {
                    input = input.replace(" ", "");
                }
                if (regexMatches(input, pattern)) {
                    retList.add(text);
                }
            }
        }
        return retList;
    }

    /**
     * Get the upper case first letter of a string.
     * @param input Original string.
     * @return The first letter if it is an ascii letter, otherwise an empty string.
     */
    @SuppressWarnings("unused")
    private static String getFirstLetter(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }
        char first = input.charAt(0);
        if (isAsciiLetter(first)) {
            return String.valueOf(first).toUpperCase(Locale.getDefault());
        }
        return "";
    }

    /**
     * Check if string match the pattern, Can handle null string and null pattern.
     * @param input Origin string.
     * @param pattern Regex pattern string.
     * @return Match result.
     */
    private static boolean regexMatches(String input, String pattern) {
        if (input == null && pattern == null) {
            return true;
        }
        if (input == null || pattern == null) {
            return false;
        }
        return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(input).matches();
    }

    /**
     * Build the fuzzy pattern for pinyin strings.
     * @param pinyin Original pinyin(all big case).
     * @return Regex pattern string.
     */
    private static String buildFuzzyPattern(final String pinyin) {
        String patterString = null;
        if (pinyin != null) {
            StringBuilder patternBuilder = new StringBuilder();
            int len = pinyin.length();
            if (len > 0) {
                patternBuilder.append("^");
            }
            for (int index = 0; index < len; index++) {
                patternBuilder.append(pinyin.charAt(index));
                patternBuilder.append(".*?");
            }
            patterString = patternBuilder.toString();
        }
        String initials = getPinyinInitials(patterString);
        if (initials != null) {
            return initials;
        }
        return patterString;
    }
}
