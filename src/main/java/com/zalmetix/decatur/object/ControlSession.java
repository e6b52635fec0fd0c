/*
 * Runs one student-side control session with a tutor node and turns the core's notifications for
 * it into app behaviour. The constructor opens the session through getCoreMod().acceptSession,
 * passing mNotifiable as the callback, and caches the object in a static map keyed by the returned
 * token. Each notification is logged, then dispatched by type to a private handler. These handlers
 * create or drop the Survey, Register, SurveyResults, QandASession and Chat objects, redirect
 * NativeService to fragments, show toasts and start or stop overlays. Outgoing requests (help,
 * group choice, chat) go through the core using mToken. destroy() clears the sub-objects and then
 * closes the session at most once, guarded by mSessionAlive.
 */
package com.zalmetix.decatur.object;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.cm.student.R;
import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.Notifiable;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.library.clientviewer.activity.BasicSurfaceViewActivity;
import com.zalmetix.library.common.fragment.OrderedBroadcastFragment;
import com.zalmetix.library.common.service.NativeWrappingService;
import com.zalmetix.library.common.ui.ToastUtil;
import com.zalmetix.school.student.activity.SplashActivity;
import com.zalmetix.school.student.dialogs.TeamChooserFragment;
import com.zalmetix.school.student.receiver.DefaultBroadcastReceiver;
import com.zalmetix.school.student.overlay.ClientViewerPanel;
import com.zalmetix.school.student.overlay.Notifications;
import com.zalmetix.school.student.service.NativeService;
import com.zalmetix.school.student.ui.ChatFragment;
import com.zalmetix.school.student.ui.ConnectedFragment;
import com.zalmetix.school.student.ui.NativeServiceFragment;
import com.zalmetix.school.student.ui.RegistrationFragment;
import com.zalmetix.school.student.ui.SurveyFragment;
import com.zalmetix.school.student.ui.SurveyResultsFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlSession extends Session
{
	private static final String                    TAG                  = "ControlSession";
	/**
	 * Static cache from core token to session. addSessionToCache fills it from the constructor,
	 * getSession reads it, and only clearSessionCache empties it; destroy() leaves the entry in
	 * place.
	 */
	private static SparseArray<ControlSession> sSessions            = new SparseArray<>();

	/**
	 * A synchronized list, but onNotificationConnectionLost iterates over a copy, so a listener
	 * may remove itself from inside onDisconnect.
	 */
	private   List<ConnectionStateListenable> mConnectionStateListeners     = Collections.synchronizedList(new ArrayList<ConnectionStateListenable>());

	/**
	 * Set true at the end of the constructor. destroy() clears it before calling closeSession, so
	 * a second destroy() does not close the session again.
	 */
	private   boolean                      mSessionAlive                    = false;
	/**
	 * Set true after sendHelpRequest reaches invokeAction, and false after cancelHelpRequest does;
	 * the core's CN_ACTION kClearHelpRequest also triggers the cancel.
	 */
	private   boolean                      mHelpRequestSent                 = false;
	/**
	 * Single-slot listeners: each setter replaces the previous one. These receive onClose when the
	 * core cancels a survey or register.
	 */
	private   SurveyListenable             mSurveyQuestionListener;
	private   SurveyListenable             mRegisterListener;
	private   List<HelpRequestListenable>  mHelpRequestListeners            = Collections.synchronizedList(new ArrayList<HelpRequestListenable>());
	/**
	 * Told onUpdated when results change and onClose when the core hides them.
	 */
	private   SurveyListenable             mSurveyResultsListener;
	private   QandASession                 mQandASession;
	/**
	 * True only while a team chooser was requested with at least two team names; read by
	 * isGroupRequestVisible.
	 */
	private   boolean                      mGroupRequestVisible             = false;
	private   GroupRequestListenable       mGroupRequestListener;
	private   Register                     mRegister;
	private   SurveyResults                mSurveyResults;
	/**
	 * The last "?" toast from a random pick. It is shared between the background thread and the
	 * main-looper runnables, and cancelled before a new one is shown.
	 */
	private   Toast                        mToast;

	private   Survey                    mSurvey;


	/**
	 * Callback handed to acceptSession. Types with no branch are only logged, and CN_ACTION is
	 * acted on only when its status is kClearHelpRequest.
	 */
	private Notifiable mNotifiable = new Notifiable()
	{
		@Override public void onNotification(int notificationType, int targetSessionToken, int extra, int status)
		{
			// Logging runs before dispatch, so every notification is logged even when no branch
			// handles it.
			logControlSessionNotification(notificationType, targetSessionToken, extra, status);
			if(notificationType == DecaturConstants.CN_SHOWSTART)
			{
				onNotificationShowStart();
			}
			else if(notificationType == DecaturConstants.CN_SHOWEND)
			{
				onNotificationShowEnd();
			}
			else if(notificationType == DecaturConstants.CN_SESSIONSTATUSCHANGED)
			{
				// The per-token Session listeners (chat and viewer screens) hear it too.
				ControlSession.this.onNotification(notificationType, targetSessionToken, extra, status);
				// Runs after the base Session has heard the status, so per-token listeners see the
				// change before this session tears down or installs state.
				onNotificationStatusChanged(status);
			}
			else if(notificationType == DecaturConstants.CN_PENDINGCHAT)
			{
				onNotificationStartChat(status);
			}
			else if(notificationType == DecaturConstants.CN_SURVEY)
			{
				onNotificationSurveyOrRegister(status, extra);
			}
			else if(notificationType == DecaturConstants.CN_SURVEYCANCELLED)
			{
				onNotificationSurveyCancelled(extra, status);
			}
			else if(notificationType == DecaturConstants.CN_SURVEYRESULTUPDATED)
			{
				onNotificationSurveyResultsUpdated(extra);
			}
			else if(notificationType == DecaturConstants.CN_SHOWSURVEYRESULT)
			{
				onNotificationResults(extra);
			}
			else if(notificationType == DecaturConstants.CN_HIDESURVEYRESULT)
			{
				onNotificationHideSurveyResults();
			}
			else if(notificationType == DecaturConstants.CN_SETTINGSUPDATED)
			{
				onNotificationSettingsUpdated();
			}
			else if(notificationType == DecaturConstants.CN_ACTION && status == DecaturConstants.kClearHelpRequest)
			{
				cancelHelpRequest();
			}
			else if(notificationType == DecaturConstants.CN_LOCKKEYBOARD || notificationType == DecaturConstants.CN_LOCKMOUSE)
			{
				// Keyboard and mouse locks share one overlay. Any nonzero status locks, and zero
				// for either type stops the overlay.
				onNotificationLockKeyboardAndMouse(status != 0);
			}
			else if(notificationType == DecaturConstants.CN_BLANKSCREEN)
			{
				// Only status 1 blanks the screen; any other value stops the overlay.
				onNotificationBlankScreen(status == 1);
			}
			else if(notificationType == DecaturConstants.CN_QANDA_START)
			{
				onNotificationQuestionAndAnswerStart();
			}
			else if (notificationType == DecaturConstants.CN_SELECT_GROUP_REQUEST)
			{
				onNotificationGroupRequest();
			}
			else if(notificationType == DecaturConstants.CN_RANDOM_CANDIDATE)
			{
				onNotificationRandomCandidate(status);
			}
			else if(notificationType == DecaturConstants.CN_STARTSCREENCAPTURE)
			{
				// The share path and interval come from this session's tags, with defaults of ""
				// and 0 when they are absent.
				NativeService.getInstance().getStudentControl().startScreenShare(NativeService.getInstance(),
						getCoreMod().getTaggedString(mToken, DecaturConstants.tagPath, ""), getCoreMod().getTaggedInt(mToken, DecaturConstants.tagInterval, 0));
			}
			else if(notificationType == DecaturConstants.CN_STOPSCREENCAPTURE)
			{
				NativeService.getInstance().getStudentControl().stopScreenShare();
			}
		}
	};

	/****************************************** CONSTRUCTORS ***************************************/

	public ControlSession(Tutor objTutor) throws CoreMissingException, SessionException
	{
		super(objTutor);
		try
		{
			// The accept request names the tutor's token under "Node".
			JSONObject json = new JSONObject();
			json.put("Node", objTutor.getToken());
			this.mToken = getCoreMod().acceptSession(getUserId(), 1, json.toString(), mNotifiable);
			// -1 is the core's refusal. The exception is thrown before caching, so a refused
			// session never appears in sSessions.
			if(mToken == -1)
			{
				throw new SessionException();
			}
			addSessionToCache();
		}
		catch(JSONException e)
		{
			// A JSONException is only logged; the session is then not cached, but construction
			// still completes.
			Log.e(TAG, "Exception creating session");
		}

		mSessionAlive = true;
	}

	/******************************************** METHODS ******************************************/

	/**
	 * Add this session to a local cache for retrieval by unique token.
	 */
	private void addSessionToCache()
	{
		// A put with a token that is already present replaces the earlier session.
		sSessions.put(mToken, this);
	}

	public void addConnectionStateListener(ConnectionStateListenable objListener)
	{
		mConnectionStateListeners.add(objListener);
	}

	public void addHelpRequestListener(HelpRequestListenable listener)
	{
		mHelpRequestListeners.add(listener);
	}

	/**
	 * Sends a kClearHelpRequest action for this session, then clears the flag and informs every
	 * help listener. If the core is missing, the flag and the listeners are left unchanged.
	 */
	public void cancelHelpRequest()
	{
		if(mToken == -1)
		{
			return;
		}

		try
		{
			JSONObject json = new JSONObject();
			json.put("Action", DecaturConstants.kClearHelpRequest);
			getCoreMod().invokeAction(mToken, json.toString());

			mHelpRequestSent = false;

			// Iterates over a copy, so listeners may add or remove themselves during the callback.
			for(HelpRequestListenable listener : new ArrayList<HelpRequestListenable>(mHelpRequestListeners))
			{
				listener.onHelpRequestChange(mHelpRequestSent);
			}
		}
		catch(CoreMissingException e)
		{
			Log.e(TAG, "Exception sending help request - Core Missing");
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Clears the Core View for whatever reason.
	 */
	public void clearCoreView()
	{
		// The show interface is static and shared, so this clears whatever show view is currently
		// installed, not one owned by this object.
		if(getShowInterfaceInstance() != null)
		{
			getShowInterfaceInstance().clearCoreView();
		}
	}

	public void clearQandASession()
	{
		if(mQandASession != null)
		{
			mQandASession.destroy();
			mQandASession = null;
		}
	}

	public void clearRegister()
	{
		if(mRegister != null)
		{
			mRegister.destroy();
			mRegister = null;
		}
	}

	public void clearSurvey()
	{
		if(mSurvey != null)
		{
			mSurvey.destroy();
			mSurvey = null;
		}
	}

	public void clearSurveyResults()
	{
		if(mSurveyResults != null)
		{
			mSurveyResults.destroy();
			mSurveyResults = null;
		}
	}

	/**
	 * Clear all objects and dereference them. This will allow them to be
	 * garbage collected.
	 */
	@Override public void destroy()
	{
		// Tears down the view and the sub-objects first, while the session token is still open,
		// and closes the session last.
		clearCoreView();
		clearSurvey();
		clearRegister();
		clearSurveyResults();
		clearQandASession();
		if(mSessionAlive)
		{
			try
			{
				// Cleared before closeSession, so a session whose close throws is still never
				// closed a second time.
				mSessionAlive = false;
				closeSession();
			}
			catch(Exception e)
			{
				Log.e(e);
			}
		}
	}

	/**
	 * Returns the currently active CoreView for this session or NULL.
	 * @return CoreView or NULL
	 */
	public CoreView getCoreView()
	{
		// Null when no show is running, meaning no BasicShowInterface is installed.
		if(getShowInterfaceInstance() == null)
		{
			return null;
		}
		return getShowInterfaceInstance().getCoreView();
	}

	public QandASession getQuestionAndAnswer()
	{
		return mQandASession;
	}

	public Register getRegister()
	{
		return mRegister;
	}

	/**
	 * Returns the underlying {@link Survey} object that belongs to this session or NULL.
	 *
	 * @return {@link Survey}
	 */
	public Survey getSurvey()
	{
		return mSurvey;
	}

	public SurveyResults getSurveyResults()
	{
		return mSurveyResults;
	}

	public String[] getTeams()
	{
		// The groups tag holds comma-separated names: "Red,Blue" gives ["Red","Blue"], and "Red,"
		// gives ["Red"] because split drops trailing empties. Null or "" gives an empty array.
		String prop = getCoreMod().getTaggedString(mToken, DecaturConstants.tagGroups, "");
		if(prop != null && !prop.equals(""))
		{
			return prop.split(",");
		}
		return new String[]{};
	}

	public boolean isGroupRequestVisible()
	{
		return mGroupRequestVisible;
	}

	/**
	 * Gets whether a help request has been sent.
	 *
	 * @return TRUE if help request has been sent
	 */
	public boolean isRequestingHelp()
	{
		return mHelpRequestSent;
	}

	private void logControlSessionNotification(int notificationType, int targetSessionToken, int extra, int status)
	{
		// Logging only. For status changes, just the five listed statuses are logged. Types
		// without a branch here, such as CN_BLANKSCREEN or CN_RANDOM_CANDIDATE, go to the generic
		// Log.logNotification.
		if(notificationType == DecaturConstants.CN_SHOWSTART) Log.d(TAG, "CN_SHOWSTART");
		else if(notificationType == DecaturConstants.CN_SHOWEND) Log.d(TAG, "CN_SHOWEND");
		else if(notificationType == DecaturConstants.CN_PENDINGCHAT) Log.d(TAG, "CN_PENDINGCHAT");
		else if(notificationType == DecaturConstants.CN_SURVEY) Log.d(TAG, "CN_SURVEY");
		else if(notificationType == DecaturConstants.CN_SURVEYCANCELLED) Log.d(TAG, "CN_SURVEYCANCELLED");
		else if(notificationType == DecaturConstants.CN_SURVEYRESULTUPDATED) Log.d(TAG, "CN_SURVEYRESULTUPDATED");
		else if(notificationType == DecaturConstants.CN_SHOWSURVEYRESULT) Log.d(TAG, "CN_SHOWSURVEYRESULT");
		else if(notificationType == DecaturConstants.CN_HIDESURVEYRESULT) Log.d(TAG, "CN_HIDESURVEYRESULT");
		else if(notificationType == DecaturConstants.CN_SETTINGSUPDATED) Log.d(TAG, "CN_SETTINGSUPDATED");
		else if(notificationType == DecaturConstants.CN_SELECT_GROUP_REQUEST) Log.d(TAG, "CN_SELECT_GROUP_REQUEST");
		else if(notificationType == DecaturConstants.CN_ACTION) Log.d(TAG, "CN_ACTION");
		else if(notificationType == DecaturConstants.CN_LOCKKEYBOARD || notificationType == DecaturConstants.CN_LOCKMOUSE)
		{
			Log.d("StudentControl", "CN_LOCKKEYBOARD||CN_LOCKMOUSE");
		}
		else if(notificationType == DecaturConstants.CN_SESSIONSTATUSCHANGED)
		{
			if(status == DecaturConstants.kSessionAborted) Log.d(TAG, "kSessionAborted");
			if(status == DecaturConstants.kSessionDisconnected) Log.d(TAG, "kSessionDisconnected");
			if(status == DecaturConstants.kSessionRejected) Log.d(TAG, "kSessionRejected");
			if(status == DecaturConstants.kSessionReconnecting) Log.d(TAG, "kSessionReconnecting");
			if(status == DecaturConstants.kSessionConnected) Log.d(TAG, "kSessionConnected");
		}
		else
		{
			Log.logNotification("StudentControl", notificationType, targetSessionToken, extra, status);
		}
	}

	private void onNotificationBlankScreen(boolean isBlank)
	{

		// Blanking uses startOverlayWithPermission, while locking uses
		// showOverlayWithPermission(false); both are undone by stopOverlay.
		if(isBlank)
		{
			NativeService.getInstance().startOverlayWithPermission();
		}
		else
		{
			NativeService.getInstance().stopOverlay();
		}
	}

	private void onNotificationConnectionLost()
	{
		// Ends any running show first, then fires onDisconnect on a copy of the listeners. Each
		// call has its own try, so one failing listener does not stop the rest; notifications are
		// refreshed last.
		onNotificationShowEnd();
      for(ConnectionStateListenable l : new ArrayList<ConnectionStateListenable>(mConnectionStateListeners))
      {
			try
			{
				l.onDisconnect(this);
			}
			catch(Exception e)
			{
				Log.e(TAG, "Exception while firing disconnect listener", e);
			}
      }

      Notifications.refreshNotifications(NativeService.getInstance());
	}

	private void onNotificationGroupRequest()
	{
		try
		{
			String topicTeamsList = getCoreMod().getTaggedString(mToken, DecaturConstants.tagGroups, "");
			// The chooser needs at least two names. "Red" has no comma and "," splits to length 0,
			// so both cancel; "Red,Blue" shows it. A missing service also cancels.
			if(topicTeamsList == null ||!topicTeamsList.contains(",") || topicTeamsList.split(",").length <= 1 || NativeService.getInstance() == null)
			{
				mGroupRequestVisible = false;
				if(mGroupRequestListener != null)
				{
					mGroupRequestListener.onRequestCancelled();
				}
				return;
			}
			mGroupRequestVisible = true;
			Bundle bundle = new Bundle();
			// The target names the ConnectedFragment and TeamChooserFragment classes joined by
			// "|", with an empty bundle.
			OrderedBroadcastFragment.sendRedirect(NativeService.getInstance(),
					"", ConnectedFragment.class.getCanonicalName() + "|" + TeamChooserFragment.class.getCanonicalName(),
					false, bundle);
		}
		catch(CoreMissingException e)
		{
			Log.e(e);
		}
	}

	private void onNotificationHideSurveyResults()
	{
		// Drops the reference without calling destroy() on it, then closes the listener's view.
		mSurveyResults = null;
		if(mSurveyResultsListener != null)
		{
			mSurveyResultsListener.onClose();
		}
		Notifications.refreshNotifications(NativeService.getInstance());
	}

	private void onNotificationLockKeyboardAndMouse(boolean isLocked)
	{
		if(isLocked)
		{
			NativeService.getInstance().showOverlayWithPermission(false);
		}
		else
		{
			NativeService.getInstance().stopOverlay();
		}
	}

	/**
	 * A choice of 1 means this student was picked: an optional sound plays and a long toast
	 * appears. Any other value plays a different sound and flashes a large "?" for about 100 ms.
	 * In both cases sound only plays when tagSound is nonzero, and sound failures are caught so
	 * the visual still shows.
	 */
	private void onNotificationRandomCandidate(int choice)
	{
		if(NativeService.getInstance() == null)
		{
			return;
		}

		if(choice == 1)
		{
			try
			{
				final boolean bPlaySound = getCoreMod().getTaggedInt(mToken, DecaturConstants.tagSound, 0) != 0;
				if(bPlaySound)
				{
					playSound(R.raw.studentpicked);
				}
			}
			catch(Exception e)
			{
				Log.e(e);
			}

			ToastUtil.showToast(NativeService.getInstance(), R.string.youHaveBeenRandomlySelected, Toast.LENGTH_LONG);
		}
		else
		{
			try
			{
				final boolean bPlaySound = getCoreMod().getTaggedInt(mToken, DecaturConstants.tagSound, 0) != 0;
				if(bPlaySound)
				{
					playSound(R.raw.studentselected);
				}
			}
			catch(Exception e)
			{
				Log.e(e);
			}
			// The TextView is built here on the notifying thread, using the service as its
			// context, and is later handed to the toast on the main looper.
			TextView dynamicText = new TextView(NativeService.getInstance());
			dynamicText.setText("?");
			dynamicText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dynamicText.setTextSize(200f);
			dynamicText.setTextColor(NativeService.getInstance().getResources().getColor(R.color.LightDarkGrey));

			// Runs off the calling thread so the 100 ms sleep does not block it. The toast itself
			// is built, shown and cancelled on the main looper, in that order.
			Thread newThread = new Thread()
			{
				public void run()
				{
					if(mToast != null)
					{
						mToast.cancel();
					}
					Handler uiHandler = new Handler(Looper.getMainLooper());

					uiHandler.post(new Runnable()
					{
						public void run()
						{
							// Built on the main looper. The toast is stored in mToast so the
							// second runnable and the next pick can cancel it.
							mToast = new Toast(NativeService.getInstance().getApplicationContext());
							mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							mToast.setDuration(Toast.LENGTH_SHORT);
							mToast.setView(dynamicText);
							mToast.show();
						}
					});
					try
					{
						Thread.sleep(100);
					}
					catch(InterruptedException e)
					{
						Log.e(e);
					}
					// Both runnables go to the same main-looper Handler and run in posting order,
					// so this cancel runs after the show; it cancels whatever toast mToast holds
					// at that moment.
					uiHandler.post(new Runnable()
					{
						public void run()
						{
							mToast.cancel();
						}
					});
				}
			};
			newThread.start();
		}
	}

	/**
	 * Public, and each call overwrites mQandASession without calling destroy() on the previous
	 * one.
	 */
	public void onNotificationQuestionAndAnswerStart()
	{
		try
		{
			mQandASession = new QandASession(this);
		}
		catch(CoreMissingException e)
		{
			Log.e(e);
		}
	}

	private void onNotificationRegister(int registerToken)
	{
		try
		{
			mRegister = new Register(this, registerToken);

			// When the register only needs the logged-in name, all six answers are submitted as
			// null at once and no screen is shown; otherwise the registration screen opens with
			// the register token.
			if(mRegister.isJustGetLoggedInName())
			{
				mRegister.setAnswers(null, null, null, null, null, null);
			}
			else
			{
				NativeServiceFragment.sendRedirect(NativeService.getInstance(),
						"", RegistrationFragment.class.getCanonicalName(), false,
						ClientViewerPanel.createTokenBundle(registerToken), new DefaultBroadcastReceiver());
			}
		}
		catch(CoreMissingException e)
		{
			Log.e(TAG, "Exception starting Registration", e);
		}
	}

	private void onNotificationResults(int surveyResultToken)
	{
		try
		{
			// The results object is created before the redirect, so the fragment can read it
			// through getSurveyResults.
			mSurveyResults = new SurveyResults(this, surveyResultToken);
			NativeServiceFragment.sendRedirect(NativeService.getInstance(),
					"", SurveyResultsFragment.class.getCanonicalName(), false,
					ClientViewerPanel.createTokenBundle(surveyResultToken), new DefaultBroadcastReceiver());
		}
		catch(CoreMissingException e)
		{
			Log.e(TAG, "Exception showing Survey Results", e);
		}
	}

	protected void onNotificationShowEnd()
	{

		// Synchronized on this session, so stopping the overlay and finishing the viewer activity
		// do not interleave with another call on the same session. The static instance is nulled
		// so it is finished only once.
		synchronized(this)
		{
			NativeService.getInstance().stopOverlay();
			if(BasicSurfaceViewActivity.instance != null)
			{
				BasicSurfaceViewActivity.instance.finish();
				BasicSurfaceViewActivity.instance = null;
			}
		}
	}

	private void onNotificationSettingsUpdated()
	{
		// A settings change is treated as a lost connection first, so disconnect listeners run
		// before the restart.
		onNotificationConnectionLost();

		try
		{
			//Update the auto start flag in the shared prefs.
			StudentConfiguration config = new StudentConfiguration(NativeService.getInstance(), true);
			// The auto-start preference is written from freshly loaded configuration before the
			// stop is requested.
			StudentConfiguration.setAutoStartSharedPrefs(NativeService.getInstance(), config.getAutoStart());
		}
		catch(CoreMissingException e)
		{
			Log.e(e);
		}

		NativeService.getInstance().showToastResource(R.string.settingsHaveBeenUpdatedTheAppWillNowRestart);
		// The redirect to SplashActivity is sent only after the service reports that it has
		// stopped.
		NativeService.requestStop(new NativeWrappingService.StopListener()
		{
			@Override
			public void onStopped()
			{
				NativeServiceFragment.sendRedirect(NativeService.getInstance(),
						SplashActivity.class.getCanonicalName(), "", true,
						new Bundle(), new DefaultBroadcastReceiver());
			}
		});
	}

	public void onNotificationShowStart()
	{

		// A show interface still installed from an earlier show blocks a new one; this
		// notification is then logged and dropped.
		if(BasicSurfaceViewActivity.listener != null)
		{
			Log.e(TAG, "Interface not cleared, not starting Show");
			return;
		}

		// Installed in the static slot before startShow, so getShowInterfaceInstance and
		// getCoreView see it while the show starts.
		BasicSurfaceViewActivity.listener = new BasicShowInterface();
		((BasicShowInterface) BasicSurfaceViewActivity.listener).startShow(mToken);
	}

	private void onNotificationStartChat(int chatToken)
	{
		if(NativeService.getInstance() == null)
		{
			return;
		}

		// Chats are keyed by this session's token, so there is at most one chat per session: a
		// second pending-chat notification is ignored while a chat exists.
		int sessionToken = mToken;
		Chat objChat = ChatContainer.getChatForSession(sessionToken);
		if(objChat != null)
		{
			return;
		}

		Chat chat;
		try
		{
			chat = ChatContainer.createChat(this, sessionToken, chatToken);

			// The first chat element records the start time, formatted as weekday, day, month,
			// year and 24-hour time.
			String message = String.format(NativeService.getInstance().getResources().getString(R.string.chatStartedAtS), new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss").format(new Date()));
			chat.addChatElement(ChatElement.getChatStartedAtElement(message));
		}
		catch(CoreMissingException e)
		{
			// When creation fails, the method returns before adding the listener or redirecting.
			Log.e(TAG, "Exception creating chat", e.getStackTrace());
			return;
		}

		// Each new element refreshes the chat notification and tells the service; a disconnect
		// refreshes notifications and toasts that the tutor left.
		chat.addListener(new Chat.ChatListenable()
		{
			@Override public void addChatElement(Chat objChat, ChatElement objChatElement)
			{
				Notifications.updateChatNotification(NativeService.getInstance(), NativeService.getControlSession());
				NativeService.getInstance().onChatElementAdded();
			}

			@Override public void onDisconnected(Chat objChat)
			{
				Notifications.refreshNotifications(NativeService.getInstance());
				NativeService.getInstance().showToastResource(R.string.tutorHasLeftChat);
			}
		});

		// The fragment bundle carries the chat's own token, taken from getToken().
		NativeServiceFragment.sendRedirect(NativeService.getInstance(),
				"", ChatFragment.class.getCanonicalName(), false,
				ClientViewerPanel.createTokenBundle(chat.getToken()), new DefaultBroadcastReceiver());
	}

	private void onNotificationStatusChanged(int sessionStatus)
	{
		// Reconnecting keeps this session object but treats the link as lost. The service moves to
		// a pending session, listeners hear onDisconnect, the chat is disconnected, and survey,
		// register, results and Q&A objects are destroyed.
		if(sessionStatus == DecaturConstants.kSessionReconnecting)
		{
			final String lastKnownNameFormat = NativeService.getInstance().getResources().getString(R.string.reconnectingToS);
			// When no name is known, the raw format string is shown without formatting.
			String displayString = Tutor.lastKnownName != null ? String.format(lastKnownNameFormat, Tutor.lastKnownName) : lastKnownNameFormat;
			ToastUtil.showToast(NativeService.getInstance(), displayString, Toast.LENGTH_LONG);

			NativeService.getInstance().moveToPendingSession();
			onNotificationConnectionLost();

			Chat chat = ChatContainer.getChatForSession(mToken);
			if (chat != null)
			{
				try
				{
					chat.disconnect();
				}
				catch (CoreMissingException e)
				{
					Log.e(e);
				}
			}

			clearSurvey();
			clearRegister();
			clearSurveyResults();
			clearQandASession();
		}
		else if(sessionStatus == DecaturConstants.kSessionDisconnected ||
				  sessionStatus == DecaturConstants.kSessionAborted ||
				  sessionStatus == DecaturConstants.kSessionRejected)
		{
			// Disconnected, aborted and rejected are terminal. The service is asked to destroy its
			// control session before the listeners and the chat are told.
			NativeService.getInstance().destroyControlSession();
			onNotificationConnectionLost();
			NativeService.getInstance().showToastResource(R.string.disconnectedFromTutor);

			Chat chat = ChatContainer.getChatForSession(mToken);
			if(chat != null)
			{
				try
				{
					chat.disconnect();
				}
				catch(CoreMissingException e)
				{
					Log.e(e);
				}
			}
		}
		else if(sessionStatus == DecaturConstants.kSessionConnected)
		{
			// On connect this session becomes the service's control session. The toast is shown
			// only after the ConnectedFragment redirect, through the trailing Runnable.
			if(NativeService.getInstance() != null)
			{
				NativeService.getInstance().setControlSession(this);

				NativeServiceFragment.sendRedirect(NativeService.getInstance(),
						"", ConnectedFragment.class.getCanonicalName(), false,
						new Bundle(), new DefaultBroadcastReceiver(), new Runnable()
						{
							@Override
							public void run()
							{
								// Auto sign-in gets the custom layout toast plus a notification
								// refresh; other connections get a plain long toast with the
								// tutor's name.
								if(NativeService.isAutoStart() && NativeService.getAutoSignInConfig() != null) //Show a special toast to indicate successful registration after auto sign in.
								{
									showConnectedToast(NativeService.getInstance());
									Notifications.refreshNotifications(NativeService.getInstance());
								}
								else
								{
									final String connectedString = String.format(NativeService.getInstance().getResources().getString(R.string.connectedToS), NativeService.getInstance().getTutor().getName());

									ToastUtil.showToast(NativeService.getInstance(), connectedString, Toast.LENGTH_LONG);
								}
							}
						});
			}
			else
			{
				Log.e(TAG, "Connected with no Service");
			}
		}
	}

	private void onNotificationSurvey(int surveyToken)
	{
		try
		{
			mSurvey = new Survey(this, surveyToken);
			NativeServiceFragment.sendRedirect(NativeService.getInstance(),
					"", SurveyFragment.class.getCanonicalName(), false,
					ClientViewerPanel.createTokenBundle(surveyToken), new DefaultBroadcastReceiver());
		}
		catch(CoreMissingException e)
		{
			e.printStackTrace();
		}
	}

	// 0 = survey questions, 1 = register
	private void onNotificationSurveyOrRegister(int registerOrSurvey, int token)
	{
		// Status values matching neither constant are ignored.
		if (registerOrSurvey == DecaturConstants.kStudentSurvey)
		{
			onNotificationSurvey(token);
		}
		else if (registerOrSurvey == DecaturConstants.kStudentRegister)
		{
			onNotificationRegister(token);
		}
	}

	/**
	 * Notifications are refreshed first. The stored object is dropped only when its token equals
	 * extra: with mSurvey at token 7, a cancel for 5 keeps it. The listener still gets onClose
	 * either way.
	 */
	private void onNotificationSurveyCancelled(int extra, int status)
	{
		Notifications.refreshNotifications(NativeService.getInstance());
		if (status == DecaturConstants.kStudentSurvey)
		{
			if (mSurvey != null && mSurvey.getToken() == extra)
			{
				mSurvey = null;
			}
			if (mSurveyQuestionListener != null)
			{
				mSurveyQuestionListener.onClose();
			}
		}
		else if (status == DecaturConstants.kStudentRegister)
		{
			if (mRegister != null && mRegister.getToken() == extra)
			{
				mRegister = null;
			}
			if (mRegisterListener != null)
			{
				mRegisterListener.onClose();
			}
		}
	}

	private void onNotificationSurveyResultsUpdated(int surveyResultToken)
	{
		try
		{
			// Each update replaces mSurveyResults with a new object built for the given token, and
			// the previous one is not destroyed.
			mSurveyResults = new SurveyResults(this, surveyResultToken);
			if(mSurveyResultsListener != null)
			{
				mSurveyResultsListener.onUpdated(surveyResultToken);
			}
		}
		catch(CoreMissingException e)
		{
			Log.e(TAG, "Exception Updating Survey Results", e);
		}
	}
	/**
	 * Once the audio has completed, we need to release the MediaPlayer resources.
	 */
	private void playSound(final int resID)
	{
		try
		{
			// MediaPlayer.create returns null on failure, which is logged and skipped.
			final MediaPlayer player = MediaPlayer.create(NativeService.getInstance(), resID);
			if(player == null)
			{
				Log.e(TAG, "Creating media player failed");
				return;
			}

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// Release happens only on completion; if start throws, the exception is just
					// logged.
					player.reset();
					player.release();
				}
			});
			player.start();
		}
		catch (Exception e)
		{
			Log.e(e);
		}
   }

	/**
	 * Display the "Connected to..." toast using a custom layout.
	 */
	private void showConnectedToast(final Context context)
	{
		try
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated with no parent. The texts are filled on the calling thread, while the Toast
			// itself is created and shown on the main looper.
			final View customToastroot = inflater.inflate(R.layout.toast_simple, null);

			TextView title = (TextView) customToastroot.findViewById(R.id.title);
			TextView text = (TextView) customToastroot.findViewById(R.id.text);
			final String connectedString = String.format(NativeService.getInstance().getResources().getString(R.string.connectedToS), NativeService.getInstance().getTutor().getName());
			title.setText(context.getResources().getString(R.string.longProductName));
			text.setText(connectedString);

			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.post(new Runnable()
			{
				public void run()
				{
					final Toast customToast = new Toast(context.getApplicationContext());
					customToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					customToast.setDuration(Toast.LENGTH_LONG);
					customToast.setView(customToastroot);
					customToast.show();
				}
			});
		}
		catch (Exception e)
		{
			Log.e(e);
		}
	}

	public void removeConnectionStateListener(ConnectionStateListenable objListener)
	{
		mConnectionStateListeners.remove(objListener);
	}

	public void removeHelpRequestListener(HelpRequestListenable listener)
	{
		mHelpRequestListeners.remove(listener);
	}

	public void requestStartChat()
	{
		//Tell the tutor to start a chat...
		getCoreMod().requestToChat(mToken);
	}

	public void sendHelpRequest()
	{
		try
		{
			if(mToken == -1)
			{
				return;
			}

			// The action carries the student's room under "Name" and the localized help text under
			// "Message".
			JSONObject json = new JSONObject();
			json.put("Action", DecaturConstants.kHelpRequest);

			json.put("Name", NativeService.getInstance().getStudent().getRoom());

			json.put("Message", NativeService.getInstance().getString(R.string.helpRequest));

			getCoreMod().invokeAction(mToken, json.toString());

			mHelpRequestSent = true;

			// Listeners are notified only after invokeAction returns without throwing.
			for(HelpRequestListenable listener : mHelpRequestListeners)
			{
				listener.onHelpRequestChange(mHelpRequestSent);
			}
		}
		catch(CoreMissingException e)
		{
			Log.e(TAG, "Exception sending help request - Core Missing");
		}
		catch(JSONException e)
		{
			Log.e(TAG, "Exception creating json");
		}
	}

	public void setGroup(String name)
	{
		try
		{
			// If building the JSON fails, this initial value is what gets sent.
			String strJSON = "";
			try
			{
				JSONObject json = new JSONObject();
				json.put("GroupName", name);
				strJSON = json.toString();
			}
			catch(JSONException e)
			{
				Log.e(e);
			}

			getCoreMod().sendSelectGroupResponse(mToken, strJSON);
		}
		catch(CoreMissingException e)
		{
			Log.e(e);
		}
	}

	public void setGroupRequestListener(ControlSession.GroupRequestListenable listener)
	{
		mGroupRequestListener = listener;
	}

	public void setRegisterListener(SurveyListenable listener)
	{
		mRegisterListener = listener;
	}

	public void setSurveyQuestionListenable(SurveyListenable listener)
	{
		mSurveyQuestionListener = listener;
	}

	public void setSurveyResultsListenable(SurveyListenable listener)
	{
		mSurveyResultsListener = listener;
	}

	/**
	 * Static: the show interface lives in BasicSurfaceViewActivity.listener and is shared by all
	 * sessions.
	 */
	public static BasicShowInterface getShowInterfaceInstance()
	{
		return (BasicShowInterface) BasicSurfaceViewActivity.listener;
	}

	public static void clearSessionCache()
	{
		// Empties the cache for every token at once.
		sSessions.clear();
	}

	public static ControlSession getSession(int token)
	{
		// SparseArray.get returns null for a token that was never cached.
		return sSessions.get(token);
	}

	/****************************************** INTERFACES *****************************************/

	public interface HelpRequestListenable
	{
		/**
		 * Receives the new flag after each send or cancel of a help request.
		 */
		public void onHelpRequestChange(boolean bHelpRequestSent);
	}

	public interface ConnectionStateListenable
	{
		/**
		 * Fired by onNotificationConnectionLost, on reconnecting, on terminal statuses and on a
		 * settings update.
		 */
		public abstract void onDisconnect(ControlSession controlSession);
		public abstract void onReconnect(ControlSession controlSession);
	}

	public interface GroupRequestListenable
	{
		/**
		 * Called when a group request cannot be shown because fewer than two teams are listed or
		 * the service is missing.
		 */
		public abstract void onRequestCancelled();
	}

	public interface SurveyListenable
	{
		/**
		 * onClose fires on survey or register cancellation and when results are hidden; onUpdated
		 * receives the new results token.
		 */
		public abstract void onClose();
		public abstract void onUpdated(int surveyToken);
	}
}
