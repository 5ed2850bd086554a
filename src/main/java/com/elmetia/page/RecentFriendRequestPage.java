/*
 * Shows up to 20 users from the recent friend request endpoint and sends friend requests to those
 * the user selects. initPage finds the list view, fetches once and configures the bar; there is no
 * paging, since loadData is empty and both footer hooks return false. selectUser and deselectUser
 * maintain a list of user ids, and the bar button either shows a prompt when nothing is selected
 * or joins the ids with commas for sendFriendRequests. On success the selection is cleared,
 * RefreshHelper's flag is set false and MyFriendsPage is pushed. onBackPressed has an empty body.
 */
package com.elmetia.page;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.kryptanium.util.DateUtil;
import com.elmetia.adapter.UserListItem;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.GalleryAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.friend.RefreshHelper;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.User;
import com.elmetia.network.SocialApi;
import com.elmetia.res.R;
import com.elmetia.response.parse.UserPagination;
import com.elmetia.tools.ToastUtil;
import com.elmetia.ui.LogoutPrompt;
import com.elmetia.ui.ResultToasts;

import java.util.ArrayList;
import java.util.Date;

public class RecentFriendRequestPage extends ListPage {
    /**
     * Ids in selection order; add does not check for duplicates, and remove drops only the first
     * match.
     */
    private ArrayList<String> selectedIds;
    private ListView listView;

    /**
     * Sent as the request's limit string "20".
     */
    private final int pageSize = 20;

    public RecentFriendRequestPage() {
        super(true);
        this.selectedIds = new ArrayList();
    }

    public void onBackPressed() {
    }

    /**
     * The list view is found before the fetch starts so the callback's showList has a view to
     * fill.
     */
    private void initPage() {
        this.findListView();
        this.loadRequests();
        this.initHeader();
        this.initActions();
    }

    private void loadRequests() {
        this.fetchRequests();
    }

    private void initHeader() {
    }

