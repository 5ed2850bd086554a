/*
 * Shows the store's game list, drawing any cached result first and then requesting fresh data from
 * SocialApi. A response with code 90301 is posted to the handler as message 0. handleMessage then
 * saves the raw JSON on success, shows the games and reports the outcome to the list base class
 * through onDataResult. showGames either replaces the list and its adapter for the first page or
 * appends items to the existing adapter for later pages.
 */
package com.elmetia.page;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.kryptanium.util.KTLog;
import com.elmetia.adapter.MoreGameItem;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.common.GameCache;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.GalleryAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.model.AppConfig;
import com.elmetia.model.Game;
import com.elmetia.network.SocialApi;
import com.elmetia.res.R;
import com.elmetia.response.parse.GameListResult;
import com.elmetia.ui.ErrorPromptDefaults;

import java.util.ArrayList;

public class MoreGamesListPage extends ListPage implements ResponseCallback {
    /**
     * Backs the GalleryAdapter, receives appended pages and is released to null in
     * releaseResources.
     */
    private ArrayList<ListItem> games;

    /**
     * A null game list yields an empty item list. Each item gets its index within this batch, so
     * numbering starts at 0 for every page.
     */
    private ArrayList<ListItem> buildItems(ArrayList<Game> gameList) {
        int count = gameList == null ? 0 : gameList.size();
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        for (int i = 0; i < count; i++) {
            MoreGameItem item = new MoreGameItem(gameList.get(i), i);
            items.add(item);
        }
        return items;
    }

    private void loadFromResponse(GameListResult result) {
        // Cached results always go through offset 0, so they replace whatever the list showed.
        showGames(buildItems(result.getGames()), 0);
    }

    private void showGames(final ArrayList<ListItem> items, int offset) {

        ListView listView = (ListView) getContainer().findViewById(R.id.games_list);
        // A first-page batch becomes the new backing list with a fresh adapter, and later batches
        // are attached to the existing adapter and appended.
        if (isEmpty(offset)) {
            games = items;
            listView.setAdapter(new GalleryAdapter(getCurrentActivity(), listView, games));
        } else {
            // Each item is attached to the current adapter before it joins the shared list, and
            // one refresh is done after the whole batch.
            GalleryAdapter adapter = GalleryAdapter.from(listView);
            int count = items == null ? 0 : items.size();
            for (int i = 0; i < count; i++) {
                ListItem item = items.get(i);
                item.attachTo(adapter);
                games.add(item);
            }
            adapter.refresh();
        }
    }

    private void loadCachedGames() {
        // Without a cached result nothing is shown, and the page waits for the network request.
        GameListResult result = GameCache.load(getCurrentActivity());
        if (result != null) {
            loadFromResponse(result);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.more_games;
    }

    @Override
    protected void onViewReady(View container) {
        ListView listView = (ListView) container.findViewById(R.id.games_list);
        // The loader is set up before any data arrives. Cached games appear at once, and the
        // loading indicator then covers the network request.
        initLoader(listView);
        loadCachedGames();
        showLoading();
        loadData();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    protected boolean attachFooter() {
        return true;
    }

    @Override
    public void onResponse(ApiResponse response) {
        if (response != null) {
            // Only code 90301 is passed on, and other response codes are dropped here.
            switch (response.getCode()) {
            case 90301:
                Handler handler = getHandler();
                // Handing the response to the handler keeps all list and view updates inside
                // handleMessage.
                handler.sendMessage(handler.obtainMessage(0, response));
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void loadData() {
        SocialApi.getInstance().getStoreGames(AppConfig.appId, ChannelConfig.channelId, this);
    }

    @Override
    protected boolean detachFooter() {
        return true;
    }

    @Override
    protected void onFirstDisplay() {
    }

    @Override
    public int[] getClickableIds() {
        return new int[] { R.id.back_button
                // back-button
        };
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            // A response that arrives after the page has closed is ignored.
            if (!isClosed()) {
                ApiResponse response = (ApiResponse) msg.obj;
                // The offset is read before the games are shown, so the batch is placed for the
                // page that was requested.
                int offset = getPageOffset();
                hideLoading();
                getPullRefreshView().stopRefreshing();
                GameListResult result = null;
                if (response.isSuccess()) {
                    result = (GameListResult) response.parse();
                    // Only a successful response overwrites the cache, so a failed request keeps
                    // the previous cached list.
                    GameCache.save(getCurrentActivity(), response.getJson());
                    if (result != null) {
                        showGames(buildItems(result.getGames()), offset);
                    }
                } else {
                    KTLog.d("YpMoreGamesListPage", "postRequestStoreData failed, errorCode = " + response.getSubCode());
                    ErrorPromptDefaults.showErrorPrompt(Page.getCurrentActivity(), response.getSubCode());
                }
                // On failure the result is null and the error flag is true, so the base class
                // receives the outcome either way.
                onDataResult(result, !response.isSuccess(), 15);
            }
            break;
        default:
            break;
        }
        // Every message is reported as handled, including unknown ones.
        return true;
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        games = null;
    }

    public MoreGamesListPage() {
        super(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            goBack();
        }
    }

    @Override
    public void onRefresh() {
        super.onPause();
        // Each pull triggers a reload.
        reload();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

}
