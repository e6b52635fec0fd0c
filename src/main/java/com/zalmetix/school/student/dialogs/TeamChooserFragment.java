/*
 * Lets the student pick a team from the control session's team names and sends the choice back as
 * the group. The dialog stays open only while the session shows a group request. onResume closes
 * it otherwise and registers a listener that closes it if the request is cancelled, and onPause
 * removes that listener.
 */
package com.zalmetix.school.student.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.ControlSession;
import com.zalmetix.school.student.ui.SessionContentFragment;
import com.zalmetix.school.student.service.NativeService;

public class TeamChooserFragment extends SessionContentFragment
{
	public Spinner teamSpinner;
	public Button chooseButton;
	
	/**
	 * Adapter over a fixed array of names. Each row carries its name as the view tag, which the
	 * choose button reads back, so getItem and getItemId return only null and 0.
	 */
	private class TeamAdapter extends BaseAdapter
	{
		private String[] teamNames;
		
		public TeamAdapter(String[] teams)
		{
			teamNames = teams;
		}

		@Override
		public int getCount()
		{
			return teamNames.length;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call, and convertView is not reused.
			View teamListItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_team_dropdown, null);
			
			TextView name = (TextView) teamListItem.findViewById(R.id.name);
			name.setText(teamNames[position]);
			teamListItem.setTag(teamNames[position]);
			return teamListItem;
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_qanda_choose_team, null);
		
		teamSpinner = (Spinner) view.findViewById(R.id.teams);
		chooseButton = (Button) view.findViewById(R.id.choose);
		
		try
		{
			// If the team list cannot be read, the dialog closes.
			teamSpinner.setAdapter(new TeamAdapter(NativeService.getControlSession().getTeams()));
		}
		catch (CoreMissingException e)
		{
			Log.e(e);
			getActivity().finish();
		}
		
		chooseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The selected row's tag is the team name passed to setGroup.
				NativeService.getControlSession().setGroup(teamSpinner.getSelectedView().getTag().toString());
				getActivity().finish();
			}
		});
		
		return view;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		try
		{
			// Removing the listener stops cancellations from reaching the fragment while it is
			// paused. A missing session is ignored here.
			getSession().setGroupRequestListener(null);
		}
		catch (SessionUnavailableException e)
		{
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

        if (getActivity() != null && !getActivity().isFinishing())
        {
            try
            {
                // The request may have ended while the dialog was paused, in which case the dialog
                // closes at once.
                if (!getSession().isGroupRequestVisible())
                {
                    getActivity().finish();
                }
                else
                {
                    getSession().setGroupRequestListener(new ControlSession.GroupRequestListenable()
                    {
                        @Override
                        public void onRequestCancelled()
                        {
                            // The dialog closes only while the fragment is still attached to an
                            // activity.
                            if (getActivity() != null)
                            {
                                getActivity().finish();
                            }
                        }
                    });
                }
            }
            catch (SessionUnavailableException e)
            {
                Log.e(e);
                getActivity().finish();
            }
        }
	}
}