    private void initActions() {
        PageBarConfig config = this.getBarConfig();
        config.title = this.getCurrentActivity().getResources().getString(R.ResString.recentFriendRequestsTitle);
        this.setIconButton(R.ResDrawable.recentRequestsButtonIcon, R.ResDrawable.recentRequestsButtonBackground, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection, a prompt with cancel and ok buttons is shown and no request
                // is made.
                if(selectedIds.size() == 0) {
                    String tipText = AppContext.getContext().getString(R.ResString.noSelectionTip);
                    LogoutPrompt.showLogoutPrompt(AppContext.getContext(), RecentFriendRequestPage.this, R.ResLayout.promptDialog, tipText,
                    		R.ResString.cancel, R.ResString.ok);
                } else {
                    RecentFriendRequestPage.this.acceptAll();
                }
            }
        });
        config.leftIcon = 0;
        this.setBarConfig(config);
    }

    /**
     * Builds the id list, e.g. ["7","9"] becomes "7,9," then "7,9" after trimming, and sends it in
     * one call; nothing is sent without a login.
     */
    private void acceptAll() {
        if(PageUtils.ensureLoggedIn(this)) {
            String ids = "";
            for(String id : this.selectedIds) {
                ids += id + ",";
            }
            // The guard keeps substring from failing on an empty string when no ids were joined.
            if(ids.length() > 0) {
                ids = ids.substring(0, ids.length() - 1);
            }
            SocialApi.getInstance().sendFriendRequests(String.valueOf(AppConfig.appId), UserManager.getInstance().getToken(), ids, new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse apiResponse) {
                    if(apiResponse.isSuccess()) {
                        // Success clears the selection before MyFriendsPage is pushed, and tells
                        // RefreshHelper no refresh is needed.
                        selectedIds.clear();
                        RefreshHelper.setNeedRefresh(false);
                        pushPage(new MyFriendsPage(null));
                    } else {
                        Context context = AppContext.getContext();
                        int errorCode = apiResponse.getSubCode();
                        String tipText = null;
                        switch (errorCode) {
                            case 10101: {
                                // 10101 is shown straight from the resource and returns, skipping
                                // the shared toast below.
                                ToastUtil.show(R.ResString.error10101);
                                return;
                            }
                            case 150105: {
                                if(TextUtils.isEmpty(apiResponse.getTag())) {
                                    tipText = context.getString(R.ResString.error150105);
                                } else {
                                    // The tag is taken as seconds; a tag of 120 becomes a Date at
                                    // 120000 ms.
                                    long time = Long.parseLong(apiResponse.getTag());
                                    Date d = new Date(time * 1000L);
                                    String dateString = DateUtil.formatDate(context, d);
                                    tipText = String.format(context.getString(R.ResString.error150105WithDate), dateString);
                                }
                                break;
                            }
                            default: {
                                tipText = ErrorMessages.fromResponse(apiResponse);
                                // A non-empty message falls through to the shared toast; an empty
                                // one is handed to ResultToasts instead and the method returns.
                                if(!TextUtils.isEmpty(tipText)) {
                                }
                                else {
                                    ResultToasts.showResult(context, apiResponse);
                                    return;
                                }
                                break;
                            }
                        }
                        ToastUtil.show(tipText);
                    }
                }
            });
        }
    }

    /**
     * Each user becomes a UserListItem bound to this page; null input yields an empty list.
     */
    private ArrayList<ListItem> buildItems(ArrayList<User> items) {
        int len = items == null ? 0 : items.size();
        ArrayList<ListItem> result = new ArrayList();
        ListItem item;
        for(int i = 0; i < len; ++i) {
            item = new UserListItem(this, items.get(i));
            result.add(item);
        }

        return result;
    }

    /**
     * Always installs a new adapter, so each call replaces the rows rather than appending.
     */
    private void showList(ArrayList<ListItem> items, int offset) {
        Activity activity = this.getCurrentActivity();
        GalleryAdapter adapter = null;
        adapter = new GalleryAdapter(activity, this.listView, items);
        this.listView.setAdapter(adapter);
    }

    protected int getLayoutId() {
        return R.ResLayout.recentFriendRequestPage;
    }

    protected void onViewReady(View container) {
    }

    /**
     * Appends the user's id; besides deselectUser, only a successful send changes the selection.
     */
    public void selectUser(User user) {
        this.selectedIds.add(user.getUserId());
    }

    protected boolean attachFooter() {
        return false;
    }

    /**
     * Empty, and both footer hooks return false, so the base list has nothing more to load.
     */
    protected void loadData() {
    }

    protected boolean detachFooter() {
        return false;
    }

    protected void onFirstDisplay() {
        this.initPage();
    }

    public int[] getClickableIds() {
        return null;
    }

    public void findListView() {
        this.listView = (ListView)this.getContainer().findViewById(R.ResId.recentRequestsList);
    }

    public void deselectUser(User user) {
        this.selectedIds.remove(user.getUserId());
    }

    /**
     * Requests pageSize users with the current token and the app id as a string.
     */
    protected void fetchRequests() {
        String appId = "" + AppConfig.appId;
        SocialApi.getInstance().getRecentFriendRequests(appId, UserManager.getInstance().getToken(),
                String.valueOf(pageSize), new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                // A late response for a closed page is ignored.
                if(RecentFriendRequestPage.this.isClosed()) {
                    return;
                }

                if(apiResponse.isSuccess()) {
                    UserPagination pagination = (UserPagination)apiResponse.parse();
                    // A null parse result leaves the list as it was.
                    if(pagination != null) {
                        ArrayList<User> items = pagination.getUsers();
                        RecentFriendRequestPage.this.showList(RecentFriendRequestPage.this.buildItems(items), 0);
                    }

                } else {
                    // Error handling mirrors acceptAll, except 10101 is shown through the shared
                    // toast at the end.
                    Context context = AppContext.getContext();
                    int errorCode = apiResponse.getSubCode();
                    String tipText = null;
                    switch (errorCode) {
                        case 10101: {
                            tipText = context.getString(R.ResString.error10101);
                            break;
                        }
                        case 150105: {
                            if(TextUtils.isEmpty(apiResponse.getTag())) {
                                tipText = context.getString(R.ResString.error150105);
                            } else {
                                long time = Long.parseLong(apiResponse.getTag());
                                Date d = new Date(time * 1000L);
                                String dateString = DateUtil.formatDate(context, d);
                                tipText = String.format(context.getString(R.ResString.error150105WithDate), dateString);
                            }
                            break;
                        }
                        default: {
                            tipText = ErrorMessages.fromResponse(apiResponse);
                            if(!TextUtils.isEmpty(tipText)) {
                            }
                            else {
                                // An empty message is replaced by ResultToasts and the shared
                                // toast is skipped.
                                ResultToasts.showResult(context, apiResponse);
                                return;
                            }
                            break;
                        }
                    }
                    ToastUtil.show(tipText);
                }
            }
        });
    }
}
