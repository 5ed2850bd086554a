/*
 * Base for every screen. Each page owns a full-size FrameLayout that is either added to a parent
 * ViewGroup or set as a Dialog's content, and its layout is inflated once, on first attach,
 * through initContent. The constructor registers the page on PageStack and for the token-expired
 * notification. pushPage puts a child page's container into the same parent, on top of this one,
 * and marks this page hiddenByNext. close unwinds in a fixed order: cancel the dialog, leave the
 * stack, detach, call onClosing, resume the parent and hand it any result, then release resources
 * and mark the page closed. Subclasses supply the layout id, the clickable ids and the display
 * hooks, and the optional title bar is drawn from a PageBarConfig by updateBar.
 */
package com.elmetia.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kryptanium.notification.Notification;
import com.kryptanium.notification.NotificationCenter;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.KeyboardUtil;
import com.elmetia.analytics.Analytics;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.ChannelConfig;
import com.elmetia.loading.LoadingHelper;
import com.elmetia.res.R;
import com.elmetia.widget.PullRefreshView;
import com.elmetia.widget.PullRefreshView.Listener;
import com.elmetia.widget.TouchFeedbackListener;

import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

/**
 * Abstract Page<br>
 * 所有界面的基类
 */
public abstract class Page implements Callback, OnClickListener,Listener,Observer{

	/**
	 * Processing modes passed to PageUtils.handleTokenExpired; update uses TOKEN_EXPIRED_LOGIN.
	 */
	protected static final int TOKEN_EXPIRED_FINISH = 1;

	protected static final int TOKEN_EXPIRED_LOGIN = 2;

	protected static final int TOKEN_EXPIRED_JUST_LOGIN = 3;

	/**
	 * 请求key
	 */
	protected int requestCode = -9999;

	/**
	 * 用于跨页面时的结果处理
	 */
	protected int resultCode;

	/**
	 * 用于跨页面时的结果intent处理
	 */
	protected Intent resultIntent;
	
	/**
	 * 父页面
	 */
	protected Page parentPage;
	
	/**
	 * 是否被后续页面覆盖
	 */
	protected boolean hiddenByNext;
	
	/**
	 * 页面是否已关闭
	 */
	private boolean closed;
	
	/**
	 * Set by the first initContent call so the layout is inflated only once per page.
	 */
	private boolean initialized;
	
	/**
	 * 页面UI自动添加titlebar
	 */
	private boolean withTitleBar;
	
	/**
	 * Null for pages without a title bar and after releaseResources; updateBar does nothing while
	 * it is null.
	 */
	private View titleBarView;

	/**
	 * 页面内容父层
	 */
	private FrameLayout contentFrame;
	
	/**
	 * 标题栏设置
	 */
	private PageBarConfig barConfig;
	
	/**
	 * 是否显示过
	 */
	private boolean hasDisplayed;

	/**
	 * 弹窗
	 */
	private Dialog dialog;
	
	/**
	 * 页面加载提示
	 */
	private LoadingHelper loadingHelper;
	
	/**
	 * 给个Handler使用 
	 */
	private Handler handler;

	/**
	 * 
	 * @param withTitleBar 是否自动添加titlebar
	 */
	public Page(boolean withTitleBar) {
		//记录当前页
		PageStack.push(this);
		//是否显示TitleBar
		this.withTitleBar = withTitleBar;
		//初步注册 
		onPreInit();
		//创建容器
		createContainer();
		// Paired with removeObserver in releaseResources; update() receives this notification for
		// as long as the page is open.
		NotificationCenter.addObserver(this, "com.elmetia.notification.usertoken.expired");
	}

