package com.bradavan.dtcloud.push;

/**
 * Receives user-level push events: either a raw message has arrived, or a token has expired for
 * the given account.
 */
public interface DTIUserMessageCallback {
	public void onReceivedMessage(String message);
	public void onTokenHasExpired(String account, String token);
}
