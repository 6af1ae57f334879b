/*
 * Builds and shows Facebook game request dialogs of three kinds: gift sends to friends, invites to
 * invitees, and asks to friends. Each method turns the selected items into recipient id strings
 * and packs a payload of the form gift~kind~extra, where kind is 1 for sends and invites and 2 for
 * asks. Each then registers its result callback on FacebookManager.callbackManager, so
 * FacebookSetup.initialize must have run first. The context must be an Activity, because the
 * dialog is built from it by a cast.
 */
package com.ralrozo.facebook;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.List;

class GameRequestSender {

  /**
   * Sends a gift request to the selected friends. On success it adds the number of recipients
   * reported by the dialog to a persisted send count.
   */
  static void sendGameInvites(final Context context, final List<Friend> selectedFriends, final String gift, final String message,
                                       final int extra) {
    final List<Friend> recipientList = new ArrayList<Friend>();
    recipientList.addAll(selectedFriends);
    final List<String> recipientIds = extractFriendIds(recipientList);
    // Example: gift "coins" and extra 5 give the payload coins~1~5, which travels with the request
    // as its data.
    final String payload = gift + "~1~" + extra;

    GameRequestContent content = new GameRequestContent.Builder()
      .setData(payload)
      .setMessage(message)
      .setTitle("Send "+gift+" to your friends")
      .setRecipients(recipientIds)
      .build();

    GameRequestDialog requestDialog = new GameRequestDialog((Activity)context);
    requestDialog.registerCallback(FacebookManager.callbackManager,
      new FacebookCallback<GameRequestDialog.Result>() {
        public void onSuccess(GameRequestDialog.Result result) {
          String id = result.getRequestId();
          List<String> recipientList = result.getRequestRecipients();
          // The counter lives under sendCountPrefKey in FacebookManager.prefs. It grows by the
          // recipients the dialog reports, not by the size of the selection. commit writes it
          // synchronously before the toast shows.
          int _sendCount = FacebookManager.prefs.getInt("sendCountPrefKey", 0);
          FacebookManager.prefsEditor.putInt("sendCountPrefKey", _sendCount + recipientList.size()).commit();

          Toast.makeText(context, "Sent Successfully", Toast.LENGTH_SHORT).show();
        }

        // Cancel and error do nothing, so nothing is counted and no message is shown.
        public void onCancel() {}

        public void onError(FacebookException error) {}

      });

    requestDialog.show(content);
  }

  /**
   * Sends invites addressed by each invitee's recipientId. The payload uses the same kind 1 as
   * gift sends. On success the original invitee list, not the dialog's reported recipients, goes
   * to FacebookRequestManager.processRequests.
   */
  static void sendInviteRequest(final Context context, final List<Invitee> selectedFriends, final String gift, final String message,
                          final int extra) {
    final List<String> recipientIds = extractInviteeIds(selectedFriends);
    final String payload = gift + "~1~" + extra;

    GameRequestContent content = new GameRequestContent.Builder()
      .setData(payload)
      .setMessage(message)
      .setTitle("Send "+gift+" to your friends")
      .setRecipients(recipientIds)
      .build();

    GameRequestDialog requestDialog = new GameRequestDialog((Activity)context);
    requestDialog.registerCallback(FacebookManager.callbackManager,
      new FacebookCallback<GameRequestDialog.Result>() {
        public void onSuccess(GameRequestDialog.Result result) {
          String id = result.getRequestId();
          List<String> recipientList = result.getRequestRecipients();

          FacebookRequestManager.processRequests(selectedFriends);
        }

        public void onCancel() {}

        public void onError(FacebookException error) {}

      });

    requestDialog.show(content);
  }

  /**
   * Asks the selected friends for a gift. Kind 2 in the payload marks the request as an ask rather
   * than a send, and success only shows a toast.
   */
  static void sendAskRequest(final Context context, final List<Friend> selectedFriends, final String gift, final String message,
                          final int extra) {
    final List<String> recipientIds = extractFriendIds(selectedFriends);
    final String payload = gift + "~2~" + extra;

    GameRequestContent content = new GameRequestContent.Builder()
      .setData(payload)
      .setMessage(message)
      .setTitle("Ask "+gift+" from your friends")
      .setRecipients(recipientIds)
      .build();

    GameRequestDialog requestDialog = new GameRequestDialog((Activity)context);
    requestDialog.registerCallback(FacebookManager.callbackManager,
      new FacebookCallback<GameRequestDialog.Result>() {
        public void onSuccess(GameRequestDialog.Result result) {
          final String requestId = result.getRequestId();
          final List<String> recipientList = result.getRequestRecipients();

          Toast.makeText(context, "Request Sent", Toast.LENGTH_SHORT).show();
        }

        public void onCancel() {}

        public void onError(FacebookException error) {}

      });

    requestDialog.show(content);
  }

  /**
   * Maps invitees to their recipientId values in list order. A null list yields an empty list.
   */
  private static List<String> extractInviteeIds(List<Invitee> friends) {
    List<String> idList = new ArrayList<String>();
    if (friends != null) {
      for (int i=0; i<friends.size(); i++) {
        idList.add(friends.get(i).recipientId);
      }
    }
    return idList;
  }

  /**
   * Maps friends to their userId values in list order. With null input the list is empty, so the
   * dialog is built with no recipients.
   */
  private static List<String> extractFriendIds(List<Friend> friends) {
    List<String> idList = new ArrayList<String>();
    if (friends != null) {
      for (int i=0; i<friends.size(); i++) {
        idList.add(friends.get(i).userId);
      }
    }
    return idList;
  }
}
