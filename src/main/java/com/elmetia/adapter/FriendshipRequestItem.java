/*
 * Renders one pending friend request as a list row and lets the user reject or accept it through
 * the social API. getView inflates or reuses the row, fills in the avatar and nickname through
 * bindData, and then wires the buttons in bindListeners. Reject is shown by default; a long press
 * swaps it for accept, and the shared selectMode flag tracks which one is showing. A successful
 * answer lowers the stored friend request count by one and removes this item from the owning
 * FriendRequestListPage. A failure becomes a toast chosen by the response's sub-code.
 */
package com.elmetia.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kryptanium.util.DateUtil;
import com.kryptanium.util.KTLog;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.Identifiable;
import com.elmetia.core.ListItem;
import com.elmetia.manager.ImageCache;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.FriendRequest;
import com.elmetia.network.SocialApi;
import com.elmetia.page.FriendRequestListPage;
import com.elmetia.page.Page;
import com.elmetia.page.PageUtils;
import com.elmetia.res.R;
import com.elmetia.tools.AvatarLoader;
import com.elmetia.tools.ImageLoader;
import com.elmetia.tools.ToastUtil;
import com.elmetia.tools.Tools;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.Date;

public class FriendshipRequestItem extends ListItem {

	/**
	 * The request this row shows; bindData returns early when it is null.
	 */
	protected FriendRequest item;
	private ImageLoader imageLoader;
    private FriendRequestListPage page;
    /**
     * True while a long press has swapped reject for accept. getView clears it at its end and both
     * successful responses clear it, so it holds only between a long press and the next rebind.
     */
    private boolean selectMode = false;

    /**
     * ImageCache.init runs before the avatar loader is taken from it. Each item gets its own
     * ImageLoader bound to itself, with default_avatar as the placeholder.
     */
    public FriendshipRequestItem(FriendRequestListPage page, FriendRequest model) {
        this.page = page;
        item = model;

        ImageCache.init();
        AvatarLoader avatarLoader = ImageCache.getAvatarLoader();
		imageLoader = new ImageLoader(this, avatarLoader);
		imageLoader.setPlaceholder(R.ResDrawable.default_avatar);
	}
	
    private FriendshipViewHolder createHolder(View view) {

        FriendshipViewHolder holder = new FriendshipViewHolder();

        holder.icon = (ImageView) view.findViewById(R.ResId.friend_request_icon);

        holder.title = (TextView) view.findViewById(R.ResId.friend_request_title);
        holder.subtitle = (TextView) view.findViewById(R.ResId.friend_request_subtitle);

        holder.rejectButton = (TextView) view.findViewById(R.ResId.friend_request_reject);
        holder.acceptButton = (TextView) view.findViewById(R.ResId.friend_request_accept);

        return holder;
    }

