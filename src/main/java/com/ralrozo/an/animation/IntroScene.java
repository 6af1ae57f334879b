package com.ralrozo.an.animation;

/**
 * One caption of the intro: shown for delay ms, then faded out over hold ms by its tween.
 * shownAt and fadeStartAt are 0 until IntroScreen stamps them.
 */
class IntroScene {
	final String title;
	final String subtitle;
	final long delay;
	final long hold;
	long shownAt;
	long fadeStartAt;
	final Tween tween = new Tween();

	IntroScene(String title, String subtitle, int delay, int hold) {
		this.title = title;
		this.subtitle = subtitle;
		this.delay = delay;
		this.hold = hold;
	}
}
