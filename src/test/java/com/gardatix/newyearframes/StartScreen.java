/*
 * Captures a screen rather than checking anything. It starts the sticker server, opens the
 * launcher grid named by the screen property, and waits for its frames. It then draws the window's
 * decor view into a bitmap and writes it as a PNG.
 */
package com.gardatix.newyearframes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not one of the tests): opens the launcher screen named by -Dscreen
 * ("Single Frame" or "Double Frame") with the sticker server up, and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        HttpServer server = TestSupport.startStickerServer();
        try {
            String screen = System.getProperty("screen", "Single Frame");
            Activity activity = TestSupport.launch(screen);
            GridView grid = activity.findViewById(R.id.gridFrames);
            // The wait's result is ignored, so a grid that never loads is still captured.
            TestSupport.waitFor(() -> TestSupport.framesShown(grid));
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Spaces become dashes: "Double Frame" is saved as target/Double-Frame.png under
            // basedir, or under the parent directory when basedir is unset.
            File file = new File(System.getProperty("basedir", ".."), "target/" + screen.replace(' ', '-') + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to " + file);
        } finally {
            // Stopped even when the capture throws.
            server.stop(0);
        }
    }
}
