package com.elmetia.cache;

import com.elmetia.callback.ResponseListener;

/**
 * The pages' name for a SocialApi listener.
 */
public interface ResponseCallback extends ResponseListener {
}
