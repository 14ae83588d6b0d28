/*
 * Shows an eight-channel mixer whose vertical volume sliders and horizontal pan sliders edit
 * myDrums.pad_volume and myDrums.pad_panning while the user drags them. Channels use indexes 1..8,
 * and slot 0 of every array is never filled. onStart copies the shared values into local arrays,
 * and close writes that copy back before finishing. mute and menu change the shared arrays
 * directly, and menu asks for confirmation through dialog_box, which calls menu a second time by
 * reflection.
 */
package com.ralbedex.dMachine;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Method;

public class myMixer extends Activity implements SeekBar.OnSeekBarChangeListener {

    private VerticalSeekBar[] channel_vol = new VerticalSeekBar[9];
    private SeekBar[] channel_pan = new SeekBar[9];

    /**
     * Holds the volume saved while a channel is muted; -1 means the channel is not muted, and
     * onStart resets every channel to -1.
     */
    private float[] mute_volume = new float[9];
    /**
     * Snapshot taken in onStart that close writes back into myDrums.
     */
    private float[] pad_volume = new float[9];
    private TextView[] text= new TextView[9];
    private int[] pad_panning = new int[9];

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mixer);
        myDrums.hide_buttons(getWindow());

        channel_vol[1] = (VerticalSeekBar) findViewById(R.id.channel1_vol);
        channel_vol[2] = (VerticalSeekBar) findViewById(R.id.channel2_vol);
        channel_vol[3] = (VerticalSeekBar) findViewById(R.id.channel3_vol);
        channel_vol[4] = (VerticalSeekBar) findViewById(R.id.channel4_vol);
        channel_vol[5] = (VerticalSeekBar) findViewById(R.id.channel5_vol);
        channel_vol[6] = (VerticalSeekBar) findViewById(R.id.channel6_vol);
        channel_vol[7] = (VerticalSeekBar) findViewById(R.id.channel7_vol);
        channel_vol[8] = (VerticalSeekBar) findViewById(R.id.channel8_vol);

        channel_pan[1] = (SeekBar) findViewById(R.id.channel1_pan);
        channel_pan[2] = (SeekBar) findViewById(R.id.channel2_pan);
        channel_pan[3] = (SeekBar) findViewById(R.id.channel3_pan);
        channel_pan[4] = (SeekBar) findViewById(R.id.channel4_pan);
        channel_pan[5] = (SeekBar) findViewById(R.id.channel5_pan);
        channel_pan[6] = (SeekBar) findViewById(R.id.channel6_pan);
        channel_pan[7] = (SeekBar) findViewById(R.id.channel7_pan);
        channel_pan[8] = (SeekBar) findViewById(R.id.channel8_pan);

        text[1] = (TextView) findViewById(R.id.channel1_text);
        text[2] = (TextView) findViewById(R.id.channel2_text);
        text[3] = (TextView) findViewById(R.id.channel3_text);
        text[4] = (TextView) findViewById(R.id.channel4_text);
        text[5] = (TextView) findViewById(R.id.channel5_text);
        text[6] = (TextView) findViewById(R.id.channel6_text);
        text[7] = (TextView) findViewById(R.id.channel7_text);
        text[8] = (TextView) findViewById(R.id.channel8_text);

        // One listener serves all sixteen sliders; onProgressChanged tells them apart by each
        // slider's tag and by object identity.
        for (int i=1; i<9; i++) channel_vol[i].setOnSeekBarChangeListener(this);
        for (int i=1; i<9; i++) channel_pan[i].setOnSeekBarChangeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        TextView dialog_mixer_text = (TextView) findViewById(R.id.dialog_mixer_text);

        try {
            Typeface type = Typeface.createFromAsset(getAssets(), "lcd.ttf");
            dialog_mixer_text.setTypeface(type);
            dialog_mixer_text.setShadowLayer(3 * myDrums.dpitopx, 0, 0, 0x9977FFFF);
        }  catch (Exception ed) {
            ed.printStackTrace();
        }

        for (int i=1; i<9; i++) {
            mute_volume[i] = -1;
            pad_volume[i] = myDrums.pad_volume[i];
            pad_panning[i] = myDrums.pad_panning[i];
        }
        // redraw needs text, channel_vol and channel_pan, all bound in onCreate.
        this.redraw();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.dialog_exit);
    }

    public void close(View v)  {
        for (int i=1; i<9; i++)   {
            myDrums.pad_volume[i] = pad_volume[i];
            myDrums.pad_panning[i] = pad_panning[i];
        }
        finish();
    }

    /**
     * Finishes without writing the onStart copy back, then calls myDrums.gen_config.
     */
    public void other(View v)  {
        finish();
        myDrums.gen_config();
    }

    /**
     * Slider position is the square root of the stored volume: a volume of 0.25 shows as 100 * 0.5
     * = 50. This is the inverse of the squaring in onProgressChanged.
     */
    public void redraw()  {
        for (int i=1; i<9; i++) {
            text[i].setText(myDrums.pad_text[i]);
            channel_vol[i].setMax(100);
            channel_vol[i].setProgress((int) (100.0*Math.sqrt(myDrums.pad_volume[i])));
            channel_pan[i].setMax(200);
            channel_pan[i].setProgress(myDrums.pad_panning[i]);
        }
    }

    /**
     * Runs twice. The first call, with dialog_yes false, opens the confirmation and returns. The
     * dialog's yes button sets dialog_yes and calls this method again by reflection, and that
     * second call clears the flag before resetting.
     */
    public void menu(View v) throws NoSuchMethodException  {

        if (!myDrums.dialog_yes)   {
            Method method = myMixer.class.getMethod("menu", View.class);
            dialog_box("Reset mixer?" ,1,method);
            return;
        }
        myDrums.dialog_yes = false;

        for (int i=1; i<9; i++)   {
            // Reset values: volume 1 (slider at 100) and panning 100, which the pan labels show as
            // "Center". Muted state and red labels are cleared as well.
            myDrums.pad_volume[i] = 1;
            myDrums.pad_panning[i] = 100;
            mute_volume[i] = -1;
            text[i].setTextColor(0xFFFFFFFF);
        }
        this.redraw();
    }

    public void mute(View v) {

        // If the tag does not parse, the toggle falls back to channel 1.
        int tag = 1;
        try {
            tag = Integer.decode((String) v.getTag());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Muting saves the current volume and sets it to 0. Unmuting restores the saved value and
        // marks the channel -1 again, so two presses return the channel to its earlier volume.
        if (mute_volume[tag] < 0) {
            text[tag].setTextColor(0xFFFF5555);
            mute_volume[tag] = myDrums.pad_volume[tag];
            myDrums.pad_volume[tag] = 0;
        }  else {
            text[tag].setTextColor(0xFFFFFFFF);
            myDrums.pad_volume[tag] = mute_volume[tag];
            mute_volume[tag] = -1;
        }
        channel_vol[tag].setMax(100);
        channel_vol[tag].setProgress((int) (100.0*Math.sqrt(myDrums.pad_volume[tag])));
        text[tag].setText(myDrums.pad_text[tag]);
    }

    public void dialog_box(CharSequence title ,final int show_a_yes, final Method method) {

        // The dialog sets its layout in its own onStart, so the findViewById calls below only work
        // after show().
        Dialog dialog8 = new Dialog(this, R.style.myDialog) {
            @Override
            public void onStart () {
                super.onStart();
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.dialog_box);
                myDrums.hide_buttons(getWindow());
            }};

        // Closing the dialog hides the system buttons of the mixer window again.
        dialog8.setOnDismissListener(dialog -> myDrums.hide_buttons(getWindow()));
        dialog8.show();

        TextView dialog_box_text = (TextView) dialog8.findViewById(R.id.dialog_box_text);
        Button dialog_box_yes = (Button) dialog8.findViewById(R.id.dialog_box_yes);
        // A show_a_yes of 0 hides the yes button, leaving only "no".
        if (show_a_yes == 0)  dialog_box_yes.setVisibility(View.GONE);
        dialog_box_text.setText(title);

        try {
            Typeface type = Typeface.createFromAsset(getAssets(), "lcd.ttf");
            dialog_box_text.setTypeface(type);
            dialog_box_text.setShadowLayer(3 * myDrums.dpitopx, 0, 0, 0x9977FFFF);
        }  catch (Exception ec) {
            ec.printStackTrace();
        }

        dialog8.findViewById(R.id.dialog_box_no).setOnClickListener(v -> dialog8.dismiss());

        dialog8.findViewById(R.id.dialog_box_yes).setOnClickListener(v -> {

            myDrums.dialog_yes = true;
            // Only a Method named "menu" is invoked. The view passed is the dialog's text, which
            // menu does not use.
            if (method.getName().equals("menu")) {
                try {
                    method.invoke(myMixer.this, dialog_box_text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dialog8.dismiss();
        });

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Tag parse failures are ignored and fall back to channel 1.
        int tag=1;
        try {
            tag = Integer.decode((String) seekBar.getTag());
        } catch (NumberFormatException ignored) {
        }

        // Only user drags change state, so the setProgress calls in redraw and mute don't write
        // back through this listener.
        if (fromUser) {
            if (seekBar == channel_vol[tag]) {
                // Squares the slider fraction: progress 50 gives 0.5² = 0.25, and 100 gives 1.0.
                myDrums.pad_volume[tag] = (float) Math.pow(progress / 100f, 2.0);
                // Vibrates at both ends of the volume range, when vibration is enabled.
                if ((progress == 0 || progress == 100) && (myDrums.set_vibrate)) {
                    try {
                        myDrums.vibra.vibrate(myDrums.vtime);
                    }  catch (Exception e9)  {
                        e9.printStackTrace();
                    }
                }
                text[tag].setText(progress + "%");
            }
            if (seekBar == channel_pan[tag]) {
                myDrums.pad_panning[tag] = progress;
                // Vibrates at the two pan ends and at the center value 100.
                if ((progress == 0 || progress == 100 || progress == 200) && (myDrums.set_vibrate)) {
                    try {
                        myDrums.vibra.vibrate(myDrums.vtime);
                    }  catch (Exception e8)  {
                        e8.printStackTrace();
                    }
                }
                // Panning 0..200 is shown relative to 100: 60 reads "L 40%" and 130 reads "30% R".
                if (myDrums.pad_panning[tag] - 100 == 0) text[tag].setText("Center");
                if (myDrums.pad_panning[tag] - 100 < 0) text[tag].setText("L " + (100 - myDrums.pad_panning[tag]) + "%");
                if (myDrums.pad_panning[tag] - 100 > 0) text[tag].setText((myDrums.pad_panning[tag] - 100) + "% R");
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // When a drag ends, the temporary percent or pan readouts go back to the channel names.
        for (int i=1; i<9; i++) text[i].setText(myDrums.pad_text[i]);
    }
}
