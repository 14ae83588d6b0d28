package com.ralbedex.dMachine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

/** Issue 7: the step sequencer, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SequencerTest {

    @Test
    public void cellsPlayAtStepTimesAndBecomeTheTrack() throws Exception {
        // sequence is static; it is cleared so only the cells this test sets are counted.
        for (int[] row : myDrums.sequence) Arrays.fill(row, 0);
        myDrums.last_pat = 0;
        myDrums.dialog_text = "";
        ActivityController<myDrums> main = Robolectric.buildActivity(myDrums.class).setup();
        TestSupport.awaitLoads();
        myDrums.pad_text[1] = "Crash";
        ActivityController<mySequencer> seq = open(main);
        mySequencer s = seq.get();
        assertEquals("Crash", s.<TextView>findViewById(R.id.text_seq1).getText().toString());

        // Typed tempo 130: a step is (long) (15000 / 130) = 115 ms. The last-pattern box ends the track after pattern 1.
        s.findViewById(R.id.bpm_display).performClick();
        type("130");
        assertEquals(130, myDrums.bpm);
        // 15000 / 130 = 115.38, cut to 115 ms per step.
        long tick = 115;
        s.findViewById(R.id.last_pattern_box).performClick();
        assertEquals(1, myDrums.last_pat);

        // Pad 1 step 1 soft (one tap), pad 3 step 5 loud (two taps).
        View soft = s.getWindow().getDecorView().findViewWithTag("101"), loud = s.getWindow().getDecorView().findViewWithTag("305");
        soft.performClick();
        loud.performClick();
        loud.performClick();
        // Grid index is 16 * pattern + step: pattern 1 step 1 is 17, step 5 is 21. One tap stores
        // 1 (soft), two taps store 2 (loud).
        assertEquals(1, myDrums.sequence[1][17]);
        assertEquals(2, myDrums.sequence[3][21]);

        // Play the pattern: pad 3 sounds four steps after pad 1, pad 1 at half volume.
        ShadowSoundPool pool = shadowOf(myDrums.mSoundPool);
        pool.clearPlayed();
        button(s, "Play").performClick();
        // Pad 3 sounds 4 * 115 = 460 ms after pad 1.
        assertGap(pool, 4 * tick, 0.5f, 1f);
        button(s, "Stop").performClick();

        // Play again at once, while the stopped loop still waits out step 5: pad 1 comes round
        // after the 11 steps left, and not twice as fast.
        pool.clearPlayed();
        long restart = System.currentTimeMillis();
        button(s, "Play").performClick();
        while (!pool.wasResourcePlayed(myDrums.pad_sounds[myDrums.pad_sound[1]]) && System.currentTimeMillis() < restart + 5000) Thread.sleep(2);
        // Steps 6 to 16 are 11 steps: 11 * 115 = 1265 ms, with 150 ms of slack. A shorter wait
        // means two loops are running.
        assertTrue("pad 1 again after " + (System.currentTimeMillis() - restart) + " ms", System.currentTimeMillis() - restart > 11 * tick - 150);
        button(s, "Stop").performClick();

        // Use: a press per cell, pattern 1 step 1 at 1 ms, step 5 four ticks later, each released a tick later.
        // Pattern 2's first step lies past the last pattern and stays out of the track.
        myDrums.sequence[2][33] = 2;
        button(s, "Use").performClick();
        assertTrue(s.isFinishing());
        // Presses at 1 and 1 + 4 * 115 = 461 ms, releases one step after each; 1 + 16 * 115 = 1841
        // ms closes the pattern, and 0 ends the list.
        assertArrayEquals(new long[] {1, 1, 1 + tick, 1 + 4 * tick, 1 + 5 * tick, 1 + 16 * tick, 0}, Arrays.copyOf(myDrums.Track_Time, 7));
        // The first entry equals the typed tempo; entries 1 and 3 equal the grid indices of the
        // two cells (17, 21).
        assertArrayEquals(new long[] {130, 17, 1, 21, 1, 0}, Arrays.copyOf(myDrums.Track_TimeOff, 6));
        assertArrayEquals(new float[] {myDrums.Note_Backup[1], myDrums.Note_Backup[1], myDrums.Note_Backup[3], myDrums.Note_Backup[3]},
                Arrays.copyOfRange(myDrums.Track_Note, 1, 5), 0f);
        // A soft cell plays at half volume, a loud one at full.
        assertEquals(0.5f, myDrums.Track_Volume[1], 0f);
        assertEquals(1f, myDrums.Track_Volume[3], 0f);
        seq.pause().stop().destroy();
        main.resume();
        TestSupport.idle();

        // The main screen's play button plays the track with the same spacing (master volume 0.9).
        pool = shadowOf(myDrums.mSoundPool);
        pool.clearPlayed();
        View play = main.get().findViewById(R.id.Button_Play);
        play.performClick();
        // The track is scaled by master volume 0.9: 0.5 * 0.9 = 0.45 for pad 1, 0.9 for pad 3.
        assertGap(pool, 4 * tick, 0.45f, 0.9f);
        play.performClick();

        // Reopening the sequencer fills the grid from the track.
        for (int[] row : myDrums.sequence) Arrays.fill(row, 0);
        seq = open(main);
        // Soft cells are drawn with btnl, loud ones with btnh.
        assertEquals(R.drawable.btnl, shadowOf(((ImageView) seq.get().findViewById(R.id.seq1_1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btnh, shadowOf(((ImageView) seq.get().findViewById(R.id.seq3_5)).getDrawable()).getCreatedFromResId());
        seq.pause().stop().destroy();
        main.resume().pause().stop().destroy();

        // Statics are put back to their start values: an empty grid and track, no last pattern,
        // tempo 120.
        for (int[] row : myDrums.sequence) Arrays.fill(row, 0);
        Arrays.fill(myDrums.Track_Time, 0L);
        Arrays.fill(myDrums.Track_TimeOff, 0L);
        Arrays.fill(myDrums.Track_Note, 0f);
        Arrays.fill(myDrums.Track_Volume, 0f);
        myDrums.last_pat = 0;
        myDrums.bpm = 120;
        myDrums.pad_text[1] = "";
    }

    @Test
    public void tempoAndPatternStayInRange() throws Exception {
        myDrums.dialog_text = "";
        ActivityController<myDrums> main = Robolectric.buildActivity(myDrums.class).setup();
        TestSupport.awaitLoads();
        ActivityController<mySequencer> seq = open(main);
        mySequencer s = seq.get();
        TextView bpm = s.findViewById(R.id.bpm_display), pattern = s.findViewById(R.id.pat_display);
        bpm.performClick();
        type("300");
        // Tempo is held to 30..250: typing 300 and then stepping up still shows 250.
        s.bpm_up(null);
        assertEquals("250", bpm.getText().toString());
        bpm.performClick();
        type("10");
        s.bpm_down(null);
        assertEquals("30", bpm.getText().toString());
        bpm.performClick();
        type("fast");
        // After input that is not a number, the tempo reads 120.
        assertEquals(120, myDrums.bpm);
        pattern.performClick();
        type("150");
        // Pattern number is held to 1..99.
        s.pat_up(null);
        assertEquals("99", pattern.getText().toString());
        pattern.performClick();
        type("0");
        s.pat_down(null);
        assertEquals("1", pattern.getText().toString());
        // Removing a pattern while no last pattern is set keeps the whole grid in use.
        myDrums.last_pat = 0;
        s.menu(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_menu_remove).performClick();
        assertEquals(0, myDrums.last_pat);
        seq.pause().stop().destroy();
        main.resume().pause().stop().destroy();
    }

    /** Polls the pool until pads 1 and 3 have both sounded; checks their spacing (loosely) and volumes. */
    private static void assertGap(ShadowSoundPool pool, long expected, float volume1, float volume3) throws InterruptedException {
        // Resource ids of the sounds pads 1 and 3 are set to play.
        int first = myDrums.pad_sounds[myDrums.pad_sound[1]], second = myDrums.pad_sounds[myDrums.pad_sound[3]];
        long t1 = 0, t3 = 0, end = System.currentTimeMillis() + 5000;
        // Each time is taken when the poll first sees the play, so it can trail the real play by a
        // poll.
        while ((t1 == 0 || t3 == 0) && System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            if (t1 == 0 && pool.wasResourcePlayed(first)) t1 = now;
            if (t3 == 0 && pool.wasResourcePlayed(second)) t3 = now;
            Thread.sleep(2);
        }
        assertTrue("both pads played", t1 > 0 && t3 > 0);
        // The window is loose (-100 / +300 ms) because it is measured by wall-clock polling of a
        // separate playback thread.
        assertTrue("pad 3 " + (t3 - t1) + " ms after pad 1", t3 - t1 > expected - 100 && t3 - t1 < expected + 300);
        List<ShadowSoundPool.Playback> p1 = pool.getResourcePlaybacks(first), p3 = pool.getResourcePlaybacks(second);
        // Only the first play of each pad is checked, by its left volume.
        assertEquals(volume1, p1.get(0).leftVolume, 1e-6);
        assertEquals(volume3, p3.get(0).leftVolume, 1e-6);
    }

    private static ActivityController<mySequencer> open(ActivityController<myDrums> main) {
        // The menu item tagged "4" opens the sequencer.
        main.get().findViewById(R.id.Menu).findViewWithTag("4").performClick();
        return TestSupport.openOver(main, mySequencer.class);
    }

    /** Types into the open input box and confirms it. */
    private static void type(String text) {
        // The latest dialog is the input box opened by the click just before this call.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_input_input)).setText(text);
        input.findViewById(R.id.dialog_input_yes).performClick();
    }

    private static View button(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (((TextView) v).getText().toString().equals(text)) return v;
        throw new AssertionError("no button " + text);
    }
}
