/*
 * Adds no behavior: the owner and callback go straight to SetEventTask.
 */
package com.elmetia.task;

import com.elmetia.cache.ResponseCallback;

/**
 * SetEventTask under the name the reply rows use.
 */
public class ResponseTask extends SetEventTask {
    public ResponseTask(Object owner, ResponseCallback callback) {
        super(owner, callback);
    }
}
