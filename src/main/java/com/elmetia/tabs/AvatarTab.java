/*
 * Drives a tab whose icon shows the logged-in user's avatar and whose badge follows login state.
 * It reacts to three inputs: the login-status notification (update), profile changes
 * (onProfileChanged) and EventCenter data (onDataChanged). For each, it either uses a bitmap
 * carried in the event or loads the user's avatarUrl, resized to 120x120, through ImageCache.
 * Every avatar path ends in setAvatar, which broadcasts the bitmap and draws it as a bordered
 * circle. On logout, showDefaultIcon puts back the generic profile icon and its size.
 */
package com.elmetia.tabs;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.kryptanium.notification.Notification;
import com.kryptanium.notification.NotificationCenter;
import com.kryptanium.util.bitmap.BitmapLoadListener;
import com.kryptanium.util.bitmap.BitmapUtil;
import com.elmetia.callback.AvatarCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.CurrentProfile;
import com.elmetia.core.ProfileInfo;
import com.elmetia.login.LoginManager;
import com.elmetia.manager.CallbackEvent;
import com.elmetia.manager.EventCenter;
import com.elmetia.manager.ImageCache;
import com.elmetia.manager.ProfileManager;
import com.elmetia.manager.UserManager;
import com.elmetia.res.R;
import com.elmetia.tools.ImageLoader;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Avatar
 */
public class AvatarTab extends BaseTab implements ProfileManager.ProfileListener, EventCenter.DataObserver, Observer {

    /**
     * Called only from onShow's non-current-tab branch, after a non-null bitmap has been set.
     */
    private AvatarCallback callback;

    /**
     * Registers with three sources: the login-status notification, ProfileManager and
     * EventCenter. unbind must undo all three.
     */
    public AvatarTab(Activity activity, ViewGroup container, AvatarCallback callback) {
        // BaseTab's constructor sets a click listener on container without a null check, so
        // container must be non-null.
        super(activity, container);
        this.callback = callback;
        NotificationCenter.addObserver(this, "elmetia.notification.account.loginstatuschanged");

        ProfileManager.getInstance().register(this);
        EventCenter.getInstance().register(this);
    }

    @Override
    protected void refresh() {
    	UserManager.getInstance().refresh(this);
        // The returned profile serves only as a trigger; the value passed on is CurrentProfile's
        // current profile.
        if (ProfileManager.getInstance().getLastProfile(this) != null) {
            onProfileChanged(CurrentProfile.getInstance().getProfile());
        }
        // Replays the last EventCenter event so the avatar catches up with data posted while the
        // tab was not listening.
        CallbackEvent lastEvent = EventCenter.getInstance().getEvent(this);
		if (lastEvent != null) {
			onDataChanged(lastEvent);
		}
    }

    /**
     * A null avatar falls back to the bundled default_avatar drawable.
     */
    public void setAvatar(Bitmap avatar) {
        Resources res = AppContext.getInstance().getResources();
        if (avatar == null) {
            avatar = BitmapFactory.decodeResource(res, R.ResDrawable.default_avatar);
        }
        // The notification carries the bitmap before circle cropping, because avatar is reassigned
        // only further down.
        Notification event = new Notification("com.elmetia.notification.setavatarintab");
        event.object = avatar;
        NotificationCenter.post(event);
        // With no container, the notification is still posted but nothing is drawn.
        if (container!=null) {
            ImageView ava = (ImageView) container.findViewById(R.ResId.tab_icon);
            if (ava!=null) {          	
                int w = res.getDimensionPixelSize(R.ResDimen.tab_avatar_width);
                int h = res.getDimensionPixelSize(R.ResDimen.tab_avatar_height);
                // The icon is 80% of the smaller dimension; for example, w=100 and h=80 give
                // (int)(80 * 0.8) = 64 px square.
                int s = (int) (Math.min(w, h) * 0.8f);
                // The icon's layout params must be FrameLayout.LayoutParams or null; any other
                // type throws ClassCastException here.
                ViewGroup.LayoutParams params = (FrameLayout.LayoutParams) ava.getLayoutParams();
                if (params == null) {
                    params = new FrameLayout.LayoutParams(s, s);
                }else {
                	params.width = s;
                	params.height = s;
				}
                ava.setLayoutParams(params);
                // Crops to a circle with a 2-pixel white border before the bitmap is shown with
                // FIT_XY.
                avatar = BitmapUtil.createCircleBitmapWithBorder(avatar, 2, Color.WHITE);
                ava.setScaleType(ScaleType.FIT_XY);
                ava.setImageBitmap(avatar);
            }
        }
    }

    @Override
    public boolean onProfileChanged(ProfileInfo profileInfo) {
        // Assumes container and its tab_badge view exist; neither is null-checked.
        ImageView iv = (ImageView) container.findViewById(R.ResId.tab_badge);
        if (profileInfo.isLoggedIn()) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }

