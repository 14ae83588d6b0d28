/*
 * Checks the two picker screens opened from the main screen: the instrument bank picker and the
 * effects picker. Both tests use the main screen and its controller from MainScreenCase, open the
 * picker over it, then resume the main screen and play a pad through the shadowed sound pool.
 */
package com.ralbedex.dMachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RadioButton;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

public class PickersTest extends MainScreenCase {

    /**
     * effect2 is static, so it is cleared before the shared teardown to keep a chosen effect from
     * carrying into other tests.
     */
    @After
    @Override
    public void close() {
        myDrums.effect2 = 0;
        super.close();
    }

    @Test
    public void pickedBankIsShownCheckedAndPlays() throws Exception {
        main.findViewById(R.id.RadioIns).performClick();
        Activity picker = TestSupport.openOver(controller, myInstruments.class).get();
        picker.findViewById(R.id.RadioButtonI12).performClick();
        assertTrue(picker.isFinishing());
        controller.resume();
        // Choosing a bank queues sound loads, so they must finish before a pad is played.
        TestSupport.awaitLoads();

        main.findViewById(R.id.RadioIns).performClick();
        picker = TestSupport.openOver(controller, myInstruments.class).get();
        assertTrue(((RadioButton) picker.findViewById(R.id.RadioButtonI12)).isChecked());
        assertFalse(((RadioButton) picker.findViewById(R.id.RadioButtonI11)).isChecked());

        TestSupport.touchPad(main, 5, true);
        // With bank I12 chosen, pad 5 plays acu2kick.
        assertTrue(shadowOf(myDrums.mSoundPool).wasResourcePlayed(R.raw.acu2kick));
    }

    @Test
    public void echoFollowsTheHit() throws Exception {
        main.findViewById(R.id.Logo).performClick();
        Activity effects = TestSupport.openOver(controller, myEffects.class).get();
        effects.findViewById(R.id.RadioButtonE11).performClick();
        assertEquals(R.drawable.effect_wire_1_3, shadowOf(effects.findViewById(R.id.linearLayout3).getBackground()).getCreatedFromResId());
        controller.resume();

        ShadowSoundPool pool = shadowOf(myDrums.mSoundPool);
        TestSupport.touchPad(main, 1, true);
        // Advances the main looper's clock by 200 ms so the delayed repeats posted after the hit
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        List<ShadowSoundPool.Playback> played = pool.getResourcePlaybacks(R.raw.r808crash);
        // The crash plays three times, with priority falling 1000, 100, 0 from the hit to its
        // repeats.
        assertEquals(3, played.size());
        assertEquals(1000, played.get(0).priority);
        assertEquals(100, played.get(1).priority);
        assertEquals(0, played.get(2).priority);
    }
}
