package com.sollelio.tiktok.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sollelio.tiktok.collections.settings.AppSettings;
import com.sollelio.tiktok.collections.ui.rate.RatingBar;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testsupport.StandInServer;

/**
 * The rate flow that a download starts (DetailActivity's "ShowDialogInviteReceiver" broadcast),
 * stepped through the dialogs' own views as BaseActivity.onClickPositiveButton routes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testsupport.MainApplication.class)
public class RateFlowTest {
    @ClassRule
    public static final StandInServer standIn = new StandInServer();

    /** A download, then back from the detail screen: the app broadcasts the invite, home shows it. */
    private static MainActivity afterADownload() throws Exception {
        MainActivity main = AppLauncher.startApp();
        DetailActivity detail = AppLauncher.openFirstRow(main);
        // The home screen is paused and stopped while the detail screen is in front, as on a
        // device. It is restarted and resumed after back, so it can receive the invite.
        AppLauncher.mainController.pause().stop();
        AppLauncher.download(detail, standIn.get());
        // A session where ads may show: back after a download invites to rate the app.
        AppSettings.getInstance().putSetting("count_down_session", com.sollelio.tiktok.collections.core.RingtoneCache.getSessionCount());
        detail.onBackPressed();
        AppLauncher.idle();
        AppLauncher.mainController.restart().resume();
        // Twelve idle passes let the broadcast reach home and its dialog appear.
        for (int i = 0; i < 12; i++) AppLauncher.idle();
        return main;
    }

    /**
     * Fails unless the latest dialog is open, holds the view and shows it on screen, so each step
     * acts on what the user would see.
     */
    private static View shown(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View view = dialog.findViewById(id);
        assertTrue("the dialog holds no view " + id, view != null);
        AppLauncher.assertShown(view);
        return view;
    }

    private static void rate(int stars) {
        // Nothing to submit before a star is chosen.
        assertTrue(!shown(R.id.rate_submit_button).isEnabled());
        ((RatingBar) shown(R.id.rating_bar)).getChildAt(stars - 1).performClick();
        shown(R.id.rate_submit_button).performClick();
    }

    @Test
    public void fewStarsLeadToFeedbackThenToRequestOrSearch() throws Exception {
        MainActivity main = afterADownload();
        shown(R.id.invite_create_rate_button).performClick();
        rate(3);
        // The rated flag is set as soon as the stars are submitted, before any feedback is sent.
        assertTrue(AppSettings.getInstance().getBooleanOrFalse("rate_app_key"));

        CheckBox notFound = (CheckBox) shown(R.id.check_box_reason_fourth);
        notFound.performClick();
        shown(R.id.check_box_reason_fifth).performClick();
        ((EditText) shown(R.id.extra_feedback_input)).setText("No anime songs");
        shown(R.id.tv_submit).performClick();
        // The feedback is posted asynchronously, so this waits up to 100 idle passes for the
        // server to record it.
        for (int i = 0; i < 100 && standIn.get().received("/api/feedback").isEmpty(); i++) AppLauncher.idle();
        // The server gets the reasons as the boxes name them.
        String sent = standIn.get().received("/api/feedback").get(0);
        // Compares against the box's own text, so a reworded label in the resources doesn't break
        // the check.
        assertTrue(sent, sent.contains("No anime songs") && sent.contains(notFound.getText()));

        // The user has not searched: the request-or-search popup, whose request opens the form.
        View request = shown(R.id.rate_submit_button);
        request.performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(RequestRingtoneActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void fiveStarsLeadToTheStore() throws Exception {
        MainActivity main = afterADownload();
        shown(R.id.invite_create_rate_button).performClick();
        rate(5);
        // At five stars the dialog's submit button leads on to the store.
        shown(R.id.rate_submit_button).performClick();
        Intent store = Shadows.shadowOf(main).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().contains(main.getPackageName()));
        assertTrue(AppSettings.getInstance().getBooleanOrFalse("rate_app_key"));
    }
}
