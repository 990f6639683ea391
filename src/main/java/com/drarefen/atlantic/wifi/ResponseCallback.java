/*
 * Abstract listener for a WSClient connection: typed response strings, plus open, close and error
 * notifications.
 */
package com.drarefen.atlantic.wifi;

public abstract class ResponseCallback {
	public abstract void onResponseReceived(WSClient.ResponseType responseType, String result);
    public abstract void onOpened();
    public abstract void onClosed();
    public abstract void onError(Exception exception);
}
