/*
 * Draws the leaderboard panel: a "Level Leaders" tag, a row of tabs, a scrolling list of ranked
 * players and, when enabled, an info dock of per-level rankings. All state is static and shared
 * between calls. init must run first because it creates the scrollers and the tween that every
 * other method uses. The sort methods order the shared player lists, give each entry a 1-based
 * position, scroll toward the local user's row and switch the list on. drawHeader is the per-frame
 * entry point: based on Facebook login and connection state, it sends control to drawFriendsList,
 * drawWorldList or drawStatus, and then to drawInfoDock.
 */
package com.ralrozo.an.friends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.ralrozo.an.animation.AlertLayouts;
import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.bonus.WheelScroller;
import com.ralrozo.facebook.FacebookManager;
import com.ralrozo.facebook.Friend;
import com.ralrozo.an.gllibrary.math.Easing;
import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.gllibrary.text.TextRenderer;
import com.ralrozo.tappedgeo.FontStyles;
import com.ralrozo.tappedgeo.MainMenuScreen;

import java.util.Collections;
import java.util.Comparator;

public class Leaderboard {
	public static final RectF leftPanelRect = new RectF(0, 270, 218, 480);
	public static final RectF rightPanelRect = new RectF(225, 270, 320, 480);
	/**
	 * Only showInfoDock is read here: drawHeader checks it before drawing the dock, and
	 * drawInfoDock checks it again. setInfoDock writes it.
	 */
	public static boolean refreshNeeded, panelOpen, showInfoDock = false;
	public static boolean leftPanelTouched, rightPanelTouched;
	/**
	 * These flags gate the list drawing. Each starts false in init and becomes true only when the
	 * matching sort method finds a non-null list. showFriendsList also gates the online lists on
	 * tabs 3 and 5, which no sort method here sets.
	 */
	private static boolean showFriendsList, showRegionList;
	/**
	 * Row count of whichever list was drawn last. It is overwritten only when that tab's list is
	 * non-null, so a null list keeps the count from an earlier frame or tab.
	 */
	private static int entryCount = 0;
	/**
	 * Drives the pulsing alpha of the status text. Its direction is held in loadingFadeIn.
	 */
	private static Tween loadingAnimation;
	/**
	 * listScroller scrolls the main ranking list, with rows 75 or 72 units apart. infoScroller
	 * scrolls the info dock, with rows 126 units apart. Both are created in init.
	 */
	public static WheelScroller listScroller, infoScroller;
	/**
	 * Per the case labels, tabs 1 to 3 are Region, Friends and Online when logged in, and tabs 4
	 * and 5 are Region and Online when logged out. A rank of 0 means the user was not found in the
	 * last sort.
	 */
	public static int	tab, myRegionRank = 0, myFriendsRank = 0, selectedRow = 0;
	
	/**
	 * Filled by the search loop in init with the last screen point that was tried.
	 */
	private static final float[] scratchPosition = new float[2];
	
	/**
	 * Must be called before any draw or sort method, because it creates the two scrollers and the
	 * tween they use. It also hides both lists and the info dock.
	 */
	public static void init(Context context) {
		listScroller = new WheelScroller(context, (int) AlertLayouts.posterPanel.height, 37, 110, 0);
		listScroller.setRangeFromItems(360, 460, 4, 6);
		infoScroller = new WheelScroller(context, (int) AlertLayouts.posterPanel.height, 58, 270,0);
		loadingAnimation = new Tween();
		// Walks the screen x down from 205 and converts each point to world space with
		// SpriteRenderer2.toWorldPoint. It stops after the first point whose world x is no longer
		// above 205, and that pair stays in scratchPosition.
		float i = 205f;
		float tb = 33f;
		float [] p;
		do	{
			p = SpriteRenderer2.toWorldPoint(i, tb);
			scratchPosition[0] = i;
			scratchPosition[1] = tb;
			// Keeps y in proportion 33/205 to the next x. For example, the second pass uses x 204
			// and y round(204*33/205) = round(32.84) = 33. Math.round returns an int, so y stays
			// whole.
			tb = Math.round(((i- 1) * 33) / 205);
			i--;
		}	while (p[0] > 205);
		
		setShowFriendsList(false);
		setShowRegionList(false);
		setInfoDock(false, false, 0);
	}
	
	/**
	 * Does nothing if t is already the current tab, so repeated calls do not re-sort or reset the
	 * scroll. A tab value with no case here is still stored.
	 */
	public static void setTab(int t) {
		if (tab != t) {
			tab = t;
			switch(tab) {
			case 1:
				sortRegionBy(LeaderboardSync.regionIndex);
				break;
			case 2:
				sortFriendsByScore();
				break;
			case 3:
				// The online tab needs no sort, so this step only snaps the list back to its top.
				listScroller.setScrollOffset(240);
				listScroller.animateTo(240, 0);
				break;
			}
		}
	}

	/**
	 * Sorts the played-players list by the score in slot index, highest first. It stores each
	 * entry's 1-based position in lastUpdate and records the user's position in myRegionRank. If
	 * the list is null, it only resets the rank to 0 and leaves the list hidden.
	 */
	public static void sortRegionBy(final int index) {
		myRegionRank = 0;
		if (LeaderboardSync2.playedPlayers != null) {
			// The comparator returns 0 on equal scores, and Collections.sort is stable, so tied
			// entries keep their earlier order but still get different positions.
			Collections.sort(LeaderboardSync2.playedPlayers, new Comparator()	{
				public int compare(Object o1, Object o2) 	{
					ScoreEntry s1 = (ScoreEntry)o1;
					ScoreEntry s2 = (ScoreEntry)o2;
					if (s1.modeScores[index] < s2.modeScores[index]) return 1;
					else if (s1.modeScores[index] > s2.modeScores[index]) return -1;
					return 0;
				}
			});
			// The position counts from 1. Any entry whose playerId equals the current Facebook
			// user id sets myRegionRank, so if several entries match, the last one wins.
			for (int i = 0; i < LeaderboardSync2.playedPlayers.size(); i++) {
				ScoreEntry entry = LeaderboardSync2.playedPlayers.get(i);
				entry.lastUpdate = i+1;
				// Find me and Update rank
				if (FacebookManager.getCurrentUserFromMap().userId.equals(LeaderboardSync2.playedPlayers.get(i).playerId))	myRegionRank = i+1;
			}
			
			// Scrolls only if this tab is showing. Five rows of 75 fit in the view, so ranks above
			// 5 scroll up by the excess rows. For example, rank 8 animates to -(8-5)*75 = -225,
			// which leaves row 8 as the last visible row.
			if (tab == 1) {
				if (myRegionRank > 5) {
					listScroller.setScrollOffset(240);
					listScroller.animateTo(240, -(myRegionRank - 5) * 75);
				} else {
					listScroller.setScrollOffset(240);
					listScroller.animateTo(240, 0);
				}
			}
			// Shows the list only after a successful sort, so a half-built ordering is never
			// drawn.
			setShowRegionList(true);	
		}
	}	

