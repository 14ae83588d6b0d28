/*
 * Drives the machine editor and the pad editor under Robolectric, starting from the main screen
 * each time. openPad builds the main screen, waits for its sounds, switches to Edit and taps a pad
 * key; each test then changes that pad and leaves through back or a Cancel button. Results are
 * checked in the saved machine.cfg, the static arrays of myDrums and the shadow SoundPool's
 * recorded plays. tearDown closes whatever screens are still open and resets the static state that
 * tests share.
 */
package com.ralbedex.dMachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** The machine editor and the pad editor, opened from the main screen's Edit mode. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private ActivityController<myDrums> main;
    private ActivityController<myEditor> editor;
    private ActivityController<myPad> pad;
    private final File files = RuntimeEnvironment.getApplication().getFilesDir();

    @After
    public void tearDown() {
        // Closes the newest screen first; a controller never built, or already destroyed by the
        // test, is skipped.
        for (ActivityController<?> c : new ActivityController<?>[] {pad, editor, main})
            if (c != null && !c.get().isDestroyed()) c.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
        // A static field, so a test that uses an edited machine would otherwise leave its value
        // set for the next test.
        myDrums.instrument = 0;
    }

    /** Main screen, Edit, a touch on pad n of the machine editor, then the pad editor it opens. */
    private void openPad(int n) throws Exception {
        main = Robolectric.buildActivity(myDrums.class).setup();
        TestSupport.awaitLoads();
        main.get().findViewById(R.id.RadioEdit).performClick();
        editor = TestSupport.openOver(main, myEditor.class);
        padFromEditor(n);
    }

    private void padFromEditor(int n) {
        // The editor's pad keys are found by their tag, which is the pad number as text.
        View key = editor.get().getWindow().getDecorView().findViewWithTag(String.valueOf(n));
        // A down and then an up at the key's centre make a full tap; each event is recycled once
        // it is dispatched.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(now, now, action, key.getWidth() / 2f, key.getHeight() / 2f, 0);
            key.dispatchTouchEvent(e);
            e.recycle();
        }
        pad = TestSupport.openOver(editor, myPad.class);
        // The pad editor is expected to keep the pad it edits in myPad.Koe.
        assertEquals(n, myPad.Koe);
    }

    /** Picks sound 13 (909 Kick) from the pad's sound list, drags the volume to half and the tuning to +80 %. */
    private void pickSoundAndVolume() {
        // Opens the sound list dialog; clicking position 13 in it picks sound 13.
        pad.get().findViewById(R.id.dialog_tx_sound).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_list)).performItemClick(null, 13, 13);
        for (int[] drag : new int[][] {{R.id.dialog_sb_volume, 50}, {R.id.dialog_sb_tuning, 180}}) {
            SeekBar bar = pad.get().findViewById(drag[0]);
            // The listener is called directly with fromUser true, as a drag would call it, so the
            // editor treats it as a user change.
            shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, drag[1], true);
        }
    }

    /** OK on the pad editor, then `button` on the machine editor, back to the main screen. */
    private void back(String button) throws Exception {
        click(pad.get(), "OK");
        // Each screen is destroyed before the one under it resumes, as when a screen finishes and
        // the one below comes back.
        pad.pause().stop().destroy();
        editor.resume();
        click(editor.get(), button);
        editor.pause().stop().destroy();
        main.resume();
        // The main screen may load sounds again on resume, so the checks wait for the loads to
        // finish.
        TestSupport.awaitLoads();
    }

    private static void click(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Labels match the text too, so only clickable views are kept and the first is clicked; if
        // none is left, get(0) throws.
        found.removeIf(v -> !v.isClickable());
        assertTrue(text, found.get(0).performClick());
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when no toast has been shown; otherwise the text in the toast's own layout.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private boolean mainPadPlays(int pad, int raw) {
        TestSupport.touchPad(main.get(), pad, true);
        TestSupport.touchPad(main.get(), pad, false);
        // wasResourcePlayed counts every play since the pool was last cleared, so an earlier play
        // of the same sound also passes.
        return shadowOf(myDrums.mSoundPool).wasResourcePlayed(raw);
    }

    private static float lastRate(int raw) {
        List<ShadowSoundPool.Playback> played = shadowOf(myDrums.mSoundPool).getResourcePlaybacks(raw);
        // The rate of the newest play of that sound; throws if the sound never played.
        return played.get(played.size() - 1).rate;
    }

    @Test
    public void editedPadIsSavedAndPlayedByTheCustomMachine() throws Exception {
        openPad(3);
        pickSoundAndVolume();
        ((TextView) pad.get().findViewById(R.id.dialog_tx_text)).setText("Boom");
        click(pad.get(), "Center");
        // "Use" keeps the edits, so the pad's name, volume and sound must reach machine.cfg and
        // the main screen.
        back("Use");

        // machine.cfg is read as a stream of serialized arrays in order: names first, volumes
        // second, three arrays skipped, then sound numbers; index 3 is the edited pad.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(files, "machine.cfg")))) {
            assertEquals("Boom", ((String[]) in.readObject())[3]);
            // The volume bar set to 50 is expected to be stored as 0.25.
            assertEquals(0.25f, ((float[]) in.readObject())[3], 1e-6);
            in.readObject(); in.readObject(); in.readObject();
            assertEquals(13, ((int[]) in.readObject())[3]);
        }
        // Using the edited machine is expected to set instrument to 12.
        assertEquals(12, myDrums.instrument);
        assertEquals("Boom", ((TextView) main.get().findViewById(R.id.pad3)).getText().toString());
        assertTrue(mainPadPlays(3, myDrums.pad_sounds[13]));
    }

    @Test
    public void editorCancelRestoresThePads() throws Exception {
        openPad(5);
        int sound = myDrums.pad_sound[5];
        pickSoundAndVolume();
        // The app is left and opened again on the pad screen: both screens stop and start again.
        pad.pause().stop();
        editor.stop().restart();
        pad.restart().resume();
        back("Cancel");

        // After Cancel the pad keeps the sound and full volume it had before the edit, and no
        // machine.cfg is written.
        assertEquals(sound, myDrums.pad_sound[5]);
        assertEquals(1f, myDrums.pad_volume[5], 0);
        assertFalse(new File(files, "machine.cfg").exists());
        assertTrue(mainPadPlays(5, myDrums.pad_sounds[sound]));
        // Rate 1 shows that the tuning chosen in the editor was dropped as well.
        assertEquals(1f, lastRate(myDrums.pad_sounds[sound]), 0);
        assertFalse(shadowOf(myDrums.mSoundPool).wasResourcePlayed(myDrums.pad_sounds[13]));
    }

    @Test
    public void padCancelPutsBackThePreview() throws Exception {
        openPad(7);
        int sound = myDrums.pad_sound[7];
        pickSoundAndVolume();
        // Cancel in the pad editor, then the same pad is opened again from the machine editor.
        click(pad.get(), "Cancel");
        pad.pause().stop().destroy();
        editor.resume();
        padFromEditor(7);
        TestSupport.awaitLoads();
        // Clearing the record leaves only the sounds played by the Play click.
        shadowOf(myDrums.mSoundPool).clearPlayed();
        click(pad.get(), "Play");
        assertEquals(1f, lastRate(myDrums.pad_sounds[sound]), 0);
        assertFalse(shadowOf(myDrums.mSoundPool).wasResourcePlayed(myDrums.pad_sounds[13]));
    }

    @Test
    public void recordedToneIsSavedNormalisedAndCut() throws Exception {
        openPad(2);
        // One second of silence, then a tone at a quarter of full scale. The app drops the first
        // two blocks it reads (half a second under Robolectric) before it keeps any.
        ShadowAudioRecord.AudioRecordSource mic = new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads, so each block carries on the signal where the last
            // block ended, at 44100 samples a second.
            int t;
            @Override public int readInShortArray(short[] data, int off, int size, boolean blocking) {
                for (int i = 0; i < size; i++, t++)
                    data[off + i] = t < 44100 ? 0 : (short) (8192 * Math.sin(t * 2 * Math.PI * 440 / 44100));
                return size;
            }
        };
        ShadowAudioRecord.setSourceProvider(record -> mic);
        click(pad.get(), "Rec");
        // Rec asks for the microphone first; the grant is then given to the shadow app and
        // reported back to the pad editor by hand.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(pad.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        pad.get().onRequestPermissionsResult(1234, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Polls for up to 20 s, sleeping 20 ms and running the main looper each turn, until the
        // "Saved" toast appears.
        for (long end = System.currentTimeMillis() + 20000; !"Saved".equals(toast()) && System.currentTimeMillis() < end; )
            { Thread.sleep(20); TestSupport.idle(); }
        assertEquals("Saved", toast());

        // The recorded sample's file name is entry 2 of the samples array, the same index as the
        // pad.
        File sample = new File(files, pad.get().getResources().getStringArray(R.array.samples)[2]);
        byte[] wav = Files.readAllBytes(sample.toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(wav, 8, 4, "US-ASCII"));
        int peak = 0, first = -1;
        // Samples are 16-bit little-endian after a 44-byte header; the bound keeps both bytes of
        // sample i inside the file, and the high byte keeps its sign.
        for (int i = 0; 45 + 2 * i < wav.length; i++) {
            int s = Math.abs((short) ((wav[44 + 2 * i] & 0xff) | (wav[45 + 2 * i] << 8)));
            peak = Math.max(peak, s);
            if (first < 0 && s > 1000) first = i;
        }
        // The quarter-scale tone is expected to be scaled up to near full scale, above 32000.
        assertTrue("peak " + peak, peak > 32000);
        // A loud sample within the first 2000 shows that the second of leading silence was cut.
        assertTrue("first loud sample " + first, first >= 0 && first < 2000);

        TestSupport.awaitLoads();
        click(pad.get(), "Play");
        // Play is expected to use the saved file through its path.
        assertTrue(shadowOf(myDrums.mSoundPool).wasPathPlayed(sample.getAbsolutePath()));
    }

    @Test
    public void importRefusesFilesOf256KiBAndClearDeletesTheSample() throws Exception {
        openPad(4);
        File sample = new File(files, "sample4.smp");
        // Exactly 256 KiB, one byte less, and a text file; setLength gives each its size.
        for (String[] f : new String[][] {{"big.wav", "262144"}, {"fits.ogg", "262143"}, {"notes.txt", "10"}})
            try (RandomAccessFile out = new RandomAccessFile(new File(files, f[0]), "rw")) { out.setLength(Long.parseLong(f[1])); }

        click(pad.get(), "Import");
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_load_list);
        // Only the two sound files are listed, without the .txt, and big.wav is at position 0.
        assertEquals(2, list.getCount());
        assertEquals("big.wav", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        // The 262144-byte file is refused and no sample file is made.
        assertEquals("File too big", toast());
        assertFalse(sample.exists());

        click(pad.get(), "Import");
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_load_list)).performItemClick(null, 1, 1);
        // The 262143-byte file is copied whole as the pad's sample4.smp, and the pad's sound
        // number becomes 0.
        assertEquals(262143, sample.length());
        assertEquals(0, myDrums.pad_sound[4]);

        click(pad.get(), "Clear");
        assertEquals("Sample cleared", toast());
        assertFalse(sample.exists());
    }
}
