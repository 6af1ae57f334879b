/*
 * Checks the feedback form that low ratings open. Started with a stars extra, it writes the rating
 * into the subject, singular for one star. Its send button starts nothing while the message is
 * empty; otherwise it starts a chooser that wraps a mail intent carrying the message text.
 */
package com.ralrozo.popup_alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.ralrozo.tappedgeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SendEmailActivityTest {

    private SendEmailActivity open(String stars) {
        Intent intent = new Intent().putExtra("stars", stars);
        // setup runs create, start and resume, so the views are filled from the extra before the
        // test reads them.
        return Robolectric.buildActivity(SendEmailActivity.class, intent).setup().get();
    }

    @Test
    public void subjectNamesTheRatingAndSendOpensAMailChooser() {
        SendEmailActivity activity = open("1");
        assertEquals("Tapped Geo: Rated 1 Star",
                ((EditText) activity.findViewById(R.id.editTextSubject)).getText().toString());
        // A second, separate activity checks the plural wording; the first activity stays in use
        // for the send checks.
        assertEquals("Tapped Geo: Rated 4 Stars",
                ((EditText) open("4").findViewById(R.id.editTextSubject)).getText().toString());

        activity.findViewById(R.id.buttonSend).performClick();
        assertNull("an empty message is not sent", Shadows.shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.editTextMessage)).setText("Nice game");
        activity.findViewById(R.id.buttonSend).performClick();
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual mail intent in EXTRA_INTENT, as Intent.createChooser
        // builds it.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Nice game", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
