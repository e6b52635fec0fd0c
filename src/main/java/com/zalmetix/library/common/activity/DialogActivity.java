package com.zalmetix.library.common.activity;

/**
 * Host of a dialog fragment named by the intent action, shown with the dialog theme the manifest
 * gives it. The fragment returns its result through the activity's setResult.
 */
public class DialogActivity extends LoggingSinglePaneActivity
{
}
