/*
 * Builds and toggles a full-screen overlay that shows a web page of other games, with a header
 * image and a transparent close button. buildOverlay must run before show or hide: it stores the
 * parent layout, sizes every view from IGT_GameActivity's measured screen size, and builds the
 * page address from the base, the app's package suffix, matching installed packages and the screen
 * width. show reloads that address and attaches the overlay; hide detaches it. Store links clicked
 * in the page open the store app by app id, and the web view returns to the list.
 */
package com.ralrozo.an.friends;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.List;

import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.IGT_GameActivity;
import com.ralrozo.tappedgeo.MainMenuScreen;
import com.ralrozo.tappedgeo.R;
import com.ralrozo.tappedgeo.SoundPlayer;

public class MoreGames {
	private static boolean isShowing;
	/**
	 * buildOverlay sets this to the base plus the src, insts and w query parameters.
	 */
	private static String moreGamesUrl = System.getProperty("igt.moregames.url", "https://moregames.example/mobileads/moregames/an/an_moregames_v2.php?");
	/**
	 * Captured once at class load so each buildOverlay call appends its query parameters to the
	 * bare base rather than to a previous address.
	 */
	private static final String moreGamesBaseUrl = moreGamesUrl;
	private static String installedGames;
	private static RelativeLayout overlayLayout;
	
	@SuppressWarnings({ "deprecation" })
	static WebView webView;
	
	private static RelativeLayout parentLayout;
	static RelativeLayout overlayContainer;
	
