/*
 * Shows a paged list of community topics for one category, with a search bar in the list header, a
 * tag filter and a create-topic button. Normal loading goes loadData → loadTopics (15 per page) →
 * buildItems → applyItems, and the first page's total goes into the title. That first page is also
 * saved to DataCache so clearing the search can restore it. A search is started from the hint
 * view: startSearch sets searchPending and triggers onRefresh, which calls searchTopics for up to
 * 20 results that showSearchResults displays in search mode. The static categoryId is shared by
 * every instance and reset to 0 in goBack. Message events of type 2 and 3 remove one topic or
 * reload the list. When pageParams.showPostDialog is set, the post dialog opens once its anchor
 * view is attached, retrying every 500 ms.
 */
package com.elmetia.page;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kryptanium.notification.Notification;
import com.kryptanium.notification.NotificationCenter;
import com.kryptanium.util.KTLog;
import com.elmetia.analytics.Analytics;
import com.elmetia.network.SocialApi;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.AppContext;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.GalleryAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.adapter.PromotionItem;
import com.elmetia.adapter.TopicItem;
import com.elmetia.login.LoginManager;
import com.elmetia.manager.CallbackEvent;
import com.elmetia.event.MessageEventManager;
import com.elmetia.manager.DataCache;
import com.elmetia.event.StoreConfigManager;
import com.elmetia.manager.UserManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.PageParams;
import com.elmetia.model.Topic;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.res.R;
import com.elmetia.response.parse.StoreConfigResult;
import com.elmetia.response.parse.TopicPagination;
import com.elmetia.tools.ChannelPickerDialog;
import com.elmetia.tools.ToastUtil;
import com.elmetia.tools.TopicTagPickerDialog;
import com.elmetia.ui.PagingController.PagingState;
import com.elmetia.widget.PullRefreshView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Observable;

