package com.galnovio.graphlibray.effect;

import com.galnovio.graphlibray.effect.filter.FilterType;

import org.opencv.core.Mat;

/**
 * Stand-in for the effect library's native part, whose C code is not in the project: applies the
 * colour filter of index n (FilterType order) to an 8-bit RGBA Mat in plain Java.
 */
public class EffectBase {

    public void applyEffect(long src, long dst, int n) {
        // src and dst are native addresses of existing Mats; these wrappers share their data.
        Mat in = new Mat(src);
        Mat out = new Mat(dst);
        int w = in.cols();
        int h = in.rows();
        // Four bytes per pixel, as in the RGBA input.
        byte[] px = new byte[w * h * 4];
        in.get(0, 0, px);
        filter(px, n);
        out.create(h, w, org.opencv.core.a.d);
        out.put(0, 0, px);
    }

    /**
     * Changes the RGBA bytes in place by the filter of index n.
     */
    public static void filter(byte[] px, int n) {
        // An index outside the enum falls back to Original and leaves the pixels unchanged.
        FilterType type = n >= 0 && n < FilterType.values().length ? FilterType.values()[n] : FilterType.Original;
        if (type == FilterType.Original) {
            return;
        }
        // Only R, G and B change; the alpha byte at i+3 is kept.
        for (int i = 0; i < px.length; i += 4) {
            int r = px[i] & 0xff;
            int g = px[i + 1] & 0xff;
            int b = px[i + 2] & 0xff;
            // Luma weights 0.299, 0.587 and 0.114 in thousandths: pure red 255 gives 76.
            int gray = (r * 299 + g * 587 + b * 114) / 1000;
            switch (type) {
                case Gray:
                    r = g = b = gray;
                    break;
                case Sepia:
                    r = gray + 40;
                    g = gray + 20;
                    b = gray - 20;
                    break;
                case Warm:
                    r += 30;
                    b -= 30;
                    break;
                case Cool:
                    r -= 30;
                    b += 30;
                    break;
                case Vivid:
                    r = gray + (r - gray) * 3 / 2;
                    g = gray + (g - gray) * 3 / 2;
                    b = gray + (b - gray) * 3 / 2;
                    break;
                // Fade: halfway to white, then 20 darker: 0 becomes 107 and 255 becomes 235.
                default:
                    r = (r + 255) / 2 - 20;
                    g = (g + 255) / 2 - 20;
                    b = (b + 255) / 2 - 20;
                    break;
            }
            // Clamping keeps the shifts from wrapping when cast to byte: 270 becomes 255, not 14.
            px[i] = (byte) clamp(r);
            px[i + 1] = (byte) clamp(g);
            px[i + 2] = (byte) clamp(b);
        }
    }

    static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
