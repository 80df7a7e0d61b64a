/*
 * Robolectric tests of the save button of each editor listed in EDITORS. Photos are picked through
 * every add button, then save is tapped, and the test polls with TestSupport.waitFor until the
 * save finishes. A good save must show the image_saved toast, write a PNG into that editor's
 * Pictures folder, and start FullScreenActivity with the file path as the "image" extra. A save
 * with a photo missing, or into a folder that cannot be made, must show a toast and start nothing.
 * PhotoTest.providePhoto runs before each test.
 */
package com.gardatix.newyearframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Save writes the composed photo and frame into Pictures and shows it full-screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {

    @Before
    public void setUp() throws Exception {
        PhotoTest.providePhoto();
    }

    /**
     * Builds Pictures/New Year Frames/<name>. The failing-save test turns the parent of this path
     * into a plain file.
     */
    private static File folder(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "New Year Frames/" + name);
    }

    /**
     * Passes when red, green and blue are each within 11 of the expected value; alpha is ignored.
     * For expected 0xFFB71C1C, the red 0xB7 (183) accepts 172 to 194. The failure message is the
     * actual pixel in hex.
     */
    private static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    /** Each editor, its save folder and its add buttons. */
    private static final Object[][] EDITORS = {{SingleFrameEdit.class, "Single Frame", new int[]{R.id.llAdd}},
            {DoubleFrameEdit.class, "Double Frame", new int[]{R.id.llAdd, R.id.llAdd1}}};

    /** Opens the editor of e, waits for its frame and picks a photo through each add button. */
    private static Activity editorWithPhotos(Object[] e) {
        // Both editors open with the single folder's frame1. The picks wait until the frame's
        // drawable is set, which happens asynchronously.
        Activity editor = StartAndLeaveTest.openEditor((Class<? extends Activity>) e[0], "single");
        ImageView frame = editor.findViewById(R.id.ivFrame);
        assertTrue(TestSupport.waitFor(() -> frame.getDrawable() != null));
        // Request codes start at 532 and rise by one per button, so DoubleFrameEdit's two picks
        // use 532 and 533.
        int request = 532;
        for (int button : (int[]) e[2]) {
            PhotoTest.pick(editor, button, request++);
        }
        return editor;
    }

    @Test
    public void saveWritesTheComposedImageAndShowsIt() {
        for (Object[] e : EDITORS) {
            Activity editor = editorWithPhotos(e);
            // Cleared so the awaited toast belongs to this save, not to an earlier editor of the
            // loop.
            ShadowToast.reset();
            editor.findViewById(R.id.llSave).performClick();
            assertTrue(TestSupport.waitFor(() -> editor.getString(R.string.image_saved).equals(ShadowToast.getTextOfLatestToast())));

            Intent shown = shadowOf(editor).getNextStartedActivity();
            assertEquals(FullScreenActivity.class.getName(), shown.getComponent().getClassName());
            File saved = new File(shown.getStringExtra("image"));
            assertEquals(folder((String) e[1]), saved.getParentFile());
            Bitmap image = BitmapFactory.decodeFile(saved.getPath());
            // Pixel (3, 3) lies on frame1, whose colour StartAndLeaveTest also expects as
            // FRAME_COLOURS[0].
            assertNear(0xFFB71C1C, image.getPixel(3, 3));
            // For a 1000-pixel-wide image, the photo is sampled at x 500 for SingleFrameEdit and x
            // 250 for DoubleFrameEdit.
            int photoX = (Class<?>) e[0] == SingleFrameEdit.class ? image.getWidth() / 2 : image.getWidth() / 4;
            assertNear(PhotoTest.PHOTO_COLOUR, image.getPixel(photoX, image.getHeight() / 2));

            ImageView full = Robolectric.buildActivity(FullScreenActivity.class, shown).setup().get().findViewById(R.id.ivFullScreen);
            assertTrue(TestSupport.waitFor(() -> full.getDrawable() != null));
            // After a save, one back press is expected to finish the editor with no leave dialog
            // to answer.
            editor.onBackPressed();
            assertTrue(editor.isFinishing());
        }
    }

    @Test
    public void saveWithoutThePhotosAsksForThem() {
        Activity single = StartAndLeaveTest.openEditor(SingleFrameEdit.class, "single");
        single.findViewById(R.id.llSave).performClick();
        assertEquals(single.getString(R.string.please_select_image), ShadowToast.getTextOfLatestToast());

        Activity dual = StartAndLeaveTest.openEditor(DoubleFrameEdit.class, "double");
        // DoubleFrameEdit with only the first of its two photos must still be refused.
        PhotoTest.pick(dual, R.id.llAdd, 532);
        ShadowToast.reset();
        dual.findViewById(R.id.llSave).performClick();
        assertEquals(dual.getString(R.string.please_select_image), ShadowToast.getTextOfLatestToast());
        assertEquals(0, folder("Single Frame").list().length + folder("Double Frame").list().length);
    }

    @Test
    public void aFailedSaveIsNotShownAsSaved() throws Exception {
        // A plain file named New Year Frames in Pictures means the editor cannot create its save
        // folder inside it.
        File blocked = folder("Single Frame").getParentFile();
        // Pictures must exist for createNewFile to succeed; mkdirs returns false when it already
        // does.
        assertTrue(blocked.getParentFile().mkdirs() || blocked.getParentFile().isDirectory());
        assertTrue(blocked.createNewFile());
        for (Object[] e : EDITORS) {
            Activity editor = editorWithPhotos(e);
            ShadowToast.reset();
            editor.findViewById(R.id.llSave).performClick();
            // Exactly one toast is shown: the error message, with no image_saved toast as well.
            assertTrue(TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1));
            assertEquals("There is something wrong , try again later", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(editor).getNextStartedActivity());
        }
    }
}
