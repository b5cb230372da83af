package com.xiaomi.mitv.socialtv.common.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a text into tokens for pinyin search and sorting: each Chinese character is a PINYIN token whose target is
 * its pinyin in capitals ("张" gives "ZHANG"); a run of other characters is one LATIN token, or UNKNOWN if it holds
 * no letter or digit.
 */
public final class HanziToPinyin {
    private static HanziToPinyin instance;
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper");

    public static synchronized HanziToPinyin getInstance() {
        if (instance == null) {
            instance = new HanziToPinyin();
        }
        return instance;
    }

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    public synchronized ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                addRun(tokens, run);
                String source = String.valueOf(c);
                tokens.add(new Token(Token.PINYIN, source, transliterator.transliterate(source).trim()));
            } else {
                run.append(c);
            }
        }
        addRun(tokens, run);
        return tokens;
    }

    private static void addRun(ArrayList<Token> tokens, StringBuilder run) {
        if (run.length() > 0) {
            String text = run.toString();
            boolean letters = text.codePoints().anyMatch(Character::isLetterOrDigit);
            tokens.add(new Token(letters ? Token.LATIN : Token.UNKNOWN, text, text));
            run.setLength(0);
        }
    }
}
