package com.sollelio.tiktok.collections;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The launcher that RunApp runs (not a test: surefire does not pick up this name). It starts the
 * stand-in server, points the app at it ("ringtones.server"), opens StartActivity as the launcher
 * does, follows it to MainActivity, prints the view tree of the home screen and writes a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = testsupport.MainApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    private static StubServer server;
    /** The MainActivity that startApp opened and the DetailActivity of openFirstRow, to take them through the lifecycle. */
    static ActivityController<MainActivity> mainController;
    static ActivityController<DetailActivity> detailController;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 takes any free port unless stub.port is set.
        server = StubServer.start(Integer.getInteger("stub.port", 0));
        // Set before startApp so the app started under the test uses this server.
        testsupport.MainApplication.server = server.url();
        System.out.println("stand-in server at " + server.url());
    }

    @Test
    public void launch() throws Exception {
        // Sends the app's log output to stdout next to the printed tree.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        try {
            MainActivity main = startApp();
            View root = main.getWindow().getDecorView();
            print(root, "");
            String png = System.getProperty("app.screenshot");
            if (png != null) {
                // At least 1x1, because createBitmap throws for a zero width or height.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot: " + png);
            }
        } finally {
            // Stopped in finally so a failed launch still frees the server's port.
            server.stop();
        }
    }

    /**
     * Opens StartActivity, waits until it starts MainActivity, opens that and waits until the home
     * list shows rows (with no server, at most ten seconds).
     */
    static MainActivity startApp() throws InterruptedException {
        return startApp(null);
    }

    /** startApp, with the launcher opened by this intent (a notification's tap). */
    static MainActivity startApp(Intent launch) throws InterruptedException {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, launch).setup();
        Intent next = null;
        // Each idle step is 50 ms on the looper plus 50 ms of real sleep. This waits up to 200
        // steps.
        for (int i = 0; i < 200 && next == null; i++) {
            idle();
            next = Shadows.shadowOf(start.get()).getNextStartedActivity();
        }
        // Fails with a message here rather than with a null intent further on.
        if (next == null) throw new AssertionError("StartActivity opened nothing");
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        // Stops as soon as any shown list has rows. If none ever do, it returns anyway.
        for (int i = 0; i < 200 && rows(main.getWindow().getDecorView()) == 0; i++) idle();
        return main;
    }

    /** Taps the first row of the home list and opens the detail screen that the tap starts. */
    static DetailActivity openFirstRow(MainActivity main) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // If row 0 is still not bound after 100 steps, the click below throws.
        for (int i = 0; i < 100 && list.findViewHolderForAdapterPosition(0) == null; i++) idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // One step lets the click's startActivity be recorded.
        idle();
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        if (open == null || !DetailActivity.class.getName().equals(open.getComponent().getClassName())) {
            throw new AssertionError("the row opened " + open);
        }
        detailController = Robolectric.buildActivity(DetailActivity.class, open).setup();
        DetailActivity detail = detailController.get();
        idle();
        return detail;
    }

    /** Taps download on the detail screen and takes the reward offer, which has no ad. */
    static void download(DetailActivity detail, StubServer server) throws Exception {
        // The count before the tap, so the wait below is for one new request.
        int before = server.received("/api/download").size();
        detail.findViewById(R.id.ivDownload).performClick();
        idle();
        androidx.fragment.app.Fragment dialog = null;
        for (int i = 0; i < 40 && dialog == null; i++) {
            idle();
            for (androidx.fragment.app.Fragment f : detail.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.tp.inappbilling.ui.PurchaseVipDialog) dialog = f;
            }
        }
        // The unpaid user is offered a purchase or a rewarded ad; the ad has no fill.
        dialog.getView().findViewById(R.id.btnReward).performClick();
        // Returns once the server logs a new download request, or after 100 steps.
        for (int i = 0; i < 100 && server.received("/api/download").size() == before; i++) idle();
    }

    /** The activity that the last tap in from started, opened as the system would. */
    static <T extends android.app.Activity> T opened(android.app.Activity from, Class<T> type) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + next);
        }
        T opened = Robolectric.buildActivity(type, next).setup().get();
        // Runs the posts queued while the activity was set up.
        ShadowLooper.idleMainLooper();
        return opened;
    }

    /** Fails unless each view is on screen with a size, inside its window, and a text says something. */
    static void assertShown(View... views) {
        // The next frame lays out what the last tap changed.
        ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(50));
        for (View view : views) {
            String name = view.getResources().getResourceEntryName(view.getId());
            int[] at = new int[2];
            view.getLocationInWindow(at);
            View window = view.getRootView();
            // The whole view must lie within its root view, measured in window coordinates.
            if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || at[0] < 0 || at[1] < 0
                    || at[0] + view.getWidth() > window.getWidth() || at[1] + view.getHeight() > window.getHeight()) {
                throw new AssertionError(name + " is not on screen: " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight()
                        + " in " + window.getWidth() + "x" + window.getHeight());
            }
            // An EditText may be empty; any other text view needs visible text.
            if (view instanceof TextView && !(view instanceof android.widget.EditText) && ((TextView) view).getText().toString().trim().isEmpty()) {
                throw new AssertionError(name + " says nothing");
            }
        }
    }

    /** Waits (at most twenty seconds) until the app has loaded its config. */
    static void waitForConfig() throws InterruptedException {
        // Returns after 200 steps even if the config never loaded.
        for (int i = 0; i < 200 && !MainApplication.getInstance().isLoadConfigDone(); i++) idle();
    }

    /** Opens the My ringtones tab on one of its lists (btn_download or btn_favorite) and waits for its rows. */
    static com.sollelio.tiktok.collections.adapter.RecycleViewRingtoneAdapter myRingtones(MainActivity main, int listButton) throws InterruptedException {
        main.findViewById(R.id.flooterUser).performClick();
        idle();
        main.findViewById(listButton).performClick();
        RecyclerView mine = main.findViewById(R.id.recycler_profile);
        for (int i = 0; i < 100 && (mine.getAdapter() == null || ((com.sollelio.tiktok.collections.adapter.RecycleViewRingtoneAdapter) mine.getAdapter()).getListRingtone().isEmpty()); i++) idle();
        return (com.sollelio.tiktok.collections.adapter.RecycleViewRingtoneAdapter) mine.getAdapter();
    }

    /** Lets 50 ms pass, on the main looper's clock (for its delayed posts) and for the threads. */
    static void idle() throws InterruptedException {
        ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(50));
        // The real sleep gives background threads time, since the looper clock alone does not
        // advance them.
        Thread.sleep(50);
    }

    /** The rows the lists on screen hold. */
    static int rows(View view) {
        int count = 0;
        // Hidden lists do not count, only the ones on screen.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null && view.isShown()) {
            count += ((RecyclerView) view).getAdapter().getItemCount();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) count += rows(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids not defined in resources, such as generated
                // ones; those print without a name.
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
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            line.append(" (").append(((RecyclerView) view).getAdapter().getItemCount()).append(" rows)");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
