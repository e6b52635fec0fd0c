/*
 * Shows one question-and-answer round to the student: the round number, a count indicator that
 * first counts up through the thinking time and then counts down the answer time, and an answer
 * button, with a text field in enter-an-answer mode. onResume checks that the shared
 * questionAndAnswer session still has a question in progress, registers fresh count-up and
 * count-down listeners on it, and picks the phase to show from the elapsed times and limits.
 * onStop unregisters those listeners. Listener callbacks post their UI work through handler, and
 * the activity closes when an answer is sent, the question finishes, answer time runs out or a
 * session error occurs.
 */
package com.zalmetix.school.student.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.QandASession;
import com.zalmetix.library.timer.CountThread.AnimationCallback;
import com.zalmetix.library.common.activity.DialogActivityNonDismissable;
import com.zalmetix.school.student.ui.QandAFragment;
import com.zalmetix.school.student.ui.QandAFragment2;
import com.zalmetix.school.student.view.CountIndicator;

import java.util.concurrent.TimeUnit;

public class QuestionFragment extends QandAFragment
{
	/**
	 * Public. In enter-an-answer mode it is enabled only while the field holds text, and
	 * updateAnswerState makes it visible.
	 */
	public Button answerButton;
	private EditText answerEditor;
	private CountIndicator countIndicator;
	private TextView roundNumberView;
	private TextView hintView;
	/**
	 * Both listeners are kept so that onStop, or the next onResume, can unregister exactly the
	 * instances that were added.
	 */
	private CountUpListener countUpListener;
	private CountDownListener countDownListener;

	/**
	 * 
	 * @param millis The time to display in milliseconds
	 * @param countDown True to show tenths of a second when the time is at most 10 seconds
	 */
	private String formatTime(int millis, boolean countDown)
	{
		// Above one minute the result is m:ss whatever countDown says. For example, 75500 gives
		// minutes 1 and seconds 75 - 60 = 15, so "1:15"; exactly 60000 falls to the next branch
		// and gives "60".
		String timeString;
		if (millis > 60000)
		{
			long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
			timeString = String.format("%d:%02d", minutes, TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes));
		}
		else if (millis > 10000 || !countDown)
		{
			// Whole seconds, truncated: 12900 gives "12". Count-up values up to a minute always
			// take this form.
			timeString = String.format("%d", TimeUnit.MILLISECONDS.toSeconds(millis));
		}
		else
		{
			long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
			// Tenths are the leftover milliseconds divided by 100, truncated: 7340 gives seconds 7
			// and (7340 - 7000) / 100 = 3, so "7.3".
			int tenths = (int)((millis - TimeUnit.SECONDS.toMillis(seconds))/100);
			timeString = String.format("%d.%d", seconds, tenths);
		}

