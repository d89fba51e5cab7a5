/*
 * Tests the ringtone detail screen and the navigation drawer under Robolectric, with one
 * StandInServer class rule that every test shares. Each test starts the app through AppLauncher,
 * clicks views, and then calls AppLauncher.idle so the work that each click posts to the main
 * looper actually runs. Robolectric records activity starts instead of performing them. So a test
 * reads the next started Intent from the starting activity's shadow, builds that dialog activity
 * itself, and presses its buttons. Some tests write AppSettings keys, app ops or the default
 * ringtone directly, to force a branch before the user action.
 */
package com.sollelio.tiktok.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.RingtoneManager;

import androidx.fragment.app.Fragment;

import com.sollelio.tiktok.collections.model.Ringtone;

import com.sollelio.tiktok.collections.dialogs.DialogConfirmSetting;
import com.sollelio.tiktok.collections.dialogs.DialogPermissionConfirm;
import com.sollelio.tiktok.collections.dialogs.DialogSettingRingtoneSuccess;
import com.sollelio.tiktok.collections.settings.AppSettings;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import testsupport.StandInServer;

/** What a user does with a ringtone on its detail screen: download, set, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testsupport.MainApplication.class)
public class RingtoneActionsTest {
    /**
     * As a JUnit class rule, the server is set up once before the first test of the class and torn
     * down after the last, so all tests here talk to the same instance.
     */
    @ClassRule
    public static final StandInServer standIn = new StandInServer();

    /**
     * Hands the shared server to AppLauncher, which drives the whole download flow on the given
     * detail screen.
     */
    private static void download(DetailActivity detail) throws Exception {
        AppLauncher.download(detail, standIn.get());
    }

    @Test
    public void downloadGoesOnWhenTheRewardHasNoAdAndSavesTheFile() throws Exception {
        MainActivity main = AppLauncher.startApp();
        DetailActivity detail = AppLauncher.openFirstRow(main);
        // The name says the reward step finds no ad to show, yet the download still goes ahead,
        // and that is the path these assertions check.
        download(detail);
        // The server counts the download; the file is saved and listed in My downloads.
        assertEquals(java.util.Collections.singletonList("101"), standIn.get().received("/api/download"));
        // The downloads are stored as JSON strings in the cached_data_down string set and decoded
        // here with Gson. This test downloads only one ringtone, so the first element is that one.
        // A set has no order, so with several entries this pick would be arbitrary.
        Ringtone saved = new com.google.gson.Gson().fromJson(AppSettings.getInstance().getStringSet("cached_data_down").iterator().next(), Ringtone.class);
        assertTrue(new java.io.File(saved.getFile()).length() > 0);
        // Finishing the detail screen returns to main, from which the My downloads list is opened
        // through the btn_download item.
        detail.finish();
        assertEquals("Dance Beat", AppLauncher.myRingtones(main, R.id.btn_download).getListRingtone().get(0).getName());
    }

    /** What the user chose for the app on the system's "modify system settings" screen. */
    private static void writeSettings(DetailActivity detail, int mode) {
        // Robolectric's AppOps shadow stores a mode per operation, uid and package, and the app
        // reads the "modify system settings" choice through this operation.
        Shadows.shadowOf(detail.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), detail.getPackageName(), mode);
    }

    /**
     * The same settings button is pressed twice, first before the download and then after it,
     * because the set-as panel only opens once a file exists.
     */
    @Test
    public void setAsRingtoneAsksToConfirmThenForWriteSettingsThenSetsTheDefault() throws Exception {
        DetailActivity detail = AppLauncher.openFirstRow(AppLauncher.startApp());
        // Not downloaded yet: the set-as panel stays shut and the user is told to download first.
        detail.findViewById(R.id.ivSetting).performClick();
        AppLauncher.idle();
        // isShown is false while the view or any parent is hidden, so the panel's first option not
        // showing means the panel stayed shut.
        assertTrue(!detail.findViewById(R.id.ivRingtone).isShown());
        assertEquals(detail.getString(R.string.msg_press_download_from_list_ring), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        download(detail);
        // With the operation ignored, the app sees the permission as missing, so confirming the
        // choice leads to the permission explanation instead of setting the ringtone at once.
        writeSettings(detail, android.app.AppOpsManager.MODE_IGNORED);
        detail.findViewById(R.id.ivSetting).performClick();
        AppLauncher.idle();
        AppLauncher.assertShown(detail.findViewById(R.id.ivRingtone), detail.findViewById(R.id.ivNotification),
                detail.findViewById(R.id.ivAlarm), detail.findViewById(R.id.ivContactRingtone));
        detail.findViewById(R.id.ivRingtone).performClick();
        DialogConfirmSetting confirm = AppLauncher.opened(detail, DialogConfirmSetting.class);
        AppLauncher.assertShown(confirm.findViewById(R.id.tv_second_des), confirm.findViewById(R.id.btn_no), confirm.findViewById(R.id.btn_yes));
        confirm.findViewById(R.id.btn_yes).performClick();
        AppLauncher.idle();
        // getNextStartedActivity removes the Intent it returns from the recorded queue, so each
        // later call reads the next start.
        Intent permission = Shadows.shadowOf(detail).getNextStartedActivity();
        // WRITE_SETTINGS is missing: the app explains, then opens the system screen for it.
        assertEquals(DialogPermissionConfirm.class.getName(), permission.getComponent().getClassName());
        // The explanation dialog is built from the recorded Intent. Its yes button leads to a
        // start that is recorded on detail, not on the dialog, so detail opens the system screen.
        Robolectric.buildActivity(DialogPermissionConfirm.class, permission).setup().get().findViewById(R.id.btn_yes).performClick();
        AppLauncher.idle();
        Intent settings = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // The user allows "modify system settings" on the screen the app opens.
        writeSettings(detail, android.app.AppOpsManager.MODE_ALLOWED);
        // Pausing and stopping detail, then restarting it around receiveResult, copies what
        // happens when the user leaves for the system screen and returns. Work done on the result
        // or on resume therefore sees the allowed mode.
        AppLauncher.detailController.pause().stop();
        Shadows.shadowOf(detail).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        AppLauncher.detailController.restart().resume();
        AppLauncher.idle();
        Intent success = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(DialogSettingRingtoneSuccess.class.getName(), success.getComponent().getClassName());
        // The default ringtone URI now names a media row. Its display name is built as name,
        // underscore, id and ".mp3": "Dance Beat" and "101" give "Dance Beat_101.mp3".
        android.net.Uri set = RingtoneManager.getActualDefaultRingtoneUri(detail, RingtoneManager.TYPE_RINGTONE);
        // try-with-resources closes the cursor even when an assertion inside fails.
        try (android.database.Cursor row = detail.getContentResolver().query(set, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Dance Beat_101.mp3", row.getString(row.getColumnIndexOrThrow(android.provider.MediaStore.MediaColumns.DISPLAY_NAME)));
        }
    }

    @Test
    public void contactRingtoneAsksForContactsThenSetsThePickedContactsRingtone() throws Exception {
        DetailActivity detail = AppLauncher.openFirstRow(AppLauncher.startApp());
        download(detail);
        detail.findViewById(R.id.ivSetting).performClick();
        detail.findViewById(R.id.ivContactRingtone).performClick();
        // Here the confirm dialog is taken straight from detail's next recorded start, and its yes
        // button is pressed without first checking that its views are shown.
        Robolectric.buildActivity(DialogConfirmSetting.class, Shadows.shadowOf(detail).getNextStartedActivity()).setup().get()
                .findViewById(R.id.btn_yes).performClick();
        AppLauncher.idle();
        Intent permission = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(com.sollelio.tiktok.collections.dialogs.DialogContactPermissionConfirm.class.getName(), permission.getComponent().getClassName());
        Robolectric.buildActivity(com.sollelio.tiktok.collections.dialogs.DialogContactPermissionConfirm.class, permission).setup().get()
                .findViewById(R.id.btn_yes).performClick();
        AppLauncher.idle();
        // The request carries the request code and the permission list that the callback below
        // must be given back.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = Shadows.shadowOf(detail).getLastRequestedPermission();
        // The user allows the contact permissions the app asks for.
        Shadows.shadowOf(detail.getApplication()).grantPermissions(request.requestedPermissions);
        // PERMISSION_GRANTED is 0, and the array has two entries, one for each permission the app
        // is expected to request.
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        Intent pick = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A contact URI for contact id 7, which the pick result returns as the user's choice.
        android.net.Uri contact = android.net.Uri.withAppendedPath(android.provider.ContactsContract.Contacts.CONTENT_URI, "7");
        Shadows.shadowOf(detail).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(contact));
        AppLauncher.idle();
        assertEquals(DialogSettingRingtoneSuccess.class.getName(), Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The content resolver shadow records updates instead of applying them. The first recorded
        // update is the write of the contact's ringtone: the contact URI, with CUSTOM_RINGTONE
        // pointing into the media store.
        org.robolectric.shadows.ShadowContentResolver.UpdateStatement update = Shadows.shadowOf(detail.getContentResolver()).getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        assertTrue(update.getContentValues().getAsString(android.provider.ContactsContract.Data.CUSTOM_RINGTONE).startsWith("content://media/"));
    }

    @Test
    public void deleteAskedAndConfirmedRemovesTheDownload() throws Exception {
        DetailActivity detail = AppLauncher.openFirstRow(AppLauncher.startApp());
        download(detail);
        // The path is read before the delete, because the cache entry that holds it is removed by
        // the delete.
        java.io.File file = new java.io.File(com.sollelio.tiktok.collections.core.RingtoneCache.getDownloadedRingtones().get(0).getFile());
        // On a downloaded ringtone, this top button asks whether to delete it, through an
        // AlertDialog.
        detail.findViewById(R.id.imgDownloadTop).performClick();
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
        // Confirming the delete closes the detail screen, removes the file, and empties the cache
        // list.
        assertTrue(detail.isFinishing());
        assertTrue(!file.exists());
        assertTrue(com.sollelio.tiktok.collections.core.RingtoneCache.getDownloadedRingtones().isEmpty());
    }

    /** Opens the navigation drawer and taps one of its items. */
    private static Intent tapInDrawer(MainActivity main, int id) {
        ((androidx.drawerlayout.widget.DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START, false);
        // The drawer opens without animation, and idling lays out its items, so the visibility
        // check below sees them.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        AppLauncher.assertShown(main.findViewById(id));
        main.findViewById(id).performClick();
        // This returns the start recorded on main for the tapped item, which may be a chooser or a
        // sign-in screen rather than one of the app's own activities.
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void resetFromTheDrawerRestoresTheRingtoneOfTheFirstLaunch() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // This device ringtone is set before the app starts, so the first launch records it as the
        // one to restore.
        android.net.Uri device = android.net.Uri.parse("content://media/internal/audio/media/5");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, device);
        MainActivity main = AppLauncher.startApp();
        // Changing the default after launch gives reset something to undo: it must go back from
        // media/9 to media/5.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, android.net.Uri.parse("content://media/external/audio/media/9"));

        Intent confirm = tapInDrawer(main, R.id.llReset);
        Robolectric.buildActivity(com.sollelio.tiktok.collections.dialogs.DialogConfirmResetRingtone.class, confirm).setup().get()
                .findViewById(R.id.btn_yes).performClick();
        AppLauncher.idle();
        assertEquals(device, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void drawerOpensThePolicyAndFaqScreensMailsTheDeveloperAndSignsIn() throws Exception {
        MainActivity main = AppLauncher.startApp();
        Intent policy = tapInDrawer(main, R.id.tvPolicy);
        // The policy and FAQ items both open PolicyActivity and differ only in the Intent they
        // pass, which decides the title and text shown.
        PolicyActivity screen = Robolectric.buildActivity(PolicyActivity.class, policy).setup().get();
        assertTrue(((android.widget.TextView) screen.findViewById(R.id.policyText)).getText().toString().startsWith("Privacy policy"));
        Intent faq = tapInDrawer(main, R.id.tvFaqs);
        screen = Robolectric.buildActivity(PolicyActivity.class, faq).setup().get();
        assertEquals(main.getString(R.string.txt_faqs), ((android.widget.TextView) screen.findViewById(R.id.titleActivity)).getText().toString());

        Intent chooser = tapInDrawer(main, R.id.llWrite);
        // The mail item starts a chooser, and the actual ACTION_SEND Intent sits inside it as
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Sign in: Google's sign-in screen opens.
        Intent signIn = tapInDrawer(main, R.id.tvLogin);
        // The Intent's string form is the failure message, so a wrong target shows what was
        // started instead.
        assertTrue(String.valueOf(signIn), signIn.getComponent().getClassName().endsWith("SignInHubActivity"));
    }

    @Test
    public void afterADownloadBackInvitesToTheCutterAppAndOpensItsStorePage() throws Exception {
        MainActivity main = AppLauncher.startApp();
        DetailActivity detail = AppLauncher.openFirstRow(main);
        download(detail);
        // A session where ads may show; the user has rated the app already, so the invite comes in
        // place of the rating.
        AppSettings.getInstance().putSetting("count_down_session", com.sollelio.tiktok.collections.core.RingtoneCache.getSessionCount());
        // Both settings are written after the download and before back is pressed, so the back
        // handler reads them when it decides what to offer.
        AppSettings.getInstance().putSetting("rate_app_key", true);
        detail.onBackPressed();
        Intent invite = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(com.sollelio.tiktok.collections.dialogs.DialogConfirmInviteAppCut.class.getName(), invite.getComponent().getClassName());
        Robolectric.buildActivity(com.sollelio.tiktok.collections.dialogs.DialogConfirmInviteAppCut.class, invite).setup().get()
                .findViewById(R.id.btn_yes).performClick();
        AppLauncher.idle();
        // The store page is started from main, not from the invite dialog or from detail.
        Intent store = Shadows.shadowOf(main).getNextStartedActivity();
        // The URL must name the cutter app's package and continue with further query parameters
        // after the "&".
        assertTrue(store.getDataString(), store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.techpro.cutringtone&"));
    }

    @Test
    public void downloadPastTheDaysLimitShowsTheLimitDialogInstead() throws Exception {
        DetailActivity detail = AppLauncher.openFirstRow(AppLauncher.startApp());
        // The day's count is set to the configured limit, which defaults to 50 when no config is
        // stored. With a limit of 50 and a count of 50, the next tap is one over the limit.
        AppSettings.getInstance().putSetting("count_down_day", AppSettings.getInstance().getInt("count_down_day_config", 50));
        detail.findViewById(R.id.ivDownload).performClick();
        AppLauncher.idle();
        Intent limit = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(com.sollelio.tiktok.collections.dialogs.DialogWarnDownloadLimited.class.getName(), limit.getComponent().getClassName());
        // No download starts: no purchase-or-reward offer; the dialog closes on its button.
        for (Fragment shown : detail.getSupportFragmentManager().getFragments()) {
            // No PurchaseVipDialog fragment may be attached, because the limit dialog replaces the
            // purchase-or-reward offer.
            assertTrue(!(shown instanceof com.tp.inappbilling.ui.PurchaseVipDialog));
        }
        android.app.Activity dialog = Robolectric.buildActivity(com.sollelio.tiktok.collections.dialogs.DialogWarnDownloadLimited.class, limit).setup().get();
        // cancel_action is the limit dialog's only exit, and pressing it must finish the dialog
        // activity.
        dialog.findViewById(R.id.cancel_action).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void theUnlockAndQuestionDialogsAnswerOnceWhenRefused() throws Exception {
        java.util.List<Intent> answers = new java.util.ArrayList<>();
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Each "UnlockItem" broadcast the dialogs send is collected. The receiver is not exported,
        // so only broadcasts from inside the app reach it.
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                answers.add(intent);
            }
        }, new android.content.IntentFilter("UnlockItem"), android.content.Context.RECEIVER_NOT_EXPORTED);
        // Both dialog types follow the same rule, but their refuse buttons have different ids,
        // which is why the id is chosen per type below.
        for (Class<? extends android.app.Activity> type : java.util.Arrays.asList(com.sollelio.tiktok.collections.dialogs.DialogUnlockItem.class, com.sollelio.tiktok.collections.dialogs.DialogRingtoneQuestion.class)) {
            answers.clear();
            org.robolectric.android.controller.ActivityController<? extends android.app.Activity> dialog = Robolectric.buildActivity(type).setup();
            dialog.get().findViewById(type == com.sollelio.tiktok.collections.dialogs.DialogUnlockItem.class ? R.id.button_no : R.id.btn_no).performClick();
            // Destroying the dialog after the refusal checks that tearing it down does not send a
            // second answer.
            dialog.pause().stop().destroy();
            // Idling delivers the queued broadcasts before they are counted.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            assertEquals(type.getSimpleName(), 1, answers.size());
            // The extra defaults to true here, so the check passes only if the dialog explicitly
            // sent false.
            assertTrue(!answers.get(0).getBooleanExtra("isApproved", true));
        }
    }
}
