/*
 * User plugin built on DownJoyWrapper, which turns the wrapper's callbacks into
 * UserWrapper.onActionResult codes. The constructor stores the activity and itself in static
 * fields and starts SDK setup on the main thread, reporting 0 or 1. Login, logout, the member
 * center and the floating icon all run on the main thread and use the shared SDK instance. Login
 * state and user id are read from DownJoyWrapper, so the payment plugin shares them.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDownJoy implements InterfaceUser {

	protected static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}

	private static Activity mAct = null;

	protected static String TAG = "UserDownJoy";

	private static InterfaceUser mAdapter = null;

	private static boolean isDebug = false;

	/**
	 * Names of the optional functions this plugin offers, read by isSupportFunction; each value is
	 * an empty string.
	 */
	private static final String SUPPORTFUNCTION_STRING = "{ \"logout\":\"\",\"enterPlatform\":\"\",\"destroy\":\"\",\"resume\":\"\",\"showToolBar\":\"\",\"hideToolBar\":\"\"}";

	public UserDownJoy(Context context) {
		mAct = (Activity) context;
		mAdapter = this;
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}

	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				DownJoyWrapper.initSDK(mAct, cpInfo);
				if(DownJoyWrapper.SDKInited()){
					UserWrapper.onActionResult(mAdapter, 0, "SDK init success");
				}else{
					UserWrapper.onActionResult(mAdapter, 1, "SDK init failed");
				}
				
			}
		});
	}

	@Override
	public void login() {
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if(!DownJoyWrapper.SDKInited()){
					UserWrapper.onActionResult(mAdapter, 1, "SDK init failed");
				}else{
					// Copies the debug flag, so the access-token request is logged only when this
					// plugin is in debug mode.
					DownJoyWrapper.setIsDebug(isDebug);
					DownJoyWrapper.userLogin(mAct, new ILoginCallback() {
	
						@Override
						public void onSuccessed(int code, String msg) {
							// Translates DownJoyWrapper's success codes: 15 stays 15, 38 becomes
							// 10, and any other code, including 0 for a verified login, becomes 2.
							if(code == 15){
								UserWrapper.onActionResult(mAdapter, 15, msg);
							}else if(code == 38){
								UserWrapper.onActionResult(mAdapter, 10, msg);
							}else{
								UserWrapper.onActionResult(mAdapter, 2, msg);
							}
						}
	
						@Override
						public void onFailed(int code, String msg) {
							// Every login failure, whatever its SDK code, becomes 5, with that
							// code placed in the message.
							UserWrapper.onActionResult(mAdapter, 5, "errorCode: " + code + ":" + msg);
						}
	
					});
				}
			}
		});
	}

	public void logout() {
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if(!DownJoyWrapper.SDKInited()){
					UserWrapper.onActionResult(mAdapter, 1, "SDK init failed");
				}else{
					// Only the two logout outcomes are overridden here, so an onError callback
					// reports no action result from this class.
					DownJoyWrapper.userLogout(mAct, new CallbackListener() {
						
						@Override
						public void onLogoutSuccess() {
							UserWrapper.onActionResult(mAdapter, 7, "logout ok");
						}
						
						@Override
						public void onLogoutError(DownjoyError downjoyError) {
							UserWrapper.onActionResult(mAdapter, 8, "logout failed");
						}
					});
				}
			}
		});

	}

	@Override
	public boolean isLogined() {
		return DownJoyWrapper.isLogined();
	}

	@Override
	public String getUserID() {
		return DownJoyWrapper.getUserId();
	}

	@Override
	public void setDebugMode(boolean debug) {
		isDebug = debug;
	}

	@Override
	public String getPluginVersion() {
		return DownJoyWrapper.getPluginVersion();
	}

	@Override
	public String getSDKVersion() {
		return DownJoyWrapper.getSDKVersion();
	}

	public void enterPlatform() {
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try {
					// Reports 9 as soon as the dialog call returns, before the user leaves the
					// dialog; switching account there clears the login flag before reporting 15.
					// Exceptions, for example when the SDK was never set up, are only printed.
					Downjoy.getInstance().openMemberCenterDialog(mAct, new CallbackListener() {
						
						@Override
						public void onMemberCenterBack() {
							super.onMemberCenterBack();
							UserWrapper.onActionResult(mAdapter, 10, "person center back");
						}
						
						@Override
						public void onSwitchAccountAndRestart() {
							super.onSwitchAccountAndRestart();
							DownJoyWrapper.setLogined(false);
							UserWrapper.onActionResult(mAdapter, 15, "switchAccount in member center");
						}
					}, DownJoyWrapper.isSwitchRestart());
					UserWrapper.onActionResult(mAdapter, 9, "enter person center");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean isSupportFunction(String functionName) {
		try {
			JSONObject funListObject = new JSONObject(SUPPORTFUNCTION_STRING);
			// isNull is also true for absent names, so only listed names return true: logout gives
			// true and login gives false.
			if (!funListObject.isNull(functionName)) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public String getPluginId() {
		return DownJoyWrapper.getPluginId();
	}

	public void resume() {
		DownJoyWrapper.resume(mAct);
	}

	public void showToolBar(int position) {
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// Shows the icon only for a logged-in user, then resumes the SDK with the current
				// activity.
				if(DownJoyWrapper.isLogined()) {
					DownJoyWrapper.downJoyInstance.showDownjoyIconAfterLogined(true);
					DownJoyWrapper.downJoyInstance.resume(mAct);
				}else {
					Log.d(String.valueOf(mAdapter), "please login before showToolBar");
				}
			}
		});
	}

	public void hideToolBar() {
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// downJoyInstance is used directly, so initSDK must have succeeded and destroy
				// must not have run.
				DownJoyWrapper.downJoyInstance.hideFloatingButton();
			}
		});
	}

	public void destroy() {
		// Releases the shared instance, which also affects the payment plugin until initSDK runs
		// again.
		DownJoyWrapper.destroy();
	}

}
