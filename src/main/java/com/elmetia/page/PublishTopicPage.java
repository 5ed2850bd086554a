/*
 * Screen for writing a new topic in a forum, with text, images and restored draft content, sent
 * through SocialApi.createTopic. onViewReady puts in the given draft's text, then restoreDraft
 * applies text and image paths saved in DraftStore, and loadDraftImage fetches one picture
 * according to the draft's imageSource and passes it to the page handler. Every image, whether
 * picked, restored or from the handler, goes through addImagePreview, which puts the path in the
 * images map with no bytes and lets cacheImage store the JPEG bytes later. The send button checks
 * the text and calls publishTopic. If the page is still open when the answer arrives, it updates
 * counts and goes back, or shows an error toast.
 */
package com.elmetia.page;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.elmetia.event.MessageEventManager;
import com.elmetia.manager.DraftStore;
import com.elmetia.manager.EventCenter;
import com.elmetia.manager.TopicManager;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.TopicDraft;
import com.elmetia.model.UserInfo;
import com.elmetia.network.SocialApi;
import com.elmetia.res.R;
import com.elmetia.task.SetEventTask;
import com.elmetia.tools.ImagePicker;
import com.elmetia.tools.ToastUtil;
import com.elmetia.ui.InputLengthCounter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PublishTopicPage extends Page implements UserManager.SessionListener {
    /**
     * Images by path, in insertion order. Each value holds JPEG bytes, or null while encoding
     * runs. The map is built lazily by getImages and dropped on release.
     */
    private LinkedHashMap<String, byte[]> images;
    /**
     * Forum id taken from the constructor's pageId and sent with createTopic.
     */
    private int forumId = 0;
    /**
     * Used as the bar title in onAttached.
     */
    private String channelTitle;
    /**
     * Must be non-null. onViewReady reads content, and loadDraftImage reads imageSource and
     * imagePath.
     */
    TopicDraft draft;

    /**
     * callerPage is not stored. The page registers with UserManager as a session listener when it
     * is built.
     */
    public PublishTopicPage(boolean dark, Page callerPage, int pageId, String channelTitle, TopicDraft draft) {
        super(dark);
        this.forumId = pageId;
        this.channelTitle = channelTitle;
        this.draft = draft;

        UserManager.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.yp_publish_topic;
    }

    @Override
    protected void onAttached(Activity activity, final View view) {
        PageBarConfig config = getBarConfig();
        config.title = channelTitle;
        // The send icon reads the content field at click time; text that fails isContentValid
        // stops the send after a toast.
        setIconButton(R.drawable.yp_icon_send, R.drawable.yp_icon_send_pressed, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText content = (EditText) view.findViewById(R.id.yp_edit_topic_content);
                String text = content.getEditableText().toString();
                if (isContentValid(text)) {
                    publishTopic();
                }
            }
        });
        setBarConfig(config);
    }

    @Override
    protected void onViewReady(View view) {
        final Activity activity = getCurrentActivity();
        EditText content = (EditText) view.findViewById(R.id.yp_edit_topic_content);
        content.setHint(activity.getString(R.string.yp_topic_hint));
        content.setMaxLines(1000);
        // Draft text is set first. Any text found by restoreDraft in DraftStore replaces it.
        content.setText(draft.content);
        TextView lengthTv = (TextView) view.findViewById(R.id.yp_edit_text_length);
        new InputLengthCounter(activity).bindLengthLimit(content, lengthTv, 1000);

        // restoreDraft runs before loadDraftImage, so text from DraftStore replaces draft.content
        // and its image paths go in first. Both reach addImagePreview, which skips a path already
        // held, so the same file is shown once.
        restoreDraft(view);
        loadDraftImage();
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
        // onClick handles this single id.
        int[] ids = new int[1];
        ids[0] = R.id.yp_btn_topic_add_image;
        return ids;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            // Posted by loadDraftImage with "path" and "image" entries. The preview is built
            // here on the handler rather than in the picker or decode thread.
            case 1:
                // 图片已加载，加入预览
                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                String path = (String) map.get("path");
                Bitmap image = (Bitmap) map.get("image");
                onImagePicked(image, path);
                break;
            default:
                handled = super.handleMessage(msg);
                break;
        }
        return handled;
    }

    @Override
    public void onDisplayed() {
        super.onDisplayed();
        CallbackEvent event = UserManager.getInstance().getPendingEvent(this);
        if (event != null) {
            boolean idle = event.idle;
            negateFlag(idle);
        }
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        // Only the image map is cleared; the next getImages call starts with a new, empty map.
        images = null;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        final Activity activity = getCurrentActivity();

        if (id == R.id.yp_btn_topic_add_image) {
            KeyboardUtil.hideKeyboard(v);
            // The picker opens only while no image is held. restoreDraft and loadDraftImage add
            // images without this check, so more than one image can be present.
            if (getImages().size() < 1) {
                ImagePicker.showChooser(activity, ActivityHolder.getRootView().findViewById(R.id.yp_page_frame), this,
                        true, false, new ImagePicker.Callback() {
                            @Override
                            public void onPicked(byte from, Bitmap image, final String path) {
                                // For a non-null bitmap, the preview is added and the add button
                                // is swapped for the preview area; a null bitmap changes nothing.
                                if (image != null) {
                                    addImagePreview(image, path);
                                    final View container = getContainer();
                                    container.findViewById(R.id.yp_btn_topic_add_image).setVisibility(View.GONE);
                                    ((ViewGroup) container.findViewById(R.id.yp_topic_picture_preview))
                                            .setVisibility(View.VISIBLE);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Runs on the handler for a picture from loadDraftImage and takes the same steps as the picker
     * callback in onClick; a null image is ignored.
     */
    private void onImagePicked(Bitmap image, final String path) {
        if (image != null) {
            addImagePreview(image, path);
            final View container = getContainer();
            container.findViewById(R.id.yp_btn_topic_add_image).setVisibility(View.GONE);
            ((ViewGroup) container.findViewById(R.id.yp_topic_picture_preview)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * @function 缓存图像； @param :path路径；image为图像；bitmap为图片控件
     */
    private synchronized void cacheImage(final String path, final Bitmap image,
            final ImageView bitmap) {
        // Encodes to JPEG at quality 60 off the UI thread. Through TaskManager, on the UI thread,
        // the bytes are stored under the path, the preview is shown and the spinner hidden; an
        // image deleted meanwhile is not stored again.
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
                        hideLoading();
                        int dimen = getCurrentActivity().getResources().getDimensionPixelSize(
                                R.dimen.yp_preview_image_size);
                        // The preview is decoded from the JPEG bytes at the yp_preview_image_size
                        // square, not taken from the passed bitmap.
                        bitmap.setImageBitmap(BitmapUtil.optimizeBitmap(content, dimen, dimen));
                    }
                });
            }
        }).start();
    }

    /**
     * 检查内容是否合法
     */
    private boolean isContentValid(String text) {
        final Activity activity = getCurrentActivity();
        boolean isValid = true;

        // Trimming comes first, so text made only of whitespace, such as three spaces, also fails
        // with the empty-content toast.
        if (text == null || TextUtils.isEmpty(text.trim())) {
            isValid = false;
            ToastUtil.show(R.string.yp_content_empty);
        }

        return isValid;
    }

    private void addImagePreview(Bitmap image, final String path) {
        final Activity activity = getCurrentActivity();
        // A path already held, for example when restoreDraft and loadDraftImage give the same
        // file, adds no second preview; the call only hides the spinner and ends.
        if (getImages().containsKey(path)) {
            hideLoading();
            return;
        }
        final View container = getContainer();
        final ViewGroup previewContainer = (ViewGroup) container.findViewById(R.id.yp_topic_picture_preview);
        final View imageItem = activity.getLayoutInflater().inflate(R.layout.half_image_preview,
                previewContainer, false);
        final ImageView bitmap = (ImageView) imageItem.findViewById(R.id.yp_image_bitmap);
        ImageView delete = (ImageView) imageItem.findViewById(R.id.yp_image_delete_icon);

        // Deleting the last image also hides the preview area and shows the add button. Any
        // deletion clears the stored draft through clearDraft.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewContainer.removeView(imageItem);
                getImages().remove(path);
                if (getImages().isEmpty()) {
                    container.findViewById(R.id.yp_btn_topic_add_image).setVisibility(View.VISIBLE);
                    previewContainer.setVisibility(View.GONE);
                }
                clearDraft();
            }
        });

        // A tap opens the stored bytes in a ScreenshotPreviewPage dialog; while encoding runs,
        // they are null.
        bitmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] data = getImages().get(path);
                PageDialogs.showInDialog(new ScreenshotPreviewPage(false, data, null));
            }
        });
        previewContainer.addView(imageItem);
        container.findViewById(R.id.yp_btn_topic_add_image).setVisibility(View.GONE);
        // Held with no bytes until cacheImage stores them, so the path counts as added at once.
        getImages().put(path, null);
        cacheImage(path, image, bitmap);
    }

    /**
     * 恢复已保存的草稿内容和图片
     */
    private void restoreDraft(final View view) {
        final Activity activity = getCurrentActivity();
        // DraftStore.load returns JSON with optional content and images entries; a null result
        // leaves the view as onViewReady set it.
        final JSONObject draftJson = DraftStore.load(activity);
        if (draftJson != null) {
            showLoading();
            // With null as the fallback, a missing content key leaves the text alone, while an
            // empty string that is present still clears it.
            String text = draftJson.optString("content", null);
            if (text != null) {
                EditText textView = (EditText) view.findViewById(R.id.yp_edit_topic_content);
                textView.setText(text);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each path in images is decoded on this thread within the yp_draft_image_size
                    // square. A missing array gives a count of 0. A path that fails to decode
                    // yields null, and that entry is skipped on the UI thread.
                    final JSONArray imageArray = draftJson.optJSONArray("images");
                    final int count = imageArray == null ? 0 : imageArray.length();

                    for (int i = 0; i < count; i++) {
                        final String path = imageArray.optString(i);
                        int dimen = activity.getResources().getDimensionPixelSize(R.dimen.yp_draft_image_size);
                        final Bitmap bitmap = BitmapUtil.optimizeBitmap(path, dimen, dimen);
                        // Each decoded bitmap is posted on its own; it shows the spinner again,
                        // which cacheImage or the repeated-path check in addImagePreview hides.
                        TaskManager.getInstance().post(new MessageTask() {
                            @Override
                            public void onMessage(Message msg) {
                                if (bitmap != null) {
                                    showLoading();
                                    addImagePreview(bitmap, path);
                                }
                            }
                        });
                    }
                }
            }).start();
            // This runs right after the thread starts, not after decoding ends, so the spinner
            // shown above is hidden at once.
            hideLoading();
        }
    }

    /**
     * 按草稿的图片来源取图：1 打开图片选择，2 读取草稿中的图片路径
     */
    private void loadDraftImage() {
        // Both branches send path and bitmap to handleMessage as message 1, so addImagePreview
        // runs on the handler. An empty imagePath or a failed decode sends nothing, and any other
        // imageSource value loads nothing.
        if (draft.imageSource == 1) {
            ImagePicker.pick(getCurrentActivity(), false, new ImagePicker.Callback() {
                @Override
                public void onPicked(byte from, Bitmap image, String path) {
                    Handler handler = getHandler();
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("path", path);
                    map.put("image", image);
                    Message msg = handler.obtainMessage(1, map);
                    handler.sendMessage(msg);
                }
            });
        } else if (draft.imageSource == 2) {
            if (!TextUtils.isEmpty(draft.imagePath)) {
                new Thread() {
                    @Override
                    public void run() {
                        final Bitmap image = BitmapUtil.optimizeBitmap(draft.imagePath, 1024, 1024);
                        if (image != null) {
                            Handler handler = getHandler();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("path", draft.imagePath);
                            map.put("image", image);
                            Message msg = handler.obtainMessage(1, map);
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Removes whatever DraftStore holds. It is called when any image preview is deleted.
     */
    private void clearDraft() {
        final Activity activity = getCurrentActivity();
        DraftStore.clear(activity);
    }

    /**
     * 响应发布事件
     */
    private void publishTopic() {
        /**
         * 验证登陆信息
         */
        if (!PageUtils.ensureLoggedIn(PublishTopicPage.this)) {
            return;
        }

        final Activity activity = getCurrentActivity();
        final View container = getContainer();
        EditText teContent = (EditText) container.findViewById(R.id.yp_edit_topic_content);
        final String text = teContent.getEditableText().toString();
        // The spinner stays until the response runnable or onCancelled hides it.
        showLoading();
        ResponseCallback proxy = new ResponseCallback() {
            @Override
            public void onResponse(final ApiResponse response) {
                // Once the page is closed, the response is dropped with no toast and no count
                // change.
                if (!isClosed()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        
                        hideLoading();
                        String message = activity.getString(R.string.yp_topic_published);
                        
                        if (response.isSuccess()) {

                            message = activity.getString(R.string.yp_topic_published);

                            // On success the current topic in TopicManager is cleared, the user's
                            // post count rises by one and is saved, EventCenter is notified, the
                            // page goes back, and MessageEventManager gets event 3. If
                            // draft.closeOnSuccess is set, ActivityHolder.finishAll is called as
                            // well.
                            TopicManager.getInstance().setCurrentTopic(null);

                            UserInfo user = UserManager.getInstance().getCurrentUser();

                            /**
                             * 更新用户发帖总数
                             */
                            user.postCount += 1;
                            UserManager.getInstance().updateUser(user);

                            EventCenter.getInstance().notifyChanged();
                            
                            PublishTopicPage.this.goBack();
                            MessageEventManager.getInstance().post(3, null);

                            if (draft.closeOnSuccess) {
                                ActivityHolder.finishAll();
                            }
                        } else {
                            String errorTag = response.getTag();
                            int errorCode = response.getSubCode();
                            KTLog.d("YpPublishTopicPage", "denny all friend request, errorCode = "
                                    + errorCode);
                            // Sub-code 10101 gets a fixed message; every other code takes its text
                            // from ErrorMessages. The toast is skipped whenever the chosen message
                            // is null.
                            switch (errorCode) {
                                case 10101:
                                    message = getCurrentActivity().getString(R.string.yp_publish_denied);
                                    break;
                                default:
                                    message = ErrorMessages.fromResponse(response);
                                    break;
                            }

                        }
                        if (message != null) {
                            ToastUtil.show(message);
                        }

                    }

                });
                }
            }

        };
        SetEventTask callback = new SetEventTask(PublishTopicPage.this, proxy) {
            @Override
            public void onCancelled() {
                hideLoading();
            }
        };

        // Bytes are sent in insertion order; an image still being encoded has none yet and is
        // left out.
        ArrayList<byte[]> imageList = new ArrayList<byte[]>();
        ArrayList<Map.Entry<String, byte[]>> entryList = new ArrayList<Map.Entry<String, byte[]>>();
        Set<Map.Entry<String, byte[]>> entrySet = getImages().entrySet();

        for (Map.Entry<String, byte[]> entry : entrySet) {
            entryList.add(entry);
            if (entry.getValue() != null) {
                imageList.add(entry.getValue());
            }
        }

        // forumId goes with the text and the non-null image bytes. The callback is the
        // SetEventTask, whose onCancelled only hides the spinner.
        SocialApi.getInstance().createTopic(text, forumId, imageList, AppConfig.appId,
                UserManager.getInstance().getSessionToken(), callback);
    }

    /**
     * Creates the LinkedHashMap lazily, also after release. Callers see a HashMap, but the object
     * is a LinkedHashMap, so insertion order is kept.
     */
    private HashMap<String, byte[]> getImages() {
        if (images == null) {
            images = new LinkedHashMap<String, byte[]>();
        }
        return images;
    }
}
