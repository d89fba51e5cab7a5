/*
 * Static helpers for creating nested directories, choosing external or cache storage, testing
 * strings for blankness and checking connectivity.
 */
package org.pelvoria.apprater;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;

public class AppUtils {
    /**
     * Walks the children in order, creating each missing level, so (root, a, b) yields root/a/b. A
     * mkdirs failure is ignored, so the returned File may not exist; a null parent gives null.
     */
    public static File ensureDirs(File parent, String... children) {
        File out = parent;
        for (String child : children) {
            if (out == null) {
                return null;
            }
            out = new File(out, child);
            if (!out.exists()) {
                out.mkdirs();
            }
        }
        return out;
    }

    public static File getStorageDir(Context context, String dirName, String tag) {

        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasWriteExternalPermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);

        File dirFile;
        // External storage is used only with write permission and a mounted volume; otherwise
        // files/dirName goes under the app's cache directory.
        if (hasWriteExternalPermission && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // With tag x and dirName icons this yields Android/data/x/files/icons on external
            // storage.
            dirFile = ensureDirs(Environment.getExternalStorageDirectory(), "Android", "data", tag, "files", dirName);
        } else {
            dirFile = ensureDirs(context.getCacheDir(), "files", dirName);
        }

        return dirFile;
    }

    public static boolean isBlank(String... input) {
        // True for null, no arguments, or one null or whitespace-only string. Two or more arguments
        // always give false.
        return input == null || input.length == 0 || (input.length == 1 && (input[0] == null || input[0].trim().length() == 0));
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // The network counts as available while it is connecting, not only once connected; any
            // exception leaves the result false.
            if (cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
                // Network is present and connected
                result = true;
            }
        } catch (Exception ignored) {
        }
        return result;
    }
}
