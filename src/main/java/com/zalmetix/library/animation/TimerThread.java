package com.zalmetix.library.animation;

import com.zalmetix.library.animation.callback.AnimationCallback;

/**
 * Moves a value evenly from one number to another over a duration, one step every interval.
 * Interrupting it stops the value where it is; the end callback is called either way.
 */
public class TimerThread extends Thread
{
	private final int from;
	private final int to;
	private final int duration;
	private final int interval;

	private volatile int value;
	private volatile boolean started = false;
	private volatile boolean finished = false;

	private AnimationCallback callback;

	public TimerThread(int from, int to, int duration, int interval)
	{
		this.from = from;
		this.to = to;
		this.duration = duration;
		this.interval = interval;
		this.value = from;
	}

	public void setCallback(AnimationCallback callback)
	{
		this.callback = callback;
	}

	public int getValue()
	{
		return value;
	}

	public boolean isStarted()
	{
		return started;
	}

	public boolean isFinished()
	{
		return finished;
	}

	@Override
	public synchronized void start()
	{
		started = true;
		super.start();
	}

	@Override
	public void run()
	{
		if (callback != null)
			callback.onAnimationStart();

		// A duration of 0 or less goes straight to the end value.
		int steps = (interval > 0) ? duration / interval : 0;

		try
		{
			for (int step = 1; step <= steps; step++)
			{
				Thread.sleep(interval);

				value = from + (int) ((long) (to - from) * step / steps);

				if (callback != null)
					callback.onAnimationUpdate(value, to);
			}

			if (value != to)
			{
				value = to;

				if (callback != null)
					callback.onAnimationUpdate(value, to);
			}
		}
		catch (InterruptedException e)
		{
			// Interrupted: the value stays where it was.
		}

		finished = true;

		if (callback != null)
			callback.onAnimationEnd();
	}
}
