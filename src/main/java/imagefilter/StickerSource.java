/*
 * Applies a 4x5 colour matrix pixel by pixel. apply reads all pixels into an array, computes each
 * output channel with channel, clamps it to 0..255 and builds a new ARGB_8888 bitmap; the source
 * bitmap is never changed. With a null matrix, apply returns the same bitmap object, not a copy.
 * The matrix must hold at least 20 values, read row by row.
 */
package imagefilter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * One image filter of the effects gallery: its name and a 4x5 colour matrix (rows red, green,
 * blue, alpha over r, g, b, a, 1) applied to every pixel. A null matrix leaves the photo as it is.
 */
public class StickerSource {
    private final String name;
    private final float[] matrix;

    public StickerSource(String name, float[] matrix) {
        this.name = name;
        this.matrix = matrix;
    }

    public String getName() {
        return name;
    }

    public Bitmap apply(Bitmap source) {
        if (matrix == null) {
            return source;
        }
        int width = source.getWidth(), height = source.getHeight();
        // The array holds width × height ints at once; a 4000 by 3000 photo needs 48 MB for it.
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            float r = Color.red(c), g = Color.green(c), b = Color.blue(c), a = Color.alpha(c);
            // Color.argb takes alpha first, so row 3 gives alpha and rows 0 to 2 give red, green
            // and blue.
            pixels[i] = Color.argb(channel(3, r, g, b, a), channel(0, r, g, b, a), channel(1, r, g, b, a), channel(2, r, g, b, a));
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private int channel(int row, float r, float g, float b, float a) {
        float[] m = matrix;
        int o = row * 5;
        float value = m[o] * r + m[o + 1] * g + m[o + 2] * b + m[o + 3] * a + m[o + 4];
        // Rounds, then clamps: a white pixel under Sepia's red row gives (0.393 + 0.769 + 0.189) ×
        // 255 ≈ 344.5, which is stored as 255.
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
