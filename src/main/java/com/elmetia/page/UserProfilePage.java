/*
 * Shows a user profile page, either the signed-in user's own (isSelf) or another user's, and loads
 * its data from SocialApi. The constructor subscribes to notifications and registries, and which
 * ones depends on the mode; onClosing unregisters the same registries. onViewReady either pushes a
 * LoginPage when there is no user or runs initViews, which goes findViews, then bindProfileView,
 * then loadUserInfo. When the profile request returns, its fields are copied onto userInfo and
 * bindUserInfo runs. For another user, bindUserInfo also looks up the friend relation and calls
 * loadData, whose game list fills the horizontal cross-promotion strip. On the own profile, login
 * and data changes set needsReload; onDisplayed turns that into MSG_CHECK_LOGIN, and handleMessage
 * reruns onViewReady.
 */
package com.elmetia.page;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.kryptanium.notification.Notification;
import com.kryptanium.notification.NotificationCenter;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.bitmap.BitmapLoadListener;
import com.elmetia.adapter.PhotoItem;
import com.elmetia.analytics.Analytics;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.callback.ActionCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.BadgeCenter;
import com.elmetia.core.BadgeState;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.GalleryAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.login.LoginListener;
import com.elmetia.login.LoginManager;
import com.elmetia.manager.CallbackEvent;
import com.elmetia.manager.ConfigCenter;
import com.elmetia.manager.EventCenter;
import com.elmetia.manager.EventStore;
import com.elmetia.manager.ImageCache;
import com.elmetia.manager.LoadingCenter;
import com.elmetia.manager.UserCache;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.Game;
import com.elmetia.model.ImageInfo;
import com.elmetia.model.Topic;
import com.elmetia.model.UserInfo;
import com.elmetia.network.SocialApi;
import com.elmetia.res.R;
import com.elmetia.response.parse.GamePagination;
import com.elmetia.response.parse.StoreConfigResult;
import com.elmetia.response.parse.UserStatusResult;
import com.elmetia.tools.ImageLoader;
import com.elmetia.tools.ToastUtil;
import com.elmetia.ui.AlertDialogs;
import com.elmetia.widget.HorizontalListView;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements several listener interfaces, but which registries actually call it depends on isSelf:
 * the own profile registers with UserCache, EventCenter, ConfigCenter and LoadingCenter, while
 * another user's profile registers only with EventStore.
 */
public class UserProfilePage extends ListPage implements ConfigCenter.Listener, UserCache.Listener, LoadingCenter.Listener, EventStore.Listener, EventCenter.DataObserver, Observer {

    /**
     * Static, so it is shared by every instance. It is reset to false when an own-profile page is
     * built, set true if that page got a user, set true or false by MSG_CHECK_LOGIN from the login
     * state, and cleared when the own profile opens its topics or likes page.
     */
    public static boolean hasLoggedInProfile = false;

    /**
     * Set by onDataChanged on the own profile and by the login-status notification. onDisplayed
     * reads it, clears it and posts MSG_CHECK_LOGIN, so each request causes at most one reload per
     * display.
     */
    private boolean needsReload;
    /**
     * Holds a FRIEND_STATE_* value or the raw status from the relation lookup, and starts at 0
     * (FRIEND_STATE_NONE). The action button's click branch in onClick chooses add or remove from
     * it.
     */
    private int friendState;

    /**
     * Looked up in findViews and again in bindCrossPromotionList; releaseResources sets it to
     * null.
     */
    private HorizontalListView crossPromotionList;
    /** The tab's last avatar, kept for a view that is not there yet. */
    private Bitmap tabAvatar;

    /**
     * The profile shown. loadUserInfo overwrites its fields in place from the server. When it is
     * null on the own profile, the page pushes a LoginPage instead of binding views.
     */
    private UserInfo userInfo;
    /**
     * Chooses the layout, the registrations, the bar title, the friend buttons and whether the
     * avatar is fetched here or taken from the tab.
     */
    private boolean isSelf;

    /**
     * These views are filled by findViews, so they are null until onViewReady has bound a non-null
     * user. Several are nulled again in releaseResources.
     */
    private View topicEntry, likeEntry, friendsEntry, extraView, actionsContainer, settingsView, signatureContainer;
    private ImageView avatarView, addFriendButton, removeFriendButton, levelBadge;
    private TextView nickNameText, descriptionText, locationText, bioText, followingCountText, friendsCountText, friendActionButton, leftActionText,
            rightActionText, signatureText;

    /**
     * Created once by setupItemClickListener and reused on later binds.
     */
    private OnItemClickListener itemClickListener;

    /**
     * Shows another user's profile, which is the same as passing isSelf as false.
     */
    public UserProfilePage(boolean withTitleBar, UserInfo userInfo) {
        this(withTitleBar, userInfo, false);
    }