		return timeString;
	}

	private void startAnswerCountdown()
	{
		// Count-down colours are the count-up pair in the other order, with a final argument of 1
		// instead of -1. The indicator then runs from the answer time already used up to the
		// answer limit.
		countIndicator.setIndicatorColors(R.color.countDownPrimaryColour, R.color.countDownSecondaryColour, 1);
		countIndicator.startCountdown(questionAndAnswer.getAnswerTimeElapsed(), questionAndAnswer.getAnswerTimeLimit());
		countIndicator.setVisibility(View.VISIBLE);
		countIndicator.startTimer();
	}

	public static void	showSoftInput(Activity activity)
	{
		if (activity != null)
		{
			try
			{
				// A missing input method service surfaces as the caught NullPointerException,
				// which is only printed.
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void updateAnswerState()
	{
		// Runs after the thinking phase, on a count-down reset, or when no timed phase applies.
		// Once the activity is finishing, the views are left alone.
		if (!isActivityFinishing())
		{
			answerButton.setVisibility(View.VISIBLE);

			try
			{
				// In enter-an-answer mode the student types the answer, so the field, the keyboard
				// and the field's focus are brought up together.
				if (questionAndAnswer.isEnterAnAnswerMode())
				{
					hintView.setText(getResources().getString(R.string.enterTheAnswerToTheQuestionAndPressTheAnswerButton));
					answerEditor.setVisibility(View.VISIBLE);
					showSoftInput(getActivity());
					answerEditor.requestFocus();

					// A zero answer limit means no count-down will run, so the indicator is
					// hidden.
					if (questionAndAnswer.getAnswerTimeLimit() == 0)
					{
						countIndicator.setVisibility(View.GONE);
					}
				}
				else
				{
					// In button mode the hint depends on whether pressing answer also stops a
					// running answer timer.
					if (questionAndAnswer.getAnswerTimeLimit() > 0)
					{
						hintView.setText(getResources().getString(R.string.pressTheButtonToStopTheTimerAndAnswerTheQuestion));
					}
					else
					{
						hintView.setText(getResources().getString(R.string.pressAnswerIfYouKnowTheAnswerToTheQuestion));
						countIndicator.setVisibility(View.GONE);
					}
				}
			}
			catch (CoreMissingException e)
			{
				Log.e(e);
				// Without the session the dialog cannot continue, so the activity closes.
				getActivity().finish();
			}
		}		
	}

	/**
	 * The question ended before the timers could be shown, so the dialog closes.
	 */
	private void handleQuestionNotInProgress()
	{
		getActivity().finish();
	}

	@Override
	protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_question, null);

		hintView = (TextView)view.findViewById(R.id.thinkAboutTheAnswer);
		answerEditor = (EditText)view.findViewById(R.id.answerEditText);
		answerButton = (Button)view.findViewById(R.id.answer);
		countIndicator = (CountIndicator)view.findViewById(R.id.countIndicator);
		roundNumberView = (TextView)view.findViewById(R.id.roundNumber);

		answerEditor.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean gotFocus)
			{
				if (gotFocus)
				{
					// Keeps the keyboard visible for the window as soon as the field gains focus.
					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		answerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The field's text is sent even in button mode, where updateAnswerState never
				// shows the field. The activity then closes at once.
				questionAndAnswer.sendAnswer(answerEditor.getText().toString());
				getActivity().finish();
			}
		});

		return view;
	}

	@Override
	protected boolean handleRedirect(Intent intent, String targetPackage, String targetClass, boolean broadcast)
	{
		boolean handled = true;
		String replacementFragment = "";

		// A target of the form "class|replacement" names a replacement fragment after the bar
		if (targetClass.contains("|"))
		{
			String className = "";

			String[] parts = targetClass.split("\\|");

			if (targetClass.length() > 0)
			{
				className = parts[0];
			}

			// The replacement is taken only when the class part has two or more characters. For
			// "a.B|c.D" the replacement becomes "c.D" and the target class becomes "a.B".
			if (className.length() > 1)
			{
				replacementFragment = parts[1];
			}

			targetClass = className;
		}

		// A peer review replacement is opened in a non-dismissable dialog activity that receives
		// the redirect's extras, with the class name as its action, and the redirect counts as
		// handled.
		if (replacementFragment != null && replacementFragment.equals(PeerReviewDialog.class.getCanonicalName()))
		{
			Intent peerReviewIntent = new Intent(getActivity(), DialogActivityNonDismissable.class);
			peerReviewIntent.setAction(replacementFragment);
			peerReviewIntent.putExtras(intent.getExtras());
			startActivity(peerReviewIntent);
		}
		else if (targetClass == null || !targetClass.equals(QandAFragment2.class.getCanonicalName()))
		{
			handled = super.handleRedirect(intent, targetPackage, targetClass, broadcast);
		}

		return handled;
	}

	@Override
	public boolean onBack()
	{
		// Returns true for every back press without doing anything itself.
		return true;
	}

	@Override
	public void onPeerReviewFinished()
	{
	}

	@Override
	public void onQuestionFinished()
	{
		// The question is over, so the dialog closes.
		getActivity().finish();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// When the activity is finishing, the session is absent or no question is in progress, the
		// activity is closed instead of shown.
		if (!isActivityFinishing() && questionAndAnswer != null && questionAndAnswer.isQuestionInProgress())
		{
			try
			{
				roundNumberView.setText("" + questionAndAnswer.getRoundNumber());

				if (questionAndAnswer.isEnterAnAnswerMode())
				{
					// The watcher keeps the answer button enabled only while the field holds text.
					answerEditor.addTextChangedListener(new TextWatcher()
					{
						@Override
						public void onTextChanged(CharSequence charSequence, int start, int before, int count)
						{
						}

						@Override
						public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
						{
						}

						@Override
						public void afterTextChanged(Editable editable)
						{
							if (editable.length() > 0)
							{
								answerButton.setEnabled(true);
							}
							else
							{
								answerButton.setEnabled(false);
							}
						}
					});

					// The watcher reacts only to later edits, so the initial state is set here
					// from the current text.
					if (answerEditor.getText().toString().length() > 0)
					{
						answerButton.setEnabled(true);
					}
					else
					{
						answerButton.setEnabled(false);
					}
				}

				// All four times are read before the listeners are added, and the phase below is
				// chosen from these values.
				int thinkingTimeElapsed = questionAndAnswer.getThinkingTimeElapsed();
				int thinkingTimeLimit = questionAndAnswer.getThinkingTimeLimit();
				int answerTimeElapsed = questionAndAnswer.getAnswerTimeElapsed();
				int answerTimeLimit = questionAndAnswer.getAnswerTimeLimit();

				try
				{
					// Fresh listeners on every resume pair with their removal in onStop; those of a
					// resume without a stop are removed first.
					if (countUpListener != null)
					{
						questionAndAnswer.removeCountUpListener(countUpListener);
						questionAndAnswer.removeCountDownListener(countDownListener);
					}
					countUpListener = new CountUpListener("CountUpListener");
					countDownListener = new CountDownListener("CountDownListener");
					questionAndAnswer.addCountUpListener(countUpListener);
					questionAndAnswer.addCountDownListener(countDownListener);
				}
				catch (QandASession.ThreadFinishedException e)
				{
					getActivity().finish();
				}

				// Thinking phase, with elapsed in [0, limit). With elapsed 3000 and limit 10000,
				// the indicator runs from 3000 to 10000 in count-up colours.
				if (thinkingTimeElapsed >= 0 && thinkingTimeElapsed < thinkingTimeLimit)
				{
					countIndicator.setIndicatorColors(R.color.countUpSecondaryColour, R.color.countUpPrimaryColour, -1);
					countIndicator.startCountdown(thinkingTimeElapsed, thinkingTimeLimit);
					countIndicator.setVisibility(View.VISIBLE);
					countIndicator.startTimer();
				}
				else if (answerTimeElapsed > 0 && answerTimeElapsed <= answerTimeLimit)
				{
					startAnswerCountdown();
				}
				else
				{
					// Neither timed phase applies. The dialog closes if the question has ended;
					// otherwise it shows the untimed answer state.
					if (!questionAndAnswer.isQuestionInProgress())
					{
						handleQuestionNotInProgress();
					}
					else
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								updateAnswerState();		
							}
						});
					}
				}
			}
			catch (Exception e)
			{
				// Any other failure during setup is logged and closes the dialog.
				Log.e(e);
				getActivity().finish();
			}
		}
		else
		{
			getActivity().finish();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

		if (questionAndAnswer != null && countUpListener != null)
		{
			questionAndAnswer.removeCountUpListener(countUpListener);
		}

		if (questionAndAnswer != null && countDownListener != null)
		{
			questionAndAnswer.removeCountDownListener(countDownListener);
		}
	}

	/**
	 * Receives the thinking-time timer's callbacks. A new instance is made on each resume, so
	 * answerPromptShown starts false each time.
	 */
	private class CountUpListener extends AnimationCallback
	{
		private boolean answerPromptShown = false;

		public CountUpListener(String name)
		{
			super(name);
		}

		@Override
		public void onFinished()
		{
			// Nothing runs unless both an activity and a session are present.
			if (getActivity() != null && questionAndAnswer != null)
			{
				try
				{
					// When answer time elapsed is not -1, the answer count-down starts; at -1 the
					// answer state is shown without it.
					if (questionAndAnswer.getAnswerTimeElapsed() != -1)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									startAnswerCountdown();
								}
								catch (CoreMissingException e)
								{
									Log.e(e);
								}
							}
						});
					}
					else
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								updateAnswerState();
							}
						});
					}
				}
				catch (CoreMissingException e)
				{
					Log.e(e);
				}
			}
		}

		@Override
		public void onTick(final int elapsed, final int remaining)
		{
			if (getActivity() != null && questionAndAnswer != null)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Elapsed thinking time, never shown with tenths.
						countIndicator.setText(formatTime(elapsed, false));

						try
						{
							// In enter-an-answer mode the keyboard is raised once, on the first
							// tick with under 500 ms of thinking time left.
							if (questionAndAnswer.isEnterAnAnswerMode() && !answerPromptShown && remaining < 500)
							{
								answerPromptShown = true;
								showSoftInput(getActivity());
							}
						}
						catch (CoreMissingException e)
						{
							Log.e(e);
						}
					}
				});
			}
		}
	}

	/**
	 * Receives the answer-time timer's callbacks.
	 */
	private class CountDownListener extends AnimationCallback
	{
		public CountDownListener(String name)
		{
			super(name);
		}

		@Override
		public void onFinished()
		{
			if (getActivity() != null)
			{
				// With no session to report to, the activity just closes.
				if (questionAndAnswer == null)
				{
					getActivity().finish();
					return;
				}

				try
				{
					// Without an answer time limit there is nothing to enforce
					if (questionAndAnswer.getAnswerTimeLimit() == 0)
					{
						return;
					}
				}
				catch (CoreMissingException e)
				{
					// If the limit cannot be read, the time-out is still reported below.
					Log.e(e);
				}

				// Time ran out, so the activity closes and the session is told that no answer
				// arrived in time.
				getActivity().finish();
				questionAndAnswer.sendNotAnsweredInTime();
			}
		}

		@Override
		public void onTick(final int elapsed, final int remaining)
		{
			if (getActivity() != null && questionAndAnswer != null)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Remaining answer time, shown with tenths once it is 10 seconds or less.
						countIndicator.setText(formatTime(remaining, true));
					}
				});
			}
		}

		@Override
		public void onReset()
		{
			if (getActivity() != null && questionAndAnswer != null)
			{		
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// A reset timer returns the view to the answer state.
						updateAnswerState();
					}
				});
			}
		}
	}
}
