/*
 * Handles a missing or expired login for a page. checkLoggedIn asks LoginManager and, when no user
 * is logged in, runs handleTokenExpired with the chosen mode. The modes either show the expiry
 * toast and close the page, show it and push a login page flagged as token-expired, or push a
 * plain login page without a toast.
 */
package com.elmetia.page;

import com.kryptanium.util.KTLog;
import com.elmetia.login.LoginManager;
import com.elmetia.login.LoginParams;
import com.elmetia.res.R;
import com.elmetia.tools.ToastUtil;

/**
 * 页面工具类
 */
public class PageUtils{

	/**
	 * 用户token过期后返回登陆界面
	 * 
	 * @param page
	 * @param processType
	 */
	public static void handleTokenExpired(Page page, int processType){
		if (page != null){
			KTLog.v("YpPageUtils", "processUserTokenExpired " + page.getClass().getName());
			// Unknown modes and a null page do nothing.
			switch (processType)
			{
				case Page.TOKEN_EXPIRED_FINISH:
					ToastUtil.show(R.ResString.user_token_expired);
					page.goBack();
					break;
				case Page.TOKEN_EXPIRED_LOGIN:
					ToastUtil.show(R.ResString.user_token_expired);
					LoginParams params = new LoginParams();
					// Tells the login page it was opened because the token expired.
					params.tokenExpired = true;
					//弹过期提示
					page.pushPage(new LoginPage(false, params));
					break;
				case Page.TOKEN_EXPIRED_JUST_LOGIN:
					LoginParams p = new LoginParams();
					page.pushPage(new LoginPage(false, p));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 检查用户是否已登录，未登录则跳转到登录界面
	 * 
	 * @param page
	 * @return
	 */
	public static boolean ensureLoggedIn(Page page){
		// Uses the quiet mode: no toast, just a login page on top.
		return checkLoggedIn(page, Page.TOKEN_EXPIRED_JUST_LOGIN);
	}

	/**
	 * 用户在访问接口失败后判断token过期
	 * 
	 * @param page
	 * @param expiredProcessType
	 *            处理类型
	 * @return
	 */
	public static boolean checkLoggedIn(Page page, int expiredProcessType){
		// Returns true when logged in; otherwise the handling runs first and false is returned, so
		// the caller can stop its own work.
		boolean loggedIn = true;
		if (!LoginManager.isLoggedIn()){
			handleTokenExpired(page, expiredProcessType);
			loggedIn = false;
		}
		return loggedIn;
	}
}
