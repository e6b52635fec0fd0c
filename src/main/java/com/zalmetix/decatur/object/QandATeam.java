/*
 * Reads one team's colour, name and reward count from the core by token. The colour defaults to
 * red and the name to empty, and a -1 token is rejected when the object is built.
 */
package com.zalmetix.decatur.object;

import android.graphics.Color;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.DecaturConstants;

public class QandATeam extends CoreInterfaceObject {

	public QandATeam(CoreInterfaceable parent, int token) throws InvalidTokenException {
		super(parent);
		mToken = token;
		if (mToken == -1) {
			throw new InvalidTokenException();
		}
	}

	@Override
	public void destroy() {

	}

	public int getColour() {
		return getCoreMod().getTaggedInt(mToken, DecaturConstants.tagColor, Color.RED);
	}

	public String getName() {
		return getCoreMod().getTaggedString(mToken, DecaturConstants.tagName, "");
	}

	public int getRewardCount() {
		return getCoreMod().getTaggedInt(mToken, DecaturConstants.tagRewardCount, 0);
	}

	public int getStudentCount() {
		// Returns the fixed value 1 without querying the core.
		return 1;
	}
}
