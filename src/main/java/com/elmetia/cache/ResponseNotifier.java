/*
 * Forwards a response to a callback and does nothing when the callback is null.
 */
package com.elmetia.cache;

public class ResponseNotifier
{
	public static void notifyResponse(ApiResponse response, ResponseCallback callback)
	{
		if (callback != null)
		{
			callback.onResponse(response);
		}
	}
	
}
