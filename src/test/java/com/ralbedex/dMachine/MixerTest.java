/*
 * Drives the mixer screen, opened over the main drum screen, with real touches, taps and button
 * clicks, and checks the static arrays myDrums.pad_volume, pad_panning and pad_text that both
 * screens share. One test runs the whole sequence in order: drag, mute, Cancel, close, reopen,
 * Reset, drag again and OK, then reads back machine.cfg. Each open must be followed by close
 * before the next open, because open reads the activity the main screen started last. The static
 * values for pad 2 are put back at the end so other tests start from full volume and centre pan.
 */
package com.ralbedex.dMachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 6: the mixer, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class MixerTest {

    /**
     * The steps depend on each other, since each one reads static mixer state left by the step
     * before.
     */
    @Test
    public void dragMuteCancelResetAndOk() throws Exception {
        ActivityController<myDrums> main = Robolectric.buildActivity(myDrums.class).setup();
        TestSupport.awaitLoads();
        // A name is set so the test can see the label switch to a percentage during the drag and
        // back to the name on release.
        myDrums.pad_text[2] = "Tom";
        ActivityController<myMixer> mixer = open(main);
        myMixer m = mixer.get();
        VerticalSeekBar vol2 = m.findViewById(R.id.channel2_vol);
        TextView name2 = m.findViewById(R.id.channel2_text), name3 = m.findViewById(R.id.channel3_text);
        // Drag coordinates come from the bar's size, so a bar that has not been laid out would
        // take every touch at 0,0.
        assertTrue("laid out", vol2.getHeight() > 0);
        assertEquals(100, vol2.getProgress());
        // The thumb's left edge at progress 100 is kept so the half-way position can be compared
        // with it later.
        int thumbAtFull = vol2.getThumb().getBounds().left;

        // Drag channel 2 to half height: volume (50/100)^2, label 50%, thumb moved; release restores the name.
        drag(vol2, MotionEvent.ACTION_DOWN);
        // Half height gives progress 50, and volume is stored squared: 0.5 × 0.5 = 0.25.
        drag(vol2, MotionEvent.ACTION_MOVE);
        assertEquals(0.25f, myDrums.pad_volume[2], 1e-6);
        assertEquals("50%", name2.getText().toString());
        assertEquals(50, vol2.getProgress());
        // A 2 px tolerance allows for rounding of the thumb's position.
        assertEquals("thumb at half the track", thumbAtFull / 2f, vol2.getThumb().getBounds().left, 2f);
        drag(vol2, MotionEvent.ACTION_UP);
        assertEquals("Tom", name2.getText().toString());

        // Tapping channel 3's name mutes it (red, slider at 0), tapping again restores it.
        VerticalSeekBar vol3 = m.findViewById(R.id.channel3_vol);
        // A click on a channel's name toggles mute, with no slider touch.
        name3.performClick();
        assertEquals(0f, myDrums.pad_volume[3], 0f);
        // The muted name shows in the red colour.
        assertEquals(0xFFFF5555, name3.getCurrentTextColor());
        assertEquals(0, vol3.getProgress());
        name3.performClick();
        assertEquals(1f, myDrums.pad_volume[3], 0f);
        assertEquals(100, vol3.getProgress());

        // Cancel puts back the values the screen opened with.
        name3.performClick();
        // Channel 3 is muted again just before Cancel, so Cancel must undo both the earlier drag
        // and this mute.
        button(m, "Cancel").performClick();
        assertTrue(m.isFinishing());
        assertEquals(1f, myDrums.pad_volume[2], 0f);
        assertEquals(1f, myDrums.pad_volume[3], 0f);
        // The mixer is closed before it is reopened, because open expects a new start request from
        // the main screen.
        close(main, mixer);

        // Reset asks first; yes sets full volume and centre pan. OK keeps a drag and saves machine.cfg.
        mixer = open(main);
        m = mixer.get();
        vol2 = m.findViewById(R.id.channel2_vol);
        SeekBar pan2 = m.findViewById(R.id.channel2_pan);
        drag(vol2, MotionEvent.ACTION_DOWN);
        // A touch at x = 0 puts the pan bar at 0, which the label shows as full left.
        touch(pan2, MotionEvent.ACTION_DOWN, 0, pan2.getHeight() / 2f);
        assertEquals(0, myDrums.pad_panning[2]);
        assertEquals("L 100%", m.<TextView>findViewById(R.id.channel2_text).getText().toString());
        touch(pan2, MotionEvent.ACTION_UP, 0, pan2.getHeight() / 2f);
        // Reset only opens a confirm dialog; nothing changes until yes is clicked.
        button(m, "Reset").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Reset mixer?", ((TextView) dialog.findViewById(R.id.dialog_box_text)).getText().toString());
        dialog.findViewById(R.id.dialog_box_yes).performClick();
        assertEquals(1f, myDrums.pad_volume[2], 0f);
        assertEquals(100, myDrums.pad_panning[2]);
        assertEquals(100, vol2.getProgress());
        assertEquals(100, pan2.getProgress());
        // Dragging again after the reset gives OK a 0.25 volume to keep and save.
        drag(vol2, MotionEvent.ACTION_DOWN);
        File cfg = new File(m.getFilesDir(), "machine.cfg");
        // The old file is deleted so the read below can only see what OK wrote.
        cfg.delete();
        button(m, "OK").performClick();
        assertEquals(0.25f, myDrums.pad_volume[2], 1e-6);
        // The first object in the file is skipped; the second is the float array of pad volumes,
        // indexed by pad.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cfg))) {
            in.readObject();
            assertEquals(0.25f, ((float[]) in.readObject())[2], 1e-6);
        }
        close(main, mixer);

        // Restores the shared static state this test changed.
        myDrums.pad_text[2] = "";
        myDrums.pad_volume[2] = 1f;
        myDrums.pad_panning[2] = 100;
        main.pause().stop().destroy();
    }

    /**
     * Clicks the menu item tagged "5"; openOver then checks the requested screen is myMixer and
     * pauses the main screen.
     */
    private static ActivityController<myMixer> open(ActivityController<myDrums> main) {
        main.get().findViewById(R.id.Menu).findViewWithTag("5").performClick();
        return TestSupport.openOver(main, myMixer.class);
    }

    /**
     * Tears the mixer down and resumes the main screen, then runs the UI work posted on the way.
     */
    private static void close(ActivityController<myDrums> main, ActivityController<myMixer> mixer) {
        mixer.pause().stop().destroy();
        main.resume();
        TestSupport.idle();
    }

    /** A finger on the slider at half its height. */
    private static void drag(View bar, int action) {
        // On a vertical bar, half the height maps to progress 50.
        touch(bar, action, bar.getWidth() / 2f, bar.getHeight() / 2f);
    }

    /**
     * Sends a single event whose down time and event time are both now, then returns it to the
     * event pool.
     */
    private static void touch(View bar, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * findViewsWithText matches case-insensitive substrings, so only an exact text match is
     * returned; each match is assumed to be a TextView.
     */
    private static View button(myMixer m, String text) {
        ArrayList<View> found = new ArrayList<>();
        m.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (((TextView) v).getText().toString().equals(text)) return v;
        throw new AssertionError("no button " + text);
    }
}
