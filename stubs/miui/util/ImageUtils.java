/* Stand-in for the system platform's image helper (miui.util.ImageUtils): called members only. fastBlur writes a box
 * blur of src (radius in pixels, one horizontal and one vertical pass) into dst of the same size. */
package miui.util;

import android.graphics.Bitmap;

public final class ImageUtils {
    public static void fastBlur(Bitmap src, Bitmap dst, int radius) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blur(pixels, tmp, w, h, radius, 1, w);
        blur(tmp, pixels, h, w, radius, w, 1);
        dst.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** One pass along lines of length n (step between pixels), for count lines (lineStep between lines). */
    private static void blur(int[] in, int[] out, int n, int count, int radius, int step, int lineStep) {
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            for (int i = 0; i < n; i++) {
                int a = 0, r = 0, g = 0, b = 0, k = 0;
                for (int j = Math.max(0, i - radius); j <= Math.min(n - 1, i + radius); j++, k++) {
                    int p = in[base + j * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                out[base + i * step] = (a / k) << 24 | (r / k) << 16 | (g / k) << 8 | (b / k);
            }
        }
    }
}
