/*
 * Runs the email registration screen: it sets the header title and hint texts, makes part of the
 * agreement text a link that loads the terms, and on submit reads, checks and sends the account
 * and password. readInputs must run before validateInput, because the account and password fields
 * pass the form values between them. On success the screen closes itself and then reports to the
 * ResultCallback given by the caller; a failure only shows a toast.
 */
package com.elmetia.accountui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.kryptanium.util.AnimationFactory;
import com.kryptanium.util.KTLog;
import com.elmetia.account.RegisterInfo;
import com.elmetia.account.ResultCallback;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.core.ErrorMessages;
import com.elmetia.login.LoginConfig;
import com.elmetia.login.LoginManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.PrivacyPolicyInfo;
import com.elmetia.network.SocialApi;
import com.elmetia.page.Page;
import com.elmetia.res.R;
import com.elmetia.tools.ToastUtil;
import com.elmetia.tools.Tools;
import com.elmetia.ui.LoadingDialog;
import com.elmetia.ui.LoginFlow;
import com.elmetia.widget.KTLinkableTextView;

/**
 * 
 * 该类负责游戏注册界面的界面、逻辑
 * 
 */
public class RegisterController extends RegisterBaseController {
	
	/**
	 * Filled by readInputs on each submit tap, then read straight away by validateInput and
	 * registerWithEmail.
	 */
	private String account;
	private String password;
	/**
	 * May be null; when set, it is called with success only after the screen has closed.
	 */
	private ResultCallback callback;
	private LoginConfig loginConfig;

	public RegisterController(Context context, LoginConfig loginConfig, ResultCallback callback, boolean isFromSNS) {
		super(context, isFromSNS);
		
		this.callback = callback;
		this.loginConfig = loginConfig;
		
	}
	
	/**校验**/
	private boolean validateInput(String account, String password) {
		// Starts false and turns true only in the last else, so any failed check returns false
		// after exactly one toast.
		boolean isCredentialValidated = false;
		Activity activity = Page.getCurrentActivity();
		
		if (account == null || account.length() < 1) {
			ToastUtil.show(R.ResString.account_empty);
		} 
		
		else if (password == null || password.length() < 1) {
			ToastUtil.show(R.ResString.password_empty);
		}
		else if(Tools.textLength(account) > 30 || Tools.textLength(account) < 2){
			ToastUtil.show(R.ResString.account_length_range);
		}
		
		else if (Tools.textLength(password) > 18 || Tools.textLength(password) < 6) {
			String toastString = String.format(activity.getString(R.ResString.password_length_range), 6, 18);
			ToastUtil.show(toastString);
		}else if(!password.matches("^[a-zA-Z0-9_]+$")){
			ToastUtil.show(R.ResString.password_invalid_chars);
		}
		else {
			isCredentialValidated = true;
		}
		
		return isCredentialValidated;
	}
	
