/*
 * Turns stored settings into an Android notification and sends it through NotificationManager.
 * Each setter only records a field and returns this. build() reads all the fields again every
 * time, so a long-lived builder can be reconfigured and shown again. Tapping the notification
 * sends a broadcast to BroadcastToOrderedBroadcast, with the action name and an optional extra key
 * placed in the extras. Buttons added with addAction and addReplyAction exist only on API 24 and
 * later, and they broadcast to the receiver class given.
 */
package com.zalmetix.school.student.overlay;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.content.ContextCompat;

import com.hp.cm.student.R;
import com.zalmetix.school.student.receiver.BroadcastToOrderedBroadcast;

import java.util.ArrayList;
import java.util.List;

/**
 * Fluent builder for one notification id. show() posts or replaces the notification with that id,
 * and cancel removes it.
 */
public class NotificationBuilder {
    /**
     * Null or empty means no extra key is written into the tap intent's extras.
     */
    private String extraKey;
    private String action;
    private Context context;
    private String text;
    private String title;
    private String info;
    /**
     * -1 means unset, and build() then skips setSmallIcon.
     */
    private int smallIcon = -1;
    private Bitmap largeIcon;
    /**
     * Read only when bigStyle is on, and then it must not be null, because build() loops over it
     * without a check.
     */
    private List<ChatMessage> messages;
    /**
     * Filled by addAction and addReplyAction and never cleared, so each call adds one more button
     * for the life of the builder.
     */
    private List<NotificationCompat.Action> actions = new ArrayList<NotificationCompat.Action>();
    private boolean bigStyle;
    private Bundle extras;
    /**
     * No method here assigns autoCancel, so build() always passes false for it.
     */
    private boolean ongoing, autoCancel;

    /**
     * Used both as the notification id for notify and cancel and as the request code of every
     * PendingIntent this builder makes.
     */
    private int notificationId;

    public static class ChatMessage {
        public final String text;
        public final String sender;

        public ChatMessage(String text, String sender) {
            this.text = text;
            this.sender = sender;
        }
    }

    public NotificationBuilder(Context c, int notificationId) {
        this.context = c;
        this.notificationId = notificationId;
    }

    public NotificationBuilder setSmallIcon(int icon) {
        this.smallIcon = icon;

        return this;
    }

    public NotificationBuilder setText(String text) {
        this.text = text;
        return this;
    }

    // Used for actions in whole notification
    public NotificationBuilder setAction(String action, Bundle extras) {
        return setIntentData(null, action, extras);
    }

    public NotificationBuilder setIntentData(String extraKey, String action, Bundle extras) {
        this.extraKey = extraKey;
        this.action = action;
        this.extras = extras;
        return this;
    }

    public NotificationBuilder setMessages(List<ChatMessage> messages) {
        this.messages = messages;

        return this;
    }

    public NotificationBuilder setOngoing(boolean v) {
        this.ongoing = v;

        return this;
    }

    public void show() {
        getNotificationManager(context).notify(notificationId, build());
    }

    /**
     * Removes the notification with this builder's id; the context passed in is used instead of
     * the stored one.
     */
    public void cancel(Context c) {
        getNotificationManager(c).cancel(notificationId);
    }

    public Notification build() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        if (smallIcon != -1) {
            builder.setSmallIcon(smallIcon);
        }
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        if (title != null) {
            builder.setContentTitle(title);
        }
        if (text != null) {
            builder.setContentText(text);
        }
        if (info != null) {
            builder.setContentInfo(info);
        }

        if (bigStyle) {
            // The user is labelled "Me", and text doubles as the conversation title. Every message
            // is stamped with the time of build(), not the time it was sent.
            NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle("Me");
            if (text != null) {
                style.setConversationTitle(text);
            }
            for (ChatMessage m : messages) {
                style.addMessage(m.text, System.currentTimeMillis(), m.sender);
            }

            builder.setStyle(style);
        }

        if (!actions.isEmpty()) {
            for (NotificationCompat.Action action : actions) {
                builder.addAction(action);
            }
        }
        builder.setOngoing(ongoing);
        builder.setAutoCancel(autoCancel);
        // A content intent is attached on every build, even when no action was set; the action
        // then goes into the extras as null.
        builder.setContentIntent(createBroadcastIntent(context, action, extras, extraKey));
        builder.setColor(ContextCompat.getColor(context, R.color.SecondaryColor));
        builder.setShowWhen(true);

        return builder.build();
    }

    private NotificationManager getNotificationManager(Context c) {
        return (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationBuilder setTitle(int title) {
        // The resource is turned into a string at once, using the builder's context.
        this.title = context.getResources().getString(title);
        return this;
    }

    public NotificationBuilder setInfo(String info) {
        this.info = info;
        return this;
    }

    /**
     * On API levels below 24 (N) the call does nothing, so older devices show no buttons.
     */
    public NotificationBuilder addAction(String title, Class receiver) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_launcher, title, createReceiverIntent(context, receiver)).build();
            actions.add(action);
        }
        return this;
    }
    public NotificationBuilder addReplyAction(String title, Class receiver) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Whatever the user types comes back in the RemoteInput results under the key
            // "reply_text", which the receiver must read with that same key.
            RemoteInput replyAction = new RemoteInput.Builder("reply_text")
                    .setLabel(title)
                    .build();
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_launcher, title, createReceiverIntent(context, receiver)).addRemoteInput(replyAction).build();
            actions.add(action);
        }
        return this;
    }

    public NotificationBuilder setBigStyle(boolean b) {
        this.bigStyle = b;

        return this;
    }

    public NotificationBuilder setTextResource(int resource) {
        return setText(context.getResources().getString(resource));
    }

    /**
     * Replaces the extras with a fresh empty Bundle and clears the extra key, so values from an
     * earlier setAction do not carry over.
     */
    public NotificationBuilder setActionName(String action) {
        return setAction(action, new Bundle());
    }

    private PendingIntent createBroadcastIntent(Context c, String action, Bundle extras, String extraKey) {

        Intent i = new Intent(c, BroadcastToOrderedBroadcast.class);
        // When a Bundle was stored with setIntentData, that same object gets the action and key
        // written into it.
        if (extras == null) {
            extras = new Bundle();
        }
        if (extraKey != null && !extraKey.equalsIgnoreCase("")) {
            ClientViewerPanel.putExtraKey(extras, extraKey);
        }

        ClientViewerPanel.putAction(extras, action);

        i.putExtras(extras);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Because the request code is the notification id and FLAG_UPDATE_CURRENT is set, each
        // show() updates the extras of the one PendingIntent for this id. Builders with different
        // ids keep separate intents.
        return PendingIntent.getBroadcast(c.getApplicationContext(), notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createReceiverIntent(Context c, Class receiver) {
        Intent i = new Intent(c, receiver);

        // Buttons share the notification id as request code but differ by receiver component, so
        // each one gets its own PendingIntent. Two buttons aimed at the same receiver would share
        // one.
        return PendingIntent.getBroadcast(c.getApplicationContext(), notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
