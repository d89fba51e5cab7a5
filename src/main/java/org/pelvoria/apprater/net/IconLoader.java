package org.pelvoria.apprater.net;

import android.content.Context;
import android.widget.ImageView;

import ui.weakref.ViewRef;

/**
 * Where a loaded icon goes: the image view, held weakly, and the package whose storage folder
 * keeps the downloaded icons.
 */
public class IconLoader {
    final Context context;
    final ViewRef target;
    String sourcePackage;

    private IconLoader(Context context, ImageView imageView) {
        // The application context, so a running load does not keep an activity alive.
        this.context = context.getApplicationContext();
        this.target = new ViewRef(imageView);
        // Defaults to the caller's own package. setSourcePackage moves the icons to another
        // package's folder.
        this.sourcePackage = context.getPackageName();
    }

    public static IconLoader forView(Context context, ImageView imageView) {
        return new IconLoader(context, imageView);
    }

    public void setSourcePackage(String sourcePackage) {
        this.sourcePackage = sourcePackage;
    }
}
