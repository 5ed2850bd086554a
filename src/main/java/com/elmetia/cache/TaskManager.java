/*
 * Runs callbacks on the main thread of the given Context through a single Handler. init releases
 * any previous singleton and then replaces it. getInstance returns null until init has run, and
 * again after release. post wraps the caller's message and callback into a PendingMessage carried
 * in the obj field of a fresh Message. The handler unwraps it on the main looper and calls
 * onMessage with the original message, which is null for the one-argument overload. The tasks map
 * is only drained and discarded by release.
 */
package com.elmetia.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.kryptanium.core.context.ContextHolder;
import com.kryptanium.util.KTLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Manager for posting messages to the main thread
 *
 */
public class TaskManager
{
	private static TaskManager instance;
	private Context context;
	/**
	 * Emptied and then set to null by destroyTasks, so it is not usable after release.
	 */
	private ConcurrentHashMap<String, Resettable> tasks;
	private Handler handler;

	private TaskManager(Context context)
	{
		this.context = context;
		this.tasks = new ConcurrentHashMap<String, Resettable>();

		// Bound to the main looper, so handleMessage runs on the UI thread whichever thread
		// posted.
		this.handler = new Handler(this.context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
			    super.handleMessage(msg);
			    // Messages not built by post carry no PendingMessage and are ignored.
			    if (msg.obj == null || !(msg.obj instanceof PendingMessage))
			    {
			    	return;
			    }
			    PendingMessage pendingMessage = (PendingMessage) msg.obj;
			    pendingMessage.callback.onMessage(pendingMessage.message);
			}
		};
	}

	public static TaskManager getInstance()
	{
		return instance;
	}
	
	public static void init(Context context)
	{
		ContextHolder.init(context);
		// The old instance's tasks are destroyed before the new instance takes over.
		if (instance != null)
		{
			instance.release();
		}

		instance = new TaskManager(context);
	}
	

	private void destroyTasks()
	{
		if (tasks != null) {
			int count = tasks.size();
			// Copies the values into an array sized from size(), then calls destroy on each
			// non-null entry.
			Resettable tasksArray[] = new Resettable[count];
			this.tasks.values().toArray(tasksArray);
			for (int i = 0; i < count; i++) {
				Resettable task = tasksArray[i];
				if (task != null) {
					KTLog.d("YoSDKManage", task.toString() + " destroy");
					task.destroy();
				}
			}
			this.tasks.clear();
			this.tasks = null;
		}
	}
	

	void post(Message message, long delayMillis, MessageCallback callback) {
		Message packedMessage = new Message();
		packedMessage.obj = new PendingMessage(message, callback);
		
		// A delay of zero or less posts at once instead of scheduling.
		if (delayMillis > 0)
		{
			this.handler.sendMessageDelayed(packedMessage, delayMillis);
		}
		else
		{
			this.handler.sendMessage(packedMessage);
		}
	}
	
	public void post(MessageCallback callback)
	{
		// There is no Message to forward, so the callback receives null.
		post(null, 0, callback);
	}

	public void release() {
		destroyTasks();
		// Clears the static instance, so getInstance returns null until init is called again.
		instance = null;
	}

	private class PendingMessage
	{
		Message message;
		MessageCallback callback;
		
		public PendingMessage(Message message, MessageCallback callback)
		{
			this.message = message;
			this.callback = callback;
		}
	}
}
