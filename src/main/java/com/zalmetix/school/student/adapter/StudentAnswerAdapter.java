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
import com.zalmetix.school.student.service.NativeService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * Lists the students who have an answer time, earliest first. The list is rebuilt in
 * notifyDataSetChanged.
 */
public class StudentAnswerAdapter extends BaseAdapter {

	private List<QandAStudent> students = Collections.synchronizedList(new ArrayList<QandAStudent>());

	@Override
	public int getCount() {
		synchronized (students) {
			// Locks on the list because notifyDataSetChanged clears and refills it under the same
			// lock.
			return students.size();
		}
	}

	@Override
	public Object getItem(int position) {
		synchronized (students) {
			// Returns null out of range, since the list can be rebuilt between getCount and
			// getView.
			if ((position < students.size()) && (position >= 0)) {
				return students.get(position);
			} else {
				return null;
			}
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
			view = inflater.inflate(R.layout.listitem_answer, null);
		}

		// Create new holder
		AnswerViewHolder holder;
		if (view.getTag() != null) {
			holder = (AnswerViewHolder) view.getTag();
		} else {
			holder = new AnswerViewHolder();

			holder.nameView = (TextView) view.findViewById(R.id.studentName);
			holder.timeView = (TextView) view.findViewById(R.id.answerTime);
			holder.correctIcon = (ImageView) view.findViewById(R.id.correctOrNot);

			view.setTag(holder);
		}

		// Get answer
		QandAStudent student = (QandAStudent) getItem(position);
		if (student != null) {
			// A reused row may have been hidden for another student.
			view.setVisibility(View.VISIBLE);
			try {

				// Set image
				if (student.hasAnswered()) {
					if (student.hasAnsweredCorrectly()) {
						holder.correctIcon.setImageResource(R.drawable.ic_icon_qanda_correct_small);
					} else {
						holder.correctIcon.setImageResource(R.drawable.ic_icon_qanda_incorrect_small);
					}
				} else {
					holder.correctIcon.setImageDrawable(null);
				}

				// Set names
				holder.nameView.setText(student.getName());

				// Set times
				float answerTime = student.getAnswerTime() / 1000;
				// For example, 1234 gives 1.234 and shows "1.23". Zero or less leaves the time
				// blank.
				if (answerTime > 0) {
					holder.timeView.setText(new DecimalFormat("#0.00").format(answerTime));
				} else {
					holder.timeView.setText("");
				}
			} catch (CoreMissingException e) {

				// Hide this view
				view.setVisibility(View.GONE);

				Log.e(e);
			}
		}

		return view;
	}

	@Override
	public void notifyDataSetChanged() {

		// Construct sorted list of students
		HashMap<Float, QandAStudent> studentsSorted = new HashMap<Float, QandAStudent>();
		try {
			QandASession session = NativeService.getControlSession().getQuestionAndAnswer();
			if (session == null || session.getResponseList() == null) {
				// Returns without notifying observers, so the list keeps its previous contents.
				return;
			}
			// Answer times are used as keys, so equal times are nudged by a small epsilon to keep them
			// distinct, or by one float step where the time is too large for the epsilon to change it
			float epsilon = 0.001f;

			for (int i = 0; i < session.getResponseList().getCount(); i++) {
				QandAStudent student;
				try {
					// Students whose token is no longer valid are left out.
					student = new QandAStudent(session, session.getResponseList().getTokenAtIndex(i));
					Float time = student.getAnswerTime();
					// Skip students without an answer time
					if (time == -1)
						continue;

					// If a time already exists, add an epsilon (or one float step) to it
					while (studentsSorted.containsKey(time)) {
						// For example, three students at 2000 get the keys 2000, 2000.001 and
						// 2000.002.
						time += Math.max(epsilon, Math.ulp(time));
					}
					studentsSorted.put(time, student);

				} catch (InvalidTokenException e) {
					// Ignore
				}
			}
			synchronized (students) {
				students.clear();
				// The TreeSet orders the keys ascending, so the fastest answer comes first.
				for (Float key : new TreeSet<Float>(studentsSorted.keySet())) {
					students.add(studentsSorted.get(key));
				}
			}

		} catch (Exception e) {
			// Any other failure is only logged, and observers are still notified below.
			Log.e(e);
		}
		super.notifyDataSetChanged();
	}

	private class AnswerViewHolder {
		TextView nameView;
		TextView timeView;
		ImageView correctIcon;
	}

}
