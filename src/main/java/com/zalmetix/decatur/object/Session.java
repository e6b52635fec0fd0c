/*
 * Tracks one remote session, identified by an integer token, and turns the core's session-status
 * notifications into typed callbacks for listeners. Listener lists, one priority listener and an
 * authentication-failure counter are kept in static maps keyed by token, so every Session object
 * holding the same token shares them. onNotification maps a CN_SESSIONSTATUSCHANGED status code to
 * one or more on* methods. Each of those calls the priority listener first and then a snapshot of
 * the regular listeners. Other methods read per-session tagged values from the core module, or ask
 * the core to disconnect, close or send a message.
 */
package com.zalmetix.decatur.object;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.Notifiable;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Session extends CoreInterfaceObject implements Notifiable, ConnectionStateInterface {
	/**
	 * No-op adapter for ConnectionStateInterface, so a listener only overrides the callbacks it
	 * needs. isPermanent reports the public permanent field, which defaults to false.
	 */
	public static class ConnectStatusListenable implements ConnectionStateInterface {
		public boolean permanent = false;

		@Override
		public boolean isPermanent() {
			return permanent;
		}

		@Override
		public void onAborted(Session s, int connectionId) {
		}

		@Override
		public void onAccepted(Session s, int connectionId) {
		}

		@Override
		public void onAccepting(Session s, int connectionId) {
		}

		@Override
		public void onAuthenticating(Session s, int connectionId) {
		}

		@Override
		public void onAuthenticationFailed(Session s, int connectionId) {
		}

		@Override
		public void onAuthenticationRequired(Session s, int connectionId) {
		}

		@Override
		public void onAwaitingUserAcknowledgement(Session s, int connectionId) {
		}

		@Override
		public void onClosed(Session s, int connectionId) {
		}

		@Override
		public void onConnecting(Session s, int connectionId) {
		}

		@Override
		public void onConnected(Session s, int connectionId) {
		}

		@Override
		public void onConnectionFailed(Session s, int connectionId) {
		}

		@Override
		public void onDisconnected(Session s, int connectionId) {
		}

		@Override
		public void onDisconnecting(Session s, int connectionId) {
		}

		@Override
		public void onInitialized(Session s, int connectionId) {
		}

		@Override
		public void onReconnecting(Session s, int connectionId) {
		}

		@Override
		public void onRejected(Session s, int connectionId) {
		}

		@Override
		public void onRejected(Session s, String rejectString) {
		}

		@Override
		public void onSelecting(Session s, int connectionId) {
		}

		@Override
		public void onUnknownReturn(Session s, int connectionId) {
		}
	}

	private static final String TAG = "Session";
	/**
	 * These negative codes exist only in this class, so getSessionStatusName can name the
	 * authentication steps alongside the core's status constants; onAuthenticationRequired logs
	 * with -10.
	 */
	private static final int SessionAuthenticationRequired = -10;
	private static final int SessionAuthenticationEntered = -11;
	private static final int SessionAuthenticationCancelled = -12;
	/**
	 * At most one priority listener per token; a later put for the same token replaces the earlier
	 * one.
	 */
	protected static final SparseArray<ConnectionStateInterface> sPriorityListenables = new SparseArray<>();
	/**
	 * Per-token lists are created lazily by getSessionListeners and wrapped with
	 * Collections.synchronizedList, so single add, remove and clear calls are synchronized.
	 */
	protected static final SparseArray<List<ConnectionStateInterface>> sListeners = new SparseArray<>();
	/**
	 * Count of consecutive authentication failures per token, read and reset by onNotification and
	 * onConnected.
	 */
	protected static final SparseArray<Integer> sAuthenticationAttempts = new SparseArray<>();

	public Session(CoreInterfaceable callback) {
		super(callback);
	}

	/**
	 * The token is set under the same lock that getSessionStatus and getSessionListeners take on
	 * sListeners.
	 */
	public Session(CoreInterfaceable callback, int token) {
		super(callback);
		synchronized(sListeners) {
			mToken = token;
		}
	}

	/**
	 * Returns null when no priority listener is registered for the current token, so every caller
	 * checks for null first.
	 */
	private ConnectionStateInterface getPriorityListener() {
		return sPriorityListenables.get(mToken);
	}

	/**
	 * The check and the put run under one lock, so two threads asking for a new token still share
	 * one list. For example, the first call for token 7 stores an empty list, and later calls for
	 * token 7 return that same list.
	 */
	private List<ConnectionStateInterface> getSessionListeners() {
		synchronized(sListeners) {
			if(sListeners.get(mToken) == null) {
				sListeners.put(mToken, Collections.synchronizedList(new ArrayList<ConnectionStateInterface>()));
			}
			return sListeners.get(mToken);
		}
	}

	/**
	 * Checks in a fixed order and returns the first match. An unrecognised code falls through to a
	 * message that includes it, for example 99 gives "Unknown Notification! code: 99".
	 */
	public static String getSessionStatusName(int status) {
		if (status == DecaturConstants.kSessionInitializing) {
			return "kSessionInitializing";
		}
		if (status == DecaturConstants.kSessionInitialized) {
			return "kSessionInitialized";
		}
		if (status == DecaturConstants.kSessionConnecting) {
			return "kSessionConnecting";
		}
		if (status == DecaturConstants.kSessionConnected) {
			return "kSessionConnected";
		}
		if (status == DecaturConstants.kSessionAborted) {
			return "kSessionAborted";
		}
		if (status == DecaturConstants.kSessionAuthenticating) {
			return "kSessionAuthenticating";
		}
		if (status == SessionAuthenticationRequired) {
			return "SessionAuthenticationRequired";
		}
		if (status == DecaturConstants.kSessionAuthenticationFailed) {
			return "kSessionAuthenticationFailed";
		}
		if (status == SessionAuthenticationEntered) {
			return "SessionAuthenticationEntered";
		}
		if (status == SessionAuthenticationCancelled) {
			return "SessionAuthenticationCancelled";
		}
		if (status == DecaturConstants.kSessionDisconnecting) {
			return "kSessionDisconnecting";
		}
		if (status == DecaturConstants.kSessionDisconnected) {
			return "kSessionDisconnected";
		}
		if (status == DecaturConstants.kSessionRejected) {
			return "kSessionRejected";
		}
		if (status == DecaturConstants.kSessionClosed) {
			return "kSessionClosed";
		}
		if (status == DecaturConstants.kSessionAwaitingUserAcknowledgement) {
			return "kSessionAwaitingUserAcknowledgement";
		}
		if (status == DecaturConstants.kSessionAccepting) {
			return "kSessionAccepting";
		}
		if (status == DecaturConstants.kSessionAccepted) {
			return "kSessionAccepted";
		}
		if (status == DecaturConstants.kSessionReconnecting) {
			return "kSessionReconnecting";
		}
		if (status == DecaturConstants.kSessionSelecting) {
			return "kSessionSelecting";
		}
		return "Unknown Notification! code: " + status;
	}

	/**
	 * Returns -1 without calling the core when there is no token, and the core is also given -1 as
	 * the default. Exceptions are not caught here; getRejectCode catches CoreMissingException.
	 */
	private int getTaggedInt(int tag) {
		if (mToken == -1) {
			return -1;
		}
		return getCoreMod().getTaggedInt(mToken, tag, -1);
	}

	/**
	 * Never returns null: no token, a null result from the core, or any exception all give "". The
	 * exception is logged with the tag number.
	 */
	private String getTaggedSessionString(int tag) {
		String value;

		try {
			if (mToken == -1) {
				value = "";
			} else {
				value = getCoreMod().getTaggedString(mToken, tag, "");

				if (value == null) {
					value = "";
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exception getting tagged session String: " + tag + ", " + Log.getStackTrace(ex));
			value = "";
		}

		return value;
	}

	private void setAuthenticationAttempts(int attempts) {
		sAuthenticationAttempts.put(mToken, attempts);
	}

	/**
	 * The backing ArrayList keeps duplicates, so adding the same listener twice makes it receive
	 * each callback twice.
	 */
	public void addListener(Session.ConnectStatusListenable l) {
		getSessionListeners().add(l);
	}

	public void addPriorityListener(Session.ConnectStatusListenable l) {
		sPriorityListenables.put(mToken, l);
	}

	/**
	 * Synthesises a connected-status notification: the argument travels in the connectionId slot,
	 * and context is 0.
	 */
	public void callOnConnected(int status){
		onNotification(DecaturConstants.CN_SESSIONSTATUSCHANGED, status, 0, DecaturConstants.kSessionConnected);
	}

	public void callOnDisconnected(int status){
		onNotification(DecaturConstants.CN_SESSIONSTATUSCHANGED, status, 0, DecaturConstants.kSessionDisconnected);
	}

	public boolean canDoFunctionKeys() {
		return getCoreMod().getTaggedBool(mToken, DecaturConstants.tagCanDoFunctionKeys, false);
	}

	/**
	 * Clears only the regular listeners for this token; the priority listener stays registered.
	 */
	public void clearConnectionStateListeners() {
		getSessionListeners().clear();
	}

	/**
	 * The close runs later on the main thread, and the token is checked when the Runnable runs. A
	 * second close posted after the first has run therefore does nothing. The token becomes -1
	 * only if the core close returns without CoreMissingException.
	 */
	public void closeSession() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mToken != -1) {
					try {
						Log.d(TAG, "closeSession()");
						getCoreMod().closeSession(mToken);
						mToken = -1;
					} catch(CoreMissingException e) {
						Log.e(TAG, "Exception closing session", e);
					}
				}
			}
		});
	}

	@Override
	public void destroy() {
		// Because closeSession only posts work, destroy returns before the session is actually
		// closed.
		closeSession();
	}

	/**
	 * A session that is neither connected nor connecting (including authenticating or awaiting
	 * acknowledgement) is closed outright. Otherwise the core is asked to disconnect, and the
	 * token is kept so that later status notifications can still be handled. Each status check
	 * queries the core separately.
	 */
	public void disconnect() {
		Log.d(TAG, "disconnect()");
		if (mToken != -1) {
			try {
				if (!isSessionConnected() && !isSessionConnecting()) {
					Log.d(TAG, "Session isn't connected");

					destroy();
				} else {
					Log.d(TAG, "Session is connected - calling disconnectSession()");

					getCoreMod().disconnectSession(mToken);
				}
			} catch (Exception ex) {
				Log.e(TAG, "Exception disconnecting Client: " + Log.getStackTrace(ex));
			}
		}
	}

	/**
	 * Seeds a missing entry with 0 so the unboxing below never meets null.
	 */
	public int getAuthenticationAttempts() {
		if(sAuthenticationAttempts.get(mToken) == null) {
			sAuthenticationAttempts.put(mToken, 0);
		}
		return sAuthenticationAttempts.get(mToken);
	}

	protected List<ConnectionStateInterface> getListeners() {
		return getSessionListeners();
	}

	/**
	 * Returns -1 when there is no token, or when the core module is missing and the exception is
	 * logged.
	 */
	public int getRejectCode() {
		int rejectCode = -1;
		try {
			rejectCode = getTaggedInt(DecaturConstants.tagRejectCode);
		} catch (CoreMissingException e) {
			Log.e(e);
		}
		return rejectCode;
	}

	/**
	 * Always "" here; onNotification passes this result to onRejected(Session, String). Subclasses
	 * can override it to turn the reject code into text.
	 */
	protected String getRejectString(int code) {
		return "";
	}

	/**
	 * Returns -1 when there is no token. Any exception from the core is logged and then reported
	 * as kSessionClosed, so callers such as disconnect treat the session as neither connected nor
	 * connecting.
	 */
	public int getSessionStatus() {
		synchronized(sListeners) {
			int status = -1;

			if (mToken != -1) {
				try {
					status = getCoreMod().getSessionStatus(mToken);
				} catch (Exception ex) {
					Log.e(TAG, "Exception when getting Session Status of token " + mToken + ": " + Log.getStackTrace(ex));
					// Treat a failed lookup as a closed session
					status = DecaturConstants.kSessionClosed;
				}
			}

			return status;
		}
	}

	public String getSessionName() {
		return getTaggedSessionString(DecaturConstants.tagName);
	}

	public String getSessionRejectString() {
		return getTaggedSessionString(DecaturConstants.tagRejectString);
	}

	/**
	 * Control needs its capability tag and none of the watch, share or control disable tags. A
	 * watch disable therefore blocks watch, share and control, and a share disable blocks share
	 * and control.
	 */
	public boolean isControlAvailable() {
		final boolean available = getCoreMod().getTaggedBool(mToken, DecaturConstants.tagCanDoViewControl, false);
		final boolean watchDisabled = getCoreMod().getTaggedBool(mToken, DecaturConstants.tagDisableViewWatch, false);
		final boolean shareDisabled = getCoreMod().getTaggedBool(mToken, DecaturConstants.tagDisableViewShare, false);
		final boolean controlDisabled = getCoreMod().getTaggedBool(mToken, DecaturConstants.tagDisableViewControl, false);
		return available && !watchDisabled && !shareDisabled && !controlDisabled;
	}

	public boolean isInventoryAvailable() {
		return getCoreMod().getTaggedBool(mToken, DecaturConstants.tagCanDoInventory, false);
	}

	@Override
	public boolean isPermanent() {
		return false;
	}

	public boolean isSessionConnected() {
		return getSessionStatus() == DecaturConstants.kSessionConnected;
	}

	/**
	 * Authenticating and awaiting user acknowledgement count as connecting, which makes disconnect
	 * ask the core to disconnect instead of closing.
	 */
	public boolean isSessionConnecting() {
		int status = getSessionStatus();
		return (status == DecaturConstants.kSessionConnecting || status == DecaturConstants.kSessionAuthenticating || status == DecaturConstants.kSessionAwaitingUserAcknowledgement);
	}

	public boolean isSessionDisconnected() {
		return getSessionStatus() == DecaturConstants.kSessionDisconnected;
	}

	public boolean isSessionDisconnecting() {
		return getSessionStatus() == DecaturConstants.kSessionDisconnecting;
	}

	public boolean isShareAvailable() {
		final boolean watchDisabled = getCoreMod().getTaggedBool(mToken, DecaturConstants.tagDisableViewWatch, false);
		final boolean shareDisabled = getCoreMod().getTaggedBool(mToken, DecaturConstants.tagDisableViewShare, false);
		return getCoreMod().getTaggedBool(mToken, DecaturConstants.tagCanDoViewShare, false) && !watchDisabled && !shareDisabled;
	}

	public boolean isWatchAvailable() {
		final boolean watchDisabled = getCoreMod().getTaggedBool(mToken, DecaturConstants.tagDisableViewWatch, false);
		return getCoreMod().getTaggedBool(mToken, DecaturConstants.tagCanDoViewWatch, false) && !watchDisabled;
	}

	/**
	 * Shared dispatch pattern of all on* callbacks: the listener list is copied before any call,
	 * so a listener can add or remove listeners without disturbing the loop. Listeners added
	 * during this dispatch wait for the next event. The priority listener runs first, and
	 * listeners always receive this object, not the s argument.
	 */
	@Override
	public void onAborted(Session s, int connectionId) {
		Log.d(TAG, getSessionStatusName(DecaturConstants.kSessionAborted));

		List<ConnectionStateInterface> copy = new ArrayList<>(getListeners());

		if (getPriorityListener() != null) {
			getPriorityListener().onAborted(this, connectionId);
		}

		for (ConnectionStateInterface cl : copy) {
			cl.onAborted(this, connectionId);
		}
	}

	@Override
	public void onAccepted(Session s, int connectionId) {
		Log.d(TAG, getSessionStatusName(DecaturConstants.kSessionAccepted));

		List<ConnectionStateInterface> copy = new ArrayList<>(getListeners());

		if (getPriorityListener() != null) {
			getPriorityListener().onAccepted(this, connectionId);
		}

		for (ConnectionStateInterface cl : copy) {
			cl.onAccepted(this, connectionId);
		}
	}

	@Override
	public void onAccepting(Session s, int connectionId) {
		Log.d(TAG, getSessionStatusName(DecaturConstants.kSessionAccepting));

		List<ConnectionStateInterface> copy = new ArrayList<>(getListeners());

		if (getPriorityListener() != null) {
			getPriorityListener().onAccepting(this, connectionId);
		}

		for (ConnectionStateInterface cl : copy) {
			cl.onAccepting(this, connectionId);
		}
	}

	@Override
	public void onAuthenticating(Session s, int connectionId) {
		Log.d(TAG, getSessionStatusName(DecaturConstants.kSessionAuthenticating));

		List<ConnectionStateInterface> copy = new ArrayList<>(getListeners());

		if (getPriorityListener() != null) {
			getPriorityListener().onAuthenticating(this, connectionId);
		}

		for (ConnectionStateInterface cl : copy) {
			cl.onAuthenticating(this, connectionId);
		}
	}

	@Override
	public void onAuthenticationFailed(Session s, int connectionId) {
		Log.d(TAG, getSessionStatusName(DecaturConstants.kSessionAuthenticationFailed));

		List<ConnectionStateInterface> copy = new ArrayList<>(getListeners());

		if (getPriorityListener() != null) {
			getPriorityListener().onAuthenticationFailed(this, connectionId);
		}

		for (ConnectionStateInterface cl : copy) {
			cl.onAuthenticationFailed(this, connectionId);
		}
	}

	@Override
	public void onAuthenticationRequired(Session s, int connectionId) {
		Log.d(TAG, getSessionStatusName(SessionAuthenticationRequired));

		List<ConnectionStateInterface> copy = new ArrayList<>(getListeners());

		if (getPriorityListener() != null) {
			getPriorityListener().onAuthenticationRequired(this, connectionId);
		}

		for (ConnectionStateInterface cl : copy) {
			cl.onAuthenticationRequired(this, connectionId);
		}
	}

	@Override
	public void onAwaitingUserAcknowledgement(Session s, int connectionId) {
		Log.d(TAG, getSessionStatusName(DecaturConstants.kSessionAwaitingUserAcknowledgement));

		List<ConnectionStateInterface> copy = new ArrayList<>(getListeners());

		if (getPriorityListener() != null) {
			getPriorityListener().onAwaitingUserAcknowledgement(this, connectionId);
		}

		for (ConnectionStateInterface cl : copy) {
			cl.onAwaitingUserAcknowledgement(this, connectionId);
		}
	}

	@Override
	public void onClosed(Session s, int connectionId) {
		Log.d(TAG, getSessionStatusName(DecaturConstants.kSessionClosed));

		List<ConnectionStateInterface> copy = new ArrayList<>(getListeners());

		if (getPriorityListener() != null) {
			getPriorityListener().onClosed(this, connectionId);
		}

		for (ConnectionStateInterface cl : copy) {
			cl.onClosed(this, connectionId);
		}
	}
	
	@Override
	public void onConnected(Session s, int connectionId) {
		// The reset happens before any listener runs, so a listener that reads
		// getAuthenticationAttempts sees 0.
		Log.d(TAG, getSessionStatusName(DecaturConstants.kSessionConnected));

		// Reset the authentication attempt counter
		setAuthenticationAttempts(0);

		List<ConnectionStateInterface> copy = new ArrayList<>(getListeners());

		if (getPriorityListener() != null) {
			getPriorityListener().onConnected(this, connectionId);
		}

		for (ConnectionStateInterface cl : copy) {
			cl.onConnected(this, connectionId);
		}
	}

	@Override
	public void onConnecting(Session s, int connectionId) {
		Log.d(TAG, getSessionStatusName(DecaturConstants.kSessionConnecting));

		List<ConnectionStateInterface> copy = new ArrayList<>(getListeners());

		if (getPriorityListener() != null) {
			getPriorityListener().onConnecting(this, connectionId);
		}

		for (ConnectionStateInterface cl : copy) {
			cl.onConnecting(this, connectionId);
		}
	}

	@Override
	public void onConnectionFailed(Session s, int connectionId) {
		// Logs fixed text rather than a status name, because onNotification also calls this after
		// rejection, disconnection, aborting and final authentication failure.
		Log.d(TAG, "Connection Failed");

		List<ConnectionStateInterface> copy = new ArrayList<>(getListeners());

		if (getPriorityListener() != null) {
			getPriorityListener().onConnectionFailed(this, connectionId);
		}

		for (ConnectionStateInterface cl : copy) {
			cl.onConnectionFailed(this, connectionId);
		}
	}

	@Override
	public void onDisconnected(Session s, int connectionId) {
		Log.d(TAG, getSessionStatusName(DecaturConstants.kSessionDisconnected));

		List<ConnectionStateInterface> copy = new ArrayList<>(getListeners());

		if (getPriorityListener() != null) {
			getPriorityListener().onDisconnected(this, connectionId);
		}

		for (ConnectionStateInterface cl : copy) {
			cl.onDisconnected(this, connectionId);
		}
	}

	@Override
	public void onDisconnecting(Session s, int connectionId) {
		Log.d(TAG, getSessionStatusName(DecaturConstants.kSessionDisconnecting));

		List<ConnectionStateInterface> copy = new ArrayList<>(getListeners());

		if (getPriorityListener() != null) {
			getPriorityListener().onDisconnecting(this, connectionId);
		}

		for (ConnectionStateInterface cl : copy) {
			cl.onDisconnecting(this, connectionId);
		}
	}

	@Override
	public void onInitialized(Session s, int connectionId) {
		Log.d(TAG, getSessionStatusName(DecaturConstants.kSessionInitialized));

		List<ConnectionStateInterface> copy = new ArrayList<>(getListeners());

		if (getPriorityListener() != null) {
			getPriorityListener().onInitialized(this, connectionId);
		}

		for (ConnectionStateInterface cl : copy) {
			cl.onInitialized(this, connectionId);
		}
	}

	/**
	 * Notifications of any other type are ignored. An exception from any listener is caught and
	 * logged once at the bottom, and it stops the remaining callbacks for that status.
	 */
	@Override
	public void onNotification(int notification, int connectionId, int context, int status) {
		// Only session status messages are handled; status carries the new state
		if (notification == DecaturConstants.CN_SESSIONSTATUSCHANGED) {
			try {
				Log.logNotification(TAG, notification, connectionId, context, status);

				if (status == DecaturConstants.kSessionInitialized) {
					onInitialized(this, connectionId);
				} else if (status == DecaturConstants.kSessionConnecting) {
					onConnecting(this, connectionId);
				} else if (status == DecaturConstants.kSessionConnected) {
					onConnected(this, connectionId);
				} else if (status == DecaturConstants.kSessionAuthenticating) {
					onAuthenticating(this, connectionId);
				} else if (status == DecaturConstants.kSessionDisconnecting) {
					onDisconnecting(this, connectionId);
				} else if (status == DecaturConstants.kSessionClosed) {
					onClosed(this, connectionId);
				} else if (status == DecaturConstants.kSessionAccepting) {
					onAccepting(this, connectionId);
				} else if (status == DecaturConstants.kSessionAccepted) {
					onAccepted(this, connectionId);
				} else if (status == DecaturConstants.kSessionReconnecting) {
					onReconnecting(this, connectionId);
				} else if (status == DecaturConstants.kSessionAwaitingUserAcknowledgement) {
					onAwaitingUserAcknowledgement(this, connectionId);
				} else if (status == DecaturConstants.kSessionRejected) {
					// The reject code is read from the core when the notification arrives, and it
					// is delivered in the connectionId slot of onRejected.
					int connectReject = getRejectCode();
					String connectRejectString = getRejectString(connectReject);

					onRejected(this, connectReject);
					onRejected(this, connectRejectString);
					// A rejection is reported three ways in this order: reject status, reject
					// string, then connection failure.
					onConnectionFailed(this, connectionId);
				} else if (status == DecaturConstants.kSessionDisconnected) {
					// A disconnect is also reported as a connection failure, after onDisconnected.
					onDisconnected(this, connectionId);
					onConnectionFailed(this, connectionId);
				} else if (status == DecaturConstants.kSessionAuthenticationFailed) {
					// Ask for credentials again up to five times before giving up
					setAuthenticationAttempts(getAuthenticationAttempts() + 1);
					// Trace from a fresh counter: failures one to five make it 1 to 5, and each
					// asks for credentials again. The sixth makes it 6, resets it to 0, then
					// reports onAuthenticationFailed and onConnectionFailed. A later failure
					// starts the cycle again at 1.
					if (getAuthenticationAttempts() <= 5) {
						onAuthenticationRequired(this, connectionId);
					} else {
						setAuthenticationAttempts(0);
						onAuthenticationFailed(this, connectionId);
						onConnectionFailed(this, connectionId);
					}
				} else if (status == DecaturConstants.kSessionAborted) {
					onAborted(this, connectionId);
					onConnectionFailed(this, connectionId);
				} else if (status == DecaturConstants.kSessionSelecting) {
					onSelecting(this, connectionId);
				} else {
					// Any status not handled above, including codes unknown to
					// getSessionStatusName, goes to onUnknownReturn.
					onUnknownReturn(this, connectionId);
				}
			} catch (Exception e) {
				Log.e(e);
			}
		}
	}

	@Override
	public void onReconnecting(Session s, int connectionId) {
		Log.d(TAG, getSessionStatusName(DecaturConstants.kSessionReconnecting));

		List<ConnectionStateInterface> copy = new ArrayList<>(getListeners());

		if (getPriorityListener() != null) {
			getPriorityListener().onReconnecting(this, connectionId);
		}

		for (ConnectionStateInterface cl : copy) {
			cl.onReconnecting(this, connectionId);
		}
	}

	@Override
	public void onRejected(Session s, int connectionId) {
		List<ConnectionStateInterface> copy = new ArrayList<>(getListeners());

		if (getPriorityListener() != null) {
			getPriorityListener().onRejected(this, connectionId);
		}

		for (ConnectionStateInterface cl : copy) {
			cl.onRejected(this, connectionId);
		}
	}

	@Override
	public void onRejected(Session s, String rejectString) {
		Log.d(TAG, getSessionStatusName(DecaturConstants.kSessionRejected) + ": " + rejectString);

		List<ConnectionStateInterface> copy = new ArrayList<>(getListeners());

		if (getPriorityListener() != null) {
			getPriorityListener().onRejected(this, rejectString);
		}

		for (ConnectionStateInterface cl : copy) {
			cl.onRejected(this, rejectString);
		}
	}

	@Override
	public void onSelecting(Session s, int connectionId) {
		Log.d(TAG, getSessionStatusName(DecaturConstants.kSessionSelecting));

		List<ConnectionStateInterface> copy = new ArrayList<>(getListeners());

		if (getPriorityListener() != null) {
			getPriorityListener().onSelecting(this, connectionId);
		}

		for (ConnectionStateInterface cl : copy) {
			cl.onSelecting(this, connectionId);
		}
	}

	@Override
	public void onUnknownReturn(Session s, int connectionId) {
		Log.d(TAG, "Unknown return");

		List<ConnectionStateInterface> copy = new ArrayList<>(getListeners());

		if (getPriorityListener() != null) {
			getPriorityListener().onUnknownReturn(this, connectionId);
		}

		for (ConnectionStateInterface cl : copy) {
			cl.onUnknownReturn(this, connectionId);
		}
	}

	/**
	 * List.remove drops only the first match, so a listener that was added twice stays registered
	 * once.
	 */
	public void removeListener(Session.ConnectStatusListenable l) {
		getSessionListeners().remove(l);
	}

	/**
	 * Removes the priority listener for this token, whichever Session object registered it.
	 */
	public void removePriorityListener() {
		sPriorityListenables.remove(mToken);
	}

	/**
	 * Sends only while the core reports the session as connected; in any other state the message
	 * is dropped without a log line. The timeout goes as a string, for example 30 becomes
	 * "Timeout":"30" beside "Text". Core errors are logged, not thrown.
	 */
	public void sendMessage(String message, int timeoutInSeconds) {
		int status = getSessionStatus();

		try {
			if (status == DecaturConstants.kSessionConnected) {
				JSONObject myChatObj = new JSONObject();
				try {
					myChatObj.put("Text", message);
					myChatObj.put("Timeout", String.valueOf(timeoutInSeconds));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.v(TAG, "message(" + mToken + ", " + myChatObj.toString() + ")");
				getCoreMod().message(mToken, myChatObj.toString());
			}
		} catch(Exception ex) {
			Log.e(TAG, "Exception while sending message: " + Log.getStackTrace(ex));
		}
	}
}
