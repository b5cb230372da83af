package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/** The guide's user actions: clicks, page moves, searches and comment actions, each with its label. */
public final class ActionEvents {
    private ActionEvents() {
    }

    private static void send(String action, String key, String value) {
        HashMap<String, String> data = new HashMap<>();
        data.put(key, value);
        Analytics2.trackEvent("epg", action, data);
    }

    public static class ClickEvent extends StatisticsEvent {
        public final String label;

        public ClickEvent(String label) {
            this.label = label;
        }

        @Override
        public void report() {
            send("click", "label", label);
        }
    }

    public static class InternalEvent extends StatisticsEvent {
        public final String label;

        public InternalEvent(String label) {
            this.label = label;
        }

        @Override
        public void report() {
            send("internal", "label", label);
        }
    }

    public static class CurrentWordSearchRequest extends StatisticsEvent {
        public final String word;

        public CurrentWordSearchRequest(String word) {
            this.word = word;
        }

        @Override
        public void report() {
            send("search_word", "word", word);
        }
    }

    public static class KeywordSearchRequest extends StatisticsEvent {
        public final String keyword;

        public KeywordSearchRequest(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void report() {
            send("search_keyword", "keyword", keyword);
        }
    }

    public static class CommentActionEvent extends StatisticsEvent {
        public final String action;
        public final String program;

        public CommentActionEvent(String action, String program) {
            this.action = action;
            this.program = program;
        }

        @Override
        public void report() {
            send("comment_" + action, "program", program);
        }
    }

    /** A screen has built its views (the notification screen's onCreate). */
    public static class ReadyEvent extends StatisticsEvent {
        @Override
        public void report() {
            Analytics2.trackEvent("epg", "ready", new HashMap<String, String>());
        }
    }
}