    public UserProfilePage(boolean withTitleBar, UserInfo userInfo, boolean isSelf) {
        super(withTitleBar);
        this.userInfo = userInfo;
        this.isSelf = isSelf;

        // On the own profile, the page subscribes to the login-status and tab-avatar notifications
        // and to four registries. hasLoggedInProfile ends true only when a user was passed in.
        if (this.isSelf) {
            hasLoggedInProfile = false;
            NotificationCenter.addObserver(this, "elmetia.notification.account.loginstatuschanged");
            NotificationCenter.addObserver(this, "com.elmetia.notification.setavatarintab");
            UserCache.getInstance().register(this);
            EventCenter.getInstance().register(this);
            ConfigCenter.getInstance().register(this);
            LoadingCenter.getInstance().register(this);
            if (this.userInfo != null)
                hasLoggedInProfile = true;
        } else {
            // On another user's profile, the page records a view event with from=others and
            // listens only to EventStore, which onClosing unregisters again.
            HashMap<String, String> attributes = new HashMap<String, String>();
            attributes.put("from", "others");
            Analytics.trackEvent(getCurrentActivity(), "elmetia_community_view_userprofile", attributes);
            EventStore.getInstance().register(this);
        }
    }

    /**
     * Called only from the other-user branch of bindProfileView. It reads the bar config, replaces
     * its title with the string for the mode and writes it back.
     */
    private void updateTitleBar() {
        Activity activity = Page.getCurrentActivity();
        Page.PageBarConfig config = getBarConfig();
        if (isSelf) {
            config.title = activity.getString(R.string.kt_topic_titilebar_myprofile);
        } else {
            config.title = activity.getString(R.string.kt_userprofile_others_title);
        }
        setBarConfig(config);
    }

    /**
     * Reads the adapter and item at click time, so a tap always uses whatever items the strip
     * holds at that moment, even after bindCrossPromotionList has replaced them.
     */
    private void setupItemClickListener() {
        if (itemClickListener == null) {
            itemClickListener = new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Adapter adapter = crossPromotionList.getAdapter();
                    PhotoItem item = (PhotoItem)adapter.getItem(position);
                    // Any missing piece (no item at the position, no Game inside it, or no link)
                    // makes the tap do nothing.
                    if(item != null){
                        Game game = (Game)item.getItem();
                        if(game != null){
                            String uri = game.getLink();
                            if(uri != null){
                                HashMap<String, String> attributes = new HashMap<String, String>();
                                // The analytics attribute is "self" or "others" here, while
                                // onClick uses "myself" or "others" for the topic and like events.
                                if(isSelf)
                                    attributes.put("from", "self");
                                else
                                    attributes.put("from", "others");
                                Analytics.trackEvent(AppContext.getInstance(), "elmetia_cross_promotion_profile", attributes);
                                // Parses the game link into an ACTION_VIEW intent, so whichever
                                // installed app handles that URI opens it from the current
                                // activity.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                Page.getCurrentActivity().startActivity(intent);
                            }
                        }
                    }
                }
                
            };
            crossPromotionList.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * Records the click first. The request is sent only when PageUtils.ensureLoggedIn passes, and
     * it uses the game id as a string, the session token and the target user id. On success, the
     * button state moves to pending, which disables the add button.
     */
    private void onAddFriendClick() {
        Analytics.trackEvent(getCurrentActivity(), "elmetia_community_profile_click_add_friend", null);
        if (PageUtils.ensureLoggedIn(UserProfilePage.this)) {
            ResponseCallback callback = new ResponseCallback() {

                @Override
                public void onResponse(ApiResponse response) {
                    if (response.isSuccess()) {
                        setFriendState(FRIEND_STATE_PENDING);
                        ToastUtil.show(R.string.kt_friends_tips_request_prompt);
                    } else {
                        response.getTag();
                        KTLog.d("YpUserProfilePage", "denny all friend request, errorCode = " + response.getSubCode());
                        String errorText = null;
                        // Sub-code 10101 maps to the permission-needed string, and any other
                        // sub-code goes through ErrorMessages. A toast appears only when that
                        // produces non-null text.
                        switch (response.getSubCode()) {
                            case 10101:
                                int resId = R.string.kt_userprofile_actions_add_failed_permission_needed;
                                errorText = Page.getCurrentActivity().getString(resId);
                                break;
                            default:
                                errorText = ErrorMessages.getMessage(response);
                                break;
                        }
                        if (errorText != null)
                            ToastUtil.show(errorText);
                    }
                }
            };

            SocialApi.getInstance().sendFriendRequests(String.valueOf(AppConfig.gameId), UserManager.getInstance().getToken(), this.userInfo.userId, callback);
        }
    }

