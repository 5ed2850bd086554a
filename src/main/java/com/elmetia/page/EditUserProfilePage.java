/*
 * Shows one of four account-editing forms on a single layout and sends the entered values through
 * SocialApi. The mode given to the constructor picks the form. onFirstDisplay runs setupMode,
 * which binds and hides all views in findViews and then reveals the fields for that mode. onClick,
 * after a logged-in check, dispatches the same mode to the matching submit method. Each submit
 * validates its inputs, toasting and returning on the first failure, then sends a request whose
 * callback either writes confirmed fields back into the user object, notifies EventCenter and goes
 * back, or toasts an error message.
 */
package com.elmetia.page;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kryptanium.notification.Notification;
import com.kryptanium.util.DateUtil;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.KeyboardUtil;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.core.ErrorMessages;
import com.elmetia.login.LoginManager;
import com.elmetia.manager.EventCenter;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserInfo;
import com.elmetia.network.SocialApi;
import com.elmetia.res.R;
import com.elmetia.task.SetEventTask;
import com.elmetia.tools.ToastUtil;
import com.elmetia.tools.Tools;

import java.util.Date;
import java.util.Observable;

public class EditUserProfilePage extends Page {

	/**
	 * Form selector read by setupMode and onClick: 0 change password, 1 nickname, 2 email, 3 set
	 * password. Any other value leaves every input hidden and makes the submit button do nothing.
	 */
	private int mode;
	private EditText firstInput;
	private EditText secondInput;
	/**
	 * Taken from UserManager when the page is built. Requests are sent with copies of it, and
	 * confirmed fields are written back into this object rather than into the copy.
	 */
	private UserInfo user;
	private TextView descView;
	private TextView submitButton;
	private View secondRow;

	public EditUserProfilePage(int mode) {
		super(true);
		this.mode = mode;
		user = UserManager.getInstance().getCurrentUser();
	}

	/**
	 * Returns false with the email hint toast for null or empty input, and false with the invalid
	 * toast when the pattern fails; otherwise true. The pattern needs a local part of letters,
	 * digits, dot, underscore or hyphen, then an @, one or more dot-terminated label groups, and a
	 * final alphanumeric group of 2 to 4 characters.
	 */
	private boolean isValidEmail(String input) {
		boolean isValid = false;
		final String EMAIL_PATTERN = "^([a-zA-Z0-9_.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$";
		if (input == null || input.length() < 1) {
			ToastUtil.show(R.ResString.email_hint);
			return isValid;
		}
		if (!input.matches(EMAIL_PATTERN)) {
			ToastUtil.show(R.ResString.email_invalid);
			return isValid;
		}
		isValid = true;
		return isValid;
	}

