/*
 * Robolectric tests of the sticker dialog of both editors, fed by the local sticker server that
 * TestSupport reaches through the JVM-wide HTTP proxy properties. The first test checks that
 * categories and stickers are listed, and that tapping a category swaps the stickers and moves the
 * selection mark. It also checks that tapping a sticker closes the dialog and adds that sticker to
 * the StickerView. The second test points the proxy at a closed port and then at a server
 * answering 403, and expects the progress to hide with nothing listed or added.
 */
package com.gardatix.newyearframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The sticker dialog lists the server's categories and stickers; a tapped sticker joins the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest {

    /**
     * Returns the centre pixel of the icon at index, or 0 while the icon has no bitmap. A 0 makes
     * waitFor keep polling until the image has loaded.
     */
    private static int iconColour(RecyclerView list, int index) {
        ImageView icon = list.getChildAt(index).findViewById(R.id.ivIcon);
        if (!(icon.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        android.graphics.Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void stickerDialogListsCategoriesAndAddsTheTappedSticker() throws Exception {
        TestSupport.grantPermissions();
        HttpServer server = TestSupport.startStickerServer();
        try {
            for (Class<? extends Activity> type : List.of(SingleFrameEdit.class, DoubleFrameEdit.class)) {
                Activity editor = StartAndLeaveTest.openEditor(type, "single");
                StickerView stickers = editor.findViewById(R.id.sticker_view);
                editor.findViewById(R.id.llSticker).performClick();
                Dialog dialog = ShadowDialog.getLatestDialog();
                RecyclerView categories = dialog.findViewById(R.id.rvStickerCategories);
                RecyclerView items = dialog.findViewById(R.id.rvSticker);
                // Three categories, and three stickers of the first one, are expected from the
                // server's data.
                assertTrue(TestSupport.waitFor(() -> categories.getChildCount() == 3 && items.getChildCount() == 3));
                assertEquals("Snow", ((TextView) categories.getChildAt(1).findViewById(R.id.tvTitle)).getText());
                // The first category starts selected, so its marker view is visible.
                assertEquals(View.VISIBLE, categories.getChildAt(0).findViewById(R.id.view).getVisibility());
                // The colour expected at the centre of the first category's first sticker.
                assertTrue(TestSupport.waitFor(() -> iconColour(items, 0) == 0xFFE02020));

                // Tapping the second category must reload the list with its own stickers, whose
                // first icon has a different colour.
                categories.getChildAt(1).findViewById(R.id.llMain).performClick();
                assertTrue(TestSupport.waitFor(() -> items.getChildCount() == 3 && iconColour(items, 0) == 0xFF1E6FE0));
                // Only the tapped category keeps the marker.
                assertEquals(View.GONE, categories.getChildAt(0).findViewById(R.id.view).getVisibility());
                assertEquals(View.GONE, dialog.findViewById(R.id.dialog_progress_circular).getVisibility());

                // Tapping a sticker both closes the dialog and adds exactly one sticker to the
                // editor's StickerView.
                items.getChildAt(0).findViewById(R.id.ivIcon).performClick();
                assertFalse(dialog.isShowing());
                assertTrue(TestSupport.waitFor(() -> stickers.getStickerCount() == 1));
            }
        } finally {
            server.stop(0);
        }
    }

    private static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
    }

    @Test
    public void withTheServerDownOrRefusingTheProgressHidesAndNothingIsAdded() throws Exception {
        TestSupport.grantPermissions();
        int closedPort;
        // Opening and closing a socket on port 0 yields a free port with nothing listening, so
        // every connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        proxyTo(closedPort);
        Activity editor = StartAndLeaveTest.openEditor(SingleFrameEdit.class, "single");
        editor.findViewById(R.id.llSticker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View progress = dialog.findViewById(R.id.dialog_progress_circular);
        // The progress shows while loading and must hide again once the request fails.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(TestSupport.waitFor(() -> progress.getVisibility() == View.GONE));
        assertEquals(0, ((RecyclerView) dialog.findViewById(R.id.rvStickerCategories)).getChildCount());
        assertEquals(0, ((StickerView) editor.findViewById(R.id.sticker_view)).getStickerCount());

        // a refusal (403) goes through the retry policy, which must give up
        AtomicInteger asked = new AtomicInteger();
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            asked.incrementAndGet();
            // Declares the 2-byte body length before writing "no".
            exchange.sendResponseHeaders(403, 2);
            exchange.getResponseBody().write("no".getBytes());
            exchange.close();
        });
        refusing.start();
        try {
            proxyTo(refusing.getAddress().getPort());
            Activity dual = StartAndLeaveTest.openEditor(DoubleFrameEdit.class, "double");
            dual.findViewById(R.id.llSticker).performClick();
            View dualProgress = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_progress_circular);
            assertTrue(TestSupport.waitFor(() -> dualProgress.getVisibility() == View.GONE));
            // Only one request reached the server, so the refusal was not retried.
            assertEquals(1, asked.get());
        } finally {
            refusing.stop(0);
        }
    }
}
