/*
 * Re-indents JSON text in one pass, tracking the nesting depth and whether the scan is inside a
 * quoted string, so that commas and brackets inside string values are left alone.
 */
package com.xiaomi.ai.utils;

public class JsonFormatter
{
  /**
   * Returns count tab characters; zero or a negative count gives an empty string.
   */
  private static String indent(int count)
  {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0;; i++)
    {
      if (i >= count) {
        return buffer.toString();
      }
      buffer.append("\t");
    }
  }
  
  // Pretty-prints a JSON string by breaking after ',', '[' and '{' and indenting nested levels with tabs.
  public static String format(String json)
  {
    StringBuffer buffer = new StringBuffer();
    int depth = 0;
    boolean inString = false;
    boolean escaped = false;
    for (int i = 0; i < json.length(); i++)
    {
      char c = json.charAt(i);
      // Characters inside a string value are copied as they are.
      if (inString)
      {
        buffer.append(c);
        if (escaped) {
          escaped = false;
        } else if (c == '\\') {
          escaped = true;
        } else if (c == '"') {
          inString = false;
        }
        continue;
      }
      // Indents only at the start of a line; the depth check also keeps charAt off the empty
      // buffer when the first character is read, since depth is still 0 then.
      if ((depth > 0) && ('\n' == buffer.charAt(buffer.length() - 1))) {
        buffer.append(indent(depth));
      }
      switch (c)
      {
      case ',': 
        buffer.append(c + "\n");
        break;
      case '[': 
      case '{': 
        buffer.append(c + "\n");
        depth++;
        break;
      // A closer goes on its own line at the outer depth, so {"a":[1]} becomes the lines {, tab
      // "a":[, two tabs 1, tab ], then }.
      case ']': 
      case '}': 
        buffer.append("\n");
        depth--;
        buffer.append(indent(depth));
        buffer.append(c);
        break;
      case '"': 
        inString = true;
        buffer.append(c);
        break;
      // Anything else, including whitespace already in the input, is copied unchanged.
      default: 
        buffer.append(c);
        break;
      }
    }
    return buffer.toString();
  }
}
