package com.xiaomi.ai.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class SpanUtils
{
  public static CharSequence bold(String paramString)
  {
    Spannable localSpannable = new SpannableString(paramString);
    // Style 1 is bold. Flag 17 is SPAN_INCLUSIVE_EXCLUSIVE, and the span covers the whole string.
    StyleSpan localStyleSpan = new StyleSpan(1);
    int i = paramString.length();
    localSpannable.setSpan(localStyleSpan, 0, i, 17);
    return localSpannable;
  }
  
  public static CharSequence colorize(String paramString, int paramInt)
  {
    Spannable localSpannable = new SpannableString(paramString);
    // The span covers the whole string. An empty string gets a zero-length span.
    ForegroundColorSpan localForegroundColorSpan = new ForegroundColorSpan(paramInt);
    int i = paramString.length();
    localSpannable.setSpan(localForegroundColorSpan, 0, i, 17);
    return localSpannable;
  }
}
