/*
 * Declares what a session listener has to implement: one method for each connection state, each
 * taking the Session and a connection id, plus isPermanent. A listener that cares about only a few
 * states can extend the adapter and override just those.
 */
package com.zalmetix.decatur.object;

/**
 * Session state callbacks. Session.ConnectStatusListenable is the no-op adapter.
 */
public interface ConnectionStateInterface {
	public boolean isPermanent();
	public void onAborted(Session s, int connectionId);
	public void onAccepted(Session s, int connectionId);
	public void onAccepting(Session s, int connectionId);
	public void onAuthenticating(Session s, int connectionId);
	public void onAuthenticationFailed(Session s, int connectionId);
	public void onAuthenticationRequired(Session s, int connectionId);
	public void onAwaitingUserAcknowledgement(Session s, int connectionId);
	public void onClosed(Session s, int connectionId);
	public void onConnecting(Session s, int connectionId);
	public void onConnected(Session s, int connectionId);
	public void onConnectionFailed(Session s, int connectionId);
	public void onDisconnected(Session s, int connectionId);
	public void onDisconnecting(Session s, int connectionId);
	public void onInitialized(Session s, int connectionId);
	public void onReconnecting(Session s, int connectionId);
	public void onRejected(Session s, int connectionId);
	/**
	 * Overloads onRejected with the reject text in place of a connection id, so an implementer has
	 * to provide both versions.
	 */
	public void onRejected(Session s, String rejectString);
	public void onSelecting(Session s, int connectionId);
	public void onUnknownReturn(Session s, int connectionId);
}
