/*
 * Shows the user's friend list, a strip of avatars from pending friend requests with a count
 * badge, and a local nickname search over the loaded friends. On first display, and again on each
 * return from a child page, setupPage looks up views, starts loading and attaches listeners.
 * Results travel through the page handler. Message 0 stores the friend list and triggers the
 * request fetch. Message 2 either pushes AddFriendSubPage or binds the list and updates the badge
 * and gallery. Messages 1 and 3 show error toasts, and 4 hides loading. In simple channel mode
 * nothing is fetched and each display pushes AddFriendPage instead.
 */
package com.elmetia.page;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kryptanium.util.DateUtil;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.PreferenceUtil;
import com.elmetia.account.FriendEventCenter;
import com.elmetia.manager.UserManager;
import com.elmetia.adapter.GalleryItem;
import com.elmetia.adapter.SectionHeader;
import com.elmetia.adapter.UserItem;
import com.elmetia.analytics.Analytics;
import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.ErrorMessages;
import com.elmetia.core.GalleryAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.SessionManager;
import com.elmetia.model.AppConfig;
import com.elmetia.model.FriendRequest;
import com.elmetia.model.User;
import com.elmetia.model.UserInfo;
import com.elmetia.network.SocialApi;
import com.elmetia.res.R;
import com.elmetia.response.parse.FriendRequestPagination;
import com.elmetia.response.parse.UserPagination;
import com.elmetia.tools.ToastUtil;
import com.elmetia.tools.Tools;
import com.elmetia.widget.HorizontalListView;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

public class MyFriendsPage extends Page implements FriendEventCenter.FriendEventListener {
  /**
   * Keys into the user-list maps: friendListKey holds loaded friends and searchKey holds search
   * matches, and buildListItems reads one or the other by mode.
   */
  private final String friendListKey = "friendlist";
  private final String searchKey = "search";
  /**
   * Total of pending requests from the last request fetch. The request row saves it through
   * Tools.saveRequestCount, and the saved value later decides whether the badge shows.
   */
  private int requestCount;
  
  /**
   * List handed in by the caller. fetchFriendList uses it once instead of a network call, then
   * clears it so later reloads go to the network. It stays null in simple mode.
   */
  private UserPagination pendingData;

  /**
   * Null until the first request response; hasFriendRequests treats null and empty alike.
   */
  private ArrayList<FriendRequest> friendRequests = null;
  /**
   * Recreated empty by every fetchFriendList, so it only holds data from the latest load.
   */
  private HashMap<String, ArrayList<User>> listDataMap;
  private GalleryAdapter galleryAdapter;

  private ListView listView;
  private LinearLayout requestLayout;
  private ImageView addFriendButton;
  private TextView badgeText;
  private RelativeLayout badgeLayout;
  private TextView searchButton;
  private ImageView clearButton;
  private EditText searchInput;
  private TextView emptyHint;
  private LinearLayout footerLayout;
  private TextWatcher searchWatcher;

  /**
   * Upper bound on avatars in the request gallery; it is 5 in either orientation.
   */
  private int galleryCount;

  public MyFriendsPage(UserPagination data) {
    super(false);
    if (!ChannelConfig.isSimpleMode) {
      pendingData = data;
    }
    // Registered here and unregistered in onClosing, so the listener spans the page's lifetime.
    FriendEventCenter.getInstance().register(this);
    Configuration config = AppContext.getTopActivity().getResources().getConfiguration();
    boolean portrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;
    if (portrait) {
      galleryCount = 5;
    } else {
      galleryCount = 5;
    }
  }

  /**
   * Returns the label the package manager reports for the application, cast to String.
   */
  private String getAppName(Context context) {
    CharSequence sequence =
        context.getApplicationContext().getPackageManager()
            .getApplicationLabel(context.getApplicationInfo());
    return (String) sequence;
  }

