/*
 * Screen for writing a reply to a topic, with at most one picture added through the add button,
 * and sending it through SocialApi.postReply. The bar's send button checks the text and calls
 * publishReply, which checks login, shows the spinner and sends the text, the stored image bytes,
 * the topic id and the session token. A picked image goes from ImagePicker into addImagePreview,
 * which adds a preview item and puts the path in the images map with no bytes yet; cacheImage then
 * encodes the bitmap on another thread and stores the bytes. The server's answer reaches a
 * callback wrapped in SetEventTask. If the page is still open, that callback runs on the UI thread
 * and either updates counts and goes back with a result intent, or shows an error toast.
 */
package com.elmetia.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kryptanium.util.DateUtil;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.KeyboardUtil;
import com.kryptanium.util.bitmap.BitmapUtil;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.MessageTask;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.cache.TaskManager;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.ErrorMessages;
import com.elmetia.manager.CallbackEvent;
import com.elmetia.manager.EventCenter;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.Topic;
import com.elmetia.model.UserInfo;
import com.elmetia.network.SocialApi;
import com.elmetia.res.R;
import com.elmetia.task.SetEventTask;
import com.elmetia.tools.ImagePicker;
import com.elmetia.tools.ToastUtil;
import com.elmetia.ui.InputLengthCounter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PublishReplyPage extends Page implements UserManager.SessionListener{
    /**
     * Topic being replied to. Its id goes into the request and its reply count rises by one on
     * success. It is set to null in releaseResources.
     */
    private Topic topic;
    /**
     * Picked images, keyed by file path, with JPEG bytes as values. Insertion order is kept, so
     * uploads go out in pick order. The map is created lazily by getImages and dropped on
     * release.
     */
    private LinkedHashMap<String, byte[]> images;

    /**
     * The page registers itself with UserManager as a session listener as soon as it is built.
     */
    public PublishReplyPage(boolean dark, Topic topic) {
        super(dark);
        this.topic = topic;
        UserManager.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.yp_publish_reply;
    }

    @Override
    protected void onAttached(Activity activity, final View view) {
        PageBarConfig config = getBarConfig();
        // The content field is read when the icon is clicked, so the text checked and sent is what
        // is on screen at that moment; invalid text stops the send after a toast.
        setIconButton(R.drawable.yp_icon_send, R.drawable.yp_icon_send_pressed, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText content = (EditText) view.findViewById(R.id.yp_edit_content);
                String text = content.getEditableText().toString();
                if (isContentValid(text)) {
                    publishReply();
                }
            }
        });
        setBarConfig(config);
    }

    @Override
    protected void onViewReady(View view) {
        // The page starts with the preview area hidden and the add button shown.
        // InputLengthCounter caps input at 1000 and shows the count in the length TextView.
        EditText content = (EditText) view.findViewById(R.id.yp_edit_content);
        content.setMaxLines(1000);
        View previewContainer = view.findViewById(R.id.yp_edit_picture_preview);
        View addImageBt = view.findViewById(R.id.yp_btn_add_image);
        previewContainer.setVisibility(View.GONE);
        addImageBt.setVisibility(View.VISIBLE);
        TextView lengthTv = (TextView) view.findViewById(R.id.yp_edit_text_length);
        Activity activity = getCurrentActivity();
        new InputLengthCounter(activity).bindLengthLimit(content, lengthTv, 1000);
    }

    @Override
    public void onVisibilityChanged(boolean idle) {
    }

    @Override
    public boolean negateFlag(boolean idle) {
        return !idle;
    }
    
    @Override
    protected void onFirstDisplay() {
    }

    @Override
    public int[] getClickableIds() {
        int[] ids = new int[1];
        ids[0] = R.id.yp_btn_add_image;
        return ids;
    }
    
    @Override
    public void onDisplayed() {
        super.onDisplayed();
        // When the page is shown, UserManager is asked for an event queued for this page, and its
        // idle flag is passed to negateFlag.
        CallbackEvent event = UserManager.getInstance().getPendingEvent(this);
        if (event != null) {
            boolean idle = event.idle;
            negateFlag(idle);
        }
    }
    
    @Override
    protected void onClosing() {
    }
    
    @Override
    protected void releaseResources() {
        super.releaseResources();
        // After release, a later call to getImages creates a new, empty map.
        images = null;
        topic = null;
    }   
    
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        final Activity activity = getCurrentActivity();
        
        if (id == R.id.yp_btn_add_image) {
            KeyboardUtil.hideKeyboard(v);
            // The picker opens only while the map is empty, which keeps a reply to one picture.
            // Deleting the preview empties the map again, so the button works once more.
            if (getImages().size() < 1) {
                ImagePicker.showChooser(activity, ActivityHolder.getRootView().findViewById(R.id.yp_page_frame), this, true, false, new ImagePicker.Callback() {
                    @Override
                    public void onPicked(byte from, final Bitmap image, final String path) {
                        // A null bitmap leaves the page unchanged. Otherwise the spinner shown
                        // here is hidden either by addImagePreview, for a path already held, or by
                        // cacheImage when encoding ends.
                        if (image != null) {
                            showLoading();
                            addImagePreview(image, path);
                            final View container = getContainer();
                            container.findViewById(R.id.yp_btn_add_image).setVisibility(View.GONE);
                            container.findViewById(R.id.yp_edit_picture_preview).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * 检查内容是否为空
     */
    private boolean isContentValid(String text) {
        Activity activity = getCurrentActivity();
        // Null and zero-length text show the empty-content toast and return false, so publishReply
        // is never reached.
        if (null == text || text.length() < 1 || TextUtils.isEmpty(text)) {
            ToastUtil.show(R.string.yp_content_empty);
            return false;
        }

        return true;
    }

    /**
     * 响应发布事件
     */
    private void publishReply() {
        /**
         * 验证登陆信息
         */
        if (!PageUtils.ensureLoggedIn(PublishReplyPage.this)) {
            return;
        }

        final Activity activity = getCurrentActivity();
        final View container = getContainer();
        EditText content = (EditText) container.findViewById(R.id.yp_edit_content);
        final String text = content.getEditableText().toString();
        // The spinner stays until the response runnable or onCancelled hides it.
        showLoading();
        final ResponseCallback proxy = new ResponseCallback() {
            @Override
            public void onResponse(final ApiResponse response) {            
                // Once the page is closed, the response is dropped: no toast, no spinner change
                // and no count update.
                if (!isClosed()) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideLoading();

                        String remindText = activity.getString(R.string.yp_reply_published);

                        // On success the topic's reply count and the user's post count each rise
                        // by one, the user is saved through UserManager, and the result intent
                        // carries publish_topicreply_success = true before the page goes back and
                        // EventCenter is notified.
                        if (response.isSuccess()) {
                            remindText = activity.getString(R.string.yp_reply_published);

                            /**
                             * 更新回复数和当前用户发帖总数
                             */
                            topic.setReplyCount(topic.getReplyCount() + 1);
                            UserInfo user = UserManager.getInstance().getCurrentUser();
                            user.postCount += 1;
                            UserManager.getInstance().updateUser(user);

                            /**
                             * 跳回到回复列表界面并更新回复列表
                             */
                            Intent result = new Intent();
                            result.putExtra("publish_topicreply_success", true);
                            setResult(0, result);
                            PublishReplyPage.this.goBack();

                            EventCenter.getInstance().notifyChanged();
                        } else {
                            String errorTag = response.getTag();
                            int errorCode = response.getSubCode();
                            KTLog.d("YpPublishReplyPage", "publishTopicReply failed, errorCode = " + errorCode); 
                            switch (errorCode) {           
                            case 150302:
                                break;
                            case 150105:
                                // For sub-code 150105, an empty tag gives the plain message.
                                // Otherwise the tag is parsed as seconds, multiplied by 1000 to
                                // get Date milliseconds, formatted by DateUtil and put into the
                                // format string. For example, a tag of "90" becomes new
                                // Date(90000). A tag that is not a number makes parseLong throw.
                                if (TextUtils.isEmpty(errorTag)) {
                                    remindText = activity.getString(R.string.yp_reply_forbidden);
                                } else {
                                    remindText = activity.getString(R.string.yp_reply_forbidden_until);
                                    remindText = String.format(remindText,
                                            DateUtil.formatDate(activity, new Date(Long.parseLong(errorTag) * 1000l)));
                                }
                                break;
                            default:
                                // Any other sub-code takes its text from
                                // ErrorMessages.fromResponse.
                                remindText = ErrorMessages.fromResponse(response);
                                break;
                            }

                        }

                        ToastUtil.show(remindText);
                    }
                });
                }
            }
        };

        // SetEventTask wraps the callback; if the request is cancelled, only the spinner is
        // hidden.
        SetEventTask callback = new SetEventTask(PublishReplyPage.this, proxy) {
            @Override
            public void onCancelled() {
                hideLoading();
            }
        };
        // Only stored byte arrays are sent, in pick order. A path whose encoding is still running
        // holds null and is skipped, so sending right after a pick posts the text alone.
        ArrayList<byte[]> imageList = new ArrayList<byte[]>();
        for (byte[] image : getImages().values()) {
            if (image != null) {
                imageList.add(image);
            }
        }

        SocialApi.getInstance().postReply(AppConfig.appId, text, imageList, topic.getTopicId(),
                UserManager.getInstance().getSessionToken(), callback);
    }

    /**
     * Creates the map on first use, including after releaseResources has set it to null. The
     * declared type is HashMap, but the object is the LinkedHashMap, so insertion order still
     * holds.
     */
    private HashMap<String, byte[]> getImages() {
        if (images == null) {
            images = new LinkedHashMap<String, byte[]>();
        }
        return images;
    }

    /**
     * Encodes to JPEG at quality 60 on a new thread. Through TaskManager, on the UI thread, the
     * bytes are stored under the path unless the image was deleted meanwhile, and the preview is
     * set at the yp_preview_image_size square. Until the bytes are stored, a send omits this image.
     */
    private synchronized void cacheImage(final String path, final Bitmap image, final ImageView bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] content = BitmapUtil.bitmapToJpeg(image, 60);
                TaskManager.getInstance().post(new MessageTask() {
                    @Override
                    public void onMessage(Message msg) {
                        if (getImages().containsKey(path)) {
                            getImages().put(path, content);
                        }
                        // The preview shows a bitmap decoded back from the encoded JPEG bytes, not
                        // the bitmap that was picked.
                        Activity activity = getCurrentActivity();
                        hideLoading();
                        int dimen = activity.getResources().getDimensionPixelSize(R.dimen.yp_preview_image_size);
                        bitmap.setImageBitmap(BitmapUtil.optimizeBitmap(content, dimen, dimen));
                    }
                });
            }
        }).start();
    }

    private void addImagePreview(Bitmap image, final String path) {
        final Activity activity = getCurrentActivity();
        // A path already in the map adds no second preview; the call only hides the spinner and
        // ends.
        if (getImages().containsKey(path)) {
            hideLoading();
            return;
        }
        final View container = getContainer();
        final ViewGroup previewContainer = (ViewGroup) container.findViewById(R.id.yp_edit_picture_list);
        final View imageItem = activity.getLayoutInflater()
                .inflate(R.layout.half_image_preview, previewContainer, false);
        final ImageView bitmap = (ImageView) imageItem.findViewById(R.id.yp_image_bitmap);
        ImageView delete = (ImageView) imageItem.findViewById(R.id.yp_image_delete_icon);
        final View addButton = container.findViewById(R.id.yp_btn_add_image);
        // Delete removes the preview item and its map entry, hides the preview area and shows the
        // add button again. Since at most one image is held here, that always returns the page to
        // its empty state.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewContainer.removeView(imageItem);
                getImages().remove(path);
                container.findViewById(R.id.yp_edit_picture_preview).setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);

            }
        });
        // Tapping the preview opens the stored bytes in a ScreenshotPreviewPage dialog; until
        // encoding ends, those bytes are null.
        bitmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] data = getImages().get(path);
                PageDialogs.showInDialog(new ScreenshotPreviewPage(false, data, null));
            }
        });
        previewContainer.addView(imageItem);
        addButton.setVisibility(View.GONE);
        // Held with no bytes until cacheImage stores them, so the path counts as added at once.
        getImages().put(path, null);
        cacheImage(path, image, bitmap);
    }

}
