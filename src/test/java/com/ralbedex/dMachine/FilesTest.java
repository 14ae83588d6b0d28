/*
 * Tests the menu's Load and Save for tracks, MIDI files and machines on a main screen started by
 * MainScreenCase. record presses pads with the record button on. choose slides the menu open,
 * clicks Load or Save and a file type, waits for the menu to close and returns the file dialog;
 * saveAs and pickRow then type a name into that dialog or pick a row from it. Results are read
 * from the files folder, the box and toast texts and the static track arrays of myDrums, which
 * clearTrack and resetMachine reset after each test.
 */
package com.ralbedex.dMachine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Load and Save in the menu: tracks, MIDI files and machines written to and read from the files folder. */
public class FilesTest extends MainScreenCase {

    @Before
    public void clearFileState() {
        // These static fields outlive each screen, so they are cleared before every test.
        myDrums.dialog_yes = false;
        myDrums.last_pat = 0;
    }

    @After
    public void resetMachine() {
        // The machine test changes instrument and pad 4's text; resetting them keeps the next test
        // from starting on a loaded machine.
        clearTrack();
        myDrums.instrument = 0;
        myDrums.pad_text[4] = "";
    }

    @Test
    public void recordedTrackSavedAndLoadedBackIsTheSameAndAnEmptyNameIsRefused() throws Exception {
        record(1, 3);
        // Copies are needed, since clearTrack fills these same arrays in place before the load.
        long[] time = myDrums.Track_Time.clone(), timeOff = myDrums.Track_TimeOff.clone();
        float[] note = myDrums.Track_Note.clone(), volume = myDrums.Track_Volume.clone();

        Dialog save = choose("2", R.id.dialog_select_track);
        // An empty name is refused with a box, which is closed with its No button before a name is
        // typed.
        save.findViewById(R.id.dialog_save_save).performClick();
        assertEquals("Invalid filename", boxText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_no).performClick();
        ((EditText) save.findViewById(R.id.dialog_save_filename)).setText("beat");
        save.findViewById(R.id.dialog_save_save).performClick();
        // Lets the save finish on the main looper before the file is checked.
        TestSupport.idle();
        assertTrue(new File(main.getFilesDir(), "beat.trk").isFile());
        assertEquals("Saved", toastText());

        clearTrack();
        pickRow(choose("1", R.id.dialog_select_track), R.id.dialog_load_list, "beat.trk");
        assertEquals("Loaded", toastText());
        assertArrayEquals(time, myDrums.Track_Time);
        assertArrayEquals(timeOff, myDrums.Track_TimeOff);
        assertArrayEquals(note, myDrums.Track_Note, 0f);
        assertArrayEquals(volume, myDrums.Track_Volume, 0f);
    }

