/*
 * Runs one icon fetch as an AsyncTask. doInBackground, off the main thread, finds or downloads the
 * file named after the URL and decodes it. onPostExecute, on the main thread, then sets the bitmap
 * on the view if that view is still there.
 */
package org.pelvoria.apprater.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import org.pelvoria.apprater.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Loads one icon into its view: from the icon folder when it was downloaded before, else from the
 * URL, keeping a copy in that folder.
 */
public class IconLoadTask extends AsyncTask<String, Void, Bitmap> {
    private final IconLoader loader;

    private IconLoadTask(IconLoader loader) {
        this.loader = loader;
    }

    public static IconLoadTask create(IconLoader loader) {
        return new IconLoadTask(loader);
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            File dir = AppUtils.getStorageDir(loader.context, "icons", loader.sourcePackage);
            // The file name is the URL's hashCode in hex, so the same URL maps to the same file on
            // every run. For example, a hash of -1 gives "ffffffff".
            File file = new File(dir, Integer.toHexString(urls[0].hashCode()));
            // A file that already exists is reused as it is, with no request.
            if (!file.exists()) {
                byte[] body = HttpHelper.download(urls[0]);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(body);
                }
            }
            // decodeFile gives null for a file it cannot decode, and that null reaches
            // onPostExecute the same way as a failure.
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            // Any failure is logged and yields null, so the view keeps whatever image it had.
            Log.e("IconLoadTask", "icon " + urls[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The reference can yield null once the view is gone, and then nothing is set.
        ImageView view = (ImageView) loader.target.get();
        if (bitmap != null && view != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
