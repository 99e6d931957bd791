/*
 * Writes a bitmap as a full-quality JPEG into the public Pictures folder, then asks the media
 * scanner to index it so it shows in the gallery.
 */
package com.pririvo.xhzx.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /** Saves the bitmap as a JPEG into the gallery's Pictures folder; false when it can't. */
    public static Boolean saveImage(Context context, String fileName, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, fileName);
        // A missing folder is created; if that fails, false returns before any write.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        // Broadcast only after the stream has closed, so the scanner sees the whole file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }
}
