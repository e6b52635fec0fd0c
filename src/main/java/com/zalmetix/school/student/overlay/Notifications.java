/*
 * Holds one static NotificationBuilder for each kind: product (id 1), mail (2), chat (3), survey
 * (5) and Q&A (7). refreshNotifications brings the posted notifications in line with what
 * NativeService reports. If the core is not ready it cancels them all. Otherwise it creates the
 * builders on first use. With no control session it shows only the product notification, worded by
 * whether a room is set. Inside a session it shows or cancels survey, mail, Q&A, product and chat.
 * Because the builders are reused, each refresh sets their text and tap action again before
 * calling show().
 */
package com.zalmetix.school.student.overlay;

import android.content.Context;

import com.hp.cm.student.R;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.Chat;
import com.zalmetix.decatur.object.ChatContainer;
import com.zalmetix.decatur.object.ChatElement;
import com.zalmetix.decatur.object.ControlSession;
import com.zalmetix.decatur.object.QandASession;
import com.zalmetix.decatur.object.Session;
import com.zalmetix.decatur.object.Student;
import com.zalmetix.decatur.object.SurveyResults;
import com.zalmetix.school.student.receiver.ChatExitReceiver;
import com.zalmetix.school.student.receiver.ChatReplyReceiver;
import com.zalmetix.school.student.service.NativeService;
import com.zalmetix.school.student.ui.ChatFragment;
import com.zalmetix.school.student.ui.ConnectedFragment;
import com.zalmetix.school.student.ui.InboxFragment;
import com.zalmetix.school.student.ui.QandAFragment2;
import com.zalmetix.school.student.ui.RegistrationFragment;
import com.zalmetix.school.student.ui.SignInFragment;
import com.zalmetix.school.student.ui.SurveyFragment;
import com.zalmetix.school.student.ui.SurveyResultsFragment;
import com.zalmetix.school.student.dialogs.QuestionFragment;

import java.util.ArrayList;
import java.util.List;

public class Notifications {
    /**
     * Set at the end of createNotificationBuilders even if creation failed partway, so creation is
     * tried only once.
     */
    private static boolean initialized = false;
    public static NotificationBuilder productNotification;
    private static NotificationBuilder chatNotification;
    private static NotificationBuilder mailNotification;
    private static NotificationBuilder surveyNotification;
    private static NotificationBuilder qandaNotification;
    
    /**
     * Returns null for a null context. The application context is stored so the static builder
     * does not hold on to an Activity. The builder is created once and is ongoing.
     */
    public static NotificationBuilder getProductNotification(Context c) {
        if (c == null) {
            return null;
        }
        c = c.getApplicationContext();
        if (productNotification == null) {
            productNotification = new NotificationBuilder(c, 1)
                    .setTitle(R.string.longProductName)
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setTextResource(R.string.productName)
                    .setOngoing(true);
        }
        return productNotification;
    }

    /**
     * Takes at most the last three history entries and drops system messages, so fewer than three
     * may come back. For example, a size of 5 gives s=2 and e=5, which means entries 2 to 4; a
     * size of 2 gives s=0. The sublist is copied before the loop.
     */
    private static List<NotificationBuilder.ChatMessage> getRecentMessages(Chat chat) {
        List<NotificationBuilder.ChatMessage> messages = new ArrayList<NotificationBuilder.ChatMessage>();
        ArrayList<ChatElement> history = chat.getHistory();
        if (history == null || history.isEmpty()) {
            return messages;
        }

        int s = Math.max(history.size() - 3, 0);
        int e = history.size();
        // copy the last three entries of the history
        List<ChatElement> historyCopy = new ArrayList<ChatElement>(history.subList(s, e));
        for (ChatElement h : historyCopy) {
            if (h.isSystemMessage()) {
                continue;
            }
            messages.add(new NotificationBuilder.ChatMessage(h.getText(), h.getMember()));
        }

        return messages;
    }

    /**
     * Needs chatNotification to exist, which refreshNotifications ensures before calling this. The
     * tap action is rebuilt from this chat's token each time, so tapping opens the current chat.
     */
    public static void updateChatNotification(Context c, com.zalmetix.decatur.object.Session session) {
        if (c == null) {
            return;
        }

        c = c.getApplicationContext();

        Chat chat = ChatContainer.getChatForSession(session.getToken());
        if (chat != null) {
            chatNotification.setAction(ChatFragment.class.getCanonicalName(), ClientViewerPanel.createTokenBundle(chat.getToken()));
            chatNotification.setMessages(getRecentMessages(chat));
            chatNotification.show();
        } else {
            chatNotification.cancel(c);
        }
    }

