/*
 * Robolectric tests of the text screens. The editor's text button must start TextActivity from
 * SingleFrameEdit, or LandscapeTextActivity from DoubleFrameEdit. Done must store the rendered
 * text as image bytes in the Global application object and finish. The editor is expected to add
 * those bytes as a sticker when it comes back. Back, or text made only of spaces, must add
 * nothing.
 */
package com.gardatix.newyearframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;

import com.xiaopo.flying.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Consumer;

/** The text screens hand their bitmap back through Global, and the editor adds it as a sticker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {

    /** Opens the editor's text screen, lets act work on it, and comes back to the editor. */
    private static StickerView textRoundTrip(Class<? extends Activity> editorType, Class<? extends TextActivity> textType,
                                             Consumer<TextActivity> act) {
        // A controller is kept instead of the activity, so the editor can be stopped and restarted
        // around the text screen as on a device.
        ActivityController<? extends Activity> editor = Robolectric.buildActivity(editorType,
                new Intent().putExtra("image", "file:///android_asset/frames/single/frame1.png")).setup();
        editor.get().findViewById(R.id.llText).performClick();
        Intent started = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals(textType.getName(), started.getComponent().getClassName());
        // The editor goes to the background while the text screen is in front.
        editor.pause().stop();
        // Built from the intent the editor started, so it gets the extras the editor sent.
        TextActivity text = Robolectric.buildActivity(textType, started).setup().get();
        act.accept(text);
        assertTrue(text.isFinishing());
        // The sticker is expected once the editor has been restarted and resumed.
        editor.restart().start().resume();
        return editor.get().findViewById(R.id.sticker_view);
    }

    @Test
    public void doneTextBecomesASticker() {
        TestSupport.grantPermissions();
        Global global = (Global) RuntimeEnvironment.getApplication();
        for (Object[] pair : new Object[][]{{SingleFrameEdit.class, TextActivity.class},
                {DoubleFrameEdit.class, LandscapeTextActivity.class}}) {
            StickerView stickers = textRoundTrip((Class<? extends Activity>) pair[0], (Class<? extends TextActivity>) pair[1], text -> {
                ((EditText) text.findViewById(R.id.etText)).setText("Happy New Year");
                text.findViewById(R.id.tvDone).performClick();
            });
            assertEquals(1, stickers.getStickerCount());
            Bitmap drawn = BitmapFactory.decodeByteArray(global.getTextBitmapBytes(), 0, global.getTextBitmapBytes().length);
            // One line of text gives a bitmap wider than it is tall.
            assertTrue(drawn.getWidth() > drawn.getHeight());
            assertFalse(global.isTextCanceled());
        }
    }

    @Test
    public void backFromTheTextScreenAddsNothing() {
        TestSupport.grantPermissions();
        for (Class<? extends Activity> type : List.of(SingleFrameEdit.class, DoubleFrameEdit.class)) {
            Class<? extends TextActivity> textType = type == SingleFrameEdit.class ? TextActivity.class : LandscapeTextActivity.class;
            // Back instead of Done must finish the text screen and leave the editor with no
            // sticker.
            StickerView stickers = textRoundTrip(type, textType, TextActivity::onBackPressed);
            assertEquals(0, stickers.getStickerCount());
            // The canceled flag reads false once the editor has resumed.
            assertFalse(((Global) RuntimeEnvironment.getApplication()).isTextCanceled());
        }
    }

    @Test
    public void emptyTextShowsAToastAndStays() {
        // Built with no intent, outside any editor.
        TextActivity text = Robolectric.buildActivity(TextActivity.class).setup().get();
        ((EditText) text.findViewById(R.id.etText)).setText("   ");
        // Text of only spaces counts as empty.
        text.findViewById(R.id.tvDone).performClick();
        assertEquals(text.getString(R.string.empty_text), ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());
        // No bitmap bytes are stored in Global when the text is refused.
        assertNull(((Global) text.getApplication()).getTextBitmapBytes());
    }
}
