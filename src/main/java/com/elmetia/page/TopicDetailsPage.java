/*
 * Shows one topic, with a header and its replies below, loaded 10 at a time through ListPage's
 * paging. onViewReady sets up the reply bar from the topic status, builds the list with its header
 * and a fixed footer, and creates the loader. It then starts the pull-refresh indicator and calls
 * onRefresh, which disables the loader and reloads from the first page. loadData requests replies
 * at the current offset; the callback runs on the UI thread, stops the indicator, and then
 * replaces or extends the adapter before passing the result to onDataResult. Message events of
 * type 2 close the page and type 3 reload it. Registration happens in both constructors and is
 * undone in releaseResources.
 */
package com.elmetia.page;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.kryptanium.plugin.KTPlugin;
import com.kryptanium.plugin.sns.KTSNS;
import com.kryptanium.util.KTLog;
import com.elmetia.callback.ActionCallback;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.AppContext;
import com.elmetia.core.GalleryAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.SdkVersion;
import com.elmetia.adapter.TopicReplyItem;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.event.MessageEventManager;
import com.elmetia.manager.CallbackEvent;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.Topic;
import com.elmetia.model.TopicReplyModel;
import com.elmetia.network.SocialApi;
import com.elmetia.res.R;
import com.elmetia.response.parse.TopicReplyPagination;
import com.elmetia.ui.ErrorPromptDefaults;
import com.elmetia.ui.LoginFlow;
import com.elmetia.ui.TopicHeader;
import com.elmetia.tools.Tools;
import com.elmetia.widget.PullRefreshView;
import com.elmetia.widget.TopicActionPopup;

import java.util.ArrayList;

/**
 * Shows one topic with its paged replies. It also listens for MessageEventManager events that close or
 * reload the page.
 */
public class TopicDetailsPage extends ListPage implements MessageEventManager.Listener {

    private TopicHeader headerView;
    private Topic topic;
    /**
     * Holds this page for the popup and login check inside listeners; cleared on release.
     */
    private Page page;
    /**
     * Decides which condition in removeReply fires the callback. The two-argument constructor
     * leaves it false and the listener null.
     */
    private boolean inlineMode = false;
    private ActionCallback listener;

    public TopicDetailsPage(boolean withPageBar, Topic topic) {
        super(withPageBar);

        this.topic = topic;
        page = this;

        MessageEventManager.getInstance().addListener(this);
    }

    public TopicDetailsPage(boolean withPageBar, Topic topic,
                            ActionCallback listener,
                            boolean inlineMode) {
        super(withPageBar);

        this.inlineMode = inlineMode;
        this.topic = topic;
        page = this;
        this.listener = listener;

        MessageEventManager.getInstance().addListener(this);
    }

