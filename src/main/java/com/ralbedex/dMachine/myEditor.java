package com.ralbedex.dMachine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Per-pad arrays have 9 slots, but only pads 1 to 8 are used; index 0 is never read or written.
 */
public class myEditor extends Activity implements View.OnTouchListener {
    private LinearLayout ParentWindow;
    private TextView Title;
    private float[] pad_volume = new float[9];
    private int[] pad_panning = new int[9];
    private int[] pad_effect2 = new int[9];
    private int[] pad_effect3 = new int[9];
    private float[] pad_tuning = new float[9];
    private float[] pad_level = new float[9];
    private int[] pad_delay = new int[9];
    private String[] pad_text = new String[9];
    private int[] pad_sound = new int[9];
    private TextView[] text = new TextView[9];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The volume keys change media volume here.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // FEATURE_NO_TITLE must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.editor);
        myDrums.hide_buttons(getWindow());
        this.ParentWindow = (LinearLayout) findViewById(R.id.dialog_edit_background);
        this.Title = (TextView) findViewById(R.id.dialog_edit_text);
        this.text[1] = (TextView) findViewById(R.id.text1);
        this.text[2] = (TextView) findViewById(R.id.text2);
        this.text[3] = (TextView) findViewById(R.id.text3);
        this.text[4] = (TextView) findViewById(R.id.text4);
        this.text[5] = (TextView) findViewById(R.id.text5);
        this.text[6] = (TextView) findViewById(R.id.text6);
        this.text[7] = (TextView) findViewById(R.id.text7);
        this.text[8] = (TextView) findViewById(R.id.text8);
        // This copy holds the myDrums pad state as the screen opened, before any pad is edited.
        // close() writes it back; select() does not.
        for (int b = 1; b < 9; b++) {
            this.pad_volume[b] = myDrums.pad_volume[b];
            this.pad_panning[b] = myDrums.pad_panning[b];
            this.pad_tuning[b] = myDrums.pad_tuning[b];
            this.pad_level[b] = myDrums.pad_level[b];
            this.pad_delay[b] = myDrums.pad_delay[b];
            this.pad_text[b] = myDrums.pad_text[b];
            this.pad_sound[b] = myDrums.pad_sound[b];
            this.pad_effect2[b] = myDrums.pad_effect2[b];
            this.pad_effect3[b] = myDrums.pad_effect3[b];
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        switch (myDrums.back) {
            case 1:
                this.ParentWindow.setBackgroundResource(R.drawable.background);
                break;
            case 2:
                this.ParentWindow.setBackgroundResource(R.drawable.background1);
                break;
            case 3:
                this.ParentWindow.setBackgroundResource(R.drawable.background2);
                break;
            case 4:
                this.ParentWindow.setBackgroundResource(R.drawable.background3);
                break;
            case 5:
                this.ParentWindow.setBackgroundResource(R.drawable.background4);
                break;
            case 6:
                this.ParentWindow.setBackgroundResource(R.drawable.background5);
                break;
            case 7:
                this.ParentWindow.setBackgroundResource(R.drawable.background6);
                break;
            case 8:
                this.ParentWindow.setBackgroundResource(R.drawable.background7);
                break;
        }
        Typeface TF1 = Typeface.createFromAsset(getAssets(), "lcd.ttf");
        this.Title.setTypeface(TF1);
        for (int b = 1; b < 9; b++) {
            this.text[b].setBackgroundResource(myDrums.key_images[myDrums.keys][0]);
            this.text[b].setPadding((int) (12.0f * myDrums.dpitopx), 0, 0, (int) (10.0f * myDrums.dpitopx));
            this.text[b].setOnTouchListener(this);
            this.text[b].setTypeface(TF1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Labels are re-read in onResume so that names changed on the pad screen show after
        // returning.
        for (int b = 1; b < 9; b++) {
            this.text[b].setText(myDrums.pad_text[b]);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Same exit animation as in Settings, applied on every close.
        overridePendingTransition(0, R.anim.dialog_exit);
    }

    public void select(View btn) {
        myDrums.lastPatch = 13;
        myDrums.instrument = 12;
        myDrums.gen_config();
        finish();
    }

    public void close(View btn) {
        for (int b = 1; b < 9; b++) {
            myDrums.pad_volume[b] = this.pad_volume[b];
            myDrums.pad_panning[b] = this.pad_panning[b];
            myDrums.pad_tuning[b] = this.pad_tuning[b];
            myDrums.Note[b] = this.pad_tuning[b];
            myDrums.pad_level[b] = this.pad_level[b];
            myDrums.pad_delay[b] = this.pad_delay[b];
            myDrums.pad_text[b] = this.pad_text[b];
            myDrums.pad_sound[b] = this.pad_sound[b];
            myDrums.pad_effect2[b] = this.pad_effect2[b];
            myDrums.pad_effect3[b] = this.pad_effect3[b];
        }
        // Reload the restored sounds: a sound picked on the pad screen is already in the pool.
        new myDrums.load().execute();
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent motion) {
        // Masking drops the pointer index.
        int action = motion.getAction() & MotionEvent.ACTION_MASK;
        // Each pad view's tag must be its pad number, 1 to 8, because it indexes text[].
        int pad = Integer.decode(v.getTag().toString());
        if (action == MotionEvent.ACTION_DOWN) {
            this.text[pad].setBackgroundResource(myDrums.key_images[myDrums.keys][1]);
            // The pressed image is paired with 1dp more left padding and 1dp less bottom padding;
            // with dpitopx 2 this is 26 and 18 px instead of 24 and 20.
            this.text[pad].setPadding((int) (13.0f * myDrums.dpitopx), 0, 0, (int) (9.0f * myDrums.dpitopx));
        }
        if (action == MotionEvent.ACTION_UP) {
            this.text[pad].setBackgroundResource(myDrums.key_images[myDrums.keys][0]);
            this.text[pad].setPadding((int) (12.0f * myDrums.dpitopx), 0, 0, (int) (10.0f * myDrums.dpitopx));
            startActivity(new Intent(getBaseContext(), myPad.class));
            overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
            // Setting Koe after startActivity still reaches myPad, because the new activity is
            // created later on the main thread, after this handler returns.
            myPad.Koe = pad;
        }
        // Returning false leaves the event to the view's own handling.
        return false;
    }
}
