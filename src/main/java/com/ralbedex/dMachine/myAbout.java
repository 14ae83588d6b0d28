/*
 * Shows the about layout with no title bar, passing its window to myDrums.hide_buttons, and every
 * finish plays the dialog_exit animation.
 */
package com.ralbedex.dMachine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class myAbout extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);
        myDrums.hide_buttons(getWindow());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.dialog_exit);
    }

    public void close(View v) {
        finish();
    }
}
