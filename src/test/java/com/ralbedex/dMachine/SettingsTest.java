/*
 * Checks the Settings screen opened from the main menu and the About screen. Preferences are
 * changed through their list rows, found by key in the list adapter, the same way a tap would
 * reach them. Because Settings covers the main screen fully, the main screen is stopped while
 * Settings is open and is brought back with restart and resume. The new settings are then checked
 * through the resource ids of the main screen's background drawables.
 */
package com.ralbedex.dMachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends MainScreenCase {

    @Test
    public void settingsApplyOnReturnAndResetRestoresDefaults() throws Exception {
        PreferenceActivity settings = openSettings();
        // Background choice 2 and keys choice 1 show up below as background2 and pad2.
        slide(settings, "set_background", 2);
        slide(settings, "set_keys", 1);
        settings.finish();
        // The main screen is restart-resumed because openSettings stopped it, and the changed
        // settings take effect on this return.
        controller.restart().resume();
        assertEquals(R.drawable.background2, shown(main.findViewById(R.id.Container)));
        assertEquals(R.drawable.background2_, shown(main.findViewById(R.id.Background)));
        assertEquals(R.drawable.pad2, shown(main.findViewById(R.id.pad1)));

        settings = openSettings();
        click(settings, "set_custom");
        // set_custom only starts the myUsage screen; the test checks the start request, not an
        // opened screen.
        assertEquals(myUsage.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Reset loads the defaults, closes Settings and shows a toast with a custom layout.
        click(settings, "set_reset");
        assertTrue(settings.isFinishing());
        assertEquals("Default settings loaded", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        controller.restart().resume();
        assertEquals(R.drawable.background, shown(main.findViewById(R.id.Container)));
        assertEquals(R.drawable.pad1, shown(main.findViewById(R.id.pad1)));
    }

    @Test
    public void aboutOpensFromTheMenuAndCloses() {
        menu("About").performClick();
        myAbout about = TestSupport.openOver(controller, myAbout.class).get();
        about.close(null);
        assertTrue(about.isFinishing());
    }

    /** Opens Settings from the menu; the opaque Settings screen stops the main screen. */
    private PreferenceActivity openSettings() {
        menu("Settings").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The main screen is paused and stopped, as Android does when an opaque screen covers it.
        controller.pause().stop();
        // Settings is built from the exact intent the main screen started.
        return Robolectric.buildActivity(Settings.class, intent).setup().get();
    }

    /**
     * Compares the label with each child's text; every child of Menu is assumed to be a TextView.
     */
    private View menu(String label) {
        ViewGroup menu = main.findViewById(R.id.Menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (label.equals(((TextView) menu.getChildAt(i)).getText().toString())) return menu.getChildAt(i);
        }
        throw new AssertionError("no menu item " + label);
    }

    /** Drags a SeekBarPreference's bar to the given progress, as a person does on its row. */
    private static void slide(PreferenceActivity settings, String key, int progress) {
        // The first child of the row's bar container is taken as the SeekBar.
        ViewGroup bar = (ViewGroup) row(settings, key).findViewById(R.id.seekBarPrefBarContainer);
        ((SeekBar) bar.getChildAt(0)).setProgress(progress);
    }

    private static void click(PreferenceActivity settings, String key) {
        ListView list = settings.getListView();
        int position = position(settings, key);
        // Passing the row view, its position and its adapter id runs the list's item-click path,
        // so the preference handles the click as it would a tap.
        list.performItemClick(row(settings, key), position, list.getAdapter().getItemId(position));
    }

    private static View row(PreferenceActivity settings, String key) {
        ListView list = settings.getListView();
        // A null convertView makes the adapter build a new row view on each call.
        return list.getAdapter().getView(position(settings, key), null, list);
    }

    private static int position(PreferenceActivity settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is taken to be a Preference, and its key is compared.
            if (key.equals(((android.preference.Preference) list.getAdapter().getItem(i)).getKey())) return i;
        }
        throw new AssertionError("no preference " + key);
    }

    private static int shown(View view) {
        // Returns the resource id the view's background drawable was created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
