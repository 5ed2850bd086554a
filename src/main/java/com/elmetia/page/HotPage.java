/*
 * Builds a home screen with three galleries and an installation counter: up to five topics in a
 * paged gallery, a strip of topic photos and a strip of game icons, plus a digit-by-digit counter
 * unless feature flag 32768 is set. Once the view is ready, listeners are bound and a background
 * thread requests the main page feed. The feed callback copies the feed into the topic, image and
 * game lists on the UI thread, then posts a handler message whose handleMessage call fills the
 * galleries. A separate config request supplies the installation count and falls back to a stored
 * value when it fails. The page registers with four event managers at construction, replays their
 * pending events when displayed and unregisters when its resources are released.
 */
package com.elmetia.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kryptanium.agents.KTAgents;
import com.kryptanium.util.KTLog;
import com.elmetia.adapter.ImageTileItem;
import com.elmetia.adapter.RoundedIconItem;
import com.elmetia.adapter.UserInfoItem;
import com.elmetia.callback.ActionCallback;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.ErrorHandler;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.GalleryAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.manager.CallbackEvent;
import com.elmetia.event.InstallationsStore;
import com.elmetia.manager.ListenerManager;
import com.elmetia.event.MessageEventManager;
import com.elmetia.event.RefreshManager;
import com.elmetia.event.StoreConfigManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.Game;
import com.elmetia.model.ImageInfo;
import com.elmetia.model.Topic;
import com.elmetia.network.SocialApi;
import com.elmetia.open.KryptaniumFeatureManager;
import com.elmetia.res.R;
import com.elmetia.response.parse.MessagePagination;
import com.elmetia.response.parse.StoreConfigResult;
import com.elmetia.response.parse.TopicFeed;
import com.elmetia.tools.ToastUtil;
import com.elmetia.ui.ResultToasts;
import com.elmetia.widget.HorizontalListView;
import com.elmetia.widget.PageIndicator;
import com.elmetia.widget.YoGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

