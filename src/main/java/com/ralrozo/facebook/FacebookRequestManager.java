/*
 * Fetches the current user's Graph API app requests, keeps gift requests in a list and challenge
 * requests in a map keyed by request id, and deletes requests through the Graph API with follow-up
 * work by type: a listener call, a GET to the studio server, or a POST that claims a challenge
 * reward and updates preferences. fetchAppRequests parses each request's data string with
 * parseRequestData, which already deletes type-3 requests while parsing. processRequests deletes a
 * batch of requests, and the deletion callback that completes the batch clears the list and calls
 * fetchAppRequests again. All state is static and is touched from Graph callbacks and background
 * threads.
 */
package com.ralrozo.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gift / invite lifecycle bookkeeping: fetches, deletes and claims Facebook app requests.
 * Request types: 1 = sent gift, 2 = asked gift, 3 = closed request, 4 = challenge.
 */
class FacebookRequestManager {

	/**
	 * Gift requests of types 1 and 2 from the last fetch; requestCount is set from its size.
	 */
	static final List<Invitee> requests = new ArrayList<Invitee>();
	/**
	 * Type-4 requests keyed by friendId; an entry is removed when its deletion callback runs.
	 */
	static final Map < String, Invitee> requestsById = new HashMap < String, Invitee>();

	static int requestCount;

	/**
	 * Batch counters for processRequests. Only non-silent delete callbacks of types other than 3
	 * increment completedCount.
	 */
	static int pendingTotal = 0;
	static int completedCount = 0;
	/**
	 * Raw data strings of type-4 requests seen in the current fetch response, compared
	 * case-insensitively; cleared at the start of each successful response.
	 */
	private static final List < String > submittedData = new ArrayList < String >();

	static void claimChallenge(String requestId) {
		claimChallengeReward(requestId);
	}

	// Get all the app request sent to me, to retrieve that back to my friend
	static void fetchAppRequests() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			FacebookManager.shouldRefresh = false;
			Bundle params = new Bundle();
			params.putString("fields", "from,data,id");