	/**
	 * Used for the nickname; the caller trims first, so a value of only spaces fails here.
	 */
	private boolean checkNotEmpty(String input) {
		boolean isValid = true;
		if (input == null || input.length() < 1) {
			ToastUtil.show(R.ResString.nickname_empty);
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Rejects empty input, a Tools.getLength result outside 6 to 18 inclusive, and any character
	 * other than ASCII letters, digits or underscore, toasting the reason each time. For example,
	 * lengths 5 and 19 fail while 6 and 18 pass. The activity is needed only to format the length
	 * message.
	 */
	private boolean checkPassword(String input) {
		boolean isValid = false;
		Activity activity = Page.getCurrentActivity();
		if (input == null || input.length() < 1) {
			ToastUtil.show(R.ResString.password_empty);
			return isValid;
		}
		if (Tools.getLength(input) > 18 || Tools.getLength(input) < 6) {
			String msg = String.format(activity.getString(R.ResString.password_length_format), 6, 18);
			ToastUtil.show(msg);
			return isValid;
		}
		if (!input.matches("^[a-zA-Z0-9_]+$")) {
			ToastUtil.show(R.ResString.password_invalid_chars);
			return isValid;
		}
		isValid = true;
		return isValid;
	}

	/**
	 * Reads the current bar config, changes only its title, and applies it again.
	 */
	private void showTitle(String title) {
		PageBarConfig config = getBarConfig();
		config.title = title;
		setBarConfig(config);
	}
	
//修改昵称
	private void submitNickname() {
		String nick = firstInput.getText().toString().trim();
		if (!checkNotEmpty(nick)) {
			return;
		}
		// The request carries a copy with the new name. user itself changes only after the server
		// confirms, and it takes the name the reply returns.
		final UserInfo clone = user.copy();
		clone.nickName = nick;
		SocialApi.getInstance().updateNickname(clone, new ResponseCallback() {
			@Override
			public void onResponse(ApiResponse response) {
				// Returns quietly if the page closed or the login ended while the request was in
				// flight, so nothing touches views or the user after that. Unlike the other
				// submits, this callback does not switch to the UI thread.
				if (isClosed()||!LoginManager.isLoggedIn()) {
					return;
				}
				if (response.isSuccess()) {
					UserInfo obj = (UserInfo) response.parse();
					user.nickName = obj.nickName;
					EventCenter.getInstance().notifyChanged();
					ToastUtil.show(R.ResString.profile_update_success);
					goBack();
				} else {
					KTLog.d("YpEditUserProfilePage", "setValueAndEventNickName failed, errorCode = " + response.getSubCode());
					String tag = response.getTag();
					int error = response.getSubCode();
					if (error == 150105) {
						if (TextUtils.isEmpty(response.getTag())) {
							tag = Page.getCurrentActivity().getString(R.ResString.edit_restricted);
						} else {
							Date date = new Date(Long.parseLong(response.getTag()) * 1000);
							tag = String.format(Page.getCurrentActivity().getString(R.ResString.edit_restricted_until), DateUtil.formatDate(Page.getCurrentActivity(), date));
						}
					}

					ToastUtil.show(ErrorMessages.getMessage(response));
				}
			}
		});
	}

	/**
	 * Both fields must pass checkPassword. The first field is hinted as the old password and the
	 * second as the new one, and they are passed to changePassword in that order with the user's
	 * token.
	 */
	private void submitPasswordChange() {
		final Activity activity = getCurrentActivity();
		// The keyboard is hidden only when some view in the activity holds focus.
		if (activity.getCurrentFocus() != null) {
			KeyboardUtil.hideKeyboard(firstInput);
		}
		if (!checkPassword(firstInput.getText().toString()) || !checkPassword(secondInput.getText().toString())) {
			return;
		}
		final SetEventTask setEventTask = new SetEventTask(this, new ResponseCallback() {
			@Override
			public void onResponse(final ApiResponse response) {
				if (isClosed()) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (response.isSuccess()) {
							ToastUtil.show(R.ResString.profile_update_success);
							goBack();// 自动返回
						} else {
							KTLog.d("YpEditUserProfilePage", "setValueAndEventPassword failed, errorCode = " + response.getSubCode());
							String tag = response.getTag();
							int error = response.getSubCode();
							if (error == 150105) {
								if (TextUtils.isEmpty(response.getTag())) {
									tag = activity.getString(R.ResString.edit_restricted);
								} else {
									Date date = new Date(Long.parseLong(response.getTag()) * 1000);
									tag = String.format(activity.getString(R.ResString.edit_restricted_until), DateUtil.formatDate(activity, date));
								}
							}
							if (error == 150214) {
								tag = activity.getString(R.ResString.password_error);
							}
							ToastUtil.show(ErrorMessages.getMessage(response));
						}
					}
				});
			}
		}) {
			// onComplete is overridden empty, so all handling happens in the response callback.
			@Override
			public void onComplete() {
			}
		};
		// Prefixing with "" turns the numeric app id into the String argument.
		SocialApi.getInstance().changePassword("" + AppConfig.appId, firstInput.getText().toString(), secondInput.getText().toString(), user.token, setEventTask);

	}