public class HotPage extends Page implements StoreConfigManager.Listener,
        ListenerManager.NotificationListener, RefreshManager.Listener, MessageEventManager.Listener {

    /**
     * Filled by the main page callback on the UI thread and read by initContent; set to null on
     * release, which makes initContent skip them.
     */
    private ArrayList<Topic> topics = new ArrayList<Topic>();
    private ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
    private ArrayList<Game> games = new ArrayList<Game>();

    protected boolean pendingRefresh;

    /**
     * Created once by getMainPageCallback and reused for every later main page request, including
     * reloads triggered by onMessage.
     */
    private ResponseCallback mainPageCallback;

    /**
     * Created on the first setTopicGallery call and then refilled in place; null until content
     * first arrives and again after release, which onMessage checks before using it.
     */
    private GalleryAdapter topicAdapter;
    private AdapterView.OnItemClickListener topicClickListener;

    private GalleryAdapter imageAdapter;
    private AdapterView.OnItemClickListener imageClickListener;

    /**
     * Replaced with a new adapter on each setGamesGallery call; the game click listener reads this
     * field at click time, so it sees the current adapter.
     */
    private GalleryAdapter gameAdapter;
    private AdapterView.OnItemClickListener gameClickListener;

    /**
     * Installation count as a digit string; starts at "0", is replaced by the fetched or stored
     * count, and is null after release.
     */
    private String installations = "0";

    /**
     * Sub-code of the last failed main page response; reset to -1 before each request.
     */
    private int errorCode;
    /**
     * Pixel size given to every photo tile; set in initViews to the photo strip's layout height.
     */
    private int imageWidth;
    private int imageHeight;

    private boolean gameLoaded;
    private boolean imageLoaded;

    /**
     * Caps the topics kept from a feed and the gallery positions mirrored on the page indicator;
     * fixed at 5.
     */
    private final int maxItems;

    public HotPage() {
        super(false);
        maxItems = 5;

        // Each of these four registrations is undone in releaseResources.
        MessageEventManager.getInstance().addListener(this);
        ListenerManager.getInstance().register(this);
        StoreConfigManager.getInstance().addListener(this);
        RefreshManager.getInstance().addListener(this);
    }

    private void loadInBackground(Context ctx) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request is issued on this new thread, off the UI thread; results come back
                // through the callback, which switches back with runOnUiThread.
                errorCode = -1;
                // getMainPageCallback returns null once the page is closed, so a load started
                // after closing passes null as the callback.
                SocialApi.getInstance().requestMainPage(AppConfig.gameId, ChannelConfig.channelId, getMainPageCallback());
                // The installation fetch runs only when feature flag 32768 is absent, matching the
                // visibility set in initViews.
                if (!KryptaniumFeatureManager.hasFeature(32768L)) {
                    fetchInstallations(ctx);
                }
            }
        }).start();
    }

    /**
     * Rebuilds the counter row from scratch: removeAllViews clears earlier digits, the title is
     * added first, and every digit and comma is then inserted at index 0, which pushes the title
     * to the right end.
     */
    private void showInstallations(String installations) {
        Activity activity = getCurrentActivity();

        if (installations != null) {
            int len = installations.length();
            LinearLayout installationList = (LinearLayout) getContainer().findViewById(R.ResId.installation_digits);
            installationList.removeAllViews();
            int j = 0;

            TextView installationTitle = new TextView(activity);
            installationTitle.setGravity(Gravity.BOTTOM);
            installationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.ResDimen.installation_title_text_size));
            installationTitle.setTextColor(Color.BLACK);
            installationTitle.setText(R.ResString.installations_title);
            installationTitle.setGravity(Gravity.BOTTOM);
            LinearLayout.LayoutParams InstParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            InstParam.setMargins(activity.getResources().getDimensionPixelSize(R.ResDimen.small_margin), 0, 0, 0);
            installationList.addView(installationTitle, 0, InstParam);

            // digits are inserted at the front, so walk from the last one and put a comma every three
            for (int i = len - 1; i >= 0; i--) {

                TextView tv = new TextView(activity);
                // j counts digits already placed. For "1234567", the digits 7, 6 and 5 go in, a
                // comma precedes 4 at j=3, and another precedes 1 at j=6, giving 1,234,567
                // followed by the title.
                if (j % 3 == 0 && j != 0) {
                    TextView cv = new TextView(activity);
                    cv.setGravity(Gravity.BOTTOM);
                    cv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.ResDimen.installation_digit_text_size));
                    cv.setTextColor(Color.BLACK);
                    cv.setText(",");
                    // Commas reuse the digits' layout params, so they get the same height and left
                    // margin.
                    installationList.addView(cv, 0, InstParam);
                }
                j++;
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.ResDrawable.installation_digit_background);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.ResDimen.installation_digit_text_size));
                tv.getPaint().setFakeBoldText(true);
                tv.setPadding(0, 0, 0, activity.getResources().getDimensionPixelSize(R.ResDimen.installation_digit_padding_bottom));
                tv.setTextColor(Color.WHITE);
                tv.setText(installations.charAt(i) + "");
                installationList.addView(tv, 0, InstParam);
            }
        }
    }

    /**
     * Wraps each topic in a UserInfoItem, which onMessage relies on when casting adapter items; a
     * null list yields an empty gallery and an indicator count of zero.
     */
    private void setTopicGallery(ArrayList<Topic> _topics) {
        Activity activity = getCurrentActivity();
        ArrayList<ListItem> topicItems = new ArrayList<ListItem>();
        topicItems.clear();

        int topicLength = (_topics == null ? 0 : _topics.size());

        PageIndicator indicate = (PageIndicator) getContainer().findViewById(R.ResId.page_indicator);
        indicate.setCount(topicLength);
        indicate.setSpacing(activity.getResources().getDimensionPixelSize(R.ResDimen.small_margin));

        for (int i = 0; i < topicLength; i++) {
            topicItems.add(new UserInfoItem(this, _topics.get(i)));
        }

        YoGallery ygTopicGallery = (YoGallery) getContainer().findViewById(R.ResId.topic_gallery);
        if (topicAdapter == null) {
            topicAdapter = new GalleryAdapter(activity, ygTopicGallery, topicItems);
            ygTopicGallery.setAdapter(topicAdapter);
        } else {
            topicAdapter.clearItems();
            topicAdapter.addItems(topicItems);
        }

        // Selection goes back to the first topic after every refill.
        ygTopicGallery.setSelection(0);
        topicAdapter.notifyDataSetChanged();
        topicAdapter.refresh();

        KTLog.d("YpHotPage", "setTopicGallery size=" + topicItems.size());
    }

    private void setImageGallery(ArrayList<ImageInfo> _images) {
        HorizontalListView photosGallery = (HorizontalListView) getContainer().findViewById(R.ResId.photo_gallery);
        Activity activity = getCurrentActivity();

        if (!imageLoaded) {
            imageLoaded = true;
        }

        ArrayList<ListItem> photosItems = new ArrayList<ListItem>();
        photosItems.clear();

        int photoLength = (_images == null ? 0 : _images.size());

        for (int i = 0; i < photoLength; i++) {
            // Each tile gets the square size computed in initViews, so initViews has to run before
            // any content is set.
            photosItems.add(new ImageTileItem(_images.get(i), this, photosGallery, imageWidth, imageHeight));
        }

        if (imageAdapter == null) {
            imageAdapter = new GalleryAdapter(activity, photosGallery, photosItems);
            photosGallery.setAdapter(imageAdapter);
        } else {
            imageAdapter.clearItems();
            imageAdapter.addItems(photosItems);
        }
        photosGallery.setSelection(0);
        imageAdapter.notifyDataSetChanged();
        imageAdapter.refresh();

        KTLog.d("YpHotPage", "setImageGallery size=" + photosItems.size());
    }

    /**
     * Refreshes only the tile whose id matches, in response to a type 8 message; does nothing if
     * the photo strip is not found.
     */
    private void updateImage(String imageId) {
        HorizontalListView photosGallery = (HorizontalListView) getContainer().findViewById(R.ResId.photo_gallery);
        if (photosGallery != null) {
            GalleryAdapter adapter = GalleryAdapter.from(photosGallery);
            adapter.updateItem(imageId);
            adapter.refresh();
        }
    }

    /**
     * The listener is created once. An item without a game, or a game without a URL, is ignored;
     * otherwise the click is tracked and the URL is opened with a VIEW intent.
     */
    private void bindGameClick(View view) {
        if (gameClickListener == null) {
            gameClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    RoundedIconItem item = (RoundedIconItem) gameAdapter.getItem(i);
                    if (item != null) {
                        Game game = (Game) item.getItem();
                        if (game != null) {
                            String url = game.getUrl();
                            if (url != null) {
                                com.elmetia.analytics.Analytics.trackEvent(getCurrentActivity(), "elmetia_cross_promotion_main", null);

                                Intent webIntent = new Intent("android.intent.action.VIEW",
                                        Uri.parse(url));
                                getCurrentActivity().startActivity(webIntent);
                            }
                        }
                    }
                }
            };
        }

        HorizontalListView gameGallery = (HorizontalListView) view.findViewById(R.ResId.games_gallery);
        gameGallery.setOnItemClickListener(gameClickListener);
    }

    /**
     * Unlike the topic and photo galleries, this builds a new adapter on every call rather than
     * refilling the existing one.
     */
    private void setGamesGallery(ArrayList<Game> _games) {
        Activity activity = getCurrentActivity();
        if (!gameLoaded) {
            gameLoaded = true;
        }

        ArrayList<ListItem> gamesItems = new ArrayList<ListItem>();
        int gameLength = (_games == null ? 0 : _games.size());
        for (int i = 0; i < gameLength; i++) {
            gamesItems.add(new RoundedIconItem(_games.get(i)));
        }

        HorizontalListView gamesGallery = (HorizontalListView) getContainer().findViewById(R.ResId.games_gallery);
        gameAdapter = new GalleryAdapter(activity, gamesGallery, gamesItems);
        gamesGallery.setAdapter(gameAdapter);

        gamesGallery.setSelection(0);
        gameAdapter.notifyDataSetChanged();
        gameAdapter.refresh();
        KTLog.d("YpHotPage", "setGamesGallery size=" + _games.size());
    }

    /**
     * Tapping a topic pushes its details page; the callback handed to that page refreshes the
     * topic adapter and checks it first, because release may have cleared it.
     */
    private void bindTopicListeners(View view) {
        YoGallery topicGallery = (YoGallery) view.findViewById(R.ResId.topic_gallery);
        if (topicClickListener == null) {
            topicClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Page page = new TopicDetailsPage(true, (Topic) ((ListItem) topicAdapter.getItem(i)).getItem(), new ActionCallback() {
                        @Override
                        public void onAction() {
                            if (topicAdapter != null) {
                                topicAdapter.refresh();
                            }
                        }
                    }, true);
                    HotPage.this.pushPage(page);
                }
            };
        }
        topicGallery.setOnItemClickListener(topicClickListener);

        // Holder object so the anonymous listener below can write the selected position.
        class SelectedIndex {
            public int index = 0;
        }

        final SelectedIndex selectedIndex = new SelectedIndex();

        topicGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                selectedIndex.index = position;
                // Only positions 0 to 4 are mirrored on the indicator, the same range the feed
                // callback keeps.
                if (position >= 0 && position < maxItems) {
                    ((PageIndicator) getContainer().findViewById(R.ResId.page_indicator)).setCurrentPage(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Must run before startLoad. It sets the indicator drawables and the feature-gated visibility,
     * and on tablets it sets larger panel heights that also fix the photo tile size.
     */
    private void initViews() {
        final View mainView = getContainer();
        PageIndicator indicate = (PageIndicator) mainView.findViewById(R.ResId.page_indicator);
        indicate.setNormalDrawable(R.ResDrawable.page_indicator_normal);
        indicate.setSelectedDrawable(R.ResDrawable.page_indicator_selected);
        HorizontalListView gamesGallery = (HorizontalListView) mainView.findViewById(R.ResId.games_gallery);

        boolean showMessage = KryptaniumFeatureManager.hasFeature(8192L);
        View buttonMessage = mainView.findViewById(R.ResId.message_box_button);
        buttonMessage.setVisibility(showMessage ? View.VISIBLE : View.GONE);

        boolean showInstallation = KryptaniumFeatureManager.hasFeature(32768L);
        // The counter is shown only when flag 32768 is absent; otherwise the placeholder takes its
        // place.
        showInstallation = !showInstallation;
        LinearLayout installationList = (LinearLayout) getContainer().findViewById(R.ResId.installation_digits);
        installationList.setVisibility(showInstallation ? View.VISIBLE : View.GONE);

        View placeholder = mainView.findViewById(R.ResId.installation_placeholder);
        placeholder.setVisibility(showInstallation ? View.GONE : View.VISIBLE);

        Context ctx = AppContext.getContext();
        // On tablets the topic panel and photo strip heights come from dimension resources; the
        // topic panel lookup is null-checked, the photo strip lookup is not.
        if (ToastUtil.isTablet(ctx)) {
            Resources resources = ctx.getResources();

            // topic view
            View view = mainView.findViewById(R.ResId.topic_panel);
            if (view != null) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = resources.getDimensionPixelSize(R.ResDimen.topic_panel_height);
                view.setLayoutParams(params);
            }

            HorizontalListView photosGallery = (HorizontalListView) mainView.findViewById(R.ResId.photo_gallery);
            ViewGroup.LayoutParams params = photosGallery.getLayoutParams();
            params.height = resources.getDimensionPixelSize(R.ResDimen.photo_gallery_height);
            photosGallery.setLayoutParams(params);
        }
        // Photo tiles are squares as tall as the photo strip.
        imageWidth = imageHeight = mainView.findViewById(R.ResId.photo_gallery).getLayoutParams().height;
    }

    /**
     * Called from handleMessage after the feed callback has filled the lists; each null check
     * skips a list cleared by releaseResources. The counter is redrawn only when the count string
     * is non-empty.
     */
    private void initContent() {

        if (topics != null) {
            setTopicGallery(topics);
        }

        if (images != null) {
            setImageGallery(images);
        }

        if (games != null) {
            setGamesGallery(games);
        }

        if (!KryptaniumFeatureManager.hasFeature(32768L)) {
            if (installations != null && installations.length() > 0) {
                showInstallations(installations);
            }
        }
    }

    /**
     * Tapping a photo tile opens the details page for that tile's item; the listener is created
     * once and reused.
     */
    private void bindImageClick() {
        if (imageClickListener == null) {
            imageClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put("home_photos", "" + i);

                    Page page = new TopicDetailsPage(true, (Topic) ((ListItem) imageAdapter.getItem(i)).getItem());
                    HotPage.this.pushPage(page);
                }
            };
        }
        HorizontalListView photosItemsGallery = (HorizontalListView) getContainer().findViewById(R.ResId.photo_gallery);
        photosItemsGallery.setOnItemClickListener(imageClickListener);
    }

    /**
     * Returns null when the page is already closed; otherwise it creates the shared callback on
     * the first call. The Activity captured at creation is used for every later response.
     */
    private ResponseCallback getMainPageCallback() {
        final Activity activity = getCurrentActivity();
        if (isClosed()) {
            return null;
        }

        if (mainPageCallback == null) {
            mainPageCallback = new ResponseCallback() {
                @Override
                public void onResponse(final ApiResponse response) {
                    // Responses that arrive after the page closes are dropped.
                    if (!isClosed()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The loading indicator shown by startLoad is hidden on success
                                // and on failure.
                                hideLoading();

                                if (response.isSuccess()) {
                                    TopicFeed feed = (TopicFeed) response.parse();
                                    if (feed != null) {
                                        if (topics != null) {
                                            topics.clear();
                                        }

                                        // Keeps at most maxItems topics: with 5, the check after
                                        // the fifth add sees count 5 > 4 and breaks. Images and
                                        // games are not capped.
                                        int count = 0;
                                        for (Topic topic : feed.getTopics()) {
                                            topics.add(topic);
                                            if (++count > maxItems - 1) {
                                                break;
                                            }
                                        }

                                        if (images != null) {
                                            images.clear();
                                        }
                                        images.addAll(feed.getTopicImages());

                                        if (games != null) {
                                            games.clear();
                                        }
                                        games.addAll(feed.getGames());

                                        // The galleries are filled later, when handleMessage
                                        // handles this message.
                                        Handler handler = getHandler();
                                        getHandler().sendMessage(handler.obtainMessage());
                                    }
                                } else {
                                    KTLog.d("YpHotPage", "getKTNetRequestListenerMainPage failed, errorCode = " + response.getSubCode());
                                    errorCode = response.getSubCode();

                                    // Error 10101 has its own string resource; other codes use a
                                    // mapped message if one exists, and otherwise ResultToasts
                                    // handles the response.
                                    if (HotPage.this.errorCode == 10101) {
                                        ToastUtil.show(R.ResString.error_10101);
                                    } else {
                                        String msg = ErrorMessages.getMessage(HotPage.this.errorCode, null);
                                        if (!TextUtils.isEmpty(msg)) {
                                            ToastUtil.show(msg);
                                        } else {
                                            ResultToasts.showSuccessResult(activity, response);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            };
        }

        return mainPageCallback;
    }

    /**
     * Requests the SDK config for the channel named in the app's agent config. On success the
     * installations number is stored; on failure the last stored value is loaded. Either way the
     * counter is redrawn on the UI thread unless the result is null.
     */
    private void fetchInstallations(Context context) {
        final Activity activity = getCurrentActivity();
        String channel = KTAgents.getConfigValue(context, "analytics_umeng");
        SocialApi.getInstance().getSdkConfig(AppContext.getAppId(), channel, new ResponseCallback() {
            @Override
            public void onResponse(final ApiResponse response) {
                if (!isClosed()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response.isSuccess()) {
                                JSONObject jo = response.getJson();
                                if (jo != null) {
                                    // optLong gives 0 when the key is absent or not a number, so a
                                    // missing field shows as a single 0 digit.
                                    long value = jo.optLong("installations");

                                    installations = "" + value;
                                    InstallationsStore.save(activity, installations);
                                }
                            } else {
                                KTLog.d("YpHotPage", "updateInstallations failed, errorCode = " + response.getSubCode());
                                installations = InstallationsStore.load(activity);
                            }
                            if (installations != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showInstallations(installations);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

        return;
    }

    /**
     * The loading indicator is shown before the background load starts; the main page callback
     * hides it when the response comes in.
     */
    private void startLoad(View view) {
        YoGallery topicGallery = (YoGallery) view.findViewById(R.ResId.topic_gallery);
        topicGallery.setScrollFactor(-1.0F);

        showLoading();
        loadInBackground(AppContext.getContext());
    }

    @Override
    protected int getLayoutId() {
        return R.ResLayout.hot_page;
    }

    /**
     * Views and listeners are set up before startLoad starts the load, so they exist when
     * the response arrives.
     */
    @Override
    protected void onViewReady(View view) {
        initViews();

        bindTopicListeners(view);
        bindImageClick();
        bindGameClick(view);

        startLoad(view);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    /**
     * Handles three message types and returns false every time. Type 2 reloads the feed only if
     * the given topic id is among the displayed topics; type 3 refreshes the topic items; type 8
     * updates one photo tile by id. Nothing happens until the topic adapter exists.
     */
    @Override
    public boolean onMessage(int type, Object data) {
        if (topicAdapter == null) {
            return false;
        }

        if (type == 2) {
            final String topicId = (String) data;
            int count = topicAdapter.getCount();
            boolean found = false;
            for (int i = 0; i < count; i++) {
                // Items are UserInfoItem because setTopicGallery builds them that way.
                Topic item = (Topic) ((UserInfoItem) topicAdapter.getItem(i)).getItem();
                if (topicId.equals(item.getId())) {
                    found = true;
                    break;
                }
            }

            if (found) {
                loadInBackground(AppContext.getContext());
            }

            return false;
        } else if (type == 3) {
            topicAdapter.refresh();
            return false;
        } else if (type == 8) {
            String id = (String) data;
            updateImage(id);
        }

        return false;
    }

    @Override
    public boolean onNotification(MessagePagination model) {
        // The model argument is not read; the new-message dot follows ErrorHandler.hasNewMessage,
        // which is why onDisplayed can call this with null.
        if(ErrorHandler.getInstance().hasNewMessage()){
            getContainer().findViewById(R.ResId.new_message_indicator).setVisibility(View.VISIBLE);

        }else{
            getContainer().findViewById(R.ResId.new_message_indicator).setVisibility(View.GONE);

        }
        return false;
    }

    @Override
    public boolean onStoreConfig(StoreConfigResult result) {
        return false;
    }

    @Override
    protected Hashtable<String, Object> getMoreMenu() {
        // Returns null unless user flag 0 is set, in which case the table holds a single analytics
        // entry.
        Hashtable<String, Object> info = null;
        if (AppConfig.hasUserFlag(0)) {
            info = new Hashtable<String, Object>();
            info.put("analytics", "mainpage");
        }
        return info;
    }

    @Override
    protected void onFirstDisplay() {
    }

    @Override
    public void goBack() {
        super.goBack();
    }

    @Override
    protected void onResumeFromChild() {
        super.onResumeFromChild();

        // Topic items are refreshed on return from a child page, such as the topic details page
        // pushed by a tap.
        if (topicAdapter != null) {
            topicAdapter.refresh();
        }
    }

    @Override
    public int[] getClickableIds() {
        // Returns null rather than an empty array when the message feature is off.
        int[] ids = null;
        ArrayList<Integer> list = new ArrayList<Integer>();

        if (KryptaniumFeatureManager.hasFeature(8192L)) {
            list.add(R.ResId.message_box_button);
        }

        if (!list.isEmpty()) {
            int count = list.size();
            ids = new int[count];

            for (int i = 0; i < count; i++) {
                ids[i] = list.get(i);
            }
        }

        return ids;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (pendingRefresh) {
        }

        // Each handled message rebuilds all galleries from the current lists; the feed callback
        // sends one per successful response that parses to a feed.
        initContent();

        return true;
    }

    @Override
    public void onDisplayed() {
        super.onDisplayed();

        // Replays any pending event that each manager holds for this page, in order: message,
        // refresh, the current new-message state, then store config.
        CallbackEvent event = MessageEventManager.getInstance().getPendingEvent(this);
        if (event != null) {
            onMessage(event.type, event.data);
        }

        if (RefreshManager.getInstance().getPendingEvent(this) != null) {
            onRefresh();
        }

        onNotification(null);

        event = StoreConfigManager.getInstance().getPendingEvent(this);
        if (event != null) {
            StoreConfigResult result = (StoreConfigResult) event.data;
            onStoreConfig(result);
        }
    }

    @Override
    public void onRefresh() {
        pendingRefresh = true;

        onFirstDisplay();
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        // Undoes the constructor's four registrations, then drops the lists, adapters and
        // listeners; the null lists make any later initContent call skip their galleries.
        MessageEventManager.getInstance().unregister(this);
        ListenerManager.getInstance().unregister(this);
        StoreConfigManager.getInstance().unregister(this);
        RefreshManager.getInstance().unregister(this);

        games = null;
        imageAdapter = null;
        imageClickListener = null;
        images = null;
        installations = null;
        gameAdapter = null;
        gameClickListener = null;
        topicAdapter = null;
        topicClickListener = null;
        topics = null;

    }

    @Override
    public void onClick(View v) {
        // Only the message box button is handled, matching the ids returned by getClickableIds.
        if (v.getId() == R.ResId.message_box_button) {
            pushPage(new MsgBoxListPage());
        }
    }

}
