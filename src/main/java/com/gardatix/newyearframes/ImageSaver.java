/*
 * Saves a bitmap as a JPEG under the public Pictures directory, in a folder named after the app
 * followed by the caller's folder, then asks the media scanner to index it. It returns the
 * absolute path it wrote. A second save with the same name overwrites the earlier file. If the
 * directory cannot be created or compression fails, it throws IOException, and the stream is
 * closed either way.
 */
package com.gardatix.newyearframes;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a composed image into Pictures/<app name>/<folder> and makes it known to the gallery.
 */
public class ImageSaver {

    public static String save(Context context, Bitmap bitmap, String name, String folder) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name) + File.separator + folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 95 of 100; a false return from compress becomes an exception, so that
            // case never returns a path.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("Cannot write " + file);
            }
        }
        // The scan runs in the background with no callback, so the image may reach the gallery
        // after the path has been returned.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return file.getAbsolutePath();
    }
}
