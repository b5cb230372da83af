package chinese.text.converter;

import android.icu.text.Transliterator;

import java.io.IOException;

/**
 * Stand-in for the simplified-to-traditional Chinese converter library the key labels use (not served by any
 * registry): the platform's ICU transliterator does the conversion.
 */
public class ChineseConverter {
    public static ChineseConverter instance;
    private final Transliterator transliterator;

    public ChineseConverter() {
        transliterator = Transliterator.getInstance("Simplified-Traditional");
    }

    /** The text in traditional characters. */
    public String convert(String text) throws IOException {
        return text == null ? null : transliterator.transliterate(text);
    }
}
