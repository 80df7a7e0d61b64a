/*
 * Process-wide singleton that holds the original photo or photos and the last filtered copies.
 * Setting a photo drops its filtered copy, so the matching filtered getter returns null until
 * apply runs again. apply tells the registered listener that effects reset, filters whichever
 * photos are set, then passes both results, either possibly null, to the listener. Only one
 * listener is held, so the last setListener call wins.
 */
package imageprocessor;

import android.graphics.Bitmap;

import imagefilter.StickerSource;

/**
 * Keeps the editors' original photo(s) and applies a filter to them: the first photo, and the
 * second when the double editor has set one.
 */
public class ImageProcessor {
    /**
     * Created lazily by getInstance and never replaced, so every screen shares the same photos.
     */
    private static ImageProcessor instance;
    private Bitmap firstBitmap, secondBitmap;
    private Bitmap firstFilteredBitmap, secondFilteredBitmap;
    private ImageProcessorListener listener;

    /**
     * Synchronized so that two first calls cannot each create an instance.
     */
    public static synchronized ImageProcessor getInstance() {
        if (instance == null) {
            instance = new ImageProcessor();
        }
        return instance;
    }

    public void setFirstBitmap(Bitmap bitmap) {
        firstBitmap = bitmap;
        // Dropping the filtered copy keeps a new photo from showing the old photo's filter.
        firstFilteredBitmap = null;
    }

    public void setSecondBitmap(Bitmap bitmap) {
        secondBitmap = bitmap;
        secondFilteredBitmap = null;
    }

    public Bitmap getFirstBitmap() {
        return firstBitmap;
    }

    public Bitmap getSecondBitmap() {
        return secondBitmap;
    }

    public Bitmap getFirstFilteredBitmap() {
        return firstFilteredBitmap;
    }

    public Bitmap getSecondFilteredBitmap() {
        return secondFilteredBitmap;
    }

    public void setListener(ImageProcessorListener listener) {
        this.listener = listener;
    }

    public void apply(StickerSource source) {
        if (listener != null) {
            listener.onEffectsReset();
        }
        // A photo that is not set stays null instead of being filtered. With the Original filter,
        // the original bitmaps themselves come back as the filtered ones.
        firstFilteredBitmap = firstBitmap == null ? null : source.apply(firstBitmap);
        secondFilteredBitmap = secondBitmap == null ? null : source.apply(secondBitmap);
        // The listener hears about the new bitmaps only after both are computed, on the calling
        // thread.
        if (listener != null) {
            listener.onBitmapsChanged(firstFilteredBitmap, secondFilteredBitmap);
        }
    }
}
