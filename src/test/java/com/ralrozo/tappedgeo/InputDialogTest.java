/*
 * Checks the name dialog opened from the settings panel. A blank entry is not stored, a padded
 * name is stored trimmed, and reopening offers the saved name. openNameDialog compares each dialog
 * with the previous one, so every step proves that a fresh dialog was shown. confirm types the
 * text, clicks confirm and waits for the dialog to close.
 */
package com.ralrozo.tappedgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.ralrozo.an.menu.GameMenu;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class InputDialogTest {

    /** Taps the name button on the settings panel and returns the name dialog it opens. */
    private static Dialog openNameDialog(Play p, Dialog before) throws Exception {
        PlayTaps.tap(p, GameMenu.nameChangeButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The previous dialog, or null on the first call, must differ from the latest one;
        // otherwise the tap opened nothing new.
        assertNotSame(before, dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void confirm(Play p, Dialog dialog, String name) throws Exception {
        ((EditText) dialog.findViewById(R.id.ld_text_input)).setText(name);
        dialog.findViewById(R.id.ld_btn_confirm).performClick();
        p.frames(500);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nameButtonKeepsARealNameAndDropsAnEmptyOne() throws Exception {
        Play p = PlayTaps.startReturning();
        // In the 320 by 480 mdpi layout fixed by the Config qualifiers, the settings button sits
        // at (20, 460).
        p.tap(20, 460); // the settings button
        p.frames(1500);
        Dialog dialog = openNameDialog(p, null);
        confirm(p, dialog, "  ");
        assertEquals("an empty name is not kept", "Player", GameProgress.namePrefs.getString("playerName", "Player"));

        dialog = openNameDialog(p, dialog);
        // After a blank entry, the field opens empty instead of holding the spaces typed earlier.
        assertEquals("", ((EditText) dialog.findViewById(R.id.ld_text_input)).getText().toString());
        confirm(p, dialog, " Tom Ro ");
        assertEquals("Tom Ro", GameProgress.namePrefs.getString("playerName", "Player"));
        p.frames(500); // the panel shows the name

        dialog = openNameDialog(p, dialog);
        assertEquals("the saved name is offered again", "Tom Ro",
                ((EditText) dialog.findViewById(R.id.ld_text_input)).getText().toString());
        // Dismissed without confirming, so the saved name stays unchanged.
        dialog.dismiss();
        p.tap(20, 460); // the settings button closes the ring
        // The ring is checked right after the tap, with no frames run in between.
        assertFalse(GameMenu.menuOpen);
    }
}
