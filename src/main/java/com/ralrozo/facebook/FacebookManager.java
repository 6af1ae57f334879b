/*
 * Wraps the Facebook SDK for a game behind static state. It handles login and permission requests,
 * loads the current user and friend list into the profile picture cache, polls app requests, and
 * shows two Like buttons. initialize must run first, with an Activity context, because it creates
 * the preferences, both Handlers, the friend collections and the Like views that the static
 * methods rely on. View and dialog work is posted as MSG_* codes to mainHandler, while Graph
 * callbacks and background threads write the shared static fields. Once a token appears, the
 * access token tracker fetches the current user, then friends, then app requests. Separately, a
 * chain of Graph calls driven by currentIndex fetches named friends and their pictures one at a
 * time before handing them to the photos listener.
 */
package com.ralrozo.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.LikeView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

	/**
	 * Message codes dispatched by the switch in createHandler; each constant must match a case
	 * there, and no code 14 is defined.
	 */
	private static final int MSG_FETCH_FRIENDS = 0;
	private static final int MSG_SHOW_REQ_DIALOG = 1;
	private static final int MSG_HIDE_REQ_DIALOG = 2;
	private static final int MSG_SHOW_GAME_LIKE_BUTTON = 3;
	private static final int MSG_HIDE_GAME_LIKE_BUTTON = 4;
	private static final int MSG_SHOW_COMMON_LIKE_BUTTON = 5;
	private static final int MSG_HIDE_COMMON_LIKE_BUTTON = 6;
	private static final int MSG_POSITION_GAME_LIKE_BUTTON = 7;
	private static final int MSG_POSITION_COMMON_LIKE_BUTTON = 8;
	private static final int MSG_REFRESH_REQUESTS = 9;
	private static final int MSG_POST_SCORE = 10;
	private static final int MSG_POST_STORY = 11;
	private static final int MSG_POST_ACHIEVEMENT = 12;
	private static final int MSG_GET_CT_PICTURES = 13;
	private static final int MSG_SHOW_LOADING_DIALOG = 15;
	private static final int MSG_HIDE_LOADING_DIALOG = 16;
	/**
	 * Static, so it must be set before initialize: loadAppResources derives lateChallengeWinCoins
	 * from it once, by integer halving (for example 25 gives 12).
	 */
	static int challengeWinCoins;
	
	static int lateChallengeWinCoins;
	
	// status stores
	static SharedPreferences prefs;
	/**
	 * Shared editor used by every writer in this class; each write block ends with commit, so
	 * values are on disk before the method returns.
	 */
	static SharedPreferences.Editor prefsEditor;
	
	// default facebook permissions
	static List<String> readPermissions;
	
	// connection states
	private static final int CLOSED = 4;
	/**
	 * Connection states: login sets LOADING, the token tracker sets LOADED, and login errors or
	 * cancels set CLOSED.
	 */
	private static final int LOADED = 2;
	private static final int LOADING = 1;
	private static List<String> publishPermissions;
	/**
	 * Holds ids of requests whose stored details changed; it is filled on a background thread by
	 * parseRequestIds, hence the synchronized wrapper created in initialize.
	 */
	private static List<String> pendingRequesterIds;

	/**
	 * Resource id copied into every Friend this class builds, as the picture shown until a real
	 * one is cached.
	 */
	public static int defaultPictureResId;
	
	// time last profile pictures refreshed
	private static long lastDpUpdateTime;
	
	// current and previous facebook user ids
	private static String currentUserId;
	private static String previousUserId;
	private static String gameName;
	
	/**
	 * Filled in fetch order by fetchGraphNode and read back by index in loadFriendPicture, so its
	 * order must match pendingFriendIds.
	 */
	private final static List<FriendRef> pendingFriends = new ArrayList<FriendRef>();
	static String appPackage;
	static String appLabel;
	
	// control flags
	private static boolean friendsLoaded;
	/**
	 * Set when parseRequestIds sees changed request details; callers read it with isDirty and
	 * reset it with clearDirty or setDirty(false).
	 */
	private static boolean dirty;
	private static boolean loggedIn;
	/**
	 * Loaded from the first_time_fb_user_key preference; when true at start, friendsLoaded is set
	 * too, so processPendingActions does not wait for a fresh friend fetch.
	 */
	private static boolean firstTimeFbUser;
	
	private static boolean needsShuffle;
	/**
	 * True when the id just fetched from /me equals, ignoring case, the id stored as previous user
	 * in preferences.
	 */
	private static boolean sameUserAsPrevious;
	
	/**
	 * Runs action-timer messages 0, 1 and 3; it is created on the thread that calls initialize.
	 */
	private static Handler timerHandler;
	private static ProgressDialog loadingDialog;
	// permissions handling
	private static String pendingPermission;

	
	/**
	 * Holds one of LOADING, LOADED or CLOSED; the token tracker reads it to decide whether the
	 * friends listener is told when friends arrive.
	 */
	private static int connectionState;
	private static int sendCounter;
	
	/**
	 * Marks that the next login callback answers requestPermission, not a fresh login, so the
	 * result goes to loginListener instead of resetting friend data.
	 */
	private static boolean permissionRequested;
	private static AccessTokenTracker accessTokenTracker;
	
	/**
	 * Login gate: login clears it and stamps the time, and handleActivityResult, logout or a
	 * 20-second timeout restore it, so taps made while a login dialog is open are ignored.
	 */
	private static boolean loginReady;
	private static long lastLoginAttemptTime;

	/**
	 * Screen size in pixels, captured once in initialize; dpToPxWidth and dpToPxHeight scale
	 * against these values.
	 */
	private static int screenWidth;
	private static int screenHeight;
	
	/**
	 * Target position of the game Like button; the position message adjusts it in place for center
	 * and right alignment.
	 */
	private static int gameLikeX;
	private static int gameLikeY;
	
	private static int commonLikeX;
	private static int commonLikeY;
	/**
	 * Last non-zero measured width of either Like button, shared by both position cases and kept
	 * when a view reports 0 before layout.
	 */
	private static int likeWidth;
	private static List<String> invitedIds;
	private static ProgressDialog requestProgressDialog;
	
	/**
	 * How the stored X coordinate relates to a Like button: its left edge, its center, or its
	 * right edge.
	 */
	public enum Alignment {
		ALIGNLEFT, ALIGNRIGHT, ALIGNCENTER
	};
	
	private static Alignment gameLikeAlignment;
	private static Alignment commonLikeAlignment;
	
	private static FriendsLoadedListener friendsListener;
	private static FirstTimeListener firstTimeListener;
	private static ConnectionListener connectionListener;
	private static LoginListener loginListener;
	private static PhotosLoadedListener photosListener;
	
	/**
	 * Returns the live list owned by FacebookRequestManager, so changes made by the caller affect
	 * the shared data.
	 */
	public static List<Invitee> getPendingRequests() {
		return FacebookRequestManager.requests;
	}

	/**
	 * Returns the live list; shuffleFriendOrder reorders this same list in place.
	 */
	public static ArrayList<String> getFriendOrder() {
		return friendOrder;
	}
	
	public static Map<String,String> getFriendMap() {
		return friendMap;
	}
	
	static Map<String,String> friendMap;
	private static boolean needsFriendFetch = false;
	
	/**
	 * Ids already written to the friend store by saveFriends; each key maps to itself.
	 */
	static Map<String,String> syncedFriendIds;
	/**
	 * Friend ids in shuffled order without the current user, rebuilt on each shuffle; the key
	 * equals the value.
	 */
	static Map<String, String> shuffledFriends;
	/**
	 * Per-key request timer state read by timerHandler; the map is created empty in initialize.
	 */
	static Map<String, RequestState> actionTimers;
	private static Map<String, RequestState> getActionTimers() {
		return actionTimers;
	}

	/**
	 * A null id yields null, and so does an id not present in friendsById.
	 */
	public static Friend getUserById(String friendId) {
		if (friendId == null) {
			return null;
		} else {
			return friendsById.get(friendId);
		}
	}

	public static int getRequestCount() {
		return FacebookRequestManager.requestCount;
	}

	/**
	 * Returns the map entry for the current user's id, so the stored copy wins over the in-memory
	 * currentUser; with no current user, no map or no entry, defaultUser is returned.
	 */
	public static Friend getCurrentUserFromMap() {
		if (currentUser != null && friendsById != null) {
			if (friendsById.get(currentUser.userId) != null) {
				return friendsById.get(currentUser.userId);
			} else {
				return defaultUser;
			}
		} else {
			return defaultUser;
		}
	}
	
	/**
	 * Unlike getCurrentUserFromMap, this skips the friend map; currentUser is never null after
	 * initialize and logout, so defaultUser only appears before initialize.
	 */
	public static Friend getCurrentUserOrDefault() {
		if(currentUser != null) {
			return currentUser;
		}else{
		    return defaultUser;
		}
	}
	private static Friend currentUser;
	private static Friend defaultUser;
	
	/**
	 * Reads the persisted count under sendCountPrefKey, not the in-memory sendCounter field.
	 */
	public static int getSendCount() {
		return prefs.getInt("sendCountPrefKey", 0);
	}

	public static List<String> getPendingRequesterIds() {
		return pendingRequesterIds;
	}

	public static boolean isDirty() {
		return dirty;
	}

	public static void setDirty(boolean value) {
		dirty = value;
	}
	
	/**
	 * Posts to the main thread so FacebookRequestManager.fetchAppRequests runs there; mainHandler
	 * must already exist.
	 */
	private static void sendRequestsRefresh() {
		mainHandler.sendEmptyMessage(MSG_REFRESH_REQUESTS);
	}

	public static void setConnectionState(int state) {
		connectionState = state;
	}

	public static int getConnectionState() {
		return connectionState;
	}
	
	public static void setSendCounter(int value) {
		sendCounter = value;
	}

	public static int getSendCounter() {
		return sendCounter;
	}

	
	
	
	/**
	 * Created in initialize with the no-argument constructor, so it is bound to the looper of the
	 * thread that calls initialize.
	 */
	static Handler mainHandler;
	/**
	 * Receives activity results through handleActivityResult and routes them to the login
	 * callbacks.
	 */
	static CallbackManager callbackManager;
	/**
	 * Cursor shared by the friend-node chain and the picture chain; each chain resets it to 0 at
	 * its start and end, so only one chain can run at a time.
	 */
	private static int currentIndex;
	static String requestMessage;
	
	static HashMap<String, Friend> friendsById;
	static ArrayList<String> friendOrder;
	static List<String> friendIds;
	private Context appContext;
	private LikeView gameLikeButton;
	private LikeView commonLikeButton;
	/**
	 * Order matters here: preferences and app resources first, then the screen size, handlers and
	 * collections, then the token tracker, and the Like views last because they need the URLs that
	 * loadAppResources reads.
	 */
	public void initialize(Context context, String _gameName, String _appPackage, RelativeLayout rlContainer, int _defaultPictureResId){
		defaultPictureResId = _defaultPictureResId;
		appContext = context;
		loginState = LOGIN_STATE_INIT;
		firstTimeFbUser = false;
		dirty = false;
		loggedIn = false;
		gameName = _gameName;
		appPackage = _appPackage;
		// Mode 0 is Context.MODE_PRIVATE.
		prefs = context.getSharedPreferences("facebook_preference", 0);
		prefsEditor = prefs.edit();
		
		
		// Must run before the Like buttons are built, because it sets gameLikeUrl and
		// commonLikeUrl.
		loadAppResources(context);
		FacebookLauncher.setContext(context);
		lastDpUpdateTime = prefs.getLong("igt_key_last_dp_updated", 0);
		
		lastInviteUpdateTime = prefs.getLong("igt_key_time_last_invite_updated", 0);
		// calculating and storing screen size for sizing images on the fly
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// The cast requires an Activity; any other Context throws ClassCastException here.
		Activity activity = ((Activity) context);
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		
		// Both handlers must exist before anything posts a message; the message-posting methods
		// assume mainHandler is set.
		createHandler(context);
		createTimerHandler();

		friendsById = new HashMap<String, Friend>();
		friendOrder = new ArrayList<String>();
		friendMap = new HashMap<String, String>();
		syncedFriendIds = new HashMap<String, String>();
		shuffledFriends = new HashMap<String, String>();
		friendIds = new ArrayList<String>();
		// Wrapped as synchronized because parseRequestIds fills it on a background thread while
		// the UI reads it.
		pendingRequesterIds = Collections.synchronizedList(new ArrayList<String>());
		invitedIds = new ArrayList<String>();
	
		actionTimers = new HashMap<String, RequestState>();
		
		// Starts as a blank Friend so the Graph callbacks can assign its fields without a null
		// check.
		currentUser = new Friend();
		callbackManager = CallbackManager.Factory.create();
		// Fallback user returned whenever no real current user is available.
		defaultUser = new Friend();
		defaultUser.name = "Player";
		defaultUser.userId = "200000";
		defaultUser.pictureUrl = "Player";
		// Ensures the first processPendingActions after friends load triggers a friend fetch and a
		// request refresh.
		resetFlags();
		firstTimeFbUser = prefs.getBoolean("first_time_fb_user_key",false);
		if(firstTimeFbUser) friendsLoaded = true;
		
		// Fires when the SDK token changes; a non-null token reloads the caches and starts the
		// user-then-friends fetch, the app request fetch and the pending-request lookup.
		accessTokenTracker  = new AccessTokenTracker() {
			
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
					AccessToken currentAccessToken) {
				if(currentAccessToken != null)
				{
					currentUserId = prefs.getString("currentUserIdPrefKey","");
					ProfilePicCache.loadFriendCaches(context);
					ProfilePicCache.reloadPictureCache(context);
					
					// LOADING means login() started this session, so the friends listener is told
					// when the friends arrive; a token restored at startup loads friends silently.
					if(getConnectionState() == LOADING){
						fetchCurrentUserThenFriends(context, true);
					}else{
						fetchCurrentUserThenFriends(context, false);
					}
						
					
					FacebookRequestManager.fetchAppRequests();
					fetchPendingRequestDetails();
					
					loggedIn = true;
					friendsLoaded = true;
					
					// Marked loaded as soon as the requests are started, before any of the
					// asynchronous fetches finish.
					setConnectionState(LOADED);
				}
				
			}
		};
		accessTokenTracker .startTracking();
		// Default permissions used by login; publishPermissions is filled here but is not read
		// anywhere in this class.
		readPermissions = new ArrayList<String>();
		publishPermissions  = new ArrayList<String>();
		readPermissions.add("user_friends");
		publishPermissions.add("publish_actions");
		// Login is allowed right after initialize.
		loginReady = true;

		// Shown and auto-cancelled after 10 seconds by MSG_SHOW_REQ_DIALOG; it cannot be dismissed
		// by the user.
		requestProgressDialog = new ProgressDialog(appContext);
		requestProgressDialog.setCancelable(false);
		requestProgressDialog.setMessage("Processing requests...");
		requestProgressDialog.setCanceledOnTouchOutside(false);

		// Resets the request progress counters that the dialog timeout also clears.
		FacebookRequestManager.pendingTotal = 0;
		FacebookRequestManager.completedCount = 0;
		
		// Both buttons point at pages whose ids come from app resources and use the button style
		// with left alignment until positioned.
		gameLikeButton = new LikeView(context);
		gameLikeButton.setLikeViewStyle(LikeView.Style.BUTTON);
		gameLikeButton.setObjectIdAndType(gameLikeUrl, LikeView.ObjectType.PAGE);      
		gameLikeButton.setHorizontalAlignment(LikeView.HorizontalAlignment.LEFT);
		
		commonLikeButton = new LikeView(context);
		commonLikeButton.setLikeViewStyle(LikeView.Style.BUTTON);
		commonLikeButton.setObjectIdAndType(commonLikeUrl,
						LikeView.ObjectType.PAGE);
		commonLikeButton.setHorizontalAlignment(LikeView.HorizontalAlignment.LEFT);
		
		// Kept in static fields so the position messages can change the margins and reapply them.
		gameLikeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		commonLikeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
					
		// Added to the caller's layout and then hidden; only the show messages make them visible.
		rlContainer.addView(gameLikeButton, gameLikeParams);
		rlContainer.addView(commonLikeButton, commonLikeParams);

		gameLikeButton.setVisibility(View.GONE);
		commonLikeButton.setVisibility(View.GONE);
	}
	protected static String namespace;
	protected static String appId;
	
	protected static String gameLikeUrl;
	protected static String gameLikeId;
	
	protected static String commonLikeUrl;
	protected static String commonLikeId;
	
	/**
	 * Reads app strings by resource name. getIdentifier returns 0 for a missing name, so getString
	 * then throws Resources.NotFoundException, which this catch does not handle; only
	 * NameNotFoundException from the activity lookup is caught.
	 */
	static void loadAppResources(Context context) {
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setTitle("Loading...");
		loadingDialog.setCanceledOnTouchOutside(false);
		try {
			PackageManager pm = context.getPackageManager();
			appLabel = pm
					.getActivityInfo(((Activity) context).getComponentName(), 0)
					.loadLabel(pm).toString();
			
			int namespaceId = context.getResources().getIdentifier("name_space","string", context.getPackageName());
			namespace = context.getResources().getString(namespaceId);
			
			int appIdId = context.getResources().getIdentifier("app_id","string", context.getPackageName());
			appId = context.getResources().getString(appIdId);

			int gameLikeUrlId = context.getResources().getIdentifier("game_like_url","string", context.getPackageName());
			gameLikeUrl = context.getResources().getString(gameLikeUrlId);

			int commonLikeUrlId = context.getResources().getIdentifier("common_like_url","string", context.getPackageName());
			commonLikeUrl = context.getResources().getString(commonLikeUrlId);

			int gameLikeIdId = context.getResources().getIdentifier("game_like_id","string", context.getPackageName());
			gameLikeId = context.getResources().getString(gameLikeIdId);
			
			int commonLikeIdId = context.getResources().getIdentifier("common_like_id","string", context.getPackageName());
			commonLikeId = context.getResources().getString(commonLikeIdId);
			
			// Integer halving, for example 25 gives 12; any later change to challengeWinCoins is
			// not reflected here.
			lateChallengeWinCoins = challengeWinCoins / 2;
					
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Must be called from the Activity's onActivityResult, or the login callbacks never run; it
	 * also reopens the login gate, whatever the result.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		loginReady = true;
        if (appContext != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
		
	}

	/**
	 * Stops token tracking before killing the process, so no token callback runs during shutdown.
	 */
	public static void killApp() {
		if(accessTokenTracker != null)
		{
			accessTokenTracker.stopTracking();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static void clearDirty() {
		dirty = false;
	}
	
	/**
	 * Allows at most one feed post per 24 hours and records the time of each approved post; a
	 * logged-out user gets false without touching the stored time.
	 */
	public static boolean shouldPostFeed() {
		if (!isLoggedIn()) {
			return false;
		}

		long timeLastFeedPosted = prefs.getLong(
				"fb_feed_time_key", 0);
		// a stored time in the future is treated as unknown
		long now = System.currentTimeMillis();
		// A stored time later than now, for example after a clock change, is reset to 0 so the
		// next step treats it as the first post.
		if (now - timeLastFeedPosted < 0) {
			prefsEditor.putLong("fb_feed_time_key", 0);
			prefsEditor.commit();
			timeLastFeedPosted = 0;
		}

		// With no recorded post, the current time is stored and posting is allowed at once.
		if (timeLastFeedPosted == 0) {
			prefsEditor
					.putLong("fb_feed_time_key", System.currentTimeMillis());
			prefsEditor.commit();
			return true;
		}

		long timeElapsed = System.currentTimeMillis() - timeLastFeedPosted;
		// 86400000 ms is 24 hours; a post stored 25 hours ago gives 90000000 elapsed, so the time
		// is restamped and true returned, while one stored 23 hours ago returns false.
		if (timeElapsed >= 86400000L) {
			prefsEditor
					.putLong("fb_feed_time_key", System.currentTimeMillis());
			prefsEditor.commit();
			return true;
		}

		return false;
	}
	
	/**
	 * Value that initialize assigns to loginState.
	 */
	private static final int LOGIN_STATE_INIT = 1;
	

	/**
	 * Opens the login dialog when no token exists; the token tracker then loads user data after
	 * success, while the callback here handles permission results and resets friend data.
	 */
	public static void login(final Context context) {
		
		
		// Reopens a gate stuck closed for longer than 20 seconds; for example, an attempt stamped
		// 25000 ms ago allows a new login, while one 5000 ms ago returns early.
		if(loginReady == false){
			if(System.currentTimeMillis() - lastLoginAttemptTime > 20000){
				loginReady = true;
			}
		}
		if(loginReady == false){
			return;
		}
		if(context == null){
			return;
			
		}
			// Stamps and closes the gate before the dialog opens, so rapid repeat taps return
			// early above.
			lastLoginAttemptTime = System.currentTimeMillis();
			loginReady = false;
			
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			setConnectionState(LOADING);
			 // With an existing token nothing more happens: the state stays LOADING and the gate
			 // stays closed until handleActivityResult, logout or the timeout.
			 if(accessToken == null){
				 LoginManager.getInstance().logInWithReadPermissions((Activity)context, readPermissions);
				 // The callback is registered on each call that starts a login and is reached
				 // through callbackManager from handleActivityResult.
				 LoginManager.getInstance().registerCallback(callbackManager,
				         new FacebookCallback<LoginResult>() {
				             @Override
				             public void onSuccess(LoginResult loginResult) {
				            	 // A pending requestPermission result goes only to loginListener;
				            	 // any other success is a fresh login, so cached pictures and all
				            	 // in-memory friend and request data are cleared and the current
				            	 // user is fetched again.
				            	 if(permissionRequested && loginListener != null){
				            		 permissionRequested = false;
	            					 if(pendingPermission != null && pendingPermission.equals("user_friends")){
	            					 }
	            					 loginListener.onLoginSuccess();
	            				 }else{
					 				 
	            					 // clear profile pic cache to make way for new friend list
					 				 ProfilePicCache.clearTables(context);
					 				 // re-fetching the current user
					  				 fetchCurrentUser();
					  				 // clear the in-memory friend data
					  				 friendsById.clear();
					  				 friendMap.clear();
					  				 shuffledFriends.clear();
					  				 pendingRequesterIds.clear();
					  				 friendOrder.clear();
					  				 FacebookRequestManager.requests.clear();
	            				 }
					 				
				             }
	
				             @Override
				             public void onError(FacebookException exception) {
				            	// Errors and cancels notify the connection listener, close the
				            	// connection state, and also report to loginListener when a
				            	// permission request was pending.
				            	if(connectionListener != null){
			            			 connectionListener.onConnectionError();
			            	 	}
				            	setConnectionState(CLOSED);
				            	if(permissionRequested && loginListener != null){
				            		 permissionRequested = false;
	            					 loginListener.onLoginError();
	            				 }
				             }
	
				             @Override
				             public void onCancel() {
				            	 if(connectionListener != null){
				            		 connectionListener.onConnectionCancel();
				            	 }
				            	 setConnectionState(CLOSED);
				            	 if(permissionRequested && loginListener != null){
				            		 permissionRequested = false;
	            					 loginListener.onLoginCancel();
				            	 }
				             }
	
				    });
			 }
			 
			 
		}
	
	/**
	 * Saves the current id as the previous user, so the next /me fetch can set sameUserAsPrevious,
	 * then logs out of the SDK and clears the picture cache, the refresh time and all friend data.
	 */
	public static void logout(Context context) {
		loginReady = true;
		prefsEditor.putString("currentUserIdPrefKey", "");
		prefsEditor.putString("previousUserIdPrefKey",currentUserId);
		prefsEditor.commit();

		String testString1 = prefs.getString("currentUserIdPrefKey","");
		String testString2 = prefs.getString("previousUserIdPrefKey","");
		
		LoginManager.getInstance().logOut();
		
		// purge the profile picture cache
		ProfilePicCache.clearTables(context);
		
		// reset the time the profile pictures were last refreshed
		lastDpUpdateTime = 0;
		// A zero time makes the next friend fetch restamp the picture refresh time, because the
		// 24-hour check in fetchFriends passes.
		prefsEditor.putLong("igt_key_last_dp_updated", 0);
		prefsEditor.commit();
		
		// clear the in-memory friend data structures
		friendsById.clear();
		friendMap.clear();
		shuffledFriends.clear();
		friendIds.clear();
		pendingRequesterIds.clear();
		friendOrder.clear();
		FacebookRequestManager.requests.clear();
		// Replaced by a blank Friend, keeping currentUser non-null for the getters and the Graph
		// callbacks.
		currentUser = null;
		currentUser = new Friend();
		currentUserId = "";
		sendCounter = 0;
	}

	/**
	 * Stores the current id under both the current and previous keys, so after the next login with
	 * the same account sameUserAsPrevious becomes true.
	 */
	public static void savePreviousUser() {
		prefsEditor.putString("currentUserIdPrefKey",currentUserId);
		prefsEditor.putString("previousUserIdPrefKey",currentUserId);
		prefsEditor.commit();

		String testString1 = prefs.getString("currentUserIdPrefKey","");
		String testString2 = prefs.getString("previousUserIdPrefKey","");
		
		previousUserId = currentUserId;
		
	}

	/**
	 * Requests /me and copies the id and name into currentUser and preferences; a Graph error
	 * returns silently, and connectionListener.onConnected fires only after a successful parse.
	 */
	private static void fetchCurrentUser() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		
		if(accessToken != null)
		{
			Bundle params = new Bundle();
			params.putString("fields", "id");
			new GraphRequest(
					accessToken,
				    "/me",
				    null,
				    HttpMethod.GET,
				    new GraphRequest.Callback() {
				        public void onCompleted(GraphResponse response) {
				            if(response.getError() != null){
				            	return;
				            }
				            JSONObject object = response.getJSONObject();
				            
				            try {
				                currentUserId = object.getString("id");
				                currentUser.userId = object.getString("id");
					  			 currentUser.name = object.getString("name");
				  				 // Only the first word of the name is kept as pictureUrl, for
				  				 // example "Ana Ruiz" gives "Ana".
				  				 String[] separatedName = object.getString("name").split(" ");
				  				 currentUser.pictureUrl = separatedName[0];
				    			 currentUser.pictureResId = defaultPictureResId;
				                // previousUserId is empty until logout or savePreviousUser has
				                // stored one, so the first comparison is false.
				                previousUserId = prefs.getString("previousUserIdPrefKey","");
				                
				            	prefsEditor.putString("currentUserIdPrefKey", currentUserId);
				                prefsEditor.commit();
				                String testString1 = prefs.getString("currentUserIdPrefKey","");
				        		String testString2 = prefs.getString("previousUserIdPrefKey","");
				                sameUserAsPrevious = previousUserId.equalsIgnoreCase(currentUserId);

					  			 if(connectionListener != null){
					  				 connectionListener.onConnected();
					  			 }

				            } catch (JSONException e) {
				                e.printStackTrace();
				            }
				        }
				    }).executeAsync();
			
			
		}

		
		

	}

	/**
	 * Same /me parsing as fetchCurrentUser, plus the first-time flag, then it chains into
	 * fetchFriends; a Graph error or a parse failure stops before friends are requested.
	 */
	private static void fetchCurrentUserThenFriends(final Context context, final boolean updateFriendsListener) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null)
		{
			Bundle params = new Bundle();
			params.putString("fields", "data,from,id");
			new GraphRequest(
					accessToken,
				    "/me",
				    null,
				    HttpMethod.GET,
				    new GraphRequest.Callback() {
				        public void onCompleted(GraphResponse response) {
				        	if(response.getError() != null){
				        		return;
				        	}
				            JSONObject object = response.getJSONObject();
				            
				            try {
				                currentUserId = object.getString("id");
				                currentUser.userId = object.getString("id");
				                currentUser.name = object.getString("name");
				   			 	String[] separatedName = object.getString("name").split(" ");
				   			 	currentUser.pictureUrl = separatedName[0];
				   			 	currentUser.pictureResId = defaultPictureResId;
				                previousUserId = prefs.getString("previousUserIdPrefKey","");
				                prefsEditor.putString("currentUserIdPrefKey", currentUserId);
				                sameUserAsPrevious = previousUserId.equalsIgnoreCase(currentUserId);
				                
				                // The preference makes onFirstTimeLogin fire once per install;
				                // both branches leave firstTimeFbUser true.
				                if(!prefs.getBoolean("first_time_fb_user_key",false)) {
				                	firstTimeFbUser = true;
				                	prefsEditor.putBoolean("first_time_fb_user_key", true);
				                	if(firstTimeListener != null) firstTimeListener.onFirstTimeLogin();
				                }else{
					                firstTimeFbUser = true;
				                }
				                // One commit covers the current user id and the first-time flag
				                // written above.
				                prefsEditor.commit();
				                String testString1 = prefs.getString("currentUserIdPrefKey","");
				        		String testString2 = prefs.getString("previousUserIdPrefKey","");
				                fetchFriends(context, updateFriendsListener);
				            } catch (JSONException e) {
				                e.printStackTrace();
				            }

				        }
				    }).executeAsync();
			
		}
	}
	
	/**
	 * Writes the records and marks their ids as synced on a background thread, then reloads both
	 * caches in onPostExecute on the UI thread.
	 */
	public static void saveFriends(final ArrayList<Friend> friends,final Context context) {
		 new AsyncTask<String, Void, Boolean>() {
             @Override
             protected Boolean doInBackground(String... params) {
            	 ProfilePicCache.storeFriendRecords(context, friends);
            	 for(int i=0;i<friends.size();i++){
                	 syncedFriendIds.put(friends.get(i).userId, friends.get(i).userId);
                 }
                 return true;
             }

   
             @Override
             protected void onPostExecute(Boolean result) {
            	 ProfilePicCache.loadFriendCaches(context);
                 ProfilePicCache.reloadPictureCache(context);
             }
		 }.execute();
		
		
	}

	/**
	 * Loads me/friends into Friend objects and appends the current user; storing them and the
	 * listener call happen on a new background thread, and a Graph error or JSON failure leaves
	 * friendsLoaded unchanged.
	 */
	private static void fetchFriends(final Context context, final boolean updateFriendsListener) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		
		if(accessToken != null)
		{
		
			GraphRequest request = GraphRequest.newGraphPathRequest(
					accessToken,
				    "me/friends",
				    new GraphRequest.Callback() {
						public void onCompleted(GraphResponse response) {
				        			if(response.getError() != null){
								    	return;
								    }
				        			
				        			final ArrayList<Friend> friends = new ArrayList<Friend>();
				                    JSONObject object = response.getJSONObject();
						            try {
						                JSONArray jsonFriendsArray = object.getJSONArray("data");
						                for (int i=0;i<jsonFriendsArray.length();i++) {
						                	JSONObject jsonFriend = jsonFriendsArray.getJSONObject(i);
						                	Friend friend = new Friend();
						                	 String keyName = jsonFriend.getString("name");
					   			    		 String[] separatedName = keyName.split(" ");
					   			    		 String friendId = jsonFriend.getString("id");
					   		                 // Only the first word of each friend's name is
					   		                 // stored.
					   		                 friend.name = separatedName[0];
					   		                 friend.userId = friendId;
					   			    		 friend.pictureResId = defaultPictureResId;
					   			    		 friends.add(friend);
						                }
						                // The current user is saved with the friends so that the
						                // cache also holds the player's own entry.
						                if(currentUser != null){
						                	friends.add(currentUser);
						                }
						                
						                
						                // Database work runs off the UI thread, so onFriendsLoaded
						                // is also called on this background thread and a listener
						                // that touches views must move to the UI thread itself.
						                new Thread(new Runnable(){
											public void run() {
												// if it has been more than 24 hours since we fetched this user's facebook friend pictures
												if (System.currentTimeMillis() - lastDpUpdateTime > 86400000L) {
													// set the time to now
													lastDpUpdateTime = System.currentTimeMillis();
													// Restamps the refresh time at most once per 24
													// hours (86400000 ms), persisting it so the check
													// survives restarts.
													prefsEditor.putLong("igt_key_last_dp_updated", lastDpUpdateTime);
													prefsEditor.commit();
												}
												ProfilePicCache.saveFriendsToDb(context,friends, true);
												ProfilePicCache.loadFriendCaches(context);
												if(friendsListener != null && updateFriendsListener)
												{
													friendsListener.onFriendsLoaded();
												}
												// Set after the listener call, so
												// processPendingActions only proceeds once the
												// friends are saved.
												friendsLoaded = true;
											}
										}).start();

				                    } catch (JSONException e) {
				                        e.printStackTrace();
				                    }
				        			
							
							

				        }
						
				    });
			
			
			request.executeAsync();
			
		}

	}
	/**
	 * Posts to mainHandler, so the fetch chain starts from the main thread.
	 */
	private static void sendFetchFriendsMessage() {
		mainHandler.sendEmptyMessage(MSG_FETCH_FRIENDS);
	}
	
	private static void refreshUserFromFacebook(Context context) {
		fetchCurrentUserThenFriends(context, true);
	}

	/**
	 * Marks a friend fetch and a request refresh as due for the next processPendingActions.
	 */
	private static void resetFlags() {
		needsFriendFetch = true;
		shouldRefresh = true;
	}
	
	static boolean shouldRefresh = false;
	/**
	 * Meant to be called repeatedly; it does nothing until friendsLoaded is true, then runs any
	 * due shuffle, friend fetch and request refresh.
	 */
	public static void processPendingActions(Context context) {
		// wait until the friend list has been loaded
		if(!isFriendsLoaded()){
			return;
		}
		
		if (needsShuffle) {
			shuffleFriendOrder();
			needsShuffle = false;
		}
		// The flag is cleared only when a token exists, so without one the fetch stays due for a
		// later call.
		if (needsFriendFetch && AccessToken.getCurrentAccessToken() != null) {
			sendFetchFriendsMessage();
			needsFriendFetch = false;
		}
		
		// shouldRefresh is not reset here, so each call after friends load posts another request
		// refresh.
		if (shouldRefresh) {
			sendRequestsRefresh();
		}
	}

	public static void sendInvite(Context context, String caption,
			String description) {
		FacebookShare.shareLink(context, caption,description);
	}
	
	public static void sendInviteWithCallback(Context context,ProgressListener listener) {
		FacebookShare.sendInvites(context, listener);	
	}

	
	public static void setRequestListener(RequestListener listener){
		requestListenerRef = listener;
	}

	public static void setFriendsListener(FriendsLoadedListener listener){
		friendsListener = listener;
	}
	
	public static void setConnectionListener(ConnectionListener listener){
		connectionListener = listener;
	}

	public static void setFirstTimeListener(FirstTimeListener listener){
		firstTimeListener = listener;
	}
	
	/**
	 * Recomputes the cached flag from the SDK token on every call, so it reflects logouts made
	 * outside this class.
	 */
	public static boolean isLoggedIn() {
		if (AccessToken.getCurrentAccessToken() != null ){
			loggedIn = true;
		}else{
			loggedIn = false;
		}
		return loggedIn;
	}

	public static boolean isSameUser() {
		
		return sameUserAsPrevious;
	}
	private static boolean isFriendsLoaded() {
		return friendsLoaded;
	}

	public static String getCurrentUserId() {
		return currentUserId;
	}
	
	/**
	 * Only delegates to FacebookLauncher.openFacebookPage; no stored user or friend fields are
	 * changed.
	 */
	public static void clearSessionData(){
		FacebookLauncher.openFacebookPage();
	}

	public static String getPreviousUserId() {
		return previousUserId;
	}
	
	static long lastInviteUpdateTime;
	static String pendingMessage;
	static String pendingTitle;
	static String pendingDescription;
	static boolean pendingRefresh;
	static String pendingLink; 
	static String pendingPicture;
	static RequestListener requestListenerRef;
	static boolean challengeWinPaysCoins;
	/**
	 * Set to LOGIN_STATE_INIT by initialize.
	 */
	static int loginState;
	static ActionListener actionListener;
	static long pendingTimestamp = 0;
	
	/**
	 * Main-thread dispatcher for all UI work and for starting Graph chains; the context is
	 * captured for the story, achievement and friend fetch cases.
	 */
	private void createHandler(final Context context){
		mainHandler = new Handler() {
			
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_FETCH_FRIENDS:
					
					refreshUserFromFacebook(context);
					break;
				case MSG_SHOW_REQ_DIALOG:
					// The dialog closes itself after 10000 ms and resets both request counters,
					// even if no hide message arrives.
					requestProgressDialog.show();
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							requestProgressDialog.cancel();
							FacebookRequestManager.completedCount = 0;
							FacebookRequestManager.pendingTotal = 0;
						}
					}, 10000L);
					break;
				case MSG_HIDE_REQ_DIALOG:
					requestProgressDialog.cancel();
					break;
				case MSG_HIDE_GAME_LIKE_BUTTON:
					gameLikeButton.setVisibility(View.GONE);
					break;
				// Layout params and page id are reapplied on each show, so a position set earlier
				// takes effect.
				case MSG_SHOW_GAME_LIKE_BUTTON:
					
					gameLikeButton.setVisibility(View.VISIBLE);
					gameLikeButton.setLayoutParams(gameLikeParams);
					gameLikeButton.setObjectIdAndType(
							gameLikeUrl,LikeView.ObjectType.PAGE);
					break;
				case MSG_SHOW_COMMON_LIKE_BUTTON:
					
					commonLikeButton.setVisibility(View.VISIBLE);
					commonLikeButton.setLayoutParams(commonLikeParams);
					commonLikeButton.setObjectIdAndType(
							commonLikeUrl,LikeView.ObjectType.PAGE);
					break;
				case MSG_HIDE_COMMON_LIKE_BUTTON:
					commonLikeButton.setVisibility(View.GONE);
					break;
				case MSG_POSITION_GAME_LIKE_BUTTON:
					// getWidth is 0 before the view is laid out, so the last measured width is
					// kept; with nothing measured yet, likeWidth stays 0 and no offset is applied.
					int tempWidth = gameLikeButton.getWidth();
					if(tempWidth > 0) likeWidth = tempWidth;
					
					if(gameLikeAlignment == Alignment.ALIGNLEFT){
						gameLikeButton.setHorizontalAlignment(LikeView.HorizontalAlignment.LEFT);
					}else if(gameLikeAlignment == Alignment.ALIGNCENTER){
	
						gameLikeButton.setHorizontalAlignment(LikeView.HorizontalAlignment.CENTER);
						// The stored X is adjusted in place; for example X 160 and width 80 give
						// 120 for center alignment or 80 for right alignment, so X must be reset
						// before each repeated position message.
						gameLikeX = (int) (gameLikeX - likeWidth / 2f);
					}else if(gameLikeAlignment == Alignment.ALIGNRIGHT){
						gameLikeX -= likeWidth;
						gameLikeButton.setHorizontalAlignment(LikeView.HorizontalAlignment.RIGHT);
					}	
					// The adjusted position becomes the left and top margins inside the
					// RelativeLayout.
					gameLikeParams.leftMargin = gameLikeX;
					gameLikeParams.topMargin = gameLikeY;
					
				
					gameLikeButton.setLayoutParams(gameLikeParams);
					
					break;
				case MSG_POSITION_COMMON_LIKE_BUTTON:
					// Same steps as the game button, but with the common button's coordinates and
					// alignment and the shared likeWidth.
					int commonTempWidth = commonLikeButton.getWidth();
					if(commonTempWidth > 0) likeWidth = commonTempWidth;
					if(commonLikeAlignment == Alignment.ALIGNLEFT){
						commonLikeButton.setHorizontalAlignment(LikeView.HorizontalAlignment.LEFT);
					}else if(commonLikeAlignment == Alignment.ALIGNCENTER){
	
						commonLikeButton.setHorizontalAlignment(LikeView.HorizontalAlignment.CENTER);
						commonLikeX = (int) (commonLikeX - likeWidth / 2f);
					}else if(commonLikeAlignment == Alignment.ALIGNRIGHT){
						commonLikeX -= likeWidth;
						commonLikeButton.setHorizontalAlignment(LikeView.HorizontalAlignment.RIGHT);
					}	
					commonLikeParams.leftMargin = commonLikeX;
					commonLikeParams.topMargin = commonLikeY;
					
				
					commonLikeButton.setLayoutParams(commonLikeParams);
					
					break;
				case MSG_REFRESH_REQUESTS:
					
					FacebookRequestManager.fetchAppRequests();
					break;
				case MSG_POST_SCORE:
					FacebookShare.postScore();

					break;
				case MSG_POST_STORY:

					FacebookShare.shareStory(context);
					
					break;
				case MSG_POST_ACHIEVEMENT:

					FacebookShare.shareAchievement(context);
					
					break;
				case MSG_GET_CT_PICTURES:
					
					// Starts the friend-node chain at index 0; an empty id list does nothing, and
					// the photos listener is then never called.
					currentIndex = 0;
					if(pendingFriendIds.size() > 0){
						fetchFriendNode(pendingFriendIds.get(currentIndex));
					}
					break;
				case MSG_SHOW_LOADING_DIALOG:
					loadingDialog.show();
					break;
				case MSG_HIDE_LOADING_DIALOG:
					loadingDialog.hide();
					break;
				}
			}
			
			};

	}
	
	/* Interfaces */
	
	public interface FriendsLoadedListener {
		public void onFriendsLoaded();
	}
	
	/**
	 * onConnected comes only from fetchCurrentUser after a fresh login; error and cancel come from
	 * the login callback.
	 */
	public interface ConnectionListener {
		public void onConnected();	
		public void onConnectionError();
		public void onConnectionCancel();
	}
	
	public interface RequestListener {
		public void onRequestReceived();
	}
	
	/**
	 * Called from the picture-loading background thread once every pending friend's picture has
	 * been downloaded.
	 */
	public interface PhotosLoadedListener {
		public void onPhotosLoaded(Set<FriendRef> friends);
	}
	
	public interface LoginListener {
		public void onLoginSuccess();	
		public void onLoginError();
		public void onLoginCancel();
	}
	
	public interface ActionListener {
		public void onAction();	
		public void onActionValue(int value);	
	}
	
	 public interface FirstTimeListener {
	        /**
	         * Called when a user logs in with Facebook for the first time.
	         */
	        public void onFirstTimeLogin();
	 }
	 
	public interface ProgressListener {
		public void onProgress(int value) ;
	}
	
	/**
	 * An empty invitee list is ignored, so no dialog or request is sent; the next two methods
	 * follow the same rule.
	 */
	public static void postRequests(Context context, List<Invitee> currentInvitees, String message, String requestData, int requestCode) {
        if (currentInvitees.size() > 0) GameRequestSender.sendInviteRequest(context, currentInvitees, message, requestData, requestCode);
    }
	
	public static void shareWithFriends(Context context, List<Friend> currentInvitees, String message, String requestData, int requestCode) {
        if (currentInvitees.size() > 0) GameRequestSender.sendAskRequest(context, currentInvitees, message, requestData, requestCode);
    }
	
	public static void sendFriendInvites(Context context, List<Friend> currentInvitees, String message, String requestData, int requestCode) {
        if (currentInvitees.size() > 0) GameRequestSender.sendGameInvites(context, currentInvitees, message, requestData, requestCode);
    }
	
    /**
     * Passes non-empty lists to FacebookRequestManager.processRequests; empty ones are dropped.
     */
    public static void queueRequests(List<Invitee> currentInvitees) {
        if (currentInvitees.size() > 0) FacebookRequestManager.processRequests(currentInvitees);
    }

    /**
     * Shuffles the shared friendOrder list in place, then rebuilds shuffledFriends from every id
     * except the current user's; currentUserId must not be null here.
     */
    private static void shuffleFriendOrder() {
    	shuffledFriends.clear();
    	Collections.shuffle(getFriendOrder());
        for (int i = 0; i < getFriendOrder().size(); i++) {
            String fbId = getFriendOrder().get(i);
            if (!currentUserId.equalsIgnoreCase(fbId)) {
            	shuffledFriends.put(fbId, fbId);
            }
        }
    }
    
    
    /**
     * Reads "~"-separated request ids from preferences, joins them with commas (for example
     * "a~b~c" becomes "a,b,c") and queries the request server on a new thread; no stored ids means
     * no request is made.
     */
    private static void fetchPendingRequestDetails(){

		new Thread(new Runnable(){
			public void run() {
				HttpURLConnection connection = null;
				try{
				
				String url = "";
				String requestIdString = prefs.getString("requestIdDetailsPrefKey","");
				if(!requestIdString.isEmpty()){
					StringBuilder builder = new StringBuilder();
					String[] requestIdArr = requestIdString.split("~");
					for(int x=0;x<requestIdArr.length;x++){
						builder.append(requestIdArr[x]);
						if(x != requestIdArr.length-1) builder.append(",");
					}
					
					// The base URL can be overridden with the igt.requests.url system property.
					url = System.getProperty("igt.requests.url", "https://requests.example/") + "fb/android/fbrequest/fbrequest_get.php?requestid=" + builder;
					
					 final URL urlLink = new URL(url);
					 connection = (HttpURLConnection) urlLink.openConnection();
		    		
		    		connection.setRequestMethod("GET");
		    		connection.setDoInput(true);
		    		connection.setDoOutput(true);
		    		
		    		final BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		    		
		    		final StringBuilder sb = new StringBuilder();
		    		String line;
		    		while ((line = in.readLine()) != null) {
		    			// Blank lines are dropped, so parseRequestIds sees only data lines after
		    			// the first.
		    			if (line.trim().length() == 0) continue;
		    			sb.append(line).append("\n");
		    			
		    		}
		    		
		    		// get the result code
		    		final int resultCode = Integer.parseInt(sb.charAt(0) + "");
		    		
		    		if(resultCode == 0){
		    			parseRequestIds(sb.toString());
		    		}
				}
				}catch(Exception e){
					e.printStackTrace();
				}
				finally{
					if (connection != null) connection.disconnect();
				}


			}
		}).start();	
	}
    
    /**
     * Skips the result-code line; on each other line the second space-separated token is a comma
     * list of ids, and the list's first id is stored as the details marker for every id in it.
     */
    private static void  parseRequestIds(String requestIdData){
    	pendingRequesterIds.clear();
    	String[] lines = requestIdData.split("\n");
    	// the first line holds the result code
    	for(int x=0;x<lines.length;x++){
    		if(x == 0) continue;
    		String requestIdsString = lines[x].split(" ")[1];
    		String[] requestIds = requestIdsString.split(",");
    		for(String requestId: requestIds){
    			String requestDetails = prefs.getString("requestIdDetailsPrefKey" + requestId,"");
    			// For example, a line "x 11,12" compares the stored values for 11 and 12 with
    			// "11"; each one that differs sets dirty, records the id, notifies the listener on
    			// this background thread and stores "11", so a repeat reply changes nothing.
    			if(!requestDetails.equalsIgnoreCase(requestIds[0])){
    				setDirty(true);
    				if(!pendingRequesterIds.contains(requestId)){
        				pendingRequesterIds.add(requestId); 
        			}
    				if(requestListenerRef != null) requestListenerRef.onRequestReceived();
        			prefsEditor.putString("requestIdDetailsPrefKey" + requestId, requestIds[0]);
        			prefsEditor.commit();
    			}
    			
    		}
    	}
    }
    
	/**
	 * Clears the selection marks on pending requests and on every friend in the friend map,
	 * skipping null entries.
	 */
	public static void clearPendingFlags(){
		if(getPendingRequests() != null){
			 for(int x = 0;x<getPendingRequests().size();x++){
				 Invitee pendingInvitee = getPendingRequests().get(x);
				 if(pendingInvitee != null) pendingInvitee.isSelected = false;
			 }
		}

		 if(getFriendMap() != null){
			 for (Map.Entry<String, String > entry : getFriendMap().entrySet()) {
			  	 Friend friend = getUserById(entry.getValue());
			   if(friend != null) friend.selected = false;
			 }
		 }

	}
	
	/**
	 * Returns null for an id with no cached bitmap.
	 */
	public static Bitmap getCachedBitmap(String friendsId){
		
		if(ProfilePicCache.pictureCache.containsKey(friendsId))
		{
			return ProfilePicCache.pictureCache.get(friendsId);
		}else{
			return null;
		}

	}
	
	/**
	 * Ignores null ids and duplicates.
	 */
	public static void addInvitedId(String fbId){
		if(fbId != null){
			if(!invitedIds.contains(fbId)){
				invitedIds.add(fbId);
			}
		}
	}

	/**
	 * False with no token; otherwise checks the token's granted permission set.
	 */
	public static boolean hasPermission(String permissionName) {
		if(AccessToken.getCurrentAccessToken() == null){
			return false;
		}
		return AccessToken.getCurrentAccessToken().getPermissions().contains(permissionName);
	}
	
	/**
	 * Type 1 asks for read permission and type 2 for publish permission; any other type sets the
	 * pending flags but opens no dialog, so the next login callback is still routed to
	 * loginListener.
	 */
	public static void requestPermission(Context context, String permissionName, int type, LoginListener loginListener) {
		FacebookManager.loginListener = loginListener;
		permissionRequested = true;
		pendingPermission = permissionName;
		if(type == 1){
			LoginManager.getInstance().logInWithReadPermissions((Activity)context, Collections.singletonList(permissionName));
		}
		else if(type == 2){
			LoginManager.getInstance().logInWithPublishPermissions((Activity)context, Collections.singletonList(permissionName));
		}
	}
	
	
	private static RelativeLayout.LayoutParams gameLikeParams;
	private static RelativeLayout.LayoutParams commonLikeParams;
	
	/**
	 * Centers the game button at 100 units on the scaled axes; on a 720 px wide screen X is
	 * 100/320*720+0.5, which gives 225 px.
	 */
	public static void positionLikeButton(){
		gameLikeAlignment = Alignment.ALIGNCENTER;
		gameLikeX = dpToPxWidth(100f);
		gameLikeY = dpToPxHeight(100f);
		mainHandler.sendEmptyMessage(MSG_POSITION_GAME_LIKE_BUTTON);
		
	}
	
	/**
	 * Stores the message, clears pendingMessage and posts a story from the main thread.
	 */
	public static void setRequestMessage(String message){
		requestMessage = message;
		pendingMessage = "";
		pendingRefresh = true;
		
		mainHandler.sendEmptyMessage(MSG_POST_STORY);
	}
	
	/**
	 * Copies the id set into a list so the chain has a fixed order, clears earlier results, then
	 * starts the chain on the main thread.
	 */
	public static void startFriendRequest(HashSet<String> friendIds, PhotosLoadedListener listener){
		
		photosListener = listener;
		pendingFriends.clear();
		pendingFriendIds = new ArrayList<String>();
		
		pendingFriendIds.addAll(friendIds);
		
		mainHandler.sendEmptyMessage(MSG_GET_CT_PICTURES);
		
	}
	
	private static List<String> pendingFriendIds;
	
	static void fetchFriendNode(String fbId){
		
		fetchGraphNode(fbId);
	}
	
	/**
	 * Fetches one node, adds it to pendingFriends and requests the next id; after the last one it
	 * resets currentIndex and starts the picture chain. Any Graph error or JSON failure ends the
	 * chain without calling the photos listener.
	 */
	private static void fetchGraphNode(final String fbId){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		
		if(accessToken != null)
		{
			Bundle params = new Bundle();
			params.putString("fields", "");
			new GraphRequest(
					accessToken,
				    "/"+fbId,
				    null,
				    HttpMethod.GET,
				    new GraphRequest.Callback() {
				        public void onCompleted(GraphResponse response) {
				            if(response.getError() != null){
				            	return;
				            }
				            JSONObject object = response.getJSONObject();
				            
				            final FriendRef friendRef = new FriendRef();
				  			 	try {
						            final String keyName = object.getString("name");
						            final String[] separatedName = keyName.split(" ");
						            final String friendId = object.getString("id");
						            friendRef.userName = separatedName[0];
						            friendRef.userId = friendId;
						            
						            
						            pendingFriends.add(friendRef);
						            
						            currentIndex++;
						            if(currentIndex < pendingFriendIds.size()){
										// fetch the next friend
						            	fetchFriendNode(pendingFriendIds.get(currentIndex));
									}else if(currentIndex == pendingFriendIds.size()){
										currentIndex = 0;

				              			// The picture chain starts at the first collected friend.
				              			loadFriendPicture(pendingFriends.get(currentIndex));
									}
						        } catch (JSONException e) {
							            e.printStackTrace();
							    }
				            
				        }
				    }).executeAsync();
		}
		
	    
	}
	
	/**
	 * Downloads the profile picture of each pending friend in turn and hands all of them
	 * to the photos listener when the last one is done.
	 */
	private static  void loadFriendPicture(final FriendRef friendRef){
		
		// Each picture is downloaded on its own thread, which starts the thread for the next
		// friend only after a successful decode.
		new Thread(new Runnable(){
			public void run() {
				try {
					// The Graph base URL can be overridden with the igt.graph.url system property.
					URL aURL = new URL(System.getProperty("igt.graph.url", "https://graph.facebook.com/") + friendRef.userId + "/picture?type=large");
			HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
			Bitmap bmp = null;
			InputStream is = null;
			try {
				is = conn.getInputStream();
				bmp = BitmapFactory.decodeStream(is);
			} finally {
				if (is != null) is.close();
				conn.disconnect();
			}
			if(bmp != null){
				// The bitmap is scaled to a square of 100 scaled units, capped at 256 px; for
				// example a 1080 px wide screen gives 338, so 256 is used.
				int maxWidth = dpToPxWidth(100f);
				if(maxWidth > 256) maxWidth = 256;
					
						Bitmap resized =Bitmap.createScaledBitmap(bmp, maxWidth, maxWidth, true);
					
						dpToPxWidth(15f);
						
						dpToPxWidth(100f);
						resized.getWidth();
						
				            // A failed decode or an I/O error ends the chain before this point, so
				            // the listener is only called when every picture loads.
				            currentIndex++;
				            if(currentIndex < pendingFriends.size()){
								// get profile picture
								
								loadFriendPicture(pendingFriends.get(currentIndex));
								
								
							}else if(currentIndex == pendingFriends.size()){
								currentIndex = 0;
								
								// hand the collected friends to the listener
								if(FacebookManager.photosListener != null){
									
									// Collected into a HashSet, so duplicate entries count once
									// only if FriendRef defines equality.
									final Set<FriendRef> set = new HashSet<FriendRef>();
									set.addAll(pendingFriends);
									
									FacebookManager.photosListener.onPhotosLoaded(set);
								}
							}
				
			}
					
				
						
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
				
			}
		}).start();
		
	}
	
	/**
	 * Scales against a 320-unit wide screen, not the display density; for example 15 units on a
	 * 720 px screen is 33.75+0.5, which gives 34 px.
	 */
	public static int dpToPxWidth(float dp) {
	    int px = (int)(dp/320f*screenWidth + 0.5f);
	    return px;
	}
	
	/**
	 * Scales against a 480-unit tall screen; for example 100 units on a 1280 px screen is
	 * 266.67+0.5, which gives 267 px.
	 */
	public static int dpToPxHeight(float dp) {
	    int px = (int)(dp/480f*screenHeight + 0.5f);
	    return px;
	}
	
	/**
	 * Key for timer messages 1 and 3; it must be set and present in actionTimers before either
	 * message is sent.
	 */
	static String currentTimerKey;
	
	/**
	 * Runs action timers: message 0 restarts every sent timer, 1 starts the timer for
	 * currentTimerKey, and 3 deletes that key's request when its time runs out.
	 */
	private static void createTimerHandler(){
		timerHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				switch (message.what) {
				// restart the countdown of every action timer that is running
				case 0:
					
					for (String key : getActionTimers().keySet()) {
						final RequestState state = getActionTimers().get(key);
						
						if (state.sent) {
							// 1800000 ms is 30 minutes; for example sentAt 1000000 and count
							// 2500000 leave 300000 ms, so a new TimeLeftTimer is built with 300000
							// and 1000, while a result of 0 or less starts nothing.
							long timeRemaining = (state.sentAt + 1800000L) - state.count;
							
							if (timeRemaining > 0) {
								state.payload = new TimeLeftTimer(timeRemaining, 1000);
								state.payload.start();
							}
							
						}
						
						
					}
					break;
				// start the timer of the current key
				case 1: {
					// The state for currentTimerKey must already hold a payload; it is marked sent
					// so a later message 0 restarts it.
					final RequestState state = getActionTimers().get(currentTimerKey);
					state.sent = true;
					state.payload.start();
					break;
				}
				// the timer of the current key has run out
				case 3:
					
					// The request id joins the timer key and the current user id, for example
					// "abc" and "42" give "abc_42".
					String keyToRemove = currentTimerKey + "_" + getCurrentUserId();
					FacebookRequestManager.deleteRequest(FacebookRequestManager.requestsById.get(keyToRemove), 4, false);
					
					break;
				}
				// Returning false lets the Handler also run its own handleMessage after this
				// callback.
				return false;
			}
		});
	}

}