	/**
	 * Stacks the child on top: the child's container goes into the same ViewGroup that holds this
	 * page, and this page's container stays there underneath, so closing the child simply uncovers
	 * it. Nothing happens when this page is closed or is not attached to a parent.
	 */
	private void openPage(Page page, boolean hideParent) {
		KTLog.d(getClass().getSimpleName() + "(" + hashCode() + ")" , "goNextPage(" + page.getClass().getSimpleName() + ")");
		if (isClosed()) {
			return;
		}
		ViewGroup newPageView = page.getContainer();
		ViewGroup parent = (ViewGroup) getContainer().getParent();
	 
		if (parent == null) { 
			return;
		} else if (parent.indexOfChild(newPageView) != -1) {
			parent.removeView(page.getContainer());
		}
		//设置父view
		page.setParentPage(this); 
		//标志当前页被下个页面覆盖
		hiddenByNext = true;
		// Same parent as above; attachTo then runs the child's initContent and its display
		// callbacks.
		page.attachTo((ViewGroup) getContainer().getParent());
	}
	
	/**
	 * 初始化按钮点击效果
	 * @param clickableView
	 */
	private void bindButtonClicks(View clickableView){
		// The array may be null, in which case nothing is bound; ids not found in the tree are
		// skipped.
		int[] clickableIds = getClickableIds();
		if (clickableIds != null)
		{
			for (int id : clickableIds)
			{
				View v = clickableView.findViewById(id);
				if(v != null){
					v.setOnClickListener(this);
					v.setOnTouchListener(new TouchFeedbackListener()); 
				}
			}
		}
	}
	
	/**
	 * 设置父级页面
	 * @param page
	 */
	private void setParentPage(Page page){
		parentPage = page;
	}
    
	/**
	 * Guarded by hasDisplayed in showInDialog and attachToGroup, so this runs once per page; later
	 * displays call onVisibilityChanged(true) alone.
	 */
	private void notifyFirstDisplayed()
	{ 
		KTLog.d(getClass().getSimpleName(), "onFirstDisplayed");
		onFirstDisplay();
		onVisibilityChanged(true);
	}
	
	/**
	 * 获取当前activity
	 * @return
	 */
	public static Activity getCurrentActivity(){
		return ActivityHolder.getActivity();
	}
	
	/**
	 * 获取当前contentframe
	 * @return
	 */
	public ViewGroup getContainer(){
		// Returns null once close has finished; a null frame is otherwise rebuilt and the default
		// bar config re-applied.
		if(isClosed()){
			return null;
		}
		if(contentFrame == null){
			createContainer();
			initDefaultBar();
		}
		return contentFrame;
	}
	
	/**
	 * 获得当前barconfig
	 * @return
	 */
	public PageBarConfig getBarConfig(){
		// Null until initDefaultBar has run, which happens in initContent for pages with a title
		// bar; pages without one keep it null because setBarConfig ignores them.
		return barConfig;
	}
	
	/**
	 * 获取Handler
	 * @return
	 */
	protected Handler getHandler(){
		if(handler == null){
			// Created lazily on the main looper with this page as its callback, so posted messages
			// arrive in handleMessage on the UI thread.
			handler = new Handler(Looper.getMainLooper(),this);
		}
		return handler;
	}
	
	/**
	 * 获得PullRefreshView
	 * @return
	 */
	protected PullRefreshView getPullRefreshView(){
		// Looked up by a fixed id in the page's frame; returns null when the layout has no such
		// view.
		return (PullRefreshView) contentFrame.findViewById(R.ResId.pull_refresh_view);
	}
	
	/**
	 * 显示加载提示
	 */
	public void showLoading(){
		if (loadingHelper == null)
		{
			loadingHelper = new LoadingHelper();
		}
		ViewGroup container = getContainer();
    	// The keyboard is dismissed before the overlay appears; the helper is reused until
    	// hideLoading drops it.
    	KeyboardUtil.hideKeyboard(container);
    	loadingHelper.show(getContainer());
	}
    
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * 隐藏加载提示
	 */
	public void hideLoading(){
		if (loadingHelper != null)
        {
            loadingHelper.dismiss();
            // Dropped so the next showLoading creates a fresh helper; calling hideLoading when
            // nothing is shown does nothing.
            loadingHelper = null;
        }
	}
	
