/*
 * Hosts the Unity player inside a NativeActivity and bridges calls from Unity scripts to the
 * share, analytics, account and payment plugins. onCreate builds the full-screen UnityPlayer view,
 * then sets up ElmeTia, ShareSDK, Baidu statistics and ElraVik and installs the account and
 * payment listeners. Lifecycle, input and activity-result events are then forwarded to the player
 * and the plugins. Unity calls Login, Pay, ShowShare and the scene and event methods, and the
 * results come back later through UnitySendMessage to the game object name each call supplies. The
 * static activity and handler set in onCreate let Exit and showTipDialog work from plugin
 * callbacks.
 */
package com.ellevex.gplan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.elravik.framework.PluginWrapper;
import com.elravik.framework.java.ElraVik;
import com.elravik.framework.java.ElraVikAds;
import com.elravik.framework.java.ElraVikAnalytics;
import com.elravik.framework.java.AnySDKIAP;
import com.elravik.framework.java.ElraVikListener;
import com.elravik.framework.java.ElraVikUser;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.elmetia.open.ElmeTia;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UnityPlayerNativeActivity extends NativeActivity{
	private static final String TAG_STRING = "ELRAVIK";
    /**
     * Rebuilt on each Pay call to hold the product fields handed to the payment plugin.
     */
    private Map<String, String> mProductionInfo = null;
    private Map<String, String> mShareInfo = null;
    private ArrayList<String> mTagInfo = null;
    private Map<String, String> mArchInfo = null;
    /**
     * Unity object that receives login and payment callbacks. Each Login or Pay call overwrites
     * it, so a late result from an earlier call goes to the object named most recently.
     */
    private String strGameObjectName = "";
    /**
     * Append-only trace of calls that GetString returns to Unity. It grows with each Login or Pay
     * and is never cleared.
     */
    private String strCallTrace = "Begin. ";
    protected UnityPlayer mUnityPlayer;
	/**
	 * Static so that the static Exit and the listener callbacks can reach the activity. It is null
	 * until onCreate runs.
	 */
	private static Activity mAct = null;
	private static Dialog myDialog = null;
	/**
	 * Created in onCreate on the main thread, so runnables that showTipDialog posts to it run on
	 * the UI thread whatever thread the payment callback uses.
	 */
	private static Handler mUIHandler = null;
    Context mContext;
    
    /**
     * Registers the app with the plugin system and then installs the account and payment
     * listeners. It is called once, from onCreate.
     */
    void initElraVik() {
        ElraVik.getInstance().initPluginSystem(
        		this,
        		"YOUR_ELRAVIK_APP_KEY",
                "YOUR_ELRAVIK_APP_SECRET",
                "YOUR_ELRAVIK_PRIVATE_KEY",
                "https://oauth.elravik.com/api/OauthLoginDemo/Login.php");
        setListener();
    }
    /**
     * Finishes the activity and then ends the whole process, so nothing after this call runs. mAct
     * must already have been set by onCreate.
     */
    public static void Exit()
	{
		mAct.finish();         
		System.exit(0);
	}
	/**
	 * Starts page-duration tracking for the named scene. Pair each call with QuitScene using the
	 * same name so the page end matches.
	 */
	public void  EntryScene(String strSceneName){
		StatService.onPageStart (this, strSceneName);
	}
	public void  QuitScene(String strSceneName){
		StatService.onPageEnd (this, strSceneName);
	}
	/**
	 * Records a custom analytics event, passing the label and the count to StatService unchanged.
	 */
	public void onEvent(String strEventID,String strParam,int nValue){
        StatService.onEvent(this, strEventID, strParam, nValue);
	}
	/**
	 * Runs once from onCreate: it enables statistics, sets a log sender delay of 5 and chooses
	 * sending at app start.
	 */
	private void  InitBaiduMTJ(){
		StatService.setOn(this, 1);
		StatService.setLogSenderDelayed(5);
		// 设置日志发送策略为应用启动时发送
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1,	false);
		StatUpdateAgent.setTestMode();                                               
	}
	
	/**
	 * Delivers a string to a method on a named Unity game object. Every result in this class
	 * reaches Unity this way.
	 */
	private void SendMessageToUnity(String strTarget,String strFunctionName,String strParam)
	{
		UnityPlayer.UnitySendMessage(strTarget,strFunctionName,strParam);
	} 
	public PlatformActionListener pal;
	
	/**
	 * 功能：直接调用sharesdk显示分享对话框，网络图片
	 * 参数：strTitle - 分享标题
	 * 	    strText - 要分享的文字
	 *     strUrl - 提供给不支持图片分享的平台的点击链接
	 *     strPicturePath - 要分享的图片网络地址
	 *     strCallBackName - 接收分享操作结果的Unity对象名，以下3个函数都要实现
	 *     onShareSuccess - 分享操作成功
	 *     onShareCancel - 分享操作取消
	 *     onShareFailed - 分享操作失败
	 * */
    public void ShowShare(String strTitle, String strText,
            String strUrl,  String strPicturePath,String strCallBackName) {
        // The three callbacks report only which outcome happened. Platform, action, error and
        // result details are dropped before anything reaches Unity.
        OnekeyShare oks = new OnekeyShare();    
        oks.setCallback(new PlatformActionListener() {

			public void onError(Platform platform, int action, Throwable error) {
				SendMessageToUnity(strCallBackName,"onShareFailed","");
				
			}
			
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				SendMessageToUnity(strCallBackName,"onShareSuccess","");
				
			}
			
			public void onCancel(Platform platform, int action) {
				SendMessageToUnity(strCallBackName,"onShareCancel","");
			}
		});
        // 用于关闭新浪微博sso登录及旧版本微博分享
        oks.disableSSOWhenAuthorize(); 

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.app_icon, "梦幻童话镇");

        // 标题的内容只有在 传统邮件、印象笔记与Linked-In（使用英文标题）等有标题的平台上才会该显示
        oks.setTitle(strTitle);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(strText);
        //显示图片不支持平台的点击链接，可以为空。
        oks.setUrl(strUrl);
        // imageUrl是图片的网络路径，新浪微博、人人网、QZone 等平台支持此功能
        oks.setImageUrl(strPicturePath);
        // 微信朋友圈使用的文本
        oks.setComment(strText);

        // site是分享此内容的网站名称，仅在QZone分享是时使用
        oks.setSite(strUrl);
        // siteUrl是分享此内容的网站地址，仅在QZone分享是时使用
        oks.setSiteUrl(strUrl);
        
        // 启动分享界面
        oks.show(this);
    }
    
    /**
	 * 功能：直接调用sharesdk显示分享对话框，本地图片
	 * 参数：strTitle - 分享标题
	 * 	    strText - 要分享的文字
	 *     strUrl - 提供给不支持图片分享的平台的点击链接
	 *     strPicturePath - 要分享的图片地址
	 *     strCallBackName - 接收分享操作结果的Unity对象名，以下3个函数都要实现
	 *     onShareSuccess - 分享操作成功
	 *     onShareCancel - 分享操作取消
	 *     onShareFailed - 分享操作失败
	 * */
	public void ShowShareLocalPicture(String strTitle, String strText,
            String strUrl,  String strPicturePath,String strCallBackName) {
		        // Same flow as ShowShare, except that setImagePath reads the picture from a local
		        // path instead of a network URL.
		        OnekeyShare oks = new OnekeyShare();
		        oks.setCallback(new PlatformActionListener() {

					public void onError(Platform platform, int action, Throwable error) {
						SendMessageToUnity(strCallBackName,"onShareFailed","");
					}
					
					public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
						SendMessageToUnity(strCallBackName,"onShareSuccess","");
					}
					
					public void onCancel(Platform platform, int action) {
						SendMessageToUnity(strCallBackName,"onShareCancel","");
					}
				});

		        // 用于关闭新浪微博sso登录及旧版本微博分享
		        oks.disableSSOWhenAuthorize();        
		
		        // 分享时Notification的图标和文字
		        oks.setNotification(R.drawable.app_icon, "梦幻童话镇");
		
		        // 标题的内容只有在 传统邮件、印象笔记与Linked-In（使用英文标题）等有标题的平台上才会该显示
		        oks.setTitle(strTitle);
		
		        // text是分享文本，所有平台都需要这个字段
		        oks.setText(strText);
		
		        //显示图片不支持平台的点击链接，可以为空。
		        oks.setUrl(strUrl);
		        
		        // imagePath是图片的本地路径
		        oks.setImagePath(strPicturePath);
		        
		        // 微信朋友圈使用的文本
		        oks.setComment(strText);
		
		        // site是分享此内容的网站名称，仅在QZone分享是时使用
		        oks.setSite(strUrl);
		        // siteUrl是分享此内容的网站地址，仅在QZone分享是时使用
		        oks.setSiteUrl(strUrl);
		
		        // 启动分享界面
		        oks.show(this);
	}
        
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Multi-character key events go straight to Unity. All other key events take the normal
		// route, which ends in onKeyDown or onKeyUp and reaches Unity from there.
		if ( event.getAction() == KeyEvent.ACTION_MULTIPLE )
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}
	
    @Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Passes the new configuration to Unity after the base class has applied it.
		mUnityPlayer.configurationChanged(newConfig);
	}

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		// Must come before super.onCreate, because window features cannot be requested once window
		// content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Stops the NativeActivity from claiming the window surface, which leaves it to the
		// UnityPlayer view set as content below.
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGB_565);

		// The player must exist before setContentView and before any of the lifecycle or input
		// forwarding, all of which dereference mUnityPlayer.
		mUnityPlayer = new UnityPlayer(this);
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		strCallTrace += "Hello World";
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		
		
		// mContext is assigned here because onPause and onResume later hand it to ElmeTia.
		mContext = this;
		ElmeTia.startWithAppKey(this, "YOUR_ELMETIA_APP_KEY",
				"YOUR_ELMETIA_APP_SECRET");
        ShareSDK.initSDK(mContext);
		InitBaiduMTJ();
        // Assigned before initElraVik because the listeners it installs call Exit and
        // showTipDialog.
        mAct = this;
        mUIHandler = new Handler();
        initElraVik();
        // Preloading happens only after initElraVik has set up the plugin system.
        ElraVikAds.getInstance().preloadAds(1);	
	}
    @Override
	protected void onDestroy()
	{
		// Unity is shut down before the plugin system is released, and the base class is destroyed
		// last.
		mUnityPlayer.quit();
		ElraVik.getInstance().release();
		super.onDestroy();
	}
    @Override
	protected void onPause()
	{
		// Pauses Unity first, then the plugins and ElmeTia, and the base class last. onResume
		// follows the same order.
		mUnityPlayer.pause();
		PluginWrapper.onPause();
		ElmeTia.onPause(mContext);
		super.onPause();
	}
    @Override
	protected void onResume()
	{
		mUnityPlayer.resume();		  
		PluginWrapper.onResume();
		ElmeTia.onResume(mContext);
		super.onResume();
	}
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Each activity result also goes to the plugin layer, after the base class has handled it.
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
	}

    @Override
	protected void onNewIntent(Intent intent)
	{
		// The plugins see the new intent before the base class does.
		PluginWrapper.onNewIntent(intent);
		super.onNewIntent(intent);
	}
   
	public static void showDialog(String pMessage,String pTitle)
	{
	}
    @Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	/**
	 * Key down, key up, touch and generic motion events all go to Unity, and Unity's return value
	 * decides whether the event counts as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onGenericMotionEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
	
	/**
	 * Installs two listeners that turn numeric result codes into Unity messages and dialogs. Codes
	 * that are not listed are ignored.
	 */
	public void setListener() {
        ElraVikUser.getInstance().setListener(new ElraVikListener() {
            @Override
            public void onCallBack(int code, String msg) {
                switch (code) {
                // Codes 1 and 12 both end the process through Exit.
                case 1:
                    Exit();
                    break;

                case 2:
                    // The user ID reported by ElraVikUser becomes the parameter of onLoginSuccess.
                    SendMessageToUnity(strGameObjectName, "onLoginSuccess", ElraVikUser
                            .getInstance().getUserID());
                    showDialog(msg, "User is  online");

                    break;

                // Codes 3, 4 and 5 share one path: Unity receives onLoginFailed and an analytics
                // error is logged.
                case 3:
                case 4:
                case 5:
                    SendMessageToUnity(strGameObjectName, "onLoginFailed", "");
                    showDialog(msg, "fail");
                    ElraVikAnalytics.getInstance().logError("login", "fail");
                    break;

                case 6:
                    // A cancel is logged with the same error label as a failure, but Unity
                    // receives a distinct onLoginCancel.
                    SendMessageToUnity(strGameObjectName, "onLoginCancel", "");
                    ElraVikAnalytics.getInstance().logError("login", "fail");
                    break;

                case 8:
                    showDialog(msg, "登出失败");
                    break;
                case 12:
                	Exit();
                    break;
                case 13:
                    showDialog(msg, "防沉迷查询回调");
                    break;
                case 14:
                    showDialog(msg, "实名注册回调");
                    break;
                default:
                    break;
                }
            }
        });
		AnySDKIAP.getInstance().setListener(new ElraVikListener() {
			@Override
			public void onCallBack(int code,String msg) {					
				// Logs every payment code and its message before dispatch, under a tag built from
				// the code.
				Log.d("************** Step 2*** " + String.valueOf(code), msg);
				switch(code)
				{
				case 0:
					SendMessageToUnity(strGameObjectName, "onBuySuccess", "");
					showDialog("Success", "Success");
					break;
				case 1:
					SendMessageToUnity(strGameObjectName, "onBuyFailure", "");
					showDialog("fail", "fail");
					break;
				case 2:
					SendMessageToUnity(strGameObjectName, "onBuyPayCancel", "");
					showDialog("fail", "Cancel");
					break;
				// Codes 3 and 4 send nothing to Unity, so the game object gets no message for
				// them.
				case 3:
					showDialog("fail", "NetworkError");
					break;
				case 4:
					showDialog("fail", "ProductionInforIncomplete");
					break;
				// Code 7 asks the player through a dialog and does not notify Unity.
				case 7:
					showTipDialog();
					break;                    
				default:
					break;
				}
			}
		});
	}
	
	public void showTipDialog(){
		// Posting to mUIHandler builds and shows the dialog on the main thread, whatever thread
		// calls this method. mAct is the dialog's owner.
		mUIHandler.post(new Runnable() {
			public void run() {
		new AlertDialog.Builder(mAct)
		.setTitle(R.string.paying_title)
		.setMessage(R.string.paying_message)
		.setPositiveButton("NO", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// Only the NO button resets the payment state. YES just closes the dialog.
				AnySDKIAP.getInstance().resetPayState();
			}
		})
		.setNegativeButton("YES", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.create().show();
			}
		});
	}
	
	/**
	 * 功能：返回一个字符串
	 * 参数：NONE
	 * */
	public String GetString()
	{
		// After onCreate, one Login and one Pay, this returns "Begin. Hello WorldLogin CalledPay
		// Called".
		return strCallTrace;
	}
	
	/**
	 * 功能：调用此方法弹出渠道的购买界面
	 * 参数：	1.iOrderPrice - 价格（注意：单位是分，调用AnySDK的时候的价格改为元）
	 * 			2.strObjectName - Unity程序的对象名
	 * */
	public void Pay(int iOrderPrice,String strObjectName)
	{
		strGameObjectName = strObjectName;
		strCallTrace += "Pay Called";
		mProductionInfo = new HashMap<String, String>();
		// Converts the price from cents to yuan as text: 600 becomes 6.0f and then "6.0", and 99
		// becomes "0.99".
		mProductionInfo.put("Product_Price",   String.valueOf((float)iOrderPrice/100));
		// Three channel IDs get product ID "10" and every other channel gets "monthly".
		// getChannelId is called again for each comparison.
		if (ElraVik.getInstance().getChannelId().equals("000016")
				|| ElraVik.getInstance().getChannelId()
						.equals("000009")||ElraVik.getInstance().getChannelId()
				.equals("000349"))
			mProductionInfo.put("Product_Id", "10");
		else
			mProductionInfo.put("Product_Id", "monthly");
		mProductionInfo.put("Product_Name", "宝石");
		// The server, count and role fields are fixed values that do not depend on the caller.
		mProductionInfo.put("Server_Id", "13");
		mProductionInfo.put("Product_Count", "1");
		mProductionInfo.put("Role_Id", "1");
		mProductionInfo.put("Role_Name", "1");
		mProductionInfo.put("Role_Grade", "1");
		mProductionInfo.put("Role_Balance", "1");
		ArrayList<String> list = AnySDKIAP.getInstance().getPluginId(); 
		// The purchase starts only when exactly one payment plugin ID is returned. With none or
		// with several, Pay makes no payment call.
		if(list.size()==1)
		{
		AnySDKIAP.getInstance().payForProduct(list.get(0), mProductionInfo);
		}
		if(myDialog!=null)
		{
		myDialog.dismiss();
		}
	}
	public void Login(String strObjectName)
	{
		strGameObjectName = strObjectName;
		strCallTrace += "Login Called";
		// The result arrives in the user listener installed by setListener and goes to
		// strObjectName.
		ElraVikUser.getInstance().login();
	}
}
