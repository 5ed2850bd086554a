/*
 * Pages through the topics posted by one user and shows them in a pull-to-refresh list backed by a
 * GalleryAdapter. onFirstDisplay binds the list and calls refresh, which sets the title, installs
 * an empty adapter, starts the loader and paging, and requests the first batch. Further batches
 * come through loadData, and a pull comes through onRefresh. Each response either replaces the
 * adapter or appends to it, then feeds onDataResult. For the signed-in user's own list, the page
 * also listens to EventStore and resets the topic cache when it opens and closes.
 */
package com.elmetia.page;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kryptanium.notification.Notification;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.PreferenceUtil;
import com.elmetia.adapter.TopicItem;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.callback.ActionCallback;
import com.elmetia.core.CoreData;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.GalleryAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.manager.CacheHelper;
import com.elmetia.manager.CacheManager;
import com.elmetia.manager.CallbackEvent;
import com.elmetia.manager.EventStore;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.ImageInfo;
import com.elmetia.model.Topic;
import com.elmetia.model.UserInfo;
import com.elmetia.model.UserTopicModel;
import com.elmetia.network.SocialApi;
import com.elmetia.res.R;
import com.elmetia.response.parse.UserTopicPagination;
import com.elmetia.task.SetEventTask;
import com.elmetia.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Observable;

/**
 *		帖子列表页面
 */
public class UserTopicPage extends ListPage implements EventStore.Listener {
	private ListView listView;
	private UserInfo user;
	/**
	 * True for the signed-in user's own list. It picks the titles and empty texts, and turns on
	 * event listening, cache handling and token-expiry handling.
	 */
	private boolean isSelf;
	/**
	 * Called before each reload that a topic item triggers.
	 */
	private ActionCallback listener;
	
	ArrayList<ListItem> topics;
	
	public UserTopicPage(UserInfo user,boolean isSelf, ActionCallback listener) {
		super(true);
		this.user=user;
		this.isSelf=isSelf;
		this.listener=listener;
		// Registration here is undone in onClosing, and both happen only for isSelf, so the two
		// must stay paired.
		if(isSelf){
			EventStore.getInstance().register(this);
			CoreData.getInstance().getTopicCache().setDirty(false);
			CacheManager.getInstance().setCache(CoreData.getInstance().getTopicCache());
		}
	}

	@Override
	protected void onFirstDisplay() {
		findListView();
		resetState();
		refresh();
	}

	private void resetState() {

	}

	/**
	 * An empty adapter is installed first, so GalleryAdapter.from(listView) in removeTopic() and
	 * showTopics() finds one before the first response arrives.
	 */
	private void refresh() {
		setupTitle();
		setupAdapter();
		initLoader(listView);
		resetPaging();
		loadTopics();
	}

	private void setupAdapter() {
		GalleryAdapter adapter = new GalleryAdapter(Page.getCurrentActivity(), listView, null);
		listView.setAdapter(adapter);
	}

