/*
 * Counts down and on each tick turns the remaining milliseconds into an "Hh Mm" string and a
 * zero-padded "MM : SS" string, and keeps the last tick's value; finishing does nothing.
 */
package com.ralrozo.facebook;

import android.os.CountDownTimer;

import java.util.concurrent.TimeUnit;

public class TimeLeftTimer extends CountDownTimer 
{

	private String minutesSeconds = "";
	private String hoursMinutes = "";

	private long lastTickMillis;

	public TimeLeftTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() 
	{

	}

	@Override
	public void onTick(long millisUntilFinished) 
	{

		long millis = millisUntilFinished;

		String minutesText = null;
		String secsText = null;
		String hoursText = null;

		// Minutes and seconds are what remains after whole hours and whole minutes: 3,725,000 ms
		// gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, so "1h 2m" and "02 : 05".
		long min = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.MILLISECONDS.toHours(millis) * 60;
		long secs = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));

		long hrs = (TimeUnit.MILLISECONDS.toHours(millis));

		hoursMinutes = hrs + "h" + " " + min + "m";

		if (secs <= 9) {
			secsText = "0" + secs;
		} else {
			secsText = secs + "";
		}
		if (min <= 9) {
			minutesText = "0" + min;
		} else {
			minutesText = min + "";
		}

		if (hrs <= 9) {
			hoursText = "0" + hrs;
		} else {
			hoursText = hrs + "";
		}

		minutesSeconds = minutesText + " : " + secsText;
		lastTickMillis = millisUntilFinished;

	}

}
