/*
 * Covers the screen with the page_lock layout in an overlay window, registered after an empty
 * placeholder view that uses createPhoneParams(). showText decides whether the layout's text is
 * displayed.
 */
package com.zalmetix.school.student.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.library.common.ui.OverlayWindow;

public class PageLockView extends OverlayWindow {
	public PageLockView(Context context, boolean showText) {
		super(context);

		register(new View(context), createPhoneParams());
		register(createLockView(context, showText), createOverlayParams());
	}

	private View createLockView(Context context, boolean showText) {
		View		view = LayoutInflater.from(context).inflate(R.layout.page_lock, null);
		TextView	text = (TextView) view.findViewById(R.id.text);
		// GONE rather than INVISIBLE, so the hidden text takes up no space in the lock layout.
		text.setVisibility(showText ? View.VISIBLE : View.GONE);
		return view;
	}
}
