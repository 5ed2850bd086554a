/*
 * Drives the account login screen: it picks one of three layouts, fills in the SNS login area and
 * the last saved account, then reacts to taps. A tap can check and submit email credentials, start
 * an SNS login, or open the register, phone, extra-entry and terms screens. Both login paths end
 * in notifyLoginSuccess, which runs the handler and the listener held in the shared LoginConfig.
 * The same binding-mode test in getLayoutId and onViewCreated keeps the SNS setup to the layouts
 * that have those views. Failures with code 150202 are tracked across taps in lastAccount and
 * failCount to decide when a login prompt replaces the error toast.
 */
package com.elmetia.accountui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kryptanium.plugin.KTPlugin;
import com.kryptanium.plugin.sns.KTSNS;
import com.elmetia.manager.EventCenter;
import com.elmetia.account.RegisterInfo;
import com.elmetia.account.ResultCallback;
import com.elmetia.manager.UserManager;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.SdkVersion;
import com.elmetia.login.LoginConfig;
import com.elmetia.login.LoginManager;
import com.elmetia.page.Page;
import com.elmetia.res.R;
import com.elmetia.tools.Tools;
import com.elmetia.tools.ToastUtil;
import com.elmetia.ui.LoadingDialog;
import com.elmetia.ui.LoginFlow;
import com.elmetia.ui.LoginPrompt;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.ArrayList;

/**
 * 该类负责登录界面的界面、逻辑
 */
public class LoginController extends RegisterBaseController {

	/**
	 * Account of the most recent 150202 failure that differed from the one before; the next
	 * failing account is compared with it to spot a repeat.
	 */
	private String lastAccount;
	/**该变量用于获取登录失败的次数**/
	private int failCount = 0;
	/**
	 * Supplies skip permission, login mode, step, and the success handler and listener; it is also
	 * passed to every screen this controller opens.
	 */
	private LoginConfig loginConfig;

	public LoginController(Context context, LoginConfig loginConfig) {
		super(context);
		this.loginConfig = loginConfig;
	}
	
	/**privateLoginWithSns**/
	private void loginWithSns(Context context, final String platform) {
		
		final Activity activity = (Activity) context;
		if (activity.getCurrentFocus() != null) {
		}
		

		// The platform string is captured so saveLoginPlatform stores that same value on success;
		// every branch of the callback shows exactly one toast.
		LoginFlow.loginWithSns(LoginController.this, activity, platform, new RegisterInfo() {
			@Override
			public void onResult(boolean success, int code, String errorMessage) {
				if (success) {
					ToastUtil.show(R.ResString.login_success);
					EventCenter.getInstance().notifyChanged();
					// Records which platform signed in, here the SNS name, where the email path
					// stores "email" instead.
					ChannelConfig.getInstance().saveLoginPlatform(UserManager.getInstance().getCurrentUser(), platform);
						LoginController.this.notifyLoginSuccess(activity);
					
				} else {
					// Codes 150204 and 10101 get their own strings; any other code goes through
					// ErrorMessages, with the server text passed along.
					if(code==150204){
						ToastUtil.show(activity.getString(R.ResString.password_invalid_chars));
					}else if(code==10101){
						ToastUtil.show(activity.getString(R.ResString.login_error_10101));
					}else{
						ToastUtil.show(ErrorMessages.getMessage(code, errorMessage));
					}
				}
			}
		}, loginConfig);
	}

	/**校验**/
	private boolean validateCredentials(Context context, String account, String password) {
		// The checks run as an else-if chain, so at most one toast is shown, in this order: empty
		// account, empty password, password length.
		boolean isCredentialValidated = true;
		
		Activity activity = (Activity) context;
		
		if (account == null || account.length() < 1) {
			ToastUtil.show(R.ResString.account_or_password_empty);
			isCredentialValidated = false;
		}
		
		else if (password == null || password.length() < 1) {
			ToastUtil.show(R.ResString.account_or_password_empty);
			isCredentialValidated = false;
		}
		
		else if (Tools.textLength(password) > 18 || Tools.textLength(password) < 6) {
			String toastString = String.format(activity.getString(R.ResString.password_length_range), 6, 18);
			ToastUtil.show(toastString);
			isCredentialValidated = false;
		}
		
		return isCredentialValidated;
	}
	
