/*
 * Stand-in for the Downjoy SDK (com.downjoy.Downjoy), the channel's sign-in and billing, which can't
 * be had here. The login dialog asks for a user name and answers with a member id made from it and a
 * token for that id (token(mid), which the login check verifies); Cancel is a login error; Member
 * center leaves it for the member center, whose Back and Switch account answer the login's listener.
 * The payment dialog shows the product, the amount and the order, and answers unpaid (a payment
 * error) unless a test has set answerPaid. Member center, logout, the floating icon and the lifecycle
 * calls are recorded in the log.
 */
package com.downjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Downjoy {
    private static final String TAG = "Downjoy";
    private static final int LOGIN_CANCELLED = 101;
    private static final int NOT_LOGGED_IN = 102;
    private static final int UNPAID = 201;
    private static final int PAYMENT_CANCELLED = 202;
    /** Set only by a test's own code: the payment dialog then answers paid. */
    public static boolean answerPaid;
    private static Downjoy sInstance;
    private String mMid;

    private Downjoy(String merchantId, String appId, String serverSeqNum) {
        Log.i(TAG, "init merchant " + merchantId + " app " + appId + " server " + serverSeqNum);
    }

    public static Downjoy getInstance(Context context, String merchantId, String appId, String serverSeqNum,
            String appKey) {
        sInstance = new Downjoy(merchantId, appId, serverSeqNum);
        return sInstance;
    }

    public static Downjoy getInstance() {
        return sInstance;
    }

    /** The token the sign-in issues for a member id. */
    public static String token(String mid) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(("downjoy:" + mid).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void showDownjoyIconAfterLogined(boolean show) {
        Log.i(TAG, "icon shown after login " + show);
    }

    public void setRestartOnSwitchAccount(boolean restart) {
        Log.i(TAG, "restart on switch account " + restart);
    }

    public void setInitLocation(int location) {
        Log.i(TAG, "icon location " + location);
    }

    public void hideFloatingButton() {
        Log.i(TAG, "icon hidden");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume(Activity activity) {
        Log.i(TAG, "resume");
    }

    public void destroy() {
        mMid = null;
        Log.i(TAG, "destroy");
    }

    public void openLoginDialog(Context context, final CallbackListener listener) {
        final EditText name = new EditText(context);
        name.setHint("User name");
        name.setSingleLine();
        new AlertDialog.Builder(context).setTitle("Downjoy login").setView(name).setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    String user = name.getText().toString().trim();
                    if (user.isEmpty()) {
                        listener.onLoginError(new DownjoyError(LOGIN_CANCELLED, "no user name"));
                        return;
                    }
                    mMid = String.valueOf(user.hashCode() & 0x7fffffff);
                    Log.i(TAG, "login " + user + " as member " + mMid);
                    Bundle bundle = new Bundle();
                    bundle.putString("dj_mid", mMid);
                    bundle.putString("dj_token", token(mMid));
                    listener.onLoginSuccess(bundle);
                })
                .setNegativeButton("Cancel", (dialog, which) ->
                        listener.onLoginError(new DownjoyError(LOGIN_CANCELLED, "login cancelled")))
                .setNeutralButton("Member center", (dialog, which) ->
                        openMemberCenterDialog((Activity) context, listener, false))
                .show();
    }

    public void logout(Context context, CallbackListener listener) {
        Log.i(TAG, "logout " + mMid);
        if (mMid == null) {
            listener.onLogoutError(new DownjoyError(NOT_LOGGED_IN, "not logged in"));
        } else {
            mMid = null;
            listener.onLogoutSuccess();
        }
    }

    public void openPaymentDialog(Activity activity, float money, String productName, final String orderId,
            final CallbackListener listener) {
        new AlertDialog.Builder(activity).setTitle("Downjoy payment").setCancelable(false)
                .setMessage(productName + "\nAmount: " + money + "\nOrder: " + orderId)
                .setPositiveButton("Pay", (dialog, which) -> {
                    Log.i(TAG, "pay order " + orderId + (answerPaid ? ": paid" : ": unpaid"));
                    if (answerPaid) {
                        listener.onPaymentSuccess(orderId);
                    } else {
                        listener.onPaymentError(new DownjoyError(UNPAID, "unpaid"), orderId);
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) ->
                        listener.onPaymentError(new DownjoyError(PAYMENT_CANCELLED, "payment cancelled"), orderId))
                .show();
    }

    public void openMemberCenterDialog(Activity activity, final CallbackListener listener, final boolean restart) {
        Log.i(TAG, "member center " + mMid);
        new AlertDialog.Builder(activity).setTitle("Downjoy member center").setCancelable(false)
                .setMessage(mMid == null ? "Not logged in" : "Member " + mMid)
                .setPositiveButton("Back", (dialog, which) -> listener.onMemberCenterBack())
                .setNegativeButton("Switch account", (dialog, which) -> {
                    Log.i(TAG, "switch account " + mMid + (restart ? ", restart" : ""));
                    mMid = null;
                    listener.onSwitchAccountAndRestart();
                })
                .show();
    }
}
