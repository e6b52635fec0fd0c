package com.zalmetix.library.clientviewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.object.HciDevice;

/**
 * Edit field that mirrors deletions to a keyboard HCI device when one is set.
 */
public class CapturingEditText extends EditText {

	private HciDevice keyboardDevice;
	
	public CapturingEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
	    // The true argument makes the wrapper's target replaceable.
	    return new InputConnectionWrapper(super.onCreateInputConnection(outAttrs), true) {
	        @Override
	        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
	            // Text in the field reaches the device through the text watcher's diff. A deletion
	            // in an empty field goes to the keyboard device as a press and release of key 57.
	            if (keyboardDevice != null && length() == 0){
					try {
		            	// Key down then key up. If the core is missing, the key is silently
		            	// dropped.
		            	keyboardDevice.sendKey(DecaturConstants.Key_Backspace, true);
		            	keyboardDevice.sendKey(DecaturConstants.Key_Backspace, false);
					} catch (CoreMissingException e) {
					}
	            }
	                // The local text is deleted whether or not the key was sent.
	                return super.deleteSurroundingText(beforeLength, afterLength);
	        }
	    };
	}
	
	/**
	 * Passing null stops the forwarding.
	 */
	public void setKeyboardHCIDevice(HciDevice device){
		this.keyboardDevice = device;
	}

}
