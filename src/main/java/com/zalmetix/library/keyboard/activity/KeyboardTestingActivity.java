/*
 * Hosts one KeyboardFragment for testing. onCreate sets the test layout first, then in one
 * committed transaction replaces whatever is in the modifierKeys container with a new fragment.
 */
package com.zalmetix.library.keyboard.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.zalmetix.library.keyboard.KeyboardResources;
import com.zalmetix.library.keyboard.fragment.KeyboardFragment;

public class KeyboardTestingActivity extends FragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(KeyboardResources.LayoutResources.test_keyboard);
		
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(KeyboardResources.IdResources.modifierKeys, new KeyboardFragment());
        t.commit();
	}
}
