/*
 * Connects the ElmeTia, account, friendship and leaderboard services to either a Unity game or a
 * native C++ layer. Each public static method forwards a call to one of those services. Where the
 * service answers through a listener, the result goes to whichever side is active: as a JSON
 * string sent by reflection to UnityPlayer.UnitySendMessage, or as a call to one of the four
 * native dispatch methods, posted through Tools.runOnUiThread. The choice rests on the shared
 * static flag sIsPlatformUnity, which setOwnerActivity or getIsPlatformUnity sets; until one of
 * them runs, every result takes the native path. Unity messages put the numeric event id under
 * "what", result fields under "params" and echoed request inputs under "requestInfo", and every
 * Unity failure message uses id 1000.
 */
package com.elmetia.open;

import android.app.Activity;
import android.text.TextUtils;

import com.kryptanium.util.KTLog;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.StatusMessage;
import com.elmetia.page.Page;
import com.elmetia.response.parse.KryptaniumRewardItemPagination;
import com.elmetia.tools.Tools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the owner activity and the platform flag are shared by every caller
 * in the process, and the callbacks read them at the moment they fire.
 */
public class KryptaniumAdapter {

	/**
	 * Log tag passed to every KTLog call here, so all adapter traffic can be filtered under one
	 * name.
	 */
	private static final String TAG = "KryptaniumAdapter";

