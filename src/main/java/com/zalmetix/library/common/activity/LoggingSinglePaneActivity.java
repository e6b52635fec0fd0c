/*
 * Single-pane activity whose intent action names the fragment class to show, optionally followed
 * by "|" and a dialog action. loadFragment puts that fragment in singlePane with the intent extras
 * as its arguments, and once layout finishes onLayoutFinished starts DialogActivity with the
 * dialog action and the same extras. launchAction starts a new LoggingSinglePaneActivity for the
 * action instead of swapping fragments in place, and handleBack consults backAction and then the
 * fragment's onBack before finishing.
 */
package com.zalmetix.library.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zalmetix.library.LibraryResources.IdResources;
import com.zalmetix.library.LibraryResources.LayoutResources;
import com.zalmetix.library.common.fragment.LoggingFragment;
import com.zalmetix.library.common.ui.ActivityUtils;

public class LoggingSinglePaneActivity extends BaseActivity
{
	/**
	 * Read by onCreate's setContentView, so a subclass must have changed it before onCreate runs.
	 */
	protected int layoutResId = LayoutResources.container_singlepane;
	/**
	 * The empty string means no dialog; it is set only by loadFragment.
	 */
	private String dialogAction = "";

	@Override
	public LoggingFragment getContentFragment()
	{
		return (LoggingFragment) getSupportFragmentManager().findFragmentById(IdResources.singlePane);
	}

	@Override
	public void launchAction(String action, Bundle args)
	{
		// The target is always LoggingSinglePaneActivity itself, not the runtime subclass.
		Intent intent = new Intent(this, LoggingSinglePaneActivity.class);
		intent.setAction(action);

		if (args != null)
			intent.putExtras(args);

		startActivity(intent);
	}

	@Override
	public void handleBack()
	{
		if (!backAction.equals(""))
		{
			Intent intent = new Intent(backAction);
			intent.putExtras(getIntent());
			startActivity(intent);

			backAction = "";

			finish();
		}

		LoggingFragment frag = getContentFragment();

		if (frag != null)
		{
			// The activity finishes when the fragment has nothing of its own to go back to, or
			// when there is no fragment.
			if (!frag.onBack())
			{
				finish();
			}
		}
		else
		{
			finish();
		}
	}

	@Override
	protected void onLayoutFinished(Bundle savedInstanceState)
	{
		super.onLayoutFinished(savedInstanceState);

		// On recreation loadFragment is skipped, so dialogAction stays empty and the dialog is not
		// opened again.
		if (dialogAction != null && !dialogAction.equals(""))
		{
			Intent intent = new Intent(this, DialogActivity.class);
			intent.setAction(dialogAction);
			intent.putExtras(getIntent());
			startActivity(intent);
		}
	}

	protected void loadFragment()
	{
		String action = getIntent().getAction();

		if (action.contains("|"))
		{
			// For the action "A|B", dialogAction becomes "B" and the fragment class becomes "A";
			// without "|" the whole action is the class name.
			dialogAction = action.split("\\|")[1];
			action = action.split("\\|")[0];
		}

		LoggingFragment frag = ActivityUtils.instantiateComponent(action);

		frag.setArguments(getIntent().getExtras());

		FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
		tran.replace(IdResources.singlePane, frag);
		tran.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(layoutResId);

		if (savedInstanceState == null)
		{
			loadFragment();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Runs after super, where BaseActivity.onNewIntent calls setIntent, so loadFragment reads
		// the new intent's action and extras.
		loadFragment();
	}
}
