package com.zalmetix.school.student;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Test host setting: on a device, a text toast of an app that targets below Android 11 has the
 * platform's text view (ToastUtil reads it); Robolectric's toasts have none.
 */
@Implements(Toast.class)
public class LegacyTextToast extends ShadowToast
{
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration)
    {
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }
}