	/**加载并展示服务条款**/
	private void showTerms(final Context context) {
		
		// Dismissed only inside the UI-thread runnable below.
		final LoadingDialog loading = new LoadingDialog();
		loading.show();

		//读取termsid
		SocialApi.getInstance().getTerms(AppConfig.termsId + "", new ResponseCallback() {

			@Override
			public void onResponse(final ApiResponse response) {
				// The dialog is dismissed and the terms page pushed only when isDestroyed()
				// returns false.
				if (!isDestroyed()) {//如果没有添加完成
					final Activity activity = (Activity) context;
					// Dismissal and navigation go through runOnUiThread because views must be
					// changed on the UI thread, whichever thread delivers the response.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loading.dismiss();

							if (response.isSuccess()) {
								// A successful response is parsed into PrivacyPolicyInfo, and its
								// content is shown in a TermsController pushed onto the navigation
								// controller.
								PrivacyPolicyInfo privacyPolicy = (PrivacyPolicyInfo) response.parse();
								TermsController c = new TermsController(context,privacyPolicy.getContent(),loginConfig);
								getNavigationController().push(context, c, AnimationFactory.create(14), AnimationFactory.create(16));
							} else {
								// A failure only logs the sub code; the dialog is already gone and
								// no toast is shown.
								KTLog.d("KTRegisterController",
										"setEvent.netUserAccountTerms failed, errorCode = "
												+ response.getSubCode());
							}
						}
					});
				}
			}
		});
	
	}

	/**读取用户输入**/
	private void readInputs() {
		// Reads from the view that initContent returns and expects both EditTexts in the register
		// layout.
		View contentView=this.initContent();
		EditText accountEdit = (EditText) contentView.findViewById(R.ResId.register_account);
		EditText passwordEdit = (EditText) contentView.findViewById(R.ResId.register_password);
		account = accountEdit.getEditableText().toString();
		password = passwordEdit.getEditableText().toString();
	}
	
	@Override
	protected void onInflated(Activity activity,View contentView) {
		Activity curr = Page.getCurrentActivity();
		RegisterBaseController.HeaderConfig config=this.getHeaderConfig();
		// The title comes from the current activity's resources and is applied through setHeader
		// after being set on the header config.
		config.title= curr.getString(R.ResString.register_title);
		
		this.setHeader(config);
	}
	/**初始化**/
	@Override
	protected void onViewCreated(Context context,View contentView) {
		super.onViewCreated(context, contentView);
		
		Activity act = (Activity) context;
		
		View view = contentView.findViewById(R.ResId.register_top_panel);
		if (view != null) {
			// The top panel in the layout shows only when there is no header, so the title area is
			// not drawn twice.
			view.setVisibility(hasHeader ? View.GONE : View.VISIBLE);
		}
		
		KTLinkableTextView textView = (KTLinkableTextView) contentView.findViewById(R.ResId.register_terms);

		final String termsAgreement = act.getString(R.ResString.terms_agreement);
		final String termsOfUseTitle = act.getString(R.ResString.terms_link);
		//设置可点击的链接文字
		textView.addLink(termsOfUseTitle);
		textView.setOnLinkClickListener(new KTLinkableTextView.OnLinkClickListener() {
			@Override
			public void onLinkClick(View view, String url) {
				if (termsOfUseTitle.equals(url)) {
					RegisterController.this.showTerms(act);
				}
			}
		});
		//创建超链接文本，在textView上显示
		textView.setLinkText(termsAgreement);
		
		Activity activity = Page.getCurrentActivity();
		
		String accountHintText = activity.getString(R.ResString.account_hint);
		String passwordHintText = activity.getString(R.ResString.password_hint);
				
		EditText accountEdit = (EditText) contentView.findViewById(R.ResId.register_account);
		EditText passwordEdit = (EditText) contentView.findViewById(R.ResId.register_password);
		passwordEdit.setHint(passwordHintText);
		accountEdit.setHint(accountHintText);
	}
	
	/**按步骤调整各控件**/
	@Override
	protected void onViewCreatedStep(Context context, View contentView, int step) {
		// Only step 1 resizes the fields and buttons and sets the logo; unlike the login screen,
		// this path expects a logo view in the register layout.
		if (step == 1) {
			LoginManager.adjustView(context, contentView.findViewById(R.ResId.register_account), step, 0);
			LoginManager.adjustView(context, contentView.findViewById(R.ResId.register_password), step, 0);
			LoginManager.adjustView(context, contentView.findViewById(R.ResId.register_submit), step, 1);
			LoginManager.adjustView(context, contentView.findViewById(R.ResId.register_back), step, 3);
			LoginManager.adjustView(context, contentView.findViewById(R.ResId.register_terms), step, 2);
			
			ImageView logoIconView = (ImageView) contentView.findViewById(R.ResId.logo);
			logoIconView.setImageResource(R.ResDrawable.logo_image);
		}
	}

	
	@Override
	protected int[] getClickableIds() {
		return new int[] { R.ResId.register_back, R.ResId.register_submit };
	}
	
	@Override
	protected int getLayoutId() {
		return R.ResLayout.register;
	}
	
	@Override
	protected int getStep() {
		return loginConfig.step;
	}
	
	/**处理点击事件**/
	@Override
	public void onClick(View view) {
		
		int id = view.getId();
		
		final Activity activity = (Activity) this.getHostContext();
		
		if (id == R.ResId.register_submit) {
			this.readInputs();

			// Inputs are read again on each tap, so edits made since the last attempt are checked.
			if (this.validateInput(account, password) == false) {
				return;
			}
			
			final LoadingDialog loading = new LoadingDialog();
			loading.show();

			LoginFlow.registerWithEmail(activity, account, password, new RegisterInfo() {
				
				@Override
				public void onResult(boolean success, int code, String errorMessage) {
					loading.dismiss();

					if (success) {
						ToastUtil.show(R.ResString.login_success);
						// The screen closes before the callback runs, so whatever the caller does
						// on success starts after this page is gone.
						RegisterController.this.close(activity, null,null);
						if(RegisterController.this.callback!=null){
							RegisterController.this.callback.onResult(true, 0, null);
						}
					} else {
						// Code 150204 shows the invalid-characters string; any other code goes
						// through ErrorMessages.
						ToastUtil.show(code == 150204 ? activity.getString(R.ResString.password_invalid_chars):ErrorMessages.getMessage(code, errorMessage));
					}
					
				}
			});
		} else if (id == R.ResId.register_back) {
			// Going back does not call the callback.
			this.goBack(activity);
		}
	}
}
