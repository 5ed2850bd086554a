/*
 * Payment plugin built on DownJoyWrapper. The constructor stores the activity and itself in static
 * fields and starts SDK setup on the main thread, reporting 5 or 6 to IAPWrapper. payForProduct
 * logs the user in if needed, then getOrderId asks the order server for an order id, and on status
 * ok addPayment opens the SDK payment dialog. Every outcome goes back through payResult to
 * IAPWrapper.onPayResult, and the last order id is kept for getOrderId.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineDownJoy implements InterfaceIAP {
	
	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (bDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	private static final String LOG_TAG = "IAPOnlineDownJoy";

	private static Activity mContext = null;
	/**
	 * Static, so the results of every instance are reported against the most recently constructed
	 * one.
	 */
	private static IAPOnlineDownJoy mAdapter = null;
	private static boolean bDebug = false;
	private static String mOrderId = null;

	public IAPOnlineDownJoy(Context context) {
		// The cast requires an Activity, which the payment dialog is opened on.
		mContext = (Activity) context;
		mAdapter = this;
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}

	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				DownJoyWrapper.initSDK(mContext, cpInfo);
				if(DownJoyWrapper.SDKInited()){
					IAPWrapper.onPayResult(mAdapter, 5, "SDK init success");
				}else{
					IAPWrapper.onPayResult(mAdapter, 6, "SDK init failed");
				}
				
			}
		});
	}

	@Override
	public void payForProduct(final Hashtable<String, String> info) {
		LogD("payForProduct invoked " + info.toString());
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// If SDK setup has not succeeded, the payment reports 6 without contacting any
				// server.
				if(!DownJoyWrapper.SDKInited()){
					payResult(6, "SDK init failed");
					return;
				}
				// A user who is not logged in is logged in first, and the order request follows on
				// a verified login (code 0). A failed login, or a member center left or an account
				// switched without one, reports code 1.
				if (DownJoyWrapper.isLogined()) {
					getOrderId(info);
				} else {
					DownJoyWrapper.userLogin(mContext, new ILoginCallback() {

						@Override
						public void onSuccessed(int code, String msg) {
							if (code == 0) {
								getOrderId(info);
							} else {
								payResult(1, "errorCode: " + code + ":" + msg);
							}
						}

						@Override
						public void onFailed(int code, String msg) {
							payResult(1, "errorCode: " + code + ":" + msg);
						}

					});
				}
			}
		});

	}

	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return DownJoyWrapper.getSDKVersion();
	}

	/**
	 * Single exit for payment results; the log line appears only in debug mode.
	 */
	private static void payResult(int ret, String msg) {
		IAPWrapper.onPayResult(mAdapter, ret, msg);
		LogD("IAPOnlineUC result : " + ret + " msg : " + msg);
	}

	@Override
	public String getPluginVersion() {
		return DownJoyWrapper.getPluginVersion();
	}
	
	private static void getOrderId(Hashtable<String, String> productInfo) {
		final String id = productInfo.get("Product_Id");
		final String strName = productInfo.get("Product_Name");
		final String strPrice = productInfo.get("Product_Price");
		final String strCount = productInfo.get("Product_Count");
		final String strRole_Id = productInfo.get("Role_Id");
		final String strRole_Name = productInfo.get("Role_Name");
		final String strServer_id = productInfo.get("Server_Id");
		// Requires all seven product and role fields; if any one is missing, it reports 4 and
		// sends no request.
		if (id == null || strName == null || strPrice == null || strCount == null || strRole_Id == null || strRole_Name == null || strServer_id == null) {
			payResult(4, null);
			return;
		}
		final String strExt = productInfo.get("EXT");
		final float price  = Float.parseFloat(strPrice);
		// Counts below 1 are raised to 1 for the amount only: price 6.5 with count 0 gives money
		// 6.5, and with count 3 gives 19.5, while coin_num keeps the count string as given.
		final int count	   = Integer.parseInt(strCount) >= 1 ? Integer.parseInt(strCount) : 1;
		final float money  = price * count;
		final Hashtable<String, String> orderInfo = new Hashtable<String, String>();
		orderInfo.put("uapi_key", Wrapper.getDeveloperInfo().get("uApiKey"));
		orderInfo.put("uapi_secret", Wrapper.getDeveloperInfo().get("uApiSecret"));
		orderInfo.put("order_type", "76");
		orderInfo.put("money", String.valueOf(money));
		orderInfo.put("game_user_id", strRole_Id);
		orderInfo.put("game_server_id", strServer_id);
		orderInfo.put("product_id", id);
		// Uses the member id from the last login dialog, so the user must have logged in first.
		orderInfo.put("user_id", DownJoyWrapper.getUserId());
		orderInfo.put("product_name", strName);
		orderInfo.put("coin_num", strCount);
		if (strExt != null) {
			orderInfo.put("private_data", strExt);
		}

		// Logs the product table rather than orderInfo, so the API secret stays out of the log.
		LogD("getOrderIdParams: " + productInfo.toString());
		IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {

			@Override
			public void onResponse(String response) {
				LogD("getOrderIdResponse: " + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					final String status = jsonObject.getString("status");
					JSONObject data;
					// Only status ok with data.order_id goes on to payment; a missing data or
					// order_id throws and reports 1, the same as a status other than ok.
					if (status != null && status.equals("ok")) {
						data = jsonObject.getJSONObject("data"); 
						mOrderId = data.getString("order_id");
						addPayment(mOrderId, money, strName);
					}else{
						payResult(1, null);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					payResult(1, null);
				}
			}

			@Override
			public void onError() {
				// A failed request reports 3.
				payResult(3, null);
			}
		});
	}
	
	private static void addPayment(String orderId, final float money, final String productName) {

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Uses the SDK singleton from Downjoy.getInstance() rather than
				// DownJoyWrapper.downJoyInstance; the amount is the float computed in getOrderId.
				Downjoy.getInstance().openPaymentDialog(mContext, money, productName, orderId, new CallbackListener() {
					
					@Override
					public void onPaymentSuccess(String orderNo) {
						payResult(0, "payment success! \n orderNo:" + orderNo);
					}
					
					@Override
					public void onPaymentError(DownjoyError error, String orderNo) {
						int errorCode = error.getMErrorCode();
						String errorMsg = error.getMErrorMessage();
						payResult(1, errorCode+"|"+errorMsg+"\n orderNo:" + orderNo);
					}
					
					@Override
					public void onError(Error error) {
						payResult(1, error.getMessage());		
					}
				});
			};
		});
		
	}

	@Override
	public String getPluginId() {
		return DownJoyWrapper.getPluginId();
	}

	@Override
	public String getOrderId() {
		// The last order id received, kept even if its payment failed; null before any order.
		return mOrderId;
	}

}
