/*
 * Callbacks from ImageProcessor.apply: onEffectsReset before filtering, then onBitmapsChanged with
 * both results, either possibly null.
 */
package imageprocessor;

import android.graphics.Bitmap;

/**
 * Told by ImageProcessor when a filter starts (the effects reset) and when the filtered bitmaps are
 * ready.
 */
public interface ImageProcessorListener {
    void onEffectsReset();

    void onBitmapsChanged(Bitmap firstBitmap, Bitmap secondBitmap);
}
