package com.zalmetix.library.common.activity;

/**
 * Full-screen host of the fragment named by the intent action ("Fragment" or "Fragment|Dialog").
 */
public class SinglePaneActivity extends LoggingSinglePaneActivity
{
}
