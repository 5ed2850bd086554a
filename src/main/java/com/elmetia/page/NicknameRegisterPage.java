/*
 * Finishes a registration that began with a social sign-in: the user picks a nickname, and it is
 * bound to the social account. The constructor keeps the social user and RegisterInfo, onViewReady
 * prefills the nickname field, and a submit click validates the name and calls SocialApi.bindSns.
 * After a successful bind, the login result goes to LoginFlow. The social avatar is then loaded
 * and sent, with city and gender, in a profile update, and the page goes back only once that
 * update answers. releaseResources nulls both stored objects, so the reply handler checks isClosed
 * before reading them.
 */
package com.elmetia.page;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.kryptanium.plugin.sns.KTSNSUser;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.bitmap.BitmapCallback;
import com.kryptanium.util.bitmap.BitmapUtil;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.manager.EventCenter;
import com.elmetia.account.RegisterInfo;
import com.elmetia.manager.UserManager;
import com.elmetia.login.LoginManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserInfo;
import com.elmetia.network.SocialApi;
import com.elmetia.res.R;
import com.elmetia.task.SetEventTask;
import com.elmetia.tools.AvatarLoader;
import com.elmetia.tools.ToastUtil;
import com.elmetia.tools.Tools;
import com.elmetia.ui.LoginFlow;

public class NicknameRegisterPage extends Page {

    private RegisterInfo extraInfo;

    private KTSNSUser snsUser;

    public NicknameRegisterPage(KTSNSUser snsUser, RegisterInfo extraInfo) {
        super(false);
        this.extraInfo = extraInfo;
        this.snsUser = snsUser;
    }

    @Override
    protected int getLayoutId() {
        return R.ResLayout.nickname_register;
    }