    /**
     * The holder may be recycled from another row, so its handlers are set anew on every bind.
     * Each handler closes over this item's request and page.
     */
    private void bindListeners(final FriendshipViewHolder holder) {

	    // Outside select mode the row shows only reject, so accept can be reached only after a
	    // long press flips the buttons.
	    if (!selectMode) {
	        holder.rejectButton.setVisibility(View.VISIBLE);
            holder.acceptButton.setVisibility(View.GONE);
	    }

	    holder.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

		        // When ensureLoggedIn returns false, no request is sent.
		        if (PageUtils.ensureLoggedIn(page)) {
		            // The app id is turned into a string by concatenation and sent with the login
		            // token and this request's id.
		            SocialApi.getInstance().rejectFriendRequest("" + AppConfig.appId, UserManager.getInstance().getLoginToken(), item.getId(), new ResponseCallback() {
		                @Override
						public void onResponse(ApiResponse response) {
		                    if (response.isSuccess()) {
                                selectMode = false;
                                Context context = AppContext.getContext();
                                // The stored count is read and written back one lower, so each
                                // successfully handled request lowers it by exactly one.
                                Tools.setFriendRequestCount(context, Tools.getFriendRequestCount(context) - 1);
		                        // The row is removed through the page, which owns the list this
		                        // item belongs to.
		                        page.removeItem(FriendshipRequestItem.this);
		                    } else {
		                    	String msg = null ;
		                    	Activity activity = Page.getCurrentActivity() ;
		                    	KTLog.e("YpFriendshipRequestAdapterItem", "get friendslist, errorCode = " + response.getSubCode());
		                    	// Known sub-codes map to specific string resources; any other
		                    	// sub-code falls back to ErrorMessages.fromResponse.
		                    	switch (response.getSubCode()) {
		                        case 10101:
									msg = activity.getString(R.ResString.error_relation_not_existed);
									break;
								case 150105:
									msg = activity.getString(R.ResString.error_timestamp_invalid);
									// A non-empty tag is parsed as seconds and multiplied by 1000
									// for Date, e.g. tag "90" gives 90000 ms. The formatted date
									// then replaces the plain message via
									// error_timestamp_invalid_until.
									if (!TextUtils.isEmpty(response.getTag())) {
										String formatString = activity
												.getString(R.ResString.error_timestamp_invalid_until);
										Date date = new Date(
												Long.parseLong(response.getTag()) * 1000);
										msg = String.format(formatString,
												DateUtil.formatDate(activity, date));
									}
									break;
								case 150301:
									msg = activity.getString(R.ResString.error_user_banned);
									break;
								default:
									msg = ErrorMessages.fromResponse(response) ;
									break;
								}
		                    	ToastUtil.show(msg);
							}

		                }
		            });
		        }
            }
		});

	    // Accept follows the same steps as reject. It uses the current activity for both the
	    // counter and the error strings, and it confirms success with a toast.
	    holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

		        if (PageUtils.ensureLoggedIn(page)) {
		            SocialApi.getInstance().acceptFriendRequest("" + AppConfig.appId, UserManager.getInstance().getLoginToken(), item.getId(), new ResponseCallback() {

		                @Override
						public void onResponse(ApiResponse response) {
		            		Activity activity = Page.getCurrentActivity() ;

		                    if (response.isSuccess()) {
                                selectMode = false;
                                Tools.setFriendRequestCount(activity, Tools.getFriendRequestCount(activity) - 1);
		                        page.removeItem(FriendshipRequestItem.this);
		                        ToastUtil.show(R.ResString.friend_request_accepted);
		                    } else {
								String msg = null ;
								KTLog.e("YpFriendshipRequestAdapterItem", "get friendslist, errorCode = " + response.getSubCode());
								switch (response.getSubCode()) {
								case 10101:
									msg = activity.getString(R.ResString.error_relation_not_existed);
									break;
								case 150105:
									msg = activity.getString(R.ResString.error_timestamp_invalid);
									if (!TextUtils.isEmpty(response.getTag())) {
										String formatString = activity
												.getString(R.ResString.error_timestamp_invalid_until);
										Date date = new Date(
												Long.parseLong(response.getTag()) * 1000);
										msg = String.format(formatString,
												DateUtil.formatDate(activity, date));
									}
									break;
								case 150301:
									msg = activity.getString(R.ResString.error_user_banned);
									break;
								default:
									msg = ErrorMessages.fromResponse(response) ;
									break;
								}
								ToastUtil.show(msg);
							}
		                }

		            });
		        }
            }
		});
	    
	    // Only the reject button gets touch feedback here.
	    holder.rejectButton.setOnTouchListener(new  TouchFeedbackListener());
    }

    /**
     * The avatar is requested as a 60x60 resized URL only when the user has a non-empty avatar
     * URL. Otherwise the placeholder is set directly, so a recycled row does not keep another
     * user's picture. allowDelayedRequest is passed to the loader inverted.
     */
    private void bindData(FriendshipViewHolder holder, boolean allowDelayedRequest) {
    	if (item == null || holder == null) {
    		return ;
    	}
    	if (item.getUser() != null && item.getUser().getAvatarUrl() != null && !"".equals(item.getUser().getAvatarUrl())) {
            imageLoader.load(ImageLoader.resizeUrl(item.getUser().getAvatarUrl(), 60, 60), holder.icon, !allowDelayedRequest);
        } else {
            holder.icon.setImageResource(R.ResDrawable.default_avatar);
        }

        holder.title.setText(item.getUser().getNickname());
        holder.subtitle.setText(R.ResString.friend_request_hint);
    }

    /**
     * Uses the view-holder pattern. A new row is inflated with no parent and its holder is stored
     * as the tag; a recycled convertView already carries that tag.
     */
    @Override
    public View getView(View convertView, final boolean allowDelayedRequest) {

        FriendshipViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());
            convertView = inflater.inflate(R.ResLayout.friend_request_item, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FriendshipViewHolder) convertView.getTag();
        }

        bindData(holder, allowDelayedRequest);
        bindListeners(holder);

        // A long press toggles between the two buttons. From normal mode, setSelectMode shows
        // accept and hides reject before the flag is set; a second long press restores reject.
        // Returning true consumes the press.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (selectMode) {
                        selectMode = false;
                        holder.rejectButton.setVisibility(View.VISIBLE);
                        holder.acceptButton.setVisibility(View.GONE);
                    } else {
                        setSelectMode(view, true);
                        selectMode = true;
                        holder.acceptButton.setVisibility(View.VISIBLE);
                        holder.rejectButton.setVisibility(View.GONE);

                    }
                    return true;
                }
        });

        // A plain tap leaves select mode and refreshes the adapter, which rebinds this row with
        // reject showing again.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMode = false;
                notifyChanged();
            }
        });


        // Every bind ends outside select mode, matching the button visibility bindListeners has
        // just set.
        selectMode = false;
        return convertView;
    }

    /**
     * This row exposes no Identifiable; callers always receive null.
     */
    @Override
    public Identifiable getItem() {
	    return null;
    }

    /**
     * Selected shows accept and hides reject; unselected does the reverse. With a null view, a new
     * row is inflated and given a fresh holder first.
     */
    public void setSelectMode(View view, boolean selected) {
        FriendshipViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());
            view = inflater.inflate(R.ResLayout.friend_request_item, null);
            holder = createHolder(view);
            view.setTag(holder);
        } else {
            holder = (FriendshipViewHolder) view.getTag();
        }

        holder.acceptButton.setVisibility(selected? View.VISIBLE: View.GONE);
        holder.rejectButton.setVisibility(selected? View.GONE: View.VISIBLE);

    }

    /**
     * Refreshes the whole adapter this item belongs to, which rebinds the visible rows through
     * getView.
     */
    public void notifyChanged() {
        getAdapter().refresh();
    }

    /**
     * Caches the row's child views so that findViewById runs only when a row is first inflated.
     */
    static class FriendshipViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        TextView acceptButton;
        TextView rejectButton;
    }
}
