/*
 * Runs as the foreground service that creates the core and every model object in initService, then
 * destroys them in cleanupService in largely the opposite order. Static accessors reach those
 * objects through the single running instance. Network and battery broadcasts go to the device
 * status object, and network changes also go to each registered NetworkListener. A tutor session
 * moves between two slots: a tutor added to the tutor list fills the pending slot,
 * setControlSession promotes it to the connected slot, moveToPendingSession moves it back while it
 * reconnects, and destroyControlSession empties both. Overlays are created and hidden only inside
 * work posted to the handler.
 */
package com.zalmetix.school.student.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.CoreMod;
import com.zalmetix.decatur.CoreModImpl;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.Chat;
import com.zalmetix.decatur.object.ChatContainer;
import com.zalmetix.decatur.object.ControlSession;
import com.zalmetix.decatur.object.CoreEncryption;
import com.zalmetix.decatur.object.CoreList;
import com.zalmetix.decatur.object.DeviceStatus;
import com.zalmetix.decatur.object.FileExplorer;
import com.zalmetix.decatur.object.MessageInbox;
import com.zalmetix.decatur.object.ScreenCapture;
import com.zalmetix.decatur.object.SessionException;
import com.zalmetix.decatur.object.Student;
import com.zalmetix.decatur.object.StudentConfiguration;
import com.zalmetix.decatur.object.StudentControl;
import com.zalmetix.decatur.object.StudentInbox;
import com.zalmetix.decatur.object.Tutor;
import com.zalmetix.decatur.object.TutorList;
import com.zalmetix.decatur.object.UrlIntentContainer;
import com.zalmetix.library.common.activity.OverlayPermissionsActivity;
import com.zalmetix.library.common.fragment.OrderedBroadcastFragment;
import com.zalmetix.library.common.service.NativeWrappingService;
import com.zalmetix.library.common.ui.OverlayWindow;
import com.zalmetix.library.common.ui.ToastUtil;
import com.zalmetix.school.student.overlay.BlackScreenView;
import com.zalmetix.school.student.overlay.Notifications;
import com.zalmetix.school.student.overlay.PageLockView;
import com.zalmetix.school.student.receiver.ShutdownReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's service: it owns the core and the model objects the screens use. A tutor found in
 * the tutor list gets a control session, which stays pending until it reports connected.
 */
public class NativeService extends NativeWrappingService implements CoreInterfaceable
{
	private static final String TAG = "NativeService";

	/**
	 * Folders of the core trace and store that feedback attaches.
	 */
	public static String logPath;
	public static String filesPath;

	/**
	 * Static so it can be read without an instance; it turns true only after startForeground in
	 * initService, and cleanupService sets it false before any teardown.
	 */
	private static boolean started = false;

	/**
	 * Null before initService and after cleanupService; getCoreMod and getUserId throw
	 * CoreMissingException while it is null, and isCoreInitialised tests it.
	 */
	private CoreModImpl core;
	private Student student;
	private StudentInbox studentInbox;
	private TutorList tutorList;
	private UrlIntentContainer urlIntentContainer;
	private FileExplorer fileExplorer;
	private DeviceStatus deviceStatus;
	private ScreenCapture screenCapture;
	private StudentControl studentControl;

	/**
	 * The connected session and its tutor; setControlSession sets them, and moveToPendingSession
	 * and destroyControlSession clear them together.
	 */
	private ControlSession controlSession;
	private Tutor tutor;
	/**
	 * A session that exists but has not reported connected yet, or is reconnecting, with its
	 * tutor; only one such pair is held at a time.
	 */
	private ControlSession pendingSession;
	private Tutor pendingTutor;

	private OverlayWindow overlay;
	/**
	 * Set on the caller's thread before the posted overlay work runs; stopOverlay clears it.
	 */
	private boolean screenShareOverlayActive = false;

	/**
	 * A synchronized list whose iteration still needs a manual lock, which networkReceiver takes;
	 * it allows duplicates, so a listener added twice is called twice.
	 */
	private final List<NetworkListener> networkListeners = Collections.synchronizedList(new ArrayList<NetworkListener>());
	private final ShutdownReceiver shutdownReceiver = new ShutdownReceiver();

