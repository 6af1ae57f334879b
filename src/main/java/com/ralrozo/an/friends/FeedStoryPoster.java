/*
 * Picks at most one social feed story after the player leaves a route and records a per-milestone
 * flag in the game preferences, so each milestone is posted only once. postFeedStory checks
 * milestones in a fixed order and stops at the first one that is not yet flagged, passing its
 * message to FacebookManager.setRequestMessage. Area progress is judged by scanning the shared
 * LevelMap.pointsById. clearPostedFlags resets the same keys so the stories can be posted again.
 */
package com.ralrozo.an.friends;

import com.ralrozo.an.bonus.EndpointMapScreen;
import com.ralrozo.an.bonus.LevelMap;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.facebook.FacebookManager;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.IGT_GameActivity;

import java.util.Iterator;
import java.util.Map;

public class FeedStoryPoster {

	public static boolean postingEnabled = false;
	public static int storyCount = 0;
	/**
	 * Sorted from highest to lowest, so the first crossed, unposted threshold is the largest one;
	 * the index plus one forms the end of each "modeScorePosted" key.
	 */
	private static final long [] SCORE_THRESHOLDS = {25000000,10000000,5000000,1000000,500000,100000};

	/**
	 * True when every point of the category is unlocked, and also when no point has that category.
	 */
	private static boolean isAreaComplete(int category)
	{
		boolean complete = true;
		 Iterator it = LevelMap.pointsById.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry<Integer, MapPoint> pair = (Map.Entry<Integer, MapPoint>)it.next();
		        MapPoint p = pair.getValue();
		        if (p.category == category)
		        {
		        	if (!p.unlocked)
		        	{
		        		complete = false;
		        	}
		        }
		    }
		    return complete;
	}
	/**
	 * Counts unlocked points per category, mapping categories 1 to 6 onto indexes 0 to 5; any
	 * other category falls outside the array.
	 */
	private static int[] countMasteredPerArea()
	{
		int [] count = new int[6];
		 Iterator it = LevelMap.pointsById.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry<Integer, MapPoint> pair = (Map.Entry<Integer, MapPoint>)it.next();
		        MapPoint p = pair.getValue();
		        if (p.unlocked)
		        {
		        	count[p.category-1]++;
		        }
		    }
		    return count;
	}
	/**
	 * Keys are written for modes 1 to 13; every write passes false as the last argument, and
	 * commitEditor is called once after all of them.
	 */
	public static void clearPostedFlags()
	{
		for (int i = 0;i < 13;i++)
		{
			for (int j = 0;j < SCORE_THRESHOLDS.length;j++)
			{
				IGT_GameActivity.preferences.setBoolean("modeScorePosted"+(i+1)+(j+1), false, false);
			}
			for (int j = 0;j < EndpointMapScreen.rankNames.length;j++)
			{
				IGT_GameActivity.preferences.setBoolean("endRank"+(i+1)+"/"+(j+1), false, false);
			}
		}
		 Iterator it = LevelMap.savedPointsById.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry<Integer, MapPoint> pair = (Map.Entry<Integer, MapPoint>)it.next();
		        MapPoint p = pair.getValue();
		        // Only branching points with more than two children carry a "newRoute" flag, which
		        // is the same test postFeedStory uses.
		        if (p.childCount > 2)
		        {
		        	IGT_GameActivity.preferences.setBoolean("newRoute"+p.pointId, false, false);
		        }
		    }
		    for (int i = 0;i < 6;i++)
		    {
		    	IGT_GameActivity.preferences.setBoolean("reachedArea"+(i+1), false, false);
		    	IGT_GameActivity.preferences.setBoolean("exploredArea"+(i+1), false, false);
		    }
		    // Area 1 is marked as already reached, so no "reached" story is posted for it after a
		    // reset.
		    IGT_GameActivity.preferences.setBoolean("reachedArea1", true, false);
			IGT_GameActivity.preferences.commitEditor();
	}
	public static boolean postFeedStory(MapPoint previousRoute,boolean goHome)
	{
		if (FacebookManager.isLoggedIn() == false)
		{
			return false;
		}
		// A point id of 10000 or more also counts as an endpoint, whatever goHome says.
		boolean endpoint = goHome;
		if (previousRoute != null && previousRoute.pointId >= 10000)
			endpoint = true;
		long highScore = GameProgress.getModeScore(previousRoute.modeId, false);
		// The score must be strictly greater than a threshold. With 7,000,000 and no flags set,
		// 25M and 10M are skipped and the 5M story is posted; later calls post 1M, then 500,000,
		// then 100,000, one per call.
		for (int i = 0;i < SCORE_THRESHOLDS.length;i++)
		{
			boolean posted = IGT_GameActivity.preferences.getBoolean("modeScorePosted"+previousRoute.modeId+(i+1), false, false);
			if (highScore > SCORE_THRESHOLDS[i] && posted == false)
			{
				FacebookManager.setRequestMessage("https://www.veegames.com/fb/tappedgeo/feedstory/crossed/"+previousRoute.modeId+"/"+SCORE_THRESHOLDS[i]);
				IGT_GameActivity.preferences.setBoolean("modeScorePosted"+previousRoute.modeId+(i+1), true, true);
				return true;
			}
		}
		if (endpoint == false)
		{
			// Non-endpoint stories are tried in this order: new route, area reached, area
			// explored.
			if (previousRoute.childCount > 2)
			{
				boolean posted = IGT_GameActivity.preferences.getBoolean("newRoute"+previousRoute.pointId, false, false);
				
				if (previousRoute.completed && posted == false) //first time its completed
				{
					
					FacebookManager.setRequestMessage("https://www.veegames.com/fb/games/comm/tappedgeo/feedstory/newroutediscovered.html");
					IGT_GameActivity.preferences.setBoolean("newRoute"+previousRoute.pointId, true, true);
					return true;
				}
			}
			int [] mastered = countMasteredPerArea();
			for (int i = 0;i < 6;i++)
			{
				boolean posted = IGT_GameActivity.preferences.getBoolean("reachedArea"+(i+1), false, false);
				// An area counts as newly reached only while it has one or two unlocked points; if
				// it gets to three before a call reaches this check, its "reached" story is no
				// longer posted.
				if (mastered[i] > 0 && mastered[i]<3 && posted == false)
				{
					
					String user = "Player";
					if (FacebookManager.getCurrentUserOrDefault() != null)
					{
						user = FacebookManager.getCurrentUserOrDefault().name;
					}
					FacebookManager.setRequestMessage("https://www.veegames.com/fb/tappedgeo/feedstory/reached/"+(i+1)+"/"+user);
					IGT_GameActivity.preferences.setBoolean("reachedArea"+(i+1), true, true);
					return true;
				}
			}
			int category = previousRoute.category;
			if (IGT_GameActivity.preferences.getBoolean("exploredArea"+category, false, false) == false)
			{
				if (isAreaComplete(category))
				{
					String user = "Player";
					if (FacebookManager.getCurrentUserOrDefault() != null)
					{
						user = FacebookManager.getCurrentUserOrDefault().name;
					}
					FacebookManager.setRequestMessage("https://www.veegames.com/fb/tappedgeo/feedstory/explored/"+category+"/"+user);
					IGT_GameActivity.preferences.setBoolean("exploredArea"+category, true, true);
					return true;
				}
			}
		}
		else
		{
			// At an endpoint only the rank story is considered, keyed by mode and the current
			// EndpointMapScreen.rankName, so each rank is posted once per mode.
			boolean posted = IGT_GameActivity.preferences.getBoolean("endRank"+previousRoute.modeId+"/"+EndpointMapScreen.rankName, false, false);
			if (posted == false)
			{
				FacebookManager.setRequestMessage("https://www.veegames.com/fb/tappedgeo/feedstory/grade/"+previousRoute.modeId+"/"+EndpointMapScreen.rankName);
				IGT_GameActivity.preferences.setBoolean("endRank"+previousRoute.modeId+"/"+EndpointMapScreen.rankName, true, true);
				return true;
			}
		}
		return false;
	}
}
