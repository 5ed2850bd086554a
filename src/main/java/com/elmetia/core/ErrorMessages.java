/*
 * Maps a failure sub-code to display text. NEED_LOGIN and ApiRequest.NETWORK_ERROR get the SDK's
 * localized strings, and every other code passes the server's message through unchanged. The
 * ApiResponse overload takes the sub-code and the response tag, which ApiRequest fills with the
 * reply's message or the exception text; the other methods only forward to these two.
 */
package com.elmetia.core;

import com.elmetia.cache.ApiResponse;
import com.elmetia.http.ApiRequest;
import com.elmetia.res.R;

/**
 * The text to show for a failed request: the SDK's own text for the failures it makes itself
 * (no login, no answer), otherwise the server's message, which may be null or empty.
 */
public class ErrorMessages {
    public static final int NEED_LOGIN = 11101;
    /** The server no longer knows the user's token: the login has expired. */
    public static final int TOKEN_EXPIRED = 11102;

    public static String getMessage(int subCode, String serverMessage) {
        if (subCode == NEED_LOGIN) {
            return AppContext.getContext().getString(R.string.core_error_need_login);
        }
        if (subCode == ApiRequest.NETWORK_ERROR) {
            return AppContext.getContext().getString(R.string.core_error_network);
        }
        // TOKEN_EXPIRED and every other code land here, so the result may be null or empty.
        return serverMessage;
    }

    public static String getMessage(ApiResponse response) {
        return getMessage(response.getSubCode(), response.getTag());
    }

    public static String fromError(int subCode, String serverMessage) {
        return getMessage(subCode, serverMessage);
    }

    public static String getErrorMessage(int subCode, String serverMessage) {
        return getMessage(subCode, serverMessage);
    }

    public static String fromResponse(ApiResponse response) {
        return getMessage(response);
    }

    public static String getErrorText(ApiResponse response) {
        return getMessage(response);
    }

    public static String getErrorMessage(ApiResponse response) {
        return getMessage(response);
    }
}
