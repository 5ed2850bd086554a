package com.elmetia.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kryptanium.util.KTLog;
import com.kryptanium.util.PreferenceUtil;
import com.kryptanium.util.SysUtils;

import com.elmetia.adapter.MessageBoxItem;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.ErrorHandler;
import com.elmetia.core.GalleryAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.task.SetEventTask;
import com.elmetia.manager.ListenerManager;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.Message2;
import com.elmetia.model.UserInfo;
import com.elmetia.network.SocialApi;
import com.elmetia.ui.AlertDialogs;
import com.elmetia.ui.ErrorPromptDefaults;
import com.elmetia.ui.LoginFlow;
import com.elmetia.res.R;
import com.elmetia.response.parse.MessagePagination;

import java.util.ArrayList;

public class MsgBoxListPage extends ListPage implements ResponseCallback
{
	private ArrayList<ListItem> items;
	private int lastMsgId = 0;
	private boolean needReload;
	
	public MsgBoxListPage()
	{
		super(false);
	}
	
	private ArrayList<ListItem> buildItems(ArrayList<Message2> list)
	{
		// A null list yields an empty item list.
		int count = (list == null ? 0 : list.size());
		ArrayList<ListItem> items = new ArrayList<ListItem>();

		for(int i = 0; i < count; i++)
		{
			items.add(new MessageBoxItem(list.get(i), this));
		}

		return items;
	}
	
	private void applyItems(ArrayList<ListItem> newItems, int pageOffset)
	{
		needReload = false;
		ListView lv= (ListView)getContainer().findViewById(R.ResId.messageList);

		//check empty first
		if (isEmpty(pageOffset))
		{
			items = newItems;	
			GalleryAdapter adapter = new GalleryAdapter(Page.getCurrentActivity(), lv, items);
			lv.setAdapter(adapter);
		}
		else
		{
			GalleryAdapter adapter = GalleryAdapter.from(lv);
			int count = (newItems == null ? 0: newItems.size());
			for (int i = 0; i < count; i++)
			{
				ListItem item = newItems.get(i);
				item.attachTo(adapter);
				items.add(item);
			}
			adapter.refresh();	
		}
	}

	private void markMessagesRead(ArrayList<Message2> messages)
	{
		int length = (messages == null ? 0 : messages.size());
		String unreadMessagesId = "";
		
		// filter unread messages' id.
		for(int i = 0; i < length; i++)
		{
			Message2 msg = messages.get(i);
			String status = msg.status;
			String msgId = msg.id;
			if (status != null && msgId != null)
			{
				// Only a status value of exactly "0" counts as unread. Messages with a null flag
				// or null id are skipped.
				if (status.equals("0"))
				{
					// Ids are joined with a leading comma. For example, unread ids 7 and 9 give
					// ",7,9".
					unreadMessagesId += ("," + msgId);
				}
			}
		}
		
		// set messages read.
		String deviceUid = SysUtils.generateDeviceId(getCurrentActivity());
		String gameId =  "" + AppConfig.gameId;
		String userId = null;
		UserInfo currUser = UserManager.getInstance().getCurrentUser();
		if (currUser != null)
		{
			userId = currUser.userId;
		}
		
		// No request is sent when none of the messages are unread.
		if (!unreadMessagesId.equals(""))
		{
			SocialApi.getInstance().markMessagesRead(deviceUid, deviceUid, gameId, unreadMessagesId, userId, new ResponseCallback()
			{
				@Override
				public void onResponse(ApiResponse response)
				{
					// A failure is only logged, and only while the page is still open.
					if (!isClosed() && !response.isSuccess())
					{
						KTLog.d("YpMsgBoxListPage", "setMsgListReaded failed, errorCode = " + response.getSubCode());
					}
				}
			});
		}
	}

