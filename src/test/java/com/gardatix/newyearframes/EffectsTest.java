/*
 * Drives the real editors under Robolectric with native graphics, so the filter arithmetic runs on
 * real pixels. Each test starts from the photo written by PhotoTest.providePhoto, picks it through
 * the picker, opens a bottom-bar panel and checks the colour of one pixel. applyEffect clicks
 * gallery positions, which are indexes into StickerSources.items, so each expected colour follows
 * from that filter's matrix applied to PHOTO_COLOUR.
 */
package com.gardatix.newyearframes;

import static com.gardatix.newyearframes.PhotoTest.PHOTO_COLOUR;
import static com.gardatix.newyearframes.PhotoTest.pick;
import static com.gardatix.newyearframes.PhotoTest.shownColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The effects gallery filters the photo(s); the border strip lays a border over the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {
    /**
     * Gray of PHOTO_COLOUR, whose channels are 46, 125 and 50: 0.299·46 + 0.587·125 + 0.114·50 =
     * 92.829, which rounds to 93, hex 5D, in all three channels.
     */
    private static final int GRAY = 0xFF5D5D5D;
    /**
     * Invert of (46, 125, 50) is (209, 130, 205), hex D1, 82 and CD; alpha 255 passes through the
     * alpha row.
     */
    private static final int INVERTED = 0xFFD182CD;

    private static void applyEffect(Activity editor, int position) {
        Gallery effects = editor.findViewById(R.id.filterGallery);
        // Checks that the first label reads Original before clicking, so a reordered filter list
        // fails here instead of showing up as a wrong colour.
        assertEquals("Original", ((android.widget.TextView) effects.getAdapter().getView(0, null, effects)).getText());
        // No item view is needed; the position also serves as the id, which is what
        // FilterAdapter.getItemId returns.
        effects.performItemClick(null, position, position);
    }

    @Before
    public void setUp() throws Exception {
        PhotoTest.providePhoto();
    }

    @Test
    public void effectsFilterThePhotoAndTheOriginalBringsItBack() {
        Activity single = StartAndLeaveTest.openEditor(SingleFrameEdit.class, "single");
        // 532 is the request code the first add button must use when it opens the picker.
        pick(single, R.id.llAdd, 532);
        single.findViewById(R.id.llEffect).performClick();
        assertEquals(View.VISIBLE, single.findViewById(R.id.filterGallery).getVisibility());
        applyEffect(single, 1);
        assertEquals(GRAY, shownColour(single.findViewById(R.id.image)));
        // Invert is applied to the original photo, not to the gray result; on the gray result
        // every channel would be 255 − 93.
        applyEffect(single, 3);
        assertEquals(INVERTED, shownColour(single.findViewById(R.id.image)));
        // Original's null matrix gives back the unfiltered photo exactly.
        applyEffect(single, 0);
        assertEquals(PHOTO_COLOUR, shownColour(single.findViewById(R.id.image)));

        Activity dual = StartAndLeaveTest.openEditor(DoubleFrameEdit.class, "double");
        pick(dual, R.id.llAdd, 532);
        // The second add button uses request code 533; both photos must be set for one filter to
        // reach both views.
        pick(dual, R.id.llAdd1, 533);
        dual.findViewById(R.id.llEffect).performClick();
        applyEffect(dual, 1);
        assertEquals(GRAY, shownColour(dual.findViewById(R.id.image)));
        assertEquals(GRAY, shownColour(dual.findViewById(R.id.image1)));
    }

    @Test
    public void borderTapLaysTheBorderAndTheEmptyButtonClearsIt() {
        Activity single = StartAndLeaveTest.openEditor(SingleFrameEdit.class, "single");
        RecyclerView borders = single.findViewById(R.id.frameGallery);
        View empty = single.findViewById(R.id.iv_empty_border);
        single.findViewById(R.id.llBorder).performClick();
        assertEquals(View.VISIBLE, borders.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Seven borders are listed; the third child is tapped only once at least three children
        // exist.
        assertEquals(7, borders.getAdapter().getItemCount());
        assertTrue(TestSupport.waitFor(() -> borders.getChildCount() > 2));
        borders.getChildAt(2).performClick();
        ImageView frameImage = single.findViewById(R.id.frameImage);
        assertTrue(TestSupport.waitFor(() -> frameImage.getDrawable() instanceof BitmapDrawable));
        // The pixel at (5, 5) of the border bitmap must have the tapped border's colour.
        assertEquals(0xFF43A047, ((BitmapDrawable) frameImage.getDrawable()).getBitmap().getPixel(5, 5));
        empty.performClick();
        // The empty button removes the border drawable entirely instead of swapping in another
        // image.
        assertNull(frameImage.getDrawable());
        single.findViewById(R.id.llBorder).performClick();
        // A second Border tap closes the panel: the strip becomes INVISIBLE and keeps its space,
        // while the empty button becomes GONE.
        assertEquals(View.INVISIBLE, borders.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }
}
