/*
 * A runnable walkthrough rather than a check: it asserts nothing. It starts a BackendStub and
 * points the app at it through the lorvolia.api.base system property. It then taps agree on the
 * consent screen and prints each screen's texts. The main screen is printed only after app_prefs
 * holds lastFetchDate, so its texts include what the backend returned. The finally block stops the
 * backend even when a step throws.
 */
package com.lorvolia.app;

import android.app.Activity;

import com.lorvolia.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the app under Robolectric against the backend stand-in, launches the
 * launcher as Android does and prints what each screen shows (the consent screen, then the main screen).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub backend = new BackendStub();
        System.setProperty("lorvolia.api.base", backend.base);
        try {
            Activity privacy = Screens.launch();
            print(privacy);
            Screens.click(privacy.findViewById(R.id.btn_agree));
            Activity main = Screens.next(privacy);
            // The home tab shows what the backend sent once its answer is in.
            Screens.await(() -> main.getSharedPreferences("app_prefs", 0).contains("lastFetchDate"));
            print(main);
        } finally {
            backend.stop();
        }
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        // Each text that Screens.texts collects is printed indented under the screen's simple
        // class name.
        for (String text : Screens.texts(activity)) System.out.println("  " + text);
    }
}
