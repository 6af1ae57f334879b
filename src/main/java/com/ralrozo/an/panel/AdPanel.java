package com.ralrozo.an.panel;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * The in-house ad panel: the image panelId laid over the game's layout at the top (type 1) or
 * bottom (type 2), as the mediation server parameters name it. IGT_Ad_IntsPanelManager asks it
 * whether it is ready, reports the outcome to the mediation listener through it and shows it.
 * Tapping the panel opens the store search for keyWord and closes it; back closes it too. After a
 * failed load the panel offers itself again only once errorTime seconds have passed.
 */
public class AdPanel {

	public boolean isShowing = false;

	private final Context context;
	private final int panelId;
	private final RelativeLayout layout;
	private final String keyWord;
	private final int errorTime;

	private CustomEventInterstitialListener adListener;
	private String serverParams;
	private long lastFailureTime = 0;
	private ImageView panelView;

	public AdPanel(Context context, int panelId, RelativeLayout layout, String keyWord, int errorTime) {
		this.context = context;
		this.panelId = panelId;
		this.layout = layout;
		this.keyWord = keyWord;
		this.errorTime = errorTime;
	}

	public void setAdListener(CustomEventInterstitialListener listener) {
		adListener = listener;
	}

	public void setServerParams(String params) {
		serverParams = params;
	}

	/**
	 * The leading number of the server parameters: 1 top, 2 bottom, 0 when there is none.
	 */
	public int getPanelType() {
		if (serverParams == null) {
			return 0;
		}
		try {
			return Integer.parseInt(serverParams.split(",")[0].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean isPanelAdReady(int panelType) {
		return layout != null && panelId != 0 && !isShowing
				&& getPanelType() == panelType
				&& System.currentTimeMillis() - lastFailureTime >= errorTime * 1000L;
	}

	public void notifyAdLoaded() {
		if (adListener != null) {
			adListener.onAdLoaded();
		}
	}

	public void notifyAdFailedToLoad() {
		lastFailureTime = System.currentTimeMillis();
		if (adListener != null) {
			adListener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_NO_FILL, "No panel ad ready", AdPanel.class.getName()));
		}
	}

	public void notifyAdOpened() {
		if (adListener != null) {
			adListener.onAdOpened();
		}
	}

	public void showPanelAd() {
		if (isShowing || layout == null) {
			return;
		}
		panelView = new ImageView(context);
		panelView.setImageResource(panelId);
		panelView.setAdjustViewBounds(true);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(getPanelType() == 1 ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
		panelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adListener != null) {
					adListener.onAdClicked();
				}
				hidePanel();
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + keyWord));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		layout.addView(panelView, params);
		isShowing = true;
	}

	/**
	 * Closes the panel when it is showing and tells the caller back was handled.
	 */
	public boolean onBackPressed() {
		if (!isShowing) {
			return false;
		}
		hidePanel();
		return true;
	}

	private void hidePanel() {
		if (panelView != null) {
			layout.removeView(panelView);
			panelView = null;
		}
		if (isShowing && adListener != null) {
			adListener.onAdClosed();
		}
		isShowing = false;
	}
}
