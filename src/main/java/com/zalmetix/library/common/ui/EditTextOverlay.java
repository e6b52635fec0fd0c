/*
 * Abstract overlay that adds an EditText getter on top of BasicOverlay's window-managed view set.
 */
package com.zalmetix.library.common.ui;

import android.content.Context;
import android.widget.EditText;

public abstract class EditTextOverlay extends BasicOverlay {
    private EditText editText;

    public EditText getEditText() {
        return editText;
    }

    protected EditTextOverlay(Context context) {
        super(context);
    }
}
