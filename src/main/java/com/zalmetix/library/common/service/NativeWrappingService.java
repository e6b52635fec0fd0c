/*
 * Provides a base for a started service whose subclasses do their work in initService and
 * cleanupService, while static methods let callers start it, wait for it and stop it through
 * listener callbacks. A static instance and a synchronized list of pending start listeners link
 * the static side to the live service. startService queues a listener and starts the service, and
 * onServiceReady sets the instance, runs initService, marks it running and calls the queued
 * listeners. onDestroy clears this state and calls the stored stop listener once. The service can
 * also hold Wi-Fi, partial and screen wake locks, which onDestroy releases.
 */
package com.zalmetix.library.common.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import com.zalmetix.decatur.log.Log;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class NativeWrappingService extends Service {

	/**
	 * Set in onServiceReady and not cleared in onDestroy, so isRunning also checks the running
	 * flag.
	 */
	protected static NativeWrappingService instance = null;

	private static final List<StartListener> pendingStarts = Collections
			.synchronizedList(new ArrayList<NativeWrappingService.StartListener>());
	/**
	 * Holds one listener at a time; a later startService or requestStop replaces it.
	 */
	private static StopListener stopListener = null;

	private IBinder binder = new LocalBinder();
	protected Handler handler;
	private boolean running = false;
	private PowerManager.WakeLock wakeLock;
	private PowerManager.WakeLock brightScreenWakeLock;
	private WifiManager.WifiLock wifiLock;

	private class LocalBinder extends Binder {

	}

	public interface StartListener {
		public void onStarted();
	}

	public interface StopListener {
		public void onStopped();
	}

	/**
	 * Launches the package's launch intent as a new task, finishes the caller if it is an
	 * activity, and then exits the process with status 0.
	 */
	public static void restartApp(final Context context) {
		Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		Runtime.getRuntime().exit(0);
	}

	public static void startService(final Context context, final StartListener startListener, final StopListener stopListener,
			Class<? extends NativeWrappingService> cls) {
		// Locking the same list that onServiceReady locks means a caller either sees the service
		// running or has its listener queued before the queue is drained.
		synchronized (pendingStarts) {
			if (isRunning()) {
				Log.d("NativeWrappingServ", "Service Started - continuing...");
				startListener.onStarted();
				return;
			}

			Log.d("NativeWrappingServ", "Starting Service...");

			pendingStarts.add(startListener);
			NativeWrappingService.stopListener = stopListener;

			Intent intent = new Intent(context, cls);
			context.startService(intent);
		}
	}

	/**
	 * The stop listener calls this method again with the same start listener, so each destroy
	 * triggers a new start. A requestStop with another listener replaces it and ends the cycle.
	 */
	public static void startServiceRestartable(final Context context, final StartListener startListener,
			final Class<? extends NativeWrappingService> cls) {
		StopListener s = new StopListener() {

			@Override
			public void onStopped() {
				Log.d("NativeWrappingServ", "Service stopped - starting again...");
				startServiceRestartable(context, startListener, cls);
			}
		};

		startService(context, startListener, s, cls);
	}

	/**
	 * When the service is not running, the listener is called at once; otherwise it is stored and
	 * called from onDestroy.
	 */
	public static void requestStop(StopListener listener) {
		Log.d("NativeWrappingServ", "Stopping Service...");

		if (isRunning()) {
			stopListener = listener;
			instance.stopSelf();
		} else {
			listener.onStopped();
		}
	}

	public static boolean isRunning() {
		return ((instance != null) && instance.running);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("NativeWrappingServ", "onBind()");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("NativeWrappingServ", "onCreate()");
		onServiceReady();
	}

	protected void onServiceReady() {
		// The handler and instance are set before initService so the subclass can use them there.
		handler = new Handler();
		instance = this;
		initService();

		Log.appInfo(this);

		synchronized (pendingStarts) {
			running = true;
			for (StartListener listener : pendingStarts) {
				listener.onStarted();
			}
			pendingStarts.clear();
		}
	}

	public abstract void initService();

	public abstract void cleanupService();

	@Override
	public void onDestroy() {
		Log.d("NativeWrappingServ", "onDestroy()");
		super.onDestroy();

		cleanupService();
		// An exception from one release is logged, and the releases after it are skipped.
		try {
			releaseWifiLock();
			releaseWakeLock();
			releaseScreenWakeLock();
		} catch (Exception e) {
			Log.e(e);
		}

		// State is reset before the stop listener runs, so a listener that restarts the service
		// sees it as stopped; clearing the listener afterwards makes it fire once.
		running = false;
		pendingStarts.clear();
		if (stopListener != null) {
			stopListener.onStopped();
			stopListener = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("NativeWrappingServ", "onStartCommand()");
		// START_NOT_STICKY keeps the system from recreating the service after killing it.
		return Service.START_NOT_STICKY;
	}

	public void acquireWifiLock() {
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			wifiLock = wifi.createWifiLock("TutorWifiLock");
			wifiLock.acquire();
		}
	}

	public void releaseWifiLock() {
		if (wifiLock != null) {
			wifiLock.release();
			wifiLock = null;
		}
	}

	public void acquireWakeLock() {

		PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
			wakeLock.acquire();
		}
	}

	public void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	public void acquireScreenWakeLock() {

		PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			brightScreenWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
					"MyBrightScreenWakelockTag");
			brightScreenWakeLock.acquire();
		}
	}

	public void releaseScreenWakeLock() {
		if (brightScreenWakeLock != null) {
			brightScreenWakeLock.release();
			brightScreenWakeLock = null;
		}
	}

	public boolean isScreenWakeLockHeld() {
		return (brightScreenWakeLock != null && brightScreenWakeLock.isHeld());
	}

	/**
	 * Acquires only when the screen lock is not already held, and releases it 2000 ms later; each
	 * call posts its own release.
	 */
	public void keepScreenOnBriefly() {
		if (!isScreenWakeLockHeld()) {
			acquireScreenWakeLock();
		}

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				releaseScreenWakeLock();
			}
		}, 2000);
	}

	// Twelve characters taken from the Android ID (or a random value), with the second one forced to '2'.
	protected String getAndroidDeviceId() {
		// When ANDROID_ID is null, a random 64-bit value written in base 12 is used instead.
		String id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		if (id == null) {
			SecureRandom random = new SecureRandom();
			id = new BigInteger(64, random).toString(12);
		}

		// Short ids are right-padded with '0' and then cut to twelve characters, so "abc" becomes
		// "abc000000000" and finally "a2c000000000".
		if (id.length() < 12) {
			String paddedId = String.format("%-12s", id);
			paddedId = paddedId.replace(' ', '0');
			id = paddedId;
		}
		StringBuilder sb = new StringBuilder(id.substring(0, 12));
		sb.setCharAt(1, '2');
		return sb.toString();
	}

	@Override
	public boolean stopService(Intent name) {
		Log.d("NativeWrappingServ", "stopService()");
		return super.stopService(name);
	}

}
