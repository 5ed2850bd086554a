/*
 * Page inside the community activity where the player types a nickname, searches the server and
 * sees matching users as list rows. onViewReady binds the input and the list, and the search
 * button reaches search through getClickableIds and onClick. The answer fills a GalleryAdapter of
 * UserItem rows, each holding this page. addFriend sends a request for one User and only reports
 * the outcome in a toast. Both search and addFriend check the login first.
 */
package com.elmetia.page;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elmetia.adapter.UserItem;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.GalleryAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.User;
import com.elmetia.network.SocialApi;
import com.elmetia.res.R;
import com.elmetia.response.parse.UserPagination;
import com.elmetia.tools.ToastUtil;

import java.util.ArrayList;

/**
 * Finds players by nickname on the server and asks them to be friends.
 */
public class AddFriendPage extends Page {
    private EditText keywordInput;
    private ListView listView;

    /**
     * In simple mode this page is the whole friends tab: without a title bar, Back leaves the
     * community instead of returning to the friends page, which would open this page again.
     */
    public AddFriendPage() {
        super(!ChannelConfig.isSimpleMode);
    }

    @Override
    protected int getLayoutId() {
        return R.ResLayout.add_friend_page;
    }

    @Override
    protected void onViewReady(View view) {
        keywordInput = (EditText) view.findViewById(R.ResId.add_friend_keyword);
        listView = (ListView) view.findViewById(R.ResId.add_friend_list);
    }

    @Override
    protected void onFirstDisplay() {
        // The bar config may be null, in which case no title is set.
        PageBarConfig config = getBarConfig();
        if (config != null) {
            config.title = getCurrentActivity().getString(R.ResString.add_friend_title);
            setBarConfig(config);
        }
    }

    @Override
    public int[] getClickableIds() {
        // Only the search button is wired; onClick ignores any other id.
        return new int[]{R.ResId.add_friend_search};
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.ResId.add_friend_search) {
            search(keywordInput.getText().toString());
        }
    }

    /** Takes 1 to 100 characters, as the friends page's search does. */
    private void search(String keyword) {
        // Length counts UTF-16 chars. For example, "" shows the dm toast, and 101 chars show the
        // dn text with 1 and 100 filled in.
        if (keyword.length() < 1) {
            ToastUtil.show(R.ResString.dm);
            return;
        }
        if (keyword.length() > 100) {
            ToastUtil.show(String.format(getCurrentActivity().getString(R.ResString.dn), 1, 100));
            return;
        }
        // The login check comes after the length rules, so an invalid keyword is reported first.
        if (!PageUtils.ensureLoggedIn(this)) {
            return;
        }
        showLoading();
        // Searches within AppConfig.appId with the stored token.
        SocialApi.getInstance().searchUsers("" + AppConfig.appId, UserManager.getInstance().getToken(), keyword,
                null, "0", "20", "0", new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // The page may close while the request runs. In that case its views are left
                // alone, hideLoading included.
                if (isClosed()) {
                    return;
                }
                hideLoading();
                if (!response.isSuccess()) {
                    ToastUtil.show(ErrorMessages.fromResponse(response));
                    return;
                }
                ArrayList<ListItem> items = new ArrayList<ListItem>();
                for (User user : ((UserPagination) response.parse()).getUsers()) {
                    items.add(new UserItem(AddFriendPage.this, user));
                }
                // The empty view shows only when no users came back. Otherwise it is hidden, so an
                // earlier empty result is cleared.
                getContainer().findViewById(R.ResId.add_friend_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                // A new adapter replaces the earlier results on every search.
                listView.setAdapter(new GalleryAdapter(getCurrentActivity(), listView, items));
            }
        });
    }

    /** Asks the user to be friends; the user finds the request among their friend requests. */
    public void addFriend(User user) {
        // Nothing is sent unless the login check passes.
        if (!PageUtils.ensureLoggedIn(this)) {
            return;
        }
        // Only this one user's id is sent, where KTFriendship sends a comma-joined list.
        SocialApi.getInstance().sendFriendRequests("" + AppConfig.appId, UserManager.getInstance().getToken(), user.getUserId(),
                new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // No isClosed check here, so the toast shows even if the page has closed
                // meanwhile.
                if (response.isSuccess()) {
                    ToastUtil.show(R.string.kt_friends_tips_request_prompt);
                } else if (response.getSubCode() == 10101) {
                    ToastUtil.show(R.string.kt_userprofile_actions_add_failed_permission_needed);
                } else {
                    ToastUtil.show(ErrorMessages.fromResponse(response));
                }
            }
        });
    }
}