	/**登录成功后通知回调**/
	private void notifyLoginSuccess(Context context) {
		// The handler runs before the listener; the listener reads the current user's info, so
		// UserManager must already hold a user when this is called.
		if (loginConfig.successHandler != null) {
			loginConfig.successHandler.handle(context);
		}
		
		if (loginConfig.loginListener != null) {
			loginConfig.loginListener.onLoginResult(true, UserManager.getInstance().getCurrentUser().getInfo(), null);	
		}
	}

	/**初始化**/
	@Override
	protected void onViewCreated(Context context, View contentView) {
		super.onViewCreated(context, contentView);
		//不允许跳过时隐藏跳过按钮
		if (!loginConfig.allowSkip) {
			View skipView = contentView.findViewById(R.ResId.skip);
			if (skipView != null) {
				skipView.setVisibility(View.GONE);
			}
		}
		
		Activity activity = (Activity) context;
		
		// Mirrors getLayoutId, so this block runs only for the login_sns or login_default layout
		// and never for login_binding.
		if (!LoginManager.isBindingMode() || loginConfig.loginMode == 1) {
			// With a default SNS name, a single labelled button is set up for that platform;
			// otherwise a grid of every plugin that supports "authorize" is built.
			if (!TextUtils.isEmpty(Tools.getDefaultSnsName())) {
				ImageView icon = (ImageView) contentView.findViewById(R.ResId.sns_login_icon);
				TextView signInSns = (TextView) contentView.findViewById(R.ResId.sns_login);
				signInSns.setOnTouchListener(new TouchFeedbackListener());

				Drawable drawable = KTSNS.localizedIcon(activity, Tools.getDefaultSnsName(), "size_login", null);
				String platformName = KTSNS.localizedName(activity, Tools.getDefaultSnsName(), null);

				icon.setImageDrawable(drawable);
				signInSns.setText(String.format(Page.getCurrentActivity().getString(R.ResString.login_with_sns), platformName));
			} else {
				contentView.findViewById(R.ResId.terms_button).setVisibility(View.VISIBLE);
				int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
				boolean isLand = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
				int numColumns = isLand ? 4 : 3;
				// Region 0 asks for the "China" plugin set; any other region asks for
				// "International".
				boolean isChinaServer = SdkVersion.getRegion() == 0;
				ArrayList<KTPlugin> pluginList = KTSNS.pluginsWithActionSupported(activity, "authorize",
						isChinaServer ? "China" : "International", true);
				if (pluginList != null && !pluginList.isEmpty()) {
					GridView sgv = (GridView) contentView.findViewById(R.ResId.sns_grid);
					sgv.setSelector(new ColorDrawable(Color.TRANSPARENT));
					// Columns never exceed the plugin count, so two plugins in portrait give 2
					// columns, not 3.
					numColumns = Math.min(pluginList.size(), numColumns);
					sgv.setNumColumns(numColumns);
					Resources r = activity.getResources();
					int itemSize = r.getDimensionPixelSize(R.ResDimen.sns_icon_size);
					// Gaps scale with the icon size: a 48px icon gives 32px horizontal and 12px
					// vertical gaps in portrait, and 24px and 8px in landscape.
					int itemSpace = isLand ? itemSize / 2 : itemSize * 2 / 3;
					int vspace = isLand ? itemSize / 6 : itemSize / 4;
					sgv.setVerticalSpacing(vspace);
					ViewGroup vg = (ViewGroup) sgv.getParent();
					vg.setPadding(0, vspace, 0, vspace);
					// The width holds the columns with gaps only between them: 3 columns of 48px
					// with 32px gaps give 3*80-32 = 208px, and a single column gets 48+32 = 80px.
					int totalSize = numColumns > 1 ? numColumns * (itemSize + itemSpace) - itemSpace : itemSize
							+ itemSpace;
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(totalSize, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
					layoutParams.gravity = Gravity.CENTER;
					sgv.setLayoutParams(layoutParams);
					sgv.setAdapter(new SnsAdapter(activity, pluginList));
				} else {
					// With no plugins the whole SNS panel is hidden instead of showing an empty
					// grid.
					contentView.findViewById(R.ResId.sns_panel).setVisibility(View.GONE);
				}
			}
		}
		
		EditText account = (EditText) contentView.findViewById(R.ResId.login_account);
		if (account != null) {
			// Pre-fills the account with the last saved one; an empty saved value leaves the field
			// as the layout set it.
			String save_account = ChannelConfig.getInstance().getLastAccount();
			if(!TextUtils.isEmpty(save_account)){
				account.setText(save_account);
			}
		}
	}
	
	/**按步骤调整各控件**/
	@Override
	protected void onViewCreatedStep(Context context, View contentView, int step) {
		// Only step 1 changes anything; other step values leave the inflated views untouched.
		if (step == 1) {
			// The form fields and icons are adjusted only for the layout without a default SNS
			// platform, while the logo is set for both layouts.
			if (TextUtils.isEmpty(Tools.getDefaultSnsName())) {
				LoginManager.adjustView(context, contentView.findViewById(R.ResId.login_account), step, 0);
				LoginManager.adjustView(context, contentView.findViewById(R.ResId.login_password), step, 0);
				LoginManager.adjustView(context, contentView.findViewById(R.ResId.login_submit), step, 1);
				LoginManager.adjustView(context, contentView.findViewById(R.ResId.login_footer), step, 3);

				ImageView termsIconView = (ImageView) contentView.findViewById(R.ResId.terms_button);
				if (termsIconView != null) {
					termsIconView.setImageResource(R.ResDrawable.terms_button_image);
				}

				ImageView phoneLoginIconView = (ImageView) contentView.findViewById(R.ResId.phone_login);
				if (phoneLoginIconView != null) {
					phoneLoginIconView.setImageResource(R.ResDrawable.phone_login_image);
				}

				ImageView loginExtraIconView = (ImageView) contentView.findViewById(R.ResId.login_extra_icon);
				if (loginExtraIconView != null) {
					loginExtraIconView.setImageResource(R.ResDrawable.login_extra_image);
				}
			}

			ImageView icon = (ImageView) contentView.findViewById(R.ResId.logo);
			if (icon != null) {
				icon.setImageResource(R.ResDrawable.logo_image);
			}
		}
	}

	@Override
	protected int[] getClickableIds() {
		// Every id listed here is matched in onClick's if chain.
		return new int[] { R.ResId.sns_login, R.ResId.login_extra_button, R.ResId.register, R.ResId.login_submit, R.ResId.phone_login, R.ResId.terms_button };
	}

	@Override
	protected int getLayoutId() {
		// Binding mode shows login_binding unless loginMode is 1; that case falls through to the
		// usual choice between the SNS and default layouts.
		if (LoginManager.isBindingMode() && loginConfig.loginMode != 1) {
			return R.ResLayout.login_binding;
		} else {
			if (!TextUtils.isEmpty(Tools.getDefaultSnsName()))
				return R.ResLayout.login_sns;
			else
				return R.ResLayout.login_default;
		}
	}

	@Override
	public void enter(Context context) {
	}

	@Override
	protected int getStep() {
		return loginConfig.step;
	}
	
	/**处理点击事件**/
	@Override
	public void onClick(View view) {
		// The host context is cast to Activity and captured for the async callbacks and the
		// screens opened below.
		final Activity activity = (Activity) this.getHostContext();
		
		int id = view.getId();
		
		if (id == R.ResId.sns_login) {
			loginWithSns(activity, Tools.getDefaultSnsName());
		} else if (id == R.ResId.register) {
			// The register screen's callback acts only on success, so a finished registration ends
			// in the same success notification as a login.
			pushTo(activity, new RegisterController(activity, loginConfig, new ResultCallback(){
				
				@Override
				public void onResult(boolean success, int code, Object result) {
					if(success){
						LoginController.this.notifyLoginSuccess(activity);
					}
				}
				
			}, loginConfig.allowSkip));
		} else if (id == R.ResId.login_submit) {
			//输入校验
			View contentView = this.initContent();
			// Both fields are read from the view that initContent returns and are expected to be
			// EditTexts in the current layout.
			String account = ((EditText) contentView.findViewById(R.ResId.login_account)).getEditableText().toString();
			String password = ((EditText) contentView.findViewById(R.ResId.login_password)).getEditableText().toString();

			if (!validateCredentials(activity, account, password)) {
				return;
			}
			
			// The dialog appears only after the checks pass, and the callback dismisses it first,
			// whatever the result.
			final LoadingDialog loadingDialog = new LoadingDialog();
			loadingDialog.show();
		
			LoginFlow.loginWithEmailAndCheck(LoginController.this, activity, account, password, new RegisterInfo() {
				
				@Override
				public void onResult(boolean success, int code, String errorMessage) {
					loadingDialog.dismiss();
					if (success) {
						ToastUtil.show(R.ResString.login_success);
						// Email logins are recorded under the platform name "email".
						ChannelConfig.getInstance().saveLoginPlatform(UserManager.getInstance().getCurrentUser(), "email");
						LoginController.this.notifyLoginSuccess(activity);
					} else {
						String errorMsg=null;
						if(code==10101){
							errorMsg=activity.getString(R.ResString.login_error_10101);
						}else{
							errorMsg=ErrorMessages.getMessage(code, errorMessage);
						}
						// Only code 150202 counts as a failed attempt; failCount grows on each one
						// and resets only when the prompt appears. For failures with accounts a,
						// b, b the counts are 1, 2, 3: the first two only toast and set
						// lastAccount, and the third matches b and shows the prompt.
						if(code == 150202){
							//同一账号再次登录失败时弹出登录提示
							failCount ++;
							if(account.equals(lastAccount)){
								if(failCount>=2){
									// The prompt takes the place of the error toast for this
									// failure.
									LoginPrompt.showLoginPrompt(activity, LoginController.this, loginConfig);
									failCount=0;
								}else{
									ToastUtil.show(errorMsg);
								}
							}else{
								lastAccount=account;
								ToastUtil.show(errorMsg);
							}
							
						}else{
							ToastUtil.show(errorMsg);
						}
					}
				}
			});
		} else if (id == R.ResId.phone_login) {
			pushTo(activity, new PhoneLoginController(activity, loginConfig, loginConfig.allowSkip));
		} else if (id == R.ResId.login_extra_button) {
			pushTo(activity, new LoginEntryController(activity, loginConfig, loginConfig.allowSkip));
		} else if (id == R.ResId.terms_button) {
			// Unlike the other targets, the terms screen opens through replace rather than pushTo
			// and gets the localized terms_of_service string as its content.
			replace(activity, new TermsController(activity, activity.getString(R.ResString.terms_of_service), loginConfig));
		}
	}
	
	/**
	 * Backs the SNS grid with one cell per plugin; each cell is an icon that starts an SNS login
	 * with that plugin's name through the outer controller.
	 */
	class SnsAdapter extends BaseAdapter {
		Context context;
		ArrayList<KTPlugin> plugins;

		public SnsAdapter(Context context, ArrayList<KTPlugin> plugins) {
			super();
			this.context = context;
			this.plugins = plugins;
		}

		@Override
		public int getCount() {
			// A null list reports zero cells, so the grid stays empty.
			return plugins == null ? 0 : plugins.size();
		}

		@Override
		public Object getItem(int position) {
			return plugins == null ? null : plugins.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so cells are told apart by position only.
			return 0;
		}
		
		/**加载sns图标到界面**/
		@Override
		public View getView(int position, final View convertView, ViewGroup parent) {
			// The name is read on each bind and captured by the listener, so a recycled view logs
			// in with the plugin now at this position.
			final String name = plugins.get(position).getName(context);
			View view = convertView;
			if (view == null) {
				// Inflates only when the grid has no view to reuse; the null parent leaves layout
				// params to the GridView.
				view = ((Activity) context).getLayoutInflater().inflate(R.ResLayout.sns_grid_item, null);
			}

			ImageView icon = (ImageView) view.findViewById(R.ResId.sns_item_icon);
			// The icon and listener are set on every call, replacing whatever a reused view held.
			icon.setImageDrawable(KTSNS.localizedIcon(context, name, "medium", null));
			icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loginWithSns(context, name);
				}
			});

			return view;
		}
	}
}
