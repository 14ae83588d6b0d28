package com.ralbedex.dMachine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class Settings extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // Both keys must exist in the settings XML; otherwise findPreference returns null and
        // onCreate fails.
        findPreference("set_custom").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Settings.this.startActivity(new Intent(Settings.this.getBaseContext(), myUsage.class));
                Settings.this.overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
                return true;
            }
        });
        findPreference("set_reset").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // commit writes synchronously, so the preferences are already empty before finish
                // runs. Clearing them does not touch the in-memory fields in myDrums, so those are
                // reset by hand.
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(Settings.this.getBaseContext()).edit();
                edit.clear().commit();
                myDrums.lastPatch = 13;
                myDrums.instrument = 0;
                myDrums.effect1 = 0;
                myDrums.effect2 = 0;
                myDrums.effect3 = 0;
                myDrums.Show_Toast(Settings.this.getApplicationContext(), "Default settings loaded", Toast.LENGTH_SHORT);
                Settings.this.finish();
                return true;
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.dialog_exit);
    }
}
