/*
 * Drives sign-in for a target that is either a Page or a RegisterBaseController. Email login and
 * registration call SocialApi, move back to the UI thread, and end in handleLoginResult, which
 * stores the user, posts the login notification and reports to the RegisterInfo callback. SNS
 * login first runs authorizeSns to get an auth id and token, then asks SocialApi to log in with
 * them. If that server login fails, it fetches the SNS profile and opens a nickname registration
 * screen that matches the target type. Each SNS and email entry point records its login type in
 * ChannelConfig before sending its request.
 */
package com.elmetia.ui;

import android.app.Activity;
import android.content.Context;

import com.kryptanium.plugin.KTPluginError;
import com.kryptanium.plugin.KTPluginExecutor;
import com.kryptanium.plugin.sns.KTSNS;
import com.kryptanium.plugin.sns.KTSNSAccount;
import com.kryptanium.plugin.sns.KTSNSUser;
import com.kryptanium.notification.Notification;
import com.kryptanium.notification.NotificationCenter;
import com.kryptanium.util.KTLog;
import com.elmetia.accountui.RegisterBaseController;
import com.elmetia.accountui.SnsRegisterController;
import com.elmetia.accountui.LoginController;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.ChannelConfig;
import com.elmetia.account.RegisterInfo;
import com.elmetia.manager.UserManager;
import com.elmetia.login.LoginCallback;
import com.elmetia.login.LoginConfig;
import com.elmetia.login.LoginState;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserInfo;
import com.elmetia.network.SocialApi;
import com.elmetia.res.R;
import com.elmetia.page.LoginPage;
import com.elmetia.page.NicknameRegisterPage;
import com.elmetia.page.Page;
import com.elmetia.sns.SnsAuthCallback;
import com.elmetia.tools.ToastUtil;

public class LoginFlow {
    /**
     * Opens the login screen in the form the target supports: a LoginPage pushed onto a Page, or a
     * LoginController that replaces the current controller. Any other target type is ignored.
     */
    public static void requireLogin(Object target) {
        if (target instanceof Page) {
            Page targetPage = (Page)target;
            LoginPage loginPage = new LoginPage(false, new LoginCallback());
            targetPage.pushPage(loginPage);
        } else if (target instanceof RegisterBaseController) {
            RegisterBaseController targetController = (RegisterBaseController)target;
            Context context = AppContext.getContext();
            targetController.replace(context, new LoginController(AppContext.getContext(), new LoginCallback()));
        }
    }

