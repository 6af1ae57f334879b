/*
 * Checks that the invite panel's Message button hands the share to a messaging app and pays a life
 * only once the share has been out long enough. Share slot 0's status moves from ready (1) to
 * processing (2) on the tap. Once the slot's stored share time is moved two minutes back, running
 * frames turns it into added (3) and adds exactly one life. The close button then hides the panel.
 */
package com.ralrozo.tappedgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ralrozo.an.animation.AlertLayouts;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class InviteFriendsScreenTest {

    @Test
    public void aMessageShareFromTheInvitePanelGivesALifeOnceItsTimeHasPassed() throws Exception {
        Play p = PlayTaps.startReturning();
        ResolveInfo messages = new ResolveInfo();
        messages.activityInfo = new ActivityInfo();
        messages.activityInfo.packageName = "messages.example";
        messages.activityInfo.name = "messages.example.Compose";
        // Gives the package manager an app that answers ACTION_SENDTO with an smsto: address, the
        // intent the Message button starts.
        shadowOf(p.activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), messages);
        // Read before the share, so the later check proves exactly one life was added.
        int lives = LifeManager.getLives();

        PlayTaps.tap(p, MainMenuScreen.secondHudButton);
        assertTrue(InviteFriendsScreen.inviteVisible);
        assertEquals("ready", 1, IGT_GameActivity.shareManager.getStatus((byte) 0));
        // The narrow alert's layout coordinates, mapped to the screen by toX and toY.
        p.tap(AlertLayouts.fbAlertNarrow.toX(135), AlertLayouts.fbAlertNarrow.toY(102)); // "Message"
        // Robolectric records started activities instead of launching them; this takes the next
        // one recorded.
        assertEquals(Uri.parse("smsto:"), shadowOf(p.activity).getNextStartedActivity().getData());
        assertEquals("processing", 2, IGT_GameActivity.shareManager.getStatus((byte) 0));

        // Two minutes later the share counts.
        p.activity.getSharedPreferences("IGT_NAME_SHARE", Context.MODE_PRIVATE).edit()
                .putLong("SharePrefKey0LTime", System.currentTimeMillis() - 120000L).commit();
        // Half a second of frames lets the game notice the backdated time and settle the share.
        p.frames(500);
        assertEquals("added", 3, IGT_GameActivity.shareManager.getStatus((byte) 0));
        assertEquals(lives + 1, LifeManager.getLives());

        p.tap(AlertLayouts.fbAlertNarrow.toX(180), AlertLayouts.fbAlertNarrow.toY(1)); // close
        assertFalse(InviteFriendsScreen.inviteVisible);
    }
}
