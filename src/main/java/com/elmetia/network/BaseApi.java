/*
 * Runs each ApiRequest on a pool of worker threads and posts its answer back through TaskManager.
 * TaskManager must be initialized first, which ElmeTia.startWithAppKey does.
 */
package com.elmetia.network;

import android.content.Context;
import android.os.Message;

import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.MessageCallback;
import com.elmetia.cache.TaskManager;
import com.elmetia.core.ErrorMessages;
import com.elmetia.http.ApiRequest;
import com.kryptanium.notification.Notification;
import com.kryptanium.notification.NotificationCenter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests off the UI thread and hands each answer to its listener on the main thread
 * (through TaskManager, which the SDK starts). An answer saying the user's token expired is also
 * posted as "com.elmetia.notification.usertoken.expired".
 */
public class BaseApi {
    /**
     * A cached pool starts a thread when none is idle and reuses threads that are free. The
     * threads are daemons, so they never keep the process alive. Each is named SocialApi, which
     * identifies it in thread dumps.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "SocialApi");
        thread.setDaemon(true);
        return thread;
    });

    protected void sendRequest(Context context, final ApiRequest request) {
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = request.execute();
                // The token check runs before the listener check, so an expired token is announced
                // even for requests that have no listener.
                if (response.getSubCode() == ErrorMessages.TOKEN_EXPIRED) {
                    NotificationCenter.post(new Notification("com.elmetia.notification.usertoken.expired"));
                }
                // A request without a listener still runs; only its answer is thrown away.
                if (request.getListener() == null) {
                    return;
                }
                TaskManager.getInstance().post(new MessageCallback() {
                    @Override
                    public void onMessage(Message message) {
                        // This runs on the main thread through TaskManager. getListener is called
                        // again here, after the null check on the worker thread.
                        request.getListener().onResponse(response);
                    }
                });
            }
        });
    }
}
