/*
 * Shows a nickname form for a user who signed in through a social network and registers that user
 * by binding the social account. onViewCreated fills in the nickname from the social profile, and
 * onClick checks the entered nickname before calling bindSns. On success the response goes to
 * LoginFlow and a first-login flag is stored. The social avatar is then loaded and sent with city
 * and gender through updateProfile, and the screen closes; a failure shows an error toast. Server
 * callbacks are moved to the UI thread through the host Activity, and the bind result is dropped
 * once the controller is destroyed.
 */
package com.elmetia.accountui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.kryptanium.plugin.sns.KTSNSUser;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.bitmap.BitmapUtil;
import com.elmetia.manager.EventCenter;
import com.elmetia.account.RegisterInfo;
import com.elmetia.manager.UserManager;
import com.elmetia.network.SocialApi;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.ui.LoginFlow;
import com.elmetia.login.LoginConfig;
import com.elmetia.login.LoginManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserInfo;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.task.SetEventTask;
import com.elmetia.tools.AvatarLoader;
import com.elmetia.tools.Tools;
import com.elmetia.tools.ToastUtil;
import com.elmetia.page.Page;

public class SnsRegisterController extends RegisterBaseController 
{
	/**
	 * Social profile that supplies the nickname, avatar URL, city, gender, user id and network
	 * type.
	 */
	private KTSNSUser snsUser;
	/**
	 * Passed to LoginFlow.handleLoginResult after a successful bind.
	 */
	private RegisterInfo listener;
	LoginConfig loginConfig;
	
	public SnsRegisterController(Context context,KTSNSUser user, RegisterInfo listener,LoginConfig loginConfig,boolean hasHeader) 
	{
		super(context,hasHeader);
		snsUser = user;
		this.listener = listener;
		this.loginConfig = loginConfig;
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: null or empty
	 * text, then a length outside 2..30 as measured by Tools.getTextLength, then the characters.
	 */
	private boolean isValidNickname(String nickname) 
	{
		Activity activity = Page.getCurrentActivity();
		if(nickname == null || nickname.length() < 1)
		{
			ToastUtil.show(com.elmetia.res.R.ResString.nickname_empty);
			return false;
		}
		else if(Tools.getTextLength(nickname) > 30 || Tools.getTextLength(nickname) < 2)
		{
			ToastUtil.show(com.elmetia.res.R.ResString.nickname_length_invalid);
			return false;
		}
		else {
			// only digits, latin letters and CJK ideographs are allowed
			for(int i = 0;i < nickname.length();i++)
			{
				// Allowed code points are 48-57, 65-90, 97-122, 13312-19893 and 19968-40891; for
				// example 'A' (65) passes and '_' (95) fails. Anything above 40891, including
				// either half of a surrogate pair, is rejected.
				int code = nickname.codePointAt(i);
				if(code < 48 || (code > 57 && code < 65) || (code > 90 && code < 97) || (code > 122 && code < 13312)
						||(code > 19893 && code < 19968) || (code > 40891)){
					ToastUtil.show(com.elmetia.res.R.ResString.nickname_invalid_chars);
					return false;
				}

			}
			return true;
		}
	}
	
	@Override
	protected void onViewCreated(Context context,View contentView)
	{
		super.onViewCreated(context,contentView);
		//set header visiblity
		View header = contentView.findViewById(com.elmetia.res.R.ResId.header_area);
		// The layout must contain header_area; when hasHeader is false it is hidden with GONE
		// rather than removed.
		header.setVisibility(hasHeader ? View.VISIBLE : View.GONE);
		EditText nickName = (EditText) contentView.findViewById(com.elmetia.res.R.ResId.nickname_input);
		Activity activity = Page.getCurrentActivity();
		
		// A non-empty social nickname fills the field; otherwise the hint is formatted with the
		// same 2 and 30 limits the validator uses.
		if (snsUser.getNickname() != null&&!"".equals(snsUser.getNickname())) 
		{
			nickName.setText(snsUser.getNickname());
		}else{
			nickName.setHint(String.format(activity.getString(com.elmetia.res.R.ResString.nickname_hint),2,30));
		}
		
	}

	@Override
	protected void onViewCreatedStep(Context context,View contentView, int step) 
	{
		// Only step 1 moves views through LoginManager.adjustView, giving them indexes 0, 1 and 2,
		// and sets the default avatar.
		if (step == 1) 
		{
			LoginManager.adjustView(context,contentView.findViewById(com.elmetia.res.R.ResId.nickname_input), step, 0);
			LoginManager.adjustView(context,contentView.findViewById(com.elmetia.res.R.ResId.register_button), step, 1);
			
			//set default avatar
			ImageView avatar = (ImageView) contentView.findViewById(com.elmetia.res.R.ResId.avatar_image);
			avatar.setImageResource(com.elmetia.res.R.ResDrawable.default_avatar);
			// When a theme name is set, the avatar is centred horizontally, with new wrap-content
			// FrameLayout params if it has none; the cast expects FrameLayout params on the
			// avatar.
			if (!TextUtils.isEmpty(Tools.getThemeName())) 
			{
				FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) avatar.getLayoutParams();
				if (layoutParams == null) 
				{
					layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				}
				layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
				avatar.setLayoutParams(layoutParams);
			}

			LoginManager.adjustView(context, contentView.findViewById(com.elmetia.res.R.ResId.register_bottom_view), step, 2);
		}
	}

