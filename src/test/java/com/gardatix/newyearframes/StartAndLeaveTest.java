/*
 * Robolectric tests of entering and leaving the frame grids and both editors. The launcher grids
 * and the editor's frame button must pass the tapped frame's asset URI as the "image" extra. Back
 * must first close an open gallery and then ask before leaving. A denied permission must offer the
 * app's settings, and ads with no fill must hide their slots. openEditor builds an editor straight
 * from such an intent and is reused by the other test classes. frameColour proves which frame is
 * shown by reading a corner pixel of the loaded bitmap.
 */
package com.gardatix.newyearframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The frame grids, changing the frame, leaving an editor, a denied permission, ads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAndLeaveTest {
    /**
     * The colour frameColour reads for frame1.png to frame4.png, so the frame at grid position i
     * has colour FRAME_COLOURS[i].
     */
    private static final int[] FRAME_COLOURS = {0xFFB71C1C, 0xFF0D47A1, 0xFF1B5E20, 0xFFF9A825};

    /**
     * setup() runs create, start and resume, so the returned editor is already showing and loading
     * its frame.
     */
    static Activity openEditor(Class<? extends Activity> editor, String folder) {
        Intent intent = new Intent().putExtra("image", "file:///android_asset/frames/" + folder + "/frame1.png");
        return Robolectric.buildActivity(editor, intent).setup().get();
    }

    private static int frameColour(Activity editor) {
        ImageView frame = editor.findViewById(R.id.ivFrame);
        // The frame loads asynchronously, and until it is a BitmapDrawable there is no bitmap to
        // read.
        assertTrue(TestSupport.waitFor(() -> frame.getDrawable() instanceof BitmapDrawable));
        return ((BitmapDrawable) frame.getDrawable()).getBitmap().getPixel(2, 2);
    }

    private static GridView gridShown(Activity grid) {
        GridView view = grid.findViewById(R.id.gridFrames);
        // Every grid holds four frames.
        assertEquals(4, view.getAdapter().getCount());
        assertTrue(TestSupport.waitFor(() -> TestSupport.framesShown(view)));
        return view;
    }

    @Test
    public void launcherGridOpensItsEditorWithTheTappedFrame() throws Exception {
        TestSupport.grantPermissions();
        String[][] entries = {{"Single Frame", "SingleFrameEdit", "single"}, {"Double Frame", "DoubleFrameEdit", "double"}};
        for (String[] entry : entries) {
            // The grid is opened through the launcher, so the label must match a launcher entry.
            Activity grid = TestSupport.launch(entry[0]);
            // Position 1 is the second cell, so frame2.png and position 1 are expected in the
            // started intent.
            gridShown(grid).performItemClick(null, 1, 1);
            Intent started = shadowOf(grid).getNextStartedActivity();
            assertEquals("com.gardatix.newyearframes." + entry[1], started.getComponent().getClassName());
            assertEquals("file:///android_asset/frames/" + entry[2] + "/frame2.png", started.getStringExtra("image"));
            assertEquals(1, started.getIntExtra("position", -1));
            // The grid stays open beneath the editor.
            assertFalse(grid.isFinishing());
            // The editor is built from the exact intent the grid started, so it reads the same
            // extras.
            Activity editor = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
            assertEquals(FRAME_COLOURS[1], frameColour(editor));
        }
    }

    @Test
    public void frameButtonPicksANewFrameFromTheGrid() {
        TestSupport.grantPermissions();
        Object[][] editors = {{SingleFrameEdit.class, "single", SingleSubFramesActivity.class},
                {DoubleFrameEdit.class, "double", DoubleSubFramesActivity.class}};
        for (Object[] e : editors) {
            Activity editor = openEditor((Class<? extends Activity>) e[0], (String) e[1]);
            assertEquals(FRAME_COLOURS[0], frameColour(editor));
            editor.findViewById(R.id.llFrame).performClick();
            // The grid is started for a result, with "1" as its key extra.
            ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(((Class<?>) e[2]).getName(), request.intent.getComponent().getClassName());
            assertEquals("1", request.intent.getStringExtra("key"));
            Activity grid = Robolectric.buildActivity((Class<? extends Activity>) e[2], request.intent).setup().get();
            // Tapping position 2 must return frame3.png and finish the grid with RESULT_OK.
            gridShown(grid).performItemClick(null, 2, 2);
            assertTrue(grid.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
            Intent result = shadowOf(grid).getResultIntent();
            assertEquals("file:///android_asset/frames/" + e[1] + "/frame3.png", result.getStringExtra("image"));
            // Robolectric does not deliver the result by itself; this hands the grid's result
            // intent to the editor's onActivityResult.
            shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, result);
            // frameColour waits for a bitmap on each call, so this polls until frame3's colour
            // shows.
            assertTrue(TestSupport.waitFor(() -> frameColour(editor) == FRAME_COLOURS[2]));
        }
    }

    @Test
    public void backClosesAGalleryFirstThenAsksBeforeLeaving() {
        TestSupport.grantPermissions();
        for (Class<? extends Activity> type : java.util.List.of(SingleFrameEdit.class, DoubleFrameEdit.class)) {
            Activity editor = openEditor(type, "single");
            View effects = editor.findViewById(R.id.filterGallery);
            // Opens the effects gallery, which the first back press must close before any dialog
            // appears.
            editor.findViewById(R.id.llEffect).performClick();
            assertEquals(View.VISIBLE, effects.getVisibility());
            editor.onBackPressed();
            assertEquals(View.GONE, effects.getVisibility());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            // The second press shows the leave dialog; No must only dismiss it.
            editor.onBackPressed();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.findViewById(R.id.tvNo).performClick();
            assertFalse(dialog.isShowing());
            assertFalse(editor.isFinishing());

            editor.onBackPressed();
            AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
            again.findViewById(R.id.tvYes).performClick();
            assertTrue(editor.isFinishing());
            // Cleared so that, for the next editor, the first back is again checked against there
            // being no dialog at all.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void adsWithNoFillLeaveTheirSlotsEmpty() {
        TestSupport.grantPermissions();
        Activity single = openEditor(SingleFrameEdit.class, "single");
        LinearLayout banner = single.findViewById(R.id.adView);
        // The banner slot holds the AdView, whose load gets no fill, so the slot is expected to
        // hide.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertTrue(TestSupport.waitFor(() -> banner.getVisibility() == View.GONE));
        // Back opens the leave dialog, which holds the native ad slot; with no fill, that slot
        // must hide too.
        single.onBackPressed();
        View nativeSlot = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.native_ad_view);
        assertTrue(TestSupport.waitFor(() -> nativeSlot.getVisibility() == View.GONE));
    }

    @Test
    public void deniedPermissionOffersTheAppSettings() {
        for (Class<? extends Activity> type : java.util.List.of(SingleFrameEdit.class, DoubleFrameEdit.class)) {
            Activity editor = openEditor(type, "single");
            // With request code 101, a grant must show no dialog.
            editor.onRequestPermissionsResult(101, new String[]{"android.permission.READ_MEDIA_IMAGES"},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            editor.onRequestPermissionsResult(101, new String[]{"android.permission.READ_MEDIA_IMAGES"},
                    new int[]{PackageManager.PERMISSION_DENIED});
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(editor.getString(R.string.permissions_required), shadowOf(dialog).getTitle().toString());
            // Drains the activities already started, so the next one read is the one started by
            // the positive button.
            while (shadowOf(editor).getNextStartedActivity() != null) {
                // the permission request of onCreate
            }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the main looper once so the click's posted work is done; the result is ignored.
            TestSupport.waitFor(() -> true);
            Intent settings = shadowOf(editor).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            // The settings screen is for this app's own package.
            assertEquals("package:com.gardatix.newyearframes", settings.getDataString());
            ShadowAlertDialog.reset();
        }
    }
}