	private void requestMessages()
	{
		Activity activity = getCurrentActivity();
		UserInfo currUser = UserManager.getInstance().getCurrentUser();
		String userId = currUser != null ? currUser.userId : null;
		String deviceUid = SysUtils.generateDeviceId(activity);
		// page size of 15, continuing after lastMsgId
		SocialApi.getInstance().getMessages(deviceUid, deviceUid, "" + AppConfig.gameId, lastMsgId, 15, userId, this);
	}

	@Override
	protected int getLayoutId()
	{
		return R.ResLayout.msgBoxListPage;
	}

	@Override
	protected void onViewReady(View view)
	{
		ListView listView = (ListView)view.findViewById(R.ResId.messageList);
		initLoader(listView);

		showLoading();
		
		loadData();
	}

	public void addItem(MessageBoxItem item)
	{
		ListView lv= (ListView)getContainer().findViewById(R.ResId.messageList);
		// Nothing is added when the list view is not present in the container.
		if(lv != null)
		{
			GalleryAdapter adapter = GalleryAdapter.from(lv);
			adapter.add(item);
			adapter.refresh();
		}
	}
	
	@Override
	public void onResponse(ApiResponse response)
	{
		if (response != null)
		{
			switch (response.getCode())
			{
			// Code 60003 goes to the shared ErrorHandler and then issues the paged request. Code
			// 60004 is posted as what 0 so that handleMessage processes it on the handler's
			// thread. A null response or any other code is ignored.
			case 60003:
				ErrorHandler.getInstance().handle(response);
				requestMessages();
				break;
			case 60004:
				Handler handler = getHandler();
				Message m = handler.obtainMessage(0, response);
				handler.sendMessage(m);
				break;
			default:
			}
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible)
	{
		super.onVisibilityChanged(visible);
		ErrorHandler.getInstance().setSilent(false);
		
		// Any pagination held by ListenerManager is cleared, and error prompts are un-silenced, on
		// every visibility change.
		ListenerManager.getInstance().setMessagePagination(null);
	}
	
	@Override
	protected boolean attachFooter()
	{
		return true;
	}
	
	@Override
	protected void loadData()
	{
		// A lastMsgId of 0 means no page has been loaded yet. The first fetch uses the stored last
		// message id, which defaults to "0" when nothing is stored.
		if (this.lastMsgId == 0)
		{
			// first page: fetch messages newer than the cached last message id
			Context context = AppContext.getInstance();
			String userId = null;
			UserInfo currUser = UserManager.getInstance().getCurrentUser();
			if (currUser != null)
			{
				userId = currUser.userId;
			}
			
			String lastMsgIdStr = PreferenceUtil.getString(context, "rms_community_datacache_type", "rms_community_datacache_name_last_msg_id", "0");
			SocialApi.getInstance().getNewMessages(SysUtils.generateDeviceId(context), SysUtils.generateDeviceId(context), ""+AppConfig.gameId, lastMsgIdStr, userId, this);
		}
		else
		{
			requestMessages();
		}
	}

	@Override
	protected boolean detachFooter()
	{
		return true;
	}

	@Override
	protected void onFirstDisplay()
	{
	}

	@Override
	public int[] getClickableIds()
	{
		return new int[]{ R.ResId.backButton, R.ResId.clearButton };
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
	    	case 0:
	    		if (!isClosed())
	    		{
					// The offset is read before hideLoading and reload run, so applyItems judges
					// first-page versus append from the state this response arrived in.
					int pageOffset = getPageOffset();
	    			hideLoading();
	    			getPullRefreshView().stopRefreshing();
	    			MessagePagination pagination = null;
	    
	    			//success
	    			ApiResponse response = (ApiResponse) msg.obj;
	    			if (response.isSuccess())
	    			{
	    				pagination = (MessagePagination)response.parse();
	    		        if (pagination != null)
	    		        {
		    		        ArrayList<Message2> messages = pagination.getMessages();
		    				if (messages != null && messages.size() != 0)
		    				{
		    					TextView emptyLabel = (TextView) getContainer().findViewById(R.ResId.emptyLabel);
		    					emptyLabel.setVisibility(View.GONE);
		    				}
		    				else if (isEmpty(pageOffset))
		    				{
		    					TextView emptyLabel = (TextView) getContainer().findViewById(R.ResId.emptyLabel);
		    					emptyLabel.setVisibility(View.VISIBLE);
		    					emptyLabel.setText(R.ResString.noMessages);
		    				}
		    				
		    				// getLastMsgId must be a decimal integer string, because parseInt
		    				// throws otherwise. Setting lastMsgId before applyItems makes the next
		    				// loadData take the paged requestMessages path instead of
		    				// getNewMessages.
		    				lastMsgId = Integer.parseInt(pagination.getLastMsgId());
		    				applyItems(buildItems(messages), pageOffset);
		    				
		    				markMessagesRead(messages);
	    		        } 
	    			}
	    			else
	    			{
	    				KTLog.d("YpMsgBoxListPage", "postRequestStoreData failed, errorCode = " + response.getSubCode());
	    				ErrorPromptDefaults.showErrorPrompt(getCurrentActivity(), response.getSubCode());
	    			}
	    			// The page size of 15 matches the count requested in requestMessages. A failed
	    			// response passes true here, and pagination stays null.
	    			onDataResult(pagination, response.isSuccess() ? false : true, 15);
	    		}
	    		break;
	    	default:
	    		break;
		}
		return true;
	}

