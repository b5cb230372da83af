/*
 * Wraps a string in a SpannableString carrying one span across its full length, either bold style
 * or a foreground color.
 */
package com.xiaomi.ai.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class SpanUtils
{
  public static CharSequence bold(String text)
  {
    Spannable spannable = new SpannableString(text);
    // The span covers the whole string.
    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
    int i = text.length();
    // INCLUSIVE_EXCLUSIVE means text later inserted at the start takes the span, while text
    // appended at the end does not.
    spannable.setSpan(boldSpan, 0, i, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    return spannable;
  }
  
  public static CharSequence colorize(String text, int color)
  {
    Spannable spannable = new SpannableString(text);
    // color is a packed ARGB int, as ForegroundColorSpan expects.
    ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
    int i = text.length();
    spannable.setSpan(colorSpan, 0, i, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    return spannable;
  }
}
