/*
 * Pages through the users that SocialApi.getUserLikers returns for a target user, 8 per page. The
 * server's last-change time is kept in preferences under a key ending in the user id, stored in
 * milliseconds and sent in seconds. The title and the empty-list text depend on whether the target
 * is the logged-in user, while the isCurrentUser flag controls token-expiry handling and the
 * local-state update made on close.
 */
package com.elmetia.page;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kryptanium.notification.Notification;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.PreferenceUtil;
import com.elmetia.network.SocialApi;
import com.elmetia.core.GalleryAdapter;
import com.elmetia.core.ElmeTiaContext;
import com.elmetia.core.ListItem;
import com.elmetia.adapter.MemberItem;
import com.elmetia.manager.DataCache;
import com.elmetia.manager.LocalUserStateManager;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.UserInfo;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.res.R;
import com.elmetia.response.parse.UsersPagination;
import com.elmetia.task.SetEventTask;
import com.elmetia.ui.ErrorPromptDefaults;

import java.util.ArrayList;
import java.util.Observable;

public class UserLikedListPage extends ListPage{
	private UserInfo targetUser;
    private boolean isCurrentUser;

	/**
	 * Static, so all instances share it; each constructor resets it to "0", and each load
	 * overwrites it with the stored millisecond value.
	 */
	public static String cacheTimestamp;//the lastChangeTime of the cached response
	private ArrayList<ListItem> userItems;
	
	
	/**
	 * isCurrentUser comes from the caller and is separate from the id comparison that applyItems
	 * and onAttached make against the logged-in user.
	 */
	public UserLikedListPage(UserInfo targetUser, boolean isCurrentUser) {
		super(true);
		this.targetUser=targetUser;
		cacheTimestamp="0";
        this.isCurrentUser=isCurrentUser;
	}
	