	/**
	 * Plain holder filled by getAutoSignInConfig.
	 */
	public static class AutoSignIn
	{
		public String studentName;
		public String room;
	}

	public interface NetworkListener
	{
		void onNetworkConnected();

		void onNetworkDisconnected();
	}

	/**
	 * Each tutor that appears gets a control session; it is kept pending until it connects.
	 */
	private CoreList.ListListenable tutorListener = new CoreList.ListListenable()
	{
		@Override
		public void listItemAdded(int list, int index)
		{
			try
			{
				// Both objects are built before either field is assigned, so if ControlSession
				// throws SessionException, the previous pending pair stays as it was.
				Tutor newTutor = new Tutor(NativeService.this, tutorList.getTokenAtIndex(index));
				pendingSession = new ControlSession(newTutor);
				pendingTutor = newTutor;
			}
			catch (SessionException e)
			{
				Log.e(TAG, "Session refused", e);
			}
		}
	};

	private BroadcastReceiver networkReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Reads the current active network instead of the broadcast's extras, so each
			// broadcast reports the state at the moment it is handled.
			NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			boolean connected = info != null && info.isConnected();

			if (connected)
			{
				deviceStatus.adviseNetworkConnected();
			}
			else
			{
				deviceStatus.adviseNetworkDisconnected();
			}

