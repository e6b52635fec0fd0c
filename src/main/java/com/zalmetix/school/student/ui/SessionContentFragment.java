/*
 * Base for screens shown during a control session. On start it takes the session and student from
 * the native service and, except for ConnectedFragment itself, registers for help-request and
 * connection callbacks, which are removed on stop. Help-request changes are posted to the handler
 * and recolour the action bar view captured in createActionBarView. A disconnect, or a missing
 * session or student, finishes the activity. getSession fetches the session lazily and throws
 * SessionUnavailableException when the service has none.
 */
package com.zalmetix.school.student.ui;

import android.view.View;

import com.hp.cm.student.R;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.ControlSession;
import com.zalmetix.decatur.object.Student;
import com.zalmetix.decatur.object.StudentInbox;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.school.student.service.NativeService;

	public abstract class SessionContentFragment extends NativeServiceFragment implements ControlSession.ConnectionStateListenable, ControlSession.HelpRequestListenable {
		/**
		 * Set in onStart, by setSession, or lazily by getSession. It may stay null when the
		 * service has no session.
		 */
		protected ControlSession session;
		private Student student;
		private StudentInbox inbox;
		
		protected void setSession(ControlSession session){
			this.session = session;
		}
		
		protected void setInbox(StudentInbox inbox){
			this.inbox = inbox;
		}
		
		protected View rootView;
		
		@Override
		protected void createActionBarView(ActionBar actionBar) {
			super.createActionBarView(actionBar);
			
			// This action bar view is what gets recoloured for help requests.
			rootView = actionBar.getView();
		}
		
		
		@Override
		public void onDisconnect(ControlSession session) {
			// Losing the connection ends this screen, because finishActivity finishes the
			// activity.
			finishActivity();
		}

		@Override
		public void onHelpRequestChange(final boolean isRequestingHelp) {
			// Posted to the handler so the view change runs there rather than on the callback's
			// thread. The try keeps a failure, such as rootView not yet set, from propagating.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						rootView.setBackgroundResource(isRequestingHelp ? R.color.PrimaryColorRed : R.color.PrimaryColor);
					} catch (Exception e) {
						Log.e(e);
					}
				}
			});
		}

		@Override
		public void onReconnect(ControlSession session) {
		}
		
		@Override
		public void onStart() {
			super.onStart();
			
			if(!isActivityGone()){
				session = NativeService.getControlSession();
				student = NativeService.getInstance().getStudent();
				
				// Exact class check: ConnectedFragment itself keeps the fetched session and
				// student but registers no listeners and skips the null check. Its subclasses do
				// not match this test.
				if(getClass() == ConnectedFragment.class)
					return;

				if(session != null && student != null){
					session.addHelpRequestListener(this);
					session.addConnectionStateListener(this);
					
					// Applies the current help state now, so the colour is right without waiting
					// for a change.
					onHelpRequestChange(session.isRequestingHelp());
				} else {
					Log.e("SessionContentFrag", "Session ("+session+") or Student("+student+") is null");
					finishActivity();
				}
			}
		}
		
		@Override
		public void onStop() {
			super.onStop();
			
			// Guards against the case where the service had no session in onStart.
			if(session != null){
				session.removeHelpRequestListener(this);
				session.removeConnectionStateListener(this);
			}
		}
		
		
		public void finishActivity() {
			getActivity().finish();
		}
		
		/**
		 * Whether a control session is currently available
		 * @return
		 */
		public boolean hasControlSession(){
			return NativeService.getControlSession() != null;
		}
		
		/**
		 * Whether the held control session is connected
		 */
		public boolean isConnected(){
			return session != null && session.isSessionConnected();
		}
		
		/**
		 * Whether the activity is gone or finishing, or the service is no longer running
		 * @return
		 */
		public boolean isActivityFinishing(){
			// Checked in this order so the log states which cause applied: no activity, a
			// finishing activity, then no service instance.
			if(getActivity() == null){
				Log.e("SessionContentFrag", "getActivity() returned null");
				
				return true;
			} else if(isActivityGone()){
				Log.e("SessionContentFrag", "Activity is finishing");
				
				return true;
			} else if(NativeService.getInstance() == null){
				Log.e("SessionContentFrag", "Service has crashed");
				
				return true;
			}
			
			return false;
		}
		
		/**
		 * Return the current session, fetching it from the service if not yet known
		 * 
		 * @return
		 */
		public ControlSession getSession() throws SessionUnavailableException {
			// Cached after the first successful fetch, so later calls return the stored session
			// without asking the service again.
			if(session == null){
				session = NativeService.getControlSession();
				
				if(session == null)
					throw new SessionUnavailableException();
			}
			
			return session;
		}
		
		public Student getStudent() {
			return student;
		}
		
		public StudentInbox getInbox() {
			return inbox;
		}
		
		
		
		/**
		 * An inner, non-static class, so it can only be created with an enclosing fragment
		 * instance, as getSession does.
		 */
		public class SessionUnavailableException extends Exception {}
	}