	@Override
	protected int[] getClickableIds() {
		return new int[]{com.elmetia.res.R.ResId.register_button};
	}

	@Override
	protected int getLayoutId() {
		return com.elmetia.res.R.ResLayout.sns_register_layout;
	}

	@Override
	public void enter(Context context) {
		
	}
	
	@Override
	protected int getStep() {
		// Read from loginConfig, so loginConfig must be non-null by the time onViewCreated runs.
		return loginConfig.step;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == com.elmetia.res.R.ResId.register_button) 
		{
			//sign up button 
			final Activity activity = (Activity) getHostContext();
			EditText nickName = (EditText) getContentView().findViewById(com.elmetia.res.R.ResId.nickname_input);
			String enteredNickname = nickName.getText().toString();

			//check nickname validity
			if (isValidNickname(enteredNickname)) 
			{
				KTLog.d("Register","id="+AppConfig.appId+" nickName="+enteredNickname+" userId="+snsUser.getUserId()+" snstype="+snsUser.getSnsType());
				// appId is turned into a String by concatenation; the result is handled on the UI
				// thread through runOnUiThread.
				SocialApi.getInstance().bindSns(AppConfig.appId+"", enteredNickname, snsUser.getUserId(),snsUser.getSnsType(), new ResponseCallback() 
				{

					@Override
					public void onResponse(final ApiResponse response) 
					{
						// Drops the result completely if the controller was destroyed while the
						// request was pending.
						if(SnsRegisterController.this.isDestroyed()){
							//中断通知
							return;
						}
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() 
							{
								if (response.isSuccess()) 
								{
									// Records the login type, then copies city and gender from the
									// social profile onto the parsed user so that updateProfile
									// sends them.
									ChannelConfig.getInstance().setLoginType("type_sns");
									UserInfo userInfo = (UserInfo)response.parse();
									userInfo.city = snsUser.getCity();
									userInfo.gender = snsUser.getGender();
							
									AvatarLoader avatarLoader = new AvatarLoader();
									String avatarUrl = snsUser.getAvatarUrl();
									// The login result is handled first, and then a per-user flag
									// keyed by userId is stored as "1".
									LoginFlow.handleLoginResult(Page.getCurrentActivity(), response,snsUser.getSnsType(),snsUser.getUserId(), listener);
									//存一个值
									
									com.kryptanium.util.PreferenceUtil.putString(Page.getCurrentActivity(),"rms_community_datacache_type", "rms_community_datacache_name_change_isfrist_login"+userInfo.userId, "1");
									
									avatarLoader.load(avatarUrl, new com.kryptanium.util.bitmap.BitmapCallback() {
										
										// A failed avatar load skips the profile update, so city
										// and gender are not sent either.
										@Override
										public void onFailed() {
										}
										
										@Override
										public void onLoaded(Bitmap bitmap) {
											byte[] avatar = null;
											if (bitmap != null) 
											{
												// The bitmap is compressed to JPEG at quality 60; a
												// null bitmap leaves avatar null.
												avatar = BitmapUtil.bitmapToJpeg(bitmap, 60);
											}
											//set avatar 
											SetEventTask task = new SetEventTask(SnsRegisterController.this,new ResponseCallback() {

												@Override
												public void onResponse(final ApiResponse response) 
												{
													activity.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															if (response.isSuccess()) 
															{
																UserInfo user = (UserInfo)response.parse();
																UserInfo currentUser = UserManager.getInstance().getCurrentUser();
																// Copies only avatar URL, city and gender onto the
																// cached current user and notifies listeners;
																// nothing happens if either user is null.
																if(user!=null&&currentUser!=null){
																currentUser.avatarUrl = user.avatarUrl;
																currentUser.city = user.city;
																currentUser.gender = user.gender;
																UserManager.getInstance().setCurrentUser(currentUser);
																EventCenter.getInstance().notifyChanged();
																}
															}else{
																KTLog.d("KTSNSRegisterController", "setValueAndEventNickName.netUserAccountModifyprofile failed, errorCode = "+response.getSubCode());
															}
														}
													});
													
												}
											}){
												// Empty override, so a cancelled task reports
												// nothing.
												@Override
												public void onCancelled(){
												}
											}; 
											// Sends the enriched userInfo and the avatar bytes,
											// with null as the third argument and the task as the
											// callback.
											SocialApi.getInstance().updateProfile(AppConfig.appId+"",userInfo,null, avatar, task);
										}
									});
									// Closes the screen without animations once load has returned,
									// outside the avatar callbacks.
									close(activity, null, null);
								}else{
									// A failed bind keeps the screen open and shows the message
									// ErrorMessages gives for the response.
									KTLog.d("KTSNSRegisterController", "setValueAndEventNickName.netUserRegisterBySNS failed, errorCode = "+response.getSubCode());
									ToastUtil.show(ErrorMessages.getMessage(response));
								}
							}
						});
					}
				});
			}
		}
	}
}
