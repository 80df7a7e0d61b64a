/*
 * Checks that a photo chosen through the picker reaches each editor and that touch moves and
 * scales it. Media answers the media queries with one row whose file providePhoto writes fresh
 * before every test; static fields let a test change what it reports. pick drives the whole round
 * trip: the add button's request, the picker screen built from that request, and its result fed
 * back to the editor. touch builds multi-pointer MotionEvents by hand and returns the photo's
 * image matrix, whose translate and scale entries the gesture tests compare with worked distances.
 */
package com.gardatix.newyearframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

/** A photo picked through the picker shows in the editor, and moves by touch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
    /** MediaStore as the host gives it: one image row, _id and _data of a PNG on disk. */
    public static class Media extends ContentProvider {
        /**
         * Static so that the tests can reach it while Robolectric creates the provider;
         * providePhoto points it at a new temp file each time.
         */
        static File photo;
        /**
         * When true, _data comes back null, so the photo can only be opened through openFile.
         */
        static boolean withoutPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds the cursor with exactly the requested columns, whatever the URI, selection or
            // sort order.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Every column except _data gets 7L, so _id and any other requested column read as
                // 7.
                row[i] = "_data".equals(projection[i]) ? (withoutPath ? null : photo.getAbsolutePath()) : (Object) 7L;
            }
            // Always exactly one row, which is why the picker grid must show one item.
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Serves the same photo read-only for every URI; this is the route taken when _data is
            // null.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Colour of every pixel of the photo: channels 46, 125 and 50 with full alpha.
     */
    static final int PHOTO_COLOUR = 0xFF2E7D32;

    @Before
    public void setUp() throws Exception {
        providePhoto();
    }

    /** Writes the photo that Media lists, and registers Media. */
    static void providePhoto() throws Exception {
        TestSupport.grantPermissions();
        // Reset each time, because a value set by photoWithoutAFilePathIsReadThroughItsUri would
        // otherwise carry into the next test.
        Media.withoutPath = false;
        Media.photo = File.createTempFile("photo", ".png");
        // 40 by 30 pixels, so the pixel at (5, 5) that shownColour reads exists.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO_COLOUR);
        try (FileOutputStream out = new FileOutputStream(Media.photo)) {
            // PNG is lossless, so the colour read back later is exactly PHOTO_COLOUR.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers Media under the authority "media", the one MediaStore URIs use.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** Taps the add button, picks the one photo in the picker and hands its result back. */
    static void pick(Activity editor, int addButton, int requestCode) {
        // The click must start an activity for result; otherwise the request is null and the next
        // line throws.
        editor.findViewById(addButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        // The same intent must also be the next started activity, so exactly this one launch
        // happened.
        assertEquals(request.intent, shadowOf(editor).getNextStartedActivity());
        // Builds the picker from the editor's own intent, so the options the editor put there
        // decide what the picker lists.
        Activity picker = Robolectric.buildActivity(droidninja.filepicker.PickerActivity.class, request.intent).setup().get();
        // The first child of the picker's content view must be the photo grid.
        GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, grid.getAdapter().getCount());
        // Tapping item 0 makes the picker set its result; the editor then receives that code and
        // intent as if the picker had returned them.
        grid.performItemClick(null, 0, 0);
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static int shownColour(ImageView view) {
        // Reads the displayed bitmap itself, so it throws ClassCastException if the editor shows
        // anything but a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
    }

    @Test
    public void pickedPhotoShowsInEachEditor() {
        Activity single = StartAndLeaveTest.openEditor(SingleFrameEdit.class, "single");
        pick(single, R.id.llAdd, 532);
        assertEquals(PHOTO_COLOUR, shownColour(single.findViewById(R.id.image)));

        Activity dual = StartAndLeaveTest.openEditor(DoubleFrameEdit.class, "double");
        pick(dual, R.id.llAdd1, 533);
        assertEquals(PHOTO_COLOUR, shownColour(dual.findViewById(R.id.image1)));
        // Picking for the second slot must leave the first photo view empty; each add button fills
        // only its own view.
        assertNull(((ImageView) dual.findViewById(R.id.image)).getDrawable());
        pick(dual, R.id.llAdd, 532);
        assertEquals(PHOTO_COLOUR, shownColour(dual.findViewById(R.id.image)));
    }

    @Test
    public void photoWithoutAFilePathIsReadThroughItsUri() {
        // With no file path, the editor has to open the URI to get the image.
        Media.withoutPath = true;
        Activity single = StartAndLeaveTest.openEditor(SingleFrameEdit.class, "single");
        pick(single, R.id.llAdd, 532);
        assertEquals(PHOTO_COLOUR, shownColour(single.findViewById(R.id.image)));
        Activity dual = StartAndLeaveTest.openEditor(DoubleFrameEdit.class, "double");
        pick(dual, R.id.llAdd1, 533);
        assertEquals(PHOTO_COLOUR, shownColour(dual.findViewById(R.id.image1)));
    }

    @Test
    public void cancelledPickerChangesNothing() {
        Activity single = StartAndLeaveTest.openEditor(SingleFrameEdit.class, "single");
        // Here llAddImage starts the picker; the cancelled result carries no intent.
        single.findViewById(R.id.llAddImage).performClick();
        ShadowActivity.IntentForResult request = shadowOf(single).getNextStartedActivityForResult();
        shadowOf(single).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(((ImageView) single.findViewById(R.id.image)).getDrawable());
        // The add prompt stays visible because no photo arrived.
        assertTrue(single.findViewById(R.id.llAdd).isShown());
    }

    private static float[] touch(View target, ImageView photo, float[][]... steps) {
        long t = SystemClock.uptimeMillis();
        // The action for step 0 is DOWN, for step 1 POINTER_DOWN with pointer index 1 encoded in
        // the high bits, and for later steps MOVE.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE};
        for (int i = 0; i < steps.length; i++) {
            float[][] points = steps[i];
            // A single-point step after the first is always MOVE, so two one-point steps make a
            // DOWN followed by a drag.
            int action = points.length == 1 && i > 0 ? MotionEvent.ACTION_MOVE : actions[Math.min(i, 2)];
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
            for (int p = 0; p < points.length; p++) {
                props[p] = new MotionEvent.PointerProperties();
                // Each pointer id is the point's index, so the same finger keeps the same id from
                // step to step.
                props[p].id = p;
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = points[p][0];
                coords[p].y = points[p][1];
            }
            // All events share one timestamp, and no UP is sent, so the matrix is read while the
            // gesture is still open.
            target.dispatchTouchEvent(MotionEvent.obtain(t, t, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void oneFingerDragsAndTwoFingersZoomThePhoto() {
        for (Class<? extends Activity> type : List.of(SingleFrameEdit.class, DoubleFrameEdit.class)) {
            Activity editor = StartAndLeaveTest.openEditor(type, "single");
            pick(editor, R.id.llAdd, 532);
            ImageView photo = editor.findViewById(R.id.image);
            // through the frame, border and sticker views stacked above the photo
            float[] dragged = touch(editor.findViewById(R.id.framePhotoGallery), photo, new float[][]{{10, 10}}, new float[][]{{40, 25}});
            // Dragging from (10, 10) to (40, 25) moves the photo by 40 − 10 = 30 and 25 − 10 = 15,
            // starting from zero translation.
            assertEquals(30f, dragged[Matrix.MTRANS_X], 0.01f);
            assertEquals(15f, dragged[Matrix.MTRANS_Y], 0.01f);
            // Fingers 100 apart at (100, 100) and (200, 100) spread to 200 apart at (50, 100) and
            // (250, 100); 200 / 100 gives scale 2.
            float[] zoomed = touch(photo, photo, new float[][]{{100, 100}}, new float[][]{{100, 100}, {200, 100}},
                    new float[][]{{50, 100}, {250, 100}});
            assertEquals(2f, zoomed[Matrix.MSCALE_X], 0.01f);
            // Skew stays zero because the fingers stay on a horizontal line, so the scale carries
            // no rotation.
            assertEquals(0f, zoomed[Matrix.MSKEW_X], 0.01f);
        }
    }

    @Test
    public void eachDoublePhotoMovesOnItsOwn() {
        Activity dual = StartAndLeaveTest.openEditor(DoubleFrameEdit.class, "double");
        pick(dual, R.id.llAdd, 532);
        pick(dual, R.id.llAdd1, 533);
        ImageView first = dual.findViewById(R.id.image);
        ImageView second = dual.findViewById(R.id.image1);
        touch(first, first, new float[][]{{10, 10}}, new float[][]{{40, 25}});
        // The second photo moves by (15 − 10, 10 − 10) = (5, 0), and its translation is exactly
        // that, so the first photo's drag of (30, 15) did not reach it.
        float[] moved = touch(second, second, new float[][]{{10, 10}}, new float[][]{{15, 10}});
        assertEquals(5f, moved[Matrix.MTRANS_X], 0.01f);
        assertEquals(0f, moved[Matrix.MTRANS_Y], 0.01f);
    }
}