//修改邮箱
	private void checkAndSubmitEmail() {
		final Activity activity = getCurrentActivity();
		if (activity.getCurrentFocus() != null) {
			KeyboardUtil.hideKeyboard(firstInput);
		}

		// The email is checked first. The password field is checked only when hasPassword is 0,
		// which is also the only case where showEmailMode shows it, so a user who already has a
		// password sends a null password.
		if (!isValidEmail(firstInput.getText().toString())) {
			return;
		}

		String password = null;
		if (user.hasPassword == 0) {
			if (checkPassword(secondInput.getText().toString()))
			{
				password = secondInput.getText().toString();
			} else {
				return;
			}
		}

		// Only the copy gets the new email; user is updated from the reply on success.
		final UserInfo clone = user.copy();
		clone.email = firstInput.getText().toString();
		final SetEventTask setEventTask = new SetEventTask(this, new ResponseCallback() {
			@Override
			public void onResponse(final ApiResponse response) {
				if (isClosed()) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (response.isSuccess()) {
							UserInfo obj = (UserInfo) response.parse();
							user.email = obj.email;
							// hasPassword is copied as well, since this request may also set a
							// password.
							user.hasPassword = obj.hasPassword;
							EventCenter.getInstance().notifyChanged();
							ToastUtil.show(R.ResString.email_update_success);
							goBack();
						} else {
							KTLog.d("YpEditUserProfilePage", "setValueAndEventEmail failed, errorCode = " + response.getSubCode());
							String tag = response.getTag();
							int error = response.getSubCode();
							if (error == 150105) {
								if (TextUtils.isEmpty(response.getTag())) {
									tag = activity.getString(R.ResString.edit_restricted);
								} else {
									Date date = new Date(Long.parseLong(response.getTag()) * 1000);
									tag = String.format(activity.getString(R.ResString.edit_restricted_until), DateUtil.formatDate(activity, date));
								}
							}
							if (error == 150214) {
								tag = activity.getString(R.ResString.password_error);
							}

							ToastUtil.show(ErrorMessages.getMessage(response));
						}
					}
				});
			}
		}) {
			@Override
			public void onComplete() {
			}
		};
		SocialApi.getInstance().updateProfile("" + AppConfig.appId, clone, password, null, setEventTask);
	}

	/**
	 * Used by mode 3. Only the first field is validated, and it is sent as the password argument
	 * of updateProfile together with an unchanged copy of the user.
	 */
	private void submitPassword() {
		final Activity activity = getCurrentActivity();
		if (activity.getCurrentFocus() != null) {
			KeyboardUtil.hideKeyboard(firstInput);
		}
		if (!checkPassword(firstInput.getText().toString())) {
			return;
		}

		final UserInfo clone = user.copy();
		final SetEventTask setEventTask = new SetEventTask(this, new ResponseCallback() {
			@Override
			public void onResponse(final ApiResponse response) {
				if (isClosed()) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (response.isSuccess()) {
							UserInfo obj = (UserInfo) response.parse();
							// Only hasPassword is taken from the reply, so a later email form for
							// this user no longer asks for a password.
							user.hasPassword = obj.hasPassword;
							EventCenter.getInstance().notifyChanged();
							ToastUtil.show(R.ResString.password_set_success);
							goBack();
						} else {
							KTLog.d("YpEditUserProfilePage", "setValuePassword failed, errorCode = " + response.getSubCode());
							String tag = response.getTag();
							int error = response.getSubCode();
							// Sub-code 150105 picks the edit_restricted text, or with a non-empty
							// tag the edit_restricted_until text, where the tag is read as seconds
							// (a tag of 60 becomes a Date of 60000 ms). Sub-code 150214 picks
							// password_error.
							if (error == 150105) {
								if (TextUtils.isEmpty(response.getTag())) {
									tag = activity.getString(R.ResString.edit_restricted);
								} else {
									Date date = new Date(Long.parseLong(response.getTag()) * 1000);
									tag = String.format(activity.getString(R.ResString.edit_restricted_until), DateUtil.formatDate(activity, date));
								}
							} else if (error == 150214) {
								tag = activity.getString(R.ResString.password_error);
							}

							// A non-empty ErrorMessages text wins. Otherwise 150214 shows
							// password_error, and any other code shows tag, which for codes other
							// than 150105 is the raw response tag.
							String arg = ErrorMessages.getMessage(response);
							if (!TextUtils.isEmpty(arg)) {
								ToastUtil.show(arg);
							} else if (error == 150214) {
								ToastUtil.show(activity.getString(R.ResString.password_error));
							} else {
								ToastUtil.show(tag);
							}
						}
					}
				});
			}
		}) {
			@Override
			public void onComplete() {
			}
		};
		SocialApi.getInstance().updateProfile("" + AppConfig.appId, clone, firstInput.getText().toString(), null, setEventTask);
	}

	/**
	 * findViews must run first: it binds the fields that every show method uses and hides them
	 * all, so each mode turns on only what it needs.
	 */
	private void setupMode() {
		findViews();
		if (mode == 0) {
			showChangePasswordMode();
		} else if (mode == 1) {
			showNicknameMode();
		} else if (mode == 2) {
			showEmailMode();
		} else if (mode == 3) {
			showSetPasswordMode();
		}

	}

	@Override
	protected int getLayoutId() {
		return R.ResLayout.edit_user_profile_page;
	}

	@Override
	protected void onViewReady(View view) {

	}

	@Override
	public void onVisibilityChanged(boolean visible) {

	}

	/**
	 * The submit button is always shown; the inputs, the second row and the description start
	 * hidden.
	 */
	public void findViews() {
		firstInput = (EditText) getContainer().findViewById(R.ResId.first_input);
		secondInput = (EditText) getContainer().findViewById(R.ResId.second_input);
		submitButton = (TextView) getContainer().findViewById(R.ResId.submit_button);
		descView = (TextView) getContainer().findViewById(R.ResId.description_text);
		secondRow = getContainer().findViewById(R.ResId.second_row);
		submitButton.setVisibility(View.VISIBLE);
		secondRow.setVisibility(View.GONE);
		descView.setVisibility(View.GONE);
		firstInput.setVisibility(View.GONE);
		secondInput.setVisibility(View.GONE);
	}

	@Override
	protected void onFirstDisplay() {
		// Views are bound and the form is built here, because onViewReady does nothing.
		setupMode();
	}

	//修改邮箱
	public void showEmailMode() {
		Activity activity = Page.getCurrentActivity();
		showTitle(activity.getString(R.ResString.email_title));
		firstInput.setVisibility(View.VISIBLE);
		descView.setVisibility(View.VISIBLE);
		// The description text depends on whether Tools reports a current token.
		if (Tools.getCurrentToken() != null) {
			descView.setText(R.ResString.email_desc_with_token);
		} else {
			descView.setText(R.ResString.email_desc);
		}
		String emailHint = activity.getString(R.ResString.email_hint);
		firstInput.setHint(emailHint);
		// The password row appears only when hasPassword is 0, matching the check in
		// checkAndSubmitEmail.
		if (user.hasPassword == 0) {
			secondInput.setVisibility(View.VISIBLE);
			secondRow.setVisibility(View.VISIBLE);
			String passwordHint = activity.getString(R.ResString.password_hint);
			secondInput.setHint(passwordHint);
		}
	}

	@Override
	public int[] getClickableIds() {
		// Only the submit button is routed to onClick.
		return new int[] { R.ResId.submit_button };
	}

	public void showSetPasswordMode() {
		Activity activity = Page.getCurrentActivity();
		showTitle(activity.getString(R.ResString.set_password_title));
		firstInput.setVisibility(View.VISIBLE);
		firstInput.setHint(activity.getString(R.ResString.new_password_hint));
		// A single masked field with no description and no second row.
		firstInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
	
	// 修改昵称
	public void showNicknameMode() 
	{
		Activity activity = Page.getCurrentActivity();
		firstInput.setVisibility(View.VISIBLE);
		descView.setVisibility(View.VISIBLE);
		descView.setText(R.ResString.nickname_desc);
		showTitle(activity.getString(R.ResString.nickname_title));
		String hint = String.format(activity.getString(R.ResString.nickname_hint), 2, 30);
		firstInput.setHint(hint);
		// Prefilled with the current nickname so it can be edited in place.
		firstInput.setText(user.nickName);
	}

	//修改密码
	public void showChangePasswordMode() {
		Activity activity = Page.getCurrentActivity();
		showTitle(activity.getString(R.ResString.change_password_title));
		firstInput.setVisibility(View.VISIBLE);
		secondInput.setVisibility(View.VISIBLE);
		secondRow.setVisibility(View.VISIBLE);
		// Only the first field is set to a masked password type here; the second keeps the type
		// from the layout.
		firstInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		firstInput.setHint(activity.getString(R.ResString.old_password_hint));
		secondInput.setHint(activity.getString(R.ResString.new_password_hint));
	}

	@Override
	protected void onClosing() {
		// The keyboard is hidden before super.onClosing runs.
		KeyboardUtil.hideKeyboard(firstInput);
		super.onClosing();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.ResId.submit_button) {
			KeyboardUtil.hideKeyboard(firstInput);
			// Nothing is submitted when PageUtils.checkLoggedIn returns false.
			if (!PageUtils.checkLoggedIn(this, TOKEN_EXPIRED_FINISH)) {
				return;
			}
			switch (mode) {
			case 0:
				submitPasswordChange();
				break;
			case 1:
				submitNickname();
				break;
			case 2:
				checkAndSubmitEmail();
				break;
			case 3:
				submitPassword();
				break;
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) 
	{
		// A token-expired notification, matched by its name string, is handed to PageUtils with
		// TOKEN_EXPIRED_FINISH. Other notifications and other data are ignored.
		if (data!=null&& (data instanceof Notification))
		{
			Notification notification=(Notification)data;
			if("com.elmetia.notification.usertoken.expired".equals(notification.name)){
				PageUtils.handleTokenExpired(this, TOKEN_EXPIRED_FINISH);
			}
		}
		
	}
}
