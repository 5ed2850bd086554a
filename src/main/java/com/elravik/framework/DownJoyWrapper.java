/*
 * Keeps one shared Downjoy SDK instance and the login state for the user and payment plugins, all
 * in static fields. initSDK reads the SDK settings from a string table, builds the instance once
 * and hooks its pause and resume into the activity callbacks; the other calls expect it to have
 * succeeded. userLogin opens the SDK login dialog, and a successful dialog passes the member id
 * and token to parseAuthorizationCode. That method asks the login server to verify them, and only
 * then sets the logged-in flag and reports to the stored listener. destroy releases the instance
 * so initSDK can run again.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class DownJoyWrapper {

	/**
	 * Public so UserDownJoy can show or hide the floating icon directly; null until initSDK
	 * succeeds and null again after destroy.
	 */
	public static Downjoy downJoyInstance = null;
	/**
	 * Guards initSDK so a second call does nothing; set only after every setup step has passed
	 * without an exception.
	 */
	private static boolean isInited = false;
	/**
	 * Member id from the last successful login dialog; it is kept even when the server check that
	 * follows fails.
	 */
	private static String mUserId = null;
	/**
	 * True only after the login server answers status ok; cleared by logout, by a switched account
	 * and by any login failure.
	 */
	private static boolean mLogined = false;
	/**
	 * Receives the result of the current login; parseAuthorizationCode reports to it from inside
	 * the HTTP callback.
	 */
	private static ILoginCallback mCallbackListener = null;
	/**
	 * Context of the current login, later passed to UserWrapper.getAccessToken.
	 */
	private static Context mContext = null;
	/**
	 * When set, the access-token request and the raw server response are logged.
	 */
	private static boolean mIsDebug;
	/**
	 * Seeded from DJSwitchRestart during initSDK and passed to the member center dialog by
	 * UserDownJoy.
	 */
	private static boolean mIsSwitchRestart;
	
	public static void initSDK(final Context ctx, final Hashtable<String, String> cpInfo) {

		if (!isInited) {
			try {
				String merchantId = cpInfo.get("DJMerchentId");
				String appId = cpInfo.get("DJAppId");
				String iconLocation = cpInfo.get("DJIconLocation");
				String switchRestart = cpInfo.get("DJSwitchRestart");
				// Only the exact lowercase string true turns this on; any other value leaves the
				// current setting, so a value set earlier through setSwitchRestart is not cleared.
				if("true".equals(switchRestart)){
					mIsSwitchRestart = true;
				}
				Log.d("DownJoyWrapper", String.valueOf(iconLocation));
				// With no app id the instance is never built and isInited stays false, so callers
				// see a failed init.
				if (appId==null||TextUtils.isEmpty(appId)) {
					Log.d("DownJoyWrapper", "Value of 'APP_ID' should not be empty");
					// only the keys are logged, the values hold app keys and secrets
					Log.d("DownJoyWrapper", "initParams: " + cpInfo.keySet());
				} else {
					String serverSeqNum = cpInfo.get("DJServerSeqNum");
					String appkey = cpInfo.get("DJAppKey");
					downJoyInstance = Downjoy.getInstance(ctx, merchantId, appId, serverSeqNum, appkey);
					// The icon stays hidden after login until UserDownJoy.showToolBar turns it on.
					downJoyInstance.showDownjoyIconAfterLogined(false);
					downJoyInstance.setRestartOnSwitchAccount(mIsSwitchRestart);
						// Maps the configured location name to the SDK's integer position; a
						// missing or unrecognised name falls through to the final else and gets 3.
						if("LOCATION_CENTER_HORIZONTAL_BOTTOM".equals(iconLocation)){
							downJoyInstance.setInitLocation(7);
						}else if("LOCATION_CENTER_HORIZONTAL_TOP".equals(iconLocation)){
							downJoyInstance.setInitLocation(6);
						}else if("LOCATION_LEFT_BOTTOM".equals(iconLocation)){
							downJoyInstance.setInitLocation(2);
						}else if("LOCATION_LEFT_CENTER_VERTICAL".equals(iconLocation)){
							downJoyInstance.setInitLocation(1);
						}else if("LOCATION_LEFT_TOP".equals(iconLocation)){
							downJoyInstance.setInitLocation(0);
						}else if("LOCATION_RIGHT_BOTTOM".equals(iconLocation)){
							downJoyInstance.setInitLocation(5);
						}else if("LOCATION_RIGHT_CENTER_VERTICAL".equals(iconLocation)){
							downJoyInstance.setInitLocation(4);
						}else{
							downJoyInstance.setInitLocation(3);
						}
					// Forwards only pause and resume of the host activity to the SDK and ignores
					// the other lifecycle events. onResume casts the context given to initSDK, so
					// that context must be an Activity.
					PluginWrapper.setActivityCallback(new IActivityCallback() {
						
						@Override
						public void onStop() {}
						
						@Override
						public void onRestart() {}
						
						@Override
						public void onPause() {
							if (downJoyInstance != null) {
								downJoyInstance.pause();
							}
						}
						
						@Override
						public void onNewIntent(Intent intent) {}
						
						@Override
						public void onResume() {
							if (downJoyInstance != null) {
								downJoyInstance.resume((Activity) ctx);
							}
						}
						
						@Override
						public void onDestroy() {}
						
						@Override
						public void onActivityResult(int requestCode, int resultCode, Intent data) {}
					});


					// Set last, so a throw anywhere above leaves the wrapper uninitialised.
					isInited = true;
				}
			} catch (Exception e) {
				// Any exception during setup, including a null settings table, is reported only
				// through the flag staying false.
				isInited = false;
				e.printStackTrace();
			}
		}
	}

	public static boolean SDKInited() {
		return isInited;
	}
	
	/**
	 * Any orientation other than landscape, including undefined or square, is treated as portrait,
	 * so the result is true only for landscape.
	 */
	public static boolean isLandscape(Context ctx) {
		final int PORTRAIT = 1;
		final int LANDSCAPE = 2;

		Configuration config = ctx.getResources().getConfiguration();
		int orientation = config.orientation;

		if (orientation != LANDSCAPE) {
			orientation = PORTRAIT;
		}

		return (orientation == LANDSCAPE) ? true : false;
	}

	public static String getSDKVersion() {
		return "3.0.4";
	}
	
	public static void setIsDebug(boolean isDebug) {
		mIsDebug = isDebug;
	}
	
	public static String getPluginVersion() {
		return "2.0.6";
	}
	
	public static boolean isSwitchRestart(){
		return mIsSwitchRestart;
	}
	
	public static void setSwitchRestart(boolean isSwitchRestart) {
		mIsSwitchRestart = isSwitchRestart;
	}

	/**
	 * The context and listener go into static fields, so a second login started before the first
	 * ends takes over the first one's callbacks. downJoyInstance is used directly, so initSDK must
	 * have succeeded.
	 */
	public static void userLogin(final Context ctx, final ILoginCallback listener) {

		mContext = ctx;
		mCallbackListener = listener;

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The dialog's callbacks run later. The failure paths report through the stored
				// listener, while the switch-account and member-center paths use the listener
				// passed to this call, and the two differ if another login has started since.
				downJoyInstance.openLoginDialog(mContext, new CallbackListener() {

					@Override
					public void onLoginSuccess(Bundle bundle) {
						// A successful dialog is not yet a login: mLogined keeps its old value
						// until the server confirms the token.
						mUserId = bundle.getString("dj_mid");
						String token = bundle.getString("dj_token");
						parseAuthorizationCode(token, mUserId);
					}

					@Override
					public void onLoginError(DownjoyError error) {
						mCallbackListener.onFailed(error.getMErrorCode(), error.getMErrorMessage());
						mLogined = false;
					}

					@Override
					public void onError(Error error) {
						mCallbackListener.onFailed(0, error.getMessage());
						mLogined = false;
					}
					
					@Override
					public void onSwitchAccountAndRestart() {
						// Reported as success codes 15 and 38; UserDownJoy maps them to its own
						// result codes, and IAPOnlineDownJoy treats them as a payment login that
						// failed.
						super.onSwitchAccountAndRestart();
						mLogined = false;
						listener.onSuccessed(15, "switch account success");
					}
					
					@Override
					public void onMemberCenterBack() {
						super.onMemberCenterBack();
						listener.onSuccessed(38, "person center back");
					}
				});
			}
		});

	}
	
	/**
	 * Only a successful logout clears mLogined; errors are passed through to the caller's listener
	 * unchanged.
	 */
	public static void userLogout(final Context ctx, final CallbackListener listener) {

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				downJoyInstance.logout(ctx, new CallbackListener() {
					
					@Override
					public void onLogoutSuccess() {
						listener.onLogoutSuccess();
						mLogined = false;
					}
					
					@Override
					public void onLogoutError(DownjoyError error) {
						listener.onLogoutError(error);
					}
					
					@Override
					public void onError(Error error) {
						listener.onError(error);
					}
				});
			}
		});

	}
	

	public static boolean isLogined() {
		return mLogined;
	}
	
	/**
	 * Lets UserDownJoy clear the flag when the account is switched from the member center.
	 */
	public static void setLogined(boolean isLogined) {
		mLogined = isLogined;
	}

	public static String getPluginId() {
		return "000003";
	}

	public static String getUserId() {
		return mUserId;
	}

	/**
	 * Sends the member id and token from the login dialog to UserWrapper.getAccessToken, together
	 * with the API key, the secret and the login server address from Wrapper.getDeveloperInfo. It
	 * relies on mContext and mCallbackListener having been set by userLogin.
	 */
	public static void parseAuthorizationCode(String token, String mid) {

		// request params
		final Hashtable<String, String> getAccessTokenParams = new Hashtable<String, String>();
		getAccessTokenParams.put("channel", "downjoy");
		getAccessTokenParams.put("server_url", Wrapper.getDeveloperInfo().get("oauthLoginServer"));
		getAccessTokenParams.put("mid", mid);
		getAccessTokenParams.put("token", token);
		getAccessTokenParams.put("uapi_key", Wrapper.getDeveloperInfo().get("uApiKey"));
		getAccessTokenParams.put("uapi_secret", Wrapper.getDeveloperInfo().get("uApiSecret"));
		if (mIsDebug) {
			// credentials are left out of the log
			Hashtable<String, String> logParams = new Hashtable<String, String>(getAccessTokenParams);
			logParams.remove("uapi_secret");
			logParams.remove("token");
			Log.d("DownJoyWrapper", "getAccessTokenParams:" + logParams.toString());
		}
		UserWrapper.getAccessToken(mContext, getAccessTokenParams, new SdkHttpListener() {

			@Override
			public void onResponse(String response) {
				if (mIsDebug) {
					Log.d("DownJoyWrapper", "getAccessTokenParams: " + response);
				}
				try {
					JSONObject jsonObj = new JSONObject(response);
					final String status = jsonObj.getString("status");
					// Only status ok counts as a login, and success reports code 0 with the
					// optional ext field as its message, or an empty string.
					if (status != null && status.equals("ok")) {
						mLogined = true;
						String ext = jsonObj.optString("ext");
						if (ext == null) {
							ext = "";
						}
						mCallbackListener.onSuccessed(0, ext);
					} else {
						mCallbackListener.onFailed(0, "fail");
						mLogined = false;
					}
				} catch (JSONException e) {
					// A body that is not JSON or has no status field is reported as a failure
					// carrying the parse message.
					mCallbackListener.onFailed(0, e.getMessage());
					mLogined = false;
				}
			}

			@Override
			public void onError() {
				// Any transport failure is reported with the message timeout.
				mCallbackListener.onFailed(0, "timeout");
				mLogined = false;
			}

		});

	}
	
	public static void resume(Activity act) {
		// The null check lets resume and pause run before initSDK or after destroy without effect.
		if (downJoyInstance != null) {
			downJoyInstance.resume(act);
		}
	}
	
	public static void pause() {
		if (downJoyInstance != null) {
			downJoyInstance.pause();
		}
	}
	
	/**
	 * With the reference cleared, later resume and pause calls do nothing, and the next initSDK
	 * builds a new instance.
	 */
	public static void destroy() {
		if(downJoyInstance != null) {
			downJoyInstance.destroy();
			downJoyInstance = null;
			isInited = false;
		}
	}

}
