package com.zalmetix.library.timer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts milliseconds from a start value up to a limit, telling its listeners on every interval.
 * Time spent paused is not counted. A limit at or below the start finishes at once.
 */
public class CountThread extends Thread
{
	/**
	 * Listener of a CountThread. The calls come on the counting thread; each does nothing unless
	 * overridden.
	 */
	public static abstract class AnimationCallback
	{
		protected final String name;

		public AnimationCallback()
		{
			this(null);
		}

		public AnimationCallback(String name)
		{
			this.name = name;
		}

		public void onStarted()
		{
		}

		public void onFinished()
		{
		}

		public void onTick(int elapsedMillis, int remainingMillis)
		{
		}

		/**
		 * Called when the count is set to its start: as it starts, and when it is cancelled
		 * before it finishes.
		 */
		public void onReset()
		{
		}
	}

	private final int start;
	private final int limit;
	private final int interval;

	private final CopyOnWriteArrayList<AnimationCallback> listeners = new CopyOnWriteArrayList<AnimationCallback>();

	private volatile boolean started = false;
	private volatile boolean finished = false;
	private volatile boolean cancelled = false;

	private volatile int elapsed;
	private long startTime;

	private final Object pauseLock = new Object();
	private long pauseStart = -1;
	private long pausedTime = 0;

	public CountThread(int start, int limit, int interval, String name)
	{
		super(name);
		this.start = start;
		this.limit = limit;
		this.interval = interval;
		this.elapsed = start;
	}

	public void addListener(AnimationCallback listener)
	{
		listeners.add(listener);
	}

	public void removeListener(AnimationCallback listener)
	{
		listeners.remove(listener);
	}

	public boolean isStarted()
	{
		return started;
	}

	public boolean isFinished()
	{
		return finished;
	}

	public int getElapsedTime()
	{
		return elapsed;
	}

	/**
	 * The total time spent paused, including a pause still running.
	 */
	public int getPausedTime()
	{
		synchronized (pauseLock)
		{
			long total = pausedTime;

			if (pauseStart != -1)
				total += System.currentTimeMillis() - pauseStart;

			return (int) total;
		}
	}

	public void pause()
	{
		synchronized (pauseLock)
		{
			if (pauseStart == -1)
				pauseStart = System.currentTimeMillis();
		}
	}

	public void unpause()
	{
		synchronized (pauseLock)
		{
			if (pauseStart != -1)
			{
				pausedTime += System.currentTimeMillis() - pauseStart;
				pauseStart = -1;
			}
		}
	}

	private boolean isPaused()
	{
		synchronized (pauseLock)
		{
			return pauseStart != -1;
		}
	}

	/**
	 * Stops the count without finishing it; the listeners get onReset instead of onFinished.
	 */
	public void cancel()
	{
		cancelled = true;
		interrupt();

		for (AnimationCallback listener : listeners)
			listener.onReset();
	}

	@Override
	public void run()
	{
		startTime = System.currentTimeMillis();
		started = true;

		for (AnimationCallback listener : listeners)
		{
			listener.onReset();
			listener.onStarted();
		}

		try
		{
			while (!cancelled)
			{
				int now = start + (int) (System.currentTimeMillis() - startTime - getPausedTime());

				if (now >= limit)
				{
					elapsed = Math.max(limit, start);
					break;
				}

				elapsed = now;

				if (!isPaused())
				{
					for (AnimationCallback listener : listeners)
						listener.onTick(now, limit - now);
				}

				Thread.sleep(interval);
			}
		}
		catch (InterruptedException e)
		{
			// Only cancel interrupts the count.
		}

		finished = true;

		if (!cancelled)
		{
			for (AnimationCallback listener : listeners)
				listener.onFinished();
		}
	}
}