	/**
	 * Same flow as sortRegionBy, but it uses the friends list, ranks by globalScore, writes
	 * myFriendsRank and scrolls only when tab 2 is showing.
	 */
	public static void sortFriendsByScore()	{
		myFriendsRank = 0;
		if (LeaderboardSync2.fbPlayers != null) {
			Collections.sort(LeaderboardSync2.fbPlayers, new Comparator()	{
				public int compare(Object o1, Object o2) 	{
					ScoreEntry s1 = (ScoreEntry)o1;
					ScoreEntry s2 = (ScoreEntry)o2;
					if (s1.globalScore < s2.globalScore) return 1;
					else if (s1.globalScore > s2.globalScore) return -1;
					else	{
						return 0;
					}
				}
			});
			for (int i = 0; i < LeaderboardSync2.fbPlayers.size(); i++) {
				ScoreEntry entry = LeaderboardSync2.fbPlayers.get(i);
				entry.lastUpdate = i+1;
				// Find me and Update rank
				if (FacebookManager.getCurrentUserFromMap().userId.equals(LeaderboardSync2.fbPlayers.get(i).playerId))	myFriendsRank = i+1;
			}
			
			if (tab == 2) {
				if (myFriendsRank > 5) {
					listScroller.setScrollOffset(240);
					listScroller.animateTo(240, -(myFriendsRank - 5) * 75);
				} else {
					listScroller.setScrollOffset(240);
					listScroller.animateTo(240, 0);
				}
			}
			setShowFriendsList(true);	
		}
	}

	public static void setShowFriendsList(boolean b) {
		showFriendsList = b;
	}
	
	public static void setShowRegionList(boolean b) {
		showRegionList = b;
	}

	/**
	 * When move is true, it resets the dock scroll and animates it so that the last three of size
	 * entries are visible. For example, size 5 animates to -(5-3)*126 = -252, and three or fewer
	 * entries animate to 0. The size value is only used for this scroll.
	 */
	public static void setInfoDock(boolean show, boolean move, int size)	{
		showInfoDock = show;
		if (move)	{
			infoScroller.setScrollOffset(240);
			if (size > 3)	
				infoScroller.animateTo(240, -((size-3) * 126));
			else
				infoScroller.animateTo(240, 0);
		}
	}

	/**
	 * Per-frame entry point. It draws the two-line tag and then picks a path by login state.
	 * States 1 and 3 from FacebookManager.getConnectionState draw a fixed tab image and the status
	 * message in place of any list.
	 */
	public static void drawHeader()	{
		// Draw tag
		SpriteRenderer2.drawAtlasFrame(1833220346, "btn_levelleader.png", false, AlertLayouts.posterPanel.xAt(538), AlertLayouts.posterPanel.yAt(530),
				AlertLayouts.posterPanel.scaleWidth(72), AlertLayouts.posterPanel.scaleHeight(30), 0.5f, 0.5f);
		FontStyles.storeyLevelStyle.drawTextBlock(10, "Level", AlertLayouts.posterPanel.xAt(538), AlertLayouts.posterPanel.yAt(518), AlertLayouts.posterPanel.scaleWidth(72),
				AlertLayouts.posterPanel.scaleHeight(30), AlertLayouts.posterPanel.getScaleFactor(.3f), -7.0f, Color.argb(255, 255, 255, 255), 255, 0);
		FontStyles.storeyLevelStyle.drawTextBlock(10, "Leaders", AlertLayouts.posterPanel.xAt(538), AlertLayouts.posterPanel.yAt(542), AlertLayouts.posterPanel.scaleWidth(72),
				AlertLayouts.posterPanel.scaleHeight(30), AlertLayouts.posterPanel.getScaleFactor(.3f), -7.0f, Color.argb(255, 255, 255, 255), 255, 0);
		// The logged-in path places three tabs and uses drawFriendsList, which covers tabs 1 to 3.
		// The logged-out path places two tabs and uses drawWorldList, which covers tabs 4 and 5.
		if (FacebookManager.isLoggedIn())	{
			MainMenuScreen.loggedInTabs[0].placeAnimated(AlertLayouts.posterPanel.xAt(17), AlertLayouts.posterPanel.yAt(488),  AlertLayouts.posterPanel.scaleWidth(58), AlertLayouts.posterPanel.scaleHeight(28), 0, 0, true);
			MainMenuScreen.loggedInTabs[1].placeAnimated(AlertLayouts.posterPanel.xAt(157), AlertLayouts.posterPanel.yAt(488),  AlertLayouts.posterPanel.scaleWidth(58), AlertLayouts.posterPanel.scaleHeight(28), 0, 0, true);
			MainMenuScreen.loggedInTabs[2].placeAnimated(AlertLayouts.posterPanel.xAt(297), AlertLayouts.posterPanel.yAt(488),  AlertLayouts.posterPanel.scaleWidth(58), AlertLayouts.posterPanel.scaleHeight(28), 0, 0, true);
			if (FacebookManager.getConnectionState() == 1 || FacebookManager.getConnectionState() == 3) {
				SpriteRenderer2.drawAtlasFrame(1833220346, "btn_fbtab1.png", false, AlertLayouts.posterPanel.xAt(10), AlertLayouts.posterPanel.yAt(488),
						AlertLayouts.posterPanel.scaleWidth(175), AlertLayouts.posterPanel.scaleHeight(82), 0, 0);
				drawStatus();
				// Returning here also skips the info dock while the connection state is 1 or 3.
				return;
			} else {
				drawFriendsList();
			}
		} else {
			MainMenuScreen.loggedOutTabs[0].placeAnimated(AlertLayouts.posterPanel.xAt(20), AlertLayouts.posterPanel.yAt(488),  AlertLayouts.posterPanel.scaleWidth(84), AlertLayouts.posterPanel.scaleHeight(35), 0, 0, true);
			MainMenuScreen.loggedOutTabs[1].placeAnimated(AlertLayouts.posterPanel.xAt(230), AlertLayouts.posterPanel.yAt(488),  AlertLayouts.posterPanel.scaleWidth(84), AlertLayouts.posterPanel.scaleHeight(35), 0, 0, true);
			if (FacebookManager.getConnectionState() == 1 || FacebookManager.getConnectionState() == 3) {
				SpriteRenderer2.drawAtlasFrame(1833220346, "btn_region_tab.png", false, AlertLayouts.posterPanel.xAt(10), AlertLayouts.posterPanel.yAt(488),
						AlertLayouts.posterPanel.scaleWidth(175), AlertLayouts.posterPanel.scaleHeight(82), 0, 0);
				drawStatus();
				return;
			} else {
				drawWorldList();
			}
		}
		// Reached only after a list was drawn, so the dock is layered over the list.
		if (showInfoDock) drawInfoDock();
	}

