package com.xiaomi.ai.utils;

public class JsonFormatter
{
  /**
   * A zero or negative count returns an empty string.
   */
  private static String indent(int paramInt)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    for (int i = 0;; i++)
    {
      if (i >= paramInt) {
        return localStringBuffer.toString();
      }
      localStringBuffer.append("\t");
    }
  }
  
  // Pretty-prints a JSON string by breaking after ',', '[' and '{' and indenting nested levels with tabs.
  public static String format(String paramString)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    int j = 0;
    boolean inString = false;
    boolean escaped = false;
    for (int i = 0; i < paramString.length(); i++)
    {
      char k = paramString.charAt(i);
      // Characters inside a string value are copied as they are.
      if (inString)
      {
        localStringBuffer.append(k);
        if (escaped) {
          escaped = false;
        } else if (k == '\\') {
          escaped = true;
        } else if (k == '"') {
          inString = false;
        }
        continue;
      }
      // A new line is indented before its first character lands.
      if ((j > 0) && ('\n' == localStringBuffer.charAt(localStringBuffer.length() - 1))) {
        localStringBuffer.append(indent(j));
      }
      switch (k)
      {
      case ',': 
        localStringBuffer.append(k + "\n");
        break;
      case '[': 
      case '{': 
        localStringBuffer.append(k + "\n");
        j++;
        break;
      case ']': 
      case '}': 
        localStringBuffer.append("\n");
        // Unbalanced closers can drive depth negative, which then produces no indent.
        j--;
        localStringBuffer.append(indent(j));
        localStringBuffer.append(k);
        break;
      case '"': 
        inString = true;
        localStringBuffer.append(k);
        break;
      default: 
        localStringBuffer.append(k);
        break;
      }
    }
    return localStringBuffer.toString();
  }
}
