/*
 * Shows the effect-chain screen and keeps three shared effect settings on myDrums in step with its
 * controls. onStart reads effect1, effect2 and effect3 into the radio buttons and check boxes. The
 * views' click handlers, compute1 and compute2, write the user's choices back, copying them to the
 * nine pad_effect arrays unless myDrums.instrument is 12. Each of onStart, compute1 and compute2
 * ends with set_wires, which chooses the connector images from the current effect1/effect2 pair.
 */
package com.ralbedex.dMachine;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class myEffects extends Activity {

    /**
     * Indexed by myDrums.effect1, so slot order follows the effect1 values 0..2, not the numbering
     * in the view ids.
     */
    private RadioButton[] Buttons1 = new RadioButton[3];
    /**
     * Indexed by myDrums.effect2 (0..4); slot order differs from the view-id numbering in the same
     * way.
     */
    private RadioButton[] Buttons2 = new RadioButton[5];

    private CheckBox Box1;
    private CheckBox Box2;

    /**
     * Connector strips whose backgrounds set_wires swaps: wireA depends on effect1 only, wireC on
     * effect2 only, and wireB on both.
     */
    private LinearLayout wireA;
    private LinearLayout wireB;
    private LinearLayout wireC;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.effects);
        myDrums.hide_buttons(getWindow());

        wireA = (LinearLayout) findViewById(R.id.linearLayout1);
        wireB = (LinearLayout) findViewById(R.id.linearLayout2);
        wireC = (LinearLayout) findViewById(R.id.linearLayout3);

        Buttons1[0] =  (RadioButton) findViewById(R.id.RadioButtonE02);
        Buttons1[1] =  (RadioButton) findViewById(R.id.RadioButtonE01);
        Buttons1[2] =  (RadioButton) findViewById(R.id.RadioButtonE03);

        Buttons2[0] =  (RadioButton) findViewById(R.id.RadioButtonE13);
        Buttons2[1] =  (RadioButton) findViewById(R.id.RadioButtonE11);
        Buttons2[2] =  (RadioButton) findViewById(R.id.RadioButtonE15);
        Buttons2[3] =  (RadioButton) findViewById(R.id.RadioButtonE12);
        Buttons2[4] =  (RadioButton) findViewById(R.id.RadioButtonE14);

        Box1 = (CheckBox) findViewById(R.id.checkBox1);
        Box2 = (CheckBox) findViewById(R.id.checkBox2);

        TextView fx_description = (TextView) findViewById(R.id.fx_description);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        try {
            Typeface type = Typeface.createFromAsset(getAssets(), "lcd.ttf");
            fx_description.setTypeface(type);
            // The glow radius is 2 dp, converted to pixels with myDrums.dpitopx. A missing or
            // unreadable font asset is caught here, and the text keeps its default typeface.
            fx_description.setShadowLayer(2 * myDrums.dpitopx, 0, 0, 0x9977FFFF);
        }  catch (Exception e9) {
            e9.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.dialog_exit);
    }

    public void close(View v)  {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();

        // An effect1 outside 0..2 or an effect2 outside 0..4 throws ArrayIndexOutOfBoundsException
        // here, before set_wires runs.
        Buttons1[myDrums.effect1].setChecked(true);
        Buttons2[myDrums.effect2].setChecked(true);

        // Decodes the effect3 bit pair back into the boxes: 3 checks both boxes, 2 checks only
        // Box2. Any value outside 0..3 leaves both boxes as they were.
        if (myDrums.effect3 == 0) {
            Box1.setChecked(false);
            Box2.setChecked(false);
        }
        if (myDrums.effect3 == 1) {
            Box1.setChecked(true);
            Box2.setChecked(false);
        }
        if (myDrums.effect3 == 2) {
            Box1.setChecked(false);
            Box2.setChecked(true);
        }
        if (myDrums.effect3 == 3) {
            Box1.setChecked(true);
            Box2.setChecked(true);
        }

        set_wires();
    }

    /**
     * Click handler shared by the effect1 radio buttons and the check boxes: the check-box bits
     * are rebuilt on every call, so a radio click also refreshes effect3.
     */
    public void compute1(View v)  {

        // effect3 keeps both check boxes as bits: Box1 = 1, Box2 = 2
        myDrums.effect3 = 0;
        // Example: Box1 off and Box2 on gives effect3 = 0 + 2 = 2.
        if (Box1.isChecked()) myDrums.effect3 = myDrums.effect3 + 1;
        if (Box2.isChecked()) myDrums.effect3 = myDrums.effect3 + 2;

        // The copy into all nine pads is skipped when instrument is 12, so effect3 changes without
        // reaching pad_effect3.
        if (myDrums.instrument!=12) {
            for (int i = 0; i < 9; i++)  {
                myDrums.pad_effect3[i] = myDrums.effect3;
            }
        }

        // A view tagged "Null" stops here after the effect3 update, leaving effect1 and the wires
        // untouched. Any other tag must parse with Integer.decode, or a NumberFormatException
        // reaches the click handler.
        if (v.getTag().toString().compareTo("Null") == 0) return;

        myDrums.effect1 = Integer.decode(v.getTag().toString());

        set_wires();
    }

    /**
     * Click handler for the effect2 radio buttons; the tag is parsed as the new index with no
     * range check.
     */
    public void compute2(View v)  {

        myDrums.effect2 = Integer.decode(v.getTag().toString());

        if (myDrums.instrument!=12) {
            for (int i = 0; i < 9; i++)  {
                myDrums.pad_effect2[i] = myDrums.effect2;
            }
        }

        set_wires();
    }

    /**
     * A value outside the expected ranges matches no branch and leaves that wire's previous image.
     * Example: effect1 = 1 and effect2 = 3 give wireA effect_wire_3_2, wireB effect_wire_2_2 and
     * wireC effect_wire_2_3.
     */
    public void set_wires() {
        if (myDrums.effect1 == 0) {
            wireA.setBackgroundResource(R.drawable.effect_wire_3_3);
            if (myDrums.effect2 == 0) wireB.setBackgroundResource(R.drawable.effect_wire_3_3);
            if (myDrums.effect2 == 1) wireB.setBackgroundResource(R.drawable.effect_wire_3_1);
            if (myDrums.effect2 == 2) wireB.setBackgroundResource(R.drawable.effect_wire_3_5);
            if (myDrums.effect2 == 3) wireB.setBackgroundResource(R.drawable.effect_wire_3_2);
            if (myDrums.effect2 == 4) wireB.setBackgroundResource(R.drawable.effect_wire_3_4);
        }
        if (myDrums.effect1 == 1) {
            wireA.setBackgroundResource(R.drawable.effect_wire_3_2);
            if (myDrums.effect2 == 0) wireB.setBackgroundResource(R.drawable.effect_wire_2_3);
            if (myDrums.effect2 == 1) wireB.setBackgroundResource(R.drawable.effect_wire_2_1);
            if (myDrums.effect2 == 2) wireB.setBackgroundResource(R.drawable.effect_wire_2_5);
            if (myDrums.effect2 == 3) wireB.setBackgroundResource(R.drawable.effect_wire_2_2);
            if (myDrums.effect2 == 4) wireB.setBackgroundResource(R.drawable.effect_wire_2_4);
        }
        if (myDrums.effect1 == 2) {
            wireA.setBackgroundResource(R.drawable.effect_wire_3_4);
            if (myDrums.effect2 == 0) wireB.setBackgroundResource(R.drawable.effect_wire_4_3);
            if (myDrums.effect2 == 1) wireB.setBackgroundResource(R.drawable.effect_wire_4_1);
            if (myDrums.effect2 == 2) wireB.setBackgroundResource(R.drawable.effect_wire_4_5);
            if (myDrums.effect2 == 3) wireB.setBackgroundResource(R.drawable.effect_wire_4_2);
            if (myDrums.effect2 == 4) wireB.setBackgroundResource(R.drawable.effect_wire_4_4);
        }
        // This second group sets wireB again from the same pair and picks the same drawable as the
        // first group. Its new work is wireC.
        if (myDrums.effect2 == 0) {
            wireC.setBackgroundResource(R.drawable.effect_wire_3_3);
            if (myDrums.effect1 == 0) wireB.setBackgroundResource(R.drawable.effect_wire_3_3);
            if (myDrums.effect1 == 1) wireB.setBackgroundResource(R.drawable.effect_wire_2_3);
            if (myDrums.effect1 == 2) wireB.setBackgroundResource(R.drawable.effect_wire_4_3);
        }
        if (myDrums.effect2 == 1) {
            wireC.setBackgroundResource(R.drawable.effect_wire_1_3);
            if (myDrums.effect1 == 0) wireB.setBackgroundResource(R.drawable.effect_wire_3_1);
            if (myDrums.effect1 == 1) wireB.setBackgroundResource(R.drawable.effect_wire_2_1);
            if (myDrums.effect1 == 2) wireB.setBackgroundResource(R.drawable.effect_wire_4_1);
        }
        if (myDrums.effect2 == 2) {
            wireC.setBackgroundResource(R.drawable.effect_wire_5_3);
            if (myDrums.effect1 == 0) wireB.setBackgroundResource(R.drawable.effect_wire_3_5);
            if (myDrums.effect1 == 1) wireB.setBackgroundResource(R.drawable.effect_wire_2_5);
            if (myDrums.effect1 == 2) wireB.setBackgroundResource(R.drawable.effect_wire_4_5);
        }
        if (myDrums.effect2 == 3) {
            wireC.setBackgroundResource(R.drawable.effect_wire_2_3);
            if (myDrums.effect1 == 0) wireB.setBackgroundResource(R.drawable.effect_wire_3_2);
            if (myDrums.effect1 == 1) wireB.setBackgroundResource(R.drawable.effect_wire_2_2);
            if (myDrums.effect1 == 2) wireB.setBackgroundResource(R.drawable.effect_wire_4_2);
        }
        if (myDrums.effect2 == 4) {
            wireC.setBackgroundResource(R.drawable.effect_wire_4_3);
            if (myDrums.effect1 == 0) wireB.setBackgroundResource(R.drawable.effect_wire_3_4);
            if (myDrums.effect1 == 1) wireB.setBackgroundResource(R.drawable.effect_wire_2_4);
            if (myDrums.effect1 == 2) wireB.setBackgroundResource(R.drawable.effect_wire_4_4);
        }

    }

}