  /**
   * Builds the rows for the main list. In search mode it adds a header and one UserItem per match
   * under searchKey; otherwise it adds a header formatted with the app name and one row per
   * friend. It returns null without a container and an empty list when the chosen list is null or
   * empty.
   */
  private ArrayList<ListItem> buildListItems(HashMap<String, ArrayList<User>> data, boolean searchMode) {
    if (getContainer() == null) {
      return null;
    }
    ArrayList<ListItem> items = new ArrayList<ListItem>();

    // The bI view is hidden first. It is shown again only with no friends, a cached request count
    // of zero or less, and no logged-in session.
    getContainer().findViewById(R.ResId.bI).setVisibility(View.GONE);

    if (searchMode) {
      ArrayList<User> searchResults = data.get(searchKey);
      if (searchResults != null && searchResults.size() != 0) {
        String friendTitle = getCurrentActivity().getResources().getString(R.ResString.cZ);
        SectionHeader sectionHeader = new SectionHeader(friendTitle);
        items.add(sectionHeader);
        for (User item : searchResults) {
          items.add(new UserItem(this, item));
        }
      }
    } else {
      ArrayList<User> friendsList = data.get(friendListKey);
      if (friendsList != null && friendsList.size() != 0) {
        if (friendsList != null && friendsList.size() != 0) {
          String appName = getAppName(getCurrentActivity());
          appName = String.format(getCurrentActivity().getResources().getString(R.ResString.cE), appName);
          SectionHeader sectionHeader = new SectionHeader(appName);
          items.add(sectionHeader);
          for (User item : friendsList) {
            items.add(new UserItem(this, item));
          }
        }
      } else {
        // The cached count is stored per user id with default "0". Integer.parseInt throws if the
        // stored text is not a number.
        String requestCountString = PreferenceUtil.getString(getCurrentActivity(), "rms_community_datacache_type", "rms_community_datacache_name_friendship_request_count" + UserManager.getInstance().getCurrentUser().userId, "0");
        int requestCount = Integer.parseInt(requestCountString);
        if (requestCount <= 0) {
          if (!SessionManager.getInstance().isLoggedIn()) {
            getContainer().findViewById(R.ResId.bI).setVisibility(View.VISIBLE);
          }
        }
      }
    }

    return items;
  }

  private void updateFriendList(UserPagination pagination) {
    KTLog.v("YpMyFirendsPage", "updateView4FriendList");
    // Only stores the list; it reaches the screen later through bindAdapter in
    // updateFriendRequests or resetSearch.
    listDataMap.put(friendListKey, pagination.getUsers());
  }

