/*
 * Drives a student's question-and-answer screen: an answer list, a grid of students, a grid of
 * teams, and action bar items for rewards and the student's own team. createContentView builds the
 * views and adapters, onLayoutFinished sizes the team grid, and populateActionBar adds the reward
 * and team items and picks the title. Between onStart and onStop the fragment registers three list
 * listeners on questionAndAnswer and itself as a student value listener. Every callback posts its
 * view work through handler instead of touching views directly. onResume pushes a full refresh of
 * reward count, answer container visibility, teams, answers and students.
 */
package com.zalmetix.school.student.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.CoreList;
import com.zalmetix.decatur.object.QandATeam;
import com.zalmetix.decatur.object.Student;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.actionbar.ActionBarRewardItem;
import com.zalmetix.library.actionbar.ActionBarTeamItem;
import com.zalmetix.library.common.ui.ActivityUtils;
import com.zalmetix.school.student.adapter.StudentAnswerAdapter;
import com.zalmetix.school.student.adapter.StudentListAdapter;
import com.zalmetix.school.student.adapter.TeamListAdapter;

public class QandAFragment2 extends QandAFragment implements Student.StudentListenable {
	private StudentAnswerAdapter answerAdapter;
	private StudentListAdapter studentAdapter;
	private TeamListAdapter teamAdapter;

	private GridView studentGrid;
	private GridView teamGrid;
	private TextView randomCandidate;
	private ListView answerList;
	private LinearLayout answerContainer;
	private ActionBarTeamItem teamInfoItem;
	private View youAreInTeam;

	private ActionBarRewardItem rewardItem;

	@Override
	protected View createContentView(LayoutInflater inflater,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_qanda, null);

		// When finishing, the view is returned before any child view or adapter is assigned, so
		// those fields stay null. onStart and onResume check isActivityFinishing as well and finish
		// before touching them.
		if (isActivityFinishing()) {
			if (getActivity() != null) {
				getActivity().finish();
			}
			return view;
		}

		answerContainer = (LinearLayout) view
				.findViewById(R.id.answerListContainer);
		answerList = (ListView) view.findViewById(R.id.answerList);

		studentGrid = (GridView) view.findViewById(R.id.studentGrid);
		teamGrid = (GridView) view.findViewById(R.id.teamList);
		randomCandidate = (TextView) view.findViewById(R.id.randomCandidate);

		youAreInTeam = view
				.findViewById(R.id.youAreInTeamContainer);

		answerAdapter = new StudentAnswerAdapter();
		studentAdapter = new StudentListAdapter();
		teamAdapter = new TeamListAdapter();

		answerList.setAdapter(answerAdapter);
		studentGrid.setAdapter(studentAdapter);
		teamGrid.setAdapter(teamAdapter);

		studentGrid.setNumColumns(GridView.AUTO_FIT);

