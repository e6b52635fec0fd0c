/*
 * Shows a full-screen overlay with live status for the student, control session, core view
 * lifecycle and chat. show() starts a StatusUpdater thread that, about every 100 ms, posts a
 * Runnable to this overlay's Handler. That Runnable reads NativeService and rewrites the four
 * TextViews found in createDebugView. hide() stops the thread before hiding the window. Touches on
 * the overlay are handled by its own views first and are then passed on to the current
 * TrackingActivity's content, so the app underneath keeps working.
 */
package com.zalmetix.school.student.overlay;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.ChatContainer;
import com.zalmetix.decatur.object.ControlSession;
import com.zalmetix.decatur.object.CoreView;
import com.zalmetix.decatur.object.Session;
import com.zalmetix.decatur.object.Student;
import com.zalmetix.library.common.activity.TrackingActivity;
import com.zalmetix.library.common.ui.OverlayWindow;
import com.zalmetix.library.view.HighlightableLayout;
import com.zalmetix.school.student.service.NativeService;

public class DebugOverlay extends OverlayWindow {
    /**
     * Bound to the Looper of the thread that builds the overlay, so every status Runnable, and
     * each TextView write, runs on that thread rather than on the updater thread.
     */
    Handler handler = new Handler();
    /**
     * Replaced with a new thread on each show(); hide() stops whichever one is held at that
     * moment.
     */
    StatusUpdater updater;

    public DebugOverlay(Context context) {
        super(context);

        View    	debugView = createDebugView(context);
        debugView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        HighlightableLayout	background = new HighlightableLayout(context, 0) {

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // The overlay's own children see the event first; the return value is ignored
                // because the event is always offered to the activity next.
                super.dispatchTouchEvent(ev);

                // forward the touch to the current activity's content
                if (TrackingActivity.current != null) {
                    // The same MotionEvent is sent to the activity's content frame. Returning true
                    // marks it consumed; with no current activity the overlay reports it as
                    // unhandled.
                    TrackingActivity.current.findViewById(android.R.id.content).dispatchTouchEvent(ev);
                    return true;
                }
                return false;
            }

        };
        background.attachViews((ViewGroup) debugView, debugView, debugView);
        background.setUnhighlightedBackground(R.drawable.editbox_background_normal);
        // The highlightable background fills the whole window, while the inflated debug view
        // inside it only wraps its content.
        register(background, createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Assigned by createDebugView, which the constructor calls before show() can start the
     * updater, so the Runnables always find them set.
     */
    private TextView	sessionStatusText, chatStatusText, viewStatusText, studentStatusText;

    private View createDebugView(Context context) {
        View	view = LayoutInflater.from(context).inflate(R.layout.overlay_debug, null);

        sessionStatusText = (TextView) view.findViewById(R.id.sessionStatus);
        chatStatusText = (TextView) view.findViewById(R.id.chatStatus);
        viewStatusText = (TextView) view.findViewById(R.id.viewStatus);
        studentStatusText = (TextView) view.findViewById(R.id.studentStatus);

        return view;
    }

    @Override
    public void show() {
        super.show();
        updater = new StatusUpdater();

        updater.start();
    }

    @Override
    public void hide() {
        updater.interrupt();
        super.hide();
    }

    /**
     * Stops through a flag as well as an interrupt. interrupt() wakes the sleep, the
     * InterruptedException is only logged, and the loop then sees stopRequested and ends. Without
     * the flag, the caught exception would hide the interrupt and the loop would go on.
     */
    private class StatusUpdater extends Thread {
        private boolean stopRequested = false;

        @Override
        public void interrupt() {
            stopRequested = true;
            super.interrupt();
        }

        @Override
        public void run() {
            while (!stopRequested) {
                try {
                    // One refresh is posted every 100 ms, about ten per second, while the overlay
                    // is shown.
                    Thread.sleep(100);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Both objects are read again on each tick, so the display follows
                            // session changes without any listener.
                            Student	student = NativeService.getInstance().getStudent();
                            ControlSession	session = NativeService.getControlSession();

                            if (student != null) {
                                StringBuilder	sb = new StringBuilder();

                                sb.append("Student Name: ").append(student.getName()).append("\n");
                                sb.append("Class Name: ").append(student.getClassName()).append("\n");
                                sb.append("Device Name: ").append(student.getDeviceName()).append("\n");
                                sb.append("Lesson Room: ").append(student.getLessonRoom()).append("\n");
                                sb.append("Channel: ").append(student.getRoom()).append("\n");
                                sb.append("Tutor: ").append(student.getTeacher()).append("\n");
                                sb.append("Rewards: ").append(student.getRewards());
                                studentStatusText.setText(sb.toString());
                            } else {
                                studentStatusText.setText("Student is null");
                            }

                            if (session != null) {
                                // Connected and connecting count as healthy and get 0xff007f0e.
                                // Every other status gets 0xff7f0000, and missing objects
                                // elsewhere get opaque black 0xff000000.
                                if (session.getSessionStatus() == DecaturConstants.kSessionConnected
                                        || session.getSessionStatus() == DecaturConstants.kSessionConnecting) {
                                    sessionStatusText.setTextColor(0xff007f0e);
                                } else {
                                    sessionStatusText.setTextColor(0xff7f0000);
                                }
                                sessionStatusText.setText("Session Status: " + Session.getSessionStatusName(session.getSessionStatus()));

                                CoreView	coreView = session.getCoreView();
                                if (coreView != null) {
                                    // Only the exact lifecycle string LIFECYCLE_START_VIEW gets
                                    // the healthy colour; any other state is shown in the other
                                    // colour with its name.
                                    if (coreView.getLifecycleState().equals("LIFECYCLE_START_VIEW")) {
                                        viewStatusText.setTextColor(0xff007f0e);
                                    } else {
                                        viewStatusText.setTextColor(0xff7f0000);
                                    }

                                    viewStatusText.setText("View Status: " + coreView.getLifecycleState());
                                } else {
                                    viewStatusText.setText("CoreView is null");
                                    viewStatusText.setTextColor(0xff000000);
                                }

                                // Chats are looked up by the session token, so a chat from a
                                // different session does not count here.
                                if (ChatContainer.getChatForSession(session.getToken()) != null) {
                                    chatStatusText.setText("Chat is present");
                                    chatStatusText.setTextColor(0xff007f0e);
                                } else {
                                    chatStatusText.setText("Chat is null");
                                    chatStatusText.setTextColor(0xff000000);
                                }
                            } else {
                                // Without a session, all three session-derived rows are reset
                                // together so no values from an earlier session stay on screen.
                                sessionStatusText.setText("Session is null");
                                sessionStatusText.setTextColor(0xff000000);
                                viewStatusText.setText("CoreView is null");
                                viewStatusText.setTextColor(0xff000000);
                                chatStatusText.setText("Chat is null");
                                chatStatusText.setTextColor(0xff000000);
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    Log.e(e);
                }
            }
        }
    }
}
