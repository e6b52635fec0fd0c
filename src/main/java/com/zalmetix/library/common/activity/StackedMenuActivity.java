package com.zalmetix.library.common.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zalmetix.library.LibraryResources.IdResources;
import com.zalmetix.library.common.fragment.DrawerFragment;
import com.zalmetix.library.common.ui.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class StackedMenuActivity extends DualPaneActivity
{
	/**
	 * Static and shared. A name in rootNames makes a request unwind the stack instead of pushing.
	 */
	public static ArrayList<String> rootNames = new ArrayList<String>();
	public static ArrayList<String> secondaryNames = new ArrayList<String>();

	private HashMap<String, Integer> fragmentIndex = new HashMap<String, Integer>();
	private ArrayList<DrawerFragment> fragmentStack = new ArrayList<DrawerFragment>();

	@Override
	public void setMenuFragment(final String menuClass, Bundle args, int enter, int exit)
	{
		// A root request with a non-empty stack removes every entry above the first and shows the
		// first again. It creates no fragment and ignores args and animations. With an empty stack,
		// a root menu is pushed like any other.
		if (isRootMenu(menuClass) && fragmentStack.size() != 0)
		{
			FragmentTransaction tran = getSupportFragmentManager().beginTransaction();

			while (fragmentStack.size() > 1)
			{
				DrawerFragment frag = fragmentStack.remove(fragmentStack.size() - 1);

				tran.remove(frag);
			}
			tran.replace(IdResources.menuPane, fragmentStack.get(0));

			tran.commit();
		}
		else
		{
			DrawerFragment frag = ActivityUtils.loadComponent(menuClass);
			frag.setArguments(args);

			FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
			tran.setCustomAnimations(enter, exit);
			tran.replace(IdResources.menuPane, frag);

			// Each created menu fragment is tracked so that a later root request can unwind it.
			fragmentStack.add(frag);

			tran.commit();
		}
	}

	public boolean isRootMenu(String menu)
	{
		return rootNames.contains(menu);
	}

	@Override
	public void openMenu(String menuName, Bundle args)
	{
		setMenuFragment(menuName, args, android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
