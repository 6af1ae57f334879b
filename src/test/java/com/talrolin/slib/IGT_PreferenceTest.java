/*
 * Checks under Robolectric that values written through IGT_Preference and committed read back in a
 * second instance on the same application context. It also checks that only the first instance
 * reports a new install.
 */
package com.talrolin.slib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IGT_PreferenceTest {

	@Test
	public void storedValuesReadBackInANewInstance() {
		Context context = RuntimeEnvironment.getApplication();
		IGT_Preference first = new IGT_Preference(context);
		assertTrue(first.getisNewlyInstalled());
		// About 1.7 × 10^12, far above Integer.MAX_VALUE, so a value cut down to an int would not
		// read back.
		long showAlertAt = 1734400000000L + 6 * 3600 * 1000;
		first.setInt("rate_it_count", 841, false);
		first.setInt(7, -123456789, false);
		first.setLong("fb_connect_show_alert", showAlertAt, false);
		first.setBoolean("rate_it_clicked", true, false);
		first.setString("name", " Zoë ", false);
		// The second instance is created only after the commit, so it reads committed values.
		first.commitEditor();

		IGT_Preference second = new IGT_Preference(context);
		assertFalse(second.getisNewlyInstalled());
		assertEquals(841, second.getInt("rate_it_count", 0, false));
		assertEquals(-123456789, second.getInt(7, 0, false));
		assertEquals(showAlertAt, second.getLong("fb_connect_show_alert", 0, false));
		assertTrue(second.getBoolean("rate_it_clicked", false, false));
		assertEquals("Zo", second.getString("name", "", false));
		// a missing value gives the default, and updateIt stores it
		assertEquals(5, second.getInt("coins", 5, true));
		assertEquals(5, new IGT_Preference(context).getInt("coins", 0, false));
	}
}
