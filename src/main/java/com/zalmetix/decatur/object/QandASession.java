/*
 * Keeps the student side of a question-and-answer session in step with the core module. The
 * constructor accepts the session, stores its token and opens the Q&A screen. Every later change
 * arrives as a command on the notifiable callback, which starts and ends questions, opens question
 * or peer-review views, plays sounds, builds the team, student and response lists and forwards
 * events to registered session listeners. A question runs two CountThread timers in sequence:
 * thinking time counting up, then answer time counting down. The answer sent back carries the
 * measured answer time minus any paused time, and most core queries check the token, which destroy
 * resets to -1.
 */
package com.zalmetix.decatur.object;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.widget.Toast;

import com.hp.cm.student.R;
import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.Notifiable;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.CoreList.ListListenable;
import com.zalmetix.library.common.fragment.OrderedBroadcastFragment;
import com.zalmetix.library.common.ui.ToastUtil;
import com.zalmetix.library.timer.CountThread;
import com.zalmetix.library.timer.CountThread.AnimationCallback;
import com.zalmetix.school.student.receiver.DefaultBroadcastReceiver;
import com.zalmetix.school.student.service.NativeService;
import com.zalmetix.school.student.ui.QandAFragment2;
import com.zalmetix.school.student.dialogs.PeerReviewDialog;
import com.zalmetix.school.student.dialogs.QuestionFragment;
import com.zalmetix.school.student.util.BundleUtils;
import com.zalmetix.school.student.overlay.Notifications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QandASession extends CoreInterfaceObject {

	/**
	 * Each of these lists is built by createList when its command arrives and stays null until
	 * then, or if creation fails, so callers of the getters must handle null.
	 */
	private QandAList mResponseList;
	private QandAList mStudentList;
	private QandAList mTeamList;

	/**
	 * True from setQuestionStarted until setQuestionEnded, and setQuestionEnded does nothing while
	 * it is false, so the timers are torn down once per question.
	 */
	private boolean mQuestionInProgress = false;

	/**
	 * Answer-time timer, started by the count-up timer's onFinished. It is null outside a
	 * question, which makes addCountDownListener throw and getAnswerTimeElapsed return -1.
	 */
	private CountThread mCountDownThread;
	/**
	 * Thinking-time timer, created and started in setQuestionStarted and cancelled and nulled in
	 * setQuestionEnded.
	 */
	private CountThread mCountUpThread;
	/**
	 * Set by sendAnswer or sendNotAnsweredInTime and cleared at each question start, so only one
	 * reply goes to the core per question.
	 */
	private boolean mAnswered = false;
	/**
	 * Cleared when a question is asked and set after the first local result sound, so only one
	 * result sound plays per round.
	 */
	private boolean mAnsweredThisRound = false;
	/**
	 * Epoch milliseconds when answering became possible, first set at question start and set again
	 * when the countdown starts. sendAnswer subtracts it from the current time.
	 */
	private long mAnswerTime;

	/**
	 * Receives every session command from the core module. The command picks the branch, and the
	 * argument carries a command-specific value such as a result or an exclusion flag.
	 */
	public Notifiable notifiable = new Notifiable() {
		@Override
		public void onNotification(int command, int inToken, int outToken, int argument) {
			Log.logNotification("QandASession", command, inToken, outToken, argument);
			if (command == DecaturConstants.CN_QANDA_QUESTION_ASKED) {
				try {
					mAnsweredThisRound = false;
					setQuestionStarted();
					// Opens the question view inside the Q&A screen; the redirect target joins the
					// two fragment class names with a pipe.
					OrderedBroadcastFragment.sendRedirect(NativeService.getInstance(), "", QandAFragment2.class.getCanonicalName() + "|" + QuestionFragment.class.getCanonicalName(), false, BundleUtils.createBooleanBundle(true), new DefaultBroadcastReceiver());
				} catch (CoreMissingException e) {
					Log.e(e);
				}

			} else if (command == DecaturConstants.CN_QANDA_QUESTION_FINISHED) {
				setQuestionEnded();
				for (QandASessionListenable listener : mSessionListeners) {
					listener.onQuestionFinished();
				}

			} else if (command == DecaturConstants.CN_QANDA_REQUESTED_PEER_REVIEW) {
				// The argument is passed on to the peer-review dialog as an int bundle.
				OrderedBroadcastFragment.sendRedirect(NativeService.getInstance(), "", QandAFragment2.class.getCanonicalName() + "|" + PeerReviewDialog.class.getCanonicalName(), false, BundleUtils.createIntBundle(argument));
				try {
					playSound(R.raw.showanswer);
				} catch (Exception e) {
					Log.e(e);
				}
				// Pauses the answer countdown while the student reviews. sendPeerReview unpauses
				// it, and sendAnswer subtracts the paused time from the reported answer time.
				if (mCountDownThread != null) {
					mCountDownThread.pause();
				}
			} else if (command == DecaturConstants.CN_QANDA_FINISHED) {
				// Ends any running question before listeners learn that the whole session is over.
				setQuestionEnded();
				for (QandASessionListenable listener : mSessionListeners) {
					listener.onQandASessionFinished();
				}
				try {
					// Asks the control session to clear this Q&A session, then tells the user it
					// finished; a failure in either step is only logged.
					NativeService.getControlSession().clearQandASession();
					ToastUtil.showToast(NativeService.getInstance(), R.string.questionAndAnswerSessionFinished, Toast.LENGTH_LONG);
				} catch (Exception e) {
					Log.e(e);
				}

			} else if (command == DecaturConstants.CN_QANDA_STUDENTS_ASSIGNED) {
				// Replaces any earlier student list. The new list's events fan out to
				// mStudentListener through mStudentNotifiable.
				mStudentList = createList(DecaturConstants.kQandAStudents, mStudentNotifiable);

			} else if (command == DecaturConstants.CN_QANDA_TEAMS_ASSIGNED) {
				mTeamList = createList(DecaturConstants.kQandATeams, mTeamNotifiable);

			} else if (command == DecaturConstants.CN_QANDA_STUDENT_INFO_UPDATED) {
				// Student info can affect all three lists, so each existing list raises a
				// list-updated event for its listeners; a null list is skipped.
				if (mTeamList != null) {
					mTeamList.refresh();
				}
				if (mStudentList != null) {
					mStudentList.refresh();
				}
				if (mResponseList != null) {
					mResponseList.refresh();
				}
			} else if (command == DecaturConstants.CN_QANDA_TEAM_POINTS) {
				if (mTeamList != null) {
					mTeamList.refresh();
				}
			} else if (command == DecaturConstants.CN_QANDA_LOCAL_STUDENT_RESULT) {
				// Argument 0 plays the correct sound and 1 the incorrect sound; other values do
				// nothing. The flag is set only after playSound returns, so a CoreMissingException
				// leaves the round open for another result.
				if (!mAnsweredThisRound) {
					if (argument == 0) {
						try {
							playSound(R.raw.studentcorrect);
							mAnsweredThisRound = true;
						} catch (CoreMissingException e) {
							Log.e(e);
						}
					} else if (argument == 1) {
						try {
							playSound(R.raw.studentincorrect);
							mAnsweredThisRound = true;
						} catch (CoreMissingException e) {
							Log.e(e);
						}
					}
				}

			} else if (command == DecaturConstants.CN_QANDA_ENABLE_RESPONSES) {
				for (QandASessionListenable listener : mSessionListeners) {
					listener.onAnswerVisibilityChanged(getAnswerVisibility());
				}

			} else if (command == DecaturConstants.CN_QANDA_PLAY_SOUND) {
				if (argument == DecaturConstants.kQandACorrect) {
					try {
						// Passing true makes the sound play even when the session's play-sound tag
						// is off, as long as the token is still valid.
						playSound(R.raw.studentcorrect, true);
					} catch (Exception e) {
						Log.e(e);
					}
				} else if (argument == DecaturConstants.kQandAWrong) {
					try {
						playSound(R.raw.studentincorrect, true);
					} catch (Exception e) {
						Log.e(e);
					}
				}

			} else if (command == DecaturConstants.CN_QANDA_RESPONSES) {
				mResponseList = createList(DecaturConstants.kQandAResults, mResponseNotifiable);

			} else if (command == DecaturConstants.CN_QANDA_PEER_REVIEW_FINISHED) {
				for (QandASessionListenable listener : mSessionListeners) {
					listener.onPeerReviewFinished();
				}
			} else if (command == DecaturConstants.CN_QANDA_STUDENT_EXCLUDED) {
				// Only argument 1 shows the exclusion toast; any other value is ignored.
				if (argument == 1) {
					ToastUtil.showToast(NativeService.getInstance(), R.string.youAreExcludedFromThisRound, Toast.LENGTH_LONG);
				}
			}
		}
	};

	/**
	 * Created in the constructor, each of these wraps the matching listener list below by
	 * reference, so listeners added later still receive events.
	 */
	private Notifiable mTeamNotifiable;
	private Notifiable mStudentNotifiable;
	private Notifiable mResponseNotifiable;

	/**
	 * Synchronized wrappers, so each individual add or remove call locks its list.
	 */
	private List<ListListenable> mTeamListener = Collections.synchronizedList(new ArrayList<ListListenable>());
	private List<ListListenable> mStudentListener = Collections.synchronizedList(new ArrayList<ListListenable>());
	private List<ListListenable> mResponseListener = Collections.synchronizedList(new ArrayList<ListListenable>());

	private List<QandASessionListenable> mSessionListeners = Collections.synchronizedList(new ArrayList<QandASessionListenable>());

	/**
	 * Session-level callbacks, each fired from the notifiable for one command.
	 * onAnswerVisibilityChanged receives getAnswerVisibility when responses are enabled.
	 */
	public interface QandASessionListenable {
		void onQuestionFinished();

		void onQandASessionFinished();

		void onPeerReviewFinished();

		void onAnswerVisibilityChanged(boolean nv);
	}

	/**
	 * Maps the core's generic list commands onto ListListenable calls for one listener list,
	 * passing outToken and argument through unchanged. Unknown commands are only logged. A
	 * listener exception is caught and logged, which stops delivery of that event to the remaining
	 * listeners.
	 */
	public static class CoreListNotifiable implements Notifiable {

		private List<ListListenable> mListeners;

		public CoreListNotifiable(List<ListListenable> mListeners) {
			super();
			this.mListeners = mListeners;
		}

		@Override
		public void onNotification(int command, int inToken, int outToken, int argument) {
			try {
				if (command == DecaturConstants.CN_LISTITEMADDED) {
					for (ListListenable listener : mListeners) {
						listener.listItemAdded(outToken, argument);
					}
				} else if (command == DecaturConstants.CN_LISTITEMREMOVED) {
					for (ListListenable listener : mListeners) {
						listener.listItemRemoved(outToken, argument);
					}
				} else if (command == DecaturConstants.CN_LISTUPDATED) {
					for (ListListenable listener : mListeners) {
						listener.listItemUpdated(outToken, argument);
					}
				} else if (command == DecaturConstants.CN_LISTCLEARED) {
					for (ListListenable listener : mListeners) {
						listener.listItemCleared(outToken, argument);
					}
				} else {
					Log.logNotification("CoreList - Unknown Notification", command, inToken, outToken, argument);
				}
			} catch (Exception e) {
				Log.e(e);
			}
		}
	}

	/**
	 * Thrown by addCountDownListener and addCountUpListener when the matching timer does not
	 * exist.
	 */
	public class ThreadFinishedException extends Exception {
		private static final long serialVersionUID = 8649123735853169597L;

	}

	/**
	 * A CoreList whose token comes from the core's createList, with the session token passed as
	 * JSON params. It keeps its notifiable so that refresh can raise a list-updated event locally.
	 */
	private static class QandAList extends CoreList {

		private Notifiable mNotifiable;

		public QandAList(CoreInterfaceObject parent, int variant, String params, Notifiable notifiable) throws CoreMissingException {
			super(parent);
			mNotifiable = notifiable;
			mToken = getCoreMod().createList(getUserId(), variant, params, mNotifiable);
		}

		// Tells every listener that the list has been updated
		public void refresh() {
			mNotifiable.onNotification(DecaturConstants.CN_LISTUPDATED, 0, 0, 0);
		}
	}

	/**
	 * Creates the list notifiables before accepting the session so that the lists built later can
	 * use them. A CoreMissingException is passed to the caller.
	 */
	public QandASession(CoreInterfaceable parent) throws CoreMissingException {
		super(parent);
		mTeamNotifiable = new CoreListNotifiable(mTeamListener);
		mStudentNotifiable = new CoreListNotifiable(mStudentListener);
		mResponseNotifiable = new CoreListNotifiable(mResponseListener);

		mToken = getCoreMod().acceptQandA(getUserId(), "", notifiable);
		// Opens the Q&A screen with an empty bundle once the session token is held.
		OrderedBroadcastFragment.sendRedirect(NativeService.getInstance(), "", QandAFragment2.class.getCanonicalName(), false, new Bundle(), new DefaultBroadcastReceiver());
	}

	/**
	 * A listener added after the timer has started or finished gets onStarted or onFinished at
	 * once, so late subscribers see the current state. Throws when no countdown exists.
	 */
	public void addCountDownListener(AnimationCallback listener) throws ThreadFinishedException {
		if (mCountDownThread == null) {
			throw new ThreadFinishedException();
		} else {
			mCountDownThread.addListener(listener);
			if (mCountDownThread.isStarted()) {
				listener.onStarted();
			}
			if (mCountDownThread.isFinished()) {
				listener.onFinished();
			}
		}
	}

	/**
	 * Same catch-up behaviour as addCountDownListener, applied to the thinking timer.
	 */
	public void addCountUpListener(AnimationCallback listener) throws ThreadFinishedException {
		if (mCountUpThread == null) {
			throw new ThreadFinishedException();
		} else {
			mCountUpThread.addListener(listener);
			if (mCountUpThread.isStarted()) {
				listener.onStarted();
			}
			if (mCountUpThread.isFinished()) {
				listener.onFinished();
			}
		}
	}

	public void addResponseListener(ListListenable listener) {
		mResponseListener.add(listener);
	}

	public void addSessionListener(QandASessionListenable listener) {
		mSessionListeners.add(listener);
	}

	public void addStudentListener(ListListenable listener) {
		mStudentListener.add(listener);
	}

	public void addTeamListener(ListListenable listener) {
		mTeamListener.add(listener);
	}

	public void chooseATeam(int teamId) {

	}

	/**
	 * Wraps the session token as JSON, e.g. token 42 gives {"Token":42}. Returns null if building
	 * the JSON or creating the list fails.
	 */
	private QandAList createList(int variant, Notifiable listener) {
		String params;

		try {
			JSONObject obj = new JSONObject();
			obj.put("Token", mToken);
			params = obj.toString();
		} catch (JSONException e) {
			Log.e(e);
			return null;
		}

		try {
			return new QandAList(this, variant, params, listener);
		} catch (CoreMissingException e) {
			Log.e(e);
		}

		return null;
	}

	@Override
	public void destroy() {
		// Destroys each existing list before closing the session token. The token becomes -1 only
		// when closeQandA succeeds, after which the token-checked methods do nothing.
		if (mStudentList != null) {
			mStudentList.destroy();
		}

		if (mTeamList != null) {
			mTeamList.destroy();
		}

		if (mResponseList != null) {
			mResponseList.destroy();
		}

		if (mToken != -1) {
			try {
				getCoreMod().closeQandA(mToken);
				mToken = -1;
			} catch (CoreMissingException e) {
				Log.e(e);
			}
		}
	}

	public int getAnswerTimeElapsed() {
		// Elapsed answer time from the countdown timer, or -1 when no question is running.
		return mCountDownThread != null ? mCountDownThread.getElapsedTime() : -1;
	}

	public int getAnswerTimeLimit() {
		// The tagged value is multiplied by 1000 to match the millisecond values the timers use,
		// e.g. 30 becomes 30000.
		return mToken != -1 ? getCoreMod().getTaggedInt(mToken, DecaturConstants.tagAnswerTimeLimit, -1) * 1000 : -1;
	}

	public boolean getAnswerVisibility() {
		// Defaults to true, so a CoreMissingException while reading leaves answers visible. With
		// no token they are hidden; otherwise a non-zero count tag means visible.
		boolean answerVisibility = true;

		if (mToken != -1) {
			try {
				answerVisibility = getCoreMod().getTaggedInt(mToken, DecaturConstants.tagCount, 0) != 0;
			} catch (CoreMissingException e) {
			}
		} else {
			answerVisibility = false;
		}

		return answerVisibility;
	}

	/**
	 * Reads the local student token, wraps it in QandAStudent and returns the team for that
	 * student's team token. Returns null without a session token, without a local student, or when
	 * a constructor throws InvalidTokenException.
	 */
	public QandATeam getLocalTeam() {
		if (mToken != -1) {
			int id = getCoreMod().getTaggedInt(mToken, DecaturConstants.tagLocalStudentID, -1);
			if (id != -1) {
				try {
					QandAStudent student = new QandAStudent(this, id);
					return new QandATeam(this, student.getTeam());
				} catch (InvalidTokenException e) {
				}
			}
		}
		return null;
	}

	public CoreList getResponseList() {
		return mResponseList;
	}

	public int getRoundNumber() {
		// Sent as RoundNumber in each answer, timeout and peer-review command.
		return getCoreMod().getTaggedInt(mToken, DecaturConstants.tagRoundNumber, -1);
	}

	public CoreList getStudentList() {
		return mStudentList;
	}

	public CoreList getTeamList() {
		return mTeamList;
	}

	public int getThinkingTimeElapsed() {
		// Elapsed thinking time from the count-up timer, or -1 when no question is running.
		return mCountUpThread != null ? mCountUpThread.getElapsedTime() : -1;
	}

	public int getThinkingTimeLimit() {
		// Scaled from the tagged value by 1000, the same way as the answer time limit.
		return mToken != -1 ? getCoreMod().getTaggedInt(mToken, DecaturConstants.tagThinkingTime, -1) * 1000 : -1;
	}

	public boolean isEnterAnAnswerMode() {
		// False without a token; otherwise true only when the answer-mode tag equals
		// kQandAEnterAnswer.
		return mToken != -1 && getCoreMod().getTaggedInt(mToken, DecaturConstants.tagAnswerMode, -1) == DecaturConstants.kQandAEnterAnswer;
	}

	public boolean isQuestionInProgress() {
		return mQuestionInProgress;
	}

	public void onFinish() {
		// Redirects back to the Q&A screen with an int bundle holding 0.
		OrderedBroadcastFragment.sendRedirect(NativeService.getInstance(), "", QandAFragment2.class.getCanonicalName(), false, BundleUtils.createIntBundle(0), new DefaultBroadcastReceiver());
	}

	public void removeCountDownListener(AnimationCallback listener) {
		if (mCountDownThread != null) {
			mCountDownThread.removeListener(listener);
		}
	}

	public void removeCountUpListener(AnimationCallback listener) {
		if (mCountUpThread != null) {
			mCountUpThread.removeListener(listener);
		}
	}

	public void removeResponseListener(ListListenable listener) {
		mResponseListener.remove(listener);
	}

	public void removeSessionListener(QandASessionListenable listener) {
		mSessionListeners.remove(listener);
	}

	public void removeStudentListener(ListListenable listener) {
		mStudentListener.remove(listener);
	}

	public void removeTeamListener(ListListenable listener) {
		mTeamListener.remove(listener);
	}

	/**
	 * Sends at most one answer per question, because mAnswered blocks repeats until
	 * setQuestionStarted clears it.
	 */
	public void sendAnswer(String answerString) {
		if ((mToken != -1) && !mAnswered) {
			mAnswered = true;

			try {
				playSound(R.raw.studentanswered);
			} catch (Exception e) {
				Log.e(e);
			}

			// The paused time is read before setQuestionEnded cancels and nulls the countdown.
			int pause = 0;

			if (mCountDownThread != null) {
				pause = mCountDownThread.getPausedTime();
			}

			setQuestionEnded();

			try {
				JSONObject obj = new JSONObject();
				obj.put("RoundNumber", getRoundNumber());
				// For example, answering possible from 1000 ms, answered at 13500 ms with 2500 ms
				// paused gives 13500 - 1000 - 2500 = 10000 ms.
				obj.put("AnswerTime", (new Date().getTime() - mAnswerTime) - pause);
				obj.put("Answer", answerString);

				// Command 0 carries an answer, 1 a timeout and 2 a peer review.
				getCoreMod().sendQandACommand(mToken, 0, obj.toString());
			} catch (Exception e) {
				Log.e(e);
			}
		}
	}

	/**
	 * Marks the question answered and ends it as sendAnswer does, but sends command 1 with only
	 * the round number.
	 */
	public void sendNotAnsweredInTime() {
		if ((mToken != -1) && !mAnswered) {
			mAnswered = true;

			setQuestionEnded();

			try {
				JSONObject obj = new JSONObject();
				obj.put("RoundNumber", getRoundNumber());
				getCoreMod().sendQandACommand(mToken, 1, obj.toString());
			} catch (Exception e) {
				Log.e(e);
			}
		}
	}

	/**
	 * Approved is sent as 0 and rejected as 1. The countdown paused when the review was requested
	 * resumes afterwards, even if the send failed.
	 */
	public void sendPeerReview(int mark, boolean approved) {
		if (mToken != -1) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("RoundNumber", getRoundNumber());
				obj.put("PeerReview", approved ? 0 : 1);

				getCoreMod().sendQandACommand(mToken, 2, obj.toString());
			} catch (Exception e) {
				Log.e(e);
			}
			if (mCountDownThread != null) {
				mCountDownThread.unpause();
			}
		}
	}

	/**
	 * Plays only when the session's play-sound tag is on.
	 */
	private void playSound(int resourceId) {
		playSound(resourceId, false);
	}

	private void playSound(int resourceId, boolean explicitSoundStyle) {

		// With no token nothing plays, and explicitSoundStyle true bypasses the play-sound tag.
		if (mToken == -1 || (!explicitSoundStyle && !getCoreMod().getTaggedBool(mToken, DecaturConstants.tagPlaySound, false))) {
			return;
		}

		try {
			MediaPlayer mp = MediaPlayer.create(NativeService.getInstance(), resourceId);
			if (mp == null) {
				Log.e("QandASession", "Creating media player failed - codec for file type not installed?");
			} else {
				// Each call creates its own MediaPlayer and releases it on completion, so
				// overlapping sounds each free their own player.
				mp.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.reset();
						mp.release();
					}
				});
				mp.start();
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * Cancels and drops both timers and refreshes notifications. Repeated calls return at once
	 * because mQuestionInProgress is already false.
	 */
	private void setQuestionEnded() {
		if (mQuestionInProgress) {
			mQuestionInProgress = false;

			if (mCountUpThread != null) {
				mCountUpThread.cancel();
				mCountUpThread = null;
			}

			if (mCountDownThread != null) {
				mCountDownThread.cancel();
				mCountDownThread = null;
			}

			if (NativeService.getInstance() != null) {
				Notifications.refreshNotifications(NativeService.getInstance());
			}
		}
	}

	/**
	 * Starts a question by recording the start time and clearing mAnswered. If the service is
	 * running, it also builds the thinking and answer timers and chains them.
	 */
	private void setQuestionStarted() {
		try {
			playSound(R.raw.showanswer);
		} catch (Exception e) {
			Log.e(e);
		}

		// A provisional answer start; the countdown's onStarted overwrites it when answer time
		// actually begins.
		mAnswerTime = new Date().getTime();
		mAnswered = false;

		// Without a service instance no timers are created and the question is not marked in
		// progress, so setQuestionEnded will skip it.
		if (NativeService.getInstance() != null) {
			mQuestionInProgress = true;

			int thinkingTimeLimit = getThinkingTimeLimit();

			int answerTimeLimit = getAnswerTimeLimit();

			mCountUpThread = new CountThread(0, thinkingTimeLimit, 10, "CountUpThread");
			mCountDownThread = new CountThread(0, answerTimeLimit, 10, "CountDownThread");

			// The count-up timer's finish starts the countdown, so answer time begins only after
			// thinking time ends.
			mCountUpThread.addListener(new AnimationCallback() {

				@Override
				public void onFinished() {
					mCountDownThread.start();
				}
			});

			mCountDownThread.addListener(new AnimationCallback() {

				// A new callback is built for each question, so this warning state resets every
				// round.
				private volatile int lastWarningMillis = -1;
				private volatile boolean alerted = false;

				@Override
				public void onTick(int elapsedMillis, int remainingMillis) {

					// Within 8 seconds of the end, this broadcasts a time-running-out intent when
					// the ringer is silent or the music volume is 0. alerted is set only when the
					// broadcast goes out, so the check repeats on later ticks.
					if (remainingMillis <= 8000 && !alerted) {
						if (NativeService.getInstance() != null) {
							AudioManager audioManager = (AudioManager) NativeService.getInstance().getSystemService(Context.AUDIO_SERVICE);
							int ringerMode = audioManager.getRingerMode();
							int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

							if (ringerMode == AudioManager.RINGER_MODE_SILENT || musicVolume == 0) {
								Intent intent = new Intent("com.zalmetix.school.student.QandATimeIsRunning");
								NativeService.getInstance().sendOrderedBroadcast(intent, null);
								alerted = true;
							}
						}
					}

					// Within the last 5 seconds, the warning sound plays on the first tick and
					// then whenever more than 1000 ms have passed since the last one, e.g. at
					// 4990, then 3980, then 2970.
					if (remainingMillis <= 5000) {
						try {
							// Warning sound at most once per second
							if (lastWarningMillis == -1) {
								lastWarningMillis = remainingMillis;
								playSound(R.raw.timewarning);
							} else if (lastWarningMillis - remainingMillis > 1000) {
								lastWarningMillis = remainingMillis;
								playSound(R.raw.timewarning);
							}
						} catch (Exception e) {
							Log.e(e);
						}
					}
				}

				@Override
				public void onStarted() {
					mAnswerTime = new Date().getTime();
				}
			});

			if (thinkingTimeLimit <= 0 && answerTimeLimit <= 0) {
				mAnswerTime = new Date().getTime();
			}

			// Only the count-up timer starts here; the countdown waits for its onFinished.
			mCountUpThread.start();

			if (NativeService.getInstance() != null) {
				Notifications.refreshNotifications(NativeService.getInstance());
			}
		}
	}

}
