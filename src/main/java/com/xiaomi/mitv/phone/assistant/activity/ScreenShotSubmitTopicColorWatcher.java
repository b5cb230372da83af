package com.xiaomi.mitv.phone.assistant.activity;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

/**
 * Recolors every "#...#" topic after each edit. Spans cover both '#' marks.
 */
final class ScreenShotSubmitTopicColorWatcher implements TextWatcher {
    final ScreenShotSubmitActivity activity;

    ScreenShotSubmitTopicColorWatcher(ScreenShotSubmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String text = editable.toString();
        for (ForegroundColorSpan span : editable.getSpans(0, editable.length(), ForegroundColorSpan.class)) {
            if (span.getForegroundColor() == Color.parseColor("#038bf4")) {
                editable.removeSpan(span);
            }
        }
        int from = 0;
        // 为每对 # 包围的话题着色
        while (from < editable.length()) {
            int start = text.indexOf('#', from);
            if (start < 0) {
                break;
            }
            int end = text.indexOf('#', start + 1);
            int color = Color.parseColor("#038bf4");
            // Stops at an unmatched '#' or an empty "##" pair. For example, "#a# ##" colors only
            // "#a#".
            if (end <= 0 || end - start <= 1) {
                break;
            }
            editable.setSpan(new ForegroundColorSpan(color), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = end + 1;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
