/*
 * launch finds an activity by its launcher label and builds it with the MAIN intent. waitFor
 * alternates simulated main-looper time with real sleeps, so both posted callbacks and background
 * threads progress. startStickerServer sets JVM-wide proxy properties that remain after the server
 * stops. Tests that need a failing server therefore overwrite them with their own.
 */
package com.gardatix.newyearframes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import stickerserver.StickerServer;

/** Shared steps of the tests and the start command: the app's launcher, waiting, the sticker server. */
final class TestSupport {
    private TestSupport() {
    }

    /** Starts the launcher entry labelled label, as the home screen would. */
    static Activity launch(String label) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Queries only this app's MAIN/LAUNCHER activities. The label comparison ignores case, so
        // "single frame" also matches.
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            if (label.equalsIgnoreCase(info.loadLabel(pm).toString())) {
                // Setting the component makes the intent the activity receives the one the
                // launcher would send.
                main.setClassName(app, info.activityInfo.name);
                Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                return Robolectric.buildActivity(type, main).setup().get();
            }
        }
        // Reached when no launcher entry carries the label.
        throw new IllegalArgumentException("No launcher entry " + label);
    }

    /** Grants what the editors ask for, so that no permission screen is started. */
    static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application shadow, so editors built afterwards find the permissions
        // held; editors opened without this call see them missing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper, while Glide, Volley or a save work on their own threads, until done holds. */
    static boolean waitFor(BooleanSupplier done) {
        // Gives up after 10 s of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 20 ms and runs what falls due, delivering
            // callbacks posted by background work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // A real sleep lets other threads progress before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports failure.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Whether every frame of the grid shows its loaded image. */
    static boolean framesShown(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i)).getDrawable() == null) {
                return false;
            }
        }
        // An empty grid counts as not shown; only cells that exist as child views are checked.
        return grid.getChildCount() > 0;
    }

    /** Starts the sticker server stand-in and points the HTTP proxy setting at it. */
    static HttpServer startStickerServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below.
        HttpServer server = StickerServer.start(0, new File(System.getProperty("basedir", ".."), "stubs/stickers"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return server;
    }
}
