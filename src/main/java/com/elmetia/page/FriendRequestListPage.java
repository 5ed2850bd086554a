/*
 * Lists the current user's incoming friend requests in pages and lets them all be rejected at
 * once. onFirstDisplay sets up the toolbar, finds the list view, hands it to initLoader and calls
 * refresh, which passes through loadData's login check to loadFriendRequests. Each fetch sends the
 * page offset, a limit of 200 and the requestTime cursor. The response is handled on the UI
 * thread, where rows are built as FriendshipRequestItem and either start a new adapter or are
 * appended to the current one. removeItem drops a row and closes the page once none are left, and
 * closing saves the row count in preferences for the logged-in user.
 */
package com.elmetia.page;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.kryptanium.util.PreferenceUtil;
import com.kryptanium.util.DateUtil;
import com.kryptanium.util.KTLog;
import com.elmetia.adapter.FriendshipRequestItem;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.GalleryAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.SessionManager;
import com.elmetia.login.LoginManager;
import com.elmetia.manager.FriendManager;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.FriendRequest;
import com.elmetia.network.SocialApi;
import com.elmetia.res.R;
import com.elmetia.response.parse.FriendRequestPagination;
import com.elmetia.tools.Tools;
import com.elmetia.tools.ToastUtil;
import com.elmetia.ui.AlertDialogs;

import java.util.ArrayList;
import java.util.Date;

public class FriendRequestListPage extends ListPage {
    /**
     * Set in findListView and cleared in releaseResources; showList and removeItem read it.
     */
    private ListView listView;
    /**
     * Starts at 0, so the first fetch sends "0"; only a successful response moves it forward.
     */
    private long requestTime;    // paging cursor returned by the last response

    public FriendRequestListPage() {
        super(true);
    }

