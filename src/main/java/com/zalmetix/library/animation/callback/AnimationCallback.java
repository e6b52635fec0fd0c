package com.zalmetix.library.animation.callback;

/**
 * Callbacks of a TimerThread, called on the timer's own thread. Each does nothing unless
 * overridden.
 */
public abstract class AnimationCallback
{
	public void onAnimationStart()
	{
	}

	public void onAnimationEnd()
	{
	}

	/**
	 * Called on every step with the current value and the value the timer counts to.
	 */
	public void onAnimationUpdate(int current, int max)
	{
	}
}
