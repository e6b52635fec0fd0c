/*
 * Covers the screen with a plain black view in an overlay window, registered after an empty
 * placeholder view that uses createPhoneParams().
 */
package com.zalmetix.school.student.overlay;

import android.content.Context;
import android.view.View;

import com.zalmetix.library.common.ui.OverlayWindow;

public class BlackScreenView extends OverlayWindow {
	public BlackScreenView(Context context) {
		super(context);

		register(new View(context), createPhoneParams());
		register(createBlackView(context), createOverlayParams());
	}

	private View createBlackView(Context context) {
		View	blackView = new View(context);
		blackView.setBackgroundResource(android.R.color.black);
		return blackView;
	}
}
