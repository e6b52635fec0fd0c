/*
 * Calls Notifications.refreshNotifications with the hosting activity on both pause and resume,
 * after the superclass handling, for every screen that extends this class.
 */
package com.zalmetix.school.student.ui;

import com.zalmetix.library.common.fragment.OrderedBroadcastFragment;
import com.zalmetix.school.student.overlay.Notifications;

	public abstract class BaseStudentFragment extends OrderedBroadcastFragment{
		
		@Override
		public void onPause(){
			super.onPause();
			
			Notifications.refreshNotifications(getActivity());
		}
		
		@Override
		public void onResume(){
			super.onResume();
			
			Notifications.refreshNotifications(getActivity());
		}
		
	}
