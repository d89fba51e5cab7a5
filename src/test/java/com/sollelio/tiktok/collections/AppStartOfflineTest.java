package com.sollelio.tiktok.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollelio.tiktok.collections.api.RingtoneRepository;
import com.sollelio.tiktok.collections.api.ServerConfig;
import com.sollelio.tiktok.collections.model.Ringtone;
import com.sollelio.tiktok.collections.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The start with no server setting: the shipped config and the bundled lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testsupport.MainApplication.class)
public class AppStartOfflineTest {
    @Test
    public void startFallsBackToTheBundledLists() throws Exception {
        MainActivity main = AppLauncher.startApp();
        // The config load must count as finished even though no server answered.
        assertTrue(MainApplication.getInstance().isLoadConfigDone());
        assertEquals("", ServerConfig.getInstance().getServer());
        assertFalse(AppSettings.getInstance().getFullData());
        List<Ringtone> top = RingtoneRepository.getTopDownRingtones();
        // These expectations follow the bundled list: four entries, with "Classic Bell" first.
        // Changing that data changes both asserts.
        assertEquals(4, top.size());
        assertEquals("Classic Bell", top.get(0).getName());
        // With no server, the home screen stays open instead of finishing.
        assertFalse(main.isFinishing());
    }
}
