/*
 * Checks that a second save of recommend packages with the same version changes nothing. Both the
 * first save's frequent list, in its order, and its other list must survive a later save of
 * version 5 with a different list.
 */
package com.robot.main.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RecommendDaoTest {

    @Test
    public void aSecondSaveOfTheSameVersionChangesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        RecommendDao.saveRecommendPackages(app, Arrays.asList("com.whatsapp", "com.facebook.katana"),
                Collections.singletonList("com.instagram.android"), 5);
        // The version is the same (5), with a different list and a null other list; neither may
        // replace what was saved.
        RecommendDao.saveRecommendPackages(app, Collections.singletonList("com.other"), null, 5);

        assertEquals(Arrays.asList("com.whatsapp", "com.facebook.katana"),
                Arrays.asList(RecommendDao.loadRecommendPackages(app, "freq").keySet().toArray()));
        // The other list is looked up under "other", separate from the "freq" list checked above.
        assertEquals(Collections.singleton("com.instagram.android"), RecommendDao.loadRecommendPackages(app, "other").keySet());
    }
}