    /**
     * Builds the bar with a title and a right button; the button asks for confirmation, then
     * rejects every pending request in one call.
     */
    private void initToolbar() {
        PageBarConfig config = this.getBarConfig();
        config.title = this.getCurrentActivity().getResources().getString(R.ResString.friendRequestsTitle);
        config.rightIconBg = R.ResDrawable.denyAllButtonBackground;
        config.rightIcon = R.ResDrawable.denyAllButtonIcon;
        config.rightClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getCurrentActivity();
                AlertDialogs.showAlert(activity, activity.getString(R.ResString.denyAllConfirm),
                        R.ResString.confirm, R.ResString.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Login is checked when the user confirms, not when the button is tapped;
                        // if the check fails no request is sent.
                        if (PageUtils.ensureLoggedIn(FriendRequestListPage.this)) {
                            SocialApi.getInstance().rejectAllFriendRequests("" + AppConfig.appId, UserManager.getInstance().getToken(),
                                    new ResponseCallback() {
                                        @Override
                                        public void onResponse(ApiResponse apiResponse) {
                                            // On success the badge is reset to 0 and the page is
                                            // left, since no requests remain.
                                            if (apiResponse.isSuccess()) {
                                                Tools.updateBadge(AppContext.getContext(), 0);
                                                goBack();
                                            } else {
                                                int errorCode = apiResponse.getSubCode();
                                                String tipText = null;
                                                // Sub-code 10101 has its own string; any other code
                                                // uses the text ErrorMessages derives from the
                                                // response.
                                                switch (errorCode) {
                                                    case 10101: {
                                                        tipText = activity.getString(R.ResString.error10101);
                                                        break;
                                                    }
                                                    default: {
                                                        tipText = ErrorMessages.fromResponse(apiResponse);
                                                        break;
                                                    }
                                                }
                                                ToastUtil.show(tipText);
                                                KTLog.d("YpFriendRequestListPage", "denny all friend request, errorCode = " + errorCode);
                                            }
                                        }
                                    });
                        }
                    }
                }, true);
            }
        };

        this.setBarConfig(config);
    }

    private void loadFriendRequests() {
        final Activity activity = this.getCurrentActivity();
        // The offset is captured now so showList later decides between a new and an appended list
        // by the offset this request used.
        final int offset = this.getPageOffset();
        SocialApi.getInstance().getFriendRequests("" + AppConfig.appId, UserManager.getInstance().getToken(),
                String.valueOf(offset), String.valueOf(200), String.valueOf(this.requestTime),
                new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        // A response arriving after the page closed is dropped before any view is
                        // touched.
                        if (isClosed()) {
                            return;
                        }

                        // List, loading indicator and toast updates all run through runOnUiThread
                        // on the activity captured when the fetch began.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // hideLoading runs first on both paths, so the indicator shown by
                                // refresh is cleared whether the fetch succeeded or not.
                                hideLoading();
                                FriendRequestPagination pagination = null;
                                if (response.isSuccess()) {
                                    pagination = (FriendRequestPagination) response.parse();
                                    // The cursor advances only on success; after a failure the
                                    // next fetch resends the previous cursor.
                                    requestTime = pagination.getRequestTime();
                                    ArrayList<FriendRequest> items = pagination.getRequests();
                                    showList(buildItems(items), offset);
                                } else {
                                    Activity activity = getCurrentActivity();
                                    int errorCode = response.getSubCode();
                                    String tipText = null;
                                    switch (errorCode) {
                                        case 10101: {
                                            tipText = activity.getString(R.ResString.error10101);
                                            break;
                                        }
                                        case 150105: {
                                            if(TextUtils.isEmpty(response.getTag())) {
                                                tipText = activity.getString(R.ResString.error150105);
                                            } else {
                                                // The tag is read as seconds and scaled to
                                                // milliseconds for Date, so a tag of 90 gives 90000
                                                // ms.
                                                long time = Long.parseLong(response.getTag());
                                                Date d = new Date(time * 1000L);
                                                String dateString = DateUtil.formatDate(activity, d);
                                                tipText = String.format(activity.getString(R.ResString.error150105WithDate), dateString);
                                            }
                                            break;
                                        }
                                        case 150301: {
                                            tipText = activity.getString(R.ResString.error150301);
                                            break;
                                        }
                                        default: {
                                            tipText = ErrorMessages.fromResponse(response);
                                            break;
                                        }
                                    }
                                    ToastUtil.show(tipText);
                                    KTLog.d("YpFriendRequestListPage", "get friendslist, errorCode = " + errorCode);
                                }
                                // onDataResult runs on both paths, with a null pagination on
                                // failure and the same 200 used as the request's limit.
                                boolean isFailed = !response.isSuccess();
                                onDataResult(pagination, isFailed, 200);
                            }
                        });
                    }
                });
    }

    /**
     * Wraps each request in a FriendshipRequestItem bound to this page; a null list gives an empty
     * result rather than an exception.
     */
    private ArrayList<ListItem> buildItems(ArrayList<FriendRequest> items) {
        int len = items == null ? 0 : items.size();
        ArrayList<ListItem> result = new ArrayList();
        ListItem item;
        for (int i = 0; i < len; ++i) {
            item = new FriendshipRequestItem(this, items.get(i));
            result.add(item);
        }

        return result;
    }

    /**
     * When isEmpty(offset) holds, a fresh adapter replaces whatever the list held; otherwise the
     * rows are appended to the existing adapter and it is refreshed.
     */
    private void showList(ArrayList<ListItem> items, int offset) {
        Activity activity = this.getCurrentActivity();
        GalleryAdapter adapter = null;
        if (this.isEmpty(offset)) {
            adapter = new GalleryAdapter(activity, this.listView, items);
            this.listView.setAdapter(adapter);
        } else {
            adapter = (GalleryAdapter) this.listView.getAdapter();
            adapter.addItems(items);
            adapter.refresh();
        }
    }

    private void findListView() {
        this.listView = (ListView) this.getContainer().findViewById(R.ResId.friendRequestsList);
    }

    /**
     * Starts the fetch and shows the loading indicator; hideLoading in the response callback
     * undoes it.
     */
    private void refresh() {
        this.loadData();
        this.showLoading();
    }

    protected int getLayoutId() {
        return R.ResLayout.friendRequestListPage;
    }

    protected void onViewReady(View container) {
    }

    /**
     * Does nothing once listView is released; when the last row is removed, e.g. the count goes
     * from 1 to 0, the page goes back.
     */
    public void removeItem(FriendshipRequestItem item) {
        if (this.listView != null) {
            GalleryAdapter adapter = GalleryAdapter.from(this.listView);
            adapter.removeItem(item);
            adapter.refresh();

            if(adapter.getCount() <= 0) {
                goBack();
            }
        }

    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

    protected boolean attachFooter() {
        return true;
    }

    /**
     * Every fetch, including the one from refresh, is gated on ensureLoggedIn; without a login
     * nothing is requested.
     */
    protected void loadData() {
        if (PageUtils.ensureLoggedIn(this)) {
            this.loadFriendRequests();
        }
    }

    protected boolean detachFooter() {
        return true;
    }

    /**
     * Order matters: listView must be looked up before initLoader receives it and before refresh
     * can lead to showList.
     */
    protected void onFirstDisplay() {
        this.initToolbar();
        this.findListView();
        this.initLoader(this.listView);
        this.refresh();
    }

    public int[] getClickableIds() {
        return null;
    }

    @Override
    protected void onClosing() {
        super.onClosing();
        // Closing clears the session dirty flag and disables the friend manager regardless of
        // login state.
        SessionManager.getInstance().setDirty(false);
        FriendManager.getInstance().setEnabled(false);

        // The row count is saved as a string under a key suffixed with the user id, only when
        // logged in and an adapter exists; e.g. 3 rows are stored as "3".
        if(LoginManager.isLoggedIn()) {
            if (this.listView != null && GalleryAdapter.from(this.listView) != null) {
                PreferenceUtil.putString(this.getCurrentActivity(), "rms_community_datacache_type",
                        "rms_community_datacache_name_friendship_request_count" + LoginManager.getInstance().userId, "" + GalleryAdapter.from(this.listView).getCount());
            }
        }
    }

    @Override
    protected void releaseResources() {
        // The reference is dropped before the base release, so a later removeItem call sees null
        // and does nothing.
        this.listView = null;
        super.releaseResources();
    }

    public void onPause() {
        super.onPause();
        // Stops any pull-to-refresh animation when the page pauses.
        this.getPullRefreshView().stopRefreshing();
    }
}
