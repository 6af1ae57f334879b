/*
 * Keeps the game's leaderboards in step with a remote server over HTTP POST. Each request builds a
 * JSON payload, sends it form-encoded as one parameter on a fresh thread, and hands the reply text
 * to a parse method; those parsers update shared static state (per-level rankings, the global
 * ranking, LeaderboardSync2's region list) and drive the Leaderboard and FriendsPanel UI. For a
 * logged-in player a sync runs as a chain: CRC check (method 8), upload of unlocked levels (10),
 * fetch of mismatched levels (9), push of local levels (3), then refresh, which queries friend,
 * global and level scores. Preference timestamps let several requests run at most once per ten
 * minutes, and retry counters cap failed replies at three retries. A socket probe in a background
 * task sets the online flag.
 */
package com.ralrozo.an.friends;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;

import com.ralrozo.an.animation.Tween;
import com.ralrozo.an.bonus.EndpointMapScreen;
import com.ralrozo.an.bonus.GateRenderer;
import com.ralrozo.an.bonus.LevelMap;
import com.ralrozo.an.bonus.MapPoint;
import com.ralrozo.an.board.PlayHistory;
import com.ralrozo.facebook.FacebookManager;
import com.ralrozo.facebook.Friend;
import com.ralrozo.facebook.FriendRef;
import com.ralrozo.facebook.ValueComparator;
import com.ralrozo.tappedgeo.AppContext;
import com.ralrozo.tappedgeo.FriendsDatabase;
import com.ralrozo.tappedgeo.GameProgress;
import com.ralrozo.tappedgeo.IGT_GameActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so every field below is process-wide state shared by the calling thread
 * and every worker thread started here.
 */
public class LeaderboardSync {
    public static int currentLevel;
    /**
     * Sorted per-level ranking lists keyed by level id; a hit here lets loadLevel skip the network
     * and rebuild from the level's cached entries.
     */
    public static final Map<Integer, List<Friend>> levelRankings;
    /**
     * Failed replies seen by fetchPlayerSync; only a successful reply resets it.
     */
    private static int retryCount;
    /**
     * Failed replies seen by parseDataResponse, capped at three retries and reset on success.
     */
    private static int levelRetryCount;
    /**
     * Failed replies seen by parseSyncResponse; reset by a successful parseRanking or
     * resetRetryCount(1).
     */
    private static int scoreRetryCount;
    /**
     * Point ids the server has reported in a CRC list or that are already queued for upload, used
     * so collectUnlockedLevels queues each unlocked point once.
     */
    private static final Map<Integer, Integer> knownPoints;
    private static final Map<Integer, Integer> pendingPoints;
    /**
     * Point ids to upload with method 10; uploadLevelProgress joins them into one comma-separated
     * string.
     */
    private static final List<Integer> levelsToSend;
    /**
     * Point ids whose server checksum differs from the local one and that requestLevelsToUpdate
     * will ask the server for.
     */
    private static final List<Integer> levelsToFetch;
    /**
     * Ranking ids with no local friend record, collected by parseRankEntry and looked up in
     * fetchFriendLevels.
     */
    private static final HashSet<String> unknownFriendIds;
    /**
     * Global ranking rows, ordered by their rank field after sortGlobalRanking.
     */
    public static final List<LeaderEntry> globalRanking;
    public static boolean needsRefresh;
    public static boolean syncInProgress;
    public static boolean syncAllowed;
    /**
     * The fbid sent with sync requests; after resolveFbId it can hold the previous user's id until
     * migrateFacebookId switches it to the current one.
     */
    public static String currentFbId;
    /**
     * Region number starting at 1; regionIndex is derived from it as region - 1 and indexes the
     * per-region score slot.
     */
    public static int region;
    public static int regionIndex;
    /**
     * Result of the latest reachability check, read by isOnline.
     */
    private static boolean onlineFlag;
    public static final Tween loadingSpinnerTween;

    static
    {
        // Written from worker threads in parseLevelScores and from the calling thread in
        // showLevelRanking, which a concurrent map tolerates.
        levelRankings = new ConcurrentHashMap<>(new HashMap<>());
        knownPoints = new HashMap<>();
        pendingPoints = new HashMap<>();
        // Both queues are wrapped as synchronized lists; iterating them still needs the list's own
        // lock, as uploadLevelProgress and requestLevelsToUpdate take.
        levelsToSend = Collections.synchronizedList(new ArrayList<>());
        levelsToFetch = Collections.synchronizedList(new ArrayList<>());
        unknownFriendIds = new HashSet<>();
        globalRanking = Collections.synchronizedList(new ArrayList<>());
        needsRefresh = false;
        syncAllowed = false;
        // Region 1 with index 0 matches the region - 1 rule setRegion applies.
        region = 1;
        regionIndex = 0;
        loadingSpinnerTween = new Tween();
        currentFbId = null;
    }

    /**
     * These thin handlers are the points where worker threads pass raw reply text to the matching
     * parser.
     */
    static void onSyncResponse(String response)
    {
        parseSyncResponse(response);
    }
    static void onLevelScoresResponse(String response)
    {
        parseLevelScores(response);
    }
    static void onRankingResponse(String response)
    {
        parseRanking(response);
    }

    static void onSyncAllResponse(String response) { parseSyncAllResponse(response); }

    /**
     * Starts a complete new request thread rather than resending on the current one; the attempt
     * limit lives in retryCount.
     */
    static void retryFetchSync()
    {
        fetchPlayerSync();
    }

    /**
     * Adler-32 checksum over the string's chars, both running sums kept modulo 65521; an empty
     * string returns 1.
     */
    public static long adler32(String payload)
    {
        long seedA = 1L; long seedB = 0L; int prime = 65521;
        long checksum;
        for(int index = 0, length = payload.length(); index < length; ++index)
        {
            // Worked example for "ab": after 'a' (97) seedA is 98 and seedB 98; after 'b' (98)
            // seedA is 196 and seedB 294.
            seedA = (seedA + payload.charAt(index)) % prime;
            seedB = (seedA + seedB) % prime;
        }
        // The high sum goes into the upper 16 bits, so "ab" gives 294 * 65536 + 196 = 19267780.
        checksum = seedB << 16 | seedA;
        return checksum;
    }

    /**
     * Builds a short install id from the platform's ANDROID_ID by checksumming each half
     * separately and joining the decimal results, capped at 17 characters.
     */
    public static String getDeviceId()
    {
        String secureId = Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // An odd-length id puts the extra character in the right half, e.g. 15 characters split 7
        // and 8.
        String leftPart = secureId.substring(0, secureId.length() / 2); String rightPart = secureId.substring(secureId.length() / 2);
        String leftChecksum = "" + adler32(leftPart); String rightChecksum = "" + adler32(rightPart);
        // A checksum can reach 10 digits; one longer than 9 digits is cut to its first 8, while a
        // 9-digit one is kept whole.
        String combined = (leftChecksum.length() > 9 ? leftChecksum.substring(0, 8) : leftChecksum) + (rightChecksum.length() > 9 ? rightChecksum.substring(0, 8) : rightChecksum);
        // Two 9-digit halves make 18 characters, the only case over 17, and are cut to 17; 8 + 8
        // or shorter passes through unchanged.
        if(combined.length() < 18)
        {
            return combined;
        }
        return combined.substring(0, 17);
    }

    /**
     * Requests friend scores (method 4) when at least ten minutes have passed since the stored
     * syncTime; otherwise, or when the request throws, it falls back to the friend list in the
     * local database and re-syncs any scores LeaderboardSync2 already holds.
     */
    public static void syncFriendScores()
    {
        long lastSync = IGT_GameActivity.globalPreferences.getLong("syncTime", 0, true);
        // 600000 ms is ten minutes; setRegion zeroes syncTime to force this branch on the next
        // call.
        if (System.currentTimeMillis() - lastSync >= 600000)
        {
            new Thread(new Runnable()
            {
                @Override public void run()
                {
                    HttpURLConnection connection = null;
                    try
                    {
                        // Cleared before the request is built, so code reading syncAllowed sees
                        // false while this sync is under way.
                        syncAllowed = false;
                        JSONObject payload = new JSONObject();
                        payload.put("method", 4);
                        payload.put("fbid", FacebookManager.getCurrentUserId());
                        // Friend ids only, comma-joined; loadLevel's request adds the player's own
                        // id instead.
                        payload.put("friendids", getFriendIdsCsv());
                        payload.put("installid", "0");
                        // The whole JSON payload is sent as a single form-encoded parameter named
                        // request, the format every request in this class uses.
                        String encoded = new Uri.Builder().appendQueryParameter("request", payload.toString()).build().getEncodedQuery();
                        URL endpoint = new URL(System.getProperty("igt.leaderboard.url", "https://www.game-server.example/fb/android/leaderboard.php"));
                        connection = (HttpURLConnection) endpoint.openConnection();
                        connection.setRequestMethod("POST");
                        // Only connecting is limited to ten seconds; reads keep the connection's
                        // default timeout.
                        connection.setConnectTimeout(10000);
                        connection.setDoInput(true); connection.setDoOutput(true);
                        OutputStream os = connection.getOutputStream();
                        // getBytes() uses the platform default charset, which is UTF-8 on Android;
                        // the encoded query is ASCII either way.
                        os.write(encoded.getBytes()); os.flush();
                        BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder responseBuilder = new StringBuilder();
                        String line;
                        // Lines are appended without separators, which JSON parsing does not need.
                        while(true)
                        {
                            line = responseReader.readLine();
                            if(line == null) { break; }
                            responseBuilder.append(line);
                            // Called once for each line read, so a reply of several lines sets the
                            // counter several times.
                            FacebookManager.setSendCounter(3);
                        }
                        // Runs on this worker thread, so parseSyncResponse and
                        // LeaderboardSync2.loadRemoteScores do too.
                        onSyncResponse(responseBuilder.toString());
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        // Any failure, network, JSON or parsing, lands here and uses the same
                        // local fallback as the throttled path.
                        FriendsDatabase.loadFriends(AppContext.getContext());
                        if(LeaderboardSync2.scoresById.size() > 0)
                        {
                            LeaderboardSync2.syncScores();
                        }
                    }
                    finally
                    {
                        // Disconnect runs whether the request succeeded or not, freeing the
                        // connection.
                        if(connection != null)
                        {
                            connection.disconnect();
                        }
                    }
                }
            }).start();
        }
        else
        {
            // Throttled path: no network; the local friend list is loaded and cached scores are
            // re-synced if there are any.
            FriendsDatabase.loadFriends(AppContext.getContext());
            if(LeaderboardSync2.scoresById.size() > 0)
            {
                LeaderboardSync2.syncScores();
            }
        }
    }