	/**
	 * Draws the logged-in list for the current tab. Each case draws its tab image, sets the scroll
	 * range from the row count, clips to the list area and draws only rows in the visible band. An
	 * empty or hidden list shows the status message instead.
	 */
	private static void drawFriendsList() {
		// Nothing is drawn while a refresh is pending, not even the tab image.
		if (LeaderboardSync.needsRefresh)	return;
		// The scroll state is advanced before the row positions are read, so rows follow the
		// current frame's scroll.
		listScroller.updateScroll();
		switch(tab) {
		case 1:	// Region
			SpriteRenderer2.drawAtlasFrame(1833220346, "btn_fbtab1.png", false, AlertLayouts.posterPanel.xAt(10), AlertLayouts.posterPanel.yAt(488),
					AlertLayouts.posterPanel.scaleWidth(175), AlertLayouts.posterPanel.scaleHeight(82), 0, 0);
			// At most five rows show at once, so the list can scroll up by the rows beyond five.
			// For example, 12 entries give a range of -(12-5)*75 = -525 to 0, while 3 entries give
			// 0 to 0, which means no scrolling.
			if (LeaderboardSync2.playedPlayers != null) {
				entryCount = LeaderboardSync2.playedPlayers.size();
				int maxItems =  5;
				if (entryCount < maxItems) maxItems = entryCount;
				listScroller.setRange(-((entryCount-maxItems) * 75), 0);
			}
			if (entryCount > 0 && showRegionList) {
				// Row 0 sits at the scroller's first item point plus 566, and each later row is 75
				// lower.
				float top = listScroller.getItemPoint(0).y + 566;
				// Reuses the one shared RectF every frame, and its contents are replaced before
				// each scissor call.
				RectF r = clipRect;
				r.set(AlertLayouts.posterPanel.xAt(5), AlertLayouts.posterPanel.yAt(560), AlertLayouts.posterPanel.scaleWidth(320), AlertLayouts.posterPanel.scaleHeight(152));
				SpriteRenderer2.enableScissor(r.left, r.top, r.right, r.bottom);
				// Holds the list's monitor while reading it, so other code that locks the same
				// list cannot change it while the rows are drawn.
				synchronized (LeaderboardSync2.playedPlayers) {
				for (int i = 0; i < LeaderboardSync2.playedPlayers.size(); i++) {
					float pos = top + (i * 75);
					// Rows whose y falls outside 500 to 990 are skipped before any drawing work.
					// The loop still runs over every entry.
					if (pos < 500 || pos > 990)
						continue;	// do not scan offscreen entries
						
					// setRectScaled gives the row rectangle without drawing, so the avatar can be
					// placed before the row frame. The bounds returned by drawing the frame then
					// replace these.
					float [] bounds = SpriteRenderer2.setRectScaled(false, AlertLayouts.posterPanel.xAt(232), AlertLayouts.posterPanel.yAt(pos),
					AlertLayouts.posterPanel.scaleWidth(160), AlertLayouts.posterPanel.scaleHeight(32), .5f, 0);
					ScoreEntry e = LeaderboardSync2.playedPlayers.get(i);
					// If there is no cached avatar, a default image is drawn and the player id is
					// passed to FacebookManager.addInvitedId.
					Bitmap playerImg = FacebookManager.getCachedBitmap(e.playerId);
					String label;
					if (playerImg != null) {
						SpriteRenderer2.drawBitmap(playerImg, bounds[0] + (bounds[2] * 0.207f), bounds[1] + (bounds[3] * 0.5f), 
								AlertLayouts.posterPanel.scaleWidth(20), AlertLayouts.posterPanel.scaleHeight(20), 1f, 0.5f, 0.5f);
					}
					else {
						SpriteRenderer2.drawAtlasFrame(-100154333, "default_fb.jpg", false, 
								bounds[0] + (bounds[2] * 0.207f), bounds[1] + (bounds[3] * .5f), AlertLayouts.posterPanel.scaleWidth(20), AlertLayouts.posterPanel.scaleHeight(20), .5f, 0.5f);
						FacebookManager.addInvitedId(e.playerId);
					}
					
					// The row matching the current Facebook user is labelled "Me" and uses its own
					// frame. Other rows show the player name.
					if (FacebookManager.getCurrentUserFromMap().userId.equals(e.playerId))
					{
						label = "Me";
						bounds = SpriteRenderer2.drawAtlasFrame(1833220346, "fb_me_bg.png", false, AlertLayouts.posterPanel.xAt(232), AlertLayouts.posterPanel.yAt(pos),
								AlertLayouts.posterPanel.scaleWidth(160), AlertLayouts.posterPanel.scaleHeight(32), .5f, 0);
						} else {
							label = e.playerName;
							bounds = SpriteRenderer2.drawAtlasFrame(1833220346, "fb_friends_bg.png", false, AlertLayouts.posterPanel.xAt(232), AlertLayouts.posterPanel.yAt(pos),
									AlertLayouts.posterPanel.scaleWidth(160), AlertLayouts.posterPanel.scaleHeight(32), .5f, 0);
						}
						// Draw Update # tag
					SpriteRenderer2.drawAtlasFrame(1833220346, "tag3.png", false, bounds[0], bounds[1] + (bounds[3] * .5f), 
								AlertLayouts.posterPanel.scaleWidth(23), AlertLayouts.posterPanel.scaleHeight(27), 0, 0.5f);
					// The number in the tag is the 1-based position that the last sort stored in
					// lastUpdate.
					FontStyles.storeyLevelStyle.drawTextBlock(10, "" + e.lastUpdate, bounds[0] + (bounds[2] * 0.05f), bounds[1] + (bounds[3] * .5f), AlertLayouts.posterPanel.scaleWidth(21),
							bounds[3] * 0.90f, AlertLayouts.posterPanel.getScaleFactor(.37f), -7.0f, Color.argb(255, 255, 255, 255), 255, 0);
					// Only labels made entirely of ASCII letters and digits, or empty labels, use
					// the atlas text style. Any other label, for example one with a space or an
					// accented letter, is drawn by TextRenderer.drawText2 with a Paint.
					if (label.matches("^[a-zA-Z0-9]*$"))	{
						FontStyles.carterAlphabetStyle.drawTextBlock(10, "" + label, bounds[0] + (bounds[2] * .28f), bounds[1] + (bounds[3] * .50f), AlertLayouts.posterPanel.scaleWidth(160) * 0.43f, bounds[3] * 0.9f,
								AlertLayouts.posterPanel.getScaleFactor(.37f), -7.0f, Color.WHITE, 255f, 2);
						} else	{
							TextRenderer.drawText2( "" + label, bounds[0] + (bounds[2] * .28f), bounds[1] + (bounds[3] * .5f), bounds[2] * 0.8f, bounds[3], AlertLayouts.posterPanel.getScaleFactor(.37f),
									0, Color.WHITE, 2, FontStyles.carterWhitePaint, 1);
						}
					FontStyles.poetsenAlphabetStyle.drawTextBlock(10, "" + e.modeScores[LeaderboardSync.regionIndex], bounds[0] + (bounds[2] * .97f), bounds[1] + (bounds[3] * .5f), bounds[2]  * 0.28f,
							bounds[3] * 0.9f, AlertLayouts.posterPanel.getScaleFactor(.36f), -5.0f, Color.rgb(253, 254, 155), 255f, 1);
				}
				// Pauses for one millisecond after the rows are drawn, while still holding the
				// list's monitor. An interrupt is only printed.
				try {
					Thread.sleep(1);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				}
				SpriteRenderer2.disableScissor();
			}
			else	drawStatus();
			break;
		// Friends tab: the same layout as the Region tab, but it uses the friends list and shows
		// globalScore.
		case 2:	// Friends
			SpriteRenderer2.drawAtlasFrame(1833220346, "btn_fbtab2.png", false, AlertLayouts.posterPanel.xAt(10), AlertLayouts.posterPanel.yAt(488),
					AlertLayouts.posterPanel.scaleWidth(175), AlertLayouts.posterPanel.scaleHeight(82), 0, 0);
			if (LeaderboardSync2.fbPlayers != null) {
				entryCount = LeaderboardSync2.fbPlayers.size();
				int maxItems =  5;
				if (entryCount < maxItems) maxItems = entryCount;
				listScroller.setRange(-((entryCount-maxItems) * 75), 0);
			}
			if (entryCount > 0 && showFriendsList) {
				String label;
				float top = listScroller.getItemPoint(0).y + 566;
				RectF r = clipRect;
				r.set(AlertLayouts.posterPanel.xAt(5), AlertLayouts.posterPanel.yAt(560), AlertLayouts.posterPanel.scaleWidth(320), AlertLayouts.posterPanel.scaleHeight(152));
				SpriteRenderer2.enableScissor(r.left, r.top, r.right, r.bottom);
				synchronized(LeaderboardSync2.fbPlayers)	{
				for (int i = 0; i < LeaderboardSync2.fbPlayers.size(); i++) {
					float pos = top + (i * 75);
					if (pos < 500 || pos > 990)
						continue;	// do not scan offscreen entries

					float [] bounds = SpriteRenderer2.setRectScaled(false, AlertLayouts.posterPanel.xAt(232), AlertLayouts.posterPanel.yAt(pos),
							AlertLayouts.posterPanel.scaleWidth(160), AlertLayouts.posterPanel.scaleHeight(32), .5f, 0);
					ScoreEntry e = LeaderboardSync2.fbPlayers.get(i);
					Bitmap playerImg = FacebookManager.getCachedBitmap(e.playerId);
					if (playerImg != null) {
						SpriteRenderer2.drawBitmap(playerImg, bounds[0] + (bounds[2] * 0.207f), bounds[1] + (bounds[3] * 0.5f), 
								AlertLayouts.posterPanel.scaleWidth(20), AlertLayouts.posterPanel.scaleHeight(20), 1f, 0.5f, 0.5f);
					}	else	{
						SpriteRenderer2.drawAtlasFrame(-100154333, "default_fb.jpg", false, 
								bounds[0] + (bounds[2] * 0.207f), bounds[1] + (bounds[3] * .5f), AlertLayouts.posterPanel.scaleWidth(20), AlertLayouts.posterPanel.scaleHeight(20), .5f, 0.5f);
						FacebookManager.addInvitedId(e.playerId);
					}

					if (FacebookManager.getCurrentUserFromMap().userId.equals(e.playerId))	{
						label = "Me";
						bounds = SpriteRenderer2.drawAtlasFrame(1833220346, "fb_me_bg.png", false, AlertLayouts.posterPanel.xAt(232), 
								AlertLayouts.posterPanel.yAt(pos), AlertLayouts.posterPanel.scaleWidth(160), AlertLayouts.posterPanel.scaleHeight(32), .5f, 0);
						}
					else {
						label = e.playerName;
						bounds = SpriteRenderer2.drawAtlasFrame(1833220346, "fb_friends_bg.png", false, AlertLayouts.posterPanel.xAt(232), AlertLayouts.posterPanel.yAt(pos),
								AlertLayouts.posterPanel.scaleWidth(160), AlertLayouts.posterPanel.scaleHeight(32), .5f, 0);
					}
					// Draw Update # tag
					SpriteRenderer2.drawAtlasFrame(1833220346, "tag3.png", false, bounds[0], bounds[1] + (bounds[3] * .5f),
							AlertLayouts.posterPanel.scaleWidth(23), AlertLayouts.posterPanel.scaleHeight(27), 0, 0.5f);
					FontStyles.storeyLevelStyle.drawTextBlock(10, "" + e.lastUpdate, bounds[0] + (bounds[2] * 0.05f), bounds[1] + (bounds[3] * .5f), AlertLayouts.posterPanel.scaleWidth(21),
							bounds[3] * 0.90f, AlertLayouts.posterPanel.getScaleFactor(.37f), -7.0f, Color.argb(255, 255, 255, 255), 255, 0);
					if (label.matches("^[a-zA-Z0-9]*$"))	{
						FontStyles.carterAlphabetStyle.drawTextBlock(10, "" + label, bounds[0] + (bounds[2] * .28f), bounds[1] + (bounds[3] * .50f), AlertLayouts.posterPanel.scaleWidth(160) * 0.43f,
								bounds[3] * 0.9f, AlertLayouts.posterPanel.getScaleFactor(.37f), -7.0f, Color.WHITE, 255f, 2);
						} else	{
							TextRenderer.drawText2( "" + label, bounds[0] + (bounds[2] * .28f), bounds[1] + (bounds[3] * .5f), bounds[2] * 0.8f, bounds[3], AlertLayouts.posterPanel.getScaleFactor(.37f),
									0, Color.WHITE, 2, FontStyles.carterWhitePaint, 1);
						}
					// Unlike the other score columns, this call passes 15 as its first argument.
					FontStyles.poetsenAlphabetStyle.drawTextBlock(15, "" + e.globalScore, bounds[0] + (bounds[2] * .97f), bounds[1] + (bounds[3] * .5f), bounds[2]  * 0.28f,
							bounds[3] * 0.9f, AlertLayouts.posterPanel.getScaleFactor(.36f), -5.0f, Color.rgb(253, 254, 155), 255f, 1);
				}
				try {
					Thread.sleep(1);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
				SpriteRenderer2.disableScissor();
			}
			else
				drawStatus();
			break;
		// Online tab: it shows the global ranking with rows 72 apart, a 560 offset and a clip
		// height of 155, and it uses the server rank instead of lastUpdate.
		case 3:	// Online
			SpriteRenderer2.drawAtlasFrame(1833220346, "btn_fbtab3.png", false, AlertLayouts.posterPanel.xAt(10), AlertLayouts.posterPanel.yAt(488),
					AlertLayouts.posterPanel.scaleWidth(175), AlertLayouts.posterPanel.scaleHeight(82), 0, 0);
			if (LeaderboardSync.globalRanking != null) {
				entryCount = LeaderboardSync.globalRanking.size();
				int maxItems =  5;
				if (entryCount < maxItems) maxItems = entryCount;
				listScroller.setRange(-((entryCount-maxItems) * 72), 0);
			}
			if (entryCount > 0 && showFriendsList) {
				float top = listScroller.getItemPoint(0).y + 560;
				RectF r = clipRect;
				r.set(AlertLayouts.posterPanel.xAt(5), AlertLayouts.posterPanel.yAt(560), AlertLayouts.posterPanel.scaleWidth(320), AlertLayouts.posterPanel.scaleHeight(155));
				SpriteRenderer2.enableScissor(r.left, r.top, r.right, r.bottom);
				// mark is the rank expected for the next row if the ranks run without gaps.
				// colorToggle allows only one divider. indent is the extra downward shift added
				// after that divider.
				long mark = 1;
				int indent = 0;
				boolean colorToggle = true;
				int i = 0;
				while (i < entryCount) {
					// For example, with ranks 1, 2, 3, 57 and 58, rows 0 to 2 match mark 1 to 3.
					// At row 3 mark is 4 but the rank is 57, so the dots are drawn, mark becomes
					// 57 and indent becomes 24. Row 3 then draws 24 units lower, and 58 matches
					// the next mark. Later gaps get no divider.
					float pos = top + (i * 72) + indent;

					// Draw Frame
					float [] bounds;
					// At the first gap in the ranks draw a divider once, then draw the same entry below it
					if (LeaderboardSync.globalRanking.get(i).rank != mark && colorToggle)	{
						colorToggle = false;
						// Draw divider
						SpriteRenderer2.drawAtlasFrame(1833220346, "dot.png", false, AlertLayouts.posterPanel.xAt(232),
								AlertLayouts.posterPanel.yAt(pos + 7), AlertLayouts.posterPanel.scaleWidth(5), AlertLayouts.posterPanel.scaleHeight(5), .5f, .5f);
						SpriteRenderer2.drawAtlasFrame(1833220346, "dot.png", false, AlertLayouts.posterPanel.xAt(232),
								AlertLayouts.posterPanel.yAt(pos + 23), AlertLayouts.posterPanel.scaleWidth(5), AlertLayouts.posterPanel.scaleHeight(5), .5f, .5f);
						mark = LeaderboardSync.globalRanking.get(i).rank;
						indent += 24;
						// i is not advanced, so the next pass draws this same entry below the
						// divider. The divider is drawn without the visibility check and relies on
						// the scissor for clipping.
						continue;
					}

					// mark still advances on skipped rows, so it stays in step with the entries.
					if (pos < 500 || pos > 990)	{							// do not scan offscreen entries
						i++;
						mark++;
						continue;
					}
					
					String imgTag;
					String label = "Player";
					// A row counts as the user's if it matches either the device id or the
					// Facebook user id.
					if (LeaderboardSync.getDeviceId().equals(LeaderboardSync.globalRanking.get(i).id) || FacebookManager.getCurrentUserFromMap().userId.equals(LeaderboardSync.globalRanking.get(i).id))	{
						label = "Me";
						imgTag = "fb_me_bg2.png";
					} else {
						// The literal name "null" is shown as the default label "Player".
						if (!LeaderboardSync.globalRanking.get(i).name.equals("null"))
							label = LeaderboardSync.globalRanking.get(i).name;
						imgTag = "fb_friends_bg2.png";
					}
					// This frame call passes an extra 1f argument that the other list frames do
					// not.
					bounds = SpriteRenderer2.drawAtlasFrame(1833220346, imgTag, false, AlertLayouts.posterPanel.xAt(232), AlertLayouts.posterPanel.yAt(pos),
							AlertLayouts.posterPanel.scaleWidth(160), AlertLayouts.posterPanel.scaleHeight(32), 1f, .5f, 0);
					FontStyles.storeyUpdateStyle.drawTextBlock(10, "" + LeaderboardSync.globalRanking.get(i).rank, bounds[0] + (bounds[2] * 0.12f), bounds[1] + (bounds[3] * .5f), AlertLayouts.posterPanel.scaleWidth(33),
							bounds[3] * 0.90f, AlertLayouts.posterPanel.getScaleFactor(.37f), -7.0f, Color.argb(255, 255, 255, 255), 255, 0);
					if (label.matches("^[a-zA-Z0-9]*$"))	{
						FontStyles.carterAlphabetStyle.drawTextBlock(10, "" + label, bounds[0] + (bounds[2] * .28f), bounds[1] + (bounds[3] * .50f), AlertLayouts.posterPanel.scaleWidth(160) * 0.43f, bounds[3] * 0.9f,
								AlertLayouts.posterPanel.getScaleFactor(.37f), -7.0f, Color.WHITE, 255f, 2);
						} else	{
							TextRenderer.drawText2( "" + label, bounds[0] + (bounds[2] * .28f), bounds[1] + (bounds[3] * .5f), bounds[2] * 0.8f, bounds[3], AlertLayouts.posterPanel.getScaleFactor(.37f),
									0, Color.WHITE, 2, FontStyles.carterWhitePaint, 1);
						}
					FontStyles.poetsenAlphabetStyle.drawTextBlock(10, "" + LeaderboardSync.globalRanking.get(i).score, bounds[0] + (bounds[2] * .97f), bounds[1] + (bounds[3] * .5f), bounds[2]  * 0.28f,
											bounds[3] * 0.9f, AlertLayouts.posterPanel.getScaleFactor(.36f), -5.0f, Color.rgb(253, 254, 155), 255f, 1);
					i++;
					mark++;
				}	// while
				SpriteRenderer2.disableScissor();
			}
			else
				drawStatus();
			break;
		// Any tab number other than 1 to 3, including 4 and 5 from the logged-out tabs, draws the
		// region tab image and switches to tab 1. Because the tab then changes, setTab re-sorts
		// the region list.
		default:
			SpriteRenderer2.drawAtlasFrame(1833220346, "btn_fbtab1.png", false, AlertLayouts.posterPanel.xAt(10), AlertLayouts.posterPanel.yAt(488),
					AlertLayouts.posterPanel.scaleWidth(175), AlertLayouts.posterPanel.scaleHeight(82), 0, 0);
			setTab(1);
			break;
		}	// end
	}

	/**
	 * Draws the logged-out list. Tab 5 shows the global ranking and tab 4 shows the played-players
	 * list. Any other tab draws nothing here apart from advancing the scroller. Unlike
	 * drawFriendsList, it does not check needsRefresh.
	 */
	private static void drawWorldList()	{
		listScroller.updateScroll();
		switch(tab) {
		case 5:	// Online
			SpriteRenderer2.drawAtlasFrame(1833220346, "btn_world_tab.png", false, AlertLayouts.posterPanel.xAt(10), AlertLayouts.posterPanel.yAt(488),
					AlertLayouts.posterPanel.scaleWidth(175), AlertLayouts.posterPanel.scaleHeight(82), 0, 0);
			if (LeaderboardSync.globalRanking != null) {
				entryCount = LeaderboardSync.globalRanking.size();
				int maxItems =  5;
				if (entryCount < maxItems) maxItems = entryCount;
				// Same range rule as the logged-in lists, but with 72-unit rows. For example, 8
				// entries give -(8-5)*72 = -216.
				listScroller.setRange(-((entryCount-maxItems) * 72), 0);
			}
			if (entryCount > 0 && showFriendsList) {
				float top = listScroller.getItemPoint(0).y + 560;
				RectF r = clipRect;
				r.set(AlertLayouts.posterPanel.xAt(5), AlertLayouts.posterPanel.yAt(560), AlertLayouts.posterPanel.scaleWidth(320), AlertLayouts.posterPanel.scaleHeight(155));
				SpriteRenderer2.enableScissor(r.left, r.top, r.right, r.bottom);
				long mark = 1;
				int indent = 0;
				boolean colorToggle = true;
				int i = 0;
				// Loop bound is the live list size rather than entryCount, and the list is read
				// without a lock.
				while (i < LeaderboardSync.globalRanking.size()) {
					float pos = top + (i * 72) + indent;

					String label;
					
					// Draw Frame
					float [] bounds;
					// The divider logic below matches the Online tab: one pair of dots at the
					// first rank gap, then the same entry is redrawn 24 units lower.
					LeaderEntry e1 = LeaderboardSync.globalRanking.get(i);
					// At the first gap in the ranks draw a divider once, then draw the same entry below it
					if (e1.rank != mark && colorToggle)	{
						colorToggle = false;
						// Draw divider
						SpriteRenderer2.drawAtlasFrame(1833220346, "dot.png", false, AlertLayouts.posterPanel.xAt(232),
								AlertLayouts.posterPanel.yAt(pos + 7), AlertLayouts.posterPanel.scaleWidth(5), AlertLayouts.posterPanel.scaleHeight(5), .5f, .5f);
						SpriteRenderer2.drawAtlasFrame(1833220346, "dot.png", false, AlertLayouts.posterPanel.xAt(232),
								AlertLayouts.posterPanel.yAt(pos + 23), AlertLayouts.posterPanel.scaleWidth(5), AlertLayouts.posterPanel.scaleHeight(5), .5f, .5f);
						mark = e1.rank;
						indent += 24;
						continue;
					}

					if (pos < 500 || pos > 990)	{							// do not scan offscreen entries
						i++;
						mark++;
						continue;
					}
					
					// Logged out, only the device id marks the "Me" row, and names are shown as
					// stored, including "null".
					if (LeaderboardSync.getDeviceId().equals(e1.id))	{
						label = "Me";
						bounds = SpriteRenderer2.drawAtlasFrame(1833220346, "fb_me_bg2.png", false, AlertLayouts.posterPanel.xAt(232), 
								AlertLayouts.posterPanel.yAt(pos), AlertLayouts.posterPanel.scaleWidth(160), AlertLayouts.posterPanel.scaleHeight(32), .5f, 0);
					} else	{
						label = e1.name;
						bounds = SpriteRenderer2.drawAtlasFrame(1833220346, "fb_friends_bg2.png", false, AlertLayouts.posterPanel.xAt(232), AlertLayouts.posterPanel.yAt(pos),
								AlertLayouts.posterPanel.scaleWidth(160), AlertLayouts.posterPanel.scaleHeight(32), .5f, 0);
					}
					FontStyles.storeyUpdateStyle.drawTextBlock(10, "" + e1.rank, bounds[0] + (bounds[2] * 0.12f), bounds[1] + (bounds[3] * .5f), AlertLayouts.posterPanel.scaleWidth(33),
							bounds[3] * 0.90f, AlertLayouts.posterPanel.getScaleFactor(.37f), -7.0f, Color.argb(255, 255, 255, 255), 255, 0);
					if (label.matches("^[a-zA-Z0-9]*$"))	{
						FontStyles.carterAlphabetStyle.drawTextBlock(10, "" + label, bounds[0] + (bounds[2] * .28f), bounds[1] + (bounds[3] * .50f), AlertLayouts.posterPanel.scaleWidth(160) * 0.43f,
								bounds[3] * 0.9f, AlertLayouts.posterPanel.getScaleFactor(.37f), -7.0f, Color.WHITE, 255f, 2);
						} else	{
							TextRenderer.drawText2( "" + label, bounds[0] + (bounds[2] * .28f), bounds[1] + (bounds[3] * .5f), bounds[2] * 0.8f, bounds[3], AlertLayouts.posterPanel.getScaleFactor(.37f),
									0, Color.WHITE, 2, FontStyles.carterWhitePaint, 1);
						}
					FontStyles.poetsenAlphabetStyle.drawTextBlock(10, "" + e1.score, bounds[0] + (bounds[2] * .97f), bounds[1] + (bounds[3] * .5f), bounds[2]  * 0.28f,
											bounds[3] * 0.9f, AlertLayouts.posterPanel.getScaleFactor(.36f), -5.0f, Color.rgb(253, 254, 155), 255f, 1);
					i++;
					mark++;
				}	// while
				SpriteRenderer2.disableScissor();
			}
			else
				drawStatus();
			break;
		// Region tab for logged-out players, with ranks taken from lastUpdate. After sortRegionBy
		// these run 1, 2, 3 and onward and match mark on every row, so a divider appears only if
		// the stored values skip a number.
		case 4:	// Region
			SpriteRenderer2.drawAtlasFrame(1833220346, "btn_region_tab.png", false, AlertLayouts.posterPanel.xAt(10), AlertLayouts.posterPanel.yAt(488),
					AlertLayouts.posterPanel.scaleWidth(175), AlertLayouts.posterPanel.scaleHeight(82), 0, 0);
			if (LeaderboardSync2.playedPlayers != null) {
				entryCount = LeaderboardSync2.playedPlayers.size();
				int maxItems =  5;
				if (entryCount < maxItems) maxItems = entryCount;
				listScroller.setRange(-((entryCount-maxItems) * 72), 0);
			}
			if (entryCount > 0 && showRegionList) {
				float top = listScroller.getItemPoint(0).y + 560;
				RectF r = clipRect;
				r.set(AlertLayouts.posterPanel.xAt(5), AlertLayouts.posterPanel.yAt(560), AlertLayouts.posterPanel.scaleWidth(320), AlertLayouts.posterPanel.scaleHeight(155));
				SpriteRenderer2.enableScissor(r.left, r.top, r.right, r.bottom);
				synchronized (LeaderboardSync2.playedPlayers) {
					boolean colorToggle = true;
					long mark = 1;
					int indent = 0;
					int i = 0;
					while (i < LeaderboardSync2.playedPlayers.size()) {
						float pos = top + (i * 72) + indent;
		
						// The rank check below reads the entry's lastUpdate, not a server rank.
						ScoreEntry e = LeaderboardSync2.playedPlayers.get(i);
						// At the first gap in the ranks draw a divider once, then draw the same entry below it
						if (e.lastUpdate != mark && colorToggle)	{
							colorToggle = false;
							// Draw divider
							SpriteRenderer2.drawAtlasFrame(1833220346, "dot.png", false, AlertLayouts.posterPanel.xAt(232),
									AlertLayouts.posterPanel.yAt(pos + 7), AlertLayouts.posterPanel.scaleWidth(5), AlertLayouts.posterPanel.scaleHeight(5), .5f, .5f);
							SpriteRenderer2.drawAtlasFrame(1833220346, "dot.png", false, AlertLayouts.posterPanel.xAt(232),
									AlertLayouts.posterPanel.yAt(pos + 23), AlertLayouts.posterPanel.scaleWidth(5), AlertLayouts.posterPanel.scaleHeight(5), .5f, .5f);
						mark = e.lastUpdate;
						indent += 24;
						continue;
					}

						if (pos < 500 || pos > 990)	{							// do not scan offscreen entries
							i++;
							mark++;
							continue;
						}
						
						// Draw Frame
						float [] bounds;
						String label;
						if (LeaderboardSync.getDeviceId().equals(e.playerId))	{
							label = "Me";
							bounds = SpriteRenderer2.drawAtlasFrame(1833220346, "fb_me_bg2.png", false, AlertLayouts.posterPanel.xAt(232), 
									AlertLayouts.posterPanel.yAt(pos), AlertLayouts.posterPanel.scaleWidth(160), AlertLayouts.posterPanel.scaleHeight(32), .5f, 0);
						} else	{
							label = e.playerName;
							bounds = SpriteRenderer2.drawAtlasFrame(1833220346, "fb_friends_bg2.png", false, AlertLayouts.posterPanel.xAt(232), AlertLayouts.posterPanel.yAt(pos),
									AlertLayouts.posterPanel.scaleWidth(160), AlertLayouts.posterPanel.scaleHeight(32), .5f, 0);
						}
						FontStyles.storeyUpdateStyle.drawTextBlock(10, "" + e.lastUpdate, bounds[0] + (bounds[2] * 0.12f), bounds[1] + (bounds[3] * .5f), AlertLayouts.posterPanel.scaleWidth(33),
								bounds[3] * 0.90f, AlertLayouts.posterPanel.getScaleFactor(.37f), -7.0f, Color.argb(255, 255, 255, 255), 255, 0);
						if (label.matches("^[a-zA-Z0-9]*$"))	{
							FontStyles.carterAlphabetStyle.drawTextBlock(10, "" + label, bounds[0] + (bounds[2] * .28f), bounds[1] + (bounds[3] * .50f), AlertLayouts.posterPanel.scaleWidth(160) * 0.43f,
									bounds[3] * 0.9f, AlertLayouts.posterPanel.getScaleFactor(.37f), -7.0f, Color.WHITE, 255f, 2);
							} else	{
								TextRenderer.drawText2( "" + label, bounds[0] + (bounds[2] * .28f), bounds[1] + (bounds[3] * .5f), bounds[2] * 0.8f, bounds[3], AlertLayouts.posterPanel.getScaleFactor(.37f),
										0, Color.WHITE, 2, FontStyles.carterWhitePaint, 1);
							}
						FontStyles.poetsenAlphabetStyle.drawTextBlock(10, "" + e.modeScores[LeaderboardSync.regionIndex], bounds[0] + (bounds[2] * .97f), bounds[1] + (bounds[3] * .5f), bounds[2]  * 0.28f,
												bounds[3] * 0.9f, AlertLayouts.posterPanel.getScaleFactor(.36f), -5.0f, Color.rgb(253, 254, 155), 255f, 1);
						i++;
						mark++;
					}
					// Same one-millisecond pause as the logged-in lists, taken inside the lock.
					try {
						Thread.sleep(1);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				SpriteRenderer2.disableScissor();
			}
			else	drawStatus();
			break;	
		}	// end
	}

	/**
	 * Direction of the status pulse: true while fading up from 50 to 255, false while fading back
	 * down. It persists across frames.
	 */
	private static boolean loadingFadeIn = true;
	/**
	 * Shows "No Internet Connection" when offline. Otherwise it shows a message that pulses
	 * between alpha 50 and 255, easing one way until the tween is done, then resetting it and
	 * easing back.
	 */
	private static void drawStatus() {
		if (!LeaderboardSync.isOnline())
			FontStyles.blankCarterStyle.drawTextBlock(30, "No Internet Connection", AlertLayouts.posterPanel.xAt(230), AlertLayouts.posterPanel.yAt(730), AlertLayouts.posterPanel.scaleWidth(500), AlertLayouts.posterPanel.scaleHeight(200),
					AlertLayouts.posterPanel.getScaleFactor(.4f), -4.0f, Color.rgb(255, 255, 255), 255, 0);
		else	{
			String msg;
			float c = 0;
			// Connection state 1 shows the Facebook message. Every other state shows "Fetching
			// Scores".
			if (FacebookManager.getConnectionState() == 1)	msg = "Connecting Facebook";
			else
				msg = "Fetching Scores";
			if (loadingFadeIn)	{
				c = loadingAnimation.easeFixed(5f, 50, 255, 6f, 29);
				if (loadingAnimation.isDone())	{
					loadingFadeIn = false;
					loadingAnimation.resetProgress();
				}
			} else	{
				c = loadingAnimation.easeFixed(5f, 255, 50, 6f, 29);
				if (loadingAnimation.isDone())	{
					loadingFadeIn = true;
					loadingAnimation.resetProgress();
				}
			}
			// The pulse value c serves both as the text alpha and as the input to
			// Easing.interpolate, with the 50 to 255 bounds and the two scale factors, so the text
			// size changes with its brightness.
			float fontSize = Easing.interpolate(50, 255, AlertLayouts.posterPanel.getScaleFactor(.4f), AlertLayouts.posterPanel.getScaleFactor(.5f), c);
		FontStyles.blankCarterStyle.drawTextBlock(30, "" + msg, AlertLayouts.posterPanel.xAt(230), AlertLayouts.posterPanel.yAt(730), AlertLayouts.posterPanel.scaleWidth(500), AlertLayouts.posterPanel.scaleHeight(200),
				fontSize, -5.0f, Color.rgb(255, 255, 255), c, 0);
		}
	}
	
	/**
	 * Shared clip rectangle for the lists. Its starting values are overwritten by r.set before
	 * each use.
	 */
	private static final RectF clipRect = new RectF(0, 282, 220, 195);
	
	/**
	 * Logged out, it shows a Connect Facebook prompt and button and returns before any clipping.
	 * Logged in, it lists the current level's rankings in 126-unit rows inside a scissor region,
	 * followed by the invite button.
	 */
	private static void drawInfoDock() {
		if (LeaderboardSync.needsRefresh)	return;
		if (!FacebookManager.isLoggedIn())	{
			FontStyles.connectStyle.drawTextBlock(10, "Connect", AlertLayouts.posterPanel.xAt(535), AlertLayouts.posterPanel.yAt(670), AlertLayouts.posterPanel.scaleWidth(150),
					AlertLayouts.posterPanel.scaleHeight(100), AlertLayouts.posterPanel.getScaleFactor(.38f), -6, Color.rgb(255, 255, 255), 255, 0);
			FontStyles.connectStyle.drawTextBlock(10, "Facebook", AlertLayouts.posterPanel.xAt(535), AlertLayouts.posterPanel.yAt(705), AlertLayouts.posterPanel.scaleWidth(150),
					AlertLayouts.posterPanel.scaleHeight(100), AlertLayouts.posterPanel.getScaleFactor(.38f), -6, Color.rgb(255, 255, 255), 255, 0);
			FriendsPanel.connectButton.placeAt(AlertLayouts.posterPanel.xAt(535), AlertLayouts.posterPanel.yAt(775), AlertLayouts.posterPanel.scaleWidth(70), AlertLayouts.posterPanel.scaleHeight(28),
					0.5f, 0.5f);
			FriendsPanel.connectButton.update();
			float [] p = {	FriendsPanel.connectButton.vertices[0], FriendsPanel.connectButton.vertices[1], FriendsPanel.connectButton.vertices[0] + FriendsPanel.connectButton.vertices[2],
			                FriendsPanel.connectButton.vertices[1] + FriendsPanel.connectButton.vertices[3], FriendsPanel.connectButton.vertices[0] + FriendsPanel.connectButton.vertices[2],
			                FriendsPanel.connectButton.vertices[1]};
			// This early return skips the scissor setup, so nothing below needs undoing.
			return;
		}

		// The scissor is enabled whether or not there is data, and disableScissor at the end
		// always runs to match it.
		infoScroller.updateScroll();
		SpriteRenderer2.enableScissor(AlertLayouts.posterPanel.xAt(5), AlertLayouts.posterPanel.yAt(570), AlertLayouts.posterPanel.scaleWidth(320), AlertLayouts.posterPanel.scaleHeight(150));
		// All three must hold: some rankings loaded, an entry present for the current level, and
		// the dock enabled.
		if (LeaderboardSync.levelRankings.size() > 0 && LeaderboardSync.levelRankings.get(LeaderboardSync.currentLevel) != null && showInfoDock) {
			// The extra slot is for the invite button placed after the last row. For example, 5
			// rankings give 6 slots and a range of -(6-3)*126 = -378, while 1 ranking gives 2
			// slots and no scrolling.
			int itemCount = LeaderboardSync.levelRankings.get(LeaderboardSync.currentLevel).size()+1;
			int maxItems =  3;
			if (itemCount < maxItems) maxItems = itemCount;
			infoScroller.setRange(-((itemCount-maxItems) * 126), 0);
			// Row 0 starts at the scroller's first item point plus 572.
			float top = infoScroller.getItemPoint(0).y + 572;
			float [] bounds;
			int counter = 0;
			
			for (Friend entry : LeaderboardSync.levelRankings.get(LeaderboardSync.currentLevel)) {
				float pos = top + counter * 126;
				// Rows outside 400 to 1100 are skipped, but counter still advances so later rows
				// and their numbers stay in place.
				if (pos < 400 || pos > 1100)	{
					counter++;
					continue;
				}

					// Draw InfoDock for Me and my friend
					String label;
					String imgTag = "infodock_friends.png";
					label = entry.name;
					// The current Facebook user gets the "Me" label and frame. Other rows show the
					// name stored in the entry.
					if (FacebookManager.getCurrentUserFromMap().userId.equals(entry.userId))	{
						label = "Me";
						imgTag = "infodock_me.png";
					}
					bounds = SpriteRenderer2.drawAtlasFrame(1833220346, imgTag, false, AlertLayouts.posterPanel.xAt(538), 
							AlertLayouts.posterPanel.yAt(pos), AlertLayouts.posterPanel.scaleWidth(75), AlertLayouts.posterPanel.scaleHeight(50), 0.5f, 0);
					// The tag's returned bounds are kept so the rank number can be placed inside
					// it.
					float [] rr = SpriteRenderer2.drawAtlasFrame(1833220346, "tag.png", false, bounds[0] + (bounds[2] * 0.05f), 
							AlertLayouts.posterPanel.yAt(pos + 3), AlertLayouts.posterPanel.scaleWidth(26), AlertLayouts.posterPanel.scaleHeight(24), 0f, 0f);
					SpriteRenderer2.drawAtlasFrame(-100154333, "areaframe.png", false, 
							bounds[0] + (bounds[2] * 0.75f), bounds[1] + (bounds[3] * .3f), AlertLayouts.posterPanel.scaleWidth(26), AlertLayouts.posterPanel.scaleHeight(26), .5f, 0.5f);
					Bitmap playerImg = FacebookManager.getCachedBitmap(entry.userId);
					if (playerImg != null) {
						SpriteRenderer2.drawBitmap(playerImg, bounds[0] + (bounds[2] * 0.75f), bounds[1] + (bounds[3] * .3f), AlertLayouts.posterPanel.scaleWidth(22), AlertLayouts.posterPanel.scaleHeight(22), 1.0f, 0.5f, 0.5f);
					}
					else {
						SpriteRenderer2.drawAtlasFrame(-100154333, "default_fb.jpg", false, 
								bounds[0] + (bounds[2] * 0.75f), bounds[1] + (bounds[3] * .3f), AlertLayouts.posterPanel.scaleWidth(22), AlertLayouts.posterPanel.scaleHeight(22), .5f, 0.5f);
						FacebookManager.addInvitedId(entry.userId);
					}
					SpriteRenderer2.drawAtlasFrame(1833220346, "fb_frame_leaderboard.png", false, bounds[0] + (bounds[2] * 0.75f), bounds[1] + (bounds[3] * .3f),
							AlertLayouts.posterPanel.scaleWidth(25), AlertLayouts.posterPanel.scaleHeight(25), 0.5f, 0.5f);
					// Incremented before the number is drawn, so the shown rank is 1-based. After
					// the loop it equals the number of entries.
					counter++;
					FontStyles.storeyLevelStyle.drawTextBlock(5, "" + counter, rr[0] + (rr[2] * 0.48f), rr[1] + (rr[3] * .4f), AlertLayouts.posterPanel.scaleWidth(26), rr[3], 
							AlertLayouts.posterPanel.getScaleFactor(.4f), -7.0f, Color.WHITE, 255, 0);
					// Same rule as the lists: only ASCII letters and digits use the atlas style.
					if (label.matches("^[a-zA-Z0-9]*$"))	{
						FontStyles.carterAlphabetStyle.drawTextBlock(10, "" + label, bounds[0] + (bounds[2] * .92f), bounds[1] + (bounds[3] * .655f), AlertLayouts.posterPanel.scaleWidth(75),
								AlertLayouts.posterPanel.scaleHeight(50), AlertLayouts.posterPanel.getScaleFactor(.28f), -7f, Color.WHITE, 255, 1);
						} else	{
							TextRenderer.drawText2( "" + label, bounds[0] + (bounds[2] * .92f), bounds[1] + (bounds[3] * .655f), bounds[2] * 0.8f, bounds[3], AlertLayouts.posterPanel.getScaleFactor(.28f),
									0, Color.WHITE, 1, FontStyles.carterWhitePaint, 1);
						}
					// entry.timestamp is shown as a second line under the name.
					FontStyles.poetsenAlphabetStyle.drawTextBlock(10, "" + entry.timestamp, bounds[0] + (bounds[2] * .92f),
							bounds[1] + (bounds[3] * 0.86f), AlertLayouts.posterPanel.scaleWidth(75), AlertLayouts.posterPanel.scaleHeight(50), AlertLayouts.posterPanel.getScaleFactor(.3f), -5.0f, Color.YELLOW, 255f,
							1);
				}
			
			// The button sits one row below the last entry, at top plus the entry count times 126,
			// plus 40.
			FriendsPanel.inviteButton.placeFlipped(false, AlertLayouts.posterPanel.xAt(535), AlertLayouts.posterPanel.yAt(top + (counter * 126) + 40), AlertLayouts.posterPanel.scaleWidth(70), AlertLayouts.posterPanel.scaleHeight(28),
					0.5f, 0.5f);
			FriendsPanel.inviteButton.update();
			}
		// Matches the enableScissor call made before the data check.
		SpriteRenderer2.disableScissor();
		}
	} // End Leaderboard
