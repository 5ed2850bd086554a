/*
 * Renders one inbox message as a list row and handles its actions: claiming rewards, opening a
 * link, previewing the image and deleting. getMessageType turns the message's type and link into a
 * code that both bindData and bindListeners switch on, so the buttons shown and the handlers
 * attached follow the same rule. Claiming sends a request and checks the server's signature
 * against one computed locally. Only on a match does it deliver the rewards and mark the message
 * claimed. A long press enters select mode, which shows delete in place of the action buttons
 * until the next refresh rebinds the row.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kryptanium.util.DateUtil;
import com.kryptanium.util.HashUtils;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.SysUtils;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.Identifiable;
import com.elmetia.core.ListItem;
import com.elmetia.manager.ImageCache;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.Message2;
import com.elmetia.model.UserInfo;
import com.elmetia.network.SocialApi;
import com.elmetia.open.KTRewardItem;
import com.elmetia.page.MsgBoxListPage;
import com.elmetia.page.Page;
import com.elmetia.page.PageDialogs;
import com.elmetia.page.PageUtils;
import com.elmetia.page.ScreenshotPreviewPage;
import com.elmetia.res.R;
import com.elmetia.response.parse.RewardsPagination;
import com.elmetia.task.SetEventTask;
import com.elmetia.tools.AvatarLoader;
import com.elmetia.tools.ImageLoader;
import com.elmetia.tools.ToastUtil;
import com.elmetia.tools.Tools;
import com.elmetia.ui.AlertDialogs;
import com.elmetia.ui.LoadingDialog;
import com.elmetia.ui.LoginFlow;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class MessageBoxItem extends ListItem {

	protected Message2 item;
    /**
     * Set by a long press and cleared by a tap, at the end of getView and in deleteItem. The
     * visible delete button is driven by setSelectMode and bindData, not read from this flag.
     */
    private boolean selectMode = false;
    private ImageLoader imageLoader;
    private MsgBoxListPage page;

    // Hashes the app secret, the message id and the reward list, to be compared with the server's signature
    private static final String computeSignature(RewardsPagination rewards, String msgId) {
        String sign = AppContext.getAppSecret();
        ArrayList<KTRewardItem>rewardItemList = rewards.getRewards();
        String rewardItems = "";
        boolean first = true;
        for (KTRewardItem  rewardItem: rewardItemList) {
            rewardItems = rewardItems + (first?"":"%26") + rewardItem.getTypeId()+"%3D"+ rewardItem.getValue();
            first = false;
        }
        rewardItems = msgId + rewardItems;
        sign = sign + rewardItems;
        return  HashUtils.hash(sign);
    }

	/**
	 * Message images use default_image as the placeholder, even though the loader comes from the
	 * avatar cache.
	 */
	public MessageBoxItem(Message2 model, MsgBoxListPage page) {
		item = model;
		this.page = page;

        ImageCache.init();
        AvatarLoader avatarLoader = ImageCache.getAvatarLoader();
		imageLoader = new ImageLoader(this, avatarLoader);
		imageLoader.setPlaceholder(R.ResDrawable.default_image);
	}

    private MessageViewHolder createHolder(View convertView) {

        MessageViewHolder holder = new MessageViewHolder();

        holder.icon = (ImageView) convertView.findViewById(R.ResId.message_icon);

        holder.title = (TextView) convertView.findViewById(R.ResId.message_title);
        holder.content = (TextView) convertView.findViewById(R.ResId.message_status);

        holder.timeLabel = (TextView) convertView.findViewById(R.ResId.message_time);

        holder.claimButton = (TextView) convertView.findViewById(R.ResId.message_claim);
        holder.actionButton = (ImageView) convertView.findViewById(R.ResId.message_action);
        holder.deleteButton = (TextView) convertView.findViewById(R.ResId.message_delete);

        return holder;
    }

    /**
     * bindData treats status "2" as claimed. The refresh rebinds the row, so the claim button
     * becomes disabled and shows reward_claimed.
     */
    private void markClaimed(MessageViewHolder holder) {
        item.status = "2";
        getAdapter().refresh();
    }

	/**
	 * The icon is hidden when there is no image URL; otherwise a 120x120 resized version is
	 * loaded. allowDelayedRequest reaches the loader inverted.
	 */
	private void bindData(MessageViewHolder holder, boolean allowDelayedRequest) {
    	if (item == null || holder == null) {
    		return ;
    	}

        Context context = AppContext.getContext();
        if (TextUtils.isEmpty(item.imageUrl)) {
            holder.icon.setVisibility(View.GONE);
        } else {
        	imageLoader.load(ImageLoader.resizeUrl(item.imageUrl, 120, 120), holder.icon, !allowDelayedRequest);
        	holder.icon.setVisibility (View.VISIBLE);
        }

        holder.title.setText("" + item.title);
        holder.content.setText("" + item.content);
        // Status "0" means unread and is drawn in text_primary. Any other status, including
        // claimed "2", is drawn in text_secondary.
        boolean isRead = !item.status.equals("0");
        int unreadColor = context.getResources().getColor(R.ResColor.text_primary);
        int readColor = context.getResources().getColor(R.ResColor.text_secondary);

		holder.title.setTextColor(isRead ? readColor : unreadColor);
        holder.content.setTextColor(isRead ? readColor : unreadColor);

        // item.time is in seconds. The 1000L multiplier makes the product a long before scaling,
        // so e.g. 90 becomes 90000 ms without int overflow for large values.
        holder.timeLabel.setText("" + Tools.formatTime(context, item.time * 1000L));

        // Delete is hidden on every bind, so any refresh takes the row out of select mode
        // visually.
        holder.deleteButton.setVisibility(View.GONE);
        // Rewards show the claim button, notifications with a link and invites show the action
        // icon, and every other type shows neither.
        switch (getMessageType()) {
        case 1: // reward
            holder.claimButton.setEnabled(item.status.equals("2")?false:true); //item.status.equals("2") ===> claimed
            if (item.status.equals("2")) {
                holder.claimButton.setText(R.ResString.reward_claimed);
            } else {
                holder.claimButton.setText(R.ResString.reward_claim);
            }
            holder.claimButton.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.GONE);
            break;

        case 2: //notification
            holder.actionButton.setEnabled(true);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.claimButton.setVisibility(View.GONE);
            break;

        case 3: // invite
            holder.actionButton.setEnabled(true);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.claimButton.setVisibility(View.GONE);
            break;


        default:
            holder.actionButton.setVisibility(View.GONE);
            holder.claimButton.setVisibility(View.GONE);
        }

    }

    /**
     * Handlers are reattached on every bind because the holder may come from a recycled row. Only
     * the button for this message type gets a click handler here, while the icon and delete
     * handlers are set for every type.
     */
    private void bindListeners(final MessageViewHolder holder) {

        if (holder == null) {
    		return ;
    	}

        switch(getMessageType()) {
        case 1:
            holder.claimButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    claimRewards(holder);
                }
            });

            holder.claimButton.setOnTouchListener(new TouchFeedbackListener());
            break;

        case 2:
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the open to the social API, with null as the second argument, and
                    // then launches the link.
                    SocialApi.getInstance().reportPromotionOpened(item.id, null);
                    openLink();
                }
            });

            holder.actionButton.setOnTouchListener(new TouchFeedbackListener());
            break;

        case 3:
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SocialApi.getInstance().reportPromotionOpened(item.id, null);
                    openLink();
                }
            });

            holder.actionButton.setOnTouchListener(new TouchFeedbackListener());
            break;

        default:
        	break;
        }

        holder.icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A tap previews the image in a dialog only when an image URL exists; without one,
				// bindData has hidden the icon anyway.
				if (!TextUtils.isEmpty(item.imageUrl)) {
					PageDialogs.showInDialog(new ScreenshotPreviewPage(false, null, item.imageUrl));
				}
			}
		});

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteItem();
            }
        });

        holder.deleteButton.setOnTouchListener(new TouchFeedbackListener());

    }

    /**
     * Requires login and shows a loading dialog. It then calls claimMessageRewards with the
     * generated device id in both device fields, the app id, the message id and the current user
     * id, which is null when there is no current user. The dialog is dismissed on any response,
     * and on cancel through the SetEventTask wrapper.
     */
    private void claimRewards(final MessageViewHolder holder) {
        if (PageUtils.ensureLoggedIn(page)) {
            final String deviceId = SysUtils.generateDeviceId(AppContext.getContext());
            String appId = AppConfig.appId+"";
            String msgId = item.id;
            UserInfo user = UserManager.getInstance().getCurrentUser();
        	String userId = user != null ? user.userId : null;
        	
        	final LoadingDialog progress = new LoadingDialog();
        	progress.show();
        	
            ResponseCallback cb = new ResponseCallback() {
				
				@Override
				public void onResponse(ApiResponse response) {
					progress.dismiss();
					Context ctx = Page.getCurrentActivity();
					if (response.isSuccess()) {
                        // The reward is accepted only when the response carries a non-empty
                        // signature that equals, ignoring case, computeSignature over the parsed
                        // rewards and the response's msg_id. Otherwise nothing is marked,
                        // delivered or shown.
                        JSONObject obj = response.getJson();
                        String signature = obj.optString("signature", "");

                        String messageId = obj.optString("msg_id", "");

                        RewardsPagination rewards = (RewardsPagination) response.parse();
                        String sign = computeSignature(rewards, messageId);
                        KTLog.v("YpMsgBoxListAdapterItem", "-------signature: " + signature + "--sign: " + sign);
                        if (!TextUtils.isEmpty(signature) && signature.equalsIgnoreCase(sign)) {
                            // The row is marked and refreshed before the rewards are delivered.
                            // The confirmation dialog's button only closes it.
                            markClaimed(holder);
                            ChannelConfig.getInstance().deliverRewards(rewards.getRewards());
                            DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            };
                            AlertDialogs.showAlert(ctx, ctx.getString(R.ResString.rewards_claimed), R.ResString.confirm, R.ResString.rewards_dialog_title,
                                    confirmListener, false);
                        }
                    } else {
                    	KTLog.d("YpMsgBoxListAdapterItem","getRewards failed, errorCode = " + response.getSubCode());
                    	String msg = null;
                    	switch (response.getSubCode()) {
                        case 150105:
                            msg = ctx.getString(R.ResString.error_timestamp_invalid);
							if (!TextUtils.isEmpty(response.getTag())) {
								String formatString = ctx.getString(R.ResString.error_timestamp_invalid_until);
								// The tag is read as seconds and multiplied by 1000 to get the
								// date inserted into error_timestamp_invalid_until.
								Date date = new Date(Long.parseLong(response.getTag()) * 1000);
								msg = String.format(formatString , DateUtil.formatDate(ctx, date));
							}
                            break;
                        // For this sub-code the server's tag text is used as the message itself.
                        // An empty tag produces no toast because of the check below.
                        case 150803:
                            msg = response.getTag();
                            break;
                        default:
                        	msg = ErrorMessages.fromResponse(response) ;
                        	break;
                    	}
                    	if (!TextUtils.isEmpty(msg)) {
                    		ToastUtil.show(msg);
                    	}
                    }
				}
				
			};
			
			// SetEventTask wraps the callback together with the page. Its onCancel override keeps
			// the loading dialog from staying open when the request is cancelled.
			SetEventTask cb2 = new SetEventTask(page, cb) {

				@Override
				public void onCancel() {
					progress.dismiss();
				}
				
			};
			
            SocialApi.getInstance().claimMessageRewards(deviceId, deviceId, appId, msgId, userId, cb2);
        }
    }


    /**
     * A notification without a link yields 0, so it gets neither button and no action handler. The
     * comparisons are case-sensitive, and a null type also yields 0.
     */
    private int getMessageType() {
        /**
         * 0 unknown
         * 1 reward
         * 2 notification
         * 3 invite
         */

        if ("reward".equals(item.type)) {
            return 1;
        }
        if ("notification".equals(item.type)) {
            if (!TextUtils.isEmpty(item.link)) {
                return 2;
            }
            return 0;
        }
        if ("invite".equals(item.type)) {
            return 3;
        }

        return 0;
    }

    /**
     * Uses LoginFlow for the login check, while claimRewards uses PageUtils. On success the item
     * is removed from the adapter and the list refreshed; on failure the sub-code picks the toast
     * text.
     */
    private void deleteItem() {        

        if (LoginFlow.ensureLoggedIn(page)) {
        	
        	final LoadingDialog progress = new LoadingDialog();
        	progress.show();
        	UserInfo user = UserManager.getInstance().getCurrentUser();
        	String userId = user != null ? user.userId : null;
        	final Context context = AppContext.getContext();
            ResponseCallback cb = new ResponseCallback() {
            	@Override
				public void onResponse(ApiResponse response) {
					progress.dismiss();
					Context ctx = AppContext.getContext();
					if (response.isSuccess()) {
                        getAdapter().removeItem(MessageBoxItem.this);
                        notifyChanged();
                        ToastUtil.show(R.ResString.message_deleted);
                    } else {
                    	KTLog.d("YpMsgBoxListAdapterItem","deleteItem failed, errorCode = " + response.getSubCode());
	                	String msg = null;
	                	switch (response.getSubCode()) {
	                    case 150105:
	                        msg = ctx.getString(R.ResString.error_timestamp_invalid);
							if (!TextUtils.isEmpty(response.getTag())) {
								String formatString = ctx.getString(R.ResString.error_timestamp_invalid_until);
								Date date = new Date(Long.parseLong(response.getTag()) * 1000);
								msg = String.format(formatString, DateUtil.formatDate(ctx, date));
							}
	                        break;
							default:
	                    	msg = ErrorMessages.fromResponse(response) ;
	                    	break;
	                	}
	                	ToastUtil.show(msg);
                    }
				}
            		
            };
            
            SetEventTask cb2 = new SetEventTask(page, cb) {

            		 @Override
            		 public void onCancel() {
            			 progress.dismiss();
            		 }
            	 };

            SocialApi.getInstance().deleteMessage(SysUtils.generateDeviceId(context),
                    SysUtils.generateDeviceId(context), item.id, "" + AppConfig.appId, userId, cb2);
        }
        // The flag is cleared right away, before any response arrives, and also when the login
        // check fails.
        selectMode = false;

    }



    /**
     * A new row is inflated with no parent and its holder stored as the tag; a recycled row reuses
     * its tag. prepareView is called before binding.
     */
    @Override
    public View getView(View convertView, final boolean allowDelayedRequest) {

        MessageViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());
            convertView = inflater.inflate(R.ResLayout.message_box_item, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }


        prepareView();
        bindData(holder, allowDelayedRequest);
        bindListeners(holder);

        // On a row already in select mode, a long press refreshes the adapter, and bindData then
        // hides delete. Otherwise setSelectMode shows delete. Returning true consumes the press.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (selectMode) {
                    selectMode = false;
                    notifyChanged();
                } else {
                    setSelectMode(view, true);
                    selectMode = true;
                }
                return true;
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMode = false;
                notifyChanged();
            }
        });


        // Each bind ends with the flag cleared, matching bindData hiding the delete button.
        selectMode = false;
        return convertView;
    }

    @Override
    public Identifiable getItem() {
        return null;
    }

    /**
     * For the three known types, selected hides claim and action and shows delete, while
     * unselected makes claim and action visible and hides delete. For type 0, claim and action
     * stay hidden and only delete toggles.
     */
    public void setSelectMode(View view, boolean selected) {
        MessageViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());
            view = inflater.inflate(R.ResLayout.message_box_item, null);
            holder = createHolder(view);
            view.setTag(holder);
        } else {
            holder = (MessageViewHolder) view.getTag();
        }

        switch (getMessageType()) {

        case 1:
        case 2:
        case 3:
            holder.claimButton.setVisibility(selected?View.GONE: View.VISIBLE);
            holder.actionButton.setVisibility(selected?View.GONE: View.VISIBLE);
            holder.deleteButton.setVisibility(selected? View.VISIBLE: View.GONE);
            break;

        default:
            holder.claimButton.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(selected? View.VISIBLE: View.GONE);
            break;
        }
    }

    /**
     * Refreshes the whole adapter, not just this row.
     */
    public void notifyChanged() {
        this.getAdapter().refresh();
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated.
     */
    static class MessageViewHolder {
        TextView title;
        TextView timeLabel;
        ImageView icon;
        TextView claimButton;
        ImageView actionButton;
        TextView content;
        TextView deleteButton;

    }
    /**
     * Opens the link with an ACTION_VIEW intent, started from AppContext, only when the item
     * exists and has a non-empty link.
     */
    public void openLink() {
        if (item != null && !TextUtils.isEmpty(item.link)) {
            String url = item.link;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            AppContext.getContext().startActivity(intent);
        }
    }
}
