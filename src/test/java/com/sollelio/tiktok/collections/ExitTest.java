/*
 * Shares one StandInServer across the class. The first test presses back on a fresh start and
 * waits for the more-apps grid and its first icon. The exitDialog helper starts, destroys and
 * restarts MainActivity so that back opens DialogExitActivity instead. The other two tests drive
 * that dialog's buttons and check what the server received and which activity was started.
 */
package com.sollelio.tiktok.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.sollelio.tiktok.collections.dialogs.DialogExitActivity;
import com.sollelio.tiktok.collections.settings.AppSettings;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testsupport.StandInServer;

/** Back on the home tab: the more-apps dialog on a first open, else the exit dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testsupport.MainApplication.class)
public class ExitTest {
    /**
     * One server for the whole class, so received requests build up across tests. The first empty
     * check in the feedback test relies on no other test here posting feedback.
     */
    @ClassRule
    public static final StandInServer standIn = new StandInServer();

    @Test
    public void backOnAFirstOpenShowsTheMoreAppsDialogWithTheirIcons() throws Exception {
        MainActivity main = AppLauncher.startApp();
        main.onBackPressed();
        GridView apps = null;
        // Polls up to 100 idles until the latest dialog holds an app_list with entries. A dialog
        // whose list is still empty keeps the loop going.
        for (int i = 0; i < 100 && (apps == null || apps.getCount() == 0); i++) {
            AppLauncher.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null) apps = dialog.findViewById(org.pelvoria.apprater.R.id.app_list);
        }
        assertNotNull(apps);
        assertEquals(4, apps.getCount());
        // Each app's icon loads from the storage the app names as the icon base.
        android.widget.ImageView icon = apps.getAdapter().getView(0, null, apps).findViewById(org.pelvoria.apprater.R.id.icon);
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) AppLauncher.idle();
        assertNotNull(icon.getDrawable());
    }

    /** The app closed once and opened again: back on home shows the exit dialog. */
    private static DialogExitActivity exitDialog() throws Exception {
        AppLauncher.startApp();
        // Destroying the first MainActivity and starting again makes this no longer a first open,
        // so back leads to the exit dialog.
        AppLauncher.mainController.pause().stop().destroy();
        MainActivity main = AppLauncher.startApp();
        main.onBackPressed();
        // opened throws unless the next started activity is a DialogExitActivity.
        DialogExitActivity exit = AppLauncher.opened(main, DialogExitActivity.class);
        AppLauncher.assertShown(exit.findViewById(R.id.description), exit.findViewById(R.id.btn_rate_no),
                exit.findViewById(R.id.btn_later_yes), exit.findViewById(R.id.btn_rate_yes));
        return exit;
    }

    @Test
    public void exitDialogSendsFeedbackButNotAnEmptyOne() throws Exception {
        DialogExitActivity exit = exitDialog();
        exit.findViewById(R.id.btn_rate_no).performClick();
        // Pressing rate-no stores the dontshowagain flag before any feedback is sent.
        assertTrue(AppSettings.getInstance().getBooleanOrFalse("dontshowagain"));
        AppLauncher.assertShown(exit.findViewById(R.id.edt_feedback), exit.findViewById(R.id.btn_cancel), exit.findViewById(R.id.btn_send));
        exit.findViewById(R.id.btn_send).performClick();
        // Sending empty text still finishes the dialog, while the next assert checks that no
        // request went out.
        assertTrue(exit.isFinishing());
        assertTrue(standIn.get().received("/api/feedback").isEmpty());

        // A new dialog built from the same intent, since the first one is already finishing.
        exit = Robolectric.buildActivity(DialogExitActivity.class, exit.getIntent()).setup().get();
        exit.findViewById(R.id.btn_rate_no).performClick();
        ((EditText) exit.findViewById(R.id.edt_feedback)).setText("Too few ringtones");
        exit.findViewById(R.id.btn_send).performClick();
        // The feedback post is asynchronous, so the test waits up to 100 idles for it to arrive.
        for (int i = 0; i < 100 && standIn.get().received("/api/feedback").isEmpty(); i++) AppLauncher.idle();
        assertEquals(1, standIn.get().received("/api/feedback").size());
        assertTrue(standIn.get().received("/api/feedback").get(0).contains("Too few ringtones"));
    }

    @Test
    public void rateYesOpensTheStorePage() throws Exception {
        DialogExitActivity exit = exitDialog();
        exit.findViewById(R.id.btn_rate_yes).performClick();
        Intent store = Shadows.shadowOf(exit).getNextStartedActivity();
        // The data string doubles as the failure message, so a wrong store link is printed.
        assertTrue(store.getDataString(), store.getDataString().contains(exit.getPackageName()));
        assertTrue(exit.isFinishing());
    }
}
