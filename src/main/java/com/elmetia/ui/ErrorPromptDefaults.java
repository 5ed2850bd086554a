/*
 * Delegates to ErrorPrompt, letting ChannelConfig's toast setting decide whether the mapped
 * message is toasted.
 */
package com.elmetia.ui;

import android.content.Context;

import com.elmetia.core.ChannelConfig;

public class ErrorPromptDefaults {
  public static boolean showErrorPrompt(Context context, int errorCode) {
    return ErrorPrompt.showErrorMessage(context, errorCode, ChannelConfig.getInstance().isToastEnabled());
  }
}
