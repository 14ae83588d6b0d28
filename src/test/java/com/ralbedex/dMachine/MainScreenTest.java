/*
 * Tests the main screen's pads, track recording and playback, and the menu slide. hit holds a pad
 * for 50 ms; plays are read from the shadow SoundPool, and waits poll the pool or the menu's
 * layout height, running the main looper, until a 5 s deadline.
 */
package com.ralbedex.dMachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

public class MainScreenTest extends MainScreenCase {

    @Test
    public void recordedPadsPlayBackInOrder() throws Exception {
        ShadowSoundPool pool = shadowOf(myDrums.mSoundPool);
        main.findViewById(R.id.Button_Rec).performClick();
        hit(1);
        // 300 ms between the two pads lets the playback order be seen.
        Thread.sleep(300);
        hit(5);
        main.findViewById(R.id.Button_Rec).performClick();
        TestSupport.idle();
        // Stopping the recording leaves the time display at 0:00.
        assertEquals("0:00", ((TextView) main.findViewById(R.id.VremeTxt)).getText().toString());
        // While recording, pad 1 plays r808crash and pad 5 plays r808kick, once each.
        assertEquals(1, pool.getResourcePlaybacks(R.raw.r808crash).size());
        assertEquals(1, pool.getResourcePlaybacks(R.raw.r808kick).size());

        pool.clearPlayed();
        main.findViewById(R.id.Button_Play).performClick();
        long deadline = System.currentTimeMillis() + 5000;
        boolean crashFirst = false;
        // Polls for up to 5 s until the kick plays, noting each turn whether the crash has played
        // yet; the last value before the kick shows the order.
        while (pool.getResourcePlaybacks(R.raw.r808kick).isEmpty() && System.currentTimeMillis() < deadline) {
            crashFirst = !pool.getResourcePlaybacks(R.raw.r808crash).isEmpty();
            Thread.sleep(5);
        }
        assertTrue("the crash plays before the kick", crashFirst);
        assertEquals(1, pool.getResourcePlaybacks(R.raw.r808kick).size());
        ((ViewGroup) main.findViewById(R.id.PlayG)).getChildAt(2).performClick();

        // A second recording over the track asks first; yes records anew.
        // It is started while the stopped playback still waits out a gap, and goes on after that gap.
        main.findViewById(R.id.Button_Rec).performClick();
        // Recording over a track asks first; Yes empties the track, so its first time is 0.
        assertEquals("Overwrite active track?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_text)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_yes).performClick();
        assertEquals(0L, myDrums.Track_Time[0]);
        Thread.sleep(500);
        TestSupport.idle();
        hit(2);
        main.findViewById(R.id.Button_Rec).performClick();
        // The new first note is pad 2's, from Note_Backup[2].
        assertEquals(myDrums.Note_Backup[2], myDrums.Track_Note[0], 0f);
    }

    @Test
    public void heldPadShowsPressedAndPlaysOnce() throws Exception {
        ShadowSoundPool pool = shadowOf(myDrums.mSoundPool);
        TextView pad = main.findViewById(R.id.pad3);
        TestSupport.touchPad(main, 3, true);
        // A second down on a held pad keeps it pressed and plays nothing more.
        TestSupport.touchPad(main, 3, true);
        // pad1_ is the pressed background, and pad1 is the normal one.
        assertEquals(R.drawable.pad1_, shadowOf(pad.getBackground()).getCreatedFromResId());
        TestSupport.touchPad(main, 3, false);
        assertEquals(R.drawable.pad1, shadowOf(pad.getBackground()).getCreatedFromResId());
        assertEquals(1, pool.getResourcePlaybacks(R.raw.r808rim).size());
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void menuSlidesOpenAndClosed() throws Exception {
        ViewGroup.LayoutParams menu = main.findViewById(R.id.Menu).getLayoutParams();
        // At ldpi the density is 0.75, so the open menu is (int) (65 × 0.75) = 48 px.
        int open = (int) (65 * main.getResources().getDisplayMetrics().density);
        // Each menu_slide call toggles the menu: first open, then shut.
        main.menu_slide(null);
        awaitHeight(menu, open);
        main.menu_slide(null);
        awaitHeight(menu, 0);
    }

    private void hit(int pad) throws InterruptedException {
        TestSupport.touchPad(main, pad, true);
        Thread.sleep(50);
        TestSupport.touchPad(main, pad, false);
    }

    private static void awaitHeight(ViewGroup.LayoutParams params, int height) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // A do-while, so it sleeps and runs the looper at least once before checking, for up to 5
        // s, then asserts the height.
        do {
            Thread.sleep(50);
            TestSupport.idle();
        } while (params.height != height && System.currentTimeMillis() < deadline);
        assertEquals(height, params.height);
    }
}