public class TopicListPage  extends ListPage implements StoreConfigManager.Listener,MessageEventManager.Listener {
    /**
     * Set when a search has been asked for but its response not yet applied; onRefresh uses it to
     * pick searchTopics over reload, and the search callback clears it before showing results.
     */
    private boolean searchPending;
    /**
     * Items behind the adapter in normal (non-search) mode; later pages are appended here and
     * onTopicRemoved deletes from it in place.
     */
    private ArrayList<ListItem> topicItems;
    /**
     * Paging state pushed onto the loader by startSearch and popped again by reloadTopics and
     * clearSearch; created in onViewReady, so startSearch must not run before it.
     */
    private PagingState emptyView;
    /**
     * True while the list shows search results. showSearchResults sets it; applyItems,
     * reloadTopics, clearSearch and typing in the field clear it. It decides how loadData,
     * onRefresh and onTopicRemoved behave.
     */
    private boolean searching;
    /**
     * Last total written to the title; onTopicRemoved decrements this stored value rather than
     * asking the server again.
     */
    private int topicCount=0;
    /**
     * Static, so every TopicListPage reads and writes the same category; 0 is the starting value
     * and the one goBack restores.
     */
    public static int categoryId = 0;
    private String categoryName;
    PageParams pageParams;
    /**
     * Runs on the main looper; each message retries scheduleOpenPostDialog unless the page has
     * closed, which gives the 500 ms polling used while the anchor has no window.
     */
    private Handler retryHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(!isClosed()){
                scheduleOpenPostDialog();
            }
        }
    };

    /**
     * Registers for login-status notifications, message events and UserManager updates; of these,
     * onClosing unregisters only the MessageEventManager listener.
     */
    public TopicListPage(PageParams pageParams){
        super(false);
        this.pageParams=pageParams;
        NotificationCenter.addObserver(this, "elmetia.notification.account.loginstatuschanged");
        MessageEventManager.getInstance().addListener(this);
        UserManager.getInstance().addListener(this);
    }
    /**
     * Shows the first page last saved by loadTopics, as an offset-0 result; when nothing is cached
     * the current list is left untouched.
     */
    private void loadCachedTopics(){
        Activity activity=Page.getCurrentActivity();
        TopicPagination topicPagination=DataCache.loadTopics(activity);
        if(topicPagination!=null){
            showResponse(topicPagination);
        }
    }
    /**
     * The order matters: the hint is hidden, emptyView is reset and pushed, the spinner starts,
     * and then onRefresh runs. With searchPending true and searching false, onRefresh calls
     * searchTopics.
     */
    private void startSearch(){
        searchPending=true;
        setEmptyHintVisible(false);
        emptyView.reset();
        getLoader().pushState(emptyView);
        getPullRefreshView().startRefreshing();
        onRefresh();
    }
    /**
     * Leaves search mode, pops the loader state that startSearch pushed (when a loader exists),
     * and then calls reload for the current categoryId.
     */
    private void reloadTopics(){
        searchPending=false;
        searching=false;
        if(searchPending){
            getPullRefreshView().stopRefreshing();
        }
        setEmptyHintVisible(false);
        if(getLoader()!=null) {
            getLoader().popState();
        }
        reload();
    }
    /**
     * Does the same reset as reloadTopics, but restores the cached first page from DataCache
     * instead of asking the network.
     */
    private void clearSearch(){
        searchPending=false;
        searching=false;
        if(searchPending){
            getPullRefreshView().stopRefreshing();
        }
        setEmptyHintVisible(false);
        if(getLoader()!=null) {
            getLoader().popState();
        }
        loadCachedTopics();
    }
    /**
     * Maps topics to list items by their type: "topic" becomes TopicItem and "promotion" becomes
     * PromotionItem, which also gets its index in the response. Any other type is dropped, and
     * null gives an empty list. For example, types [topic, other, promotion] give two items, and
     * the PromotionItem gets index 2.
     */
    private ArrayList<ListItem> buildItems(ArrayList<Topic> topics){
        int total= topics ==null?0: topics.size();
        ArrayList<ListItem> items=new ArrayList<ListItem>();
        for(int i=0;i<total;i++){
            Topic topic=topics.get(i);
            if("topic".equals(topic.getType())) {
                TopicItem item = new TopicItem(this, topic);
                items.add(item);
            }else if("promotion".equals(topic.getType())){
                PromotionItem item=new PromotionItem(this,topic,i);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Applies a stored pagination as if it were the first page, setting the title count and
     * replacing the whole list.
     */
    private void showResponse(TopicPagination topicPagination){
        updateTopicCount(topicPagination.getTotal());
        applyItems(buildItems(topicPagination.getTopics()), 0);
    }

    /**
     * When isEmpty(offset) treats this as a first page, topicItems is replaced and a new adapter
     * is built around it. Otherwise each item is attached to the existing adapter and appended to
     * topicItems, and then the adapter is refreshed. Nothing is shown if the list view cannot be
     * found, but searching is cleared in every case.
     */
    private void applyItems(ArrayList<ListItem> items,int offset){
        searching=false;
        View container=getContainer();
        ListView listView=(ListView)container.findViewById(R.id.yp_listview);
        if(listView!=null){
            if(isEmpty(offset)){
                topicItems=items;
                GalleryAdapter adapter=new GalleryAdapter(Page.getCurrentActivity(), listView, topicItems);
                listView.setAdapter(adapter);
            }else{
                GalleryAdapter adapter=GalleryAdapter.from(listView);
                int totalItems=items==null?0:items.size();
                for(int i=0;i<totalItems;i++){
                    ListItem item=items.get(i);
                    item.attachTo(adapter);
                    topicItems.add(item);
                }
                adapter.refresh();
            }
        }
    }
    /**
     * Removes only the first item whose topic id equals topicId and then stops; a null list is
     * left alone.
     */
    private void removeTopicById(ArrayList<ListItem> items, String topicId){
        int total= items ==null?0: items.size();
        for(int i=0;i<total;i++){
            ListItem item=items.get(i);
            if(item.getItem().getId().equals(topicId)){
                items.remove(i);
                break;
            }
        }
    }
    /**
     * Accepts keywords of 1 to 100 characters and shows a toast for anything else. An empty or
     * null keyword gets the empty-keyword message; a 101-character keyword gets the length message
     * formatted with the limits 1 and 100.
     */
    private boolean isValidKeyword(String wd) {
        boolean valid=false;
        Activity activity=Page.getCurrentActivity();
        if(wd==null||wd.length()<1){
            ToastUtil.show(R.ResString.yp_search_keyword_empty);
        }else if(wd.length()>100){
            String warnString=activity.getString(R.ResString.yp_search_keyword_length_limit);
            ToastUtil.show(String.format(warnString,1,100));
        }else{
            valid=true;
        }
        return valid;
    }
    /**
     * Sends the search-field text as the keyword, asking for offset 0 and 20 results with the page
     * timestamp. The callback ignores responses that arrive after the page closes and does its UI
     * work on the activity's UI thread.
     */
    private void searchTopics(int category){
        final Activity activity=Page.getCurrentActivity();
        long content= getPageTimestamp();
        View container=getContainer();
        final EditText editText=(EditText)container.findViewById(R.id.yp_fakeSearchBar_text);
        final String wd=editText.getText().toString();

        SocialApi.getInstance().searchTopics(AppConfig.appKey, category, wd, 0, 20, content, new ResponseCallback() {
            @Override
            public void onResponse(final ApiResponse response) {
                if(isClosed())return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TopicPagination topicPagination=null;
                        //deal with searchBar
                        if(searchPending){
                            searchPending=false;
                            if(response.isSuccess()){
                                topicPagination=(TopicPagination)response.parse();
                                if(topicPagination!=null){
                                    // Only one page of 20 is ever requested, so the total is
                                    // capped to match; a server total of 57 shows as 20.
                                    if(topicPagination.getTotal()>20){
                                        topicPagination.setTotal(20);
                                    }
                                    ArrayList<Topic> topics=topicPagination.getTopics();
                                    int count=topics.size();
                                    if(count==0){
                                        ToastUtil.show(R.ResString.yp_search_no_result);
                                    }
                                    // Search results always start at offset 0, so they replace the
                                    // adapter and leave topicItems untouched for a later restore.
                                    showSearchResults(buildItems(topics), 0);
                                    if(isEmpty(0)){
                                        updateTopicCount(topicPagination.getTotal());
                                    }
                                }
                            }else{
                                KTLog.d("YpTopicListPage", "postSearch failed, errorCode = " + response.getSubCode());
                                String message;
                                // Sub-code 10101 gets the word-filter message. Other failures use
                                // the text from ErrorMessages, or the generic request-failed
                                // string when that text is empty.
                                if(response.getSubCode()==10101){
                                    message=activity.getString(R.ResString.yp_word_filter_limited);
                                }else{
                                    message=ErrorMessages.getMessage(response);
                                    if(!TextUtils.isEmpty(message)){

                                    }else {
                                        message = activity.getString(R.ResString.yp_request_failed);
                                    }
                                }
                                ToastUtil.show(message);

                            }
                        }
                        // Runs whether or not a search was pending, passing null and a failure
                        // flag when the request failed, with a page size of 20.
                        onDataResult(topicPagination, !response.isSuccess(), 20);
                        // Stops the pull-to-refresh spinner that startSearch started.
                        PullRefreshView container = (PullRefreshView) getContainer().findViewById(R.id.yp_listview_root);
                        container.stopRefreshing();
                    }
                });
            }
        });
    }

    /**
     * Switches to search mode. A first page gets a fresh adapter over customItems, and later pages
     * are appended through adapter.addItems, so topicItems is never changed here.
     */
    private void showSearchResults(ArrayList<ListItem> customItems, int offset) {
        searching=true;
        View container=getContainer();
        ListView listView=(ListView)container.findViewById(R.id.yp_listview);
        if(isEmpty(offset)){
            GalleryAdapter adapter=new GalleryAdapter(Page.getCurrentActivity(), listView, customItems);
            listView.setAdapter(adapter);
        }else{
            GalleryAdapter adapter=GalleryAdapter.from(listView);
            adapter.addItems(customItems);
            adapter.refresh();
        }
    }
    /**
     * Writes categoryName onto the filter button, so categoryName must already be set; onViewReady
     * and the tag picker set it before calling this.
     */
    private void updateTagFilter(View container){
        TextView tagFilterButton=(TextView)container.findViewById(R.id.yp_topiclist_tag_filter_text);
        tagFilterButton.setText(categoryName);

        ImageView tagFilterSymbol=(ImageView)container.findViewById(R.id.yp_topiclist_tag_filter_button_symbol);
        int drawable= R.ResDrawable.yp_topiclist_tag_filter_symbol;
        tagFilterSymbol.setImageResource(drawable);
    }

    /**
     * In search mode the topic is removed from the adapter only. Otherwise it is removed from
     * topicItems and topicCount is lowered by one, so a stored total of 12 displays as 11.
     */
    private void onTopicRemoved(String topicId) {
        View view=getContainer();
        ListView listView=(ListView)view.findViewById(R.id.yp_listview);
        GalleryAdapter adapter=GalleryAdapter.from(listView);
        if(searching){
            adapter.removeItem(topicId);
        }else{
            removeTopicById(topicItems,topicId);
            TextView forumTitle=(TextView)getContainer().findViewById(R.id.yp_topiclist_title_topic_count);
            if(forumTitle!=null){
                String string=AppContext.getContext().getString(R.ResString.yp_topiclist_topic_count);
                forumTitle.setText(String.format(string, --topicCount));
            }
        }
        adapter.refresh();
    }
    /**
     * The hint view doubles as the search button. When visible it shows the button text; when
     * hidden it gets the hint text and is GONE. Nothing changes if the view is not in the
     * container.
     */
    private void setEmptyHintVisible(boolean visible){
        Activity activity=Page.getCurrentActivity();
        View container=getContainer();
        TextView hint=(TextView)container.findViewById(R.id.yp_fakeSearchBar_hint);
        if(hint!=null){
            if(visible){
                hint.setText(activity.getString(R.ResString.yp_search_button_text));
                hint.setVisibility(View.VISIBLE);
            }else{
                hint.setText(activity.getString(R.ResString.yp_search_hint_text));
                hint.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public boolean onStoreConfig(StoreConfigResult config) {
        return false;
    }

    @Override
    public boolean onMessage(int type, Object object) {
        // Type 2 carries the id of a removed topic as a String; type 3 asks for a full reload.
        // Other types are ignored. A handled event is taken, so it is not replayed on display.
        if(type == 2){
            onTopicRemoved((String)object);
        }else if(type == 3){
            reloadTopics();
        }
        return type == 2 || type == 3;

    }
    @Override
    protected int getLayoutId() {
        return R.ResLayout.yp_topiclist_page;
    }

    /**
     * Disables the search controls during the request, then asks for 15 topics at getPageOffset
     * for the given category and channel. The "more" analytics event fires only for pages after
     * the first, and only when items are already shown.
     */
    private void loadTopics(int category){
        final Activity activity=Page.getCurrentActivity();

        setInputEnabled(false);
        final int offset=getPageOffset();
        if(offset>0&& topicItems !=null&&!topicItems.isEmpty()) {
            Analytics.trackEvent(getCurrentActivity(), "elmetia_community_topic_more", null);
        }
        SocialApi.getInstance().getTopicList(AppConfig.appKey, category, ChannelConfig.channelId, offset, 15, getPageTimestamp(), new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if(isClosed())return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Spinner and search controls are restored before anything else, so they
                        // come back even when parsing yields nothing.
                        getPullRefreshView().stopRefreshing();
                        setInputEnabled(true);
                        TopicPagination topicPagination=null;

                        if(response.isSuccess()){
                            topicPagination=(TopicPagination)response.parse();
                            if(topicPagination!=null){
                                ArrayList<Topic> topics=topicPagination.getTopics();
                                applyItems(buildItems(topics), offset);
                                // Only a first page updates the title count and is written to
                                // DataCache, so the cache always holds page one for
                                // loadCachedTopics.
                                if(isEmpty(offset)){
                                    updateTopicCount(topicPagination.getTotal());

                                    DataCache.saveTopics(activity, topicPagination);
                                }
                            }
                        }else{
                            KTLog.d("YpTopicListPage", "postRequestTopicData failed, errorCode = " + response.getSubCode());
                            String message;
                            // Uses the same error-message choice as searchTopics: the word-filter
                            // text for 10101, otherwise ErrorMessages or the generic failure
                            // string.
                            if(response.getSubCode()== 10101){
                                message=activity.getString(R.ResString.yp_word_filter_limited);
                            }else{
                                message= ErrorMessages.getMessage(response);
                                if(!TextUtils.isEmpty(message)){

                                }else {
                                    message = activity.getString(R.ResString.yp_request_failed);
                                }
                            }
                            ToastUtil.show(message);
                        }
                        // Passes the page size of 15 with the result, or null and a failure flag,
                        // on every response.
                        onDataResult(topicPagination, !response.isSuccess(), 15);
                    }
                });
            }
        });
    }
    /**
     * Inflates the search-bar header and adds it as a non-selectable header before setAdapter is
     * called, which older ListView versions require. The header's own hint view is then hidden
     * directly.
     */
    private void addListHeader(View view){
        Activity activity=Page.getCurrentActivity();
        ViewGroup container=(ViewGroup)activity.getLayoutInflater().inflate(R.ResLayout.yp_topiclist_header,null);
        final TextView emptyHint=(TextView)container.findViewById(R.id.yp_fakeSearchBar_hint);
        setEmptyHintVisible(true);
        bindSearchWatcher(container);
        emptyHint.setVisibility(View.GONE);

        ListView listView=(ListView)view.findViewById(R.id.yp_listview);
        listView.addHeaderView(container,null,false);
        // A null-item adapter shows an empty list under the header until the first load arrives.
        GalleryAdapter adapter=new GalleryAdapter(activity, listView,null);
        listView.setAdapter(adapter);
    }
    /**
     * Stores the total so that onTopicRemoved can decrement it, and formats it into the title
     * view.
     */
    private void updateTopicCount(int topicCount){
        Activity activity=Page.getCurrentActivity();
        this.topicCount=topicCount;
        String string=activity.getString(R.ResString.yp_topiclist_topic_count);
        View container=getContainer();
        TextView titleView=(TextView)container.findViewById(R.id.yp_topiclist_title_topic_count);
        titleView.setText(String.format(string, topicCount));
    }
    /**
     * After each edit, empty text hides the clear button and the hint, and clearSearch restores
     * the cached list. Any other text shows the clear button and the hint (the search trigger),
     * and drops search mode without starting a search.
     */
    private void bindSearchWatcher(View container){
        final EditText input=(EditText)container.findViewById(R.id.yp_fakeSearchBar_text);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                View container = getContainer();
                ImageView clear = (ImageView) container.findViewById(R.id.yp_fakeSearchBar_clear);
                final String word = input.getText().toString();
                if (word.length() == 0) {
                    clear.setVisibility(View.INVISIBLE);
                    ((TextView) getContainer().findViewById(R.id.yp_fakeSearchBar_hint)).setVisibility(View.GONE);
                    clearSearch();
                } else {
                    clear.setVisibility(View.VISIBLE);
                    searchPending = false;
                    searching = false;
                    setEmptyHintVisible(true);
                }
            }
        });
    }
    /**
     * categoryName must be set before updateTagFilter reads it, and emptyView must exist before
     * startSearch can push it. The header and loader are attached before the first load.
     */
    @Override
    protected void onViewReady(final View container) {
        // The steps run in order because categoryName must be set before updateTagFilter, the
        // header must be in place before the loader footer, and emptyView must exist before any
        // startSearch.
        Activity activity=Page.getCurrentActivity();
        ListView listView=(ListView)container.findViewById(R.id.yp_listview);
        categoryName = activity.getResources().getString(R.ResString.yp_topiclist_all_categories);
        updateTagFilter(container);
        addListHeader(container);
        initLoader(listView);
        emptyView=newPagingState();
        searchPending=false;
        // Since searching is false here, loadData starts loadTopics for the current categoryId.
        loadData();

        scheduleOpenPostDialog();
    }
    /**
     * Enables or disables the field, the hint and the clear button together; each one is skipped
     * if its view is missing.
     */
    private void setInputEnabled(boolean enabled){
        View container=getContainer();
        EditText input=(EditText)container.findViewById(R.id.yp_fakeSearchBar_text);
        if(input!=null){
            input.setEnabled(enabled);
        }
        TextView hint=(TextView)container.findViewById(R.id.yp_fakeSearchBar_hint);
        if(hint!=null){
            hint.setEnabled(enabled);
        }
        ImageView clear=(ImageView)container.findViewById(R.id.yp_fakeSearchBar_clear);
        if(clear!=null){
            clear.setEnabled(enabled);
        }
    }

    @Override
    protected boolean attachFooter() {
        View loaderView=getFooterView();
        View container=getContainer();
        ListView listView=(ListView)container.findViewById(R.id.yp_listview);
        listView.addFooterView(loaderView);
        return true;
    }

    @Override
    protected void loadData() {
        if(searching){
            searchPending=true;
        }else{
            loadTopics(categoryId);
        }
    }

    @Override
    protected boolean detachFooter() {
        View container=getContainer();
        View loaderView=getFooterView();
        ListView listView=(ListView)container.findViewById(R.id.yp_listview);
        listView.removeFooterView(loaderView);
        return true;
    }

    @Override
    protected Hashtable<String, Object> getMoreMenu() {
        Hashtable<String, Object> extras=null;
        if(AppConfig.isEventEnabled(1)){

             extras = new Hashtable<String, Object>();
            extras.put("analytics", "discussion");
        }
        return extras;
    }

    @Override
    protected void onFirstDisplay() {
    }

    @Override
    public void goBack() {
        categoryId = 0;
        super.goBack();
    }

    @Override
    protected void onResumeFromChild() {
        super.onResumeFromChild();
    }



    @Override
    public int[] getClickableIds() {
        return new int[]{R.id.yp_topiclist_topic_create_btn,R.id.yp_topiclist_topic_create_label,R.id.yp_topiclist_tag_filter_button,R.id.yp_fakeSearchBar_clear,R.id.yp_fakeSearchBar_hint};
    }
    /**
     * Does nothing unless PageUtils.ensureLoggedIn returns true. The channel picker is anchored at
     * the create anchor, and a picked channel opens PublishTopicPage with this page's params.
     */
    private void openPostDialog(){
        if(PageUtils.ensureLoggedIn(this)){
            ChannelPickerDialog.show(getCurrentActivity(),
                    ActivityHolder.getContainerView().findViewById(R.id.yp_topiclist_topic_create_anchor),
                    this,false, true,new ChannelPickerDialog.ChannelPickerListener() {
                @Override
                public void onChannelPicked(int channelId, String channelTitle) {
                    PublishTopicPage postTopicPage = new PublishTopicPage(true, TopicListPage.this, channelId, channelTitle, pageParams);
                    pushPage(postTopicPage);
                }
            });
        }
    }

    @Override
    public void onDisplayed() {
        super.onDisplayed();
        CallbackEvent event=MessageEventManager.getInstance().getPendingEvent(this);
        if(event!=null){
            onMessage(event.type, event.data);
        }
        event= StoreConfigManager.getInstance().getPendingEvent(this);
        if(event!=null){
            onStoreConfig((StoreConfigResult) event.data);
        }
        event=StoreConfigManager.getInstance().getPendingEvent(this);
        if(event!=null){
            onStoreConfig((StoreConfigResult) event.data);
        }
    }

    @Override
    protected void onClosing() {
        super.onClosing();
        MessageEventManager.getInstance().unregister(this);
    }

    @Override
    protected void releaseResources() {
        topicItems=null;
        emptyView=null;
        super.releaseResources();
    }

    /**
     * A null window token means the anchor is not attached yet, so the check is repeated through
     * retryHandler every 500 ms until the anchor is attached or the page closes.
     */
    private void scheduleOpenPostDialog() {
        if(pageParams.showPostDialog&&!isClosed()){

            View targetView=ActivityHolder.getContainerView().findViewById(R.id.yp_topiclist_topic_create_anchor);
            if(targetView.getWindowToken()==null){
                // the anchor is not attached to a window yet, try again later
                retryHandler.sendEmptyMessageDelayed(0,500);
            }else{

                openPostDialog();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.yp_topiclist_topic_create_btn){
            openPostDialog();
        }else if(id==R.id.yp_topiclist_tag_filter_button){
            View tagFilterButton=getContainer().findViewById(R.id.yp_topiclist_tag_filter_button);
            TopicTagPickerDialog.show(getCurrentActivity(), tagFilterButton, this, false, true, categoryId, new TopicTagPickerDialog.TopicTagPickerListener() {
                @Override
                public void onTagPicked(int categoryId, String categoryName) {
                    Analytics.trackEvent(Page.getCurrentActivity(), "elmetia_community_topic_category_click", null);
                    if(TopicListPage.categoryId!=categoryId){
                        TopicListPage.categoryId=categoryId;
                        TopicListPage.this.categoryName=categoryName;
                        reloadTopics();
                    }
                    updateTagFilter(getContainer());
                }
            });
        }else if(id==R.id.yp_fakeSearchBar_clear){
            View container=getContainer();
            final EditText editText=(EditText)container.findViewById(R.id.yp_fakeSearchBar_text);
            editText.setText("");
        }else if(id==R.id.yp_fakeSearchBar_hint){
            View container=getContainer();
            final EditText editText=(EditText)container.findViewById(R.id.yp_fakeSearchBar_text);
            final String wd=editText.getText().toString();
            if(isValidKeyword(wd)){
                startSearch();
            }
        }
    }

    @Override
    public void onRefresh() {
        super.onPause();
        if(!searching){
            if(searchPending){
                searchTopics(categoryId);
            }else{
                reload();
            }
        }else{
            getPullRefreshView().stopRefreshing();
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        if(o!=null&&o instanceof Notification){
            Notification event=(Notification)o;
            if("elmetia.notification.account.loginstatuschanged".equals(event.name)){
                if(LoginManager.isLoggedIn()){
                    if(pageParams.showPostDialog){
                        scheduleOpenPostDialog();
                    }

                }
            }
        }
    }

}