    /**
     * Formats the nickname into the confirm text, for example a format "Remove %s?" with nickName
     * "Ann" gives "Remove Ann?". The login check and the removeFriend request both run inside the
     * dialog's click listener, after the user has answered.
     */
    private void onRemoveFriendClick() {
        Activity activity = Page.getCurrentActivity();
        String format = activity.getString(R.string.kt_remove_friend_confirm_format);
        String msg = String.format(format, userInfo.nickName);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (PageUtils.ensureLoggedIn(UserProfilePage.this)) {
                    ResponseCallback callback = new ResponseCallback() {

                        @Override
                        public void onResponse(ApiResponse response) {
                            if (response.isSuccess()) {
                                // A successful removal returns the buttons to the not-friends
                                // state, which enables adding again.
                                setFriendState(FRIEND_STATE_NONE);
                                ToastUtil.show(R.string.kt_friends_tips_remove_prompt);
                            } else {
                                response.getTag();
                                KTLog.d("YpUserProfilePage", "denny all friend request, errorCode = " + response.getSubCode());
                                String errorText = null;
                                switch (response.getSubCode()) {
                                    case 10101:
                                        int resId = R.string.kt_userprofile_actions_add_failed_permission_needed;
                                        errorText = Page.getCurrentActivity().getString(resId);
                                        break;
                                    default:
                                        errorText = ErrorMessages.getMessage(response);
                                        break;
                                }
                                if (errorText != null)
                                    ToastUtil.show(errorText);
                            }
                        }
                    };

                    SocialApi.getInstance().removeFriend(String.valueOf(AppConfig.gameId), UserManager.getInstance().getToken(), userInfo.userId, callback);
                }
            }
        };
        AlertDialogs.showConfirm(activity, msg, clickListener, true);
    }

    /**
     * Wraps each Game in a PhotoItem, so a null list gives zero items. When isEmpty(offset) is
     * false, the items replace the contents of the adapter already on the strip, which means a
     * GalleryAdapter must already be set there. Otherwise a new GalleryAdapter is created and
     * attached.
     */
    private void bindCrossPromotionList(ArrayList<Game> games, int offset) {
        final Activity activity = Page.getCurrentActivity();
        ArrayList<ListItem> arrItems = new ArrayList<ListItem>();
        // Looks the strip up again from the current container, so a rebuilt container binds its
        // own list rather than a stale view.
        crossPromotionList = (HorizontalListView)getContainer().findViewById(R.id.kt_userprofile_item_recommend);
        arrItems.clear();
        int size = games == null ? 0 : games.size();
        for (int i = 0; i < size; i++) {
            final Game item = games.get(i);
            arrItems.add(new PhotoItem(item));
        }
        
        if(!isEmpty(offset)){
                GalleryAdapter adapter = (GalleryAdapter)crossPromotionList.getAdapter();
                adapter.clearItems();
                adapter.addItems(arrItems);
        }else{
            GalleryAdapter adapter = new GalleryAdapter(activity, crossPromotionList, arrItems);
            crossPromotionList.setAdapter(adapter);
        }
        setupItemClickListener();
    }

    /**
     * These values are compared directly with the status that getFriendRelation returns and stored
     * in friendState. Any other status falls to the default branch of setFriendState.
     */
    private static final int FRIEND_STATE_NONE = 0;
    private static final int FRIEND_STATE_FRIEND = 1;
    private static final int FRIEND_STATE_PENDING = 2;

    /**
     * Maps each state to the buttons. NONE shows the add button enabled with the red background,
     * FRIEND hides it and shows the remove button, PENDING shows the add button disabled with the
     * removing background, and any other value hides both. friendActionButton's text follows the
     * same state.
     */
    private void setFriendState(int state) {
        friendState = state;
        switch (friendState) {
            case FRIEND_STATE_NONE:
                addFriendButton.setVisibility(View.VISIBLE);
                addFriendButton.setEnabled(true);
                removeFriendButton.setVisibility(View.GONE);
                addFriendButton.setBackgroundResource(R.drawable.kt_btn_red_common_bg);
                friendActionButton.setBackgroundResource(R.drawable.kt_btn_red_common_bg);
                friendActionButton.setText(R.string.kt_userprofile_actions_add_friend);
                break;
            case FRIEND_STATE_FRIEND:
                addFriendButton.setVisibility(View.GONE);
                removeFriendButton.setVisibility(View.VISIBLE);
                friendActionButton.setBackgroundResource(R.drawable.kt_btn_clickable_gray);
                friendActionButton.setText(R.string.kt_userprofile_actions_remove_friend);
                // A new touch-feedback listener is attached each time the friend state is applied.
                friendActionButton.setOnTouchListener(new TouchFeedbackListener());
                break;
            case FRIEND_STATE_PENDING:
                addFriendButton.setVisibility(View.VISIBLE);
                addFriendButton.setEnabled(false);
                removeFriendButton.setVisibility(View.GONE);
                addFriendButton.setBackgroundResource(R.drawable.kt_bg_community_user_removing);
                friendActionButton.setBackgroundResource(R.drawable.kt_bg_community_user_removing);
                friendActionButton.setText(R.string.kt_userprofile_actions_pending);
                break;
            default:
                addFriendButton.setVisibility(View.GONE);
                removeFriendButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * findViews has to run first because bindProfileView and everything it calls read the view
     * fields.
     */
    private void initViews(ViewGroup container) {
        findViews(container);
        bindProfileView();
    }

    /**
     * Runs for both layouts and calls setOnTouchListener on the topic and like entries, so both
     * layouts must contain those ids. The own profile starts from a tab avatar that arrived before
     * this view existed.
     */
    private void findViews(ViewGroup container) {
        avatarView = (ImageView)container.findViewById(R.id.kt_userprofile_item_info_avatar);
        if (isSelf && tabAvatar != null)
            avatarView.setImageBitmap(tabAvatar);
        nickNameText = (TextView)container.findViewById(R.id.kt_userprofile_item_info_nickname);
        locationText = (TextView)container.findViewById(R.id.kt_userprofile_item_location);
        bioText = (TextView)container.findViewById(R.id.kt_userprofile_item_info_bio);
        friendsCountText = (TextView)container.findViewById(R.id.kt_userprofile_profile_friendscount);
        followingCountText = (TextView)container.findViewById(R.id.kt_userprofile_profile_followingcount);
        leftActionText = (TextView)container.findViewById(R.id.kt_userprofile_item_topics_label);
        rightActionText = (TextView)container.findViewById(R.id.kt_userprofile_item_likes_label);
        crossPromotionList = (HorizontalListView)container.findViewById(R.id.kt_userprofile_item_recommend);
        topicEntry = container.findViewById(R.id.kt_userprofile_item_topics);
        topicEntry.setOnTouchListener(new TouchFeedbackListener());
        likeEntry = container.findViewById(R.id.kt_userprofile_item_likes);
        likeEntry.setOnTouchListener(new TouchFeedbackListener());
        friendsEntry = container.findViewById(R.id.kt_userprofile_item_friends);
        actionsContainer = container.findViewById(R.id.kt_userprofile_actions_container);
        extraView = container.findViewById(R.id.kt_userprofile_item_extra);
        descriptionText = (TextView)container.findViewById(R.id.kt_userprofile_actions_description);
        addFriendButton = (ImageView)container.findViewById(R.id.kt_userprofile_actions_add);
        removeFriendButton = (ImageView)container.findViewById(R.id.kt_userprofile_actions_remove);
        settingsView = container.findViewById(R.id.kt_userprofile_actions_settings);
        friendActionButton = (TextView)container.findViewById(R.id.kt_userprofile_actions_button);
        levelBadge = (ImageView)container.findViewById(R.id.kt_userprofile_item_level_badge);
        signatureContainer = container.findViewById(R.id.kt_userprofile_item_info_signature);
        signatureText = (TextView)container.findViewById(R.id.kt_label_signature);
    }

    /**
     * Fills the header from userInfo. When isCacheEvent is false, it then starts loadData. Tapping
     * an avatar that has a URL opens the full-size URL in a preview dialog.
     */
    private void bindUserInfo(boolean isCacheEvent) {
        final Activity activity = Page.getCurrentActivity();
        if (!TextUtils.isEmpty(userInfo.avatarUrl)) {
            avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	PageDialogs.showInDialog(new ScreenshotPreviewPage(false, null, userInfo.avatarUrl));
                }
            });
            // Only another user's avatar is fetched here. The own profile's avatar comes from the
            // tab-avatar notification or from tabAvatar in findViews. ImageCache.init runs before
            // getAvatarLoader is used.
            if(!isSelf){
            	ImageCache.init();
                // Requested at 120 by 120. onLoaded checks isClosed so a late bitmap never
                // touches a released view. A failure leaves the current image unchanged.
                ImageCache.getAvatarLoader().load(ImageLoader.resizeUrl(userInfo.avatarUrl, 120, 120), new BitmapLoadListener() {

                    @Override
                    public void onFailed() {
                    }

                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        if (bitmap != null && !isClosed()) {
                            avatarView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        } else {
            // With no avatar URL, the tap handler is removed and another user gets the default
            // drawable. The own profile keeps whatever image it already has.
            avatarView.setOnClickListener(null);
            if(!isSelf){
                int resId = R.drawable.fd_default_avatar;
                avatarView.setImageResource(resId);
            }
        }
        nickNameText.setText(userInfo.nickName);
        // When getLocation returns exactly the placeholder location string, the field is cleared
        // instead of showing the placeholder.
        if (userInfo.getLocation(activity).equals(activity.getString(R.string.kt_userprofile_location_place))) {
            locationText.setText("");
        } else {
            locationText.setText(userInfo.getLocation(activity));
        }
        // Both a null bio and the literal text "null" show as empty.
        if (userInfo.bio == null || "null".equals(userInfo.bio)) {
            bioText.setText("");
        } else {
            bioText.setText(userInfo.bio);
        }
        int friendsCount = userInfo.friendCount;
        // Counts are shown in parentheses, for example a friendCount of 12 becomes "(12)".
        friendsCountText.setText("(" + friendsCount + ")");
        followingCountText.setText("(" + userInfo.followingCount + ")");

        if (isSelf) {
            addFriendButton.setVisibility(View.GONE);
            removeFriendButton.setVisibility(View.GONE);
        } else {
            // The relation can only be queried when someone is signed in, because it needs the
            // current user's id as well as the target's. Without a signed-in user, the add button
            // is simply shown, so tapping it reaches the ensureLoggedIn check.
            if (userInfo != null && UserManager.getInstance().getCurrentUser() != null) {
                SocialApi.getInstance().getFriendRelation(AppConfig.gameId, UserManager.getInstance().getToken(), UserManager.getInstance().getCurrentUser().userId, userInfo.userId, new ResponseCallback() {

                    @Override
                    public void onResponse(ApiResponse response) {
                        if (response.isSuccess()) {
                            // A successful response that parses to null takes the error path and
                            // shows a toast built from its sub-code.
                            UserStatusResult relationResult = (UserStatusResult)response.parse();
                            if (relationResult != null) {
                                friendState = relationResult.getStatus();
                                setFriendState(friendState);
                            } else {
                                response.getTag();
                                KTLog.d("YpUserProfilePage", "denny all friend request, errorCode = " + response.getSubCode());
                                String errorText = null;
                                switch (response.getSubCode()) {
                                    case 10101:
                                        int resId = R.string.kt_userprofile_actions_add_failed_permission_needed;
                                        errorText = Page.getCurrentActivity().getString(resId);
                                        break;
                                    default:
                                        errorText = ErrorMessages.getMessage(response);
                                        break;
                                }
                                if (errorText != null)
                                    ToastUtil.show(errorText);
                            }
                        }
                    }
                });
            } else {
                addFriendButton.setVisibility(View.VISIBLE);
            }
        }
        // In the shown code, loadUserInfo always passes false, so every rebind also reloads the
        // game strip.
        if (!isCacheEvent) {
            loadData();
        }
    }

    /**
     * Applies the current badge state first, then sets up the controls and labels for the mode.
     * Both branches end by calling loadUserInfo(false), whose callback later runs bindUserInfo.
     */
    private void bindProfileView() {
        final Activity activity = Page.getCurrentActivity();
        updateVisibility(BadgeCenter.getInstance().getBadgeState());
        if (isSelf) {
        	setupProfileActions();
            // The settings entry is visible only when the user has no email.
            settingsView.setVisibility(TextUtils.isEmpty(userInfo.email) ? View.VISIBLE : View.GONE);
            likeEntry.setVisibility(View.VISIBLE);
            
            extraView.setVisibility(View.INVISIBLE);
            addFriendButton.setVisibility(View.GONE);
            removeFriendButton.setVisibility(View.GONE);

            actionsContainer.setVisibility(View.VISIBLE);
            String format = activity.getString(R.string.kt_userprofile_item_actions_text);
            descriptionText.setText(String.format(format, activity.getString(R.string.kt_topic_titilebar_myprofile)));

            leftActionText.setText(activity.getString(R.string.kt_userprofile_action_topics));
            rightActionText.setText(activity.getString(R.string.kt_userprofile_action_likes));
            loadUserInfo(false);
        } else {
            updateTitleBar();
            actionsContainer.setVisibility(View.INVISIBLE);
            settingsView.setVisibility(View.GONE);
            likeEntry.setVisibility(View.VISIBLE);
            
            extraView.setVisibility(View.INVISIBLE);
            String format = activity.getString(R.string.kt_userprofile_item_actions_text);
            descriptionText.setText(String.format(format, activity.getString(R.string.kt_userprofile_item_actions_text_others)));

            leftActionText.setText(activity.getString(R.string.kt_userprofile_action_topics_others));
            rightActionText.setText(activity.getString(R.string.kt_userprofile_action_likes_others));
            loadUserInfo(false);
        }
        
        // Badge type 1 and badge type 2 each set their own drawable, and any other type leaves the
        // background as it was. loadUserInfo repeats this after the refresh.
        if (userInfo.badgeType == 1) {
            int resId = R.drawable.devbtn;
            levelBadge.setBackgroundResource(resId);
        } else if (userInfo.badgeType == 2) {
            int resId = R.drawable.modelbtn;
            levelBadge.setBackgroundResource(resId);
        }

        // These run after both branches, so the actions container and friends entry end up hidden
        // whatever the branches set earlier.
        actionsContainer.setVisibility(View.GONE);
        friendsEntry.setVisibility(View.GONE);
        return;
    }

    /**
     * Clears the bar's left icon and left text and blanks the right text. With an email, the title
     * is the my-profile string and the title has no click handler. Without an email, the title is
     * null and tapping it opens SettingsPage, the same action as the icon button below.
     */
    private void setupProfileActions() {
        final Activity activity = Page.getCurrentActivity();
        Page.PageBarConfig config = getBarConfig();
        config.leftIcon = 0;
        config.leftText = null;
        config.rightText = "";
        if (isSelf) {
            if (!TextUtils.isEmpty(userInfo.email)) {
                setBarTitle(null, null);
                config.title = activity.getString(R.string.kt_topic_titilebar_myprofile);
            } else {
                setBarTitle(null, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Analytics.trackEvent(Page.getCurrentActivity(), "elmetia_community_profile_click_setting", null);
                        SettingsPage settingsPage = new SettingsPage(true);
                        pushPage(settingsPage);
                    }
                });
                
                config.title = null;
            }

            // Only the own-profile branch pushes the config through updateBar before the icon
            // button is added.
            super.updateBar(config);
        } else {
            if(isSelf)
                config.title = activity.getString(R.string.kt_topic_titilebar_myprofile);
            else
                config.title = activity.getString(R.string.kt_userprofile_others_title);
        }

        // Attached in both branches. It records a settings click and pushes a new SettingsPage.
        setIconButton(R.drawable.setting_normal, R.drawable.bar_btn_bg_with_round, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.trackEvent(Page.getCurrentActivity(), "elmetia_community_profile_click_setting", null);
                SettingsPage settingsPage = new SettingsPage(true);
                pushPage(settingsPage);
            }
        });
        // Writes the edited config back after the icon button is in place.
        setBarConfig(config);
    }

    @Override
    protected int getLayoutId() {
        return isSelf ? R.layout.kt_page_userprofile : R.layout.kt_page_other_userprofile;
    }

    /**
     * Also called again from handleMessage and from UserTopicPage's callback to rebind. A null
     * view is ignored. With no user, a LoginPage is pushed unless one is already on top, so
     * repeated calls don't stack login pages, and the container's visibility is left unchanged.
     */
    @Override
    protected void onViewReady(View view) {
        if (view == null)
            return;
        ViewGroup container = (ViewGroup)view.findViewById(R.id.kt_userprofile_container);
        if (userInfo == null) {
            if (!PageStack.isTopOf(LoginPage.class)) {
                pushPage(new LoginPage(true, new LoginListener()));
            }
        } else {
            container.setVisibility(View.VISIBLE);
            initViews(container);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isShown) {
        // Applies the same login guard each time the page becomes visible.
        if (isShown) {
            if (userInfo == null && !PageStack.isTopOf(LoginPage.class)) {
                pushPage(new LoginPage(true, new LoginListener()));
            }
        }
    }

    /**
     * Event type 4 carries a Topic and type 5 an ImageInfo, and the author id is read from either.
     * Any other type leaves userId null, so the comparison is false. The method always returns
     * false.
     */
    @Override
    public boolean onEventReceived(int eventType, Object obj) {
        String userId = null;
        if (eventType == 4) {
            userId = ((Topic)obj).getUser().userId;
        } else if (eventType == 5) {
            userId = ((ImageInfo)obj).getUser().userId;
        }
        if (userInfo.userId.equals(userId)) {

        }
        return false;
    }

    /**
     * Works only on the own profile, only after findViews has set all three entries and only while
     * a current user exists. Each badge view is shown or hidden from its own flag. Called from
     * bindProfileView and onDisplayed.
     */
    @Override
    public boolean updateVisibility(BadgeState state) {
        if (isSelf) {
            if (topicEntry != null && likeEntry != null && friendsEntry != null) {
                if (UserManager.getInstance().getCurrentUser() != null) {
                    View topicBadge = topicEntry.findViewById(R.id.kt_userprofile_item_entry_badge);
                    View likeBadge = likeEntry.findViewById(R.id.kt_userprofile_item_likes_badge);
                    View friendsBadge = friendsEntry.findViewById(R.id.kt_userprofile_item_friends_badge);
                    if (state.hasTopicBadge()) {
                        topicBadge.setVisibility(View.VISIBLE);
                    } else {
                        topicBadge.setVisibility(View.GONE);
                    }
                    if (state.hasFriendsBadge()) {
                        friendsBadge.setVisibility(View.VISIBLE);
                    } else {
                        friendsBadge.setVisibility(View.GONE);
                    }
                    if (state.hasLikeBadge()) {
                        likeBadge.setVisibility(View.VISIBLE);
                    } else {
                        likeBadge.setVisibility(View.GONE);
                    }
                }
            }
        }
        return false;
    }

    /**
     * On the own profile, marks a pending reload and passes UserManager's current user back into
     * setCurrentUser. The reload itself waits for the next onDisplayed.
     */
    @Override
    public boolean onDataChanged(CallbackEvent cacheEvent) {
        if (isSelf) {
            needsReload = true;
            UserManager.getInstance().setCurrentUser(UserManager.getInstance().getCurrentUser());
        }
        return false;
    }

    @Override
    public boolean onFeedResponse(StoreConfigResult result) {
        return false;
    }

    @Override
    protected boolean attachFooter() {
        return false;
    }

    /**
     * The offset is captured when the request is made, so the callback binds the page that was
     * asked for. Requests 10 games; the other numeric arguments are fixed at zero. Integer.valueOf
     * throws NumberFormatException when userId is not a decimal integer string.
     */
    @Override
    protected void loadData() {
        final int offset = this.getPageOffset();
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResponse(final ApiResponse response) {
                // Responses that arrive after the page closed are dropped. Binding is posted with
                // runOnUiThread so the views are touched on the UI thread. A failed response shows
                // nothing; only a success that parses to null toasts.
                if (!isClosed()) {
                    Page.getCurrentActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (response.isSuccess()) {
                                GamePagination result = (GamePagination)response.parse();
                                if (result != null) {
                                    ArrayList<Game> games = result.getGames();
                                    bindCrossPromotionList(games, offset);
                                } else {
                                    response.getTag();
                                    KTLog.d("YpUserProfilePage", "denny all friend request, errorCode = " + response.getSubCode());
                                    String errorText = null;
                                    switch (response.getSubCode()) {
                                        case 10101:
                                            int resId = R.string.kt_userprofile_actions_add_failed_permission_needed;
                                            errorText = Page.getCurrentActivity().getString(resId);
                                            break;
                                        default:
                                            errorText = ErrorMessages.getMessage(response);
                                            break;
                                    }
                                    if (errorText != null)
                                        ToastUtil.show(errorText);
                                }
                            }
                        }
                    });
                }
            }
        };
        SocialApi.getInstance().getUserGames(Integer.valueOf(this.userInfo.userId), AppConfig.gameId, ChannelConfig.channelId, offset, 10, 0, 0, 0L,
                callback);
    }

    /**
     * The activity is captured at call time and reused for the UI thread and the error strings.
     * Server fields are copied onto the existing userInfo rather than replacing it, so the object
     * given to the constructor, and on the own profile the one handed to UserManager, reflects the
     * refresh.
     */
    protected void loadUserInfo(final boolean isCacheEvent) {
        final Activity activity = Page.getCurrentActivity();
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onResponse(final ApiResponse response) {
                if (!isClosed()) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (response.isSuccess()) {
                                UserInfo user = (UserInfo)response.parse();
                                // Skips the update if the page's user was released while the
                                // request was in flight.
                                if (user != null && userInfo != null) {
                                    userInfo.userId = user.userId;
                                    userInfo.email = user.email;
                                    userInfo.nickName = user.nickName;
                                    userInfo.avatarUrl = user.avatarUrl;
                                    userInfo.bio = user.bio;
                                    userInfo.signature = user.signature;
                                    userInfo.city = user.city;
                                    userInfo.badgeType = user.badgeType;
                                    userInfo.role = user.role;
                                    userInfo.createdAt = user.createdAt;
                                    userInfo.followingCount = user.followingCount;
                                    userInfo.likeCount = user.likeCount;
                                    userInfo.friendCount = user.friendCount;
                                    if (isSelf)
                                        UserManager.getInstance().setCurrentUser(userInfo);
                                    bindUserInfo(isCacheEvent);
                                    if (levelBadge != null) {
                                        if (userInfo.badgeType == 1) {
                                            int resId = R.drawable.devbtn;
                                            levelBadge.setBackgroundResource(resId);
                                        } else if (userInfo.badgeType == 2) {
                                            int resId = R.drawable.modelbtn;
                                            levelBadge.setBackgroundResource(resId);
                                        }
                                    }
                                    // A signature is shown only on the own profile and only when
                                    // it is non-empty. Another user's signature container is
                                    // always hidden.
                                    if(isSelf){
                                        if(!TextUtils.isEmpty(userInfo.signature)){
                                            signatureContainer.setVisibility(View.VISIBLE);
                                            signatureText.setText(userInfo.signature);
                                        }else{
                                            signatureContainer.setVisibility(View.GONE);
                                        }
                                    }else{
                                        signatureContainer.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                response.getTag();
                                KTLog.d("YpUserProfilePage", "denny all friend request, errorCode = " + response.getSubCode());
                                String errorText = null;
                                switch (response.getSubCode()) {
                                    case 10101:
                                        int resId = R.string.kt_userprofile_actions_add_failed_permission_needed;
                                        errorText = activity.getString(resId);
                                        break;
                                    default:
                                        errorText = ErrorMessages.getMessage(response);
                                        break;
                                }
                                if (errorText != null)
                                    ToastUtil.show(errorText);
                            }
                        }
                    });
                }
            }
        };
        // The profile is requested by game id and user id; the callback above does all of the
        // binding.
        SocialApi.getInstance().getUserProfile(AppConfig.gameId, userInfo.userId, callback);
    }

    @Override
    protected boolean detachFooter() {
        return false;
    }

    /**
     * Only when AppConfig.isEnabled(3) is true does it return a one-entry table mapping
     * "analytics" to "profile"; otherwise it returns null.
     */
    @Override
    protected Hashtable<String, Object> getMoreMenu() {
        if (AppConfig.isEnabled(3)) {
            Hashtable<String, Object> menu = new Hashtable<String, Object>();
            menu.put("analytics", "profile");
            return menu;
        }
        return null;
    }

    @Override
    protected void onFirstDisplay() {
    }

    /**
     * Lists the ids that onClick branches on. The actions-container branch there has no body.
     */
    @Override
    public int[] getClickableIds() {
        return new int[] { R.id.kt_userprofile_item_topics,
                R.id.kt_userprofile_actions_container,
                R.id.kt_userprofile_item_likes,
                R.id.kt_userprofile_actions_add,
                R.id.kt_userprofile_actions_remove,
                R.id.kt_userprofile_actions_settings,
                R.id.kt_userprofile_actions_button };
    }

    /**
     * Posted by onDisplayed when needsReload is set, and handled in handleMessage.
     */
    private static final int MSG_CHECK_LOGIN = 1;

    /**
     * Acts only on the own profile. It refreshes userInfo from UserManager, then either rebuilds
     * the bar actions or hides all three badges, depending on the login state. It then reruns
     * onViewReady, which pushes a LoginPage or rebinds. The message is always passed on to super.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CHECK_LOGIN:
                if (isSelf) {
                    userInfo = UserManager.getInstance().getCurrentUser();
                    if (LoginManager.isLoggedIn()) {
                    	hasLoggedInProfile = true;
                        setupProfileActions();
                    } else {
                    	hasLoggedInProfile = false;
                        if (topicEntry != null && topicEntry.findViewById(R.id.kt_userprofile_item_entry_badge) != null)
                            topicEntry.findViewById(R.id.kt_userprofile_item_entry_badge).setVisibility(View.GONE);
                        if (likeEntry != null && likeEntry.findViewById(R.id.kt_userprofile_item_likes_badge) != null)
                            likeEntry.findViewById(R.id.kt_userprofile_item_likes_badge).setVisibility(View.GONE);
                        if (friendsEntry != null && friendsEntry.findViewById(R.id.kt_userprofile_item_friends_badge) != null)
                        friendsEntry.findViewById(R.id.kt_userprofile_item_friends_badge).setVisibility(View.GONE);
                    }
                    onViewReady(getContainer());
                }
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Pulls events that the registries held for this page while it was hidden. The needsReload
     * check runs before onDataChanged, so a reload that onDataChanged requests here is posted only
     * on the next display. The posted MSG_CHECK_LOGIN is handled after this method returns.
     */
    @Override
    public void onDisplayed() {
        super.onDisplayed();
        if (needsReload) {
            needsReload = false;
            getHandler().sendEmptyMessage(MSG_CHECK_LOGIN);
        }
        // The event returned here is not read; only the other registries' events are dispatched.
        UserManager.getInstance().getEvent(this);
        CallbackEvent cacheEvent = EventCenter.getInstance().getEvent(this);
        if (cacheEvent != null) {
            onDataChanged(cacheEvent);
        }
        CallbackEvent storeEvent = EventStore.getInstance().getEvent(this);
        if (storeEvent != null) {
            onEventReceived(storeEvent.type, storeEvent.data);
        }
        if(LoadingCenter.getInstance().getEvent(this) != null)
            this.isLoading();
        updateVisibility(BadgeCenter.getInstance().getBadgeState());
        CallbackEvent configEvent = ConfigCenter.getInstance().getEvent(this);
        if(configEvent != null){
            onFeedResponse((StoreConfigResult)configEvent.data);
        }
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    /**
     * Unregisters from the same registries the constructor chose for this mode, before the base
     * class closes.
     */
    @Override
    protected void onClosing() {
        if (isSelf) {
            UserCache.getInstance().unregister(this);
            EventCenter.getInstance().unregister(this);
            ConfigCenter.getInstance().unregister(this);
            LoadingCenter.getInstance().unregister(this);
        } else {
            EventStore.getInstance().unregister(this);
        }
        super.onClosing();
    }

    /**
     * Drops the strip, user, several views and the item listener. Once userInfo is null, a late
     * loadUserInfo callback skips its update.
     */
    @Override
    protected void releaseResources() {
        crossPromotionList = null;
        userInfo = null;
        avatarView = null;
        nickNameText = null;
        descriptionText = null;
        locationText = null;
        bioText = null;
        followingCountText = null;
        friendsCountText = null;
        topicEntry = null;
        likeEntry = null;
        friendsEntry = null;
        extraView = null;
        leftActionText = null;
        rightActionText = null;
        itemClickListener = null;
        super.releaseResources();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Topics and likes each push a page for this user with the mode. Opening either from the
        // own profile clears hasLoggedInProfile. When the topic page calls back, this page rebinds
        // through onViewReady.
        if (id == R.id.kt_userprofile_item_topics) {
            HashMap<String, String> attributes = new HashMap<String, String>();
            attributes.put("from", isSelf ? "myself" : "others");
            Analytics.trackEvent(getCurrentActivity(), "elmetia_community_profile_click_topic", attributes);
            UserTopicPage page = new UserTopicPage(userInfo, isSelf, new ActionCallback() {
                
                @Override
                public void onAction() {
                    onViewReady(getContainer());
                }
            });
            pushPage(page);
            if (isSelf)
            	hasLoggedInProfile = false;
        } else if (id == R.id.kt_userprofile_actions_container) {

        } else if (id == R.id.kt_userprofile_item_likes) {
            HashMap<String, String> attributes = new HashMap<String, String>();
            attributes.put("from", isSelf ? "myself" : "others");
            Analytics.trackEvent(getCurrentActivity(), "elmetia_community_profile_click_like", attributes);
            UserLikedListPage page = new UserLikedListPage(userInfo, isSelf);
            pushPage(page);
            if (isSelf)
            	hasLoggedInProfile = false;
        } else if (id == R.id.kt_userprofile_actions_add) {
            onAddFriendClick();
        } else if (id == R.id.kt_userprofile_actions_remove) {
            onRemoveFriendClick();
        } else if (id == R.id.kt_userprofile_actions_settings) {
            SettingsPage settingsPage = new SettingsPage(true);
            pushPage(settingsPage);
        } else if (id == R.id.kt_userprofile_actions_button) {
            // The action button adds when the users are not friends and asks to confirm removal
            // when they are friends. A pending state, or any other value, does nothing.
            if (friendState == FRIEND_STATE_NONE) {
                onAddFriendClick();
            } else if (friendState == FRIEND_STATE_FRIEND) {
                onRemoveFriendClick();
            } else if (friendState == FRIEND_STATE_PENDING) {

            }
        }
    }

    /**
     * Handles notifications from NotificationCenter. On another user's profile it first forwards
     * to super.update; the own profile handles them only here. A login change sets needsReload in
     * both modes, but only the own profile re-reads the user from LoginManager.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (!isSelf) {
            super.update(observable, data);
        }
        if (data != null && data instanceof Notification) {
            Notification msg = (Notification)data;
            if ("elmetia.notification.account.loginstatuschanged".equals(msg.name)) {
            	if(isSelf)
            		userInfo = LoginManager.getCurrentUser();
                needsReload = true;
            }else if ("com.elmetia.notification.setavatarintab".equals(msg.name)) {
                if(isSelf){
                    // The bitmap is stored even when the view does not exist yet; it is applied
                    // now if the view exists, or later by findViews.
                    tabAvatar = (Bitmap)msg.object;
                    if(avatarView != null){
                        avatarView.setImageBitmap(tabAvatar);
                    }
                }
                    
            }
        }
    }

}
