package com.sollelio.tiktok.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollelio.tiktok.collections.model.Collection;
import com.sollelio.tiktok.collections.model.Ringtone;
import com.sollelio.tiktok.collections.model.RingtoneToCut;
import com.sollelio.tiktok.collections.core.RingtonePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

/** The rules the lists rest on: when two items are the same one, and how many pages a list has. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModelRulesTest {
    @Test
    public void itemsAreTheSameOnlyByWhatTheyShare() {
        // Two local ringtones with no id are two ringtones.
        assertFalse(new Ringtone("One", "files/one.wav").equals(new Ringtone("Two", "files/two.wav")));
        // The same id makes them one ringtone, even with different file paths.
        assertTrue(Ringtone.newRingtone("7", "One", "files/one.wav").equals(Ringtone.newRingtone("7", "One", "files/one-copy.wav")));
        // Collections equal by id alone are one collection in a set.
        Set<Collection> collections = new HashSet<>();
        collections.add(new Collection().setId("c1").setHashtag("funny"));
        // HashSet.add keeps the first element and ignores an equal one, so "funny" stays and the
        // size is 1.
        collections.add(new Collection().setId("c1").setHashtag("fun"));
        assertEquals(1, collections.size());
        // A ringtone to cut with no url is compared by its id.
        assertTrue(new RingtoneToCut("5", "A", null).equals(new RingtoneToCut("5", "A", "files/a.wav")));
    }

    @Test
    public void aPageListFilledOneByOneCountsItsLastPartPage() {
        // pageSize is static and shared across tests, so the test sets it to keep the count from
        // depending on test order.
        com.sollelio.tiktok.collections.core.RingtoneCache.pageSize = 20;
        RingtonePage<Ringtone> page = new RingtonePage<>(null);
        for (int i = 0; i < 45; i++) page.add(Ringtone.newRingtone(String.valueOf(i), "R" + i, "files/" + i + ".wav"));
        // 45 items at 20 to a page fill pages of 20, 20 and 5; the partial last page counts,
        // giving 3.
        assertEquals(3, page.getPageCount());
    }
}
