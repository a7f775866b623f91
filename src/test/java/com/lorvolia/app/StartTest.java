/*
 * Checks the launcher's first-run path. PrivacyActivity asks for consent, agreeing finishes it,
 * and MainActivity opens with its five bottom tabs. With consent recorded, a second launch
 * finishes at once and hands straight to MainActivity. The test reads that hand-off off the
 * shadow's queue of started activities.
 */
package com.lorvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherAsksConsentThenShowsTheMainScreen() throws Exception {
        Activity privacy = Screens.launch();
        assertTrue(privacy instanceof PrivacyActivity);
        privacy.findViewById(R.id.btn_agree).performClick();
        assertTrue(privacy.isFinishing());
        Activity main = Screens.next(privacy);
        assertTrue(main instanceof MainActivity);
        assertTrue(Screens.texts(main).containsAll(java.util.List.of("首页", "计划", "规则", "记录", "我的")));
        // Once agreed, the launcher goes straight on.
        Activity again = Screens.launch();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), org.robolectric.Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
