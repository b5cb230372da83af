package com.xiaomi.mitv.phone.assistant.activity;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

/**
 * Recolors every "#...#" topic after each edit. Spans cover both '#' marks.
 */
final class ScreenShotSubmitActivity$4 implements TextWatcher {
    final ScreenShotSubmitActivity this$0;

    ScreenShotSubmitActivity$4(ScreenShotSubmitActivity arg1) {
        this$0 = arg1;
    }

    @Override
    public final void afterTextChanged(Editable paramEditable) {
        String str = paramEditable.toString();
        for (ForegroundColorSpan span : paramEditable.getSpans(0, paramEditable.length(), ForegroundColorSpan.class)) {
            if (span.getForegroundColor() == Color.parseColor("#038bf4")) {
                paramEditable.removeSpan(span);
            }
        }
        int from = 0;
        // 为每对 # 包围的话题着色
        while (from < paramEditable.length()) {
            int i = str.indexOf('#', from);
            if (i < 0) {
                break;
            }
            int j = str.indexOf('#', i + 1);
            int k = Color.parseColor("#038bf4");
            // Stops at an unmatched '#' or an empty "##" pair. For example, "#a# ##" colors only
            // "#a#".
            if (j <= 0 || j - i <= 1) {
                break;
            }
            paramEditable.setSpan(new ForegroundColorSpan(k), i, j + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = j + 1;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    }

    @Override
    public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    }
}
