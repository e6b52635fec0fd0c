package com.zalmetix.library.common.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigInteger;

public class NumberRangeWatcher implements TextWatcher
{
    private EditText editText;
    /**
     * Starts empty, so rejecting the very first entry clears the field.
     */
    private String lastValidText = "";  // Last accepted value
    private int maxValue;

    public NumberRangeWatcher(EditText editText, int maxValue)
    {
        this.editText = editText;
        this.maxValue = maxValue;
    }
    /**
     * The range is inclusive. With maxValue 100, "100" stays and "101" reverts to the previous
     * text.
     */
    public void afterTextChanged(Editable s)
    {
        try
        {
            // Attempt to parse the integer from the EditText, of any length
            BigInteger i = new BigInteger(s.toString());

            // If less than 0 or greater than the max, reject this value and restore the last accepted value
            if (i.signum() < 0 || i.compareTo(BigInteger.valueOf(maxValue)) > 0)
            {
                // Setting the text re-enters this method. That nested pass accepts the restored
                // text, which was already accepted once, so it goes no deeper.
                editText.setText(lastValidText);
                return;
            }
        }
        catch (NumberFormatException ex)
        {
            // Non-numeric text (e.g. empty) is accepted as is
        }

        // Only reached if the value was not rejected
        lastValidText = s.toString();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    { }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    { }
}
