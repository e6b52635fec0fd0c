/*
 * Lists the teams of the current question-and-answer session, read from the control session held
 * by NativeService on every call. getCount and getItem look the session up each time, and getItem
 * builds a new QandATeam from the token at that position. getView fills a recycled or new row
 * through a tag holder with colour, name and reward count, and hides rows whose team is null or
 * cannot be read.
 */
package com.zalmetix.school.student.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.QandASession;
import com.zalmetix.decatur.object.QandATeam;
import com.zalmetix.school.student.service.NativeService;

public class TeamListAdapter extends BaseAdapter {

	/**
	 * Returns 0 when there is no session or team list, which leaves the list empty.
	 */
	@Override
	public int getCount() {

		QandASession session = NativeService.getControlSession().getQuestionAndAnswer();

		if (session != null && session.getTeamList() != null) {
			return session.getTeamList().getCount();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {

		QandASession session = NativeService.getControlSession().getQuestionAndAnswer();

		if (session != null && session.getTeamList() != null) {
			QandATeam team = null;
			try {
				// Any failure creating the team is logged and returns null.
				team = new QandATeam(session, session.getTeamList().getTokenAtIndex(position));
			} catch (Exception e) {
				Log.e(e);
			}
			return team;
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflate the view
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(R.layout.listitem_team, null);
		}

		// Create new holder
		TeamViewHolder holder;
		// The holder stored as a recycled row's tag saves the child lookups on later binds.
		if (view.getTag() != null) {
			holder = (TeamViewHolder) view.getTag();
		} else {
			holder = new TeamViewHolder();

			holder.colourView = view.findViewById(R.id.colour);
			holder.nameView = (TextView) view.findViewById(R.id.teamName);
			holder.rewardsIcon = (ImageView) view.findViewById(R.id.rewards);
			holder.rewardsCountView = (TextView) view.findViewById(R.id.rewardsCount);

			view.setTag(holder);
		}

		// Get team
		QandATeam team = (QandATeam) getItem(position);
		// A null team is logged and its row hidden, so it does not show a team it held before.
		if (team == null) {

			// The position is appended with no separator, so position 3 logs as Team is null3.
			Log.e("TeamAdapter", "Team is null" + position);
			view.setVisibility(View.GONE);

		} else {
			// Visibility is set back because a recycled row may have been hidden for a null or
			// unreadable team.
			view.setVisibility(View.VISIBLE);
			try {

				holder.colourView.setBackgroundColor(team.getColour());
				holder.nameView.setText(team.getName());

				// Both reward views are hidden at zero and shown otherwise, with getRewardCount
				// read again for the count text.
				if (team.getRewardCount() == 0) {
					holder.rewardsIcon.setVisibility(View.GONE);
					holder.rewardsCountView.setVisibility(View.GONE);
				} else {
					holder.rewardsIcon.setVisibility(View.VISIBLE);
					holder.rewardsCountView.setVisibility(View.VISIBLE);
					holder.rewardsCountView.setText(String.valueOf(team.getRewardCount()));
				}
			} catch (CoreMissingException e) {
				// A missing core is logged and the row hidden, as fields set before the failure
				// would mix two teams.
				view.setVisibility(View.GONE);
				Log.e(e);
			}
		}

		return view;
	}

	/**
	 * Holds a team row's child views so they are looked up once per inflated row.
	 */
	private class TeamViewHolder {
		View colourView;
		TextView nameView;
		ImageView rewardsIcon;
		TextView rewardsCountView;
	}

}
