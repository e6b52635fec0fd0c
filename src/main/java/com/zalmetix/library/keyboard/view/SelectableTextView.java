/*
 * A TextView with a checked flag that feeds its drawable state, so state-list drawables and colors
 * can show selection. setChecked and toggle update the flag and call refreshDrawableState, which
 * leads back into onCreateDrawableState.
 */
package com.zalmetix.library.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

public class SelectableTextView extends TextView implements Checkable {
	
		public SelectableTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		private static final int[] CHECKED_STATE_SET = {
		        android.R.attr.state_checked, android.R.attr.state_checkable 
		    };

		    private static final int[] CHECKABLE_STATE_SET = {
		        android.R.attr.state_checkable
		    };

		private boolean checked = false;

		@Override
		public boolean isChecked() {
			return checked;
		}

		@Override
		protected int[] onCreateDrawableState(int extraSpace) {
		    int[] drawableState;

		    if (isChecked()) {
		        drawableState = CHECKED_STATE_SET;
		    } else {
		        drawableState = CHECKABLE_STATE_SET;
		    }

		    // Reserves room for the extra states and then merges them in. The view is always
		    // reported as checkable, and as checked only while the flag is set.
		    int[] d = super.onCreateDrawableState(drawableState.length + extraSpace);
		    mergeDrawableStates(d, drawableState);
		    return d;
		}
		
		@Override
		public void setChecked(boolean c) {
		    checked = c;
		    refreshDrawableState();
		}

		@Override
		public void toggle() {
			setChecked(!checked);
		}
}