    @Test
    public void savedMidiHasTheRightTrackLengthAndLoadsTheSamePadsInOrder() throws Exception {
        // Pads 2, 5 and 8, pressed in that order.
        record(2, 5, 8);
        // The recorded track is saved and loaded back, then the loaded track is saved and loaded again.
        for (String name : new String[] {"groove", "again"}) {
            saveAs("2", R.id.dialog_select_midi, name);
            byte[] data = Files.readAllBytes(new File(main.getFilesDir(), name + ".mid").toPath());
            // ISO-8859-1 maps each byte to one char, so the index of "MTrk" in the string is its
            // byte offset.
            int at = new String(data, "ISO-8859-1").indexOf("MTrk");
            // The four bytes after "MTrk" are the chunk length, big-endian; it must equal the
            // count of bytes from the end of the 8-byte chunk header to the end of the file.
            int length = (data[at + 4] & 0xff) << 24 | (data[at + 5] & 0xff) << 16 | (data[at + 6] & 0xff) << 8 | (data[at + 7] & 0xff);
            assertEquals(data.length - at - 8, length);

            clearTrack();
            pickRow(choose("1", R.id.dialog_select_midi), R.id.dialog_load_list, name + ".mid");
            // The loaded MIDI file offers its tracks by name; the saved one's track is listed as
            // Track 1.
            pickRow(ShadowDialog.getLatestDialog(), R.id.dialog_tracks_list, "Track 1");
            assertEquals("Loaded", toastText());
            StringBuilder presses = new StringBuilder();
            // Walks events up to the first zero time; an event counts as a press of pad p when its
            // off time is over 1 and its note equals Note_Backup[p], so "258" means each pad once,
            // in order.
            for (int i = 0; myDrums.Track_Time[i] != 0L; i++) {
                for (int pad = 1; pad < 9; pad++) {
                    if (myDrums.Track_TimeOff[i] > 1L && myDrums.Track_Note[i] == myDrums.Note_Backup[pad]) presses.append(pad);
                }
            }
            assertEquals("258", presses.toString());
        }

        // A file made elsewhere, whose first track has a UTF-8 name before the tempo: 1 s a beat
        // over 480 ticks gives 2 ms a tick. The second track presses pad 5 (note 36), then pad 6 (40) 100 ticks later.
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Header chunk: length 6, format 1, two tracks, and 0x01E0 = 480 ticks a beat.
        file.write(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, 2, 0x01, (byte) 0xE0});
        ByteArrayOutputStream tempo = new ByteArrayOutputStream();
        // Delta 0, meta FF 03 (track name), length 8: "Batería" is 8 bytes in UTF-8, because í
        // takes two.
        tempo.write(new byte[] {0, -1, 3, 8});
        tempo.write("Batería".getBytes(StandardCharsets.UTF_8));
        // Tempo meta FF 51 with 0x0F4240 = 1000000 µs a beat, then end of track FF 2F 00.
        tempo.write(new byte[] {0, -1, 81, 3, 0x0F, 0x42, 0x40, 0, -1, 47, 0});
        chunk(file, tempo.toByteArray());
        // Delta 0, name "Drums"; note-on 0x99 for 36 at velocity 100, its note-off 0x89 100 ticks
        // later, the same for 40, then end of track.
        chunk(file, new byte[] {0, -1, 3, 5, 'D', 'r', 'u', 'm', 's', 0, (byte) 0x99, 36, 100, 100, (byte) 0x89, 36, 0,
                0, (byte) 0x99, 40, 100, 100, (byte) 0x89, 40, 0, 0, -1, 47, 0});
        Files.write(new File(main.getFilesDir(), "named.mid").toPath(), file.toByteArray());
        pickRow(choose("1", R.id.dialog_select_midi), R.id.dialog_load_list, "named.mid");
        pickRow(ShadowDialog.getLatestDialog(), R.id.dialog_tracks_list, "Drums");
        // 100 ticks at 2 ms give the 200 ms between each note's on and off, and the next note
        // starts at once: 2, 202, 202, 402, then a 0 that ends the track.
        assertArrayEquals(new long[] {2, 202, 202, 402, 0}, Arrays.copyOf(myDrums.Track_Time, 5));
        // Notes 36 and 40 load as pads 5 and 6; the first two entries are pad 5's on and off.
        assertArrayEquals(new float[] {myDrums.Note_Backup[5], myDrums.Note_Backup[5], myDrums.Note_Backup[6]},
                Arrays.copyOf(myDrums.Track_Note, 3), 0f);
    }

    private static void chunk(ByteArrayOutputStream file, byte[] events) throws Exception {
        // The length goes into one byte, so it is right only for event data under 256 bytes.
        file.write(new byte[] {'M', 'T', 'r', 'k', 0, 0, 0, (byte) events.length});
        file.write(events);
    }

    @Test
    public void refusalsAndMachineRoundTrip() throws Exception {
        saveAs("2", R.id.dialog_select_track, "none");
        // With no track recorded the save is refused with a box, and saving a machine with nothing
        // in it is refused in the same way.
        assertEquals("No active track", boxText());
        saveAs("2", R.id.dialog_select_machine, "kit");
        assertEquals("Empty machine", boxText());

        try (FileOutputStream big = new FileOutputStream(new File(main.getFilesDir(), "big.trk"))) {
            // 48001 zero bytes, expected to be rejected as a track file.
            big.write(new byte[48001]);
        }
        pickRow(choose("1", R.id.dialog_select_track), R.id.dialog_load_list, "big.trk");
        assertEquals("Invalid track file", toastText());

        myDrums.pad_text[4] = "kit";
        // With pad 4 named, gen_config runs before the save, which then succeeds where the empty
        // one was refused.
        myDrums.gen_config();
        saveAs("2", R.id.dialog_select_machine, "kit");
        assertTrue(new File(main.getFilesDir(), "kit.mcn/machine.cfg").isFile());
        // Deleting the working machine.cfg and clearing the pad text leaves the loaded file as the
        // only source of the values checked next.
        new File(main.getFilesDir(), "machine.cfg").delete();
        myDrums.pad_text[4] = "";
        pickRow(choose("1", R.id.dialog_select_machine), R.id.dialog_load_list, "kit.mcn");
        assertEquals("Loaded", toastText());
        // Loading the machine is expected to set instrument to 12 and bring back pad 4's name.
        assertEquals(12, myDrums.instrument);
        assertEquals("kit", myDrums.pad_text[4]);

        // External storage ticked with reading allowed, writing refused: the next save goes to the files folder.
        record(1);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Dialog save = choose("2", R.id.dialog_select_track);
        save.findViewById(R.id.dialog_save_sdcard).performClick();
        ((EditText) save.findViewById(R.id.dialog_save_filename)).setText("outside");
        save.findViewById(R.id.dialog_save_save).performClick();
        // The write permission request is answered as denied by hand.
        main.onRequestPermissionsResult(1237, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // After the denial, the next save is expected to land in the files folder.
        saveAs("2", R.id.dialog_select_track, "inside");
        assertTrue(new File(main.getFilesDir(), "inside.trk").isFile());
    }

    /** Records the pads pressed and released one after another with the record button. */
    private void record(int... pads) throws Exception {
        main.findViewById(R.id.Button_Rec).performClick();
        for (int pad : pads) {
            // 40 ms between steps keeps each press and release at distinct times.
            Thread.sleep(40);
            TestSupport.touchPad(main, pad, true);
            Thread.sleep(40);
            TestSupport.touchPad(main, pad, false);
        }
        main.findViewById(R.id.Button_Rec).performClick();
        TestSupport.idle();
    }

    /** Opens the menu, clicks Load ("1") or Save ("2"), then the item; returns the file dialog. */
    private Dialog choose(String tag, int item) throws Exception {
        ViewGroup menu = main.findViewById(R.id.Menu);
        // The menu button is the third child of the logo's parent.
        View menuButton = ((ViewGroup) main.findViewById(R.id.Logo).getParent()).getChildAt(2);
        menuButton.performClick();
        // Waits for the menu to open to 65 dp, converted to pixels with myDrums.dpitopx.
        slide(menu, (int) (65 * myDrums.dpitopx));
        menu.findViewWithTag(tag).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        // Runs the looper so the chosen item's dialog is shown, then waits for the menu to slide
        // shut.
        TestSupport.idle();
        slide(menu, 0);
        return ShadowDialog.getLatestDialog();
    }

    private void saveAs(String tag, int item, String name) throws Exception {
        Dialog save = choose(tag, item);
        ((EditText) save.findViewById(R.id.dialog_save_filename)).setText(name);
        save.findViewById(R.id.dialog_save_save).performClick();
        TestSupport.idle();
    }

    /** Waits for the menu's slide to reach the given height. */
    private static void slide(View menu, int height) throws Exception {
        // Up to 300 checks 10 ms apart, about 3 s, then 50 ms more and a looper run; it does not
        // fail if the height is never reached.
        for (int i = 0; i < 300 && menu.getLayoutParams().height != height; i++) Thread.sleep(10);
        Thread.sleep(50);
        TestSupport.idle();
    }

    private static void pickRow(Dialog dialog, int listId, String row) {
        ListView list = dialog.findViewById(listId);
        int position = -1;
        // There is no break, so the last matching row wins; each row is compared with the adapter
        // item, which must equal the row text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (row.equals(list.getAdapter().getItem(i))) position = i;
        assertTrue(row + " listed", position >= 0);
        // A real row view is built from the adapter and passed along with the click.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.idle();
    }

    private static String boxText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_text)).getText().toString();
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static void clearTrack() {
        // Fills the track arrays in place; a zero time marks the end of a track, as the MIDI check
        // reads it.
        Arrays.fill(myDrums.Track_Time, 0L);
        Arrays.fill(myDrums.Track_TimeOff, 0L);
        Arrays.fill(myDrums.Track_Note, 0f);
        Arrays.fill(myDrums.Track_Volume, 0f);
    }
}