		return view;
	}

	@Override
	protected void onLayoutFinished(Bundle savedInstanceState) {
		super.onLayoutFinished(savedInstanceState);

		try {
			// team columns fill six tenths of the screen width, 100dp each
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Dividing by 10 before multiplying drops the remainder, and the final division is
			// integer. For example, 1080 px wide at 2x density gives 1080/10 = 108, times 6 = 648,
			// and 648/200 = 3 columns. Any exception is logged and setNumColumns is skipped,
			// including a null teamGrid after createContentView returned early.
			int requiredColumns = ((metrics.widthPixels / 10) * 6)
					/ ActivityUtils.dpToPixels(getActivity(), 100);

			teamGrid.setNumColumns(requiredColumns);
		} catch (Exception e) {
			Log.e(e);
		}
	}

	@Override
	protected void populateActionBar(ActionBar actionBar) {
		super.populateActionBar(actionBar);

		// Returning here leaves rewardItem and teamInfoItem null, so the runnables that call them
		// depend on this method having created them.
		if (isActivityFinishing()) {
			return;
		}

		rewardItem = new ActionBarRewardItem(
				R.drawable.ic_menu_reward, "", null);
		actionBar.addLeftItem(rewardItem);

		// The team item starts empty; updateTeamGrid later fills it with the local team's colour
		// and name or hides it.
		teamInfoItem = new ActionBarTeamItem(-1, null, null);
		actionBar.addRightItem(teamInfoItem);

		try {
			// The mode picks one of two titles. If the core is missing, the error is logged and
			// the activity finishes.
			if (questionAndAnswer.isEnterAnAnswerMode()) {
				actionBar.setTitle(getResources().getString(
						R.string.enterAnAnswer));
			} else {
				actionBar.setTitle(getResources().getString(
						R.string.firstToAnswer));
			}
			actionBar.makeEmbedded();

		} catch (CoreMissingException e) {
			Log.e(e);
			getActivity().finish();
		}
	}

	/**
	 * Every kind of change triggers the same whole-grid refresh; index and count are ignored.
	 */
	CoreList.ListListenable studentListener = new CoreList.ListListenable() {

		@Override
		public void listItemUpdated(int index, int count) {
			refreshStudentGrid();
		}

		@Override
		public void listItemRemoved(int index, int count) {
			refreshStudentGrid();
		}

		@Override
		public void listItemCleared(int index, int count) {
			refreshStudentGrid();
		}

		@Override
		public void listItemAdded(int index, int count) {
			refreshStudentGrid();
		}
	};

	/**
	 * Each change to the team list re-runs updateTeamGrid, which also refreshes the answer
	 * adapter.
	 */
	CoreList.ListListenable teamListener = new CoreList.ListListenable() {

		@Override
		public void listItemUpdated(int index, int count) {
			updateTeamGrid();
		}

		@Override
		public void listItemRemoved(int index, int count) {
			updateTeamGrid();
		}

		@Override
		public void listItemCleared(int index, int count) {
			updateTeamGrid();
		}

		@Override
		public void listItemAdded(int index, int count) {
			updateTeamGrid();

		}
	};

	/**
	 * A null or empty team list hides the grid and leaves youAreInTeam and the team item as they
	 * were. Otherwise the grid is shown, and the team marker and action bar item follow whether a
	 * local team exists.
	 */
	private void updateTeamGrid() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (questionAndAnswer.getTeamList() == null
							|| questionAndAnswer.getTeamList().getCount() == 0) {
						teamGrid.setVisibility(View.GONE);
					} else {
						teamGrid.setVisibility(View.VISIBLE);
						if (questionAndAnswer.getLocalTeam() != null) {
							QandATeam team = questionAndAnswer.getLocalTeam();
							youAreInTeam
									.setVisibility(View.VISIBLE);
							teamInfoItem.setTeam(team.getColour(),
									team.getName());
						} else {
							youAreInTeam
									.setVisibility(View.GONE);
							teamInfoItem.hide();
						}
					}

					// Both adapters are notified on every path, including when the grid has just
					// been hidden.
					answerAdapter.notifyDataSetChanged();
					teamAdapter.notifyDataSetChanged();

				} catch (Exception e) {
					Log.e(e);
				}
			}
		});
	}

	public void refreshStudentGrid() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				studentAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Any change to the responses re-renders the whole answer list.
	 */
	CoreList.ListListenable responseListener = new CoreList.ListListenable() {

		@Override
		public void listItemUpdated(int index, int count) {
			refreshAnswerList();
		}

		@Override
		public void listItemRemoved(int index, int count) {
			refreshAnswerList();
		}

		@Override
		public void listItemCleared(int index, int count) {
			refreshAnswerList();
		}

		@Override
		public void listItemAdded(int index, int count) {
			refreshAnswerList();
		}
	};

	public void refreshAnswerList() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				answerAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Without questionAndAnswer nothing below could run, so the activity is finished instead.
		if (isActivityFinishing() || questionAndAnswer == null) {
			getActivity().finish();
			return;
		}

		// Seeds the reward item with the current count rather than waiting for a change callback.
		if (getStudent() != null) {
			onRewardsUpdated(getStudent().getRewards());
		}

		// This toggles answerContainer, while onAnswerVisibilityChanged toggles answerList inside
		// it. Answers show only when both are visible.
		if (questionAndAnswer.getAnswerVisibility()) {
			answerContainer.setVisibility(View.VISIBLE);
		} else {
			answerContainer.setVisibility(View.GONE);
		}

		updateTeamGrid();
		refreshAnswerList();
		refreshStudentGrid();
	}

	@Override
	public void onStart() {
		super.onStart();

		if (isActivityFinishing() || questionAndAnswer == null) {
			getActivity().finish();
			return;
		}
		// These registrations pair with the removals in onStop. An early return here leaves them
		// unregistered, which is why onStop guards for null and catches exceptions.
		if (getStudent() != null) {
			getStudent().addStudentValueUpdatedListener(this);
		}
		questionAndAnswer.addStudentListener(studentListener);
		questionAndAnswer.addTeamListener(teamListener);
		questionAndAnswer.addResponseListener(responseListener);
	}

	@Override
	public void onStop() {
		super.onStop();

		if (getStudent() != null) {
			getStudent().removeStudentValueUpdatedListener(this);
		}
		if (questionAndAnswer != null) {
			try {
				questionAndAnswer.removeStudentListener(studentListener);
				questionAndAnswer.removeTeamListener(teamListener);
				questionAndAnswer.removeResponseListener(responseListener);
			} catch (Exception e) {
				Log.e(e);
			}
		}
	}

	/**
	 * Runs through handler because the visibility change can arrive from the question-and-answer
	 * callbacks.
	 */
	@Override
	public void onAnswerVisibilityChanged(final boolean show) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (show) {
					answerList.setVisibility(View.VISIBLE);
				} else {
					answerList.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * This screen ignores these session events.
	 */
	@Override
	public void onQuestionFinished() {

	}

	@Override
	public void onPeerReviewFinished() {

	}

	@Override
	public void onClassTitleUpdated(String title) {

	}

	@Override
	public void onOutcomeUpdated(String outcome) {

	}

	@Override
	public void onObjectivesUpdated(String objectives) {

	}

	@Override
	public void onRoomUpdated(String room) {
	}

	@Override
	public void onTeacherUpdated(String teacher) {
	}

	/**
	 * The count is captured as a final value and applied later on the posted runnable.
	 */
	@Override
	public void onRewardsUpdated(final int rewards) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				rewardItem.setCount(rewards);
			}
		});
	}
}
