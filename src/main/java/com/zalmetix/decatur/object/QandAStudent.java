/*
 * Reads one Q&A participant's fields from the core module by token: name, position, team token,
 * reward count, answer time, answer result and exclusion flag. A token of -1 is rejected when the
 * object is built, and destroy does nothing.
 */
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.DecaturConstants;

public class QandAStudent extends CoreInterfaceObject {

	public final static int QAAnswerWrong = 7;
	public final static int QAAnswerRight = 8;

	public final static int QAPeerReviewWrong = 10;
	public final static int QAPeerReviewRight = 9;

	public QandAStudent(CoreInterfaceObject parent, int token) throws InvalidTokenException {
		super(parent);
		mToken = token;
		if (mToken == -1) {
			throw new InvalidTokenException();
		}
	}

	@Override
	public void destroy() {

	}

	public float getAnswerTime() {
		// Returns the tagged int widened to float; a missing tag gives -1.
		float answerTime = getCoreMod().getTaggedInt(mToken, DecaturConstants.tagAnswerTime, -1);
		return answerTime == -1 ? -1 : answerTime;
	}

	public String getName() {
		return getCoreMod().getTaggedString(mToken, DecaturConstants.tagName, "");
	}

	public int getPosition() {
		return getCoreMod().getTaggedInt(mToken, DecaturConstants.tagPosition, -1);
	}

	public int getRewardCount() {
		return getCoreMod().getTaggedInt(mToken, DecaturConstants.tagRewardCount, 0);
	}

	public int getTeam() {
		return getCoreMod().getTaggedInt(mToken, DecaturConstants.tagTeamToken, -1);
	}

	public boolean hasAnswered() {
		// A missing result tag defaults to kQandANotAnswered, so the participant counts as neither
		// answered nor correct.
		return getCoreMod().getTaggedInt(mToken, DecaturConstants.tagAnswerResult, DecaturConstants.kQandANotAnswered) != DecaturConstants.kQandANotAnswered;
	}

	public boolean hasAnsweredCorrectly() {
		return getCoreMod().getTaggedInt(mToken, DecaturConstants.tagAnswerResult, DecaturConstants.kQandANotAnswered) == DecaturConstants.kQandAAnsweredCorrectly;
	}

	public boolean isExcluded() {
		return getCoreMod().getTaggedBool(mToken, DecaturConstants.tagIsExcluded, false);
	}
}