    /**
     * The offset picks the path: at 0 a new adapter replaces the list, otherwise items are
     * appended. For example, offset 10 appends the second page of 10 replies. A null array gives
     * zero items.
     */
    private void updateList(ArrayList<TopicReplyModel> replyDataArray, int offset) {
        Activity act = Page.getCurrentActivity();

        int count = replyDataArray == null ? 0 : replyDataArray.size();
        ArrayList<ListItem> listItems = new ArrayList<ListItem>();
        for (int i = 0; i < count; i++) {
            TopicReplyItem replyItem = new TopicReplyItem(this, replyDataArray.get(i));
            listItems.add(replyItem);
        }

        View container = getContainer();
        ListView listView = (ListView) container.findViewById(R.ResId.topic_reply_list);
        if (!isEmpty(offset)) {
            //more
            GalleryAdapter galleryAdapter = (GalleryAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
            galleryAdapter.addItems(listItems);
            galleryAdapter.refresh();
        } else {
            GalleryAdapter galleryAdapter = new GalleryAdapter(act, listView, listItems);
            listView.setAdapter(galleryAdapter);
        }
    }

    private void initList(View container) {
        final Activity act = Page.getCurrentActivity();

        headerView = new TopicHeader(this, topic);
        ListView listView = (ListView) container.findViewById(R.ResId.topic_reply_list);

        // Passing false makes the header row not selectable.
        listView.addHeaderView(headerView.getView(), null, false);
        // This fixed footer is separate from ListPage's load-more footer, which is attached and
        // detached as loading changes.
        View footerView = inflateLayout(R.ResLayout.topic_list_footer, null);
        listView.addFooterView(footerView);

        // Starts empty. It is set after the header and footer are added, so it is wrapped as
        // updateList expects.
        GalleryAdapter adapter = new GalleryAdapter(act, listView, null);
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches pushPageForResult in onClick. A reload happens only when the
        // returned extra reports a published reply, and it is checked only under RESULT_CANCELED.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            if (data != null) {
                boolean publishSuccess = data.getBooleanExtra("publish_topicreply_success", false);
                if (publishSuccess) {

                    reload();
                }
            }
        }
    }

    @Override
    protected void onAttached(final Activity act, View container) {
        PageBarConfig config = getBarConfig();

        config.title = act.getString(R.ResString.topic_details_title);

        // The menu icon is added only when at least one plugin supports "postStatus"; server
        // region 0 selects the first region string and any other value the second.
        ArrayList<KTPlugin> plugins = KTSNS.pluginsWithActionSupported(act,
                "postStatus", SdkVersion.getServerRegion() == 0 ? "China" : "International");
        boolean enableMenu = plugins != null && !plugins.isEmpty();
        if (enableMenu) {
            config.rightIcon = R.ResDrawable.title_bar_menu_icon;
            config.rightIconBg = R.ResDrawable.title_bar_button_bg;
            config.rightClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips the click when Tools.isFastClick returns true.
                    if (!Tools.isFastClick()) {
                        int parentHeight = act.getResources().getDimensionPixelSize(
                                R.ResDimen.topic_popup_height);
                        int topOffsetSize = act.getResources().getDimensionPixelSize(R.ResDimen.topic_popup_offset);
                        if (((Activity) AppContext.getContext()).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // Portrait doubles the offset, and the x shift below halves it and
                            // subtracts 4. With an offset of 20: portrait gives x = 40/2 - 4 = 16
                            // and y = -height, while landscape gives x = 0 and y = -height - 20.
                            topOffsetSize *= 2;
                        }
                        // Anchors to the popup_anchor view when the current activity has one,
                        // otherwise to the window's decor view.
                        View container = ActivityHolder.getActivity().findViewById(R.ResId.popup_anchor);
                        if ( container == null){
                            container = act.getWindow().getDecorView();
                        }
                        TopicActionPopup popup = TopicActionPopup
                                .create(act, container.getWidth(), parentHeight, page,
                                        TopicDetailsPage.this.topic);
                        if (((Activity) AppContext.getContext()).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            popup.showAsDropDown(container, topOffsetSize / 2 - 4, (-popup.getHeight()));
                        } else {
                            popup.showAsDropDown(container, 0, (-popup.getHeight()) - topOffsetSize);
                        }
                    }
                }
            };
        }

        setBarConfig(config);
    }

    @Override
    protected void onViewReady(View container) {
        ListView listView = (ListView) container.findViewById(R.ResId.topic_reply_list);
        View llPostReply = container.findViewById(R.ResId.post_reply_layout);
        View tvPostReply = container.findViewById(R.ResId.post_reply_button);
        // Status 0 shows the reply button and hides post_reply_layout. Any other status hides the
        // button, removes its listener and shows the layout.
        if(topic.getStatus() == 0){
            tvPostReply.setVisibility(View.VISIBLE);
            llPostReply.setVisibility(View.GONE);
        } else{
            tvPostReply.setOnClickListener(null);
            tvPostReply.setVisibility(View.GONE);
            llPostReply.setVisibility(View.VISIBLE);
        }
        initList(container);
        initLoader(listView);

        PullRefreshView refreshView = getPullRefreshView();
        // The indicator is started by hand because onRefresh loads the first page without going
        // through a pull gesture.
        refreshView.startRefreshing();
        onRefresh();
    }

    public void removeReply(TopicReplyItem replyItem) {
        // Updates the local count and adapter only. In inline mode the callback always fires when
        // one is set. Otherwise it fires only when the count reaches 0, a user is logged in, that
        // user is not the topic's author, and a listener is set. For example, a count of 1 becomes
        // 0 here.
        topic.setReplyCount(topic.getReplyCount()-1);
        GalleryAdapter adapter = GalleryAdapter
                .from((ListView) getContainer().findViewById(R.ResId.topic_reply_list));
        adapter.removeItem(replyItem);

        adapter.refresh();

        if(inlineMode){
            if ( listener != null){
                listener.onAction();
            }
        } else if (topic.getReplyCount() == 0 && UserManager.getInstance().getCurrentUser() != null
                && !topic.getAuthor().userId.equals(UserManager.getInstance().getCurrentUser().userId)
                && listener != null) {
            listener.onAction();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

    }

    @Override
    public boolean onMessage(int type, Object data) {
        if (data != null) {
            if (type == 2) {
                // Type 2 carries the topic id as a string. A match closes the page and reports the
                // message as handled; a non-numeric string throws NumberFormatException.
                int topicId = Integer.parseInt((String) data);
                if (topicId == topic.getTopicId()) {
                    close(false);
                    return true;
                }
            }

            if (type == 3) {
                // Type 3 carries the changed Topic. A match reloads the replies, but false is
                // still returned.
                Topic modifiedTopic = (Topic) data;
                if (modifiedTopic.getTopicId() == topic.getTopicId()) {
                    reload();
                }
            }
        }

        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.ResLayout.topic_details_page;
    }

    @Override
    protected boolean attachFooter() {
        // Both footer methods always return true, so footerAttached follows every loading-state
        // change.
        ListView listView = (ListView) getContainer().findViewById(R.ResId.topic_reply_list);
        listView.addFooterView(getFooterView());
        return true;
    }

    @Override
    protected void loadData() {
        final Activity act = getCurrentActivity();

        // The offset is captured before the asynchronous request, so updateList uses the offset
        // the request was made with.
        final int offset = getPageOffset();
        // Asks for 10 replies, the same length later passed to onDataResult.
        SocialApi.getInstance().requestTopicReplies(AppConfig.appId, topic.getTopicId(), offset, 10, 0, 0,
                getPageTimestamp(),
                new ResponseCallback() {

                    @Override
                    public void onResponse(final ApiResponse response) {
                        // A response that arrives after the page has closed is dropped before any
                        // view work.
                        if (isClosed()) {
                            return;
                        }

                        // The response may arrive on another thread, so view updates are posted to
                        // the activity's UI thread.
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PullRefreshView refreshView = (PullRefreshView) getContainer()
                                        .findViewById(R.ResId.pull_refresh_view);
                                refreshView.stopRefreshing();
                                TopicReplyPagination data = null;
                                if (response.isSuccess()) {
                                    data = (TopicReplyPagination) response.parse();
                                    ArrayList<TopicReplyModel> replyDataArray = data
                                            .getReplies();
                                    updateList(replyDataArray, offset);
                                } else {
                                    KTLog.d("YpTopicDetailsPage",
                                            "getListData failed, errorCode = "
                                                    + response.getSubCode());
                                    ErrorPromptDefaults.showErrorPrompt(act,
                                            response.getSubCode());
                                }

                                // On failure data stays null and onDataResult shows the failed
                                // footer; in either case the loader is enabled again.
                                onDataResult(data, !response.isSuccess(), 10);
                            }

                        });
                    }

                });
    }

    @Override
    protected boolean detachFooter() {
        ListView listView = (ListView) getContainer().findViewById(R.ResId.topic_reply_list);
        listView.removeFooterView(getFooterView());
        return true;
    }

    @Override
    protected void onFirstDisplay() {

    }

    @Override
    protected void onResumeFromChild() {
        super.onResumeFromChild();
    }

    @Override
    public int[] getClickableIds() {
        return new int[]{
                R.ResId.post_reply_button
        };
    }

    @Override
    public void onDisplayed() {
        super.onDisplayed();

        // Replays an event held for this page, so a close or reload sent while the page was not
        // displayed still takes effect.
        CallbackEvent event = MessageEventManager.getInstance().getPendingEvent(this);
        if (event != null) {
            onMessage(event.type, event.data);
        }
    }

    @Override
    protected void releaseResources() {
        // Unregisters before the base release so that no message reaches the page after its fields
        // are cleared.
        MessageEventManager.getInstance().unregister(this);
        super.releaseResources();
        topic = null;
        headerView = null;
        page = null;
        listener = null;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.ResId.post_reply_button){
            if (LoginFlow.ensureLoggedIn(page)) {
                PublishReplyPage publishReplyPage = new PublishReplyPage(true, topic);
                pushPageForResult(publishReplyPage, 1);
            }
        }
    }

    @Override
    public void onRefresh() {
        // This is ListPage.onPause, which disables the loader; it stays disabled until
        // onDataResult enables it once the response arrives.
        super.onPause();
        reload();
    }
}
