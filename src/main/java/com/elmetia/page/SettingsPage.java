/*
 * Shows the signed-in user's settings and sends edits of avatar, gender and other fields to the
 * server. The page registers with EventCenter when built and unregisters on closing. fillSettings
 * draws every row from UserManager's current user: first from onViewReady with a server avatar
 * load, later from onDataChanged with an avatar bitmap taken from the event. Avatar and gender
 * edits go through SocialApi.updateProfile wrapped in a SetEventTask. Its callback returns to the
 * UI thread, updates the stored user, then posts to or notifies EventCenter. Clicks open other
 * pages, a photo picker, a gender chooser or the privacy text, and a token-expired notification is
 * handed to PageUtils.
 */
package com.elmetia.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kryptanium.notification.Notification;
import com.kryptanium.util.DateUtil;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.bitmap.BitmapCallback;
import com.kryptanium.util.bitmap.BitmapUtil;
import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.activity.PhotoCallback;
import com.elmetia.activity.PhotoCallbackHolder;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.SessionManager;
import com.elmetia.manager.CallbackEvent;
import com.elmetia.manager.EventCenter;
import com.elmetia.manager.ImageCache;
import com.elmetia.manager.UserManager;
import com.elmetia.login.LoginManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.PrivacyPolicyInfo;
import com.elmetia.model.UserInfo;
import com.elmetia.network.SocialApi;
import com.elmetia.open.KryptaniumFeatureManager;
import com.elmetia.res.R;
import com.elmetia.tabs.AvatarTab;
import com.elmetia.tabs.TabManager;
import com.elmetia.task.SetEventTask;
import com.elmetia.tools.ChooserDialog;
import com.elmetia.tools.ImageLoader;
import com.elmetia.tools.ToastUtil;
import com.elmetia.tools.Tools;
import com.elmetia.ui.AccountPrompt;
import com.elmetia.ui.LoginFlow;

import java.util.Date;
import java.util.HashMap;
import java.util.Observable;

public class SettingsPage extends Page implements CompoundButton.OnCheckedChangeListener, EventCenter.DataObserver {

    /**
     * Holds the root view from the first fillSettings call. onDataChanged redraws into it, so
     * onViewReady must have set it before any event is handled.
     */
    private View pageView;

    public SettingsPage(boolean nestedPage) {
        super(nestedPage);
        // Registering in the constructor lets events reach the page from creation until onClosing
        // unregisters it.
        EventCenter.getInstance().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.ResLayout.settings;
    }

    @Override
    protected void onAttached(Activity activity, View container) {
        PageBarConfig config = getBarConfig();
        config.title = activity.getString(R.ResString.settings_title);
        setBarConfig(config);
    }

    @Override
    protected void onPreInit() {

    }