    /**
     * Builds one MemberItem per user; a null list gives an empty result.
     */
    private ArrayList<ListItem> buildItems(ArrayList<UserInfo> users){
    	int total=users==null?0:users.size();
    	ArrayList<ListItem> items=new ArrayList<ListItem>();
    	for(int i=0;i<total;i++){
    		MemberItem item=new MemberItem(this, users.get(i));
    		items.add(item);
    	}
    	return items;
    }
    /**
     * The other-user empty text is used when nobody is logged in or the ids differ. A first page
     * replaces the adapter, and later pages are appended to the existing adapter and refreshed.
     */
    private void applyItems(ArrayList<ListItem> items,int offset){
    	Activity activity=Page.getCurrentActivity();
    	View container=getContainer();
    	TextView emptyHintTextView = (TextView)container.findViewById(R.id.yp_userlisted_list_empty);
    	if(UserManager.getInstance().getCurrentUser() == null||
            (!targetUser.userId.equals(UserManager.getInstance().getCurrentUser().userId))){
    		emptyHintTextView.setText(R.ResString.yp_userliked_list_empty_other);
    	}else{
    		emptyHintTextView.setText(R.ResString.yp_userliked_list_empty_self);
    	}

    	ListView listView=(ListView)container.findViewById(R.id.yp_listview);
    	if(isEmpty(offset)){
    		userItems=items;
    		GalleryAdapter adapter=new GalleryAdapter(activity, listView, userItems);
    		listView.setAdapter(adapter);
    	}else{
            GalleryAdapter adapter=(GalleryAdapter)listView.getAdapter();
            adapter.addItems(items);
            adapter.refresh();
    	}
    }
    /**
     * Reads the stored time (defaulting to "0") and sends it in seconds, so "123000" is sent as
     * "123". A successful response stores getTime() times 1000, so 123 is stored back as "123000".
     */
    private void loadLikedUsers(){
    	final Activity activity=Page.getCurrentActivity();
    	final int offset=getPageOffset();
    	cacheTimestamp= PreferenceUtil.getString(activity, "rms_community_datacache_type", "rms_community_datacache_name_change_time_like" + targetUser.userId, "0");
        SetEventTask task = new SetEventTask(this, new ResponseCallback() {
            @Override
            public void onResponse(final ApiResponse response) {
                // Responses arriving after close are ignored, and the rest is handled on the UI
                // thread.
                if(isClosed())return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading view started in onViewReady is hidden here, for success and
                        // for failure.
                        hideLoading();
                        getPullRefreshView().stopRefreshing();
                        UsersPagination usersPagination=null;

                        if(response.isSuccess()){
                            usersPagination=(UsersPagination)response.parse();
                            ArrayList<UserInfo> users=usersPagination.getUsers();

                            applyItems(buildItems(users),offset);
                            PreferenceUtil.putString(
                                    Page.getCurrentActivity(),
                                    "rms_community_datacache_type",
                                    "rms_community_datacache_name_change_time_like"+ targetUser.userId,
                                    String.valueOf(usersPagination.getTime()*1000L)
                            );
                            // Only the first page decides whether the empty hint shows (when the
                            // total is 0 or less) and is saved to DataCache.
                            if(isEmpty(offset)){
                                if(usersPagination.getTotal()<=0){
                                    getContainer().findViewById(R.id.yp_userlisted_list_empty).setVisibility(View.VISIBLE);
                                }else{
                                    getContainer().findViewById(R.id.yp_userlisted_list_empty).setVisibility(View.GONE);
                                }
                                DataCache.saveLikedUsers(activity, usersPagination);
                            }
                        }else{
                            KTLog.d("YpUserLikedListPage", "postUserLikerData failed, errorCode = " + response.getSubCode());
                            ErrorPromptDefaults.showErrorPrompt(activity, response.getSubCode());
                        }

                        // Passes the page size of 8, or null and a failure flag, to the paging
                        // logic.
                        onDataResult(usersPagination, !response.isSuccess(), 8);
                    }
                });
            }
        }) {
            @Override
            public void onPrepare() {

            }
        };

        SocialApi.getInstance().getUserLikers(AppConfig.appKey,
                targetUser.userId,
                String.valueOf(Long.parseLong(cacheTimestamp)/1000),
                targetUser.accountId,
                offset,
                8,
                task
        );
    }
	
	@Override
	protected int getLayoutId() {
		return R.ResLayout.yp_userliked_list_page;
	}

    @Override
    protected void onAttached(Activity activity, View container) {
    	PageBarConfig config = getBarConfig();
        if(targetUser != null && UserManager.getInstance().getCurrentUser() != null && targetUser.userId.equals(UserManager.getInstance().getCurrentUser().userId)){
        	config.title = activity.getString(R.ResString.yp_userliked_list_title_self);
        }else{
        	config.title = activity.getString(R.ResString.yp_userliked_list_title_other);
        }
        setBarConfig(config);
    }
    
	@Override
	public int[] getClickableIds() {
		return null;
	}
	@Override
	protected void onFirstDisplay() {
		
	}
	@Override
	protected void onResumeFromChild() {
		super.onResumeFromChild();
	}
	@Override
	protected void onViewReady(View container) {
		
		ListView listView=(ListView)container.findViewById(R.id.yp_listview);
		GalleryAdapter adapter=new GalleryAdapter(Page.getCurrentActivity(), listView, null);
		listView.setAdapter(adapter);
		initLoader(listView);
		loadData();
		showLoading();
	}
	@Override
	public void onVisibilityChanged(boolean visible){
		super.onVisibilityChanged(visible);
	}
	
	@Override
	protected boolean attachFooter() {
		return true;
	}
	
	@Override
	protected void loadData() {
		loadLikedUsers();
	}
	@Override
	protected boolean detachFooter() {
		return true;
	}
	@Override
	protected void onClosing() {	
		super.onClosing();
		UserProfilePage.hasLoggedInProfile = true;
        if(isCurrentUser){
            ElmeTiaContext.getInstance().getLocalUserState().setNeedsRefresh(false);
            LocalUserStateManager.getInstance().save(ElmeTiaContext.getInstance().getLocalUserState());
        }
	}
	
	@Override
	protected void releaseResources() {
		super.releaseResources();
		targetUser=null;
		userItems=null;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getPullRefreshView().stopRefreshing();
	}
	
	@Override 
	public void update(Observable observable, Object data) {
        if(data != null && data instanceof Notification){
        	Notification notification = (Notification)data;
            String name = notification.name;
            if ("com.elmetia.notification.usertoken.expired".equals(name) && isCurrentUser) {
            	PageUtils.handleTokenExpired(this,TOKEN_EXPIRED_FINISH);
            }
        }
 	}
	
}
