package com.sollelio.tiktok.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testsupport.StandInServer;

/** The server's config announces a newer version that must be installed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testsupport.MainApplication.class)
public class UpdatePromptTest {
    @ClassRule
    public static final StandInServer standIn = new StandInServer().announcing("23_required");

    @Test
    public void aRequiredUpdateIsPromptedAndOpensTheStorePage() throws Exception {
        MainActivity main = AppLauncher.startApp();
        // Idles up to 120 times, stopping as soon as a dialog has been shown; if none appears, the
        // lines below fail on a null prompt.
        for (int i = 0; i < 120 && ShadowDialog.getLatestDialog() == null; i++) AppLauncher.idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Required: the prompt has no cancel button.
        assertEquals(View.GONE, prompt.findViewById(R.id.dialog_cancel).getVisibility());
        // The update button is the only way out of a required prompt.
        prompt.findViewById(R.id.dialog_update).performClick();
        Intent store = Shadows.shadowOf(main).getNextStartedActivity();
        // No package is named in the remote config: the app's own store page.
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://details?id=" + main.getPackageName()));
    }
}
