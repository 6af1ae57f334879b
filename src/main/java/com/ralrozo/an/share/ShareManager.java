/*
 * Sends a share message through a channel picked by a numeric id (Facebook invite, WhatsApp,
 * generic chooser, e-mail or SMS) and passes tracked shares to one static ShareTracker. The
 * constructor stores the subject and message, reads the activity's label into appName, runs
 * Facebook setup when not registered, and creates the tracker. It must run before share,
 * updateSlot, getStatus, getThreshold or refresh, because all of them dereference the static
 * tracker. Tracking state lives in static fields shared by all instances, so a second ShareManager
 * replaces the tracker and the tracking flag for every caller.
 */
package com.ralrozo.an.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import com.ralrozo.facebook.FacebookManager;
import com.ralrozo.facebook.FacebookSetup;

public class ShareManager {

	private String subject;
	public boolean registered = false;
	private String message;

	public static String gameLink;
	private String messageBody;
	public static ShareListener listener;
	public static boolean trackingEnabled;
	public static ShareTracker tracker;

	public static String appName;

	public ShareManager(Activity activity, String subject, String msg, String gameLink, boolean trackShare, boolean registered) {
		this.subject = subject;
		// The trailing newline puts the link that each channel appends after message on its own
		// line.
		this.message = msg + "\n";
		// This writes the static gameLink, so the last constructed instance sets it for all of
		// them.
		this.gameLink = gameLink;
		trackingEnabled = trackShare;


		this.registered = registered;

		PackageManager pm = activity.getPackageManager();
		try {
			// If the lookup fails, appName keeps its earlier value, which is null on the first
			// construction.
			appName = pm.getActivityInfo(activity.getComponentName(), 0).loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		if (!registered)
			FacebookSetup.initialize(activity);

		// The tracker exists even with trackShare false, as updateSlot may turn tracking on later.
		tracker = new ShareTracker(activity);
	}

	/**
	 * Loads the slot's saved state and then turns tracking on globally, so later shares through
	 * any channel start tracking, not only this slot.
	 */
	public void updateSlot(Context context, byte slot, int required, int remaining, int interval) {
		tracker.applySlotConfig(context, slot, required, remaining, interval);
		trackingEnabled = true;
	}

	/**
	 * getActiveNetworkInfo returns null when there is no active network, which yields false here.
	 */
	public static boolean isOnline(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(c.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}

		return false;
	}

	public static void setListener(ShareListener l) {
		listener = l;
	}

	/**
	 * Each id is checked on its own, and ids other than 0, 1, 2, 4 and 5 do nothing. The id
	 * doubles as the tracker slot index. Ids 2 and 4 start tracking only when online. Ids 0 and 1
	 * start it without a connectivity check. Tracking begins once the app is launched, whatever
	 * the user then does in it.
	 */
	public void share(Context context, String link, byte shareId, String messageTxt) {
		// 1: invite through FacebookManager
		if (shareId == 1) {
			FacebookManager.sendInvite(context, link, messageTxt);

			if (trackingEnabled)
				tracker.startShare(context, shareId);
		}
		// 2: WhatsApp
		if (shareId == 2) {
			PackageManager pm = context.getPackageManager();
			try {
				Intent waIntent = new Intent(Intent.ACTION_SEND);
				waIntent.setType("text/plain");

				pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
				waIntent.setPackage("com.whatsapp");

				//Check if package exists or not. If not then code
				//in catch block will be called
				waIntent.putExtra(Intent.EXTRA_TEXT, message + "  https://www.games.example/fb/games/comm/tappedgeo/feedstory/analytics.php?type=3");

				try {
					context.startActivity(Intent.createChooser(waIntent, "Share with"));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show();
				}

				// When offline, a share that was already launched is not counted, and only the
				// toast appears.
				if (trackingEnabled)
					if (isOnline(context))
						tracker.startShare(context, shareId);
					else
						Toast.makeText(context, "No Internet Connection...", Toast.LENGTH_SHORT).show();

			} catch (PackageManager.NameNotFoundException e) {
				Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
			}
		}
		// 5: generic share chooser
		if (shareId == 5) {
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message + "   https://www.games.example/fb/games/comm/tappedgeo/feedstory/analytics.php?type=5");
			try {
				context.startActivity(Intent.createChooser(sharingIntent, "Share With"));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show();
			}
		}
		// 4: e-mail
		if (shareId == 4) {
			messageBody = message;

			// The plain-text call to action is removed because the HTML body below adds its own
			// bold version. The match is exact and case-sensitive.
			messageBody = messageBody.replace("Get it FREE by tapping below link...", "");
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			// mail
			intent.setData(Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);

			String mailBody = "<p>Hi," + "<br><p>" + messageBody + "<br><br><p>" + "<b>Get it FREE by Tapping below link...</b>";
			mailBody += "<br><a href=\"https://www.games.example/fb/games/comm/tappedgeo/feedstory/analytics.php?type=" + 0 + "\">" + "https://www.games.example/fb/games/comm/tappedgeo/feedstory/analytics.php?type=" + 0 + "</a>";

			intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(mailBody));
			// A null result means no installed app handles mailto, so a toast is shown instead of
			// calling startActivity.
			if (intent.resolveActivity(context.getPackageManager()) != null) {

				try {
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show();
				}

				if (trackingEnabled)
					if (isOnline(context))
						tracker.startShare(context, shareId);
					else
						Toast.makeText(context, "No Internet Connection...", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "e-Mail Apps not Installed", Toast.LENGTH_SHORT).show();
			}
		}
		// 0: SMS
		if (shareId == 0) {
			System.out.println("===Do share Message 2");
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setData(Uri.parse("smsto:"));

			// The messaging app reads the prefilled SMS text from the sms_body extra.
			sendIntent.putExtra("sms_body", " " + message + " https://www.games.example/fb/games/comm/tappedgeo/feedstory/analytics.php?type=4");
			if (sendIntent.resolveActivity(context.getPackageManager()) != null) {

				try {
					context.startActivity(sendIntent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "Error Occurred", Toast.LENGTH_SHORT).show();
				}

				System.out.println("===Do share Message 3");

				if (trackingEnabled) {
					System.out.println("===Do share Message 4");
					tracker.startShare(context, shareId);
				}
			} else {
				Toast.makeText(context, "Messaging Apps not Installed", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Receives the slot's required value when ShareTracker.completeShare rewards a finished share.
	 */
	public static interface ShareListener {
		void onReward(int points);
	}

	/**
	 * A slot outside 0..5 reports 3, the done status, instead of indexing past the six slots.
	 */
	public byte getStatus(byte slot) {
		if (slot <= 5 && slot >= 0)
			return tracker.slots[slot].status;
		else
			return 3;
	}

	/**
	 * There is no range check here, so the slot must be within 0..5 or the array access throws.
	 */
	public int getThreshold(byte slot) {
		return tracker.slots[slot].required;
	}

	/**
	 * Advances every slot by elapsed time: it completes in-progress shares, then reopens or
	 * retires done slots.
	 */
	public void refresh(Context context) {
		tracker.checkTimers(context);
	}
}