	@SuppressWarnings("deprecation")
	public static void buildOverlay(Context ctx, int w, int resId,	RelativeLayout parentOverlay) {
		parentLayout = parentOverlay;
		int boxWidth = Math.round(IGT_GameActivity.measuredWidth * 0.84f);
		int boxHeight = Math.round(IGT_GameActivity.measuredHeight  * 0.8f);
		int headerW = Math.round(boxWidth);
		int headerH = Math.round(132f * (float)headerW / 1024f);
		int leftMargin = Math.round(IGT_GameActivity.measuredWidth * .08f);
		// Example for a 1000x600 screen: box 840x480, header height round(132*840/1024) = 108,
		// left margin 80, top margin round(60 + 54) = 114, so the header sits at 114 - 108 = 6.
		int topMargin = Math.round((IGT_GameActivity.measuredHeight - boxHeight) / 2.0f + headerH * 0.5f);
		
		overlayLayout = new RelativeLayout(ctx);
		overlayContainer = new RelativeLayout(ctx);
		
		
		ImageView bgImg = new ImageView(ctx);
		
		
		// Builds a "~"-terminated list of installed packages whose names contain "ralrozo" or
		// "igt", with the "com.ralrozo.an." prefix stripped. For example "com.ralrozo.an.foo"
		// becomes "foo~". The list is empty when none match.
		List<ApplicationInfo> pkgItems = ctx.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		
		installedGames = "";
		for (ApplicationInfo info : pkgItems) {
			if (info.packageName.contains("ralrozo") || info.packageName.contains("igt")) {
				installedGames += info.packageName.replace("com.ralrozo.an.", "") + "~";
			}
		}
		
		overlayLayout.setLayoutParams(new LayoutParams(IGT_GameActivity.measuredWidth, IGT_GameActivity.measuredHeight));
		overlayLayout.setBackgroundColor(Color.argb(180, 0, 0, 0));
		
		LayoutParams webLp = new LayoutParams(boxWidth, boxHeight);
		webLp.leftMargin = leftMargin;
		webLp.topMargin = topMargin;
		bgImg.setImageResource(resId);
		int webMarginW = boxWidth / 2;
		int webMarginH = headerW / 2;
		int basePos = topMargin - headerH;
		LayoutParams bgLp = new LayoutParams(headerW, headerH);
		bgLp.leftMargin = leftMargin;
		bgLp.topMargin = basePos;
		
		Button closeBtn = new Button(ctx);
		float tmpW = (headerW * 0.12f);
		int closeW = Math.round(tmpW);
		int closeH = Math.round(tmpW);
		closeBtn.setBackgroundColor(Color.TRANSPARENT);
		closeBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (MainMenuScreen.isMusicOn()) {
					SoundPlayer.playSound(R.raw.button_sud);
				}
				hide();
			}
		});
		LayoutParams pcLp = new LayoutParams(closeW, closeH);
		// The close button is a square 12% of the header width placed at its right end, e.g. 101
		// pixels wide at left 80 + 840 - 101 = 819.
		pcLp.leftMargin = leftMargin + boxWidth - closeW;
		pcLp.topMargin = basePos;
		

		webView = new WebView(ctx);
		
		
		String srcGame = ctx.getPackageName().replace("com.ralrozo.an.", "");
		moreGamesUrl = moreGamesBaseUrl + "src=" + srcGame + "&insts=" + installedGames + "&w=" + IGT_GameActivity.measuredWidth;
		webView.loadUrl(moreGamesUrl);  // returns a web page with more games
		
		webView.setWebViewClient(new WebViewClient() {
			
			// Any address containing "play.google" opens a market intent for its app id; if that
			// fails, message 10 or 11 is sent depending on whether the Play Store is installed,
			// and the list page is loaded again either way.
			public void onPageStarted(WebView view, String url,	Bitmap favicon) {
				if (url.contains("play.google")){
	
					try{
						Intent intent = new Intent(Intent.ACTION_VIEW,
					        Uri.parse("market://details?id=" + extractAppId(url)));
						AppContext.getContext().startActivity(intent);
					} catch(Exception e){
						if (IGT_GameActivity.isPlayStoreInstalled(AppContext.getContext()))
							IGT_GameActivity.messageHandler.sendEmptyMessage(10);
						else{
							IGT_GameActivity.messageHandler.sendEmptyMessage(11);
						}
					}
					webView.loadUrl(moreGamesUrl);
					
				}
			}
			
			// Loads a blank page first, then the bundled error page asset.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			    webView.loadUrl("about:blank");
			    webView.loadUrl("file:///android_asset/errorpage.html");
			  }
			
			// Returning false lets the web view load every link itself, so store links reach
			// onPageStarted.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				return false;
			}
		});
		
		int webW = (int)((float)IGT_GameActivity.measuredWidth * .8f);
		int webH = (int)((float)IGT_GameActivity.measuredHeight * .8f);
		int marginX = (int)((float)IGT_GameActivity.measuredWidth * .1f);
		int marginY = (int)((float)IGT_GameActivity.measuredHeight * .1f);
		// The container is 90% of the screen each way, e.g. 900x540 on a 1000x600 screen.
		LayoutParams clLp = new LayoutParams(webW + marginX, webH + marginY);
		
		overlayContainer.addView(webView, clLp);
		overlayLayout.addView(closeBtn, pcLp);
		overlayLayout.addView(bgImg, bgLp);
		overlayLayout.addView(overlayContainer, webLp);
		isShowing = false;
		
	}
	
	private static void reloadPage(){
		// Loading a blank page first clears the previous content before the list is fetched again.
		webView.loadUrl("about:blank");
		webView.loadUrl(moreGamesUrl);
	}

	
	/** Returns the app id between "?id=" and the next "&" of a store url. */
	private static String extractAppId(String url) {
		// Drops everything up to and including "?id=", then anything from the first "&", e.g.
		// "details?id=abc.def&hl=en" gives "abc.def".
		String tmp = url.substring(0, url.indexOf("?id=") + 4);
		tmp = url.replace(tmp, "");
		int paramsStart = tmp.indexOf("&");
		if (paramsStart >= 0) {
			tmp = tmp.replace(tmp.substring(paramsStart, tmp.length()), "");
		}
		
		return tmp;
	}
	
	/**
	 * Uses the web view and parent set by buildOverlay, reloading the page before attaching the
	 * overlay.
	 */
	public static void show() {
		reloadPage();
		parentLayout.addView(overlayLayout);
		overlayLayout.setVisibility(View.VISIBLE);
		isShowing = true;
	}
	
	public static void hide() {
		parentLayout.removeView(overlayLayout);
		overlayLayout.setVisibility(View.INVISIBLE);
		isShowing = false;
	}
	
	public static boolean isVisible() {
		return isShowing;
	}
}
