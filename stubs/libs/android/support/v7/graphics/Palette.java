/* Stand-in for palette-v7's Palette (com.android.support:palette-v7 28.0.0, not served). */
package android.support.v7.graphics;

import android.graphics.Bitmap;
import android.support.v4.graphics.ColorUtils;

/**
 * Picks six representative colours of a bitmap: its pixels are sampled and grouped into 4-bit-per-channel
 * boxes, each box's mean colour is a candidate, and each target gets a different candidate in its saturation
 * and lightness range, scored by closeness to the target and by how many pixels the box holds.
 */
public final class Palette {
    // {min saturation, max saturation, target saturation, min lightness, max lightness, target lightness}
    private static final float[][] TARGETS = {
            {0.35f, 1f, 1f, 0.3f, 0.7f, 0.5f},     // vibrant
            {0.35f, 1f, 1f, 0.55f, 1f, 0.74f},     // light vibrant
            {0.35f, 1f, 1f, 0f, 0.45f, 0.26f},     // dark vibrant
            {0f, 0.4f, 0.3f, 0.3f, 0.7f, 0.5f},    // muted
            {0f, 0.4f, 0.3f, 0.55f, 1f, 0.74f},    // light muted
            {0f, 0.4f, 0.3f, 0f, 0.45f, 0.26f},    // dark muted
    };
    private final int[] colors = new int[TARGETS.length]; // 0 = no swatch (found colours are opaque)

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    public static final class Builder {
        private final Bitmap bitmap;

        Builder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Palette generate() {
            return new Palette(bitmap);
        }
    }

    private Palette(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Samples every step-th pixel where the real Palette scales the bitmap to about 112 by
        // 112.
        int step = Math.max(1, (int) Math.sqrt((double) w * h / 12544));
        int[] count = new int[4096], r = new int[4096], g = new int[4096], b = new int[4096];
        int[] row = new int[w];
        for (int y = 0; y < h; y += step) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x += step) {
                int c = row[x];
                if ((c >>> 24) < 128) continue;
                // 4 bits per channel and no filter; the real one uses 5 and drops near-black and
                // near-white.
                int box = ((c >> 12) & 0xF00) | ((c >> 8) & 0xF0) | ((c >> 4) & 0xF);
                count[box]++;
                r[box] += (c >> 16) & 0xFF;
                g[box] += (c >> 8) & 0xFF;
                b[box] += c & 0xFF;
            }
        }
        int max = 1;
        for (int n : count) max = Math.max(max, n);
        float[][] hsl = new float[4096][3];
        for (int box = 0; box < 4096; box++) {
            int n = count[box];
            if (n > 0) ColorUtils.RGBToHSL(r[box] / n, g[box] / n, b[box] / n, hsl[box]);
        }
        // The best-fitting (target, box) pair is settled first, then the next among the rest, and so on.
        for (int round = 0; round < TARGETS.length; round++) {
            float best = 0;
            int chosenTarget = -1, chosen = -1;
            for (int t = 0; t < TARGETS.length; t++) {
                if (colors[t] != 0) continue;
                float[] target = TARGETS[t];
                for (int box = 0; box < 4096; box++) {
                    float s = hsl[box][1], l = hsl[box][2];
                    if (count[box] == 0 || s < target[0] || s > target[1] || l < target[3] || l > target[4]) continue;
                    // Weights differ from the real 0.24, 0.52, 0.24.
                    float score = 3 * (1 - Math.abs(s - target[2])) + 6 * (1 - Math.abs(l - target[5]))
                            + 2f * count[box] / max;
                    if (score > best) {
                        best = score;
                        chosenTarget = t;
                        chosen = box;
                    }
                }
            }
            if (chosen < 0) break;
            int n = count[chosen];
            colors[chosenTarget] = 0xFF000000 | (r[chosen] / n) << 16 | (g[chosen] / n) << 8 | (b[chosen] / n);
            count[chosen] = 0;
        }
    }

    private int get(int target, int defaultColor) {
        return colors[target] != 0 ? colors[target] : defaultColor;
    }

    public int getVibrantColor(int defaultColor) {
        return get(0, defaultColor);
    }

    public int getLightVibrantColor(int defaultColor) {
        return get(1, defaultColor);
    }

    public int getDarkVibrantColor(int defaultColor) {
        return get(2, defaultColor);
    }

    public int getMutedColor(int defaultColor) {
        return get(3, defaultColor);
    }

    public int getLightMutedColor(int defaultColor) {
        return get(4, defaultColor);
    }

    public int getDarkMutedColor(int defaultColor) {
        return get(5, defaultColor);
    }
}
