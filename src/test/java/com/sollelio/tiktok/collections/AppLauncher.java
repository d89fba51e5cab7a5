package com.sollelio.tiktok.collections;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelvoria.apprater.AppRater;
import org.pelvoria.apprater.model.RaterConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The launcher that RunApp runs (not a test: surefire does not pick up this name). It starts the
 * stand-in server, shows what is in the build so far, the more-apps dialog of
 * org.pelvoria.apprater, prints the view tree and writes a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StubServer server = StubServer.start(Integer.getInteger("stub.port", 0));
        System.out.println("stand-in server at " + server.url());
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RaterConfig config = RaterConfig.getInstance();
            config.setContext(activity);
            config.setAppsUrl(server.url() + "/apps");
            config.setIconBaseUrl(server.url() + "/");
            config.setPingUrlFormat(server.url() + "/apps/click?id=%s");
            AppRater.create(config).show2();
            for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            for (int i = 0; i < 100 && !iconsShown(root); i++) { // let the icons arrive
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            print(root, "");
            String png = System.getProperty("app.screenshot");
            if (png != null) {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot: " + png);
            }
        } finally {
            server.stop();
        }
    }

    private static boolean iconsShown(View root) {
        if (root instanceof android.widget.ImageView) {
            return root.getId() != org.pelvoria.apprater.R.id.icon || ((android.widget.ImageView) root).getDrawable() != null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (!iconsShown(((ViewGroup) root).getChildAt(i))) return false;
            }
        }
        return true;
    }

    static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
            }
        }
        line.append(String.format(" [%d,%d %dx%d]", view.getLeft(), view.getTop(), view.getWidth(), view.getHeight()));
        if (view.getVisibility() != View.VISIBLE) line.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null) line.append(" (image)");
        if (view instanceof TextView) line.append(" \"").append(((TextView) view).getText()).append('"');
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            line.append(" (").append(((AdapterView<?>) view).getAdapter().getCount()).append(" items)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
