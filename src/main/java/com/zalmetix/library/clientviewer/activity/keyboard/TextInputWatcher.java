/*
 * Mirrors edits in an Android text field onto an HciDevice as keystrokes. Each afterTextChanged
 * diffs the new text against lastText and sends the backspaces and characters that turn one into
 * the other. When a space is typed or Enter is sent, it clears both the field and lastText.
 */
package com.zalmetix.library.clientviewer.activity.keyboard;

import android.text.Editable;
import android.text.TextWatcher;

import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.HciDevice;

import java.util.ArrayList;

/**
 * This will record any text typed or recognised into the Input method (keyboard)
 */
public class TextInputWatcher implements TextWatcher {

    private HciDevice   device;
    /**
     * What the device is assumed to hold already; every diff starts from it.
     */
    String              lastText;

    public TextInputWatcher(HciDevice device)
    {
        this.lastText   = "";
        this.device     = device;
    }

    /**
     * Walks from the end to find the shortest differing tail. For example, "cat" becoming "cart"
     * gives one backspace and then the characters r and t. The method returns true when a line
     * feed was sent as Enter.
     */
    private boolean sendTextDiff(String mine, String theirs){

        boolean entered = false;

        if(!mine.equals(theirs)){

            ArrayList<Integer> toSend = new ArrayList<Integer>();
            int backspaces = 0;
            int howMany = Math.max(theirs.length(), mine.length());

            for (int i = howMany - 1; i >= 0; i--) {

                // Positions past the end of the old text are only new characters to type.
                if((mine.length() - 1) < i)
                    toSend.add(0, (int)theirs.charAt(i));
                else if((theirs.length() - 1) < i){
                    // Positions past the end of the new text are only characters to erase.
                    backspaces++;
                }
                else if (mine.charAt(i) != theirs.charAt(i)){

                    backspaces++;
                    toSend.add(0, (int)theirs.charAt(i));
                }
                else{
                    // The walk stops at the first matching character whose whole prefix also
                    // matches, so only the tail after it is changed.
                    String mymatch = mine.substring(0, i);
                    String theirmatch = theirs.substring(0, i);
                    if(mymatch.equals(theirmatch) == true) {
                        break;
                    }else{
                        backspaces++;
                        toSend.add(0, (int)theirs.charAt(i));
                    }
                }
            }
            // Key code 57 on the device removes one character
            for (int i = 0; i < backspaces; i++) {
                device.sendKey(DecaturConstants.Key_Backspace, true);
                device.sendKey(DecaturConstants.Key_Backspace, false);
            }

            try
            {
                // Characters are inserted at index 0 during the reverse walk, so this loop sends
                // them in forward order.
                for (int c : toSend)
                {
                    try
                    {
                        // Control characters other than line feed (below 32, not 10) are dropped
                        // and not sent.
                        if (c >= 32)
                        {
                            // Printable...
                            Log.d("TextWatcher", "Sending Char " + c);
                            device.sendChar((char) c);
                        }
                        else if (c == 10)
                        {
                            // Line feed is sent as key code 56
                            device.sendKey(DecaturConstants.Key_Enter, true);
                            device.sendKey(DecaturConstants.Key_Enter, false);
                            entered = true;
                        }
                    }
                    catch (CoreMissingException e)
                    {
                        Log.e("TextWatcher", "Core is missing", e);
                    }
                }
            }catch (NullPointerException e){

            }
        }

        return entered;

    }

    @Override
    public void afterTextChanged(Editable s) {

        Log.d("TextWatcher", "afterTextChanged(" + s.toString() + ")");

        // Deleting the last character gives empty text, which is diffed like any other.
        if (s == null)
            return;

        try
        {

            boolean enter = sendTextDiff(lastText, s.toString());

            // Text without a space and without an Enter becomes the new baseline, so the next edit
            // only sends its difference.
            if(s.toString().contains(" ")==false && enter==false){
                lastText = s.toString();
            }else{
                lastText = "";
                // Clearing fires afterTextChanged again with empty text, which matches lastText.
                s.clear();
            }

        }
        catch (CoreMissingException e)
        {
            Log.e(e);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

    }
}