	@Override
	protected void releaseResources()
	{
		super.releaseResources();
		items = null;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.ResId.backButton)
		{
			goBack();
		}
		else if (id == R.ResId.clearButton)
		{
			final Activity activity = getCurrentActivity();
			final ListView listView = (ListView)getContainer().findViewById(R.ResId.messageList);
			String str = activity.getString(R.ResString.clearMessagesConfirm);
			// The confirmation is shown only when the list already holds at least one item.
			if (listView != null && GalleryAdapter.from(listView) != null && GalleryAdapter.from(listView).getCount() > 0)
			{
				AlertDialogs.showAlert(activity, str, R.ResString.ok, R.ResString.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(LoginFlow.ensureLoggedIn(MsgBoxListPage.this)) {
							UserManager um = UserManager.getInstance();
							UserInfo user = um.getCurrentUser();
							String userId = null;
							if(user != null) {
								userId = user.userId;
							}
							
							SetEventTask task = new SetEventTask(MsgBoxListPage.this, new ResponseCallback(){
								@Override
								public void onResponse(final ApiResponse response) {
									if (!isClosed()) {
										// The callback may arrive off the UI thread, and the
										// adapter and label are view state, so the update is
										// posted with runOnUiThread.
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (response.isSuccess())
									    		{
													GalleryAdapter adapter = GalleryAdapter.from(listView);
													adapter.clearItems();
													adapter.refresh();	
													TextView emptyLabel = (TextView) getContainer().findViewById(R.ResId.emptyLabel);
													emptyLabel.setVisibility(View.VISIBLE);
													emptyLabel.setText(R.ResString.noMessages);
									    		} 
									    		else
									    		{
									    			KTLog.d("YpMsgBoxListPage", "setEvent failed, errorCode = " + response.getSubCode());
									    		}
											}
										});
									}
								}
							}){
								@Override
								public void onPrepare() {
								}
							};
							
							String deviceUid = SysUtils.generateDeviceId(activity);
							String gameId = ""+AppConfig.gameId; 
							SocialApi.getInstance().clearMessages(deviceUid, deviceUid, gameId, userId, task);
						}
					}
				}, true);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// When needReload is false, lastMsgId is reset so the reload starts again from the
		// first-page path in loadData.
		if(!needReload) {
			lastMsgId = 0;
			this.reload();
		}
		else {
			getPullRefreshView().stopRefreshing();
		}
	}

	@Override
	public void onBackPressed()
	{
		goBack();
	}
}