			GraphRequest request = new GraphRequest(accessToken, "/me/apprequests", params, HttpMethod.GET, new GraphRequest.Callback() {
				public void onCompleted(GraphResponse response) {
					FacebookRequestError error = response.getError();
					if (error != null) {
						// On a Graph error the previous list, map and requestCount are kept and no
						// handler message is sent.
						return;
					}

					if (requests != null) {
						requests.clear();
					}

					if (requestsById != null) {
						requestsById.clear();
					}

					JSONObject graphResponse = response.getJSONObject();
					JSONArray requestOutputs = null;
					submittedData.clear();
					try {
						requestOutputs = graphResponse.getJSONArray("data");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					for (int i = 0; i < requestOutputs.length(); i++) {
						JSONObject requestOutput = null;

						try {

							requestOutput = (JSONObject) requestOutputs.get(i);

							Invitee ua = new Invitee();
							JSONObject user = requestOutput.getJSONObject("from");
							ua.recipientId = user.getString("id");
							// Only the first word of the sender's name is kept, cut to 10
							// characters, so "Alexandrina" becomes "Alexandrin".
							ua.friendName = user.getString("name").split(" ")[0];
							if (ua.friendName.length() >= 10) {
								ua.friendName = ua.friendName.substring(0, 10);
							}

							// friendId holds the request's own id; deleteRequest and the server
							// calls use only the part before the first underscore.
							ua.friendId = requestOutput.getString("id");

							// Malformed data throws IllegalArgumentException, or
							// NumberFormatException, which extends it; the catch below skips just
							// that entry.
							ua = parseRequestData(ua, requestOutput.getString("data"));

							// The duplicate check only sees gifts added earlier in this same loop,
							// so the first gift of a type from a sender is kept and later ones are
							// deleted silently.
							if (isDuplicateRequest(ua)) {
								deleteRequest(ua, ua.pictureResId, true);
							} else if (ua.pictureResId == 1 || ua.pictureResId == 2) {
								requests.add(ua);
							} 
							else if (ua.pictureResId == 4) {
								// A silent deletion of a repeated challenge still runs the type-4
								// callback branch, which removes it from the map and claims it.
								if (containsSubmittedData(requestOutput.getString("data"))) {
									// Already Submitted, Delete this entry
									deleteRequest(ua, ua.pictureResId, true);
								} else {
									requestsById.put(ua.friendId, ua);
								}

								// Recorded after the check, so the first occurrence is kept and
								// only later repeats match.
								submittedData.add(requestOutput.getString("data"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}

					// Counts only type 1 and 2 gifts; challenges live in requestsById.
					FacebookRequestManager.requestCount = requests.size();
					FacebookManager.mainHandler.sendEmptyMessage(14);
				}
			});

			request.executeAsync();
		}
	}

	private static boolean containsSubmittedData(String data) {
		for (int i = 0; i < submittedData.size(); i++) {
			if (submittedData.get(i).equalsIgnoreCase(data)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True only for a type 1 or type 2 request whose sender id matches, ignoring case, a request
	 * of the same type already in the list; types 3 and 4 are never duplicates here.
	 */
	private static boolean isDuplicateRequest(Invitee ua) {

		if (ua.pictureResId == 4) {
			return false;
		}

		for (int i = 0; i < requests.size(); i++) {
			Invitee existingRequest = requests.get(i);
			if (existingRequest.recipientId.equalsIgnoreCase(ua.recipientId)) {
				if (ua.pictureResId == 2 && existingRequest.pictureResId == 2) {
					return true;
				} else if (ua.pictureResId == 1 && existingRequest.pictureResId == 1) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * The parameter shadows the static list; pendingTotal takes its size and completedCount is
	 * reset, so the counted callback that brings completedCount up to that size triggers the
	 * refresh.
	 */
	static void processRequests(List<Invitee> requests) {

		FacebookManager.mainHandler.sendEmptyMessage(1);

		if (requests != null) {
			// Store the total pending deletion
			pendingTotal = requests.size();
			completedCount = 0;

			for (int i = 0; i < requests.size(); i++) {
				FacebookRequestManager.deleteRequest(requests.get(i), requests.get(i).pictureResId, false);
			}
		}
	}

	// Delete app request as the requests are closed for this sending user
	static void deleteRequest(final Invitee ua, final int type, final boolean silent) {

		String[] idTokens = ua.friendId.split("_");
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken != null && idTokens.length > 0) {
			GraphRequest request = new GraphRequest(accessToken, idTokens[0], null, HttpMethod.DELETE, new GraphRequest.Callback() {
				public void onCompleted(GraphResponse response) {

					// Silent deletions and type-3 deletions are not counted toward the batch.
					final boolean inBatch = !silent && 3 != type;
					if (inBatch) {
						completedCount++;
					}

					String res = response.getRawResponse();
					// A null raw response skips only the type handling below.
					if (res == null) {
						// Nothing to handle for this deletion.
					} else if (1 == type) {
						if (!silent && FacebookManager.requestListenerRef != null) {
							FacebookManager.requestListenerRef.onRequestReceived();
						}
					} else if (3 == type) {
						// Notify server that this request is complete for
						// this user.
						markRequestSubmitted(ua);


					} else if (4 == type) {
						// Claim the challenge reward for this request.
						requestsById.remove(ua.friendId);

						// The full friendId is passed; claimChallengeReward splits it and posts
						// the part before the underscore.
						claimChallenge(ua.friendId);

					}

					// A counted callback reaches this check even when the raw response is null.
					// When the batch completes, both counters reset, the static list is emptied so
					// requestCount becomes 0, and a new fetch repopulates it.
					if (inBatch && completedCount == pendingTotal) {
						FacebookManager.mainHandler.sendEmptyMessage(2);
						completedCount = 0;
						pendingTotal = 0;

						if (requests != null) {
							requests.clear();
							requestCount = requests.size();
						}

						fetchAppRequests();

					}

				}
			});
			request.executeAsync();
		}
	}

	private static void markRequestSubmitted(Invitee ua) {
		if (ua != null) {

			final String requestId = ua.friendId.split("_")[0];

			new Thread(new Runnable() {
				public void run() {
					HttpURLConnection urlConnection = null;
					try {
						// The base URL comes from the system property igt.studio.url, falling back
						// to the built-in default.
						String url = System.getProperty("igt.studio.url", "https://www.studio.example/") + "fb/android/fbrequest/fbrequest_submit.php?requestid=" + requestId + "&userid=" + FacebookManager.getCurrentUserId();
						URL url2 = new URL(url);
						urlConnection = (HttpURLConnection) url2.openConnection();
						urlConnection.setRequestMethod("GET");
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);

						urlConnection.getContentLength();

						BufferedReader reader = null;
						reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							// Blank lines are skipped so the first character read comes from a
							// non-blank line.
							if (line.trim().length() == 0) {
								continue;
							}
							sb.append(line + "\n");
						}
						// The parsed value is discarded; an empty or non-numeric body throws, and
						// the catch only prints the stack trace.
						Integer.parseInt(sb.charAt(0) + "");


					} catch (Exception localException) {
						localException.printStackTrace();
					} finally {
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Data is "tag~type[~count[~extra]]": "Coins~1~3" gives tag "Coins", type 1, sortOrder 3 and
	 * "sent you 3 Coins"; "Coins~2" gives sortOrder 0 and "asked you a Coins". Type 4 needs four
	 * parts with a numeric third part: "x~4~7~9" gives sortOrder 7 and tag "7~9".
	 */
	private static Invitee parseRequestData(Invitee ua, String data) {
		String[] dataComp = data.split("~");
		if (dataComp.length < 2) {
			throw new IllegalArgumentException("Unexpected request data format");
		}
		ua.tag = dataComp[0];
		ua.pictureResId = Integer.parseInt(dataComp[1]);
		if (ua.pictureResId == 4 && dataComp.length < 4) {
			throw new IllegalArgumentException("Unexpected request data format");
		}
		if (dataComp.length > 2) {
			ua.sortOrder = Integer.parseInt(dataComp[2]);
		} else {
			ua.sortOrder = 0;
		}
		if (ua.pictureResId == 1) {
			if (ua.sortOrder <= 1) {
				ua.pictureUrl = "sent you a " + ua.tag;
			} else {
				ua.pictureUrl = "sent you " + ua.sortOrder + " " + ua.tag;
			}
		} else if (ua.pictureResId == 2) {
			if (ua.sortOrder <= 1) {
				ua.pictureUrl = "asked you a " + ua.tag;
			} else {
				ua.pictureUrl = "asked you " + ua.sortOrder + " " + ua.tag;
			}
		} else if (ua.pictureResId == 3) {
			// Type 3 is deleted as soon as it is parsed, not silently, but the callback leaves it
			// out of the batch count and calls markRequestSubmitted instead.
			deleteRequest(ua, ua.pictureResId, false);
		} else if (ua.pictureResId == 4) {
			ua.tag = dataComp[2] + "~" + dataComp[3];
		}

		return ua;
	}

	/**
	 * Runs on a new thread: posts a JSON body with method 3, postid and userid, and reads back a
	 * JSON object whose "success" value decides whether a reward is granted.
	 */
	private static void claimChallengeReward(final String requestData) {											
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection urlConnection = null;
				try {
					String[] challengeData = requestData.split("_");

					// JSON String
					JSONObject requestObject = new JSONObject();

					requestObject.put("method", 3);
					requestObject.put("postid", challengeData[0]);
					requestObject.put("userid", FacebookManager.getCurrentUserId());

					URL url = new URL(System.getProperty("igt.studio.url", "https://www.studio.example/") + "fb/android/fbinfo_builditup/challengeinfo_builditup.php");
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);
					urlConnection.setConnectTimeout(15000);
					urlConnection.setReadTimeout(15000);

					// Send POST output.
					OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
					outputStreamWriter.write(requestObject.toString());
					outputStreamWriter.flush();

					BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					String line = null;
					StringBuilder sb = new StringBuilder();
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					String jsonData = sb.toString();
					JSONObject data = new JSONObject(jsonData); 
					String success = data.getString("success");   
					if (Boolean.parseBoolean(success)) {
						// The reward goes through the RequestState stored under currentTimerKey;
						// with none stored, no reward is given, but a successful claim still
						// removes the key.
						RequestState activeActionListener = FacebookManager.actionTimers.get(FacebookManager.currentTimerKey);
						if (activeActionListener != null) {
							boolean isRequestWonCoinPresent = FacebookManager.challengeWinPaysCoins;

							if (isRequestWonCoinPresent) {

								// Won within one day of the challenge
								if (activeActionListener.sentAt + 86400000L - activeActionListener.count > 0L) {
									FacebookManager.prefsEditor.putInt("challengeWinWithinTimeCredits", FacebookManager.prefs.getInt("challengeWinWithinTimeCredits", 0) + 1);
									FacebookManager.prefsEditor.putInt("coinCountsWonByChallenges", FacebookManager.prefs.getInt("coinCountsWonByChallenges", 0) + FacebookManager.challengeWinCoins);
									FacebookManager.actionListener.onActionValue(FacebookManager.challengeWinCoins);

								} else {
									FacebookManager.prefsEditor.putInt("challengeWinCredits", FacebookManager.prefs.getInt("challengeWinCredits", 0) + 1);
									FacebookManager.prefsEditor.putInt("coinCountsWonByChallenges", FacebookManager.prefs.getInt("coinCountsWonByChallenges", 0) + FacebookManager.lateChallengeWinCoins);
									FacebookManager.actionListener.onActionValue(FacebookManager.lateChallengeWinCoins);

								}

								FacebookManager.prefsEditor.putInt("totalChallengeCount", FacebookManager.prefs.getInt("totalChallengeCount", 0) + 1);
								FacebookManager.prefsEditor.commit();
							} else {
								FacebookManager.actionListener.onAction();
							}
						}

						FacebookManager.actionTimers.remove(FacebookManager.currentTimerKey);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent from finally, so the handler is notified whether the claim succeeds,
					// fails or throws.
					FacebookManager.mainHandler.sendEmptyMessage(16);
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
			}
		}).start();
	}

}