			// Held while iterating so that add or remove calls from other threads wait until every
			// listener has been told.
			synchronized (networkListeners)
			{
				for (NetworkListener listener : networkListeners)
				{
					if (connected)
					{
						listener.onNetworkConnected();
					}
					else
					{
						listener.onNetworkDisconnected();
					}
				}
			}
		}
	};

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The level is scaled to a percentage, multiplying before dividing so integer division
			// does not drop it to zero: level 45 with scale 50 gives 45 * 100 / 50 = 90. A missing
			// scale defaults to 100, so the level is then used as a percentage unchanged. Any
			// non-zero plugged value counts as charging.
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			deviceStatus.adviseBattery(level, intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
		}
	};

	public static NativeService getInstance()
	{
		// Casts the instance held by the base service class to this type.
		return (NativeService) instance;
	}

	public static boolean isStarted()
	{
		return started;
	}

	public static boolean isCoreInitialised()
	{
		// Both checks are needed: the instance exists before initService has created the core and
		// after cleanupService has cleared it.
		return getInstance() != null && getInstance().core != null;
	}

	/**
	 * The connected session; null when there is none or while it reconnects.
	 */
	public static ControlSession getControlSession()
	{
		return getInstance() == null ? null : getInstance().controlSession;
	}

	/**
	 * Set when the configuration signs in to its fixed room by itself; null otherwise or without
	 * a core.
	 */
	public static AutoSignIn getAutoSignInConfig()
	{
		if (!isCoreInitialised())
		{
			return null;
		}

		StudentConfiguration config = StudentConfiguration.getInstance(getInstance());
		// All three must hold: auto sign-in is enabled, the device is in a fixed room, and that
		// room name is not empty.
		if (!config.shouldAutoSignInToFixedRoom() || !config.isInFixedRoom() || config.getRoom().equals(""))
		{
			return null;
		}

		AutoSignIn autoSignIn = new AutoSignIn();
		autoSignIn.room = config.getRoom();
		autoSignIn.studentName = getInstance().getStudent().getName();
		// A student with an empty name signs in under the device name instead.
		if (autoSignIn.studentName.equals(""))
		{
			autoSignIn.studentName = getInstance().getStudent().getDeviceName();
		}
		return autoSignIn;
	}

	/**
	 * The LaunchAtStartup setting.
	 */
	public static boolean isAutoStart()
	{
		return isCoreInitialised() && StudentConfiguration.getInstance(getInstance()).getAutoStart();
	}

	@Override
	public void initService()
	{
		// The paths are set first because Log.init and the core both use them; a failure to start
		// the log is only logged, and startup goes on.
		filesPath = getFilesDir().getAbsolutePath();
		logPath = filesPath + "/logs";
		try
		{
			Log.init(logPath);
		}
		catch (IOException e)
		{
			Log.e(e);
		}

		// Created before the model objects, which are given this service and reach the core
		// through getCoreMod, which would throw while core is null.
		core = new CoreModImpl(filesPath);

		student = new Student(this);
		student.bind();
		studentInbox = new StudentInbox(this, new MessageInbox.MessageInboxListenable()
		{
			@Override
			public void onMessageCountChanged(int unreadCount, int index)
			{
				Notifications.refreshNotifications(NativeService.this);
			}
		});
		tutorList = new TutorList(this);
		tutorList.addListener(tutorListener);
		urlIntentContainer = new UrlIntentContainer(this);
		fileExplorer = FileExplorer.getFileExplorer(this);
		deviceStatus = new DeviceStatus(this, this);
		// Called only to create the shared configuration with this service; cleanupService drops
		// it with resetInstance.
		StudentConfiguration.getInstance(this);
		screenCapture = new ScreenCapture(this, this);
		studentControl = new StudentControl(this, this, screenCapture, new CoreEncryption(this), NativeService.class);

		// Lesson updates reach the student listeners only while this is set.
		OrderedBroadcastFragment.createdListener = new OrderedBroadcastFragment.CreatedListener()
		{
			@Override
			public void onCreated(OrderedBroadcastFragment fragment)
			{
				Log.d(TAG, "onCreated(" + fragment.getClass().getSimpleName() + ")");
			}
		};

		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Only receivers registered at run time get the shutdown broadcast on newer systems.
		registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
		acquireWifiLock();

		// Promotes the service to the foreground with notification id 1 before it is marked
		// started.
		startForeground(1, Notifications.getProductNotification(this).build());
		started = true;
		Notifications.refreshNotifications(this);
	}

	@Override
	public void cleanupService()
	{
		// Cleared first so isStarted reports false for the whole teardown.
		started = false;
		stopOverlay();

		// Receivers are unregistered before the model objects are destroyed, so no later broadcast
		// reaches deviceStatus after its destroy. unregisterReceiver throws on a receiver that is
		// not registered, so this method expects a completed initService.
		unregisterReceiver(shutdownReceiver);
		unregisterReceiver(batteryReceiver);
		unregisterReceiver(networkReceiver);
		OrderedBroadcastFragment.createdListener = null;

		// The chat would otherwise outlive its session in the shared container.
		if (controlSession != null)
		{
			Chat chat = ChatContainer.getChatForSession(controlSession.getToken());
			if (chat != null)
			{
				chat.disconnect();
			}
		}
		// Destroys both the connected and the pending session and clears all four fields; the
		// session cache is cleared afterwards.
		destroyControlSession();
		ControlSession.clearSessionCache();

		studentControl.destroy();
		// The shared configuration holds this service as its core.
		StudentConfiguration.resetInstance();
		deviceStatus.destroy();
		FileExplorer.destroyAll();
		urlIntentContainer.destroy();
		tutorList.destroy();
		studentInbox.destroy();
		student.destroy();

		// Shut down after every model object so their destroy calls can still reach the core.
		core.shutdown();
		core = null;

		Notifications.refreshNotifications(this);
		stopForeground(true);
		try
		{
			Log.stopLog();
		}
		catch (IOException e)
		{
			Log.e(e);
		}
	}

	@Override
	public CoreMod getCoreMod()
	{
		if (core == null)
		{
			throw new CoreMissingException();
		}
		return core;
	}

	@Override
	public int getUserId()
	{
		if (core == null)
		{
			throw new CoreMissingException();
		}
		return core.getUserId();
	}

	public Student getStudent()
	{
		return student;
	}

	public StudentInbox getStudentInbox()
	{
		return studentInbox;
	}

	/**
	 * The tutor of the connected session, or null.
	 */
	public Tutor getTutor()
	{
		return tutor;
	}

	public FileExplorer getFileExplorer()
	{
		return fileExplorer;
	}

	public ScreenCapture getScreenCapture()
	{
		return screenCapture;
	}

	public StudentControl getStudentControl()
	{
		return studentControl;
	}

	/**
	 * True when another app of the family holds the core's transport.
	 */
	public boolean isTransportConnected()
	{
		return core != null && core.isTransportAborted();
	}

	/**
	 * Called by a session once it has connected, including after a reconnect.
	 */
	public void setControlSession(ControlSession session)
	{
		// Only the pending session brings its tutor along: after moveToPendingSession, the same
		// session reconnecting restores its tutor. A session that is not the pending one replaces
		// controlSession but leaves tutor unchanged.
		if (session == pendingSession)
		{
			tutor = pendingTutor;
			pendingSession = null;
			pendingTutor = null;
		}
		controlSession = session;
		Notifications.refreshNotifications(this);
	}

	/**
	 * Keeps the reconnecting session alive, but no longer as the connected one.
	 */
	public void moveToPendingSession()
	{
		// Any earlier pending pair is overwritten without being destroyed here.
		pendingSession = controlSession;
		pendingTutor = tutor;
		controlSession = null;
		tutor = null;
	}

	public void destroyControlSession()
	{
		if (controlSession != null)
		{
			controlSession.destroy();
		}
		if (pendingSession != null)
		{
			pendingSession.destroy();
		}
		controlSession = null;
		tutor = null;
		pendingSession = null;
		pendingTutor = null;
	}

	/**
	 * Blanks the screen.
	 */
	public void startOverlayWithPermission()
	{
		// The text flag is passed as false; the black screen view does not take it.
		requestOverlay(true, false);
	}

	/**
	 * Locks the screen; with screenShare, while the tutor's show is paused, without the lock text.
	 */
	public void showOverlayWithPermission(boolean screenShare)
	{
		// A screen-share lock hides the lock text, and a plain lock shows it.
		screenShareOverlayActive = screenShare;
		requestOverlay(false, !screenShare);
	}

	public boolean isScreenShareOverlayActive()
	{
		return screenShareOverlayActive;
	}

	/**
	 * Can be called from any thread.
	 */
	public void stopOverlay()
	{
		screenShareOverlayActive = false;
		// The flag is cleared at once, but the hide is posted so that it runs on the same handler
		// that created the overlay.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (overlay != null)
				{
					overlay.hide();
					overlay = null;
				}
			}
		});
	}

	/**
	 * Asks for the draw-over-apps permission first when it is missing.
	 */
	private void requestOverlay(final boolean blackScreen, final boolean showText)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// From API 23 drawing over other apps needs a runtime grant; below that, or once
				// it is granted, the overlay is shown straight away.
				if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(NativeService.this))
				{
					// The callback is set before the permission screen starts. On grant, the same
					// overlay request is shown; on denial it is only logged, and no overlay
					// appears.
					OverlayPermissionsActivity.setCallback(new OverlayPermissionsActivity.OverlayPermissionCallback()
					{
						@Override
						public void onGranted()
						{
							showOverlay(blackScreen, showText);
						}

						@Override
						public void onDenied()
						{
							Log.w(TAG, "Overlay permission denied");
						}
					});
					startActivity(OverlayPermissionsActivity.createIntent(NativeService.this));
				}
				else
				{
					showOverlay(blackScreen, showText);
				}
			}
		});
	}

	private void showOverlay(boolean blackScreen, boolean showText)
	{
		// An existing overlay is hidden before it is replaced, so at most one is on screen.
		if (overlay != null)
		{
			overlay.hide();
		}
		overlay = blackScreen ? new BlackScreenView(this) : new PageLockView(this, showText);
		overlay.show();
	}

	public void showToastResource(int resId)
	{
		ToastUtil.showToast(this, resId, Toast.LENGTH_LONG);
	}

	public void onChatElementAdded()
	{
		keepScreenOnBriefly();
	}

	public void addNetworkListener(NetworkListener listener)
	{
		// Backed by the synchronized list, so this works from any thread; remove drops one
		// occurrence of the listener.
		networkListeners.add(listener);
	}

	public void removeNetworkListener(NetworkListener listener)
	{
		networkListeners.remove(listener);
	}
}