	/**
	 * Event ids shared with the native libraries and the Unity receivers, which match on these
	 * numbers. They are grouped as 0-4 for ElmeTia, 100-104 for the account manager, 200-201 for
	 * friendship, 300-302 for leaderboards and 1000 for any failure. Changing a value here alone
	 * breaks the matching receiver.
	 */
	private static final int DidAppear = 0;
	private static final int DidDisappear = 1;
	private static final int DidDispatchReward = 2;
	private static final int ShouldShowTip = 3;
	private static final int AvailabilityChanged = 4;
	private static final int LoginStatusChanged = 100;
	private static final int FriendList = 200;
	private static final int AddFriends = 201;
	private static final int ReqFriendsLeaderboard = 300;
	private static final int ReqGlobalLeaderboard = 301;
	private static final int ReportScore = 302;
	/**
	 * Declaration order has no effect; only the value counts, and 101 places UserProfile inside
	 * the account manager range next to LoginStatusChanged.
	 */
	private static final int UserProfile = 101;
	private static final int LoginViewLogin = 102;
	private static final int LoginWithGame = 103;
	private static final int SetNickName = 104;
	/**
	 * Every failed request is reported to Unity under this id, whatever the request was, so the
	 * request's own id does not appear; where a requestInfo object is present, it is what ties a
	 * failure message to its inputs.
	 */
	private static final int Error = 1000;
	static {
		// Runs once when the class is first used, before any native dispatch method can be called;
		// if a library cannot be found, the UnsatisfiedLinkError escapes the initializer and
		// leaves the class unusable.
		System.loadLibrary("ElmeTia");
		System.loadLibrary("KTAccountmanager");
		System.loadLibrary("KTFriendship");
		System.loadLibrary("KTLeaderboard");
	}
	/**
	 * The boolean is the success flag for request results and the event's own value for status
	 * events (hasNewActivity, enabled, isLogin); it is false for appear, disappear and rewards. The
	 * type of node depends on both the event id and the outcome, so the native side has to check the
	 * flag before reading it.
	 */
	public static native Object dispatchEvent2C4ElmeTia(int eventID, boolean flag,Object node);
	/**
	 * In the calls below, ktError is null on every success and is the service's KTError on every
	 * failure, so a non-null error and a false flag go together.
	 */
	public static native Object dispatchEvent2C4KTAccountmanager(int eventID, boolean flag,Object node,KTError ktError);
	/**
	 * Node is the ArrayList of KTUser for a successful FriendList, null for a failed one, and the
	 * friend count as a String for AddFriends, with "0" on failure.
	 */
	public static native Object dispatchEvent2C4KTFriendship(int eventID, boolean flag,Object node,KTError ktError);
	/**
	 * score carries a value only for ReportScore; the other leaderboard events pass 0.
	 */
	public static native Object dispatchEvent2C4KTLeaderboard(int eventID, boolean flag,Object node,long score,KTError ktError);
	/**
	 * Requests a page of the friends leaderboard.
	 * @param leaderboardId
	 * @param cursor
	 * @param limit
	 */
	public static final void friendsLeaderboard(String leaderboardId,int cursor,int limit,final String callbackObj,final String callbackMethod) {
		// cursor and limit are logged and passed through unchanged, so any range rules for them
		// are the ones KTLeaderboard applies.
		KTLog.d(TAG,
				"enter friendsLeaderboard, leaderboardId = " + leaderboardId + "; startIndex = " + cursor + "; count = "
						+ limit);
		// The listener outlives this call, so callbackObj and callbackMethod are final and
		// captured by the anonymous class; the page arrives later through
		// onGetFriendsLeaderboardResult.
		KTLeaderboard.friendsLeaderboard(leaderboardId, cursor, limit, new KTLeaderboard.OnGetFriendsLeaderboardListener() {
			
			@Override
			public void onGetFriendsLeaderboardResult(boolean success,
					final String leaderboardId, final KTLeaderboardPaginator paginator, final KTError error) {
				// Four outcomes are handled: success or failure, each delivered as a Unity JSON
				// message or as a native event, depending on the platform flag at the moment the
				// result arrives.
				if (success) {
					if (isPlatformUnity()) {
						KTLog.d(TAG, "enter onLeaderboardReqSuccess, Unity Platform, callbackObj = "
								+ callbackObj + "; callbackMethod = " + callbackMethod);

						// Only null names are rejected here; empty strings get through and are
						// dropped later by the TextUtils.isEmpty check in unitySendMessage.
						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter onLeaderboardReqSuccess, callback is null");
							return;
						}

						KTLog.d(TAG, "onLeaderboardReqSuccess dispatch paginator");

						// Resulting shape: {"what":300,"params":{total, cursors, itemCount, items,
						// leaderboard name, icon and id},"requestInfo":{"leaderboardId":...}}.
						// requestInfo uses the id echoed by the listener, while
						// params.leaderboardId is read from the paginator.
						JSONObject jsMsg = new JSONObject();
						try {
							jsMsg.put("what", ReqFriendsLeaderboard);

							JSONObject params = new JSONObject();
							params.put("total", paginator.getTotal());
							params.put("nextCursor", paginator.getNextCursor());
							params.put("previousCursor", paginator.getPreviousCursor());
							params.put("itemCount", paginator.getItemCount());
							JSONArray items = new JSONArray();
							ArrayList<KTUser> users = paginator.getUsers();
							// Each user becomes one object with the same ten fields used by every
							// other user message in this class; an empty user list yields an empty
							// items array.
							for (KTUser user : users) {
								JSONObject jsUser = new JSONObject();
								jsUser.put("userId", user.getUserId());
								jsUser.put("headerUrl", user.getHeaderUrl());
								jsUser.put("nickname", user.getNickname());
								jsUser.put("gender", user.getGender());
								jsUser.put("city", user.getCity());
								jsUser.put("score", user.getScore());
								jsUser.put("rank", user.getRank());
								jsUser.put("snsUserId", user.getSnsUserId());
								jsUser.put("loginType", user.getLoginType());
								jsUser.put("gameUserId", user.getGameUserId());
								items.put(jsUser);
							}
							params.put("items", items);
							params.put("leaderboardName", paginator.getLeaderboardName());
							params.put("leaderboardIcon", paginator.getLeaderboardIcon());
							params.put("leaderboardId", paginator.getLeaderboardId());
							jsMsg.put("params", params);

							JSONObject requestInfo = new JSONObject();
							requestInfo.put("leaderboardId", leaderboardId);
							jsMsg.put("requestInfo", requestInfo);
						} catch (JSONException ex) {
							KTLog.e(TAG, "onLeaderboardReqSuccess failed", ex);
						}
						unitySendMessage(callbackObj, callbackMethod, jsMsg.toString());
					} else {
						KTLog.d(TAG, "enter onLeaderboardReqSuccess, C++ Platform");
						
						// The native event is not raised on the listener's thread. It is posted
						// through Tools.runOnUiThread with Page.getCurrentActivity(), and the
						// Runnable reads the final listener arguments it captured.
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							public void run() {
								// On success the node is the KTLeaderboardPaginator object itself,
								// the score slot is 0 and the error is null.
								dispatchEvent2C4KTLeaderboard(ReqFriendsLeaderboard, success, paginator, 0, null);
							}
						});
					}
				} else {
					// The failure path repeats the null-callback check, because the success branch
					// above returned before it could run.
					if (isPlatformUnity()) {
						KTLog.d(TAG, "enter onLeaderboardReqFailure, Unity Platform, callbackObj = "
								+ callbackObj + "; callbackMethod = " + callbackMethod);

						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter onLeaderboardReqFailure, callback is null");
							return;
						}

						KTLog.d(TAG, "onLeaderboardReqFailure dispatch paginator");

						JSONObject jsMsg = new JSONObject();
						try {
							// Failure message: what 1000, params holding error.code and
							// error.description, and the same requestInfo as on success, so the
							// failure can be matched to the leaderboard that was requested.
							jsMsg.put("what", Error);

							JSONObject params = new JSONObject();
							params.put("code", error.code);
							params.put("description", error.description);
							jsMsg.put("params", params);
							JSONObject requestInfo = new JSONObject();
							requestInfo.put("leaderboardId", leaderboardId);
							jsMsg.put("requestInfo", requestInfo);
						} catch (JSONException ex) {
							KTLog.e(TAG, "onDispatchRewards failed", ex);
						}
						unitySendMessage(callbackObj, callbackMethod, jsMsg.toString());
					} else {
						KTLog.d(TAG, "enter onLeaderboardReqFailure, C++ Platform");
						
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							public void run() {
								// Here the node is the leaderboardId String rather than a
								// paginator, and the error is passed exactly as the listener
								// received it.
								dispatchEvent2C4KTLeaderboard(ReqFriendsLeaderboard, success, leaderboardId, 0, error);
							}
						});
					}
				}
			}
		});
	}
	/**
	 * Requests a page of the game leaderboard.
	 * @param leaderboardId
	 * @param cursor
	 * @param limit
	 */
	public static final void gameLeaderboard(String leaderboardId,int cursor,int limit,final String callbackObj,final String callbackMethod) {
		// Same flow as friendsLeaderboard, but the request goes to KTLeaderboard.gameLeaderboard,
		// with its own listener type.
		KTLog.d(TAG,
				"enter gameLeaderboard, leaderboardId = " + leaderboardId + "; startIndex = " + cursor + "; count = "
						+ limit);
		KTLeaderboard.gameLeaderboard(leaderboardId, cursor, limit, new KTLeaderboard.OnGetGameLeaderboardListener() {

			@Override
			public void onGetGameLeaderboardResult(boolean success,
					final String leaderboardId, final KTLeaderboardPaginator paginator, final KTError error) {
				if (success) {
					if (isPlatformUnity()) {
						KTLog.d(TAG, "enter OnLeaderboardReq, Unity Platform, callbackObj = "
								+ callbackObj + "; callbackMethod = " + callbackMethod);

						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter OnLeaderboardReq, callback is null");
							return;
						}

						KTLog.d(TAG, "OnLeaderboardReq dispatch paginator");

						JSONObject jsMsg = new JSONObject();
						try {
							// Results are tagged ReqGlobalLeaderboard (301), the same id
							// globalLeaderboard uses; none of the constants above is set aside for
							// this request alone.
							jsMsg.put("what", ReqGlobalLeaderboard);

							JSONObject params = new JSONObject();
							params.put("total", paginator.getTotal());
							// myRank is added here and in globalLeaderboard; the friends
							// leaderboard message carries no such field.
							params.put("myRank", paginator.getMyRank());
							params.put("nextCursor", paginator.getNextCursor());
							params.put("previousCursor", paginator.getPreviousCursor());
							params.put("itemCount", paginator.getItemCount());
							JSONArray items = new JSONArray();
							ArrayList<KTUser> users = paginator.getUsers();
							for (KTUser user : users) {
								JSONObject jsUser = new JSONObject();
								jsUser.put("userId", user.getUserId());
								jsUser.put("headerUrl", user.getHeaderUrl());
								jsUser.put("nickname", user.getNickname());
								jsUser.put("gender", user.getGender());
								jsUser.put("city", user.getCity());
								jsUser.put("score", user.getScore());
								jsUser.put("rank", user.getRank());
								jsUser.put("snsUserId", user.getSnsUserId());
								jsUser.put("loginType", user.getLoginType());
								jsUser.put("gameUserId", user.getGameUserId());
								items.put(jsUser);
							}
							params.put("items", items);
							params.put("leaderboardName", paginator.getLeaderboardName());
							params.put("leaderboardIcon", paginator.getLeaderboardIcon());
							params.put("leaderboardId", paginator.getLeaderboardId());
							jsMsg.put("params", params);

							JSONObject requestInfo = new JSONObject();
							requestInfo.put("leaderboardId", leaderboardId);
							jsMsg.put("requestInfo", requestInfo);
						} catch (JSONException ex) {
							KTLog.e(TAG, "onLeaderboardReqSuccess failed", ex);
						}
						unitySendMessage(callbackObj, callbackMethod, jsMsg.toString());
					} else {
						KTLog.d(TAG, "enter OnLeaderboardReq, C++ Platform");
						
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							public void run() {
								// Node rules match the friends request: the paginator with a null
								// error on success, and the leaderboardId String with the error on
								// failure.
								dispatchEvent2C4KTLeaderboard(ReqGlobalLeaderboard, success, paginator, 0, null);
							}
						});
					}
				} else {
					if (isPlatformUnity()) {
						KTLog.d(TAG, "enter OnLeaderboardReq, Unity Platform, callbackObj = "
								+ callbackObj + "; callbackMethod = " + callbackMethod);

						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter OnLeaderboardReq, callback is null");
							return;
						}

						JSONObject jsonMsg = new JSONObject();
						try {
							// In this failure branch the message is built before the dispatch log
							// line; the content sent is the same as in the other leaderboard
							// failures.
							jsonMsg.put("what", Error);

							JSONObject params = new JSONObject();
							params.put("code", error.code);
							params.put("description", error.description);
							jsonMsg.put("params", params);
							JSONObject requestInfo = new JSONObject();
							requestInfo.put("leaderboardId", leaderboardId);
							jsonMsg.put("requestInfo", requestInfo);
						} catch (JSONException ex) {
							KTLog.e(TAG, "onDispatchRewards failed", ex);
						}
						KTLog.d(TAG, "OnLeaderboardReq dispatch paginator");

						unitySendMessage(callbackObj, callbackMethod, jsonMsg.toString());
					} else {
						KTLog.d(TAG, "enter OnLeaderboardReq, C++ Platform");
						
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							public void run() {
								dispatchEvent2C4KTLeaderboard(ReqGlobalLeaderboard, success, leaderboardId, 0, error);
							}
						});
					}
				}
			}
		});
	}
	/**
	 * Requests a page of the global leaderboard.
	 * @param leaderboardId
	 * @param cursor
	 * @param limit
	 */
	public static final void globalLeaderboard(String leaderboardId,int cursor,int limit,final String callbackObj,final String callbackMethod) {

		// Same message shape as gameLeaderboard, including myRank and event id 301, but backed by
		// KTLeaderboard.globalLeaderboard and its OnGetLeaderboardListener.
		KTLog.d(TAG,
				"enter globalLeaderboard, leaderboardId = " + leaderboardId + "; startIndex = " + cursor + "; count = "
						+ limit);
		KTLeaderboard.globalLeaderboard(leaderboardId, cursor, limit, new KTLeaderboard.OnGetLeaderboardListener() {
			
			@Override
			public void onGetLeaderboardResult(boolean success,
					final String leaderboardId, final KTLeaderboardPaginator paginator, final KTError error) {
				if (success) {
					if (isPlatformUnity()) {
						KTLog.d(TAG, "enter onGetLeaderboardResult, Unity Platform, callbackObj = "
								+ callbackObj + "; callbackMethod = " + callbackMethod);

						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter onGetLeaderboardResult, callback is null");
							return;
						}

						KTLog.d(TAG, "onGetLeaderboardResult dispatch paginator");

						JSONObject jsMsg = new JSONObject();
						try {
							// A Unity receiver sees the same what value for this result as for
							// gameLeaderboard, so it must tell them apart by the callback it
							// registered or by requestInfo.leaderboardId.
							jsMsg.put("what", ReqGlobalLeaderboard);

							JSONObject params = new JSONObject();
							params.put("total", paginator.getTotal());
							params.put("myRank", paginator.getMyRank());
							params.put("nextCursor", paginator.getNextCursor());
							params.put("previousCursor", paginator.getPreviousCursor());
							params.put("itemCount", paginator.getItemCount());
							JSONArray items = new JSONArray();
							ArrayList<KTUser> users = paginator.getUsers();
							for (KTUser user : users) {
								JSONObject jsUser = new JSONObject();
								jsUser.put("userId", user.getUserId());
								jsUser.put("headerUrl", user.getHeaderUrl());
								jsUser.put("nickname", user.getNickname());
								jsUser.put("gender", user.getGender());
								jsUser.put("city", user.getCity());
								jsUser.put("score", user.getScore());
								jsUser.put("rank", user.getRank());
								jsUser.put("snsUserId", user.getSnsUserId());
								jsUser.put("loginType", user.getLoginType());
								jsUser.put("gameUserId", user.getGameUserId());
								items.put(jsUser);
							}
							params.put("items", items);
							params.put("leaderboardName", paginator.getLeaderboardName());
							params.put("leaderboardIcon", paginator.getLeaderboardIcon());
							params.put("leaderboardId", paginator.getLeaderboardId());
							jsMsg.put("params", params);

							JSONObject requestInfo = new JSONObject();
							requestInfo.put("leaderboardId", leaderboardId);
							jsMsg.put("requestInfo", requestInfo);
						} catch (JSONException ex) {
							KTLog.e(TAG, "onGetLeaderboardResult failed", ex);
						}
						unitySendMessage(callbackObj, callbackMethod, jsMsg.toString());
					} else {
						KTLog.d(TAG, "enter onGetLeaderboardResult, C++ Platform");
						
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							public void run() {
								dispatchEvent2C4KTLeaderboard(ReqGlobalLeaderboard, success, paginator, 0, null);
							}
						});
					}
				} else {
					if (isPlatformUnity()) {
						KTLog.d(TAG, "enter onGetLeaderboardResult, Unity Platform, callbackObj = "
								+ callbackObj + "; callbackMethod = " + callbackMethod);

						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter onGetLeaderboardResult, callback is null");
							return;
						}

						JSONObject jsonMsg = new JSONObject();
						try {
							jsonMsg.put("what", Error);

							JSONObject params = new JSONObject();
							params.put("code", error.code);
							params.put("description", error.description);
							jsonMsg.put("params", params);
							JSONObject requestInfo = new JSONObject();
							requestInfo.put("leaderboardId", leaderboardId);
							jsonMsg.put("requestInfo", requestInfo);
						} catch (JSONException ex) {
							KTLog.e(TAG, "onGetLeaderboardResult failed", ex);
						}
						KTLog.d(TAG, "onGetLeaderboardResult dispatch paginator");

						unitySendMessage(callbackObj, callbackMethod, jsonMsg.toString());
					} else {
						KTLog.d(TAG, "enter onGetLeaderboardResult, C++ Platform");
						
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							public void run() {
								// Failure dispatch mirrors the other leaderboard methods: the
								// leaderboardId String as node, score 0, and the listener's error.
								dispatchEvent2C4KTLeaderboard(ReqGlobalLeaderboard, success, leaderboardId, 0, error);
							}
						});
					}
				}
			}
		});
	}

	public static final void loginWithSNS(String loginType,String sessionId) {

		KTLog.d(TAG, "enter loginWithSNS  channelId=" + loginType + ",channelUserId=" + sessionId);

	}

	public static final void loginWithUsername(String username,String password) {

		KTLog.d(TAG, "enter loginWithUsername  userName=" + username);

	}

	public static final void loginWithUserName(String username,String password) {
	}

	public static final void resetPassword(String username) {
	}

	public static final void registerWithUserName(String username,String password) {
	}

	public static final void loginWithChannel(String loginType,String sessionId) {

		KTLog.d(TAG, "enter loginWithChannel  channelId=" + loginType + ",channelUserId=" + sessionId);

	}

	public static final void loginWithDeviceId(String gameUserId) {

		KTLog.d(TAG, "enter loginWithDeviceId  device=" + gameUserId);

	}

	/**
	 * The id is stored in ChannelConfig as given; nothing here checks it, so null or empty values
	 * are passed on unchanged.
	 */
	public static final void setChannelId(String channelId) {
		KTLog.d(TAG, "enter setChannelId, channelId = " + channelId);

		ChannelConfig.setChannelId(channelId);
	}

	/**
	 * 
	 * @param score
	 * @param leaderboardId
	 */
	public static final void reportScore(long score, final String leaderboardId, final String callbackObj, final String callbackMethod) {
		// Only the score and leaderboardId are sent to the service; the callback names are kept
		// for the listener below.
		KTLog.d(TAG, "enter reportScore, score = " + score + "; leaderboardId = " + leaderboardId);
		
		KTLeaderboard.reportScore(score, leaderboardId, new KTLeaderboard.OnReportScoreListener() {
			// The listener's leaderboardId and score parameters shadow this method's parameters of
			// the same names, so every use below refers to the values the service echoed back.
			public void onReportScoreResult(boolean success, final String leaderboardId, final long score, final KTError error) {
				
				if (success) {
					if (isPlatformUnity()) {
						KTLog.d(TAG, "enter reportScore, Unity Platform, callbackObj = "
								+ callbackObj + "; callbackMethod = " + callbackMethod);
						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter reportScore, callback is null");
							return;
						}
						KTLog.d(TAG, "reportScore dispatch paginator");
						
						JSONObject jsMsg = new JSONObject();
						try {
							// A successful report carries no params object: just what 302 plus
							// requestInfo with leaderboardId and score. For example, a score of
							// 1500 on board "b1" gives
							// {"what":302,"requestInfo":{"leaderboardId":"b1","score":1500}}.
							jsMsg.put("what", ReportScore);

							JSONObject requestInfo = new JSONObject();
							requestInfo.put("leaderboardId", leaderboardId);
							requestInfo.put("score", score);
							jsMsg.put("requestInfo", requestInfo);
						} catch (JSONException ex) {
							KTLog.e(TAG, "onLeaderboardReqSuccess failed", ex);
						}
						unitySendMessage(callbackObj, callbackMethod, jsMsg.toString());
					} else {
						KTLog.d(TAG, "enter reportScore, C++ Platform");
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							@Override
							public void run() {
								// ReportScore is the only leaderboard event that fills the score
								// argument; on both outcomes the node is the leaderboardId String.
								dispatchEvent2C4KTLeaderboard(ReportScore, success, leaderboardId, score, null);
							}
						});
					}
				} else {
					if (isPlatformUnity()) {
						KTLog.d(TAG, "enter reportScore, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter reportScore, callback is null");
							return;
						}

						KTLog.d(TAG, "reportScore dispatch paginator");

						JSONObject jsMsg = new JSONObject();
						try {
							// The failure message keeps both leaderboardId and score in
							// requestInfo, next to the error code and description.
							jsMsg.put("what", Error);

							JSONObject params = new JSONObject();
							params.put("code", error.code);
							params.put("description", error.description);
							jsMsg.put("params", params);
							JSONObject requestInfo = new JSONObject();
							requestInfo.put("leaderboardId", leaderboardId);
							requestInfo.put("score", score);
							jsMsg.put("requestInfo", requestInfo);
						} catch (JSONException ex) {
							KTLog.e(TAG, "onDispatchRewards failed", ex);
						}
						unitySendMessage(callbackObj, callbackMethod, jsMsg.toString());
					} else {
						KTLog.d(TAG, "enter reportScore, C++ Platform");
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							@Override
							public void run() {
								dispatchEvent2C4KTLeaderboard(ReportScore, success, leaderboardId, score, error);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * The callback target strings are fixed here and reused for every later activity change that
	 * ElmeTia reports to this listener.
	 */
	public static void setOnActivityStatusChangedListener(final String callbackObj, final String callbackMethod) {
		KTLog.d(TAG, "enter setOnActivityStatusChangedListener");
		ElmeTia.setOnActivityStatusChangedListener(new ElmeTia.OnActivityStatusChangedListener() {
			
			@Override
			public void onActivityChanged(final boolean hasNewActivity) {
				if (isPlatformUnity()) {
					KTLog.d(TAG, "enter onActivityChanged, Unity Platform, callbackObj = " + callbackObj
							+ "; callbackMethod = " + callbackMethod);
					if (callbackObj == null || callbackMethod == null) {
						KTLog.w(TAG, "enter onActivityChanged, callback is null");
						return;
					}
					KTLog.d(TAG, "onActivityChanged dispatch isHasNew=" + hasNewActivity);
					JSONObject jsonMsg = new JSONObject();
					try {
						// Unity gets what 3 with params.hasNewActivity; the native side below gets
						// the same boolean as its flag and a null node.
						jsonMsg.put("what", ShouldShowTip);
						JSONObject params = new JSONObject();
						params.put("hasNewActivity",hasNewActivity);
						jsonMsg.put("params", params);
					} catch (JSONException ex) {
						KTLog.e(TAG, "onDispatchRewards failed", ex);
					}
					unitySendMessage(callbackObj, callbackMethod, jsonMsg.toString());
				}else{
					KTLog.d(TAG, "enter onActivityChanged, C++ Platform");
					Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
						@Override
						public void run() {
							dispatchEvent2C4ElmeTia(ShouldShowTip, hasNewActivity, null);
						}
					});
				}
			}
		});
	}

	/**
	 * Passes through to KTAccountManager on every call; the account is not cached in this class.
	 */
	public static KTUser currentAccount() {
		KTLog.d(TAG, "enter currentAccount");
		return KTAccountManager.currentAccount();
	}

	/**
	 * Forwards to KTAccountManager.logout and sends no event to Unity or native code itself.
	 */
	public static void logout() {
		KTLog.d(TAG, "enter logout");
		KTAccountManager.logout();
	}

    public static void setLoginStatusChangedListener(final String callbackObj, final String callbackMethod) {
    	// Login status changes have no failure case here: every outcome is reported under
    	// LoginStatusChanged (100), and Error is never used.
    	KTAccountManager.setLoginStatusChangedListener(new KTAccountManager.OnLoginStatusChangedListener() {
            @Override
            public void onLoginStatusChanged(final boolean isLogin, final KTUser kTUser) {
            	if(isPlatformUnity()){
	            	KTLog.d(TAG, "enter setLoginStatusChangedListerer, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
	            	if (callbackObj == null || callbackMethod == null) {
						KTLog.w(TAG, "enter setLoginStatusChangedListerer, callback is null");
						return;
					}
					KTLog.d(TAG, "setLoginStatusChangedListerer dispatch paginator");
					JSONObject jsonMsg = new JSONObject();
					try {
						jsonMsg.put("what", LoginStatusChanged);
						JSONObject params = new JSONObject();
						params.put("isLogin", isLogin);
						// The ten user fields are read only for a login; for a logout the branch
						// below runs instead, and kTUser is not touched.
						if(isLogin){
							params.put("userId", kTUser.getUserId());
							params.put("headerUrl", kTUser.getHeaderUrl());
							params.put("nickname", kTUser.getNickname());
							params.put("gender", kTUser.getGender());
							params.put("city", kTUser.getCity());
							params.put("score", kTUser.getScore());
							params.put("rank", kTUser.getRank());
							params.put("snsUserId", kTUser.getSnsUserId());
							params.put("loginType", kTUser.getLoginType());
							params.put("gameUserId", kTUser.getGameUserId());
						}else{
							// Android's org.json put removes the key when the value is null, so a
							// logout message's params hold only "isLogin":false.
							params.put("userId", null);
						}
						
						jsonMsg.put("params", params);
	
					} catch (JSONException ex) {
						KTLog.e(TAG, "onLeaderboardReqSuccess failed", ex);
					}
					unitySendMessage(callbackObj, callbackMethod, jsonMsg.toString());
            	}else{
                	KTLog.d(TAG, "enter setLoginStatusChangedListerer, C++ Platform");
					Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
						@Override
						public void run() {
							// The native side gets isLogin as the flag and kTUser as node (null
							// after a logout).
							dispatchEvent2C4KTAccountmanager(LoginStatusChanged, isLogin, kTUser, null);
						}
					});
            	}
            }
        });
    }

	/**
	 * Passes through to KTAccountManager; the login state is not stored here.
	 */
	public static boolean isLoggedIn() {
		KTLog.d(TAG, "enter isLoggedIn");
		return KTAccountManager.isLoggedIn();
	}

	public static void userProfile(String userId,final String callbackObj,final String callbackMethod) {
		KTLog.d(TAG, "enter userProfile, userId = " + userId);
		// The listener echoes the requested userId back, and that value shadows this method's
		// parameter inside the callback.
		KTAccountManager.userProfile(userId, new KTAccountManager.OnGetUserInfoListener() {

			@Override
			public void onGetUserInfoResult(boolean success, final String userId, final KTUser kTUser, final KTError error) {
				if(success){
					if(isPlatformUnity()){
						KTLog.d(TAG, "enter userProfile, Unity Platform, callbackObj = " + callbackObj
								+ "; callbackMethod = " + callbackMethod);

						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter userProfile, callback is null");
							return;
						}

						KTLog.d(TAG, "userProfile dispatch paginator");
	
						JSONObject jsMsg = new JSONObject();
						try {
							jsMsg.put("what", UserProfile);
	
							JSONObject params = new JSONObject();
							// The profile fields come from the returned KTUser, while
							// requestInfo.userId is the id the listener echoed, so the two can be
							// compared by the receiver.
							params.put("userId", kTUser.getUserId());
							params.put("headerUrl", kTUser.getHeaderUrl());
							params.put("nickname", kTUser.getNickname());
							params.put("gender", kTUser.getGender());
							params.put("city", kTUser.getCity());
							params.put("score", kTUser.getScore());
							params.put("rank", kTUser.getRank());
							params.put("snsUserId", kTUser.getSnsUserId());
							params.put("loginType", kTUser.getLoginType());
							params.put("gameUserId", kTUser.getGameUserId());
							jsMsg.put("params", params);
	
							JSONObject requestInfo = new JSONObject();
							requestInfo.put("userId", userId);
							jsMsg.put("requestInfo", requestInfo);
						} catch (JSONException ex) {
							KTLog.e(TAG, "onGetUserInfoResult failed", ex);
						}
						unitySendMessage(callbackObj, callbackMethod, jsMsg.toString());
					}else{
						KTLog.d(TAG, "enter userProfile, C++ Platform");
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							@Override
							public void run() {
								// Success passes the KTUser as node; the failure branch below
								// passes the userId String with the error instead.
								dispatchEvent2C4KTAccountmanager(UserProfile, success, kTUser,null);
							}
						});
					}
					
				}else{
					if (isPlatformUnity()) {
						KTLog.d(TAG, "enter userProfile, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter userProfile, callback is null");
							return;
						}
						KTLog.d(TAG, "userProfile dispatch paginator");

						JSONObject jsMsg = new JSONObject();
						try {
							jsMsg.put("what", Error);
							
							JSONObject params = new JSONObject();
							params.put("code", error.code);
							params.put("description", error.description);
							jsMsg.put("params", params);
							JSONObject requestInfo = new JSONObject();
							requestInfo.put("userId", userId);
							jsMsg.put("requestInfo", requestInfo);
						} catch (JSONException ex) {
							KTLog.e(TAG, "onDispatchRewards failed", ex);
						}
						unitySendMessage(callbackObj, callbackMethod, jsMsg.toString());
					} else {
						KTLog.d(TAG, "enter userProfile, C++ Platform");
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							@Override
							public void run() {
								dispatchEvent2C4KTAccountmanager(UserProfile, success, userId, error);
							}
						});
					}
				}
				
			}
		});
	}
	public static void setOnLoginWithUserNameListener(String callbackObj, String callbackMethod){
	}
	
	public static void friendList(final String callbackObj, final String callbackMethod) {
		KTLog.d(TAG, "enter friendList");
		// friendList takes no request arguments, so neither of its Unity messages has a
		// requestInfo object.
		KTFriendship.friendList(new KTFriendship.OnGetFriendsListener() {

			@Override
			public void onGetFriendsResult(boolean success, final ArrayList<KTUser> ktUsers, int nCursor, final KTError error) {
				if(success){
					if (isPlatformUnity()) {
						KTLog.d(TAG, "enter friendList, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter friendList, callback is null");
							return;
						}

						KTLog.d(TAG, "friendList dispatch paginator");
						JSONObject jsonMsg = new JSONObject();
						try {
							jsonMsg.put("what", FriendList);

							JSONArray items = new JSONArray();
							for (KTUser user : ktUsers) {
								JSONObject jsUser = new JSONObject();
								jsUser.put("userId", user.getUserId());
								jsUser.put("headerUrl", user.getHeaderUrl());
								jsUser.put("nickname", user.getNickname());
								jsUser.put("gender", user.getGender());
								jsUser.put("city", user.getCity());
								jsUser.put("score", user.getScore());
								jsUser.put("rank", user.getRank());
								jsUser.put("snsUserId", user.getSnsUserId());
								jsUser.put("loginType", user.getLoginType());
								jsUser.put("gameUserId", user.getGameUserId());
								items.put(jsUser);
							}
							// Here params holds the user array directly, not an object wrapping
							// it, unlike the other success messages in this class.
							jsonMsg.put("params", items);
						} catch (JSONException ex) {
							KTLog.e(TAG, "onLeaderboardReqSuccess failed", ex);
						}
						unitySendMessage(callbackObj, callbackMethod, jsonMsg.toString());
					}else{
						KTLog.d(TAG, "enter friendList, C++ Platform");
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							@Override
							public void run() {
								// The native side receives the listener's ArrayList of KTUser as
								// node, not a JSON copy of it.
								dispatchEvent2C4KTFriendship(FriendList, success, ktUsers, null);
							}
						});
					}
				}else{
					if (isPlatformUnity()) {
						KTLog.d(TAG, "enter friendList, Unity Platform, callbackObj = " + callbackObj
								+ "; callbackMethod = " + callbackMethod);

						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter friendList, callback is null");
							return;
						}

						KTLog.d(TAG, "friendList dispatch paginator");

						JSONObject jsonMsg = new JSONObject();
						try {
							jsonMsg.put("what", Error);

							JSONObject params = new JSONObject();
							params.put("code", error.code);
							params.put("description", error.description);
							jsonMsg.put("params", params);
						} catch (JSONException ex) {
							KTLog.e(TAG, "onDispatchRewards failed", ex);
						}
						unitySendMessage(callbackObj, callbackMethod, jsonMsg.toString());
					} else {
						KTLog.d(TAG, "enter friendList, C++ Platform");
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							@Override
							public void run() {
								// On failure no user list is passed: the node is null and the
								// error carries the reason.
								dispatchEvent2C4KTFriendship(FriendList, success, null, error);
							}
						});
					}
				}
			}
		});
	}
	/**
	 * @param nickName
	 * @param callbackObj
	 * @param callbackMethod
	 */
	public static void setNickName(String nickName,final String callbackObj, final String callbackMethod) {
		KTLog.d(TAG, "enter setNickName, nickname = " + nickName);
		// The listener's nickName parameter shadows this method's parameter. That echoed value
		// goes into requestInfo on both outcomes and becomes the native node on failure.
		KTAccountManager.setNickname(nickName, new KTAccountManager.OnSetNicknameListener() {
			
			@Override
			public void onSetNicknameResult(boolean success, final String nickName,final KTUser user,final KTError error) {
				if(success){
					if (isPlatformUnity()) {
						KTLog.d(TAG, "enter setNickName, Unity Platform, callbackObj = " + callbackObj
								+ "; callbackMethod = " + callbackMethod);

						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter setNickName, callback is null");
							return;
						}

						KTLog.d(TAG, "setNickName dispatch paginator");
						JSONObject jsMsg = new JSONObject();
						try {
							jsMsg.put("what", SetNickName);
	
							JSONObject params = new JSONObject();
							// params is filled from the user returned by the listener, so
							// params.nickname is the stored value, while requestInfo.nickName is
							// the echoed request value.
							params.put("userId",user.getUserId());
							params.put("headerUrl", user.getHeaderUrl());
							params.put("nickname", user.getNickname());
							params.put("gender", user.getGender());
							params.put("city", user.getCity());
							params.put("score", user.getScore());
							params.put("rank", user.getRank());
							params.put("snsUserId", user.getSnsUserId());
							params.put("loginType", user.getLoginType());
							params.put("gameUserId", user.getGameUserId());
							jsMsg.put("params", params);
	
							JSONObject requestInfo = new JSONObject();
							requestInfo.put("nickName", nickName);
							jsMsg.put("requestInfo", requestInfo);
						} catch (JSONException ex) {
							KTLog.e(TAG, "setNickName failed", ex);
						}
						unitySendMessage(callbackObj, callbackMethod, jsMsg.toString());
					}else{
						KTLog.d(TAG, "enter setNickName, C++ Platform");
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							@Override
							public void run() {
								// Node is the KTUser on success; the failure branch below passes
								// the nickname String with the error.
								dispatchEvent2C4KTAccountmanager(SetNickName, success, user, null);
							}
						});
					}
				
					
				}else{
					if (isPlatformUnity()) {
						KTLog.d(TAG, "enter setNickName, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter setNickName, callback is null");
							return;
						}
						KTLog.d(TAG, "setNickName dispatch paginator");

						JSONObject jsonMsg = new JSONObject();
						try {
							jsonMsg.put("what", Error);

							JSONObject params = new JSONObject();
							params.put("code", error.code);
							params.put("description", error.description);
							jsonMsg.put("params", params);
							JSONObject requestInfo = new JSONObject();
							requestInfo.put("nickName", nickName);
							jsonMsg.put("requestInfo", requestInfo);
						} catch (JSONException ex) {
							KTLog.e(TAG, "setNickName failed", ex);
						}
						unitySendMessage(callbackObj, callbackMethod, jsonMsg.toString());
					} else {
						KTLog.d(TAG, "enter setNickName, C++ Platform");
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							@Override
							public void run() {
								dispatchEvent2C4KTAccountmanager(SetNickName, success, nickName, error);
							}
						});
					}
				}
				
			}
		});
	}

	/**
	 * @param userArray
	 * @param source
	 */
	public static void sendFriendRequests(ArrayList<String> userArray,final int source,final String callbackObj,final String callbackMethod) {
		KTLog.d(TAG, "enter sendFriendRequests");
		// KTFriendship.sendFriendRequests takes source before the user list, the reverse of this
		// method's parameter order.
		KTFriendship.sendFriendRequests(source, userArray, new KTFriendship.OnAddFriendsListener() {

			@Override
			public void onAddFriendResult(boolean success, final int count,final KTError error) {
				if(success){
					if (isPlatformUnity()) {
						KTLog.d(TAG, "enter sendFriendRequests, Unity Platform, callbackObj = "
								+ callbackObj + "; callbackMethod = " + callbackMethod);

						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter sendFriendRequests, callback is null");
							return;
						}

						KTLog.d(TAG, "sendFriendRequests dispatch paginator");

						JSONObject jsonMsg = new JSONObject();
						try {
							jsonMsg.put("what", AddFriends);

							JSONObject params = new JSONObject();
							// count goes to Unity as a JSON number inside params.
							params.put("count", count);
							jsonMsg.put("params", params);
						} catch (JSONException ex) {
							KTLog.e(TAG, "onDispatchRewards failed", ex);
						}
						unitySendMessage(callbackObj, callbackMethod, jsonMsg.toString());
					}else{
						
						KTLog.d(TAG, "enter sendFriendRequests, C++ Platform");
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							@Override
							public void run() {
								// The native side receives count as a String built by
								// concatenation, so 3 becomes "3"; the failure branch below sends
								// the literal "0" in the same slot.
								dispatchEvent2C4KTFriendship(AddFriends, success, count + "", null);
							}
						});
					}
					
				}else{
					if (isPlatformUnity()) {
						KTLog.d(TAG, "enter sendFriendRequests, Unity Platform, callbackObj = " + callbackObj
								+ "; callbackMethod = " + callbackMethod);
						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter sendFriendRequests, callback is null");
							return;
						}

						KTLog.d(TAG, "sendFriendRequests dispatch paginator");
						JSONObject jsonMsg = new JSONObject();
						try {
							// Failure messages for friend requests carry only the error code and
							// description, with no requestInfo.
							jsonMsg.put("what", Error);
							JSONObject params = new JSONObject();
							params.put("code", error.code);
							params.put("description", error.description);
							jsonMsg.put("params", params);
						} catch (JSONException ex) {
							KTLog.e(TAG, "onDispatchRewards failed", ex);
						}

						unitySendMessage(callbackObj, callbackMethod, jsonMsg.toString());
					} else {
						KTLog.d(TAG, "enter sendFriendRequests, C++ Platform");
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							@Override
							public void run() {
								dispatchEvent2C4KTFriendship(AddFriends, success, "0", error);
							}
						});
					}
				}
				
			}
		});
	}

	/**
	 * Forwards directly to KTFriendship and sends no event of its own.
	 */
	public static void showFriendRequestsView() {
		KTLog.d(TAG, "enter showFriendRequestsView");
		KTFriendship.showFriendRequestsView();
	}

	/**
	 * Reads ElmeTia's state on every call; no copy is kept here, so the answer is current when
	 * asked.
	 */
	public static final boolean isShowing() {
		KTLog.d(TAG, "enter isShowing");
		return ElmeTia.isShowing();
	}

	public static final boolean isEnabled() {
		KTLog.d(TAG, "enter isEnabled");
		return ElmeTia.isEnabled();
	}

	/**
	 * Only asks ElmeTia to show its view and sends no event itself; appear and disappear reach
	 * callers through the listeners registered in this class.
	 */
	public static final void showKryptaniumView() {
		KTLog.d(TAG, "enter showKryptaniumView");

		ElmeTia.show();
	}

	/**
	 * Forwards the appear event to Unity or to the native layer.
	 */
	public static void setOnAppearListener(final String callbackObj, final String callbackMethod) {
		KTLog.d(TAG, "enter setOnAppearListener");

		ElmeTia.setOnAppearListener(new ElmeTia.OnAppearListener() {
			@Override
			public void onAppear() {
				if (isPlatformUnity()) {
					KTLog.d(TAG, "enter onAppear, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
					if (callbackObj == null || callbackMethod == null) {
						KTLog.w(TAG, "enter onAppear, callback is null");
						return;
					}

					// Unlike the hand-built messages elsewhere, Unity receives
					// StatusMessage.toJson() with type set to DidAppear (0).
					StatusMessage msg = new StatusMessage();
					msg.type = DidAppear;
					unitySendMessage(callbackObj, callbackMethod, msg.toJson());
				}else{
					KTLog.d(TAG, "enter onAppear, C++ Platform");
					Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
						@Override
						public void run() {
							// Appear carries no data, so the flag is false and the node is null.
							dispatchEvent2C4ElmeTia(DidAppear, false, null);
						}
					});
				}
				
			}
		});
	}

	/**
	 * dismiss监听回调
	 */
	public static void setOnDisappearListener(final String callbackObj, final String callbackMethod) {
		KTLog.d(TAG, "enter setOnDisappearListener");

		ElmeTia.setOnDisappearListener(new ElmeTia.OnDisappearListener() {

			@Override
			public void onDisappear() {
				if (isPlatformUnity()) {
					KTLog.d(TAG, "enter onDisappear, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
					if (callbackObj == null || callbackMethod == null) {
						KTLog.w(TAG, "enter onDisappear, callback is null");
						return;
					}

					// Same StatusMessage form as appear, with type DidDisappear (1) and no other
					// fields set here.
					StatusMessage msg = new StatusMessage();
					msg.type = DidDisappear;
					unitySendMessage(callbackObj, callbackMethod, msg.toJson());
				}else{
					KTLog.d(TAG, "enter onDisappear, C++ Platform");
					Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
						@Override
						public void run() {
							dispatchEvent2C4ElmeTia(DidDisappear, false, null);
						}
					});
				}
				
			}
		});
	}

	/**
	 * 消失
	 * 
	 */
	public static final void dismiss() {
		KTLog.d(TAG, "enter dismiss");
		// Forwards to ElmeTia.dismiss and sends no event of its own.
		ElmeTia.dismiss();
	}

	/**
	 * 发放奖励
	 */
	public static void setOnDispatchRewardsListener(final String callbackObj, final String callbackMethod) {
		KTLog.d(TAG, "enter setOnDispatchRewardsListener");

		ElmeTia.setOnDispatchRewardsListener(new ElmeTia.OnDispatchRewardsListener() {

			@Override
			public void onDispatchRewards(final ArrayList<KTRewardItem> ktRewardItems) {
				if (isPlatformUnity()) {
					KTLog.d(TAG, "enter onDispatchRewards, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
					if (callbackObj == null || callbackMethod == null) {
						KTLog.w(TAG, "enter onDispatchRewards, callback is null");
						return;
					}
					
					JSONObject jsonMsg = new JSONObject();
					try {
						// Unity gets what 2 and a params array with one {typeId, name, value}
						// object per reward item, in list order; an empty reward list yields an
						// empty array.
						jsonMsg.put("what", DidDispatchReward);

						JSONArray items = new JSONArray();
						for (KTRewardItem item : ktRewardItems) {
							JSONObject jsItem = new JSONObject();
							jsItem.put("typeId", item.getTypeId());
							jsItem.put("name", item.getName());
							jsItem.put("value", item.getValue());
							items.put(jsItem);
						}
						jsonMsg.put("params", items);
					} catch (JSONException ex) {
						KTLog.e(TAG, "onDispatchRewards failed", ex);
					}
					unitySendMessage(callbackObj, callbackMethod, jsonMsg.toString());
				}else{
					KTLog.d(TAG, "enter onDispatchRewards, C++ Platform");
					
					// The reward list is wrapped in a KryptaniumRewardItemPagination before
					// posting, so the Runnable captures one final object, which the native side
					// receives as node.
					final KryptaniumRewardItemPagination rewardPagination = new KryptaniumRewardItemPagination();
					rewardPagination.setRewards(ktRewardItems);
					Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
						@Override
						public void run() {
							// Rewards use no flag: it is false, and all data travels in the
							// pagination object.
							dispatchEvent2C4ElmeTia(DidDispatchReward, false, rewardPagination);
						}
					});
				}
				
			}
		});
	}
	
	public static void setOnRegisterWithUserNameListener(String callbackObj, String callbackMethod){
	}

	public static void setOnResetPasswordListener(String callbackObj, String callbackMethod){
	}

	public static final void shareImageToKT(String path, String description) {
		KTLog.d(TAG, "enter shareImageToKT, imagePath = " + path + "; description = " + description);

		// path and description are forwarded unchanged; this method does not check whether the
		// image file exists.
		ElmeTia.shareImageToKT(path, description);
	}

	/**
	 * 截屏并分享
	 */
	public static final void captureScreenshotAndShare() {
	}

	/**
	 * @param description
	 */
	public static final void shareScreenshotToKT(String description) {
		KTLog.d(TAG, "enter shareScreenshotToKT, description = " + description);

		// The description is forwarded unchanged to ElmeTia, which handles the screenshot itself.
		ElmeTia.shareScreenshotToKT(description);
	}

	public static final void setScreenshotRotation(float degrees) {
		KTLog.d(TAG, "enter setScreenshotRotation, degree = " + degrees);

		// The float is passed on as given, with no range applied here, so for example 90 and 450
		// both reach ElmeTia unchanged.
		ElmeTia.setScreenshotRotation(degrees);
	}

	public static void setOnAvailabilityChangedListener(final String callbackObj, final String callbackMethod) {
		KTLog.d(TAG, "enter setOnAvailabilityChangedListener");

		ElmeTia.setOnAvailabilityChangedListener(new ElmeTia.OnAvailabilityChangedListener() {

			@Override
			public void onAvailabilityChanged(final boolean enabled) {
				if (isPlatformUnity()) {
					KTLog.d(TAG, "enter onAvailabilityChanged, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
					if (callbackObj == null || callbackMethod == null) {
						KTLog.w(TAG, "enter onAvailabilityChanged, callback is null");
						return;
					}
					KTLog.d(TAG, "onAvailabilityChanged dispatch isEnabled=" + enabled);
					JSONObject jsonMsg = new JSONObject();
					try {
						// Unity gets what 4 with params.isEnabled; the native branch passes the
						// same boolean as the flag with a null node.
						jsonMsg.put("what", AvailabilityChanged);
						JSONObject params = new JSONObject();
						params.put("isEnabled",enabled);
						jsonMsg.put("params", params);
					} catch (JSONException ex) {
						KTLog.e(TAG, "onAvailabilityChanged failed", ex);
					}
					unitySendMessage(callbackObj, callbackMethod, jsonMsg.toString());
				}else{
					KTLog.d(TAG, "enter onAvailabilityChanged, C++ Platform");
					Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
						@Override
						public void run() {
							dispatchEvent2C4ElmeTia(AvailabilityChanged, enabled, null);
						}
					});
				}
			}
		});
	}

	/**
	 * @param enabled
	 */
	public static final void setNotificationEnabled(boolean enabled) {
		KTLog.d(TAG, "enter setNotificationEnabled, isEnabled = " + enabled);

		// The boolean is forwarded unchanged; this class stores no copy of it.
		ElmeTia.setNotificationEnabled(enabled);
	}
	
	/**
	 * Treats the platform as Unity when the UnityPlayer class can be loaded.
	 */
	public static void getIsPlatformUnity() {
		// This method and setOwnerActivity both write sIsPlatformUnity, and whichever runs last
		// decides where every later callback result goes.
		try {
			// Class.forName throws rather than returning null, so when it returns, UnityPlayer has
			// loaded and the flag becomes true.
			Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
			sIsPlatformUnity = c != null;
		} catch (Exception e) {
			// Any load failure, such as ClassNotFoundException, sets the flag to false, and
			// results then go to the native dispatch methods.
			sIsPlatformUnity = false;
		}
		KTLog.w(TAG, "enter getIsPlatformUnity, sIsPlatformUnity is " + sIsPlatformUnity);
	}

	/**
	 * Read in each callback, not at registration, so changing the flag after a listener is set
	 * changes where that listener's later results go.
	 */
	private static boolean isPlatformUnity() {
		KTLog.d(TAG, "enter isPlatformUnity, sIsPlatformUnity = " + sIsPlatformUnity);
		return sIsPlatformUnity;
	}

	/**
	 * Set by setOwnerActivity and compared there, by reference, with UnityPlayer.currentActivity.
	 */
	private static Activity sOwner = null;

	private static boolean sInitialized = false;

	/**
	 * Starts false, so until setOwnerActivity or getIsPlatformUnity runs, every result is sent
	 * through the native dispatch methods.
	 */
	private static boolean sIsPlatformUnity = false;

	/**
	 * Stores the owner activity; the platform counts as Unity when it is
	 * Unity's current activity.
	 * @param owner
	 */
	public static void setOwnerActivity(Activity owner) {
		KTLog.d(TAG, "enter setOwnerActivity, owner = " + owner);
		sOwner = owner;
		Object unityActivity = getUnityActivity();
		KTLog.d(TAG, "enter setOwnerActivity, unityActivity = " + unityActivity);
		// This is a reference comparison: the flag is true only if the owner is the very Activity
		// object held in UnityPlayer.currentActivity. A null owner, or a Unity field that cannot
		// be read, gives false.
		sIsPlatformUnity = (unityActivity != null) && (sOwner == unityActivity);
		KTLog.d(TAG, "enter setOwnerActivity, sIsPlatformUnity = " + sIsPlatformUnity);
	}

	/**
	 * Reads the public static field currentActivity by reflection, which is why get is passed
	 * null. Any reflection failure is swallowed, and the method falls through to return null.
	 */
	private static Object getUnityActivity() {
		try {
			Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
			if (c != null) {
				Field f = c.getField("currentActivity");
				return f.get(null);
			}
		} catch (Exception e) {
		}

		KTLog.d(TAG, "enter unityActivity, can not get the currentActivity from UnityPlayer");
		return null;
	}

	private static void unitySendMessage(String callbackObj, String callbackMethod, String messageContent) {
		KTLog.d(TAG, "enter unitySendMessage, callbackObj = " + callbackObj);
		KTLog.d(TAG, "enter unitySendMessage, callbackMethod = " + callbackMethod);
		KTLog.d(TAG, "enter unitySendMessage, messageContent = " + messageContent);
		// TextUtils.isEmpty treats null and "" alike, so this also catches empty callback names
		// that the callers' null checks let through; in that case nothing is sent.
		if (TextUtils.isEmpty(callbackObj) || TextUtils.isEmpty(callbackMethod) || TextUtils.isEmpty(messageContent)) {
			KTLog.w(TAG, "enter unitySendMessage, parameter is null");
			return;
		}
		try {
			Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
			KTLog.d(TAG, "enter unitySendMessage, c = " + c);
			if (c != null) {
				// The static UnitySendMessage(String, String, String) is found by reflection, so
				// this class has no compile-time dependency on the Unity library.
				Method m = c.getMethod("UnitySendMessage", new Class[] { String.class, String.class, String.class });
				KTLog.d(TAG, "enter unitySendMessage, m = " + m);
				// For a static method, invoke ignores its receiver argument, so passing the Class
				// object instead of an instance still works.
				m.invoke(c, new Object[] { callbackObj, callbackMethod, messageContent });
			} else {
				KTLog.w(TAG, "enter unitySendMessage, c == null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			KTLog.w(TAG, "enter unitySendMessage, can not sendMessage to Unity", e);
		}
	}

	public static final void update() {
		// Forwards to ElmeTia.update and has no logging or routing of its own.
		ElmeTia.update();
	}

	public static void showLoginView(boolean closeable,final String callbackObj, final String callbackMethod) {
		KTLog.d(TAG, "enter showLoginView, closeable = " + closeable);
		// closeable is passed to KTAccountManager unchanged; the login outcome comes back through
		// the KTLoginListener below.
		KTAccountManager.showLoginView(closeable, new KTAccountManager.KTLoginListener() {
			
			@Override
			public void onLoginResult(boolean success, final KTUser kTUser, final KTError error) {
				
				if(success){
					if(isPlatformUnity()){
						KTLog.d(TAG, "enter showLoginView, Unity Platform, callbackObj = " + callbackObj
								+ "; callbackMethod = " + callbackMethod);

						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter showLoginView, callback is null");
							return;
						}

						KTLog.d(TAG, "showLoginView dispatch paginator");

						JSONObject jsMsg = new JSONObject();
						try {
							jsMsg.put("what", LoginViewLogin);

							JSONObject params = new JSONObject();
							params.put("userId", kTUser.getUserId());
							params.put("headerUrl", kTUser.getHeaderUrl());
							params.put("nickname", kTUser.getNickname());
							params.put("gender", kTUser.getGender());
							params.put("city", kTUser.getCity());
							params.put("score", kTUser.getScore());
							params.put("rank", kTUser.getRank());
							params.put("snsUserId", kTUser.getSnsUserId());
							params.put("loginType", kTUser.getLoginType());
							params.put("gameUserId", kTUser.getGameUserId());
							jsMsg.put("params", params);

							JSONObject requestInfo = new JSONObject();
							// The login view takes no user id as input, so requestInfo.userId is
							// taken from the user who just logged in.
							requestInfo.put("userId", kTUser.getUserId());
							jsMsg.put("requestInfo", requestInfo);
						} catch (JSONException ex) {
							KTLog.e(TAG, "showLoginView failed", ex);
						}
						unitySendMessage(callbackObj, callbackMethod, jsMsg.toString());
					}else{
						KTLog.d(TAG, "enter showLoginView, C++ Platform");
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							@Override
							public void run() {
								dispatchEvent2C4KTAccountmanager(LoginViewLogin, success, kTUser, null);
							}
						});
					}
					
				}else {
					
					if (isPlatformUnity()) {
						KTLog.d(TAG, "enter showLoginView, Unity Platform, callbackObj = "
								+ callbackObj + "; callbackMethod = " + callbackMethod);

						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter LoginViewLogin, callback is null");
							return;
						}

						KTLog.d(TAG, "showLoginView dispatch paginator");

						JSONObject jsonMsg = new JSONObject();
						try {
							// The failure message carries only the error code and description;
							// there is no requestInfo, since no user is known.
							jsonMsg.put("what", Error);

							JSONObject params = new JSONObject();
							params.put("code", error.code);
							params.put("description", error.description);
							jsonMsg.put("params", params);
						} catch (JSONException ex) {
							KTLog.e(TAG, "onLoginFailed failed", ex);
						}
						unitySendMessage(callbackObj, callbackMethod, jsonMsg.toString());
					} else {
						KTLog.d(TAG, "enter LoginViewLogin, C++ Platform");
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							@Override
							public void run() {
								// Failure passes a null node along with the error, unlike
								// loginWithGameUser, which passes the echoed id.
								dispatchEvent2C4KTAccountmanager(LoginViewLogin, success, null, error);
							}
						});
					}
				}
				
				
			}
		});
	}

	public static void loginWithGameUser(String gameUserId,final String callbackObj, final String callbackMethod) {
		KTLog.d(TAG, "enter loginWithGameUser, gameUserId = " + gameUserId);
		KTAccountManager.loginWithGameUser(gameUserId, new KTAccountManager.KTGameUserLoginListener() {

			@Override
			public void onLoginResult(boolean success, final String userId, final KTUser user,final KTError error) {
				if(success){
					if(isPlatformUnity()){
						KTLog.d(TAG, "enter loginWithGameUser, Unity Platform, callbackObj = " + callbackObj
								+ "; callbackMethod = " + callbackMethod);

						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter loginWithGameUser, callback is null");
							return;
						}

						KTLog.d(TAG, "loginWithGameUser dispatch paginator");

						JSONObject jsMsg = new JSONObject();
						try {
							jsMsg.put("what", LoginWithGame);

							JSONObject params = new JSONObject();
							params.put("userId", user.getUserId());
							params.put("headerUrl", user.getHeaderUrl());
							params.put("nickname", user.getNickname());
							params.put("gender", user.getGender());
							params.put("city", user.getCity());
							params.put("score", user.getScore());
							params.put("rank", user.getRank());
							params.put("snsUserId", user.getSnsUserId());
							params.put("loginType", user.getLoginType());
							params.put("gameUserId", user.getGameUserId());
							jsMsg.put("params", params);

							JSONObject requestInfo = new JSONObject();
							requestInfo.put("gameUserId", userId);
							jsMsg.put("requestInfo", requestInfo);
						} catch (JSONException ex) {
							KTLog.e(TAG, "loginWithGameUser failed", ex);
						}
						unitySendMessage(callbackObj, callbackMethod, jsMsg.toString());
					}else{
						KTLog.d(TAG, "enter loginWithGameUser, C++ Platform");
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							@Override
							public void run() {
								// Success passes the logged-in KTUser as node, with a null error.
								dispatchEvent2C4KTAccountmanager(LoginWithGame, success, user, null);
							}
						});
					}
					
				}else{
					if (isPlatformUnity()) {
						KTLog.d(TAG, "enter loginWithGameUser, Unity Platform, callbackObj = "
								+ callbackObj + "; callbackMethod = " + callbackMethod);

						if (callbackObj == null || callbackMethod == null) {
							KTLog.w(TAG, "enter loginWithGameUser, callback is null");
							return;
						}

						KTLog.d(TAG, "loginWithGameUser dispatch paginator");

						JSONObject jsMsg = new JSONObject();
						try {
							jsMsg.put("what", Error);

							JSONObject params = new JSONObject();
							params.put("code", error.code);
							params.put("description", error.description);
							jsMsg.put("params", params);

							JSONObject requestInfo = new JSONObject();
							requestInfo.put("gameUserId", userId);
							jsMsg.put("requestInfo", requestInfo);
						} catch (JSONException ex) {
							KTLog.e(TAG, "loginWithGameUser failed", ex);
						}
						unitySendMessage(callbackObj, callbackMethod, jsMsg.toString());
					} else {
						KTLog.d(TAG, "enter loginWithGameUser, C++ Platform");
						Tools.runOnUiThread(Page.getCurrentActivity(), new Runnable() {
							@Override
							public void run() {
								// On failure the node is the echoed game user id String, passed
								// with the error.
								dispatchEvent2C4KTAccountmanager(LoginWithGame, success, userId, error);
							}
						});
					}
				}
				
				
			}
		});
	}
}