    /**
     * callback may be null, and every report to it is guarded. loginConfig is read only on the
     * controller path, when registration is needed.
     */
    public static void loginWithSns(final Object target, final Activity activity, final String snsType, final RegisterInfo callback, final LoginConfig loginConfig) {
        ChannelConfig.getInstance().setLoginType("type_sns");
    	authorizeSns(target, activity, snsType, new SnsAuthCallback() {
    		public void onAuthorized(final String snsAuthId, String accessToken) {
      		// A null access token counts as failed authorization and ends the flow with code -1
      		// before any server request is made.
      		if (accessToken == null) {
      			KTLog.d("YpLoginDeal", "sns login auth failed");
    				
      			if (callback != null) {
      				callback.onResult(false, -1, "sns login auth failed");
    			}
    			return;
      			}
            SocialApi.getInstance().loginWithSns("" + AppConfig.gameId, snsType, snsAuthId, new ResponseCallback() {
            	public void onResponse(final ApiResponse response) {
            		// Result handling is posted to the UI thread because it pushes pages and
            		// screens.
            		activity.runOnUiThread(new Runnable() {
            			public void run() {
            				if(response.isSuccess()){
            					handleLoginResult(activity, response, snsType, snsAuthId, callback);
            				}else{
            					// authorizeSns only calls onAuthorized with a non-null user id, so
            					// in practice this mainly catches a null snsType. Without both
            					// values no registration screen can be built, so the server
            					// failure is passed on with its sub-code and tag.
            					if (snsAuthId == null || snsType == null) {
            						KTLog.d("YpLoginDeal", "sns login request failed");
            						// 没有snsAuthId，不可以注册
            						if (callback != null) {
            							callback.onResult(false, response.getSubCode(), response.getTag());
            						}
            						return;
            					}

    					// Any other server failure leads to registration: the SNS profile is
    					// requested so the registration screen can be filled in.
    					KTSNS.requestUserInfo(activity, snsType, new KTPluginExecutor.Callback() {

                            @Override
                            public void onExecutionFailure(final KTPluginError error) {
                                KTLog.d("YpLoginDeal", "userSnsLogin.requestUserInfoForUser failed, errorCode = " + response.getSubCode());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    	// 获取用户信息失败，拿不到用户昵称 头像，只能显示昵称注册页面
                                        KTSNSUser userInfo = new KTSNSUser();
                                        userInfo.setUserId(snsAuthId);
                                        userInfo.setSnsType(snsType);
                                        if (target instanceof Page) {
                                            Page targetPage = (Page)target;
                                            NicknameRegisterPage registerPage = new NicknameRegisterPage(userInfo, callback);
                                            targetPage.pushPage(registerPage);
                                        } else if (target instanceof RegisterBaseController) {
                                            RegisterBaseController targetController = (RegisterBaseController)target;
                                            // loginConfig must be non-null on the controller
                                            // path because its allowSkip is read here.
                                            targetController.pushTo(activity, new SnsRegisterController(activity, userInfo, callback, loginConfig, loginConfig.allowSkip));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onExecutionSuccess(final Object result) {
                            	// 获取用户信息成功，直接显示注册页面
                                
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (target instanceof Page) {
                                            Page targetPage = (Page)target;
                                            // The cast relies on a successful requestUserInfo
                                            // returning a KTSNSUser.
                                            NicknameRegisterPage registerPage = new NicknameRegisterPage((KTSNSUser) result, callback);
                                            targetPage.pushPage(registerPage);
                                        } else if (target instanceof RegisterBaseController) {
                                            RegisterBaseController targetController = (RegisterBaseController)target;
                                            targetController.pushTo(activity, new SnsRegisterController(activity, (KTSNSUser) result, callback, loginConfig, loginConfig.allowSkip));
                                        }
                                    }
                                });
                            }
                        });
            				}
            			}
            		});
            	}
            });
    		}
    	});
    }

    /**
     * Shows a loading dialog, runs the plugin's SNS authorization, and dismisses the dialog on the
     * UI thread in both outcomes. A failure ends in a toast chosen by error code.
     * callback.onAuthorized runs only on success with a non-null user id.
     */
    public static void authorizeSns(final Object target, final Activity activity, final String snsType, final SnsAuthCallback callback) {
    	final LoadingDialog loading = new LoadingDialog();
        // For any other target type the dialog is never shown, but it is still dismissed later.
        if (target instanceof Page) {
            loading.show();
        } else if (target instanceof RegisterBaseController) {
            loading.show();
        }
        KTSNS.authorize(activity, snsType, new KTPluginExecutor.Callback() {
            // returns KTSNSAccount
            @Override
            public void onExecutionFailure(final KTPluginError error) {
                KTLog.d("YpLoginDeal", "showSnsAuthPage failed, errorCode = " + error);
                
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                    	loading.dismiss();
                        // For 11001 the toast names the SNS through its localized name. Unknown
                        // codes fall back to the same generic failure message as 11005.
                        switch (error.code) {
                            case 11001:
                                ToastUtil.show(String.format(activity.getString(R.ResString.snsAuthErrorFormat), KTSNS.localizedName(activity, snsType, null)));
                                break;
                            case 11005:
                                ToastUtil.show(R.ResString.snsAuthFailed);
                                break;
                            case 11008:
                                ToastUtil.show(R.ResString.snsAuthError11008);
                                break;
                            case 11009:
                                ToastUtil.show(R.ResString.snsAuthError11009);
                                break;
                            default:
                                ToastUtil.show(R.ResString.snsAuthFailed);
                                break;
                        }
                    }
                });

            }

            @Override
            public void onExecutionSuccess(final Object result) {
                KTLog.d("YpLoginDeal", "showSnsAuthPage Success");
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                    	loading.dismiss();
                        KTSNSAccount userInfo = (KTSNSAccount) result;
                        // A missing user id stops the flow with a toast and never calls the
                        // callback, so the caller receives no result in that case.
                        if (userInfo.getUserId() == null) {
                            ToastUtil.show(R.ResString.snsNoUserId);
                        } else {
                            callback.onAuthorized(userInfo.getUserId(), userInfo.getAccessToken());
                        }
                    }
                });
            }

        });
    }

    /**
     * On success the email is saved as the account before handleLoginResult runs, so it is stored
     * even when callback is null. Unlike the other two email methods, this one does not call
     * LoginState.save.
     */
    public static void loginWithEmail(final Activity activity, final String email, final String password, final RegisterInfo callback) {
        ChannelConfig.getInstance().setLoginType("type_email");
        SocialApi.getInstance().loginWithPassword(email, password, ""+AppConfig.gameId, new ResponseCallback() {
            public void onResponse(final ApiResponse response) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (response.isSuccess()) {
                            ChannelConfig.getInstance().saveAccount(email);
                        }
                        handleLoginResult(activity, response, null, null, callback);
                    }
                });
            }
        });
    }

    /**
     * Same request as loginWithEmail, but on success it also saves login state with the email, the
     * password and the parsed UserInfo.
     */
    public static void loginWithEmailAndCheck(final Object target, final Activity activity, final String email, final String password, final RegisterInfo callback) {
        ChannelConfig.getInstance().setLoginType("type_email");
        SocialApi.getInstance().loginWithPassword(email, password, ""+AppConfig.gameId, new ResponseCallback() {
            public void onResponse(final ApiResponse response) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (response.isSuccess()) {
                            ChannelConfig.getInstance().saveAccount(email);
                            LoginState.save(2, email, password, null, (UserInfo) response.parse());
                        } else if (response.getSubCode() == 150202) {
                        }
                        handleLoginResult(activity, response, null, null, callback);
                    }
                });
            }
        });
    }

    /**
     * A successful registration is handled like a login. The account and login state are saved,
     * and then handleLoginResult stores the user and posts the login notification.
     */
    public static void registerWithEmail(final Activity activity, final String email, final String password, final RegisterInfo callback) {
        ChannelConfig.getInstance().setLoginType("type_email");
        SocialApi.getInstance().registerUser(""+AppConfig.gameId, email, password, new ResponseCallback() {
            public void onResponse(final ApiResponse response) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (response.isSuccess()) {
                            ChannelConfig.getInstance().saveAccount(email);
                            LoginState.save(2, email, password, null, (UserInfo) response.parse());
                        }
                        handleLoginResult(activity, response, null, null, callback);
                    }
                });
            }
        });
    }

    /**
     * The parsed user's snsType is overwritten with the given value before saving, and email flows
     * pass null. On success the callback receives -1 and the response tag; on failure it receives
     * the server sub-code and tag.
     */
    public static void handleLoginResult(Activity activity, ApiResponse result, String snsType, String snsAuthId, RegisterInfo callback) {
        if (result.isSuccess()) {
            UserInfo user = (UserInfo) result.parse();
            user.snsType = snsType;
            KTLog.d("YpLoginDeal", "login success");

            UserManager.getInstance().saveUser(user);
            // The notification is posted after saveUser, so observers that read UserManager
            // already see the new user.
            NotificationCenter.post(new Notification("elmetia.notification.account.login"));
            if (callback != null) {
                callback.onResult(true, -1, result.getTag());
            }
        } else {
            KTLog.d("YpLoginDeal", "login request failed");
            if (callback != null) {
                callback.onResult(false, result.getSubCode(), result.getTag());
            }
        }
    }

    /**
     * Returns true only when a current user exists. Otherwise it pushes the login page onto the
     * given page and returns false. A null page returns false without any prompt.
     */
    public static boolean ensureLoggedIn(Page page) {
        if (page == null) return false;

        if (UserManager.getInstance().getCurrentUser() == null) {
            requireLogin(page);
            return false;
        } else {
            return true;
        }
    }

}
