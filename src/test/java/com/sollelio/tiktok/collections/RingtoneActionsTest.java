package com.sollelio.tiktok.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.RingtoneManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sollelio.tiktok.collections.adapter.RecycleViewRingtoneAdapter;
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
    @ClassRule
    public static final StandInServer standIn = new StandInServer();

    /** Taps download on the detail screen and takes the reward offer, which has no ad. */
    private static void download(DetailActivity detail) throws Exception {
        int before = standIn.get().received("/api/download").size();
        detail.findViewById(R.id.ivDownload).performClick();
        AppLauncher.idle();
        Fragment dialog = null;
        for (int i = 0; i < 40 && dialog == null; i++) {
            AppLauncher.idle();
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.tp.inappbilling.ui.PurchaseVipDialog) dialog = f;
            }
        }
        // The unpaid user is offered a purchase or a rewarded ad; the ad has no fill.
        dialog.getView().findViewById(R.id.btnReward).performClick();
        for (int i = 0; i < 100 && standIn.get().received("/api/download").size() == before; i++) AppLauncher.idle();
    }

    @Test
    public void downloadGoesOnWhenTheRewardHasNoAdAndSavesTheFile() throws Exception {
        MainActivity main = AppLauncher.startApp();
        DetailActivity detail = AppLauncher.openFirstRow(main);
        download(detail);
        // The server counts the download; the file is saved and listed in My downloads.
        assertEquals(java.util.Collections.singletonList("101"), standIn.get().received("/api/download"));
        Ringtone saved = new com.google.gson.Gson().fromJson(AppSettings.getInstance().getStringSet("cached_data_down").iterator().next(), Ringtone.class);
        assertTrue(new java.io.File(saved.getFile()).length() > 0);
        detail.finish();
        main.findViewById(R.id.flooterUser).performClick();
        AppLauncher.idle();
        main.findViewById(R.id.btn_download).performClick();
        RecyclerView mine = main.findViewById(R.id.recycler_profile);
        for (int i = 0; i < 100 && (mine.getAdapter() == null || ((RecycleViewRingtoneAdapter) mine.getAdapter()).getListRingtone().isEmpty()); i++) AppLauncher.idle();
        assertEquals("Dance Beat", ((RecycleViewRingtoneAdapter) mine.getAdapter()).getListRingtone().get(0).getName());
    }

    /** What the user chose for the app on the system's "modify system settings" screen. */
    private static void writeSettings(DetailActivity detail, int mode) {
        Shadows.shadowOf(detail.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), detail.getPackageName(), mode);
    }

    @Test
    public void setAsRingtoneAsksToConfirmThenForWriteSettingsThenSetsTheDefault() throws Exception {
        DetailActivity detail = AppLauncher.openFirstRow(AppLauncher.startApp());
        download(detail);
        writeSettings(detail, android.app.AppOpsManager.MODE_IGNORED);
        detail.findViewById(R.id.ivSetting).performClick();
        detail.findViewById(R.id.ivRingtone).performClick();
        Intent confirm = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(DialogConfirmSetting.class.getName(), confirm.getComponent().getClassName());
        Robolectric.buildActivity(DialogConfirmSetting.class, confirm).setup().get().findViewById(R.id.btn_yes).performClick();
        AppLauncher.idle();
        Intent permission = Shadows.shadowOf(detail).getNextStartedActivity();
        // WRITE_SETTINGS is missing: the app explains, then opens the system screen for it.
        assertEquals(DialogPermissionConfirm.class.getName(), permission.getComponent().getClassName());
        Robolectric.buildActivity(DialogPermissionConfirm.class, permission).setup().get().findViewById(R.id.btn_yes).performClick();
        AppLauncher.idle();
        Intent settings = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // The user allows "modify system settings" on the screen the app opens.
        writeSettings(detail, android.app.AppOpsManager.MODE_ALLOWED);
        AppLauncher.detailController.pause().stop();
        Shadows.shadowOf(detail).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        AppLauncher.detailController.restart().resume();
        AppLauncher.idle();
        Intent success = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(DialogSettingRingtoneSuccess.class.getName(), success.getComponent().getClassName());
        android.net.Uri set = RingtoneManager.getActualDefaultRingtoneUri(detail, RingtoneManager.TYPE_RINGTONE);
        try (android.database.Cursor row = detail.getContentResolver().query(set, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Dance Beat_101.mp3", row.getString(row.getColumnIndexOrThrow(android.provider.MediaStore.MediaColumns.DISPLAY_NAME)));
        }
    }
}