    /**
     * Rebuilds a level's ranking from its cached entriesByName map and publishes it to the panel
     * and info dock without a network call.
     */
    public static void showLevelRanking(int levelId)
    {
        MapPoint level = GameProgress.getLevel(levelId);
        // Cleared first so repeated calls do not duplicate rows.
        level.entryList.clear();
        int currentRank = 0;
        for(Map.Entry<String, Friend> entry : level.entriesByName.entrySet())
        {
            Friend friend = entry.getValue();
            // The current player's row shows the level's local best score; the field named
            // timestamp is where parseLevelScores stores each score.
            if(friend.userId.equals(FacebookManager.getCurrentUserFromMap().userId))
            {
                friend.timestamp = level.bestScore;
            }
            level.entryList.add(friend);
        }
        // Order is whatever ValueComparator defines; the rank below is just the player's position
        // in that order.
        Collections.sort(level.entryList, new ValueComparator());
        // Rank is the 1-based index of the current player, e.g. third row gives 3; it stays 0 if
        // the player has no row.
        for(int i = 0; i < level.entryList.size(); i++)
        {
            Friend friend = level.entryList.get(i);
            if(FacebookManager.getCurrentUserFromMap().userId.equals(friend.userId))
            {
                currentRank = i + 1;
            }
        }
        // The list stored here is the level's own entryList object, so later rebuilds of that
        // level change the cached value in place.
        levelRankings.put(levelId, level.entryList);
        FriendsPanel.friends = levelRankings.get(levelId);
        Leaderboard.setInfoDock(true, true, currentRank);
    }

