package com.zalmetix.library.common.launch;

import android.graphics.drawable.Drawable;

/**
 * Model of the launcher list: the entries LauncherAdapter shows.
 */
public class LauncherModel
{
    /**
     * One launcher row: its label and the icon drawn behind it.
     */
    public static class LauncherEntry
    {
        public CharSequence label;
        public Drawable icon;
    }
}
