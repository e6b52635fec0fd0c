/*
 * Abstract base for activities that show a content fragment and route actions, back presses and
 * activity results to it. onNewIntent stores an "ACTION" extra as a pending action together with
 * the whole extras bundle, and onResume passes it to launchAction once and then clears it. A
 * "BACK" extra goes into the static backAction for a subclass's handleBack to use. Activity
 * results go first to the optional resultHandler and reach the content fragment only when it
 * returns false. onCreate calls onLayoutReady once, after the first global layout pass.
 */
package com.zalmetix.library.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.zalmetix.library.common.fragment.LoggingFragment;

public abstract class BaseActivity extends TrackingActivity
{
	/**
	 * Used by onActivityResult as the fallback receiver of results, with no null check on what it
	 * returns.
	 */
	public abstract LoggingFragment getContentFragment();

	/**
	 * Called from onResume with the action and the full extras bundle taken from the last intent
	 * that carried "ACTION".
	 */
	public abstract void launchAction(String action, Bundle args);

	public abstract void handleBack();

	/**
	 * Created in onCreate, so it is null until super.onCreate has run.
	 */
	protected Handler handler;

	protected void onLayoutReady(Bundle savedInstanceState)
	{

	}

	public ActivityResultHandler resultHandler;

	public interface ActivityResultHandler
	{
		boolean handleActivityResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Static, so a back target set through one activity's intent is seen by every instance; the
	 * empty string means no target.
	 */
	protected static String backAction = "";

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		boolean handled = false;

		if (resultHandler != null)
		{
			handled = resultHandler.handleActivityResult(requestCode, resultCode, data);
		}

		// A null resultHandler, or one returning false, leaves the result to the content fragment.
		if (!handled)
			getContentFragment().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		handler = new Handler();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		findViewById(android.R.id.content).getViewTreeObserver()
		.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			public void onGlobalLayout()
			{
				// Removes itself on the first callback so onLayoutReady runs only once per
				// onCreate.
				findViewById(android.R.id.content).getViewTreeObserver().removeGlobalOnLayoutListener(this);

				runOnUiThread(new Runnable()
				{	
					public void run()
					{
						onLayoutReady(savedInstanceState);
					}
				});
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;

		// The back key is always reported as consumed; whether anything is popped or finished is
		// left to handleBack.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			handleBack();
			handled = true;
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	protected void onNewIntent(Intent intent)
	{
		setIntent(intent);

		if (intent.getExtras() != null)
		{
			if (intent.getExtras().containsKey("ACTION"))
			{
				pendingAction = intent.getExtras().getString("ACTION");
				// The args bundle still holds the "ACTION" and "BACK" keys themselves.
				pendingArgs = intent.getExtras();
			}

			if (intent.getExtras().containsKey("BACK"))
			{
				backAction = intent.getExtras().getString("BACK");
			}
		}
	}

	protected void onResume()
	{
		super.onResume();

		// An empty pendingAction means nothing is waiting; it is reset to "" after launching so a
		// later resume does not run it again.
		if (!pendingAction.equals(""))
		{
			launchAction(pendingAction, pendingArgs);
			pendingArgs = null;
			pendingAction = "";
		}
	}

	public String pendingAction = "";
	public Bundle pendingArgs = null;
}
