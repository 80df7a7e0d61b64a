/*
 * Fixed, ordered filter list built once: index 0 is Original, 1 Gray, 2 Sepia, 3 Invert.
 * Arrays.asList gives a fixed-size list, so entries cannot be added or removed.
 */
package imageprocessor;

import java.util.Arrays;
import java.util.List;

import imagefilter.StickerSource;

/**
 * The filters in the effects gallery's order; a gallery position is the index into items.
 */
public class StickerSources {
    /**
     * Gray sets red, green and blue to the same weighted sum; Invert gives 255 minus each channel;
     * every row keeps alpha unchanged.
     */
    public static final List<StickerSource> items = Arrays.asList(
            new StickerSource("Original", null),
            new StickerSource("Gray", new float[]{
                    0.299f, 0.587f, 0.114f, 0, 0,
                    0.299f, 0.587f, 0.114f, 0, 0,
                    0.299f, 0.587f, 0.114f, 0, 0,
                    0, 0, 0, 1, 0}),
            new StickerSource("Sepia", new float[]{
                    0.393f, 0.769f, 0.189f, 0, 0,
                    0.349f, 0.686f, 0.168f, 0, 0,
                    0.272f, 0.534f, 0.131f, 0, 0,
                    0, 0, 0, 1, 0}),
            new StickerSource("Invert", new float[]{
                    -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0}));
}