    public static void refreshNotifications(Context c) {
        if (c == null) {
            return;
        }
        c = c.getApplicationContext();

        try {
            // While the core is not ready every notification is removed. Before the first creation
            // the builder fields are still null; the resulting NullPointerException is caught, and
            // the refresh ends without posting anything.
            if (NativeService.getInstance() == null || !NativeService.isCoreInitialised()) {
                productNotification.cancel(c);
                chatNotification.cancel(c);
                mailNotification.cancel(c);
                surveyNotification.cancel(c);
                qandaNotification.cancel(c);
                return;
            }
        } catch (NullPointerException e) {
            return;
        }

        if (!initialized) {
            createNotificationBuilders(c);
        }

        try {

            ControlSession session = NativeService.getControlSession();
            // Without a control session, none of the session notifications apply, so only the
            // product notification stays.
            if (session == null) {
                chatNotification.cancel(c);
                mailNotification.cancel(c);
                surveyNotification.cancel(c);
                qandaNotification.cancel(c);

                // An empty room string means the student has not joined a room, so the
                // notification invites sign-in. Otherwise the room and name are filled into the
                // format string.
                if (NativeService.getInstance().getStudent().getRoom().equals("")) {
                    productNotification.setTextResource(R.string.readyToSignIntoRoom);
                    productNotification.setActionName(SignInFragment.class.getCanonicalName());
                } else {
                    Student student = NativeService.getInstance().getStudent();
                    String text = String.format(c.getResources().getString(R.string.signedIntoRoomSAsS), student.getRoom(), student.getName());
                    productNotification.setText(text);
                    productNotification.setActionName(ConnectedFragment.class.getCanonicalName());
                }
                // General notification
                productNotification.show();

            } else {
                // Connected
                SurveyResults results = session.getSurveyResults();
                // Survey results take priority over a survey in progress; with neither, the survey
                // notification is removed.
                if (results != null) {
                    surveyNotification.setTextResource(R.string.thereAreSurveyResults);
                    surveyNotification.setAction(SurveyResultsFragment.class.getCanonicalName(), ClientViewerPanel.createTokenBundle(results.getToken()));
                    surveyNotification.show();
                } else if (session.getSurvey() != null) {
                    surveyNotification.setTextResource(R.string.surveyInProgress);
                    surveyNotification.setActionName(SurveyFragment.class.getCanonicalName());
                    surveyNotification.show();
                } else {
                    surveyNotification.cancel(c);
                }

                // A null inbox leaves the mail notification as it was, neither shown nor
                // cancelled. A count of 4 shows "4" as content info.
                if (NativeService.getInstance().getStudentInbox() != null) {
                    int count = NativeService.getInstance().getStudentInbox().getCount();
                    if (count > 0) {
                        mailNotification.setInfo(String.valueOf(count));
                        mailNotification.show();
                    } else {
                        mailNotification.cancel(c);
                    }
                }

                QandASession qandASession = session.getQuestionAndAnswer();
                if (qandASession != null) {
                    if (qandASession.isQuestionInProgress()) {
                        // While a question is in progress, the two fragment names are joined with
                        // "|" into a single action name.
                        qandaNotification.setActionName(QandAFragment2.class.getCanonicalName() + "|" + QuestionFragment.class.getCanonicalName());
                    } else {
                        qandaNotification.setActionName(QandAFragment2.class.getCanonicalName());
                    }
                    qandaNotification.show();
                } else {
                    qandaNotification.cancel(c);
                }

                // A pending registration replaces the connected text with a prompt to finish
                // registering.
                if (session.getRegister() != null) {
                    productNotification.setTextResource(R.string.pleaseCompleteRegistration);
                    productNotification.setActionName(RegistrationFragment.class.getCanonicalName());
                } else {
                    String format = c.getResources().getString(R.string.connectedToS);
                    String tutorName = null;
                    if (NativeService.getInstance().getTutor() != null) {
                        tutorName = NativeService.getInstance().getTutor().getName();
                    }
                    // An empty name is used so that String.format does not print "null" when there
                    // is no tutor.
                    if (tutorName == null) {
                        tutorName = "";
                    }

                    productNotification.setText(String.format(format, tutorName));
                    productNotification.setActionName(ConnectedFragment.class.getCanonicalName());
                }
                productNotification.show();

                // The chat notification is handled last, through the same session.
                updateChatNotification(c, session);
            }

        } catch (Exception e) {
            // Any failure is printed, and the steps after it in this refresh are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Fills every builder field in one pass. The chat builder uses a MessagingStyle layout and
     * gets its leave and reply buttons here only once. Those buttons appear only on API 24 and
     * later.
     */
    private static void createNotificationBuilders(Context c) {
        try {
            getProductNotification(c);
            chatNotification = new NotificationBuilder(c, 3)
                    .setSmallIcon(R.drawable.ic_notification_chat)
                    .setTitle(R.string.productName)
                    .setTextResource(R.string.chattingWithTutor)
                    .setOngoing(false)
                    .setActionName(ChatFragment.class.getCanonicalName())
                    .addAction(c.getString(R.string.leaveChat), ChatExitReceiver.class)
                    .addReplyAction(c.getString(R.string.reply), ChatReplyReceiver.class)
                    .setBigStyle(true);

            mailNotification = new NotificationBuilder(c, 2)
                    .setSmallIcon(R.drawable.ic_notification_mail)
                    .setTitle(R.string.productName)
                    .setTextResource(R.string.youHaveUnreadMessages)
                    .setOngoing(false)
                    .setActionName(InboxFragment.class.getCanonicalName());

            surveyNotification = new NotificationBuilder(c, 5)
                    .setSmallIcon(R.drawable.ic_notification_survey)
                    .setTitle(R.string.productName)
                    .setTextResource(R.string.thereAreSurveyResults)
                    .setOngoing(false);

            qandaNotification = new NotificationBuilder(c, 7)
                    .setSmallIcon(R.drawable.ic_notification_qanda)
                    .setTitle(R.string.productName)
                    .setTextResource(R.string.questionAndAnswerInProgress)
                    .setOngoing(false)
                    .setActionName(QandAFragment2.class.getCanonicalName());

        } catch (Exception e) {
            Log.e(e);
        }

        initialized = true;
    }
}