  /**
   * Stores the requests and picks the page state. With no friends and no requests it pushes
   * AddFriendSubPage unless the page is closed. Otherwise it binds the friend list and updates the
   * badge, request image, gallery, hint and footer.
   */
  private void updateFriendRequests(FriendRequestPagination pagination) {
    KTLog.v("YpMyFirendsPage", "updateView4FriendRequests");

    friendRequests = pagination.getRequests();

    boolean emptyPage;

    emptyPage = isEmptyPage();

    if (emptyPage) {
      AddFriendSubPage addFriendSubPage = new AddFriendSubPage();
      if (!isClosed()) {
        pushPage(addFriendSubPage);
      }
    } else {
      bindAdapter(listDataMap, false);

      int requestCount = pagination.getTotalRequests();
      this.requestCount = requestCount;
      if (requestCount > 0) {
        int savedCount = Tools.getSavedRequestCount(getCurrentActivity());
        // A differing saved count means requests arrived since the row was last opened. Example:
        // total 8 and saved 5 gives 3 avatars; total 3 and saved 5 gives a negative difference,
        // which falls back to 3.
        if (requestCount != savedCount) {
          int count = requestCount - savedCount;
          if (count < 0) {
            count = requestCount;
          }

          // The badge shows the full total, not the difference: total 8 and saved 5 shows "8".
          int displayCount = pagination.getTotalRequests();
          String numberString = displayCount + "";
          // Counts of 100 or more are shown as "N"
          if (displayCount >= 100) {
            numberString = "N";
          }
          badgeText.setText(numberString);
          badgeLayout.setVisibility(View.VISIBLE);
          ArrayList<FriendRequest> userList = pagination.getRequests();
          ArrayList<UserInfo> users = new ArrayList<UserInfo>();
          int i = 0;
          // Count is at least 1 here, because the totals differ and a negative difference falls
          // back to the positive total. The loop keeps the first count requests, so 3 of 10 stops
          // after the third.
          count = Math.min(count, 5);
          for (FriendRequest friendRequest : userList) {
            UserInfo userInfo = new UserInfo();
            userInfo.avatarUrl = friendRequest.getUser().getAvatar();
            users.add(userInfo);
            i++;
            if (i >= count) {
              break;
            }
          }
          setupRequestGallery(users);
        } else {
          // Totals match, so nothing is new: the badge is hidden and the request image becomes a
          // shortcut to FriendRequestListPage.
          badgeLayout.setVisibility(View.GONE);

          if (getContainer() == null)
            return;
          View requestImageView = getContainer().findViewById(R.ResId.aH);
          requestImageView.setVisibility(View.VISIBLE);

          requestImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              pushPage(new FriendRequestListPage());
            }
          });
          requestImageView.setOnTouchListener(new TouchFeedbackListener());
        }
      } else {
        badgeLayout.setVisibility(View.GONE);

        if (getContainer() == null)
          return;
        View requestImageView = getContainer().findViewById(R.ResId.aH);
        requestImageView.setVisibility(View.GONE);
        // No requests are left, so none of the avatars shown before stay.
        setupRequestGallery(new ArrayList<UserInfo>());
      }

      // emptyPage is false in this branch, so the hint is hidden.
      int emptyHintVisibility = emptyPage ? View.VISIBLE : View.GONE;
      emptyHint.setVisibility(emptyHintVisibility);

      // The footer shows only when the friend list is non-empty.
      int footerVisibility = hasFriends() ? View.VISIBLE : View.GONE;
      footerLayout.setVisibility(footerVisibility);
    }
  }

  /**
   * Each call builds a new adapter for the horizontal gallery, replacing the previous one, and
   * resets the selection to the first position.
   */
  private void setupRequestGallery(ArrayList<UserInfo> items) {
    if (getContainer() == null)
      return;
    Activity context = getCurrentActivity();
    ArrayList<ListItem> listItems = new ArrayList<ListItem>();
    int itemCount = 0;
    if (items != null) {
      itemCount = items.size();
    }
    // Adds the items in reverse order, at most galleryCount of them
    for (int i = 1; i <= galleryCount; i++) {
      // Indexes run from the end backwards. For example, 3 items give indexes 2, 1, 0, and i of 4
      // and 5 are skipped as negative; 7 items give indexes 6 down to 2.
      if ((itemCount - i) >= 0) {
        listItems.add(new GalleryItem(items.get(itemCount - i)));
      }
    }
    HorizontalListView gallery = (HorizontalListView) getContainer().findViewById(R.ResId.at);
    galleryAdapter = new GalleryAdapter(context, gallery, listItems);
    gallery.setAdapter(galleryAdapter);
    gallery.setSelection(0);
    galleryAdapter.notifyDataSetChanged();
    galleryAdapter.refresh();

    KTLog.d("YpMyFirendsPage", "setFriendRequestGallery size=" + items.size());
  }

  /**
   * Filters the already loaded friends locally, without a network call. A friend matches when the
   * nickname contains keyword, case-sensitively, so "an" matches "Dana" but not "Andy". An empty
   * result still binds, leaving no rows, and a toast reports it.
   */
  private void searchFriends(String keyword) {
    onSearchText(getCurrentActivity().getResources().getString(R.ResString.hn));
    HashMap<String, ArrayList<User>> map = new HashMap<String, ArrayList<User>>();
    ArrayList<User> itemsList = new ArrayList<User>();

    if (listDataMap.get(friendListKey) != null) {
      for (User item : listDataMap.get(friendListKey)) {
        int match = item.getNickName().indexOf(keyword);
        if (match != -1) {
          itemsList.add(item);
        }
      }
    }
    if (itemsList.size() == 0) {
      ToastUtil.show(R.ResString.cm);
    }
    map.put(searchKey, itemsList);
    bindAdapter(map, true);
  }

  /**
   * Every call sets a fresh adapter, so the previous rows are replaced entirely rather than
   * merged.
   */
  private void bindAdapter(HashMap<String, ArrayList<User>> data, boolean isSearchMode) {
    Activity context = getCurrentActivity();
    ArrayList<ListItem> items = buildListItems(data, isSearchMode);
    GalleryAdapter adapter = new GalleryAdapter(context, listView, items);
    listView.setAdapter(adapter);
  }

  public void onSearchText(String stateText) {
  }

  /**
   * True sets one label and shows the button; false sets the other label and hides it. Before
   * findViews has run, searchButton is null and nothing happens.
   */
  private void updateSearchButton(boolean showText) {
    Activity context = getCurrentActivity();
    if (searchButton != null) {
      String buttonLabel;
      if (showText) {
        buttonLabel = context.getString(R.ResString.cw);
        searchButton.setText(buttonLabel);
        searchButton.setVisibility(View.VISIBLE);
      } else {
        buttonLabel = context.getString(R.ResString.R);
        searchButton.setText(buttonLabel);
        searchButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Accepts 1 to 100 characters. Null or empty input shows one toast, and input over 100 shows a
   * message formatted with the bounds 1 and 100: 100 characters pass, 101 fail.
   */
  private boolean checkKeyword(String keyword) {
    boolean valid = false;
    Activity context = getCurrentActivity();
    if (keyword == null || keyword.length() < 1) {
      ToastUtil.show(R.ResString.dm);
    } else if (keyword.length() > 100) {
      String localizedString = context.getString(R.ResString.dn);
      String message = String.format(localizedString, 1, 100);
      ToastUtil.show(message);
    } else {
      valid = true;
    }

    return valid;
  }

  @Override
  public void onVisibilityChanged(boolean returningFromChild) {
    // Only a return from a child page re-reports the login state, and onLoginStateChanged here
    // just returns false.
    if (returningFromChild) {
      onLoginStateChanged(SessionManager.getInstance().isLoggedIn());
    }
  }

  @Override
  public boolean onLoginStateChanged(boolean logged) {
    return false;
  }

  @Override
  protected int getLayoutId() {
    return R.ResLayout.X;
  }

  @Override
  protected void onViewReady(View view) {

  }

  @Override
  protected Hashtable<String, Object> getMoreMenu() {
    Hashtable<String, Object> menu = null;
    // Without feature 2 the method returns null instead of a menu.
    if (AppConfig.isFeatureEnabled(2)) {
      menu = new Hashtable<String, Object>();
      menu.put("analytics", "friends");
    }
    return menu;
  }

  @Override
  protected void onFirstDisplay() {
    setupPage();
  }

  /**
   * findViews must run first. bindListeners attaches listeners to the views it looks up.
   */
  private void setupPage() {
    findViews();
    loadFriendList();
    bindListeners();
  }

  @Override
  protected void onResumeFromChild() {
    // Re-running onFirstDisplay reloads everything: views are looked up again, listDataMap is
    // recreated and both requests repeat.
    super.onResumeFromChild();
    if (!isClosed()) {
      KTLog.v("YpMyFirendsPage", "subPageClosed");
      onFirstDisplay();
    }

  }

  @Override
  public int[] getClickableIds() {
    return null;
  }

  @Override
  protected void onClosing() {
    super.onClosing();
    // Stops friend events from reaching a closed page.
    FriendEventCenter.getInstance().unregister(this);
  }

  protected boolean hasFriends() {
    boolean yes = false;
    if (listDataMap != null) {
      ArrayList<User> friendList = listDataMap.get(friendListKey);
      if (friendList != null) {
        yes = !friendList.isEmpty();

      }
    }
    return yes;
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Every branch falls through to the base handler, whose result is returned.
    switch (msg.what) {
      case 0: {
        UserPagination data = (UserPagination) msg.obj;
        updateFriendList(data);
        // Requests are fetched only after the friend list is stored, so updateFriendRequests
        // checks emptiness against the current list.
        if (!ChannelConfig.isSimpleMode) {
          requestFriendRequests();
        }
      }
        break;
      case 2: {
        updateFriendRequests((FriendRequestPagination) msg.obj);
      }
        break;
      case 1: {
        ApiResponse response = (ApiResponse) msg.obj;
        // No friend-requests call follows a failed list, so nothing else hides the loading.
        hideLoading();

        Activity context = getCurrentActivity();
        String tag = response.getTag();
        KTLog.d("YpMyFirendsPage", "get friendslist, errorCode = " + response.getSubCode());
        String errorText = null;
        switch (response.getSubCode()) {
          // Subcode 150105 carries a tag that is either "0" or a time in seconds, which is
          // multiplied by 1000 for Date's milliseconds: tag "60" becomes 60000 ms. Long.parseLong
          // throws on a non-numeric tag.
          case 10101:
            errorText = context.getString(R.ResString.fi);
            break;
          case 150105:
            if ("0".equals(tag)) {
              errorText = context.getString(R.ResString.P);
            } else {
              String timeSource = context.getString(R.ResString.z);
              Date time = new Date(Long.parseLong(tag) * 1000);
              String timeText = DateUtil.formatDate(context, time);
              errorText = String.format(timeSource, timeText);
            }
            break;
          case 150301:
            errorText = context.getString(R.ResString.hj);
            break;
          default:
            errorText = ErrorMessages.getErrorText(response);
        }
        ToastUtil.show(errorText);
      }
        break;
      // Same mapping as message 1 without 10101. The request callback sends message 4 in every
      // case, and that message hides the loading. The toast is skipped when the text is empty.
      case 3: {
        ApiResponse response = (ApiResponse) msg.obj;

        Activity context = getCurrentActivity();
        String tag = response.getTag();
        KTLog.d("YpMyFirendsPage", "get friendslist, errorCode = " + response.getSubCode());
        String errorText = null;
        switch (response.getSubCode()) {
          case 150105:
            if ("0".equals(tag)) {
              errorText = context.getString(R.ResString.P);
            } else {
              String timeSource = context.getString(R.ResString.z);
              Date time = new Date(Long.parseLong(tag) * 1000);
              String timeText = DateUtil.formatDate(context, time);
              errorText = String.format(timeSource, timeText);
            }
            break;
          case 150301:
            errorText = context.getString(R.ResString.hj);
            break;
          default:
            errorText = ErrorMessages.getErrorText(response);
        }
        if (!TextUtils.isEmpty(errorText)) {
          ToastUtil.show(errorText);
        }
      }
        break;
      case 4: {
        hideLoading();
      }
        break;

      default:
        break;
    }
    return super.handleMessage(msg);
  }

  protected boolean hasFriendRequests() {
    boolean ready = false;
    if (friendRequests != null && !friendRequests.isEmpty()) {
      ready = true;
    }
    return ready;
  }

  /**
   * Returns true only in simple mode, after pushing AddFriendPage, so onDisplayed skips the rest
   * of its work.
   */
  private boolean openAddFriendIfNeeded() {
    boolean opened = false;
    if (ChannelConfig.isSimpleMode) {
      AddFriendPage addPage = new AddFriendPage();
      pushPage(addPage);
      opened = true;
    }
    return opened;
  }

  @Override
  public void onDisplayed() {
    super.onDisplayed();

    onLoginStateChanged(SessionManager.getInstance().isLoggedIn());

    if (openAddFriendIfNeeded()) {
      return;
    }
    // With a known count that differs from the saved one, the field takes the saved value: 8
    // fetched and 5 saved leaves 5.
    if (requestCount != 0) {
      int savedCount = Tools.getSavedRequestCount(getCurrentActivity());
      if (requestCount != savedCount) {

        requestCount = savedCount;
      }
    }
  }

  /**
   * Empty only when both are missing: one friend and no requests is not empty, and no friends with
   * two requests is not empty either.
   */
  private boolean isEmptyPage() {
    boolean anyFriends = hasFriends();
    boolean noRequests = !hasFriendRequests();
    boolean emptyPage = !anyFriends && noRequests;
    return emptyPage;
  }

  /**
   * Needs the container to exist. The search button is labelled through updateSearchButton(true)
   * and then hidden at once, so it stays hidden until text is typed.
   */
  public void findViews() {
    listView = (ListView) getContainer().findViewById(R.ResId.au);
    requestLayout = (LinearLayout) getContainer().findViewById(R.ResId.fv);
    addFriendButton = (ImageView) getContainer().findViewById(R.ResId.dt);
    badgeLayout = (RelativeLayout) getContainer().findViewById(R.ResId.aG);
    badgeText = (TextView) getContainer().findViewById(R.ResId.fu);
    searchButton = (TextView) getContainer().findViewById(R.ResId.az);
    clearButton = (ImageView) getContainer().findViewById(R.ResId.aA);
    searchInput = (EditText) getContainer().findViewById(R.ResId.aC);
    updateSearchButton(true);
    searchButton.setVisibility(View.GONE);
    emptyHint = (TextView) getContainer().findViewById(R.ResId.dv);
    emptyHint.setVisibility(View.GONE);
    footerLayout = (LinearLayout) getContainer().findViewById(R.ResId.aB);
  }

  public void loadFriendList() {
    // In simple mode no fetch starts, so listDataMap keeps its previous value, or null on the
    // first display.
    if (!ChannelConfig.isSimpleMode) {
      fetchFriendList();
    }
  }

  /**
   * The request-row click saves the current total, so a later fetch with the same total hides the
   * badge.
   */
  public void bindListeners() {
    final Activity activity = getCurrentActivity();
    requestLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Tools.saveRequestCount(activity, requestCount);
        pushPage(new FriendRequestListPage());
      }
    });

    addFriendButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Analytics.trackEvent(getCurrentActivity(), "elmetia_community_friend_click_add", null);
        AddFriendPage addFriendPage = new AddFriendPage();
        pushPage(addFriendPage);
      }
    });

    addFriendButton.setOnTouchListener(new TouchFeedbackListener());

    searchButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Hides the soft keyboard only when some view has focus, because the window token comes
        // from that view.
        if (activity.getCurrentFocus() != null) {
          ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
        String keyword = searchInput.getText().toString();
        boolean validKeyword = checkKeyword(keyword);
        if (validKeyword) {
          searchFriends(keyword);
        }
      }
    });

    searchButton.setOnTouchListener(new TouchFeedbackListener());

    clearButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Clearing the text fires afterTextChanged, which restores the full list.
        searchInput.setText("");
      }
    });

    // Setup runs again on each return from a child page; the watcher added before is replaced.
    searchInput.removeTextChangedListener(searchWatcher);
    searchInput.addTextChangedListener(searchWatcher = new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        String searchString = searchInput.getText().toString();
        // Empty text hides both buttons and rebinds the full friend list through resetSearch.
        if (searchString.length() == 0) {
          clearButton.setVisibility(View.INVISIBLE);
          searchButton.setVisibility(View.GONE);
          resetSearch();
        } else {
          clearButton.setVisibility(View.VISIBLE);
          updateSearchButton(true);
        }
      }
    });

  }

  private void resetSearch() {
    onSearchText(getCurrentActivity().getResources().getString(R.ResString.cZ));
    bindAdapter(listDataMap, false);
  }

  protected void fetchFriendList() {
    // Recreated before any path returns, so a login failure leaves an empty map rather than stale
    // data.
    listDataMap = new HashMap<String, ArrayList<User>>();
    if (pendingData != null) {
      // The handed-in list skips the login check and the loading indicator and is posted straight
      // as message 0.
      getHandler().obtainMessage(0, pendingData).sendToTarget();
      pendingData = null;
      return;
    }
    if (!PageUtils.ensureLoggedIn(MyFriendsPage.this)) {
      return;
    }

    KTLog.v("YpMyFirendsPage", "getListData");
    showLoading();

    String appId = String.valueOf(AppConfig.appId);
    String accessToken = UserManager.getInstance().getToken();
    String name = ChannelConfig.channelId;

    SocialApi api = SocialApi.getInstance();
    // Results go to the handler instead of being handled in the callback, so view updates run on
    // the handler's looper. Nothing is posted once the page is closed.
    api.getFriendList(appId, accessToken, name, "android", 0, new ResponseCallback() {

      @Override
      public void onResponse(ApiResponse response) {
        if (!isClosed()) {
          Handler handler = getHandler();

          if (response.isSuccess()) {
            UserPagination data = (UserPagination) response.parse();

            handler.sendMessage(handler.obtainMessage(0, data));
          } else {
            handler.sendMessage(handler.obtainMessage(1, response));
          }
        }

      }
    });
  }

  /**
   * Asks for the first 20 requests, with cursor 0 and time 0, using the current token.
   */
  private void requestFriendRequests() {
    String appId = String.valueOf(AppConfig.appId);
    String accessToken = UserManager.getInstance().getToken();
    String cursor = String.valueOf(0);
    String count = String.valueOf(20);
    String time = String.valueOf(0);

    SocialApi api = SocialApi.getInstance();
    api.getFriendRequests(appId, accessToken, cursor, count, time, new ResponseCallback() {
      @Override
      public void onResponse(final ApiResponse response) {
        final Handler handler = getHandler();
        // Sent before the closed and success checks, so loading is hidden on every outcome.
        handler.sendEmptyMessageDelayed(4, 2);
        KTLog.v("YpMyFirendsPage", "get friendrequest complete");
        if (isClosed()) {
          return;
        }
        if (response.isSuccess()) {
          KTLog.v("YpMyFirendsPage", "get friendrequest success");
          FriendRequestPagination pagination = (FriendRequestPagination) response.parse();
          // The 10 ms delay places the result after the 2 ms hide-loading message in the queue.
          handler.sendMessageDelayed(handler.obtainMessage(2, pagination), 10);
        } else {
          handler.sendMessage(handler.obtainMessage(3, response));
        }
      }
    });
  }
}
