/*
 * Helpers start activities through Robolectric controllers the way the system would, with the
 * lifecycle and a main-looper idle. They also tap views past the app's click throttle and poll the
 * main looper while network replies arrive on other threads. The remaining helpers log in through
 * the auth screen and gather the visible texts of a screen. click and await are how the tests let
 * the main thread run; await gives up after about ten seconds.
 */
package com.lorvolia.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.os.Looper;
import android.widget.EditText;

import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.stub.BackendStub;

import org.robolectric.shadows.ShadowSystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts activities as Android does and reads what a screen shows. */
public final class Screens {

    /** The launcher activity, resolved from the manifest the way the home screen does it. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lorvolia.app");
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        // The intent must name its component explicitly; the class is loaded by that name.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        // As Android, only what did not finish in onCreate is started and resumed.
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        Activity activity = controller.get();
        // Runs the work posted during the lifecycle, so the returned activity has already handled
        // it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The activity the given one started last, started in its turn, or null. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Takes the intent out of the from activity's started list, so it is returned only once.
        return intent == null ? null : start(intent);
    }

    /** Starts the backend stand-in and points the app at it (the app's one setting). */
    public static BackendStub backend() throws Exception {
        BackendStub backend = new BackendStub();
        // Set as a system property before any activity is built, so the app uses this backend's
        // base.
        System.setProperty("lorvolia.api.base", backend.base);
        return backend;
    }

    /** A user's tap, later than the app's 500 ms rapid-click guard; then the main thread runs. */
    public static void click(View view) {
        // Zeroing the shared last-click time and moving the clock 600 ms puts every tap past the
        // 500 ms guard, even several taps in a row.
        GuardAppUtils.lastClickTime = 0;
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        view.performClick();
        // Idling runs what the click posted, so dialogs, toasts and started activities are visible
        // to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds (network answers arrive on other threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms each, about ten seconds. Each round idles the main looper so
        // callbacks posted from network threads can run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after the loop, so work posted in the last round runs before the final
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }

    /** Logs in through the login screen with an e-mail code read from the stand-in's mailbox. */
    public static AuthActivity login(BackendStub backend, String email) throws Exception {
        AuthActivity auth = (AuthActivity) start(new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class));
        // Switches the screen to code login and sends a code, then waits until the backend has
        // recorded it. It enters the code, checks the agreement, submits and waits for the screen
        // to finish.
        click(auth.modeSwitchView);
        auth.accountInput.setText(email);
        click(auth.sendCodeView);
        await(() -> backend.sentCodes.containsKey(email));
        auth.codeInput.setText(backend.sentCodes.get(email));
        auth.agreeCheckBox.setChecked(true);
        click(auth.submitButton);
        await(auth::isFinishing);
        return auth;
    }

    /** The texts of the visible text views of the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    static void collect(View view, List<String> out) {
        // A view that is not visible is skipped along with all its children. Texts are gathered
        // depth-first, and empty ones are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
