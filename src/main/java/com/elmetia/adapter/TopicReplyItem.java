/*
 * Renders one reply in a topic details page and runs the actions on it. getView inflates the reply
 * layout once, building a holder with five generated thumbnail views. bindListeners then wires the
 * delete, like, set-event, avatar and first-image buttons, and bindData fills the name, time,
 * content, count, avatar and first image. The like, delete and set-event clicks check login
 * through PageUtils.ensureLoggedIn, call SocialApi with the user token and report results through
 * toasts. A like bumps the local count and asks the adapter to redraw this item, while a delete
 * removes the item from the host page.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kryptanium.util.DateUtil;
import com.kryptanium.util.KTLog;
import com.elmetia.core.AppContext;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.Identifiable;
import com.elmetia.core.ListItem;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.manager.ImageCache;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.TopicReplyModel;
import com.elmetia.model.UserInfo;
import com.elmetia.network.SocialApi;
import com.elmetia.page.Page;
import com.elmetia.page.PageDialogs;
import com.elmetia.page.PageUtils;
import com.elmetia.page.ScreenshotPreviewPage;
import com.elmetia.page.TopicDetailsPage;
import com.elmetia.page.UserProfilePage;
import com.elmetia.res.R;
import com.elmetia.res.R.ResDimen;
import com.elmetia.res.R.ResDrawable;
import com.elmetia.res.R.ResId;
import com.elmetia.res.R.ResString;
import com.elmetia.task.ResponseTask;
import com.elmetia.tools.AvatarLoader;
import com.elmetia.tools.ImageLoader;
import com.elmetia.tools.Tools;
import com.elmetia.tools.ToastUtil;
import com.elmetia.ui.AlertDialogs;
import com.elmetia.ui.LoadingDialog;
import com.elmetia.ui.ResultToasts;
import com.elmetia.widget.NoClickStateImageView;

import java.util.Date;

public class TopicReplyItem extends ListItem {
    /**
     * Reply data. Its creator, images, ids and counts feed both the views and the API calls.
     */
    private TopicReplyModel reply;
    private TopicDetailsPage host;
    /**
     * Both loaders wrap the same cached avatar loader. This one serves avatars, imageLoader serves
     * the first reply image, and each has its own placeholder.
     */
    private ImageLoader avatarLoader;
    private ImageLoader imageLoader;

    private View.OnClickListener likeListener;
    private View.OnClickListener deleteListener;
    private View.OnClickListener imageListener;
    private View.OnClickListener avatarListener;
    private View.OnClickListener setEventListener;
    /**
     * Static, so all instances share it; each constructor call reloads it from the reply-count
     * string before bindData formats with it.
     */
    private static String countFormat;

    public TopicReplyItem(TopicDetailsPage host, TopicReplyModel replyModel) {
        super();
        this.host = host;
        this.reply = replyModel;
        Context context = AppContext.getContext();
        ImageCache.init();
        AvatarLoader loader = ImageCache.getAvatarLoader();
        avatarLoader = new ImageLoader(this, loader);
        avatarLoader.setPlaceholder(ResDrawable.PLACEHOLDER_AVATAR);
        countFormat = context.getString(ResString.STR_REPLY_COUNT);
        ImageCache.init();
        loader = ImageCache.getAvatarLoader();
        imageLoader = new ImageLoader(this, loader);
        imageLoader.setPlaceholder(ResDrawable.PLACEHOLDER_IMAGE);
    }

    /**
     * The listener is built only once, so the index captured on the first call is the one used by
     * every later click. bindListeners passes 0, which opens the first image in a preview dialog.
     */
    private View.OnClickListener createImageListener(final ViewHolder holder, final int i) {
        if (imageListener == null) {
            imageListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageDialogs.showInDialog(new ScreenshotPreviewPage(false, null, reply.getImages().get(i)));
                }
            };
        }
        return imageListener;
    }

    private ViewHolder createViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        Context context = AppContext.getContext();
        holder.avatar = (ImageView) view.findViewById(ResId.ID_AVATAR);
        holder.nameText = (TextView) view.findViewById(ResId.ID_NAME);
        holder.timeText = (TextView) view.findViewById(ResId.ID_TIME);
        holder.contentText = (TextView) view.findViewById(ResId.ID_FLOOR);
        holder.thumbnailContainer = (ViewGroup) view.findViewById(ResId.ID_THUMBNAIL_CONTAINER);
        holder.imageButton = (ImageView) view.findViewById(ResId.ID_IMAGE_BUTTON);
        holder.setEventButton = (ImageView) view.findViewById(ResId.ID_SET_EVENT_BUTTON);
        holder.deleteButton = (ImageView) view.findViewById(ResId.ID_DELETE_BUTTON);
        holder.likeButton = (ImageView) view.findViewById(ResId.ID_LIKE_BUTTON);
        holder.deleteText = (TextView) view.findViewById(ResId.ID_DELETE_TEXT);
        holder.likeCountText = (TextView) view.findViewById(ResId.ID_LIKE_COUNT);
        holder.replyCountText = (TextView) view.findViewById(ResId.ID_REPLY_COUNT);

        // Size and margin are pixel dimensions from resources. Five views are created per inflated
        // row and added to the container, so a recycled row reuses them instead of adding more.
        int thumbSize = context.getResources().getDimensionPixelSize(ResDimen.DIMEN_THUMB_SIZE);
        holder.thumbnails = new ImageView[5];
        for (int i = 0; i < 5; i++) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    thumbSize, thumbSize
            );

            NoClickStateImageView img = new NoClickStateImageView(context);
            img.setBackgroundResource(ResDrawable.PLACEHOLDER_IMAGE);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);

            int thumbMargin = context.getResources().getDimensionPixelSize(ResDimen.DIMEN_THUMB_MARGIN);
            p.setMargins(thumbMargin, thumbMargin, thumbMargin, thumbMargin);
            img.setLayoutParams(p);
            holder.thumbnailContainer.addView(img);
            holder.thumbnails[i] = img;
        }
        return holder;
    }

    private void bindListeners(ViewHolder holder) {
        holder.deleteButton.setOnClickListener(getDeleteListener());
        holder.likeButton.setOnClickListener(getLikeListener());
        holder.setEventButton.setOnClickListener(getSetEventListener());
        holder.avatar.setOnClickListener(getAvatarListener());
        // The image button gets a listener only when the reply has at least one image; a null list
        // counts as zero.
        int imageCount = (reply.getImages() == null ? 0 : reply.getImages().size());
        if (imageCount > 0) {
            holder.imageButton.setOnClickListener(createImageListener(holder, 0));
        }

    }

    private void bindData(ViewHolder holder, boolean scrolling) {
        if (reply == null) {
            return;
        }

        Context context = AppContext.getContext();

        String name = reply.getCreator().nickName;
        holder.nameText.setText(name);
        holder.timeText.setText("" + Tools.formatTime(context, reply.getCreateTime()));
        holder.contentText.setText("" + reply.getContent());
        // Formats getLikeCount with the shared countFormat, so that string resource must have a
        // placeholder that takes the count.
        String countStr = String.format(countFormat, reply.getLikeCount());
        holder.replyCountText.setText(countStr);

        boolean isOwnReply = false;
        UserInfo user = UserManager.getInstance().getCurrentUser();
        // A reply counts as the user's own only when someone is logged in and the user ids match.
        // The two branches swap which pair is visible, delete button with like count or set-event
        // button with delete text.
        if (user != null && user.userId.equals(reply.getCreator().userId)) {
            isOwnReply = true;
        }
        if (isOwnReply) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.likeCountText.setVisibility(View.VISIBLE);
            holder.setEventButton.setVisibility(View.GONE);
            holder.deleteText.setVisibility(View.GONE);
        } else {
            holder.setEventButton.setVisibility(View.VISIBLE);
            holder.deleteText.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.likeCountText.setVisibility(View.GONE);
        }

        String imageUrl = reply.getCreator().avatarUrl;
        // An empty avatar URL sets the placeholder directly, so a recycled row does not keep the
        // previous creator's picture.
        if (!TextUtils.isEmpty(imageUrl)) {
            avatarLoader.load(
                    ImageLoader.resizeUrl(imageUrl, 60, 60),
                    holder.avatar,
                    !scrolling
            );
        } else {
            holder.avatar.setImageResource(ResDrawable.PLACEHOLDER_AVATAR);
        }

        int imageCount = (reply.getImages() == null ? 0 : reply.getImages().size());
        // The thumbnail strip is always hidden. Only the first image is shown, through imageButton
        // at 120x120, with the placeholder when that URL is null or empty.
        holder.thumbnailContainer.setVisibility(View.GONE);
        if (imageCount > 0) {
            holder.imageButton.setVisibility(View.VISIBLE);
            if (reply.getImages().get(0) != null && !"".equals(reply.getImages().get(0))) {
                imageLoader.load(
                        ImageLoader.resizeUrl(reply.getImages().get(0), 120, 120),
                        holder.imageButton,
                        !scrolling
                );
            } else {
                holder.imageButton.setImageResource(ResDrawable.PLACEHOLDER_IMAGE);
            }
        } else {
            holder.imageButton.setVisibility(View.GONE);
        }
        // Hides the thumbnail views from the image count up. Example: two images hide indices 2, 3
        // and 4; with five or more images the loop does not run.
        for (int i = imageCount; i < 5; i++) {
            holder.thumbnails[i].setVisibility(View.GONE);
        }
    }

    /**
     * Each call builds a new listener for the given action. On success, action 1 adds one to the
     * like count and action 2 adds one to the dislike count, then notifyChanged redraws the row.
     * getLikeListener is the only caller, always with 1.
     */
    private View.OnClickListener createLikeListener(final int action) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ensureLoggedIn returns false the click does nothing further here.
                if (PageUtils.ensureLoggedIn(host)) {
                    final Context context = AppContext.getContext();
                    ResponseCallback callback = new ResponseCallback() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            if (response.isSuccess()) {
                                ResultToasts.showSuccessResultOrRes(context, response, R.ResString.STR_LIKE_SUCCESS);
                                if (action == 1) {
                                    reply.setLikeCount(reply.getLikeCount() + 1);
                                } else if (action == 2) {
                                    reply.setDislikeCount(reply.getDislikeCount() + 1);
                                }
                                ToastUtil.show(R.ResString.STR_LIKE_DONE);
                                notifyChanged();
                            } else {
                                // On failure a known error message is toasted; when ErrorMessages
                                // gives no text, the response goes to showSuccessResult instead.
                                KTLog.d("YpTopicReplyAdapterItem", "createIsLikeListener failed, errorCode = " + response.getSubCode());
                                String error = ErrorMessages.getErrorMessage(response);
                                if (!TextUtils.isEmpty(error)) {
                                    ToastUtil.show(error);
                                } else {
                                    ResultToasts.showSuccessResult(context, response);
                                }
                            }
                        }
                    };

                    // onCancelled is empty, so a cancelled like request shows nothing.
                    ResponseTask task = new ResponseTask(host, callback) {
                        @Override
                        public void onCancelled() {

                        }
                    };
                    // The reply id is parsed with Integer.parseInt, so it must be a decimal string
                    // within int range; the topic id is passed as stored.
                    SocialApi.getInstance().updateReplyAction(AppConfig.TYPE_TOPIC_REPLY, Integer.parseInt(reply.getReplyId()), reply.getTopicId(), action, UserManager.getInstance().getToken(), task);
                }
            }
        };
    }

    /**
     * Asks the list's adapter to redraw this item by its id. Does nothing when no adapter is
     * set.
     */
    private void notifyChanged() {
        if (getAdapter() != null) {
            getAdapter().updateItem(getItem().getId());
        }
    }

    /**
     * Marks someone else's reply through reportContent with action 3, after a confirm dialog. The
     * own-reply check runs before the login check, so an author gets the refusal toast without any
     * login prompt.
     */
    private View.OnClickListener getSetEventListener() {
        if (setEventListener == null) {
            setEventListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current activity is the dialog context and also supplies the strings in
                    // the response handler.
                    final Context context = Page.getCurrentActivity();
                    String confirm = context.getString(ResString.STR_CONFIRM_SET_EVENT);
                    UserInfo user = UserManager.getInstance().getCurrentUser();
                    if (user != null && reply.getCreator().getUserId().equals(UserManager.getInstance()
                            .getCurrentUser().getUserId())) {
                        ToastUtil.show(AppContext.getContext().getResources().getString(ResString.STR_CANNOT_SET_OWN));
                        return;
                    }
                    if (PageUtils.ensureLoggedIn(host)) {
                        AlertDialogs.showConfirm(context, confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ResponseCallback callback = new ResponseCallback() {
                                    @Override
                                    public void onResponse(ApiResponse response) {
                                        if (response.isSuccess()) {
                                            ToastUtil.show(R.ResString.STR_SET_EVENT_SUCCESS);
                                        } else {
                                            KTLog.d("YpTopicReplyAdapterItem", "setEvent failed, errorCode = " + response.getSubCode());
                                            String error = "";
                                            // Sub code 150105 carries a tag in seconds, multiplied
                                            // by 1000 for Date, so tag "60" becomes 60000
                                            // milliseconds; an empty tag gives the unknown-time
                                            // text. Other codes look up the error table and fall
                                            // back to showSuccessResult when it has no text.
                                            switch (response.getSubCode()) {
                                                case 150105:
                                                    if (TextUtils.isEmpty(response.getTag())) {
                                                        error = context.getString(ResString.STR_UNKNOWN_TIME);
                                                    } else {
                                                        error = String.format(context.getString(ResString.STR_TIME_FORMAT),
                                                                DateUtil.formatDate(context, new Date(Long.parseLong(response.getTag()) * 1000)));
                                                    }
                                                    ToastUtil.show(error);
                                                    break;
                                                default:
                                                    error = ErrorMessages.getErrorMessage(response.getSubCode(), null);
                                                    if (!TextUtils.isEmpty(error)) {
                                                        ToastUtil.show(error);
                                                    } else {
                                                        ResultToasts.showSuccessResult(context, response);
                                                    }
                                            }
                                        }
                                    }
                                };

                                ResponseTask task = new ResponseTask(host, callback) {
                                    @Override
                                    public void onCancelled() {

                                    }
                                };

                                // Reports this reply with type 3 after the user confirms; the
                                // reply id must parse as an int.
                                SocialApi.getInstance()
                                        .reportContent(AppConfig.TYPE_TOPIC_REPLY, Integer.parseInt(reply.getReplyId()), 3, UserManager.getInstance().getToken(), task);
                            }
                        }, true);
                    }
                }
            };
        }
        return setEventListener;
    }

    private View.OnClickListener getDeleteListener() {
        if (deleteListener == null) {
            deleteListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlike the set-event flow, the confirm dialog comes first and the login
                    // check runs only after the user accepts.
                    final Context context = Page.getCurrentActivity();
                    String confirmDelete = context.getString(ResString.STR_CONFIRM_DELETE);
                    AlertDialogs.showConfirm(context, confirmDelete, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (PageUtils.ensureLoggedIn(host)) {
                                // The loading dialog is dismissed in onResponse and again in
                                // onCancelled, so both endings close it.
                                final LoadingDialog loading = new LoadingDialog();
                                loading.show();
                                ResponseCallback callback = new ResponseCallback() {
                                    @Override
                                    public void onResponse(ApiResponse response) {
                                        loading.dismiss();
                                        if (response.isSuccess()) {
                                            ResultToasts.showResultOrRes(context, response, ResString.STR_DELETE_SUCCESS);
                                            // On success the host page drops this item from its
                                            // list.
                                            host.removeReply(TopicReplyItem.this);
                                            ToastUtil.show(ResString.STR_DELETE_SUCCESS);
                                        } else {
                                            KTLog.d("YpTopicReplyAdapterItem", "createDeleteListener failed, errorCode = " + response.getSubCode());
                                            String error = "";
                                            // 150105 turns the tag's seconds into a formatted date
                                            // as in the set-event flow, 150301 uses the
                                            // not-allowed string, and any other code takes its
                                            // text from ErrorMessages; the chosen text is toasted
                                            // afterwards.
                                            switch (response.getSubCode()) {
                                                case 150105:
                                                    if (TextUtils.isEmpty(response.getTag())) {
                                                        error = context.getString(ResString.STR_UNKNOWN_TIME);
                                                    } else {
                                                        error = String.format(context.getString(ResString.STR_TIME_FORMAT),
                                                                DateUtil.formatDate(context, new Date(Long.parseLong(response.getTag()) * 1000)));
                                                    }
                                                    break;
                                                case 150301:
                                                    error = context.getString(ResString.STR_DELETE_NOT_ALLOWED);
                                                    break;
                                                default:
                                                    error = ErrorMessages.getErrorMessage(response);
                                                    break;
                                            }
                                            ToastUtil.show(error);
                                        }
                                    }
                                };

                                ResponseTask task = new ResponseTask(host, callback) {
                                    @Override
                                    public void onCancelled() {
                                        loading.dismiss();
                                    }
                                };
                                SocialApi.getInstance().deleteReply(AppConfig.TYPE_TOPIC_REPLY, reply.getTopicId(), Integer.parseInt(reply.getReplyId()), UserManager.getInstance().getToken(), task);
                            }
                        }
                    }, true);
                }
            };
        }
        return deleteListener;
    }

    /**
     * Builds and caches the listener that opens the creator's profile page on the host.
     */
    private View.OnClickListener createAvatarListener() {
        if (avatarListener == null) {
            avatarListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfo user = reply.getCreator();
                    UserProfilePage page = new UserProfilePage(true, user);
                    host.pushPage(page);
                }
            };
        }
        return avatarListener;
    }

    /**
     * createAvatarListener stores the listener in the field itself, so its return value is not
     * needed here.
     */
    private View.OnClickListener getAvatarListener() {
        if (avatarListener == null) {
            createAvatarListener();
        }
        return avatarListener;
    }

    private View.OnClickListener getLikeListener() {
        if (likeListener == null) {
            likeListener = createLikeListener(1);
        }
        return likeListener;
    }

    /**
     * The holder is null only when a recycled view carries no tag, and then nothing is bound.
     * Listeners are bound before data here, and both read reply.
     */
    @Override
    public View getView(View contentView, boolean scrolling) {
        ViewHolder holder;
        if (contentView == null) {
            contentView = LayoutInflater.from(AppContext.getContext()).inflate(R.ResLayout.LAYOUT_TOPIC_REPLY, null);
            holder = createViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        if (holder != null) {
            bindListeners(holder);
            bindData(holder, scrolling);
        }
        return contentView;
    }

    @Override
    public Identifiable getItem() {
        return reply;
    }

    /**
     * Child views of one reply row; thumbnails holds the five views built in createViewHolder.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView nameText;
        TextView timeText;
        TextView contentText;
        ViewGroup thumbnailContainer;
        ImageView[] thumbnails;
        ImageView imageButton;
        ImageView deleteButton;
        ImageView likeButton;
        ImageView setEventButton;
        TextView likeCountText;
        TextView replyCountText;
        TextView deleteText;
    }
}
