/*
 * Static helpers that drive Facebook SDK game-request and share dialogs and Graph API posts,
 * taking their inputs and configuration from static fields on FacebookManager. Every context
 * argument that reaches a dialog is cast to Activity. Dialog callbacks register on the shared
 * FacebookManager.callbackManager, through which the SDK delivers dialog results. sendInvites
 * keeps invited recipients and request ids in SharedPreferences as "~"-terminated strings and
 * reports the distinct recipient count; shareLink updates the ShareManager tracker;
 * shareAchievement either shows an Open Graph dialog or posts the action directly, depending on
 * pendingRefresh.
 */
package com.ralrozo.facebook;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralrozo.an.share.ShareManager;

class FacebookShare
{
	
	/**
	 * Without an access token a login is started, but the request dialog is still built and shown
	 * right away without waiting for it.
	 */
	static void sendInvites(Context context,
			final FacebookManager.ProgressListener listener)
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null)
			LoginManager.getInstance().logInWithReadPermissions(
					(Activity) context, FacebookManager.readPermissions);
		final GameRequestDialog requestDialog = new GameRequestDialog(
				(Activity) context);
		// APP_NON_USERS limits the friend picker to people who do not use the app yet.
		GameRequestContent content = new GameRequestContent.Builder()
				.setData("1~3~" + 1)
				.setFilters(GameRequestContent.Filters.APP_NON_USERS)
				.setMessage(FacebookManager.appLabel + " Invitation")
				.setTitle("Invite your friends").build();
		requestDialog.registerCallback(FacebookManager.callbackManager,
				new FacebookCallback<GameRequestDialog.Result>()
				{
					public void onSuccess(GameRequestDialog.Result result)
					{
						handleRequestResult(result);
					}

					public void onCancel()
					{
					}

					public void onError(FacebookException error)
					{
					}

					public void handleRequestResult(
							GameRequestDialog.Result result)
					{
						String requestId = result.getRequestId();
						List<String> recipients = result
								.getRequestRecipients();
						// A null id means no request went out, so nothing is stored and the
						// listener is not called.
						if (requestId == null)
						{
							return;
						}
						// Invited recipients are stored as a "~"-separated list
						String prefString = FacebookManager.prefs.getString(
								"inviteCountPrefKey", "");
						for (int x = 0; x < recipients.size(); ++x)
						{
							// Prepending "~" lets the first entry match too: stored "a~b~" becomes
							// "~a~b~", so recipient "b" finds "~b~" and is skipped, while "c" is
							// appended, giving "a~b~c~".
							if (!("~" + prefString).contains("~" + recipients.get(x) + "~"))
							{
								prefString += recipients.get(x) + "~";
								FacebookManager.prefsEditor.putString(
										"inviteCountPrefKey", prefString);
							}
						}
						FacebookManager.prefsEditor.commit();
						prefString = FacebookManager.prefs.getString(
								"inviteCountPrefKey", "");
						// split drops the trailing empty piece, so "a~b~c~" yields 3 distinct
						// recipients; an empty stored string yields one empty element, so length
						// 1.
						String[] prefRecipients = prefString.split("~");
						if (listener != null)
							listener.onProgress(prefRecipients.length);
						prefString = FacebookManager.prefs.getString(
								"requestIdDetailsPrefKey", "");
						// Request ids use the same "~"-terminated format and duplicate check, so a
						// repeated id is stored once.
						if (!("~" + prefString).contains("~" + requestId + "~"))
						{
							prefString += requestId + "~";
							FacebookManager.prefsEditor.putString(
									"requestIdDetailsPrefKey", prefString);
							FacebookManager.prefsEditor.commit();
						}
					}
				});
		requestDialog.show(content);
	}
	
	/**
	 * hashString must be non-null because isEmpty is called on it; a missing token starts a login
	 * without blocking the rest.
	 */
	static void shareLink(final Context context, String link,
			String hashString)
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null)
			LoginManager.getInstance().logInWithReadPermissions(
					(Activity) context, FacebookManager.readPermissions);
		// The tracker's startShare runs before the dialog opens, and the cancel and error handlers
		// below revisit slot 1 afterwards.
		if (ShareManager.trackingEnabled)
			ShareManager.tracker.startShare(context, (byte) 1);
		final ShareDialog shareDialog = new ShareDialog((Activity) context);
		// When link content cannot be shown, no dialog opens and no callback is registered, though
		// the login and tracker start above have already run.
		if (ShareDialog.canShow(ShareLinkContent.class))
		{
			ShareLinkContent.Builder contentBuilder = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(link));
			// An empty string skips the hashtag, so the post carries only the link.
			if (!hashString.isEmpty())
			{
				ShareHashtag hashtag = new ShareHashtag.Builder()
						.setHashtag(hashString).build();
				ShareLinkContent content = contentBuilder.setShareHashtag(
						hashtag).build();
				shareDialog.show(content);
			}
			else
			{
				ShareLinkContent content = contentBuilder.build();
				shareDialog.show(content);
			}
			shareDialog.registerCallback(FacebookManager.callbackManager,
					new FacebookCallback<Sharer.Result>()
					{
						public void onSuccess(Sharer.Result result)
						{
							handleShareResult(result);
						}

						public void onCancel()
						{
							Toast.makeText(context, "Post cancelled",
									Toast.LENGTH_SHORT).show();
							if (ShareManager.trackingEnabled)
							{
								// Only a slot in status 2 is set back to 1, both through
								// saveStatus and in the in-memory slot.
								if (ShareManager.tracker.slots[1].status == 2)
								{
									ShareManager.tracker
											.saveStatus(
													context,
													(byte) 1,
													(byte) 1);
									ShareManager.tracker.slots[1].status = 1;
								}
							}
						}

						public void onError(FacebookException error)
						{
							Toast.makeText(context, "Error Occured",
									Toast.LENGTH_SHORT).show();
							if (ShareManager.trackingEnabled)
							{
								// Same slot rollback as in onCancel.
								if (ShareManager.tracker.slots[1].status == 2)
								{
									ShareManager.tracker
											.saveStatus(
													context,
													(byte) 1,
													(byte) 1);
									ShareManager.tracker.slots[1].status = 1;
								}
							}
						}

						public void handleShareResult(Sharer.Result result)
						{
							Toast.makeText(context, "Posted Successfully",
									Toast.LENGTH_SHORT).show();
							if (ShareManager.trackingEnabled)
							{
							}
						}
					});
		}
	}

	/**
	 * Posts FacebookManager.pendingTimestamp as the "score" parameter to /me/scores with the
	 * current token; executeAsync returns at once and the callback ignores the response.
	 */
	static void postScore()
	{
		final Bundle params = new Bundle();
		params.putString("score", FacebookManager.pendingTimestamp + "");
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/scores",
                params, HttpMethod.POST, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {}
        });

        request.executeAsync();
		
	}

	static void shareStory(final Context context)
	{
		// Nothing is shown unless FacebookManager.shouldPostFeed() allows it.
		if (FacebookManager.shouldPostFeed())
		{
			final ShareDialog shareDialog = new ShareDialog((Activity) context);
			// The shared URL is requestMessage followed directly by pendingMessage.
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(FacebookManager.requestMessage
							+ FacebookManager.pendingMessage)).build();
			shareDialog.show(content);
			shareDialog.registerCallback(FacebookManager.callbackManager,
					new FacebookCallback<Sharer.Result>()
					{
						public void onSuccess(Sharer.Result result)
						{
							handleStoryResult(result);
						}

						public void onCancel()
						{
							Toast.makeText(context, "Post Cancelled",
									Toast.LENGTH_SHORT).show();
						}

						public void onError(FacebookException error)
						{
							Toast.makeText(context, "Error Posting Story",
									Toast.LENGTH_SHORT).show();
						}

						public void handleStoryResult(Sharer.Result result)
						{
							Toast.makeText(context, "Posted Successfully",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	static void shareAchievement(Context context)
	{
		String namespace = (FacebookManager.namespace);
		// These normalizations write back into FacebookManager, so the fields stay changed after
		// the call; e.g. title "First Win" becomes "first_win", giving og:type
		// "<namespace>:first_win".
		FacebookManager.pendingTitle = FacebookManager.pendingTitle
				.toLowerCase();
		FacebookManager.pendingTitle = FacebookManager.pendingTitle.replace(
				" ", "_");
		FacebookManager.pendingDescription = FacebookManager.pendingDescription
				.toLowerCase();

		ShareOpenGraphObject.Builder objectBuilder = new ShareOpenGraphObject.Builder()
				.putString("og:type",
						namespace + ":" + FacebookManager.pendingTitle)
				.putString("og:title", FacebookManager.appLabel)
				.putString("og:description", "Reached new achievement")
				.putString("og:image", FacebookManager.pendingPicture)
				.putString("og:url", FacebookManager.pendingLink);
		ShareOpenGraphObject object = objectBuilder.build();
		// The lowercased description becomes the action type, and the object is attached under the
		// title as its property name, which is also the preview property.
		ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
				.setActionType(
						namespace + ":" + FacebookManager.pendingDescription)
				.putObject(FacebookManager.pendingTitle, object).build();
		ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
				.setPreviewPropertyName(FacebookManager.pendingTitle)
				.setAction(action).build();
		// Graph path for the direct post; e.g. namespace "game" and description "earn" give
		// "me/game:earn".
		final String path = "me/" + FacebookManager.namespace +":"+ FacebookManager.pendingDescription;
		
		// Repeats the dialog object's properties plus fb:app_id, serialized as JSON and sent under
		// the title as parameter name.
		JSONObject jsobj = new JSONObject();
		try
		{
			jsobj.put("og:type", namespace + ":" + FacebookManager.pendingTitle);
			jsobj.put("og:url", FacebookManager.pendingLink);
			jsobj.put("og:title", FacebookManager.appLabel);
			jsobj.put("og:image", FacebookManager.pendingPicture);
			jsobj.put("og:description", "Reached new achievement");
			jsobj.put("fb:app_id", FacebookManager.appId);

		} catch (JSONException e)
		{
			// On failure the partly filled object is still serialized and sent.
			e.printStackTrace();
		}

		final Bundle params = new Bundle();
		params.putString(FacebookManager.pendingTitle,jsobj.toString());
		
		// pendingRefresh picks the dialog when false and a direct Graph post when true; the flag
		// is cleared once the thread starts, so the next call uses the dialog unless it is set
		// again.
		if (!FacebookManager.pendingRefresh)
		{
			ShareDialog.show((Activity) context, content);
		}
		else 
		{
			// Post the action directly through the Graph API on a background thread
			Thread thread = new Thread(new Runnable() 
			{
				public void run() 
				{
					GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), path,
		                    params, HttpMethod.POST, new GraphRequest.Callback() {
		                public void onCompleted(GraphResponse response) {}
		            });

					// executeAndWait blocks until the response arrives, which is why it runs on
					// this separate thread.
					request.executeAndWait();
				}
			});
			thread.start();
			FacebookManager.pendingRefresh = false;
		}
	}

}