    @Override
    protected void onViewReady(final View rootView) {
        // A page closed before its view is ready skips filling, so no rows are drawn and pageView
        // stays null.
        if (isClosed()) {
            return;
        }
        fillSettings(rootView, true, null);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public boolean onDataChanged(CallbackEvent e) {
        HashMap<String, Object> extras = null;
        if (e != null) {
            // The event data is cast to a map without a check. For the avatar event posted from
            // onClick, it holds the chosen bitmap under "avatar". A null event redraws with no
            // extras.
            extras = (HashMap<String, Object>) e.data;
        }
        // Passing false keeps the current avatar image unless the extras carry a new bitmap. The
        // method returns false in every case.
        fillSettings(pageView, false, extras);
        return false;
    }

    @Override
    protected void onFirstDisplay() {

    }

    @Override
    public int[] getClickableIds() {
        // The extra row is clickable only under the same feature check that makes its container
        // visible in fillSettings.
        if (KryptaniumFeatureManager.hasFeature(65536L)) {
            return new int[] { R.ResId.settings_profile_row,
                                R.ResId.settings_account_row,
                                R.ResId.settings_avatar_row,
                                R.ResId.settings_status_row,
                                R.ResId.settings_email_row,
                                R.ResId.settings_nickname_row,
                                R.ResId.settings_privacy_row,
                                R.ResId.settings_gender_row,
                                R.ResId.settings_extra_row
            };
        } else {
            return new int[] { R.ResId.settings_profile_row,
                                R.ResId.settings_account_row,
                                R.ResId.settings_avatar_row,
                                R.ResId.settings_status_row,
                                R.ResId.settings_email_row,
                                R.ResId.settings_nickname_row,
                                R.ResId.settings_privacy_row,
                                R.ResId.settings_gender_row
            };
        }
    }

    @Override
    public void onDisplayed() {
        super.onDisplayed();
        UserManager.getInstance().bindPage(this);
        // Any event EventCenter holds for this page is replayed through onDataChanged, so the rows
        // are redrawn from it each time the page is displayed.
        CallbackEvent e = EventCenter.getInstance().getEvent(SettingsPage.this);
        if (e != null) {
            onDataChanged(e);
        }
    }

    @Override
    protected void onClosing() {
        super.onClosing();
        // This flag is set on every close, before unregistering.
        UserProfilePage.hasLoggedInProfile = true;
        try {
            // A failure to unregister is only logged, so closing still completes.
            EventCenter.getInstance().unregister(this);
        } catch (Exception e) {
            KTLog.e("YpSettingsPage", "onPageClosed failed", e);
        }
    }

    private void fillSettings(final View rootView, boolean loadImageFromServer, HashMap<String, Object> extras) {

        // Only the first call stores the view; later calls from onDataChanged pass that same view
        // back in.
        if (pageView == null) {
            pageView = rootView;
        }
        View containerNickname = rootView.findViewById(R.ResId.settings_nickname_row);

        View containerMyCustomService = rootView.findViewById(R.ResId.settings_extra_container);
        if (containerMyCustomService != null) {
            final boolean isThereMyCustomService = KryptaniumFeatureManager.hasFeature(65536L);
            containerMyCustomService.setVisibility(isThereMyCustomService ? View.VISIBLE : View.GONE);
        }

        // This method requires UserManager to hold a current user, because its fields are read
        // below without a null check.
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();

        View bioRow = rootView.findViewById(R.ResId.settings_bio_row);
        if(bioRow != null){
            // The bio row is shown only when the bio is non-empty.
            boolean hasBio = !TextUtils.isEmpty(userInfo.bio);
            bioRow.setVisibility(hasBio ? View.VISIBLE: View.GONE);

            if (hasBio) {
                TextView bio = (TextView) rootView.findViewById(R.ResId.settings_bio_text);
                if (bio != null) {
                    bio.setText(userInfo.bio);
                }
            }
        }

        final Activity activity = getCurrentActivity();

        TextView nickname = (TextView) rootView.findViewById(R.ResId.settings_nickname_text);
        nickname.setText(userInfo.nickName);

        TextView gender = (TextView) rootView.findViewById(R.ResId.settings_gender_text);
        // Gender 1 shows male, 2 shows female, and any other value shows not set. These are the
        // same codes that updateGender sends.
        if (userInfo.gender == 1) {
            gender.setText(activity.getString(R.ResString.gender_male));
        } else if (userInfo.gender == 2) {
            gender.setText(activity.getString(R.ResString.gender_female));
        } else {
            gender.setText(activity.getString(R.ResString.not_set));
        }

        TextView statusText = (TextView) rootView.findViewById(R.ResId.settings_status_text);
        // hasStatus counts any status above 0 as set.
        if (hasStatus()) {
            statusText.setText(activity.getResources().getString(R.ResString.status_set));
        } else {
            statusText.setText(activity.getResources().getString(R.ResString.not_set));
        }

        TextView tvEmail = (TextView) rootView.findViewById(R.ResId.settings_email_text);
        LinearLayout containerEmail = (LinearLayout) rootView.findViewById(R.ResId.settings_email_container);
        // With an email bound, the arrow and input container are hidden, the address is shown and
        // the button offers a change. Without one, both are shown and the button offers a change
        // only when Tools reports a pending email; otherwise it offers bind.
        if (hasEmail()) {
            View emailArrow = rootView.findViewById(R.ResId.settings_email_arrow);
            emailArrow.setVisibility(View.GONE);
            tvEmail.setText(userInfo.email);
            containerEmail.setVisibility(View.GONE);
            final TextView tvButtonMailBind = (TextView) rootView.findViewById(R.ResId.settings_email_button);
            tvButtonMailBind.setText(activity.getResources().getString(R.ResString.email_change));
        } else {
            View emailArrow = rootView.findViewById(R.ResId.settings_email_arrow);
            emailArrow.setVisibility(View.VISIBLE);
            containerEmail.setVisibility(View.VISIBLE);
            tvEmail.setText(activity.getResources().getString(R.ResString.email_not_bound));
            final TextView tvButtonMailBind = (TextView) rootView.findViewById(R.ResId.settings_email_button);
            if (Tools.getPendingEmail() != null) {
                tvButtonMailBind.setText(activity.getResources().getString(R.ResString.email_change));
            } else {
                tvButtonMailBind.setText(activity.getResources().getString(R.ResString.email_bind));
            }

        }

        final ImageView avatar = (ImageView) rootView.findViewById(R.ResId.settings_avatar_image);

        // true comes from onViewReady: the default image is shown first, then a 60 by 60 resized
        // URL loads in the background. Its callback ignores a null bitmap or a closed page. false
        // comes from onDataChanged and only swaps in a bitmap passed in the extras.
        if (loadImageFromServer) {
            avatar.setImageResource(R.ResDrawable.default_avatar);
            if (!TextUtils.isEmpty(userInfo.avatarUrl)) {
                ImageCache.getAvatarLoader().load(ImageLoader.resizeUrl(userInfo.avatarUrl, 60, 60), new BitmapCallback() {
                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        if (bitmap != null && !isClosed()) {
                            avatar.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        } else {
            if (extras != null) {
                Object obj = extras.get("avatar");
                if (obj != null) {
                    avatar.setImageBitmap((Bitmap)obj);
                }
            }
        }

        CheckBox rememberToggle = (CheckBox) rootView.findViewById(R.ResId.settings_remember_checkbox);
        // The listener is attached before setChecked, so setChecked calls onCheckedChanged
        // whenever it changes the box. When the user is logged in, that saves the account again.
        rememberToggle.setOnCheckedChangeListener(this);

        UserInfo myAccount = LoginManager.getAccount();
        if (myAccount != null) {
            rememberToggle.setChecked(myAccount.remember);
        }

        View statusRow = rootView.findViewById(R.ResId.settings_status_row);

        // For a guest, the nickname and bio rows are hidden, and the status row shows only when an
        // email is bound.
        if (LoginManager.isGuest()) {
            containerNickname.setVisibility(View.GONE);
            if (bioRow != null) {
                bioRow.setVisibility(View.GONE);
            }
            statusRow.setVisibility(hasEmail() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Both helpers read the current user afresh on each call, so they see values stored by the
     * edit callbacks.
     */
    private boolean hasEmail() {
        return !TextUtils.isEmpty(UserManager.getInstance().getCurrentUser().email);
    }

    private boolean hasStatus() {
        return UserManager.getInstance().getCurrentUser().status > 0;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // Only the remember box is handled, and only when logged in. The account from LoginManager
        // is changed in place and then saved.
        if (v.getId() == R.ResId.settings_remember_checkbox) {
            if (LoginManager.isLoggedIn()) {
                UserInfo userInfo = LoginManager.getAccount();
                userInfo.remember = isChecked;
                LoginManager.saveAccount(AppContext.getContext(), userInfo);
            }
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        final Activity activity = getCurrentActivity();
        // The account is read once per click and captured by the photo callback below.
        final UserInfo current = LoginManager.getAccount();
        if (id == R.ResId.settings_avatar_row) {
            Intent intent = new Intent();
            intent.setClass(activity, GetPhotoActivity.class);
            intent.putExtra("need_crop", true);

            // The callback goes into a static holder before GetPhotoActivity is started with
            // need_crop set to true.
            PhotoCallbackHolder.callback = new PhotoCallback() {
                @Override
                public void onPhotoSelected(Bitmap bm, String path) {
                    // A null bitmap means nothing is uploaded.
                    if (bm == null) {
                        return;
                    }

                    // The upload is built from a copy of the account read at click time, with the
                    // picked image encoded as JPEG.
                    UserInfo userInfo = current.copy();
                    SetEventTask setEventTask = new SetEventTask(SettingsPage.this, new ResponseCallback() {
                        @Override
                        public void onResponse(final ApiResponse response) {
                            // This check runs before posting, so a reply for a closed page changes
                            // nothing.
                            if (isClosed()) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (response.isSuccess()) {
                                        UserInfo modifiedUserInfo = (UserInfo) response.parse();
                                        UserInfo user = UserManager.getInstance().getCurrentUser();
                                        // Only the avatar URL is taken from the reply; the rest of
                                        // the stored user is kept.
                                        user.avatarUrl = modifiedUserInfo.avatarUrl;

                                        UserManager.getInstance().setCurrentUser(user);

                                        CallbackEvent e = new CallbackEvent();
                                        HashMap<String, Object> extras = new HashMap<String, Object>();
                                        // The bitmap goes out under "avatar", the key
                                        // onDataChanged passes to fillSettings. The new image
                                        // therefore shows without another server load.
                                        extras.put("avatar", bm);
                                        e.data = extras;
                                        EventCenter.getInstance().post(e);

                                        ToastUtil.show(R.ResString.profile_updated);
                                    } else {
                                        KTLog.d("YpSettingsPage", "setEvent.netUserAccountModifyprofile failed, errorCode = " + response.getSubCode());
                                        String errorMessage;
                                        // Sub-code 150105 picks a forbidden message by tag. For
                                        // example, a tag of "60" becomes new Date(60 * 1000),
                                        // which is 60000 ms after the epoch, and is formatted into
                                        // the until message. Any other failure falls back to
                                        // avatar_update_failed.
                                        if (response.getSubCode() == 150105) {
                                            // the tag is "0" or a time in seconds
                                            if ("0".equals(response.getTag())) {
                                                errorMessage = activity.getString(R.ResString.profile_change_forbidden);
                                            } else {
                                                Date date = new Date(Long.parseLong(response.getTag()) * 1000);
                                                errorMessage = String.format(activity.getString(R.ResString.profile_change_forbidden_until),
                                                        DateUtil.formatDate(activity, date));
                                            }
                                        } else {
                                            errorMessage = activity.getString(R.ResString.avatar_update_failed);
                                        }
                                        String message = ErrorMessages.getMessage(response);
                                        // A non-empty message from ErrorMessages wins over the one
                                        // built above.
                                        ToastUtil.show(TextUtils.isEmpty(message) ? errorMessage : message);
                                    }
                                }
                            });
                        }
                    }) {
                        // There is nothing to undo on cancel, because this flow shows no loading
                        // state.
                        @Override
                        public void onCancelled() {

                        }
                    };
                    SocialApi.getInstance().updateProfile(String.valueOf(AppConfig.appId), userInfo, null, BitmapUtil.bitmapToJpeg(bm),
                            setEventTask);
                }
            };
            activity.startActivity(intent);
        } else if (id == R.ResId.settings_status_row) {
            if (hasStatus()) {
                // The status row opens EditUserProfilePage with 0 when a status is set and 3
                // otherwise. The email row uses 2, and the extra row uses 1.
                pushPage(new EditUserProfilePage(0));
            } else {
                pushPage(new EditUserProfilePage(3));
            }

        } else if (id == R.ResId.settings_email_row) {
            // If an email is already bound, this click does nothing.
            if (!hasEmail()) {
                pushPage(new EditUserProfilePage(2));
            }
        } else if (id == R.ResId.settings_nickname_row) {
            // Without an email, the account prompt is shown. With one, the avatar tab icon is
            // reset, the user is cleared, the page goes back, and then the session is marked
            // logged out and the channel is told of the logout.
            if (!hasEmail()) {
                AccountPrompt.showAccountPrompt(activity, SettingsPage.this, R.ResLayout.account_prompt, R.ResString.account_prompt_title, R.ResString.account_prompt_negative, R.ResString.account_prompt_positive);
            } else {
                final AvatarTab tab = (AvatarTab) TabManager.getInstance().findTab(AvatarTab.class);
                tab.showDefaultIcon();
                UserManager.getInstance().clearUser();
                goBack();
                SessionManager.getInstance().setLoggedIn(false);
                ChannelConfig.getInstance().onLogout();
            }
        } else if (id == R.ResId.settings_gender_row) {
            showGenderChooser();
        } else if (id == R.ResId.settings_privacy_row) {
            showPrivacyPolicy(activity);
        }else if(id == R.ResId.settings_extra_row){
            pushPage(new EditUserProfilePage(1));
        }
    }

    private void showGenderChooser() {

        // If ensureLoggedIn returns false, the method stops here and no dialog opens.
        if (!LoginFlow.ensureLoggedIn(this)) {
            return;
        }

        final UserInfo current = UserManager.getInstance().getCurrentUser();
        ChooserDialog.show(getCurrentActivity(), ActivityHolder.getActivity().findViewById(R.ResId.main_container), this, false, true, new ChooserDialog.ChooserListener() {
            @Override
            public void onChosen(int which, String value) {
                // Choices 1 and 2 send an update only when they differ from the stored gender. Any
                // other choice always sends 0, even when the gender is already 0.
                if (which == 1) {
                    if (current.gender != 1) {
                        updateGender(1);
                    }
                } else if (which == 2) {
                    if (current.gender != 2) {
                        updateGender(2);
                    }
                } else {
                    updateGender(0);
                }
            }
        });
    }

    private void updateGender(final int gender) {
        final Activity activity = getCurrentActivity();
        showLoading();
        final UserInfo current = UserManager.getInstance().getCurrentUser();
        // The request is a copy with avatarUrl cleared and the new gender set, and no avatar bytes
        // are passed to updateProfile.
        UserInfo userInfo = current.copy();
        userInfo.avatarUrl = null;
        userInfo.gender = gender;

        SetEventTask task = new SetEventTask(this, new ResponseCallback() {
            @Override
            public void onResponse(final ApiResponse response) {
                if (isClosed()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Loading is hidden for every reply handled here, whether it succeeded or
                        // not.
                        hideLoading();
                        if (response.isSuccess()) {
                            // Both the captured user and the one UserManager holds now get the new
                            // gender before observers are notified.
                            current.gender = gender;
                            UserInfo latest = UserManager.getInstance().getCurrentUser();
                            latest.gender = gender;
                            UserManager.getInstance().setCurrentUser(latest);
                            EventCenter.getInstance().notifyChanged();
                            ToastUtil.show(R.ResString.profile_updated);
                        } else {
                            KTLog.d("YpSettingsPage", "setEvent.netUserAccountModifyprofile failed, errorCode = " + response.getSubCode());
                            String errorMessage;
                            // Sub-code 150105 is handled as in the avatar flow, but other failures
                            // show the ErrorMessages text directly.
                            if (response.getSubCode() == 150105) {
                                // the tag is "0" or a time in seconds
                                if ("0".equals(response.getTag())) {
                                    errorMessage = activity.getString(R.ResString.profile_change_forbidden);
                                } else {
                                    Date date = new Date(Long.parseLong(response.getTag()) * 1000);
                                    errorMessage = String.format(activity.getString(R.ResString.profile_change_forbidden_until), DateUtil.formatDate(activity, date));
                                }
                            } else {
                                errorMessage = ErrorMessages.getMessage(response);
                            }
                            ToastUtil.show(errorMessage);
                        }

                    }
                });
            }

        }) {

            @Override
            public void onCancelled() {
                // Cancelling has to hide the loading state that updateGender showed at its start.
                SettingsPage.this.hideLoading();
            }

        };

        SocialApi.getInstance().updateProfile("" + AppConfig.appId, userInfo, null, null, task);
    }

    private void showPrivacyPolicy(Context context) {
        // The context must be an Activity, since the reply is posted with runOnUiThread on it;
        // onClick passes the current activity.
        showLoading();
        SocialApi.getInstance().getPrivacyPolicy("" + AppConfig.appId, new ResponseCallback() {
            @Override
            public void onResponse(final ApiResponse response) {
                if (isClosed()) {
                    return;
                }

                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // On success the policy text opens in a new TextPage. On failure it is
                        // only logged; loading is hidden in both cases.
                        if (response.isSuccess()) {
                            PrivacyPolicyInfo info = (PrivacyPolicyInfo)response.parse();
                            TextPage page = new TextPage(info.getContent());
                            pushPage(page);
                        } else {
                            KTLog.d("YpSettingsPage", "setEvent.netUserAccountPrivacypolicy failed, errorCode = " + response.getSubCode());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only a Notification whose name is the user-token-expired name is handled, and every
        // other update is ignored.
        if (data == null || !(data instanceof Notification) || !"com.elmetia.notification.usertoken.expired".equals(((Notification) data).name)) {
            return;
        }

        // PageUtils handles the expiry for this page in TOKEN_EXPIRED_FINISH mode.
        PageUtils.handleTokenExpired(this, TOKEN_EXPIRED_FINISH);
    }

}
