/*
 * Shows the instrument picker and stores the chosen instrument in myDrums.instrument and in the
 * default shared preferences. onStart checks the radio button that matches the current instrument.
 * A click on any button runs compute, which saves the choice and closes the screen.
 */
package com.ralbedex.dMachine;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

public class myInstruments extends Activity {

    /**
     * Indexed by instrument number; slots 11 and 12 are both bound to RadioButtonI12.
     */
    private RadioButton[] Buttons = new RadioButton[13];

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.instruments);
        myDrums.hide_buttons(getWindow());

        Buttons[0] =  (RadioButton) findViewById(R.id.RadioButtonI01);
        Buttons[1] =  (RadioButton) findViewById(R.id.RadioButtonI02);
        Buttons[2] =  (RadioButton) findViewById(R.id.RadioButtonI03);
        Buttons[3] =  (RadioButton) findViewById(R.id.RadioButtonI04);
        Buttons[4] =  (RadioButton) findViewById(R.id.RadioButtonI05);
        Buttons[5] =  (RadioButton) findViewById(R.id.RadioButtonI06);
        Buttons[6] =  (RadioButton) findViewById(R.id.RadioButtonI07);
        Buttons[7] =  (RadioButton) findViewById(R.id.RadioButtonI08);
        Buttons[8] =  (RadioButton) findViewById(R.id.RadioButtonI09);
        Buttons[9] =  (RadioButton) findViewById(R.id.RadioButtonI10);
        Buttons[10] =  (RadioButton) findViewById(R.id.RadioButtonI11);
        Buttons[11] =  (RadioButton) findViewById(R.id.RadioButtonI12);
        Buttons[12] =  (RadioButton) findViewById(R.id.RadioButtonI12);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every button is cleared first, so instrument 12 leaves nothing checked, because the next
        // line skips it.
        for (int i=0; i<13; i++) Buttons[i].setChecked(false);

        if (myDrums.instrument!=12) Buttons[myDrums.instrument].setChecked(true);
            
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.dialog_exit);
    }

    public void compute(View v) {

        // The button's tag is the instrument index, parsed with Integer.decode. A tag outside
        // 0..12 throws when indexing Buttons.
        myDrums.instrument=Integer.decode(v.getTag().toString());

        for (int i=0; i<13; i++) Buttons[i].setChecked(false);
        Buttons[myDrums.instrument].setChecked(true);

        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = app_preferences.edit();
        // The index is stored as a string under "set_patch". commit writes synchronously before
        // the screen closes.
        editor.putString("set_patch",myDrums.instrument+"");
        editor.commit();

        finish();
    }
}