        return false;
    }
    
	@Override
	public boolean onDataChanged(CallbackEvent event) {
		// Does nothing until UserManager has user info, even if the event carries a bitmap.
		if (UserManager.getInstance().getUserInfo() != null) {
			Bitmap bitmapAvatar = null;
			// event.data must be a HashMap<String, Object>, and its "avatar" entry, if present,
			// must be a Bitmap; other types throw ClassCastException.
			if (event != null) {
				HashMap<String, Object> data = (HashMap<String, Object>) event.data;
				if (data != null) {
					bitmapAvatar = (Bitmap) data.get("avatar");
				}
			}
			
			// A bitmap delivered in the event is shown directly, without any network load.
			if (bitmapAvatar != null) {
				setAvatar(bitmapAvatar);
			} else {
				String url;
	            // Both branches below do the same work; unlike onShow, neither calls
	            // callback.onAvatarReady.
	            if (TabManager.getInstance().getCurrentIndex() == index) {
	                if (!TextUtils.isEmpty(UserManager.getInstance().getUserInfo().avatarUrl)) {
	                    url = ImageLoader.resizeUrl(UserManager.getInstance().getUserInfo().avatarUrl, 120, 120);
	                    // ImageCache.init is called before every getAvatarLoader use in this class.
	                    ImageCache.init();
	                    // onFailed is empty and null bitmaps are ignored, so a failed load leaves
	                    // whatever icon was already shown.
	                    ImageCache.getAvatarLoader().load(url, new BitmapLoadListener() {
	                        @Override
	                        public void onFailed() {

	                        }

	                        @Override
	                        public void onLoaded(Bitmap bitmap) {
	                            if (bitmap != null) {
	                                setAvatar(bitmap);
	                            }
	                        }
	                    });
	                } else {
	                    // An empty avatarUrl shows the default avatar immediately.
	                    setAvatar(null);
	                }
	            } else {
	                String avatarUrl = UserManager.getInstance().getUserInfo().avatarUrl;
	                if (!TextUtils.isEmpty(avatarUrl)) {
	                    url = ImageLoader.resizeUrl(avatarUrl, 120, 120);
	                    ImageCache.init();
	                    ImageCache.getAvatarLoader().load(url, new BitmapLoadListener() {
	                        @Override
	                        public void onFailed() {

	                        }

	                        @Override
	                        public void onLoaded(Bitmap bitmap) {
	                            if (bitmap != null) {
	                                setAvatar(bitmap);
	                            }
	                        }
	                    });
	                } else {
	                    setAvatar(null);
	                }
	            }
			}
		}

        return false;
	}

    @Override
    public void unbind() {
        // Undoes the three registrations made in the constructor before BaseTab clears the click
        // listener.
        NotificationCenter.removeObserver(this);
        ProfileManager.getInstance().unregister(this);
        EventCenter.getInstance().unregister(this);
        super.unbind();
    }

    @Override
    public void onShow() {
        String url;
        // Without user info the icon is left unchanged.
        if (UserManager.getInstance().getUserInfo() != null) {
            // TabManager sets its current index before calling onShow on every tab, so this
            // comparison already sees the newly selected tab.
            if (TabManager.getInstance().getCurrentIndex() == index) {
                if (!TextUtils.isEmpty(UserManager.getInstance().getUserInfo().avatarUrl)) {
                    url = ImageLoader.resizeUrl(UserManager.getInstance().getUserInfo().avatarUrl, 120, 120);
                    ImageCache.init();
                    ImageCache.getAvatarLoader().load(url, new BitmapLoadListener() {
                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            if (bitmap != null) {
                                setAvatar(bitmap);
                            }
                        }
                    });
                } else {
                    setAvatar(null);
                }
            } else {
                String avatarUrl = UserManager.getInstance().getUserInfo().avatarUrl;
                if (!TextUtils.isEmpty(avatarUrl)) {
                    url = ImageLoader.resizeUrl(avatarUrl, 120, 120);
                    ImageCache.init();
                    ImageCache.getAvatarLoader().load(url, new BitmapLoadListener() {
                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            if (bitmap != null) {
                                setAvatar(bitmap);
                                // This is the only place callback fires, and only when this tab is
                                // not the current one.
                                if (callback != null) {
                                    callback.onAvatarReady();
                                }
                            }
                        }
                    });
                } else {
                    setAvatar(null);
                }
            }
        }
    }

    public void showDefaultIcon() {
        // Undoes setAvatar's sizing: it uses the full tab_icon dimensions with no 0.8 shrink, and
        // CENTER scaling.
        ImageView icon = (ImageView) container.findViewById(R.ResId.tab_icon);
        if (icon != null) {
            Resources res = AppContext.getInstance().getResources();
            int w = res.getDimensionPixelSize(R.ResDimen.tab_icon_width);
            int h = res.getDimensionPixelSize(R.ResDimen.tab_icon_height);
            // Same cast requirement as in setAvatar: the params must be FrameLayout.LayoutParams
            // or null.
            ViewGroup.LayoutParams params = (FrameLayout.LayoutParams) icon
                    .getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(w, h);
            }else {
            	params.width = w;
            	params.height = h;
			}
            icon.setLayoutParams(params);
            icon.setScaleType(ScaleType.CENTER);
            icon.setImageResource(R.ResDrawable.tab_profile_icon);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data != null && data instanceof Notification) {
            Notification event = (Notification) data;
            if ("elmetia.notification.account.loginstatuschanged"
                    .equals(event.name)) {
                // Assumes UserManager already holds user info whenever LoginManager reports a
                // login, since getUserInfo() is dereferenced without a check.
                if (LoginManager.isLoggedIn()) {
                    String url;
                    if (!TextUtils.isEmpty(UserManager.getInstance().getUserInfo().avatarUrl)) {
                        url = ImageLoader.resizeUrl(UserManager.getInstance().getUserInfo().avatarUrl, 120, 120);
                        ImageCache.init();
                        ImageCache.getAvatarLoader().load(url, new BitmapLoadListener() {
                            @Override
                            public void onFailed() {

                            }

                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                if (bitmap != null) {
                                    setAvatar(bitmap);
                                }
                            }
                        });
                    } else {
                        setAvatar(null);
                    }
                } else {
                    // On logout the generic icon replaces the avatar; the badge is handled
                    // separately by onProfileChanged.
                    showDefaultIcon();
                }
            }
        }
    }

}
