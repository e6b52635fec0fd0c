package com.zalmetix.library.ontouchfeedback;

import com.hp.cm.student.R;

/**
 * The touch feedback views' resource ids. Each field is the app R field of the same name.
 */
public final class OnTouchFeedbackResources
{
    public static final class DrawableResources
    {
        public static final int monitor_switch_overlay_left = R.drawable.monitor_switch_overlay_left;
        public static final int monitor_switch_overlay_right = R.drawable.monitor_switch_overlay_right;
        public static final int monitor_switch_underlay_left = R.drawable.monitor_switch_underlay_left;
        public static final int monitor_switch_underlay_right = R.drawable.monitor_switch_underlay_right;
    }
}