    @Override
    protected void onViewReady(View rootView) {
        EditText nicknameEditText = (EditText) rootView.findViewById(R.ResId.nickname_input);
        Activity activity = Page.getCurrentActivity();
        // The field is prefilled with the social nickname if it is non-empty. Otherwise it gets
        // the last nickname LoginManager remembers, and if there is none, only a hint.
        if (snsUser.getNickname() == null || "".equals(snsUser.getNickname())) {
            if (!TextUtils.isEmpty(LoginManager.getLastNickname())) {
                nicknameEditText.setText(LoginManager.getLastNickname());
            }else {
                // The 2 and 30 put into the hint match the length bounds that validateNickname
                // enforces with Tools.textLength.
                String defaultHint = String.format(activity.getString(R.ResString.nickname_hint), 2, 30);
                nicknameEditText.setHint(defaultHint);
            }
        } else {
            nicknameEditText.setText(snsUser.getNickname());
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    protected void onFirstDisplay() {

    }

    @Override
    public int[] getClickableIds() {
        // Only the submit button is routed to onClick.
        return new int[] { R.ResId.nickname_submit };
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        snsUser = null;
        extraInfo = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.ResId.nickname_submit) {
            final Activity activity = Page.getCurrentActivity();
            String nickName = ((EditText) getContainer().findViewById(R.ResId.nickname_input)).getText().toString();
            // A failed check has already shown its toast, so nothing is sent.
            if (!validateNickname(nickName)) {
                return;
            }
            KTLog.d("Register", "id=" + AppConfig.appId + " nickName=" + nickName + " userId=" + snsUser.getUserId() + " snstype=" + snsUser.getSnsType());
            // The app id goes out as a decimal string, together with the chosen nickname and the
            // social user's id and type.
            SocialApi.getInstance().bindSns("" + AppConfig.appId, nickName, snsUser.getUserId(), snsUser.getSnsType(), new ResponseCallback() {
                @Override
                public void onResponse(final ApiResponse response) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply handled after the page has closed is ignored, because
                            // snsUser and extraInfo may already be null.
                            if (NicknameRegisterPage.this.isClosed()) {
                                return;
                            }
                            if (response.isSuccess()) {

                                // The channel is told of a social login before the parsed user is
                                // changed or the login result is handled.
                                ChannelConfig.getInstance().onLogin("type_sns");
                                final UserInfo userInfo = (UserInfo) response.parse();

                                // City and gender come from the social profile and are written
                                // into the parsed user. That same object is later sent as the
                                // profile update.
                                userInfo.city = snsUser.getCity();
                                userInfo.gender = snsUser.getGender();

                                final String avatar = snsUser.getAvatarUrl();

                                // The login result is handled at once, before the avatar load
                                // starts, so it does not wait on the image or on the profile
                                // update.
                                LoginFlow.handleLoginResult(Page.getCurrentActivity(), response, snsUser.getSnsType(), snsUser.getUserId(), extraInfo);

                                // The avatar load is what leads to the profile update and to
                                // goBack; without an avatar the update goes with none.
                                new AvatarLoader().load(avatar, new BitmapCallback() {

                                    @Override
                                    public void onFailed() {
                                        // A failed load takes the same path as a load that
                                        // returned no bitmap, so the profile update and goBack
                                        // still happen.
                                        onLoaded(null);
                                    }

                                    @Override
                                    public void onLoaded(Bitmap bitmap) {

                                        ChannelConfig.setAvatar(bitmap);
                                        // This byte array shadows the avatar URL string above. It
                                        // stays null when no bitmap arrived, and then no image
                                        // bytes are passed to updateProfile.
                                        byte[] avatar = null;
                                        if (bitmap != null) {
                                            avatar = BitmapUtil.bitmapToJpeg(bitmap, 100);
                                        }
                                        SetEventTask setEventTask = new SetEventTask(NicknameRegisterPage.this, new ResponseCallback() {
                                            @Override
                                            public void onResponse(ApiResponse netResponse) {
                                                if (netResponse.isSuccess()) {
                                                    UserInfo modifiedUserInfo = (UserInfo) netResponse.parse();
                                                    UserInfo currentUser = UserManager.getInstance().getCurrentUser();
                                                    // Only the avatar URL, city and gender are copied
                                                    // from the reply into the stored current user, and
                                                    // only when both objects are non-null. Registered
                                                    // EventCenter observers are notified afterwards.
                                                    if (modifiedUserInfo != null && currentUser != null) {
                                                        currentUser.avatarUrl = modifiedUserInfo.avatarUrl;
                                                        currentUser.city = modifiedUserInfo.city;
                                                        currentUser.gender = modifiedUserInfo.gender;

                                                        UserManager.getInstance().setCurrentUser(currentUser);

                                                        EventCenter.getInstance().notifyChanged();

                                                    }
                                                } else {
                                                    KTLog.d("YpSNSRegisterPage", "setValueAndEventNickName.netUserAccountModifyprofile failed, errorCode = " + netResponse.getSubCode());
                                                }

                                                // goBack runs whether or not the profile update
                                                // succeeded. After a successful bind, this callback
                                                // is the only place that leaves the page.
                                                goBack();

                                            }

                                        });

                                        SocialApi.getInstance().updateProfile(String.valueOf(AppConfig.appId), userInfo, null, avatar, setEventTask);

                                    }
                                });

                            } else {
                                // After a failed bind the page stays open, so the user can change
                                // the nickname and submit again.
                                KTLog.d("YpSNSRegisterPage", "setValueAndEventNickName.netUserRegisterBySNS failed, errorCode = " + response.getSubCode());
                                ToastUtil.show(ErrorMessages.getMessage(response));
                            }
                        }
                    });
                }
            });

        }

    }

    /**
     * Returns true only when the name is non-empty, its Tools.textLength is from 2 to 30
     * inclusive, and every char passes the range test below. Each failure shows exactly one toast.
     */
    private boolean validateNickname(String nickname) {
        boolean result = false;

        if (nickname == null || nickname.length() < 1) {
            ToastUtil.show(R.ResString.nickname_empty);
        } else if (Tools.textLength(nickname) > 30 || Tools.textLength(nickname) < 2) {
            ToastUtil.show(R.ResString.nickname_length_invalid);
        } else {
            result = true;
            // only digits, Latin letters and CJK ideographs are allowed
            for (int i = 0; i < nickname.length(); i++) {
                int codePoint = nickname.codePointAt(i);
                // Accepted code points are 48-57, 65-90, 97-122, 0x3400-0x4DB5 and 0x4E00-0x9FBB.
                // For example, "a_b" fails at '_' (95, between 90 and 97), and a space (32) fails
                // the first test.
                if (codePoint < 48 || (codePoint > 57 && codePoint < 65) || (codePoint > 90 && codePoint < 97) || (codePoint > 122 && codePoint < 0x3400) || (codePoint > 0x4DB5 && codePoint < 0x4E00) || (codePoint > 0x9FBB)) {
                    ToastUtil.show(R.ResString.nickname_invalid_characters);
                    result = false;
                    break;
                }
            }
        }
        return result;
    }
}
