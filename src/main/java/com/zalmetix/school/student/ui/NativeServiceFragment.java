/*
 * Base for screens that need the native service running. On each resume it checks that the service
 * is started and its core initialised. If not, and the activity is still alive, it logs both flags
 * and finishes the activity. Subclasses use isActivityGone and isServiceStarted to make the same
 * checks themselves.
 */
package com.zalmetix.school.student.ui;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.school.student.service.NativeService;

	public abstract class NativeServiceFragment extends BaseStudentFragment{
		
		@Override
		protected void populateActionBar(ActionBar actionBar) {
			super.populateActionBar(actionBar);
		}
		
		/**
		 * Returns true when there is no hosting activity or it is finishing.
		 */
		protected boolean isActivityGone(){
			return getActivity() == null || getActivity().isFinishing();
		}
		
		protected boolean isServiceStarted(){
			return NativeService.isStarted();
		}
		
		@Override
		public void onResume(){
			super.onResume();
			
			// isActivityGone is tested first so getActivity() is known to be non-null before
			// finish() is called on it.
			if(!isActivityGone() && (!NativeService.isStarted() || !NativeService.isCoreInitialised())){ 	
				Log.e(getLogTag(), "NativeService.isStarted = "+NativeService.isStarted()+"\n\t\t\t"
						+ "NativeService.isCoreStarted = "+NativeService.isCoreInitialised());

				getActivity().finish();
			}
		}
		
	}
