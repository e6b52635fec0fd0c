/*
 * Hosts a menu pane and a content pane, optionally inside a DrawerLayout, and fills each with a
 * fragment created from a class name string. On first creation the intent action must have the
 * form "menuClass|contentClass": the first part goes to openMenu and the second to launchAction,
 * both with the intent extras, and any action without "|" throws. launchAction swaps the content
 * pane in place instead of starting an activity. Back goes to the static backAction first, then to
 * the content fragment's onBack, then to the back stack, and ends in the onRootBack hook.
 */
package com.zalmetix.library.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.library.LibraryResources.ColorResources;
import com.zalmetix.library.LibraryResources.IdResources;
import com.zalmetix.library.LibraryResources.LayoutResources;
import com.zalmetix.library.common.fragment.LoggingFragment;
import com.zalmetix.library.common.ui.ActivityUtils;

public class DualPaneActivity extends BaseActivity
{
	protected DrawerLayout drawer;

	@Override
	public LoggingFragment getContentFragment()
	{
		// Returns null when the content pane holds no fragment, a case handleBack checks for.
		return (LoggingFragment) getSupportFragmentManager().findFragmentById(IdResources.dualPane);
	}

	@Override
	public void launchAction(String action, Bundle args)
	{
		setContentFragment(action, args, android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * The transaction is not added to the back stack, so the back key never returns to an earlier
	 * menu.
	 */
	public void setMenuFragment(String menuClass, Bundle args, int enter, int exit)
	{
		if (Log.isLoggingEnabled())
			Log.d("DualPaneActivity", "setMenuFragment(" + menuClass + ", " + args + ")");

		LoggingFragment newFragment = ActivityUtils.instantiateComponent(menuClass);

		newFragment.setArguments(args);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(enter, exit);
		transaction.replace(IdResources.menuPane, newFragment);

		transaction.commit();
	}

	@Override
	public void handleBack()
	{
		if (Log.isLoggingEnabled())
			Log.d("DualPaneActivity", "onBack()");

		// When a back target is set, the fragment's onBack is skipped. The target starts with the
		// current extras and is then cleared.
		if (!backAction.equals(""))
		{
			super.onBackPressed();

			getSupportFragmentManager().popBackStack();

			Intent intent = new Intent(backAction);
			// Copies the extras of the current intent, which BaseActivity.onNewIntent keeps up to
			// date through setIntent.
			intent.putExtras(getIntent());
			startActivity(intent);

			backAction = "";
		}
		else
		{
			if (getSupportFragmentManager().findFragmentById(IdResources.dualPane) != null)
			{
				// The fragment returns false when it has nothing of its own to go back to, and
				// only then is the activity treated as at its root.
				boolean handled = ((LoggingFragment) getSupportFragmentManager().findFragmentById(IdResources.dualPane)).onBack();

				if (!handled)
				{
					onRootBack();
				}
			}
			else
			{
				// With an empty content pane, more than one back stack entry means one is popped;
				// with one entry, or none, onRootBack runs instead.
				if (getSupportFragmentManager().getBackStackEntryCount() > 1)
				{
					runOnUiThread(new Runnable()
					{
						public void run() 
						{
							getSupportFragmentManager().popBackStack();
						}
					});
				}
				else
				{

					onRootBack();
				}
			}
		}
	}

	public void openMenu(String menuName, Bundle args)
	{
		setMenuFragment(menuName, args, android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Like setMenuFragment, this replaces the pane without adding to the back stack.
	 */
	public void setContentFragment(String contentClass, Bundle args, int enter, int exit)
	{
		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "setContentFragment(" + contentClass + ", " + args + ")");

		LoggingFragment newFragment = ActivityUtils.instantiateComponent(contentClass);

		newFragment.setArguments(args);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(enter, exit);
		transaction.replace(IdResources.dualPane, newFragment);

		transaction.commit();
	}

	public boolean isDrawerOpen()
	{
		// Checks the DrawerLayout's child at index 1, so the layout must put the drawer panel in
		// that position; with no drawer the answer is false.
		return ( drawer != null ) ? ( drawer.isDrawerOpen(drawer.getChildAt(1)) ) : ( false );
	}

	public void toggleDrawer()
	{
		if (drawer != null)
		{
			if (isDrawerOpen())
				closeDrawer();
			else
				openDrawer();
		}
	}

	public void openDrawer()
	{
		if (drawer != null)
			drawer.openDrawer(Gravity.LEFT);
	}

	public void closeDrawer()
	{
		if (drawer != null)
		{
			// Closing is only requested when isDrawerOpen reports the panel open.
			if (isDrawerOpen())
				drawer.closeDrawer(Gravity.LEFT);
		}
	}

	/**
	 * Empty hook that subclasses override for a back press with nothing left to go back to.
	 */
	public void onRootBack()
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutResources.container_dualpane);

		// Null when the layout has no mainmenuPanel view, in which case every drawer method does
		// nothing.
		drawer = (DrawerLayout) findViewById(IdResources.mainmenuPanel);

		if (drawer != null)
		{
			drawer.setScrimColor(getResources().getColor(ColorResources.scrimColour));
		}

		// Only on a fresh start; on recreation the fragment manager restores both panes, so they
		// are not created again.
		if (savedInstanceState == null)
		{
			if (getIntent().getAction().contains("|"))
			{
				if (Log.isLoggingEnabled())
					Log.d(getLogTag(), "Setting content fragmnets: " + getIntent().getAction());

				// For "a.Menu|b.Content", classes[0] is "a.Menu" for the menu pane and classes[1]
				// is "b.Content" for the content pane; any parts after the second are ignored.
				String classes[] = getIntent().getAction().split("\\|");
				openMenu(classes[0], getIntent().getExtras());
				launchAction(classes[1], getIntent().getExtras());
			}
			else
			{
				throw new RuntimeException("No navigation | content combo received!");
			}
		}
	}
}
