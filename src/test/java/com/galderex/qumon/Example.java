/*
 * Runs one launch of the app under Robolectric and prints what it observes. It finds the launcher
 * component through the package manager, builds that activity and takes it through setup. It then
 * calls MainActivity's static entry points in a fixed order and prints each result. The calls sit
 * between setup and the final pause, stop and destroy, so each one happens while the activity is
 * alive.
 */
package com.galderex.qumon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// The start: launches the app as its launcher entry does, then makes the calls that the native Qt side
// makes, printing what each gives back. Run it with `mvn -q test -Dtest=Example`.
@RunWith(RobolectricTestRunner.class)
public class Example
{
    @Test
    public void start() throws Exception
    {
        // The class comes from the manifest's launcher entry, not a literal. If no such entry
        // exists, this yields null and the next line throws.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galderex.qumon");
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, postCreate, resume and visible, so the window is attached
        // before any static call.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        System.out.println("started " + controller.get().getClass().getName());

        MainActivity.notifyMainActivityReady();
        // This cycle follows the ready notice, so the pause is forwarded and the shadow prints
        // appPaused(true) and then appPaused(false).
        controller.pause().resume();

        MainActivity.lockCurrentOrientation(true);
        System.out.println("locked orientation: " + MainActivity.getLockCurrentOrientation());
        MainActivity.lockCurrentOrientation(false);
        System.out.println("unlocked orientation: " + MainActivity.getLockCurrentOrientation());

        MainActivity.openHelp(100, 50, 400, 300);
        // Runs tasks queued on the main looper, so the overlay change has taken effect before the
        // message is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("help opened");
        MainActivity.closeHelp();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("help closed");

        // Without a display cutout, all four values print as zero.
        System.out.println("safe area top " + MainActivity.getSafeAreaTop() + ", left " + MainActivity.getSafeAreaLeft()
                + ", right " + MainActivity.getSafeAreaRight() + ", bottom " + MainActivity.getSafeAreaBottom());

        controller.pause().stop().destroy();
        System.out.println("destroyed");
    }
}