	/**
	 * 初始化布局
	 * @return
	 */
	protected abstract int getLayoutId();
	
	/**
	 * inflate布局
	 * @param layoutId
	 * @param parent
	 * @return
	 */
	protected View inflateLayout(int layoutId,ViewGroup parent){
		LayoutInflater inflater = getCurrentActivity().getLayoutInflater();
		return inflater.inflate(layoutId, parent);
	}
	
	/**
	 * 界面创建结束
	 */
	protected abstract void onViewReady(View view);
	
	@Override
	public boolean handleMessage(Message msg) {
		// Returning false reports the message as unhandled; subclasses override this to react to
		// messages sent through getHandler.
		return false;
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(){
		
	}
	 
	/**
	 * 返回操作
	 */
	public void onBackPressed(){
		// Title-bar pages close themselves and return to their parent; pages without a bar finish
		// the current activity instead.
		if(withTitleBar){
			goBack();
		}else{
			ActivityHolder.finishCurrent();
		}
	}

	/**
	 * The hosting activity is paused while this page is on top.
	 */
	public void onPause(){
	}

	/**
	 * 这里初步注册一些成员 不依赖布局元素
	 */
	protected void onPreInit(){
		
	}
	
	/**
	 * 页面是否已关闭
	 * @return
	 */
	public boolean isClosed() {
		// Becomes true only at the very end of close, after resources are released.
		return closed;
	}
 
	/**
	 * 脱离父view 做资源释放用
	 */
	public void detachFromParent()
	{
		// Still non-null here when called from close, because releaseResources and the closed flag
		// come afterwards.
		View view = getContainer();
		if(view.getParent() != null){
			ViewGroup vg = (ViewGroup) view.getParent();
			vg.removeView(view); 
		}
		onVisibilityChanged(false);
	}
	
    /**
     * create contentFrame
     */
    @SuppressLint("NewApi")
	private void createContainer(){ 
    	Activity activity = getCurrentActivity();
    	// getCurrentActivity must already return an activity, since the constructor calls this
    	// before the page has any views.
    	contentFrame = new FrameLayout(activity);
    	// Disabling motion-event splitting keeps a multi-finger touch from going to two children
    	// at once; the call exists only from Honeycomb on.
    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
    		contentFrame.setMotionEventSplittingEnabled(false);
		}
        // A clickable frame consumes touches, so taps do not fall through to the page stacked
        // underneath.
        contentFrame.setClickable(true);
        // Portrait uses the portrait background; in landscape the choice depends on the channel's
        // configured orientation, with the plain background as the fallback.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            contentFrame.setBackgroundResource(R.ResDrawable.page_background_portrait);
        }else{
            if (ChannelConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            	contentFrame.setBackgroundResource(R.ResDrawable.page_background_landscape); 
            }else{
            	contentFrame.setBackgroundResource(R.ResDrawable.page_background);
            } 
        } 
    	// Fills its parent, whether that is the shared page parent or a dialog window.
    	FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT); 
    	contentFrame.setLayoutParams(l);
        contentFrame.invalidate();
    }
    
    /**
     * 创建titlebar
     */
    @SuppressLint("NewApi")
	private View createTitleBar(){
        Activity activity = getCurrentActivity();
        
        // Inflated against a LinearLayout so the bar keeps its own height in the page's column.
        View view= activity.getLayoutInflater().inflate(R.ResLayout.title_bar, new LinearLayout(activity), false);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
        	((ViewGroup) view).setMotionEventSplittingEnabled(false);
		}
        return view;
    }

    /**
     * 初始化UI
     */
	private void initContent()
	{
		// Repeated attachTo or showInDialog calls return here, so the layout is never inflated
		// twice.
		if (initialized)
		{
			return;
		}
		initialized = true;
		View inflateView;
		if (withTitleBar)
		{
			// Title-bar pages wrap the bar and the content in a vertical LinearLayout, so the
			// layout sits below the bar.
			LinearLayout layout = new LinearLayout(getCurrentActivity());
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			layout.setOrientation(LinearLayout.VERTICAL);
			titleBarView = createTitleBar();
			layout.addView(titleBarView);
			// inflate with a non-null parent attaches the layout and returns that parent, so
			// inflateView is the LinearLayout here and contentFrame in the other branch, not the
			// layout's own root.
			inflateView = inflateLayout(getLayoutId(), layout);
			contentFrame.addView(layout);
		}
		else
		{
			inflateView = inflateLayout(getLayoutId(), contentFrame);
		}
		if (withTitleBar)
		{
			// Runs after titleBarView exists, so updateBar, reached through setBarConfig, has a
			// bar to draw into.
			initDefaultBar();
		}
		onAttached(getCurrentActivity(), getContainer());
		// Any PullRefreshView with the shared id reports refreshes to this page's onRefresh.
		PullRefreshView pullRefreshView = (PullRefreshView) contentFrame.findViewById(R.ResId.pull_refresh_view);
		if(pullRefreshView != null){
			pullRefreshView.setListener(this);
		}
		
		//初始化点击响应
		bindButtonClicks(inflateView);
		
		//回调通知
		onViewReady(inflateView);
		// This second pass after onViewReady also reaches clickable views the subclass adds there;
		// views found in both passes simply get new listeners.
		bindButtonClicks(inflateView);
		if(getMoreMenu() != null){
			// Inflated with attachToRoot false and added last, so the button lies above the page
			// content in the frame.
			View view = getCurrentActivity().getLayoutInflater().inflate(R.ResLayout.more_games_button, contentFrame, false);
			contentFrame.addView(view);
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//analytics
					Analytics.trackEvent(getCurrentActivity(), "elmetia_community_more_game_click", null);
					// Opened as a child of this page, so closing it returns here.
					MoreGamesListPage moreGamesListPage = new MoreGamesListPage();
					pushPage(moreGamesListPage);
				}
			});
			view.setOnTouchListener(new TouchFeedbackListener());
		}
	}
	
	/**
	 * 更多菜单配置，非空时显示更多游戏按钮
	 * @return
	 */
	protected Hashtable<String, Object> getMoreMenu(){
		// Any non-null table makes initContent add the more-games button; the table's contents are
		// not read here.
		return null;
	}
	
	/**
	 * 页面内容加载后回调
	 * @param activity
	 * @param view
	 */
	protected void onAttached(Activity activity, View view){
	}
	
    /**
	 * 在弹窗中展示
	 * @param dia
	 */
	public void showInDialog(Dialog dia,boolean full){
    	// Kept so close can cancel the dialog while it is showing.
    	dialog = dia;
        ViewGroup container = getContainer();
        //处理全屏或非全屏
        if(full){
        	// A full-screen display swaps the frame's background for the full variant.
        	container.setBackgroundResource(R.ResDrawable.page_background_full); 
        }
        //加载布局
        initContent();
        // Content is inflated before the frame goes into the dialog, and the display callbacks run
        // before dia.show().
        dia.setContentView(container);
        //页面显示
        onDisplayed();
        // The first display triggers onFirstDisplay plus onVisibilityChanged(true); every later
        // one triggers only onVisibilityChanged(true).
        if(!hasDisplayed){
        	hasDisplayed = true;
        	notifyFirstDisplayed();
        }else{
        	onVisibilityChanged(true);
        }
        dia.show();
	}
	
	/**
	 * 第一次显示
	 */
	protected abstract void onFirstDisplay();

	/**
	 * 附加到容器
	 * @param parent
	 */
	public void attachTo(ViewGroup parent){
		// A plain attach keeps the orientation-based background.
		attachToGroup(parent,false);
	}
	
	/**
	 * 
	 * @param parent
	 */
	public void attachToGroup(ViewGroup parent,boolean full){
		 ViewGroup container = getContainer();
	        if(full){
	        	container.setBackgroundResource(R.ResDrawable.page_background_full); 
	        }
	        // The frame is added before initContent, so onAttached and onViewReady run with the
	        // page already in the view tree; addView throws if the frame still has another parent.
	        parent.addView(container);
	        KeyboardUtil.hideKeyboard(container);
	        initContent();
	        onDisplayed();
	        if(!hasDisplayed){
	        	hasDisplayed = true;
	        	notifyFirstDisplayed();
	        }else{
	        	onVisibilityChanged(true);
	        }
	}
	
	/**
	 * 将下个页面返回的信息传给父级页面切换
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent){
		
	}
	
	/**
	 * 返回结果给父级页面
	 * @param resultCode
	 * @param resultIntent
	 */
	protected void setResult(int resultCode, Intent resultIntent){
		// Ignored unless the page was opened through pushPageForResult, which replaces the -9999
		// sentinel; the stored values reach the parent when close runs.
		if (requestCode != -9999)
		{
			this.resultCode = resultCode;
			this.resultIntent = resultIntent;
		}
	}
    
	/**
	 * 页面资源释放
	 */
	protected void releaseResources(){
		// Called from close just before the closed flag is set; the listener lookup below still
		// needs contentFrame to be present.
		KTLog.v(getClass().getSimpleName(), "lifecycle.destroy");
		//unbind
		NotificationCenter.removeObserver(this);
		//去除loading
		hideLoading();
		//去除监听
		int[] clickableIds = getClickableIds();
		if (clickableIds != null)
		{
			for (int id : clickableIds)
			{
				View v = contentFrame.findViewById(id);
				if (v != null)
				{
					v.setOnClickListener(null);
					v.setOnTouchListener(null);
				}
			}
		}
		//各种指针
		barConfig = null;
		titleBarView = null;
		contentFrame = null;
		parentPage = null;
		loadingHelper = null;
	}
    
    public void setTextButton(String text, OnClickListener listener)
    {
    	// Only updates the stored config; the bar is redrawn when updateBar next runs, for
    	// instance through setBarConfig. getBarConfig is null for pages without a title bar and
    	// before initContent.
    	PageBarConfig config = getBarConfig();
    	config.rightText = text;
    	config.rightClick = listener;
    }
    
    public void setIconButton(int iconId, int iconBgId, OnClickListener listener)
    {
    	// Like setTextButton, stores the icon, the background and the listener without redrawing.
    	PageBarConfig config = getBarConfig();
    	config.rightIcon = iconId;
    	config.rightIconBg = iconBgId;
    	config.rightClick = listener;
    }
    
	/**
	 * 获取需要添加onclick事件的id数组
	 * @return
	 */
	public abstract int[] getClickableIds();
	
	/**
	 * Describes the title bar for updateBar: icon ids of zero or less mean no icon, empty texts
	 * mean no label, and a null listener leaves that side without a click handler.
	 */
	class PageBarConfig
	{
		int leftIcon;
		int leftIconBg;
		int rightIcon;
		int rightIconBg;
		String leftText;
		String rightText;
		String title;
		OnClickListener leftClick;
		OnClickListener rightClick;
	}
	
	/**
	 * 初始化默认标题栏
	 */
	private void initDefaultBar() {
		if (withTitleBar)
		{
			// The default bar shows only a back icon that closes the page; it replaces any config
			// set earlier.
			PageBarConfig barConfig = new PageBarConfig();
			barConfig.leftIcon = R.ResDrawable.title_bar_back_icon;
			barConfig.leftIconBg = R.ResDrawable.title_bar_back_icon_bg;
			barConfig.leftClick = new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					goBack();
				}
			};
			setBarConfig(barConfig);
		}
	}
	
	public void setBarConfig(PageBarConfig config){
		if(withTitleBar){
			// Null configs and pages without a title bar are ignored; otherwise the config is
			// stored and drawn at once.
			if(config == null)
				return;
			barConfig = config;
			updateBar(config);
		}
	}
	
	/**
	 * push new page
	 * @param page
	 */
	public void pushPage(Page page){
		//页面跳转
		openPage(page,true);
	}
	
	/**
	 * push new page for result
	 * @param page
	 * @param code
	 */
	public void pushPageForResult(Page page,int code){
		//设置请求码
		page.requestCode = code;
		//页面跳转
		pushPage(page); 
	}
	
	/**
	 * Called on every attach and again on the parent when a child closes; the base method only
	 * logs.
	 */
	public void onDisplayed(){
		KTLog.d(getClass().getSimpleName() + "(" + hashCode() + ")" , "onDisplayed");
	}
	
	/**
	 * 页面在不可见状态和可见状态之间切换时触发
	 * @param visible 是否切换到可见状态
	 */
	public void onVisibilityChanged(boolean visible) {
	}

	public void goBack(){
		// A non-hidden close, so the parent is resumed and receives any result.
		close(false);
	}
	
	/**
	 * hidden=true closes without resuming the parent, as PageStack does when it clears pages.
	 */
	public void close(boolean hidden){
		KTLog.d("KryptaniumPage", "page closed: type=" + this.getClass().getSimpleName() + ", hash="+ this.hashCode());
		// A second call is a no-op.
		if (!closed)
		{
			if (dialog != null && dialog.isShowing())
			{
				dialog.cancel();
				dialog = null;
			}
			//出栈
			PageStack.remove(this);
			// Fetched before detachFromParent and releaseResources, while the frame still exists.
			ViewGroup container = getContainer();
			KeyboardUtil.hideKeyboard(container);
			//脱离父view
			detachFromParent();
        	//页面关闭
        	onClosing();
        	//回到父级页面
        	if (!hidden && parentPage != null && !parentPage.isClosed())
        	{
        		// The parent's container was never removed, so detaching this page is enough to
        		// uncover it; the parent is marked uncovered and resumed before any result
        		// arrives.
        		parentPage.hiddenByNext = false;
        		parentPage.onResumeFromChild();
        		parentPage.onDisplayed();
    			// The result goes back only for pages opened with a request code; resultCode and
    			// resultIntent are whatever setResult last stored, or 0 and null.
    			if (requestCode != -9999)
    			{ 
    				//绑定返回结果
    				parentPage.onActivityResult(requestCode, resultCode, resultIntent);
    			}
    		}
        	// Release runs after the parent callbacks, so those still see this page's fields;
        	// closed is set last.
        	releaseResources();
        	closed = true;
		}
	}
	
	@Override
	public void update(Observable observable, final Object data) {
		if (data != null && data instanceof Notification)
		{
			Notification event = (Notification) data;
			// Pages covered by a child ignore the notification; an uncovered page pushes a login
			// page on top of itself and shows the expiry toast.
			if ("com.elmetia.notification.usertoken.expired".equals(event.name) && !hiddenByNext)
			{
				PageUtils.handleTokenExpired(this, TOKEN_EXPIRED_LOGIN);
			}
		}
	}
	
	/**
	 * 页面要被关闭
	 */
	protected void onClosing(){
		
	}
	
	/**
	 * 当前页关闭 跳转到父级页面会触发
	 */
	protected void onResumeFromChild(){
	}
	
	@SuppressLint("ResourceAsColor")
	protected void updateBar(PageBarConfig barConfig)
	{
		// Does nothing for pages without a bar, because titleBarView is then null.
		if(titleBarView != null){
			Activity activity = getCurrentActivity();
			ImageView iconLeft = (ImageView) titleBarView.findViewById(R.ResId.title_bar_left_icon);
			ImageView iconRight = (ImageView) titleBarView.findViewById(R.ResId.title_bar_right_icon);
			TextView textTitle = (TextView) titleBarView.findViewById(R.ResId.title_bar_title);
			// The title view's visibility follows barConfig.title alone; its text is set further
			// down.
			textTitle.setVisibility(!TextUtils.isEmpty(barConfig.title) ? View.VISIBLE : View.GONE);
			LinearLayout textBackLayout = (LinearLayout) titleBarView.findViewById(R.ResId.title_bar_back_layout);
			TextView textBack = (TextView) titleBarView.findViewById(R.ResId.title_bar_back_text);
			// The left side is hidden when there is neither an icon id above zero nor left text;
			// otherwise the icon and the back text are both shown, and the listener goes on the
			// icon and on the whole back layout.
			if (barConfig.leftIcon <= 0
					&& (barConfig.leftText == null || barConfig.leftText.length() == 0))
			{
				iconLeft.setVisibility(View.GONE);
				textBack.setVisibility(View.GONE);
			}
			else
			{
				textBack.setVisibility(View.VISIBLE);
				iconLeft.setVisibility(View.VISIBLE);
				if (barConfig.leftIcon > 0)
				{
					iconLeft.setImageResource(barConfig.leftIcon);
					iconLeft.setPadding(0, 0, activity.getResources().getDimensionPixelSize(R.ResDimen.title_bar_icon_padding), 0);
				}
				if (barConfig.leftClick != null)
				{
					iconLeft.setOnClickListener(barConfig.leftClick);
					iconLeft.setOnTouchListener(new TouchFeedbackListener());
					textBackLayout.setOnClickListener(barConfig.leftClick);
					textBackLayout.setOnTouchListener(new TouchFeedbackListener());
				}
			}
			// Right text is shown only for non-empty text; an empty value leaves the view as it
			// was.
			if (!TextUtils.isEmpty(barConfig.rightText))
			{
				TextView rightText = (TextView) titleBarView.findViewById(R.ResId.title_bar_right_text);
				rightText.setVisibility(View.VISIBLE);
				rightText.setText(barConfig.rightText);
				rightText.setOnClickListener(barConfig.rightClick);
			}
			// Icon ids of zero or less hide the right icon; for example setIconButton(0, bg, l)
			// leaves it hidden and the background unused.
			if (barConfig.rightIcon <= 0){
				iconRight.setVisibility(View.GONE);
			}else{
				iconRight.setVisibility(View.VISIBLE);
				if (barConfig.rightIcon > 0){
					iconRight.setImageResource(barConfig.rightIcon);
					int padding = activity.getResources().getDimensionPixelSize(R.ResDimen.title_bar_icon_padding);
					iconRight.setPadding(padding, padding, padding, padding);
				}
				if(barConfig.rightIconBg > 0){
					iconRight.setBackgroundResource(barConfig.rightIconBg);
				}
				if (barConfig.rightClick != null){
					iconRight.setOnClickListener(barConfig.rightClick);
					iconRight.setOnTouchListener(new TouchFeedbackListener());
				}
			}
			TextView defaultTitle = (TextView) titleBarView.findViewById(R.ResId.title_bar_default_title);
			// Once setBarTitle has made the default title view visible, that view takes precedence
			// and the configured title text is cleared.
			if (defaultTitle.getVisibility() == View.VISIBLE)
			{
				textTitle.setText("");
			}
			else if (barConfig.title != null && barConfig.title.length() > 0)
			{
				textTitle.setText(barConfig.title);
				textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources()
						.getDimensionPixelSize(R.ResDimen.title_bar_title_text_size));
				textTitle.setTextColor(activity.getResources().getColor(R.ResColor.title_bar_title_text));
			}
		}
	}
	
	public void setBarTitle(String title, OnClickListener listener)
    {
		// The default title is hidden only when the text is empty and the listener is null;
		// setBarTitle("", l) keeps it visible with its previous text and attaches l.
		boolean hideTitle = TextUtils.isEmpty(title) && listener == null ;
        PageBarConfig barConfig = getBarConfig();
        // Clears the config title without redrawing; titleBarView must exist, so this works only
        // on title-bar pages after initContent.
        barConfig.title = null;
        TextView textTitle = (TextView) titleBarView.findViewById(R.ResId.title_bar_default_title);
        if (!TextUtils.isEmpty(title)) textTitle.setText(title);
        textTitle.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
        textTitle.setOnClickListener(listener);
    }
}
