/*
 * Stores and reads single values in Bundles under fixed keys, one key per value kind, so each put
 * has a matching get that reads the same key. A bundle therefore carries at most one string, one
 * int, one int array and so on through these helpers, and a second put of the same kind overwrites
 * the first.
 */
package com.zalmetix.library.common.ui;

import android.content.Intent;
import android.os.Bundle;

import com.zalmetix.library.common.adapters.MultiSelectAdapter;

/**
 * Helper class for working with Bundles
 */
public class BundleUtils {
    /**
     * Only this key is public, so callers can test for it directly; the others are reached only
     * through the put and get pairs.
     */
    public static final String MULTI_SELECT_ACTIVE = "MultiSelectActive";
    private static final String BUNDLE_COLUMN_INFORMATION = "BUNDLE_COLUMN_INFORMATION";
    private static final String RESTART = "restart";
    private static final String INT = "int";
    private static final String STRING = "string";
    private static final String INT_ARRAY = "intArray";
    private static final String ACTIVITY = "activity";
    private static final String ACTION = "action";
    private static final String BOOLEAN = "boolean";

    public static Intent createIntent(String value) {
        Intent intent = new Intent();
        intent.putExtras(createStringBundle(value));
        return intent;
    }

    public static Bundle createStringBundle(String value) {
        Bundle bundle = new Bundle();
        putString(bundle, value);
        return bundle;
    }

    public static Bundle createBooleanBundle(boolean value) {
        // putBoolean returns the bundle it was given, which lets this creator return its result
        // directly; the other put helpers return nothing.
        return putBoolean(new Bundle(), value);
    }

    public static Bundle createIntArrayBundle(int[] value) {
        Bundle bundle = new Bundle();
        putIntArray(bundle, value);
        return bundle;
    }

    public static Bundle createIntBundle(int value) {
        Bundle bundle = new Bundle();
        putInt(bundle, value);
        return bundle;
    }

    public static Bundle putBoolean(Bundle bundle, boolean value) {
        bundle.putBoolean(BOOLEAN, value);
        return bundle;
    }

    public static void putString(Bundle bundle, String value) {
        bundle.putString(STRING, value);
    }

    public static void putIntArray(Bundle bundle, int[] value) {
        bundle.putIntArray(INT_ARRAY, value);
    }

    public static void putRestart(Bundle bundle, boolean value) {
        bundle.putBoolean(RESTART, value);
    }

    public static void putInt(Bundle bundle, int value) {
        bundle.putInt(INT, value);
    }

    public static void putActivity(Bundle bundle, String activityClass) {
        bundle.putString(ACTIVITY, activityClass);
    }

    public static void putColumnInformation(Bundle bundle, int columns) {
        bundle.putInt(BUNDLE_COLUMN_INFORMATION, columns);
    }

    public static void putMultiSelectActive(Bundle bundle, MultiSelectAdapter adapter) {
        // With a null adapter or bundle nothing is stored, and getMultiSelectActive then reads
        // false.
        if (adapter != null && bundle != null) {
            bundle.putBoolean(MULTI_SELECT_ACTIVE, adapter.isMultiSelect());
        }
    }

    public static String getString(Bundle bundle) {
        return bundle.getString(STRING);
    }

    public static String getStringExtra(Intent intent) {
        // The intent must carry extras; the value is read from the same key that createIntent
        // writes.
        return getString(intent.getExtras());
    }

    public static boolean getBoolean(Bundle bundle) {
        // Absent keys give Bundle defaults: false here and in getRestart and getMultiSelectActive,
        // 0 from the int getters, and null from the string and array getters.
        return bundle.getBoolean(BOOLEAN);
    }

    public static int[] getIntArray(Bundle bundle) {
        return bundle.getIntArray(INT_ARRAY);
    }

    public static boolean getRestart(Bundle bundle) {
        return bundle.getBoolean(RESTART);
    }

    public static int getInt(Bundle bundle) {
        return bundle.getInt(INT);
    }

    public static String getActivity(Bundle bundle) {
        return bundle.getString(ACTIVITY);
    }

    public static int getColumnInformation(Bundle bundle) {
        return bundle.getInt(BUNDLE_COLUMN_INFORMATION);
    }

    public static boolean getMultiSelectActive(Bundle bundle) {
        return bundle.getBoolean(MULTI_SELECT_ACTIVE);
    }

    public static Bundle getSavedInstanceState(Bundle intent) {
        // Reads a nested bundle under "savedInstanceState", a key no helper here writes; null
        // comes back when it is absent.
        return intent.getBundle("savedInstanceState");
    }

    public static String getAction(Bundle bundle) {
        return bundle.getString(ACTION);
    }

    public static void putAction(Bundle bundle, String action) {
        bundle.putString(ACTION, action);
    }
}
