/*
 * Shows the students of the current question-and-answer session as list rows, reading them live
 * from the control session held by NativeService and not from any stored list. getCount and
 * getItem each look the session up again, so they follow whatever it holds at the moment of the
 * call. getView takes each student from getItem and styles its row by team, exclusion, answer
 * state, position and time, reusing rows through a tag holder.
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
import com.zalmetix.decatur.object.InvalidTokenException;
import com.zalmetix.decatur.object.QandASession;
import com.zalmetix.decatur.object.QandAStudent;
import com.zalmetix.decatur.object.QandATeam;
import com.zalmetix.school.student.service.NativeService;

import java.text.DecimalFormat;

public class StudentListAdapter extends BaseAdapter {

	/**
	 * Returns the session's student count, or logs the missing session or list and returns 0,
	 * which leaves the list empty.
	 */
	@Override
	public int getCount() {

		QandASession session = NativeService.getControlSession().getQuestionAndAnswer();

		if (session != null && session.getStudentList() != null) {
			return session.getStudentList().getCount();
		} else {
			Log.e("QandAStudentAdapter", "Session: " + session + " StudentList: "
					+ (session == null ? "null" : session.getStudentList()));
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {

		QandASession session = NativeService.getControlSession().getQuestionAndAnswer();

		if (session != null && session.getStudentList() != null) {
			QandAStudent student = null;
			// A new QandAStudent wraps the token at this position on every call; any exception it
			// throws is swallowed and null is returned.
			try {
				student = new QandAStudent(session, session.getStudentList().getTokenAtIndex(position));
			} catch (Exception e) {

			}
			return student;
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
			view = inflater.inflate(R.layout.listitem_student, null);
		}

		// Create new holder
		StudentViewHolder holder;
		// A recycled row carries its holder as its tag, so the findViewById lookups run once per
		// inflated row.
		if (view.getTag() != null) {
			holder = (StudentViewHolder) view.getTag();
		} else {
			holder = new StudentViewHolder();

			holder.nameView = (TextView) view.findViewById(R.id.studentName);
			holder.statusIcon = (ImageView) view.findViewById(R.id.correctOrNot);
			holder.teamColourView = view.findViewById(R.id.teamColour);
			holder.timeView = (TextView) view.findViewById(R.id.answerTime);
			holder.containerView = view.findViewById(R.id.studentContainer);
			holder.positionView = (TextView) view.findViewById(R.id.position);

			view.setTag(holder);
		}

		// Get student
		QandAStudent student = (QandAStudent) getItem(position);
		if (student != null) {
			try {

				holder.nameView.setText(student.getName());

				// Team colour
				if (student.getTeam() != -1) {
					try {
						// A team of -1 or an InvalidTokenException hides the colour strip, and
						// each branch sets visibility so a reused row never keeps another
						// student's colour.
						int colour = new QandATeam(student, student.getTeam()).getColour();
						holder.teamColourView.setBackgroundColor(colour);
						holder.teamColourView.setVisibility(View.VISIBLE);
					} catch (InvalidTokenException e) {
						holder.teamColourView.setVisibility(View.GONE);
					}
				} else {
					holder.teamColourView.setVisibility(View.GONE);
				}

				// Excluded students get a grey background and excluded icon and skip the position,
				// answer and time settings below.
				if (student.isExcluded()) {
					holder.containerView.setBackgroundResource(R.drawable.shape_rounded_excluded_grey);
					holder.statusIcon.setImageResource(R.drawable.ic_icon_qanda_excluded);
				} else {
					// Set the position sequence number
					if (student.getPosition() > 0 && !student.hasAnswered()) {
						// The position number shows only while it is above 0 and the student has
						// not answered.
						holder.positionView.setText(String.valueOf(student.getPosition()));
						holder.positionView.setVisibility(View.VISIBLE);
					} else {
						holder.positionView.setVisibility(View.GONE);
					}

					// Set background & icon
					if (student.hasAnswered()) {
						if (student.hasAnsweredCorrectly()) {
							holder.statusIcon.setImageResource(R.drawable.ic_icon_qanda_correct);
							holder.containerView.setBackgroundResource(R.drawable.shape_gradient_green_to_green);
						} else {
							holder.statusIcon.setImageResource(R.drawable.ic_icon_qanda_incorrect);
							holder.containerView.setBackgroundResource(R.drawable.shape_gradient_red_to_red);
						}
					} else {
						holder.statusIcon.setImageResource(R.drawable.ic_icon_student);
						holder.containerView.setBackgroundResource(R.drawable.shape_rounded_primary_color_outline);
					}

					// Set answer time
					if (student.getAnswerTime() > 0 && !student.hasAnswered()) {
						try {
							// The time shows only when positive and unanswered; dividing by 1000
							// and formatting with two places turns 1500 into 1.50 and 500 into
							// 0.50.
							float answerTime = student.getAnswerTime() / 1000;
							holder.timeView.setText(new DecimalFormat("#0.00").format(answerTime));
						} catch (CoreMissingException e) {
							Log.e(e);
						}
					} else {
						holder.timeView.setText("");
					}
				}
			} catch (CoreMissingException e) {
				// A CoreMissingException is only logged, so the row keeps whatever was set before
				// the failure.
				Log.e(e);
			}
		}

		return view;
	}

	private class StudentViewHolder {
		TextView nameView;
		ImageView statusIcon;
		View teamColourView;
		TextView timeView;
		View containerView;
		TextView positionView;
	}
}
