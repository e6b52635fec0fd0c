/*
 * Checks that a port field guarded by NumberRangeWatcher with a maximum of 65535 keeps in-range
 * text and puts back the last accepted value when new text goes above it.
 */
package com.zalmetix.library.common.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumberRangeWatcherTest
{
    @Test
    public void settingsPortField_keepsPortsInRange_andRevertsOutOfRange()
    {
        EditText port = new EditText(RuntimeEnvironment.getApplication());
        // Each setText runs the watcher, and a rejected value leaves the previous text in place,
        // so each assertion depends on the step before it.
        port.addTextChangedListener(new NumberRangeWatcher(port, 65535));

        port.setText("5405");
        assertEquals("5405", port.getText().toString());

        port.setText("65536");
        assertEquals("5405", port.getText().toString());

        port.setText("65535");
        assertEquals("65535", port.getText().toString());

        // More digits than an int holds is still out of range.
        port.setText("99999999999");
        assertEquals("65535", port.getText().toString());
    }
}
