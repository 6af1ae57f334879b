/*
 * Runs six share slots, indexed 0..5 by share id, through status values 1 to 4. Each slot's
 * status, remaining count and start time are saved in SharedPreferences under keys built from the
 * slot number. startShare moves a ready slot to in progress and stamps the time. checkTimers
 * completes in-progress slots after intervalMinutes, which rewards through the listener and
 * subtracts required from remaining. It then reopens done slots after durationMinutes, or retires
 * them at status 4 when nothing remains. The preferences are the source of truth: loadAll
 * overwrites the in-memory slots from them, so unsaved changes to the array are lost on the next
 * load.
 */
package com.ralrozo.an.share;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareTracker {

	/**
	 * remaining is the slot's share budget, required is both the amount deducted and the reward
	 * for each completed share, and durationMinutes is the cooldown before the slot reopens.
	 */
	public class ShareSlot {
		// 1 = ready, 2 = share in progress, 3 = share done, 4 = no shares left
		public byte status;
		public int remaining;
		public long startTime;
		public int required;
		public int defaultRemaining;
		public int durationMinutes;
		public boolean timeUp;
	}

	private final String prefsName = "IGT_NAME_SHARE";
	public ShareSlot[] slots;
	
	/**
	 * Minutes a share must stay in progress before checkTimers treats it as complete. The second
	 * loop of checkTimers shadows this name with a local.
	 */
	private int intervalMinutes = 1;

	ShareTracker(Context c) {
		slots = new ShareSlot[6];

		for (int i = 0; i <= 5; i++) {
			slots[i] = new ShareSlot();
			slots[i].durationMinutes = 0;
			slots[i].required = 0;
			slots[i].defaultRemaining = 0;
			// Every slot starts as done with zero limits until applySlotConfig loads its real
			// values.
			slots[i].status = 3;
			slots[i].remaining = 0;
			slots[i].startTime = System.currentTimeMillis();
			slots[i].timeUp = false;
		}

		
	}

	public void applySlotConfig(Context c, byte slot, int requiredNo, int remaining, int interval) {
		slots[slot].durationMinutes = interval;
		slots[slot].required = requiredNo;
		slots[slot].defaultRemaining = remaining;

		

		slots[slot].remaining = loadRemaining(c, slot, slots[slot].defaultRemaining);
		slots[slot].status = loadStatus(c, slot, (byte) 1);
		// A missing saved time defaults to now minus the duration, so a fresh slot counts as
		// already past its cooldown. For example, 60 minutes gives a start time 60 minutes ago.
		// The product uses int arithmetic, so it stays exact only up to about 35791 minutes.
		slots[slot].startTime = loadLastTime(c, slot, System.currentTimeMillis()
				- (slots[slot].durationMinutes * 60 * 1000));

	}

	private void saveRemaining(Context c, byte slot, int val) {
		SharedPreferences pref = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Keys take the form "SharePrefKey" plus the slot number plus a suffix, for example
		// "SharePrefKey2remval". commit writes synchronously.
		editor.putInt("SharePrefKey" + slot + "remval", val);
		editor.commit();
	}

	public void saveStatus(Context c, byte slot, byte val) {
		
		SharedPreferences pref = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("SharePrefKey" + slot + "status", val);
		editor.commit();
	}

	private void saveLastTime(Context c, byte slot, long val) {
		SharedPreferences pref = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("SharePrefKey" + slot + "LTime", val);
		editor.commit();
	}

	private int loadRemaining(Context c, byte slot, int def) {
		SharedPreferences pref = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		int result = pref.getInt("SharePrefKey" + slot + "remval", def);
		return result;
	}

	private byte loadStatus(Context c, byte slot, byte def) {
		SharedPreferences pref = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Status is stored as an int and narrowed back to a byte.
		byte result = (byte) pref.getInt("SharePrefKey" + slot + "status", def);
		return result;
	}

	private long loadLastTime(Context c, byte slot, long def) {
		SharedPreferences pref = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		long result = pref.getLong("SharePrefKey" + slot + "LTime", def);
		return result;
	}

	/**
	 * Acts only on an in-progress slot and writes only to preferences, so the in-memory status and
	 * remaining update at the next loadAll. The reward fires only while remaining is above zero,
	 * and the new remaining is clamped at 0. For example, remaining 5 and required 3 reward 3 and
	 * save 2; the next completion rewards 3 again and saves 0.
	 */
	public void completeShare(Context c, byte slot) {
		
		if (slots[slot].status == 2) {
			saveStatus(c, slot, (byte) 3);

			// For Success awarding
			
			if (slots[slot].remaining > 0) {
				if (ShareManager.listener != null)
					ShareManager.listener.onReward(slots[slot].required);
			}

			int remaining = slots[slot].remaining - slots[slot].required;
			if (remaining <= 0) {
				remaining = 0;
			}
			saveRemaining(c, slot, remaining);
		}
	}

	public void checkTimers(Context c) {
		for (byte i = 0; i <= 5; i++) {
			// For Share Working

				if (slots[i].status == 2) {

					// Elapsed time is truncated to whole seconds, then to whole minutes. Slot 1 is
					// never completed here. Once intervalMinutes plus 2 minutes have passed, it
					// goes back to ready with no reward.
					if (((System.currentTimeMillis() / 1000 - slots[i].startTime / 1000) / 60) >= intervalMinutes) {
						if (i != 1) {
							completeShare(c, i);
						} else {
							if (((System.currentTimeMillis() / 1000 - slots[i].startTime / 1000) / 60) >= intervalMinutes + 2) {
								ShareManager.tracker.saveStatus(c, (byte) 1, (byte) 1);
								ShareManager.tracker.slots[1].status = 1;
							}
						}
					}
				}
		}

		// Reloads so that slots completed above show status 3 and the reduced remaining before the
		// second loop.
		loadAll(c);

		for (byte i = 0; i <= 5; i++) {
			if (slots[i].status == 3) {
				
				int intervalMinutes = 10;

				try {
					// Integer division: a 60-minute duration gives 15 minutes until timeUp, and a
					// duration of 0 gives 0.
					intervalMinutes = slots[i].durationMinutes / 4;
				} catch (Exception e) {
					intervalMinutes = 10;
				}

				// After a quarter of the duration, a slot with no shares left is retired to status
				// 4 and saved, so it is never reopened.
				if (((System.currentTimeMillis() - slots[i].startTime) / 1000 / 60) >= intervalMinutes) {
					slots[i].timeUp = true;

					if (slots[i].remaining <= 0) {

						slots[i].timeUp = false;
						slots[i].status = 4;
						saveStatus(c, i, (byte) 4);
					}
				}

				else {

					slots[i].timeUp = false;
				}

				// make the slot ready again once the full duration has passed
				if (((System.currentTimeMillis() / 1000 - slots[i].startTime / 1000) / 60) >= slots[i].durationMinutes) {
					// Reopens only if any shares remain. The in-memory status
					// stays 3 until the next loadAll.
					if (slots[i].remaining > 0) {
						saveStatus(c, i, (byte) 1);
						slots[i].timeUp = false;
					}
				}
			}

		}
	}

	/**
	 * Reads the status from preferences, not memory. Only a ready slot, or one with no saved
	 * status (default 1), moves to in progress. Repeated shares while in progress therefore do not
	 * restart the timer.
	 */
	public void startShare(Context c, byte slot) {

		byte status = loadStatus(c, slot, (byte) 1);

		if (status == 1) {
			System.out.println("===Do share Message 10");
			saveStatus(c, slot, (byte) 2);
			saveLastTime(c, slot, System.currentTimeMillis());
			loadAll(c);
		}
	}

	/**
	 * Defaults match applySlotConfig, so a slot with nothing saved starts ready, with its default
	 * budget, and already past its cooldown.
	 */
	private void loadAll(Context c) {
		for (byte i = 0; i <= 5; i++) {
			slots[i].remaining = loadRemaining(c, i, slots[i].defaultRemaining);
			slots[i].status = loadStatus(c, i, (byte) 1);
			slots[i].startTime = loadLastTime(c, i, System.currentTimeMillis()
					- (slots[i].durationMinutes * 60 * 1000));
		}
	}

}
