/*
 * Starts the app the way the launcher does, through the package's launch intent, and checks that
 * the main screen it opens is myDrums and reaches RESUMED. It prints the clock text, the checked
 * mode and each pad's label and sound resource name, then plays every pad and checks the sound
 * pool recorded the play.
 */
package com.ralbedex.dMachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: opens the app the way Android does and prints what the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is found by name from the launch intent, not assumed in advance.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = controller.get();
        // Runs the UI work posted during setup before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Shows RadioIns if it is checked, otherwise RadioEdit, whether or not RadioEdit is
        // checked.
        RadioButton mode = activity.findViewById(((RadioButton) activity.findViewById(R.id.RadioIns)).isChecked() ? R.id.RadioIns : R.id.RadioEdit);
        System.out.println("Clock: " + ((TextView) activity.findViewById(R.id.VremeTxt)).getText());
        System.out.println("Mode: " + mode.getText() + (mode.isChecked() ? " (checked)" : ""));
        int[] pads = {R.id.pad1, R.id.pad2, R.id.pad3, R.id.pad4, R.id.pad5, R.id.pad6, R.id.pad7, R.id.pad8};
        for (int i = 0; i < 8; i++) {
            // The pad's sound comes from pad_sound, which maps a pad to an index into pad_sounds.
            System.out.println("Pad " + (i + 1) + ": '" + ((TextView) activity.findViewById(pads[i])).getText() + "' plays "
                    + context.getResources().getResourceEntryName(myDrums.pad_sounds[myDrums.pad_sound[i + 1]]));
        }

        assertEquals(myDrums.class, launcher);
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        // Pads are played only after the loads finish, so the pool holds the sounds.
        TestSupport.awaitLoads();
        for (int pad = 1; pad < 9; pad++) {
            // The play for pad n is checked against pad_sounds[n].
            myDrums.playSound(pad, 1f, 1f, 1f);
            assertTrue(shadowOf(myDrums.mSoundPool).wasResourcePlayed(myDrums.pad_sounds[pad]));
        }
        controller.pause().stop().destroy();
    }
}
