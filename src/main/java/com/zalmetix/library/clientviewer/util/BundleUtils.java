package com.zalmetix.library.clientviewer.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * Bundle helpers of the viewer and the app, under the keys of the common BundleUtils.
 */
public class BundleUtils extends com.zalmetix.library.common.ui.BundleUtils {
    private static final String SORT_COLUMN = "sortColumn";
    private static final String SORT_ASCENDING = "sortAscending";

    /**
     * Token bundles all use the int key, read back with getToken.
     */
    public static Bundle createTokenBundle(int token) {
        return createIntBundle(token);
    }

    public static int getToken(Bundle bundle) {
        return getInt(bundle);
    }

    /**
     * The session token for the viewer, read by Bundles.pullSessionSetup.
     */
    public static Bundle createBundle(int session) {
        return createIntBundle(session);
    }

    /**
     * Sets the launch mode that LaunchMode.getLaunchMode reads.
     */
    public static void setBundleFlag(Bundle bundle, int launchMode) {
        bundle.putInt(LaunchMode.LAUNCH_MODE, launchMode);
    }

    public static void putExtraKey(Bundle bundle, String extraKey) {
        putString(bundle, extraKey);
    }

    /**
     * Read back with getEnteredPassword.
     */
    public static Intent buildResultIntent(String password) {
        return createIntent(password);
    }

    public static String getEnteredPassword(Intent intent) {
        return getStringExtra(intent);
    }

    /**
     * Read back by the app's BundleUtils.getFileId.
     */
    public static Bundle toBundle(int[] values) {
        return createIntArrayBundle(values);
    }

    /**
     * Reads the index written by BundleUtils.createIntBundle.
     */
    public static int getAnswerIndex(Bundle bundle) {
        return getInt(bundle);
    }

    public static void putSortColumn(Bundle bundle, int column) {
        bundle.putInt(SORT_COLUMN, column);
    }

    public static int getSortColumn(Bundle bundle) {
        return bundle.getInt(SORT_COLUMN);
    }

    public static void putSortAscending(Bundle bundle, boolean ascending) {
        bundle.putBoolean(SORT_ASCENDING, ascending);
    }

    public static boolean isSortAscending(Bundle bundle) {
        return bundle.getBoolean(SORT_ASCENDING);
    }
}
