/*
 * Stand-in for the Downjoy SDK's result listener (com.downjoy.CallbackListener): a class whose
 * methods do nothing, so callers override only the results they want.
 */
package com.downjoy;

import android.os.Bundle;

public class CallbackListener {
    public void onLoginSuccess(Bundle bundle) {
    }

    public void onLoginError(DownjoyError error) {
    }

    public void onError(Error error) {
    }

    public void onSwitchAccountAndRestart() {
    }

    public void onMemberCenterBack() {
    }

    public void onLogoutSuccess() {
    }

    public void onLogoutError(DownjoyError error) {
    }

    public void onPaymentSuccess(String orderNo) {
    }

    public void onPaymentError(DownjoyError error, String orderNo) {
    }
}