	private void loadTopics() {
		final Activity activity = Page.getCurrentActivity();
		// Offset and timestamp are read before the request, so the callback uses the offset this
		// request was sent with.
		final int pageOffset = getPageOffset();
		long lastId=getPageTimestamp();
		showLoading();
		SetEventTask task = new SetEventTask(this, new ResponseCallback() {
			@Override
			public void onResponse(final ApiResponse response) {
				// Nothing happens once the page has closed; otherwise the work moves to the UI
				// thread.
				if(!isClosed()){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UserTopicPagination pagination = null;
							hideLoading();
							if (response.isSuccess()) {
								pagination = (UserTopicPagination) response.parse();
								ArrayList<UserTopicModel> topics = pagination.getTopics();
								showTopics(buildTopicItems(topics), pageOffset);

								// Saved through CacheHelper only when isEmpty holds for the
								// offset, the same test that makes showTopics replace the list.
								if (isEmpty(pageOffset)) {
									CacheHelper.save(activity, pagination);
								}
							} else {
								KTLog.d("YpUserTopicPage", "postSearch failed, errorCode = " + response.getSubCode());
								String message = ErrorMessages.getMessage(response);
								if (!TextUtils.isEmpty(message)) {
									ToastUtil.show(message);
								}
							}
							// This is reached on success and on failure. On failure pagination is null
							// and the error flag is true. The 10 must equal the page size in the
							// request.
							onDataResult(pagination, !response.isSuccess(), 10);
							getPullRefreshView().stopRefreshing();
						}
					});
				}
			}
		}) {
			@Override
			public void onComplete() {
			}
		};
		// Sends the user's id, the offset, a page size of 10, two zeros, the last-id timestamp and
		// the current token.
		SocialApi.getInstance().getUserPosts("" + AppConfig.appId, user.userId,pageOffset,10, 0, 0, lastId, UserManager.getInstance().getToken(), task);								
	}

	private ArrayList<ListItem> buildTopicItems(ArrayList<UserTopicModel> topics) {
    	// A null list yields an empty result instead of an exception.
    	int count = topics == null ? 0 : topics.size();
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        for (int i = 0; i < count; i++) 
        {
            // Each item's callback notifies listener when it is set, then reloads the whole page
            // through onFirstDisplay.
            items.add(new TopicItem(this, topics.get(i),new ActionCallback()
			{
				@Override
				public void onAction() 
				{
					if (listener != null) 
					{
						listener.onAction();
					}
					onFirstDisplay();
				}}));
        }
		return items;
	}

	private void removeTopic(String topicId) {
		// Does nothing after releaseResources has cleared listView; otherwise it drops the item
		// with that id and redraws.
		if (listView != null) {
			GalleryAdapter adapter = GalleryAdapter.from(listView);
			adapter.removeItem(topicId);
			adapter.refresh();
		}
	}

	private void showTopics(ArrayList<ListItem> items, int offset) {
		Activity activity = Page.getCurrentActivity();
		// When isEmpty holds, a new adapter replaces the list, and the empty view shows the self
		// or other text only if no items came back. Otherwise the items are appended to the
		// existing adapter and the empty view is left as it is.
		if (isEmpty( offset)) {
			int stringId = -1;
			if (isSelf) {
				stringId = R.ResString.my_topics_empty;
			} else {
				stringId = R.ResString.user_topics_empty;
			}
			if (items == null || items.size() == 0) {
				TextView emptyView = (TextView) getContainer().findViewById(R.ResId.empty_view);
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText(stringId);
			} else {
				((TextView) getContainer().findViewById(R.ResId.empty_view)).setVisibility(View.GONE);
			}
			GalleryAdapter adapter = new GalleryAdapter(activity, listView, items);
			listView.setAdapter(adapter);
		} else {
			GalleryAdapter adapter = GalleryAdapter.from(listView);
			adapter.addItems(items);
			adapter.refresh();
		}
	}

	private void setupTitle() {
		Activity activity = Page.getCurrentActivity();
		PageBarConfig config = getBarConfig();
		if (isSelf) {
			config.title = activity.getString(R.ResString.my_topics_title);
		} else {
			config.title = activity.getString(R.ResString.user_topics_title);
		}
		setBarConfig(config);
	}

	private void findListView() {
		listView = (ListView) getContainer().findViewById(R.ResId.topic_list);
	}

	@Override
	protected int getLayoutId() {
		return R.ResLayout.user_topic_page;
	}

	@Override
	protected void onViewReady(View view) {

	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
	}

	@Override
	public boolean onEventReceived(int code, Object data) {
		// Code 2 carries a topic id String, which is removed in place. Codes 4 and 5 carry a Topic
		// or an ImageInfo whose creator or owner id is compared with the shown user. Any other
		// code, including 2, leaves userId null, so no reload happens.
		if (code == 2) {
			removeTopic((String) data);
		}
		String userId = null;
		if (code == 4) {
			userId = ((Topic) data).getCreator().userId;
		} else if (code == 5) {
			userId = ((ImageInfo) data).getOwner().userId;
		}

		// reload when the changed item belongs to the shown user
		if (user != null && user.userId != null && user.userId.equals(userId)) {
			onFirstDisplay();
		}

		// false is returned for every code.
		return false;
	}

	@Override
	protected boolean attachFooter() {
		return true;
	}

	@Override
	protected void loadData() {
		// ListPage calls this for further batches; it reuses loadTopics with the current paging
		// state.
		loadTopics();
	}

	@Override
	protected boolean detachFooter() {
		return true;
	}

	@Override
	public int[] getClickableIds() {
		// No clickable ids are declared, so nothing is routed to onClick.
		return null;
	}

	@Override
	public void onDisplayed() {
		super.onDisplayed();
		// Any event EventStore holds for this page is passed to onEventReceived each time the page
		// is displayed.
		CallbackEvent event = EventStore.getInstance().getEvent(this);
		if (event != null) {
			onEventReceived(event.type, event.data);
		}
	}
	
	@Override
	protected void onClosing() {
		super.onClosing();
		if (isSelf) 
		{
			EventStore.getInstance().unregister(this);
			// For the own list, closing stores the current time in milliseconds under the topic
			// change-time key, sets UserProfilePage.hasLoggedInProfile, and marks the topic cache
			// clean before handing it back to CacheManager.
			PreferenceUtil.putString(Page.getCurrentActivity(), "rms_community_datacache_type", "rms_community_datacache_name_change_time_topic", String.valueOf(System.currentTimeMillis()));
			UserProfilePage.hasLoggedInProfile = true;
			CoreData.getInstance().getTopicCache().setDirty(false);
			CacheManager.getInstance().setCache(CoreData.getInstance().getTopicCache());
		}
	}
	
	@Override
	protected void releaseResources() 
	{
		// References are dropped before super.releaseResources; the null check on listView in
		// removeTopic covers calls made after this.
		listView = null;
		user = null;
		topics = null;
		listener = null;
		super.releaseResources();
	}
	
	@Override
	public void onRefresh() 
	{
		super.onPause();
		// A pull resets the paging and starts a fresh load.
		resetPaging();
		loadTopics();
	}

	@Override
	public void update(Observable observable, Object data)
	{
		if (data!=null&& (data instanceof Notification))
		{
			Notification notification=(Notification)data;
			// Token expiry is handled only for the own list; another user's list stays open.
			if("com.elmetia.notification.usertoken.expired".equals(notification.name)&&isSelf){
				PageUtils.handleTokenExpired(this, TOKEN_EXPIRED_FINISH);
			}
		}
		
	}
}
