/*
 * Turns text containing #tag# pairs into a SpannableString. Each pair, including its hash marks,
 * gets a fixed colour. When a listener is given, the pair is also made clickable, and a click
 * reports the text between the marks.
 */
package com.xiaomi.mitv.phone.assistant.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

public final class SpannableUtils {
    public interface TagClickListener {
        void onTagClick(String tag);
    }

    public SpannableUtils() {}

    public static SpannableString buildHashTagText(String text, TagClickListener listener) {
        if (text == null) {
            text = "";
        }

        SpannableString spanText = new SpannableString(text);

        // Scans left to right and pairs each '#' with the next one, then resumes past the closing
        // mark; for example, "#a# b #c#" gets spans on "#a#" and "#c#".
        for (int i = 0; i < text.length(); ) {
            int startIdx = text.indexOf('#', i);
            if (startIdx < 0) {
                break;
            }

            int endIdx = text.indexOf('#', startIdx + 1);
            // endIdx is -1 when no closing mark exists, and "##" gives a gap of 1; either case
            // ends the scan, so any later tags stay plain.
            if (endIdx <= 0 || endIdx - startIdx <= 1) {
                break;
            }

            if (listener != null) {
                // The span ends at endIdx + 1 because the end bound is exclusive, so both marks
                // are covered.
                spanText.setSpan(new HashTagSpan(text, startIdx, endIdx, listener), startIdx, endIdx + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#038bf4")), startIdx, endIdx + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = endIdx + 1;
        }
        return spanText;
    }

    public static final class HashTagSpan extends ClickableSpan {
        private String tag;
        private TagClickListener listener;

        public HashTagSpan(String text, int startIdx, int endIdx, TagClickListener listener) {
            // Keeps only the text between the marks; for example, "#news#" gives the tag "news".
            tag = text.substring(startIdx + 1, endIdx);
            this.listener = listener;
        }

        @Override
        public final void onClick(View v) {
            if (listener != null) {
                listener.onTagClick(tag);
            }
        }

        @Override
        public final void updateDrawState(TextPaint ds) {
             super.updateDrawState(ds);
             // Drops the default link underline and uses the same colour as the non-clickable
             // case, so both kinds of tag look alike.
             ds.setUnderlineText(false);
             ds.setColor(Color.parseColor("#038bf4"));
        }
    }
}
