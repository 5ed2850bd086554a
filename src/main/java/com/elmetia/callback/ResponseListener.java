/*
 * Single-method listener for the answer to one SocialApi request.
 */
package com.elmetia.callback;

import com.elmetia.cache.ApiResponse;

/**
 * Receives the answer to one SocialApi request, on the main thread.
 */
public interface ResponseListener {
    void onResponse(ApiResponse response);
}