    /**
     * Shows a level's ranking, from cache when levelRankings holds it, otherwise by asking the
     * server for every friend's score on that level (method 1).
     */
    public static void loadLevel(int levelId)
    {
        // Set before the request starts because parseLevelScores reads currentLevel, not levelId,
        // when the reply arrives; a second call before then moves the reply to the newer level.
        currentLevel = levelId;
        if(levelRankings.get(levelId) != null)
        {
            showLevelRanking(currentLevel);
        }
        else
        {
            new Thread(new Runnable()
            {
                @Override public void run()
                {
                    HttpURLConnection connection = null;
                    try
                    {
                        JSONObject payload = new JSONObject();
                        payload.put("method", 1);
                        payload.put("fbid", FacebookManager.getCurrentUserId());
                        // Includes the player's own id so the reply also carries the player's
                        // score.
                        payload.put("friendids", getFriendIdsWithSelf());
                        payload.put("installid", "0");
                        payload.put("fbcurrlevel", levelId);
                        String encoded = new Uri.Builder().appendQueryParameter("request", payload.toString()).build().getEncodedQuery();
                        URL endpoint = new URL(System.getProperty("igt.leaderboard.url", "https://www.game-server.example/fb/android/leaderboard.php"));
                        connection = (HttpURLConnection) endpoint.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setConnectTimeout(10000);
                        connection.setDoInput(true); connection.setDoOutput(true);
                        OutputStream os = connection.getOutputStream();
                        os.write(encoded.getBytes()); os.flush();
                        BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder responseBuilder = new StringBuilder();
                        String line;
                        while(true)
                        {
                            line = responseReader.readLine();
                            if(line == null) { break; }
                            responseBuilder.append(line);
                        }
                        // Parsed on this worker thread; on failure nothing is shown and nothing is
                        // cached, so the next call tries again.
                        onLevelScoresResponse(responseBuilder.toString());
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        if(connection != null)
                        {
                            connection.disconnect();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Merges a level's friend scores from the reply into the level's entriesByName map, re-sorts,
     * computes the player's rank and publishes the list, all only when rescode is 0.
     */
    private static void parseLevelScores(String responsePayload)
    {
        try
        {
            JSONObject response = new JSONObject(responsePayload);
            int status = response.getInt("rescode");
            // Any other code leaves the level and UI untouched.
            if(status == 0)
            {
                JSONObject data = response.getJSONObject("data");
                JSONArray scoreArray = data.getJSONArray("pointscore");
                MapPoint level = GameProgress.getLevel(currentLevel);
                for(int i = 0; i < scoreArray.length(); i++)
                {
                    JSONObject entry = scoreArray.getJSONObject(i);
                    Friend friend = new Friend();
                    friend.userId = entry.getString("id");
                    // The score is stored in the field named timestamp, which the sort and the
                    // player override in showLevelRanking also use.
                    friend.timestamp = entry.getInt("score");
                    friend.name = FacebookManager.getUserById(friend.userId).name;
                    // Names are cut to six characters, e.g. "abcdefgh" becomes "abcdef"; shorter
                    // names are kept.
                    if(friend.name.length() >= 6)
                    {
                        friend.name = friend.name.substring(0, 6);
                    }
                    // Zero or negative scores are dropped except for the current player, who
                    // always gets a row.
                    if(friend.timestamp > 0 || friend.userId.equals(FacebookManager.getCurrentUserFromMap().userId))
                    {
                        // Keyed by user id, so a repeated id in the reply or an earlier fetch is
                        // overwritten, not duplicated.
                        level.entriesByName.put(friend.userId, friend);
                    }
                }
                // The list is rebuilt from the whole map, so rows from earlier fetches of this
                // level are kept.
                copyMapToList(level.entriesByName, level.entryList);
                Collections.sort(level.entryList, new ValueComparator());
                // Same 1-based rank rule as showLevelRanking; 0 means the player is not listed.
                int currentRank = 0;
                for(int i = 0; i < level.entryList.size(); i++)
                {
                    Friend friend = level.entryList.get(i);
                    if(FacebookManager.getCurrentUserFromMap().userId.equals(friend.userId))
                    {
                        currentRank = i + 1;
                    }
                }
                levelRankings.put(currentLevel, level.entryList);
                FriendsPanel.friends = levelRankings.get(currentLevel);
                Leaderboard.setInfoDock(true, true, currentRank);
            }
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the target list's contents with the map's values in the map's iteration order; an
     * empty map leaves an empty list.
     */
    public static void copyMapToList(Map<String, Friend> sourceMap, List<Friend> targetList)
    {
        targetList.clear();
        for(Map.Entry<String, Friend> entry : sourceMap.entrySet())
        {
            targetList.add(entry.getValue());
        }
    }

    /**
     * Logged-in players get friend and global syncs plus the selected level's ranking; others get
     * the region query only.
     */
    private static void refreshData()
    {
        if(FacebookManager.isLoggedIn())
        {
            syncFriendScores();
            syncGlobalScores();
        }
        else
        {
            syncRegionScores();
        }
        // Runs after the sync requests are started, not after they finish, since each sync runs on
        // its own thread.
        if(FacebookManager.isLoggedIn())
        {
            loadLevel(GateRenderer.getSelectedLevelId());
        }
    }

    /**
     * Sends the player's region and global scores anonymously (method 5 with fbid "0") and asks
     * for the global ranking, at most once per ten minutes by syncTimeGlobal; otherwise the cached
     * ranking is re-sorted and shown.
     */
    public static void syncGlobalScores()
    {
        long lastSync = IGT_GameActivity.globalPreferences.getLong("syncTimeGlobal", 0, true);
        if (System.currentTimeMillis() - lastSync >= 600000)
        {
            new Thread(new Runnable()
            {
                @Override public void run()
                {
                    HttpURLConnection connection = null;
                    try
                    {
                        JSONObject payload = new JSONObject();
                        payload.put("method", 5);
                        JSONObject regionScores = new JSONObject();
                        JSONObject regionGroup = new JSONObject();
                        // Region keys are the strings "1" to "6", one for each of regions 1
                        // through 6.
                        for(int i = 0; i < 6; i++)
                        {
                            regionScores.put("" + (i + 1), GameProgress.getRegionScore(i + 1));
                        }
                        regionGroup.put("region", regionScores);
                        regionGroup.put("global", GameProgress.getGlobalScore());
                        payload.put("score", regionGroup);
                        JSONObject request = new JSONObject();
                        request.put("global", 1);
                        // The fbid is "0" and the install id comes from getDeviceId, so the server
                        // sees the device, not the social account.
                        payload.put("fbid", "0");
                        payload.put("installid", getDeviceId());
                        // global set to 1 asks for the global list; syncRegionScores adds a region
                        // key to this object.
                        payload.put("leaderboard", request);
                        String encoded = new Uri.Builder().appendQueryParameter("request", payload.toString()).build().getEncodedQuery();
                        URL endpoint = new URL(System.getProperty("igt.leaderboard.url", "https://www.game-server.example/fb/android/leaderboard.php"));
                        connection = (HttpURLConnection) endpoint.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setConnectTimeout(10000);
                        connection.setDoInput(true); connection.setDoOutput(true);
                        OutputStream os = connection.getOutputStream();
                        os.write(encoded.getBytes()); os.flush();
                        BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder responseBuilder = new StringBuilder();
                        String line;
                        while(true)
                        {
                            line = responseReader.readLine();
                            if(line == null) { break; }
                            responseBuilder.append(line);
                        }
                        // parseRanking stamps syncTimeGlobal on success, which is what closes this
                        // ten-minute window.
                        onRankingResponse(responseBuilder.toString());
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        if(connection != null)
                        {
                            connection.disconnect();
                        }
                    }
                }
            }).start();
        }
        else
        {
            // Cached path: the player's own row is refreshed from local progress and re-sorted
            // before the list is shown.
            updateLocalRanks();
            Leaderboard.setShowFriendsList(true);
        }
    }

    /**
     * Same anonymous score upload as syncGlobalScores but also asks for the ranking of the current
     * region; the cached path re-sorts both the global and region lists and shows them scrolled to
     * the top.
     */
    public static void syncRegionScores()
    {
        // Shares the syncTimeGlobal gate with syncGlobalScores, so a run of either one throttles
        // the other.
        long lastSync = IGT_GameActivity.globalPreferences.getLong("syncTimeGlobal", 0, true);
        if (System.currentTimeMillis() - lastSync >= 600000)
        {
            new Thread(new Runnable()
            {
                @Override public void run()
                {
                    HttpURLConnection connection = null;
                    try
                    {
                        JSONObject payload = new JSONObject();
                        payload.put("method", 5);
                        JSONObject regionScores = new JSONObject();
                        JSONObject regionGroup = new JSONObject();
                        for(int i = 0; i < 6; i++)
                        {
                            regionScores.put("" + (i + 1), GameProgress.getRegionScore(i + 1));
                        }
                        regionGroup.put("region", regionScores);
                        regionGroup.put("global", GameProgress.getGlobalScore());
                        payload.put("score", regionGroup);
                        JSONObject request = new JSONObject();
                        request.put("global", 1);
                        // Uses the shared region value as it stands when the thread runs, not when
                        // this method was called.
                        request.put("region", region);
                        payload.put("fbid", "0");
                        payload.put("installid", getDeviceId());
                        payload.put("friendids", "");
                        payload.put("leaderboard", request);
                        String encoded = new Uri.Builder().appendQueryParameter("request", payload.toString()).build().getEncodedQuery();
                        URL endpoint = new URL(System.getProperty("igt.leaderboard.url", "https://www.game-server.example/fb/android/leaderboard.php"));
                        connection = (HttpURLConnection) endpoint.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setConnectTimeout(10000);
                        connection.setDoInput(true); connection.setDoOutput(true);
                        OutputStream os = connection.getOutputStream();
                        os.write(encoded.getBytes()); os.flush();
                        BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder responseBuilder = new StringBuilder();
                        String line;
                        while(true)
                        {
                            line = responseReader.readLine();
                            if(line == null) { break; }
                            responseBuilder.append(line);
                        }
                        onRankingResponse(responseBuilder.toString());
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        if(connection != null)
                        {
                            connection.disconnect();
                        }
                    }
                }
            }).start();
        }
        else
        {
            // Both lists are re-sorted from local scores before the views are shown, then the list
            // scroll is reset to 0.
            updateLocalRanks();
            sortRegionRanking();
            Leaderboard.setShowFriendsList(true);
            Leaderboard.setShowRegionList(true);
            Leaderboard.listScroller.setScrollOffset(240);
            Leaderboard.listScroller.animateTo(240, 0);
        }
    }

    /**
     * Writes the local global score into the device's row, re-sorts, and for a logged-in player on
     * tab 2 scrolls so the player's row is in view.
     */
    private static void updateLocalRanks()
    {
        for(int i = 0; i < globalRanking.size(); i++)
        {
            LeaderEntry entry = globalRanking.get(i);
            // Rows are matched to this device by install id, the id the anonymous score uploads
            // send.
            if(getDeviceId().equals(entry.id))
            {
                entry.score = GameProgress.getGlobalScore();
            }
        }
        sortGlobalRanking();
        // Scrolling is done only for logged-in players, and only on tab 2 after the rank is found.
        if(FacebookManager.isLoggedIn())
        {
            int currentRank = 0;
            for(int i = 0; i < globalRanking.size(); i++)
            {
                LeaderEntry entry = globalRanking.get(i);
                // Here rows are matched by the social user id, not the install id used above.
                if(FacebookManager.getCurrentUserFromMap().userId.equals(entry.id))
                {
                    currentRank = i + 1;
                }
            }
            if(!(Leaderboard.tab == 2))
            {
                return;
            }
            // Scroll so the player's row stays visible when ranked below the fifth row
            if(currentRank > 5)
            {
                Leaderboard.listScroller.setScrollOffset(240);
                // Rank 8 scrolls to -(8 - 5) * 75 = -225; ranks 1 to 5 scroll to 0.
                Leaderboard.listScroller.animateTo(240, -((currentRank - 5) * 75));
            }
            else
            {
                Leaderboard.listScroller.setScrollOffset(240);
                Leaderboard.listScroller.animateTo(240, 0);
            }
        }
    }

    /**
     * Lets the device's row take the rank of up to four rows directly above it with lower scores,
     * then orders the list by rank.
     */
    public static void sortGlobalRanking()
    {
        // Move the local player up past at most four entries with a lower score
        for(int i = 0; i < globalRanking.size(); i++)
        {
            LeaderEntry entry = globalRanking.get(i);
            if(getDeviceId().equals(entry.id))
            {
                // Positions are not changed during the walk, so step n always looks at the row n
                // places above the original position.
                for(int step = 1; step <= 4 && (i - step) >= 0; step++)
                {
                    LeaderEntry previous = globalRanking.get(i - step);
                    if(entry.score <= previous.score)
                    {
                        break;
                    }
                    // Example: ranks 10, 11, 12 with the device at rank 12 scoring 500 and rank 11
                    // scoring 400; the device takes 11 and the other becomes 12, then the walk
                    // stops at rank 10 if that score is 500 or more.
                    entry.rank = previous.rank;
                    previous.rank += 1;
                }
            }
        }
        // Collections.sort is stable, so rows with equal rank keep their earlier order.
        Collections.sort(globalRanking, new Comparator() {
            @Override public int compare(Object o1, Object o2) {
                LeaderEntry e1 = (LeaderEntry) o1;
                LeaderEntry e2 = (LeaderEntry) o2;
                if(e1.rank < e2.rank) { return -1; }
                if(e1.rank > e2.rank) { return 1; }
                return 0;
            }
        });
    }

    /**
     * Region version of sortGlobalRanking for LeaderboardSync2.playedPlayers: the device's row
     * takes its local score for the current region, moves past up to four lower scores, and the
     * list is sorted by rank.
     */
    private static void sortRegionRanking()
    {
        for(int i = 0; i < LeaderboardSync2.playedPlayers.size(); i++)
        {
            ScoreEntry entry = LeaderboardSync2.playedPlayers.get(i);
            if(getDeviceId().equals(entry.playerId))
            {
                // Only the slot at regionIndex is touched; the other region slots of the row stay
                // as they were.
                entry.modeScores[regionIndex] = GameProgress.getRegionScore(region);
            }
        }
        for(int i = 0; i < LeaderboardSync2.playedPlayers.size(); i++)
        {
            ScoreEntry entry = LeaderboardSync2.playedPlayers.get(i);
            if(getDeviceId().equals(entry.playerId))
            {
                for(int step = 1; step <= 4 && (i - step) >= 0; step++)
                {
                    ScoreEntry previous = LeaderboardSync2.playedPlayers.get(i - step);
                    if(entry.modeScores[regionIndex] <= previous.modeScores[regionIndex])
                    {
                        break;
                    }
                    // lastUpdate holds the server rank, as parseRegionEntry stores it, so the swap
                    // and the sort below use it as the rank.
                    entry.lastUpdate = previous.lastUpdate;
                    previous.lastUpdate += 1;
                }
            }
        }
        // Ascending by that rank; a stable sort keeps ties in their earlier order.
        Collections.sort(LeaderboardSync2.playedPlayers, new Comparator() {
            @Override public int compare(Object o1, Object o2) {
                ScoreEntry e1 = (ScoreEntry) o1;
                ScoreEntry e2 = (ScoreEntry) o2;
                if(e1.lastUpdate < e2.lastUpdate) { return -1; }
                if(e1.lastUpdate > e2.lastUpdate) { return 1; }
                return 0;
            }
        });
        for(int i = 0; i < LeaderboardSync2.playedPlayers.size(); i++)
        {
            ScoreEntry entry = LeaderboardSync2.playedPlayers.get(i);
        }
    }

    /**
     * Switches the active region, clears sync caches and hides both lists, then either uploads
     * progress or refreshes depending on login and the ten-minute timers.
     */
    public static void setRegion(int newRegion)
    {
        // Computed before region is overwritten; a change forces the next global query by zeroing
        // syncTimeGlobal.
        boolean regionChanged = region != newRegion;
        region = newRegion;
        // Region 0 or below clamps the index to 0 so it stays a valid array slot.
        regionIndex = region - 1;
        if(regionIndex < 0)
        {
            regionIndex = 0;
        }
        // clearCaches keeps levelsToSend, so the pending levels collected next are added to
        // anything already queued.
        clearCaches();
        collectPendingLevels();
        Leaderboard.setShowFriendsList(false);
        Leaderboard.setShowRegionList(false);
        if(FacebookManager.isLoggedIn())
        {
            // Hides the info dock for a logged-in player until new data arrives.
            Leaderboard.setInfoDock(false, false, 0);
            long lastSync = IGT_GameActivity.globalPreferences.getLong("syncTimePost", 0, true);
            if (System.currentTimeMillis() - lastSync >= 600000)
            {
                // Stamping syncTimePost and zeroing the other two timers means the refresh that
                // follows the upload chain runs every request instead of the cached paths.
                IGT_GameActivity.globalPreferences.setLong("syncTimePost", System.currentTimeMillis(), false);
                IGT_GameActivity.globalPreferences.setLong("syncTimeGlobal", 0, false);
                IGT_GameActivity.globalPreferences.setLong("syncTime", 0, false);
                IGT_GameActivity.globalPreferences.commitEditor();
                // Starts the method 10 upload, whose reply leads through parseCrcResponse and
                // requestLevelsToUpdate to a refresh.
                uploadLevelProgress(FacebookManager.getCurrentUserId());
            }
            else
            {
                if(regionChanged)
                {
                    // Only the global and region timer is cleared here, so friend scores stay
                    // throttled.
                    IGT_GameActivity.globalPreferences.setLong("syncTimeGlobal", 0, true);
                }
                // false means refresh does run refreshData.
                refresh(false);
            }
        }
        else
        {
            // Logged-out players are shown in first place in the dock until a ranking arrives.
            Leaderboard.setInfoDock(true, true, 1);
            if(regionChanged)
            {
                IGT_GameActivity.globalPreferences.setLong("syncTimeGlobal", 0, true);
            }
            // Read after the reset above, so a region change lands in the fetch branch.
            long lastSync = IGT_GameActivity.globalPreferences.getLong("syncTimeGlobal", 0, false);
            if (System.currentTimeMillis() - lastSync >= 600000)
            {
                fetchPlayerSync();
            }
            else
            {
                refresh(false);
            }
            // Runs right after the fetch thread starts, so LeaderboardSync2's scores are reset
            // before that reply can arrive.
            LeaderboardSync2.resetScores();
        }
    }

    /**
     * Pushes local progress, the queued levels for a logged-in player or every mode and region
     * score otherwise, and on success refreshes unless a change of social account is being
     * migrated.
     */
    private static void fetchPlayerSync()
    {
        new Thread(new Runnable()
        {
            @Override public void run()
            {
                HttpURLConnection connection = null;
                try
                {
                    JSONObject payload;
                    if(FacebookManager.isLoggedIn())
                    {
                        // Method 3 sends every level queued in LeaderboardSync2.levelsById under
                        // currentFbId.
                        payload = buildSyncRequest(currentFbId, LeaderboardSync2.levelsById, 3);
                    }
                    else
                    {
                        // Logged-out players send the anonymous method 7 payload under the install
                        // id.
                        payload = buildGlobalSyncRequest(getDeviceId(), 7);
                    }
                    URL endpoint = new URL(System.getProperty("igt.leaderboard.url", "https://www.game-server.example/fb/android/leaderboard.php"));
                    connection = (HttpURLConnection) endpoint.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(10000);
                    connection.setDoInput(true); connection.setDoOutput(true);
                    // A null payload, which buildSyncRequest returns for a null map, opens the
                    // connection but sends nothing and does not retry.
                    if(payload != null)
                    {
                        String encoded = new Uri.Builder()
                                .appendQueryParameter("request", payload.toString())
                                .build().getEncodedQuery();
                        OutputStream os = connection.getOutputStream();
                        os.write(encoded.getBytes()); os.flush();
                        BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder responseBuilder = new StringBuilder();
                        String line;
                        while(true)
                        {
                            line = responseReader.readLine();
                            if(line == null) { break; }
                            responseBuilder.append(line);
                        }
                        try
                        {
                            JSONObject resp = new JSONObject(responseBuilder.toString());
                            // Here rescode is read as a number, while the parse methods below read
                            // it as a string.
                            if(resp.getInt("rescode") == 0)
                            {
                                retryCount = 0;
                                // migrateFacebookId returns true after starting a migration, so
                                // refresh is skipped and the migration's CRC chain leads on
                                // instead.
                                refresh(migrateFacebookId());
                            }
                            else
                            {
                                // Failures 1, 2 and 3 retry; the fourth stops, and the count stays
                                // at 4 until a later success resets it.
                                retryCount += 1;
                                if(retryCount <= 3)
                                {
                                    retryFetchSync();
                                }
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch(IOException exception)
                {
                    exception.printStackTrace();
                }
                finally
                {
                    if(connection != null)
                    {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Sends method 6 for the given id; a successful reply marks syncAllTime in preferences and
     * starts a CRC check for currentFbId.
     */
    public static void registerPlayer(final String fbId)
    {
        new Thread(new Runnable()
        {
            @Override public void run()
            {
                HttpURLConnection connection = null;
                try
                {
                    JSONObject payload = new JSONObject();
                    payload.put("method", 6);
                    payload.put("fbid", fbId);
                    // Unlike the other logged-in requests, installid is an empty string here.
                    payload.put("installid", "");
                    String encoded = new Uri.Builder().appendQueryParameter("request", payload.toString()).build().getEncodedQuery();
                    URL endpoint = new URL(System.getProperty("igt.leaderboard.url", "https://www.game-server.example/fb/android/leaderboard.php"));
                    connection = (HttpURLConnection) endpoint.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true); connection.setDoOutput(true);
                    connection.setConnectTimeout(10000);
                    OutputStream os = connection.getOutputStream();
                    os.write(encoded.getBytes()); os.flush();
                    BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder responseBuilder = new StringBuilder();
                    String line;
                    while(true)
                    {
                        line = responseReader.readLine();
                        if(line == null) { break; }
                        responseBuilder.append(line);
                    }
                    // The follow-up CRC check uses currentFbId, not the fbId passed in.
                    onSyncAllResponse(responseBuilder.toString());
                }
                catch(JSONException exception)
                {
                    exception.printStackTrace();
                }
                catch(IOException exception)
                {
                    // On a network failure the friends panel leaves loading mode; a JSON failure
                    // leaves it as it is.
                    FriendsPanel.setLoadingMode(false);
                    exception.printStackTrace();
                }
                finally
                {
                    if(connection != null)
                    {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Sends method 11 for the given id and reads the reply without using it.
     */
    public static void sendAckRequest(final String fbId)
    {
        new Thread(new Runnable()
        {
            @Override public void run()
            {
                HttpURLConnection connection = null;
                try
                {
                    JSONObject payload = new JSONObject();
                    payload.put("method", 11);
                    payload.put("fbid", fbId);
                    payload.put("installid", "0");
                    String encoded = new Uri.Builder().appendQueryParameter("request", payload.toString()).build().getEncodedQuery();
                    URL endpoint = new URL(System.getProperty("igt.leaderboard.url", "https://www.game-server.example/fb/android/leaderboard.php"));
                    connection = (HttpURLConnection) endpoint.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true); connection.setDoOutput(true);
                    connection.setConnectTimeout(10000);
                    OutputStream os = connection.getOutputStream();
                    os.write(encoded.getBytes()); os.flush();
                    BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder responseBuilder = new StringBuilder();
                    String line;
                    // The body is read to the end so the exchange completes, then discarded.
                    while(true)
                    {
                        line = responseReader.readLine();
                        if(line == null) { break; }
                        responseBuilder.append(line);
                    }
                }
                catch(JSONException exception)
                {
                    exception.printStackTrace();
                }
                catch(IOException exception)
                {
                    FriendsPanel.setLoadingMode(false);
                    exception.printStackTrace();
                }
                finally
                {
                    if(connection != null)
                    {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Asks the server for its per-point checksums (method 8) and passes them to
     * parseCrcCheckResponse.
     */
    public static void requestCrcCheck(final String fbId)
    {
        new Thread(new Runnable()
        {
            @Override public void run()
            {
                HttpURLConnection connection = null;
                try
                {
                    JSONObject payload = new JSONObject();
                    payload.put("method", 8);
                    payload.put("fbid", fbId);
                    payload.put("installid", "0");
                    String encoded = new Uri.Builder().appendQueryParameter("request", payload.toString()).build().getEncodedQuery();
                    URL endpoint = new URL(System.getProperty("igt.leaderboard.url", "https://www.game-server.example/fb/android/leaderboard.php"));
                    connection = (HttpURLConnection) endpoint.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true); connection.setDoOutput(true);
                    connection.setConnectTimeout(10000);
                    OutputStream os = connection.getOutputStream();
                    os.write(encoded.getBytes()); os.flush();
                    BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder responseBuilder = new StringBuilder();
                    String line;
                    while(true)
                    {
                        line = responseReader.readLine();
                        if(line == null) { break; }
                        responseBuilder.append(line);
                    }
                    parseCrcCheckResponse(responseBuilder.toString());
                }
                catch(JSONException exception)
                {
                    exception.printStackTrace();
                }
                catch(IOException exception)
                {
                    FriendsPanel.setLoadingMode(false);
                    exception.printStackTrace();
                }
                finally
                {
                    if(connection != null)
                    {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Uploads the queued point ids (method 10) as one comma-joined string and passes the server's
     * checksum reply to parseCrcResponse.
     */
    private static void uploadLevelProgress(final String fbId)
    {
        new Thread(new Runnable()
        {
            @Override public void run()
            {
                HttpURLConnection connection = null;
                try
                {
                    JSONObject payload = new JSONObject();
                    StringBuilder levels = new StringBuilder();
                    // A synchronized list needs its lock held for the whole iteration so another
                    // thread cannot change it mid-join.
                    synchronized(levelsToSend)
                    {
                        for(int i = 0; i < levelsToSend.size(); i++)
                        {
                            // No comma after the last id, e.g. [3, 7, 12] becomes "3,7,12"; an
                            // empty queue sends "".
                            if(i == levelsToSend.size() - 1)
                            {
                                levels.append(levelsToSend.get(i));
                            }
                            else
                            {
                                levels.append(levelsToSend.get(i)).append(",");
                            }
                        }
                    }
                    payload.put("method", 10);
                    payload.put("fbid", fbId);
                    payload.put("installid", "0");
                    payload.put("fbcurrlevel", levels.toString());
                    String encoded = new Uri.Builder().appendQueryParameter("request", payload.toString()).build().getEncodedQuery();
                    URL endpoint = new URL(System.getProperty("igt.leaderboard.url", "https://www.game-server.example/fb/android/leaderboard.php"));
                    connection = (HttpURLConnection) endpoint.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(10000);
                    connection.setDoInput(true); connection.setDoOutput(true);
                    OutputStream os = connection.getOutputStream();
                    os.write(encoded.getBytes()); os.flush();
                    BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder responseBuilder = new StringBuilder();
                    String line;
                    while(true)
                    {
                        line = responseReader.readLine();
                        if(line == null) { break; }
                        responseBuilder.append(line);
                    }
                    // levelsToSend is cleared in parseCrcResponse only after this reply parses, so
                    // a failed upload keeps the queue.
                    parseCrcResponse(responseBuilder.toString());
                }
                catch(JSONException exception)
                {
                    exception.printStackTrace();
                }
                catch(IOException exception)
                {
                    exception.printStackTrace();
                }
                finally
                {
                    if(connection != null)
                    {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Next step of the sync chain: ask for levels whose checksums differ, else push local levels,
     * else refresh.
     */
    private static void requestLevelsToUpdate()
    {
        if(levelsToFetch.size() > 0)
        {
            new Thread(new Runnable()
            {
                @Override public void run()
                {
                    HttpURLConnection connection = null;
                    try
                    {
                        JSONObject payload = new JSONObject();
                        StringBuilder levels = new StringBuilder();
                        synchronized(levelsToFetch)
                        {
                            for(int i = 0; i < levelsToFetch.size(); i++)
                            {
                                if(i == levelsToFetch.size() - 1)
                                {
                                    levels.append(levelsToFetch.get(i));
                                }
                                else
                                {
                                    levels.append(levelsToFetch.get(i)).append(",");
                                }
                            }
                        }
                        // The method is sent as the string "9" here, where other requests send a
                        // number.
                        payload.put("method", "9");
                        // Uses currentFbId, which may still be the previous user's id while a
                        // migration is pending.
                        payload.put("fbid", currentFbId);
                        payload.put("installid", "0");
                        payload.put("fbcurrlevel", levels.toString());
                        String encoded = new Uri.Builder().appendQueryParameter("request", payload.toString()).build().getEncodedQuery();
                        URL endpoint = new URL(System.getProperty("igt.leaderboard.url", "https://www.game-server.example/fb/android/leaderboard.php"));
                        connection = (HttpURLConnection) endpoint.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setConnectTimeout(10000);
                        connection.setDoInput(true); connection.setDoOutput(true);
                        OutputStream os = connection.getOutputStream();
                        os.write(encoded.getBytes()); os.flush();
                        BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder responseBuilder = new StringBuilder();
                        String line;
                        while(true)
                        {
                            line = responseReader.readLine();
                            if(line == null) { break; }
                            responseBuilder.append(line);
                        }
                        // parseDataResponse continues the chain and retries this request up to
                        // three times on a non-zero code.
                        parseDataResponse(responseBuilder.toString());
                    }
                    catch(JSONException exception)
                    {
                        exception.printStackTrace();
                    }
                    catch(IOException exception)
                    {
                        FriendsPanel.setLoadingMode(false);
                        exception.printStackTrace();
                    }
                    finally
                    {
                        if(connection != null)
                        {
                            connection.disconnect();
                        }
                    }
                }
            }).start();
        }
        else if(LeaderboardSync2.levelsById.size() > 0)
        {
            // Nothing to fetch but local levels are queued, so they are pushed with
            // fetchPlayerSync.
            fetchPlayerSync();
        }
        else
        {
            // Nothing queued either way, so the chain ends with a refresh unless a migration
            // starts.
            refresh(migrateFacebookId());
        }
    }

    /**
     * Queues the selected level and each of its children for upload, skipping ids already queued;
     * a locked or missing level adds nothing.
     */
    private static void collectPendingLevels()
    {
        MapPoint currentLevel = GameProgress.getLevel(GateRenderer.getSelectedLevelId());
        if(currentLevel != null && currentLevel.unlocked)
        {
            if(!levelsToSend.contains(currentLevel.pointId))
            {
                levelsToSend.add(currentLevel.pointId);
            }
            // Children come from the first childCount entries of childIds.
            for(int i = 0; i < currentLevel.childCount; i++)
            {
                MapPoint child = GameProgress.getLevel(currentLevel.childIds[i]);
                if(!levelsToSend.contains(child.pointId))
                {
                    levelsToSend.add(child.pointId);
                }
            }
        }
    }

    /**
     * Builds the level-info payload for the given levels and, for methods 2 and 3, adds mode,
     * region and global scores, the current level and recent play history; a null map returns
     * null.
     */
    private static synchronized JSONObject buildSyncRequest(String fbId, Map<Integer, MapPoint> levelMap, int method)
    {
        JSONObject payload = null;
        if(levelMap == null)
        {
            return null;
        }
        List<Integer> seenModes = new ArrayList<>();
        List<Integer> seenRegions = new ArrayList<>();
        payload = new JSONObject();
        JSONObject levelInfoObj = new JSONObject();
        try
        {
            payload.put("fbid", fbId);
            payload.put("installid", getDeviceId());
            payload.put("globaldiff", 1);
            payload.put("username", GameProgress.namePrefs.getString("playerName", "Player"));
            for(Map.Entry<Integer, MapPoint> entry : levelMap.entrySet())
            {
                MapPoint level = entry.getValue();
                // Null values are skipped and add nothing to levelinfo, modes or regions.
                if(level == null)
                {
                    continue;
                }
                JSONObject levelObj = new JSONObject();
                levelObj.put("attempts", level.attempts);
                levelObj.put("point", level.pointId);
                levelObj.put("mode", level.modeId);
                levelObj.put("level", level.rewardType);
                levelObj.put("modediff", level.lockKeyA);
                levelObj.put("pointprob", level.lockKeyB);
                levelObj.put("reach_status", level.locked ? 1 : 0);
                levelObj.put("unlock_status", level.unlocked ? 1 : 0);
                levelObj.put("complete_status", level.completed ? 1 : 0);
                // Each completed level sets the shared region field to its category, so after the
                // loop it holds the category of the last completed level iterated.
                if(level.completed)
                {
                    region = level.category;
                }
                if(!seenModes.contains(level.modeId))
                {
                    seenModes.add(level.modeId);
                }
                if(!seenRegions.contains(level.category))
                {
                    seenRegions.add(level.category);
                }
                levelObj.put("score", level.bestScore);
                levelObj.put("star", level.bestValue);
                levelObj.put("moves", level.mapIndex);
                levelObj.put("target", level.sortKey);
                levelObj.put("gem1target", level.colorIndex);
                levelObj.put("gem2target", level.moveCount);
                levelObj.put("gem3target", level.lastScore);
                // Keyed by point id as a string; two levels with the same point id leave only the
                // last one.
                levelInfoObj.put("" + level.pointId, levelObj);
            }
            payload.put("levelinfo", levelInfoObj);
            // Other method numbers send only identity and levelinfo.
            if(method == 2 || method == 3)
            {
                JSONObject modeScores = new JSONObject();
                JSONObject regionScores = new JSONObject();
                JSONObject scoreObj = new JSONObject();
                for(int i = 0; i < seenModes.size(); i++)
                {
                    int mode = seenModes.get(i);
                    // Scores are sent only for modes and regions that appear among the sent
                    // levels.
                    modeScores.put("" + mode, GameProgress.getModeScore(mode, false));
                }
                for(int i = 0; i < seenRegions.size(); i++)
                {
                    int region = seenRegions.get(i);
                    regionScores.put("" + region, GameProgress.getRegionScore(region));
                }
                scoreObj.put("mode", modeScores);
                scoreObj.put("region", regionScores);
                scoreObj.put("global", GameProgress.getGlobalScore());
                payload.put("score", scoreObj);
                payload.put("method", method);
                payload.put("fbcurrlevel", LevelMap.getCurrentLevel());
                JSONObject historyObj = new JSONObject();
                for(int i = 0; i < seenModes.size(); i++)
                {
                    int mode = seenModes.get(i);
                    StringBuilder historyStr = new StringBuilder();
                    int[] history = PlayHistory.getRecentPoints(mode);
                    // History is joined with "~", e.g. {5, 9, 2} becomes "5~9~2"; an empty array
                    // gives "".
                    for(int j = 0; j < history.length; j++)
                    {
                        if(j == history.length - 1)
                        {
                            historyStr.append(history[j]);
                        }
                        else
                        {
                            historyStr.append(history[j]).append("~");
                        }
                    }
                    historyObj.put("" + mode, historyStr.toString());
                }
                payload.put("lastplayedpts", historyObj);
            }
        }
        catch(JSONException ex)
        {
            // A JSON error stops building, and the payload filled in so far is still returned.
            ex.printStackTrace();
        }
        return payload;
    }

    /**
     * Builds the anonymous score payload: modes 1 to 13, regions 1 to 6, the global score, the
     * player name and an empty history, with method 7.
     */
    private static synchronized JSONObject buildGlobalSyncRequest(String deviceId, int method)
    {
        JSONObject payload = new JSONObject();
        try
        {
            payload.put("fbid", "0");
            payload.put("installid", deviceId);
            payload.put("globaldiff", 1);
            payload.put("method", 7);
            JSONObject modeScores = new JSONObject();
            JSONObject regionScores = new JSONObject();
            JSONObject scoreObj = new JSONObject();
            // Mode keys are "1" to "13" and region keys "1" to "6", fixed counts rather than the
            // levels played.
            for(int i = 0; i < 13; i++)
            {
                modeScores.put("" + (i + 1), GameProgress.getModeScore(i + 1, false));
            }
            for(int i = 0; i < 6; i++)
            {
                regionScores.put("" + (i + 1), GameProgress.getRegionScore(i + 1));
            }
            scoreObj.put("global", GameProgress.getGlobalScore());
            scoreObj.put("mode", modeScores);
            scoreObj.put("region", regionScores);
            payload.put("score", scoreObj);
            payload.put("username", GameProgress.namePrefs.getString("playerName", "Player"));
            // An empty object keeps the same key set as the logged-in payload.
            payload.put("lastplayedpts", new JSONObject());
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }
        return payload;
    }

    /**
     * Loads friend scores into LeaderboardSync2 on a zero result code; any other code, including a
     * missing one read as -1, triggers a retry of syncFriendScores.
     */
    private static void parseSyncResponse(String responsePayload)
    {
        try
        {
            JSONObject response = new JSONObject(responsePayload);
            int status = -1;
            // retrescode is preferred over rescode; both are read as strings and parsed, and a
            // non-numeric value throws into the general catch.
            if(response.has("retrescode"))
            {
                status = Integer.parseInt(response.getString("retrescode"));
            }
            else if(response.has("rescode"))
            {
                status = Integer.parseInt(response.getString("rescode"));
            }
            if(status == 0)
            {
                JSONObject data = response.getJSONObject("data");
                LeaderboardSync2.loadRemoteScores(data);
            }
            else
            {
                // Up to three retries; each goes through syncFriendScores' ten-minute gate again,
                // so it can end up on the local fallback instead of the network.
                scoreRetryCount += 1;
                if(scoreRetryCount <= 3)
                {
                    syncFriendScores();
                }
            }
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * On a zero code marks syncAllTime and starts the CRC chain; other codes do nothing and are
     * not retried.
     */
    private static void parseSyncAllResponse(String responsePayload)
    {
        try
        {
            JSONObject response = new JSONObject(responsePayload);
            int status = -1;
            if(response.has("retrescode"))
            {
                status = Integer.parseInt(response.getString("retrescode"));
            }
            else if(response.has("rescode"))
            {
                status = Integer.parseInt(response.getString("rescode"));
            }
            if(status == 0)
            {
                // The data object is not used, but a reply without it throws here, so the flag is
                // set and the CRC check started only when data is present.
                response.getJSONObject("data");
                IGT_GameActivity.preferences.setBoolean("syncAllTime", true, true);
                requestCrcCheck(currentFbId);
            }
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Stores fetched level data in LeaderboardSync2, then pushes local levels or refreshes; a
     * non-zero code retries the fetch up to three times.
     */
    private static void parseDataResponse(String responsePayload)
    {
        try
        {
            JSONObject response = new JSONObject(responsePayload);
            int status = -1;
            if(response.has("retrescode"))
            {
                status = Integer.parseInt(response.getString("retrescode"));
            }
            else if(response.has("rescode"))
            {
                status = Integer.parseInt(response.getString("rescode"));
            }
            if(status == 0)
            {
                levelRetryCount = 0;
                JSONObject data = response.getJSONObject("data");
                String payloadStr = data.toString();
                int idx = 0;
                while(idx < (payloadStr.length() / 500))
                {
                    idx++;
                    if((idx * 500) > payloadStr.length())
                    {
                        payloadStr.length();
                    }
                }
                // Scores are parsed before level info, both from the same data object.
                LeaderboardSync2.parseScores(data);
                LeaderboardSync2.loadLevelInfo(data);
                // Levels queued for upload during parsing, or earlier, are pushed next; with none
                // the chain ends in a refresh.
                if(LeaderboardSync2.levelsById.size() > 0)
                {
                    fetchPlayerSync();
                }
                else
                {
                    refresh(migrateFacebookId());
                }
            }
            else
            {
                // The retry re-sends the same levelsToFetch queue, which is not cleared on success
                // or failure here.
                levelRetryCount += 1;
                if(levelRetryCount <= 3)
                {
                    requestLevelsToUpdate();
                }
            }
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the global ranking, and for logged-out players the region list, from the reply,
     * shows the lists, looks up unknown names and stamps syncTimeGlobal.
     */
    private static void parseRanking(String responsePayload)
    {
        try
        {
            JSONObject response = new JSONObject(responsePayload);
            int status = -1;
            if(response.has("retrescode"))
            {
                status = Integer.parseInt(response.getString("retrescode"));
            }
            else if(response.has("rescode"))
            {
                status = Integer.parseInt(response.getString("rescode"));
            }
            // Cleared before the code is checked, so a failed reply leaves both empty rather than
            // keeping the old rows.
            globalRanking.clear();
            unknownFriendIds.clear();
            boolean isLoggedIn = FacebookManager.isLoggedIn();
            if(status == 0)
            {
                scoreRetryCount = 0;
                // data arrives as a string holding JSON, so it is parsed a second time.
                JSONObject data = new JSONObject(response.getString("data"));
                JSONArray globalScores = data.getJSONArray("global");
                for(int i = 0; i < globalScores.length(); i++)
                {
                    JSONObject entry = globalScores.getJSONObject(i);
                    parseRankEntry(entry, isLoggedIn);
                }
                // sortGlobalRanking already ends with this same rank sort; the second pass yields
                // the same order.
                sortGlobalRanking();
                Collections.sort(globalRanking, new Comparator() {
                    @Override public int compare(Object o1, Object o2) {
                        LeaderEntry e1 = (LeaderEntry) o1;
                        LeaderEntry e2 = (LeaderEntry) o2;
                        if(e1.rank < e2.rank) { return -1; }
                        if(e1.rank > e2.rank) { return 1; }
                        return 0;
                    }
                });
                // Only logged-out players get the region list, matching syncRegionScores being the
                // logged-out path of refreshData.
                if(!isLoggedIn)
                {
                    LeaderboardSync2.playedPlayers.clear();
                    JSONArray regionScores = data.getJSONArray("region");
                    for(int i = 0; i < regionScores.length(); i++)
                    {
                        JSONObject entry = regionScores.getJSONObject(i);
                        parseRegionEntry(entry);
                    }
                    Leaderboard.setShowRegionList(true);
                    Leaderboard.listScroller.setScrollOffset(240);
                    Leaderboard.listScroller.animateTo(240, 0);
                }
                Leaderboard.setShowFriendsList(true);
                fetchFriendLevels();
                // This stamp is what makes the global and region syncs take their cached paths for
                // the next ten minutes.
                IGT_GameActivity.globalPreferences.setLong("syncTimeGlobal", System.currentTimeMillis(), true);
            }
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Compares the server's per-point checksums with local ones: a point the server reports as 0
     * is queued for upload, any other mismatch is queued for fetching, and then unlocked levels
     * the server did not list are collected.
     */
    private static void parseCrcCheckResponse(String responsePayload)
    {
        try
        {
            JSONObject response = new JSONObject(responsePayload);
            int status = -1;
            if(response.has("retrescode"))
            {
                status = Integer.parseInt(response.getString("retrescode"));
            }
            else if(response.has("rescode"))
            {
                status = Integer.parseInt(response.getString("rescode"));
            }
            JSONObject data = new JSONObject(response.getString("data"));
            JSONArray crcArray = data.getJSONArray("crc");
            for(int j = 0; j < crcArray.length(); j++)
            {
                JSONObject entry = crcArray.getJSONObject(j);
                int pointId = entry.getInt("point");
                long crc = entry.getLong("crc");
                // Recording every reported point keeps collectUnlockedLevels from queuing it
                // again.
                if(!knownPoints.containsKey(pointId))
                {
                    knownPoints.put(pointId, pointId);
                }
                // The local value is the first part of the stored point string parsed as a long; a
                // value that is not a number throws and skips the rest.
                long localCrc = Long.parseLong(GameProgress.getPointsParts(pointId)[0]);
                if(crc != localCrc)
                {
                    // A server value of 0 puts the local level into levelsById so fetchPlayerSync
                    // sends it.
                    if(crc == 0)
                    {
                        MapPoint localLevel = GameProgress.getLevel(pointId);
                        if(localLevel != null)
                        {
                            LeaderboardSync2.levelsById.put(localLevel.pointId, localLevel);
                        }
                    }
                    else
                    {
                        // Any non-zero mismatch means the server's copy is fetched; a matching
                        // checksum queues nothing.
                        levelsToFetch.add(pointId);
                    }
                }
            }
            // Continues the chain by uploading or fetching, depending on what was queued.
            collectUnlockedLevels();
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Same checksum comparison as parseCrcCheckResponse for the reply to an upload, except
     * knownPoints is not updated; then clears the upload queue and moves on to fetching.
     */
    private static void parseCrcResponse(String responsePayload)
    {
        try
        {
            JSONObject response = new JSONObject(responsePayload);
            int status = -1;
            if(response.has("retrescode"))
            {
                status = Integer.parseInt(response.getString("retrescode"));
            }
            else if(response.has("rescode"))
            {
                status = Integer.parseInt(response.getString("rescode"));
            }
            JSONObject data = new JSONObject(response.getString("data"));
            JSONArray crcArray = data.getJSONArray("crc");
            for(int j = 0; j < crcArray.length(); j++)
            {
                JSONObject entry = crcArray.getJSONObject(j);
                int pointId = entry.getInt("point");
                long crc = entry.getLong("crc");
                long localCrc = Long.parseLong(GameProgress.getPointsParts(pointId)[0]);
                if(crc != localCrc)
                {
                    if(crc == 0)
                    {
                        MapPoint localLevel = GameProgress.getLevel(pointId);
                        if(localLevel != null)
                        {
                            LeaderboardSync2.levelsById.put(localLevel.pointId, localLevel);
                        }
                    }
                    else
                    {
                        levelsToFetch.add(pointId);
                    }
                }
            }
            // Cleared only after a reply that parses, so a failed upload keeps its ids queued.
            levelsToSend.clear();
            requestLevelsToUpdate();
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * When resolveFbId flagged that a previous user's id was in use, wipes local progress, clears
     * the flag and sync queues, saves the previous user, switches to the current user's id and
     * restarts the CRC chain; returns whether it did so.
     */
    public static boolean migrateFacebookId()
    {
        boolean result = false;
        if(IGT_GameActivity.preferences.getBoolean("fbprevid", false, true))
        {
            // Progress is reset before the CRC check so the new user's checksums are compared
            // against fresh local data.
            GameProgress.resetAll();
            IGT_GameActivity.preferences.setBoolean("fbprevid", false, true);
            resetSyncState();
            FacebookManager.savePreviousUser();
            currentFbId = FacebookManager.getCurrentUserId();
            // Returning true makes callers skip their own refresh, leaving the rest to this new
            // chain.
            requestCrcCheck(FacebookManager.getCurrentUserId());
            result = true;
        }
        return result;
    }

    /**
     * true skips everything, the value callers pass when migrateFacebookId has started its own
     * chain.
     */
    public static void refresh(boolean skipRefresh)
    {
        if(!skipRefresh)
        {
            refreshData();
            if(needsRefresh)
            {
                FriendsPanel.setLoadingMode(false);
            }
        }
    }

    /**
     * Only 1 resets the score retry counter; other values have no effect.
     */
    public static void resetRetryCount(int newCount) {
        if (newCount == 1) {
            scoreRetryCount = 0;
        }
    }
    /**
     * Queues every unlocked point from both maps that is not yet known, then uploads them, or
     * moves straight to fetching when nothing new was found.
     */
    private static void collectUnlockedLevels()
    {
        for(Map.Entry<Integer, MapPoint> entry : LevelMap.pointsById.entrySet())
        {
            MapPoint level = entry.getValue();
            // Because knownPoints is checked and updated in the same pass, a point id present in
            // both maps is queued once.
            if(level != null && level.unlocked && !knownPoints.containsKey(level.pointId))
            {
                knownPoints.put(level.pointId, level.pointId);
                pendingPoints.put(level.pointId, level.pointId);
                levelsToSend.add(level.pointId);
            }
        }
        for(Map.Entry<Integer, MapPoint> entry : EndpointMapScreen.pointsById.entrySet())
        {
            MapPoint level = entry.getValue();
            if(level != null && level.unlocked && !knownPoints.containsKey(level.pointId))
            {
                knownPoints.put(level.pointId, level.pointId);
                pendingPoints.put(level.pointId, level.pointId);
                levelsToSend.add(level.pointId);
            }
        }
        // levelsToSend can also hold ids from collectPendingLevels, so an upload can run even when
        // neither map adds anything.
        if(levelsToSend.size() > 0)
        {
            uploadLevelProgress(currentFbId);
        }
        else
        {
            requestLevelsToUpdate();
        }
    }

    /**
     * Asks FacebookManager for the ids ranking rows could not match to a local friend and stores
     * each returned friend with updateFriendEntry.
     */
    private static void fetchFriendLevels()
    {
        if(unknownFriendIds.size() > 0)
        {
            FacebookManager.startFriendRequest(unknownFriendIds, new FacebookManager.PhotosLoadedListener() {
                @Override public void onPhotosLoaded(Set<FriendRef> friends) {
                    Iterator<FriendRef> ref;
                    ref = friends.iterator();
                    while(ref.hasNext())
                    {
                        ref.next();
                    }
                    ref = friends.iterator();
                    while(ref.hasNext())
                    {
                        FriendRef friend = ref.next();
                        // Stored rows give later parseRankEntry calls a local name for these ids
                        // instead of queuing them again.
                        FriendDatabase.updateFriendEntry(friend, 0);
                    }
                }
            });
        }
    }

    /**
     * Clears every sync queue, including levelsToSend, resets LeaderboardSync2 progress and sets
     * connection state 5.
     */
    private static void resetSyncState()
    {
        levelsToSend.clear();
        pendingPoints.clear();
        levelsToFetch.clear();
        knownPoints.clear();
        LeaderboardSync2.resetProgress();
        FacebookManager.setConnectionState(5);
    }

    /**
     * Same as resetSyncState except levelsToSend is kept, so setRegion can add pending levels to
     * what is already queued.
     */
    private static void clearCaches()
    {
        pendingPoints.clear();
        levelsToFetch.clear();
        knownPoints.clear();
        LeaderboardSync2.resetProgress();
        FacebookManager.setConnectionState(5);
    }

    /**
     * Turns one global-ranking row into a LeaderEntry, preferring a local friend name and the
     * local score for this device, and keeps it only when its score is positive.
     */
    private static void parseRankEntry(JSONObject rankEntryJson, boolean isLoggedIn)
    {
        try
        {
            LeaderEntry entry = new LeaderEntry();
            entry.id = rankEntryJson.getString("id");
            entry.name = rankEntryJson.getString("name");
            if(isLoggedIn)
            {
                // Logged-in players see names from the local friend database where one exists.
                if(FriendDatabase.hasFriend(entry.id))
                {
                    entry.name = FriendDatabase.findFriend(entry.id).name;
                }
                else
                {
                    // Ids of two characters or fewer are not queued for lookup.
                    if(entry.id.length() > 2)
                    {
                        unknownFriendIds.add(entry.id);
                    }
                }
            }
            // Names are cut to eight characters, e.g. "abcdefghij" becomes "abcdefgh".
            if(entry.name.length() >= 8)
            {
                entry.name = entry.name.substring(0, 8);
            }
            // rank and score arrive as strings; a non-numeric one throws NumberFormatException,
            // which is not caught here and ends the whole parse in parseRanking.
            entry.rank = Long.parseLong(rankEntryJson.getString("rank"));
            // The device's own row uses the local global score, so the list shows progress newer
            // than the server's.
            if(entry.id.equals(getDeviceId()))
            {
                entry.score = GameProgress.getGlobalScore();
            }
            else
            {
                entry.score = Long.parseLong(rankEntryJson.getString("score"));
            }
            // Boolean.parseBoolean gives true only for "true" in any case; any other text gives
            // false.
            entry.isCurrentPlayer = Boolean.parseBoolean(rankEntryJson.getString("bmile"));
            // Rows with zero or negative score are dropped, including the device's own row when
            // its local score is 0.
            if(entry.score > 0)
            {
                globalRanking.add(entry);
            }
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Turns one region-ranking row into a ScoreEntry holding the score in the current region's
     * slot and the rank in lastUpdate; rows with no positive score are dropped.
     */
    private static void parseRegionEntry(JSONObject regionEntryJson)
    {
        try
        {
            // 6 and 13 match the six region and thirteen mode counts used in the payloads.
            ScoreEntry scoreEntry = new ScoreEntry(6, 13);
            scoreEntry.playerId = regionEntryJson.getString("id");
            scoreEntry.playerName = regionEntryJson.getString("name");
            // The rank is stored in lastUpdate, which sortRegionRanking uses as the rank.
            scoreEntry.lastUpdate = Long.parseLong(regionEntryJson.getString("rank"));
            scoreEntry.modeScores[regionIndex] = Long.parseLong(regionEntryJson.getString("score"));
            if(scoreEntry.playerName.length() >= 8)
            {
                scoreEntry.playerName = scoreEntry.playerName.substring(0, 8);
            }
            // Checks the slot at regionIndex, which must be the same index sortRegionRanking uses
            // later.
            if(scoreEntry.modeScores[regionIndex] > 0)
            {
                LeaderboardSync2.playedPlayers.add(scoreEntry);
            }
        }
        catch(JSONException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Joins the friend map's values, each cast to String, with commas; a null or empty map gives
     * "".
     */
    private static String getFriendIdsCsv()
    {
        StringBuilder csv = new StringBuilder();
        List<String> entries = new ArrayList<>();
        if(FacebookManager.getFriendMap() != null)
        {
            for(Map.Entry<?, ?> entry : FacebookManager.getFriendMap().entrySet())
            {
                entries.add((String) entry.getValue());
            }
        }
        // No trailing comma, e.g. values a and b give "a,b".
        for(int i = 0; i < entries.size(); i++)
        {
            if(i == entries.size() - 1)
            {
                csv.append(entries.get(i));
            }
            else
            {
                csv.append(entries.get(i)).append(",");
            }
        }
        return csv.toString();
    }

    /**
     * Joins the friend ids with a comma after each and appends the player's own id, e.g. a and b
     * give "a,b,me"; no friends give just "me".
     */
    private static String getFriendIdsWithSelf()
    {
        StringBuilder csv = new StringBuilder();
        List<String> entries = new ArrayList<>();
        if(FacebookManager.getFriendMap() != null)
        {
            for(Map.Entry<?, ?> entry : FacebookManager.getFriendMap().entrySet())
            {
                entries.add((String) entry.getValue());
            }
        }
        for(int i = 0; i < entries.size(); i++)
        {
            csv.append(entries.get(i)).append(",");
        }
        csv.append(FacebookManager.getCurrentUserId());
        return csv.toString();
    }

    /**
     * Decides which id sync requests use: the current user's id when it matches the previous user
     * or no previous id exists, otherwise the previous id with the fbprevid flag set so
     * migrateFacebookId later moves progress to the current user.
     */
    public static String resolveFbId()
    {
        FacebookManager.getCurrentUserId();
        String resolvedId;
        // Same user as before: no migration is needed, so the flag is cleared.
        if(FacebookManager.isSameUser())
        {
            resolvedId = FacebookManager.getCurrentUserId();
            IGT_GameActivity.preferences.setBoolean("fbprevid", false, true);
        }
        else if(FacebookManager.getPreviousUserId().trim().length() == 0)
        {
            // A blank previous id means first login on this install, so the current id is used and
            // no migration is flagged.
            resolvedId = FacebookManager.getCurrentUserId();
            IGT_GameActivity.preferences.setBoolean("fbprevid", false, true);
        }
        else
        {
            // A different previous user: requests keep using the old id until migrateFacebookId
            // runs.
            resolvedId = FacebookManager.getPreviousUserId();
            IGT_GameActivity.preferences.setBoolean("fbprevid", true, true);
        }
        currentFbId = resolvedId;
        // Sync queues are cleared so nothing queued under another id is sent under this one.
        resetSyncState();
        return resolvedId;
    }

    /**
     * Reports the last stored result; while a probe is still running this is the optimistic true
     * set by checkNetworkStatus.
     */
    public static boolean isOnline()
    {
        return onlineFlag;
    }

    /**
     * Sets the online flag to false at once when no network is active or connecting, otherwise
     * sets it to true and starts a socket probe whose result replaces it later.
     */
    public static void checkNetworkStatus()
    {
        // Set before the probe so isOnline returns true while the probe is pending.
        onlineFlag = true;
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if(activeNetwork != null && activeNetwork.isConnectedOrConnecting())
        {
            pingServer();
        }
        else
        {
            onlineFlag = false;
        }
    }

    /**
     * The probe runs as an AsyncTask, so its result is applied on the main thread when it
     * finishes.
     */
    private static void pingServer()
    {
        NetworkChecker checker = new NetworkChecker();
        checker.execute(new Void[0]);
    }

    /**
     * Adler-32 over the current user id, the level's fields, a three-character state string and a
     * fixed suffix, in a fixed order; changing any field or the order changes the value.
     */
    public static long computeLevelChecksum(MapPoint level)
    {
        long hash = 0;
        String levelState = "";
        // The state string is three flags in the order unlocked, locked, completed, e.g. unlocked,
        // not locked, completed gives "101".
        if(level.unlocked)
        {
            levelState = levelState + "1";
        }
        else
        {
            levelState = levelState + "0";
        }
        if(level.locked)
        {
            levelState = levelState + "1";
        }
        else
        {
            levelState = levelState + "0";
        }
        if(level.completed)
        {
            levelState = levelState + "1";
        }
        else
        {
            levelState = levelState + "0";
        }
        String payload = FacebookManager.getCurrentUserId() + level.pointId + level.modeId + level.rewardType + levelState
                + level.bestScore + level.bestValue + level.lockKeyB + level.attempts + "CHECKSUM_SALT";
        // Adler-32 over the player id, level state and salt
        long asciiA = 1; long asciiB = 0;
        long primeChecksum = 65521;
        for(int i = 0, len = payload.length(); i < len; i++)
        {
            // Each step takes one char as its code, the same input adler32 reads.
            int charCode = payload.substring(i, i + 1).charAt(0);
            asciiA = (asciiA + charCode) % primeChecksum;
            asciiB = (asciiB + asciiA) % primeChecksum;
        }
        // Same packing as adler32: the second sum in the upper 16 bits, the first in the lower.
        hash = asciiB << 16 | asciiA;
        return hash;
    }

    /**
     * Raw AsyncTask that tests reachability by opening a TCP socket and stores the outcome in
     * onlineFlag.
     */
    private static class NetworkChecker extends AsyncTask
    {
        @Override protected Object doInBackground(Object[] params)
        {
            // The params are cast to Void[], matching execute(new Void[0]) in pingServer.
            return checkReachability((Void[]) params);
        }

        @Override protected void onPostExecute(Object result)
        {
            // onPostExecute runs on the main thread, so onlineFlag is written there, not on the
            // background thread.
            setOnline((Boolean) result);
        }

        protected Boolean checkReachability(Void... voids)
        {
            try
            {
                Socket socket = new Socket();
                // Host and port come from the system properties igt.reachability.host and
                // igt.reachability.port, falling back to the defaults shown.
                InetSocketAddress endpoint = new InetSocketAddress(System.getProperty("igt.reachability.host", "8.8.8.8"), Integer.getInteger("igt.reachability.port", 53));
                // Tags the socket so its traffic is counted in network statistics.
                TrafficStats.tagSocket(socket);
                // The connect attempt waits at most 1500 ms; success means reachable and the
                // socket is closed at once.
                socket.connect(endpoint, 1500);
                socket.close();
                return true;
            }
            catch(IOException e)
            {
                // A timeout or refused connection counts as offline.
                return false;
            }
        }

        protected void setOnline(Boolean reachable)
        {
            // The stored value is what isOnline returns until the next check.
            onlineFlag = reachable;
        }
    }
}
