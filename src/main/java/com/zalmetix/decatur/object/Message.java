/*
 * Value object holding one inbox message's sender, text, caption, timeout, priority and core
 * token, parcelable so it can pass between Android components. MessageInbox fills it through the
 * setters; the parcel constructor and writeToParcel must keep the same field order so a round trip
 * gives back the same values.
 */
package com.zalmetix.decatur.object;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {

    private static final String QandASender = "Q and A";
    /**
     * The raw Creator type returns Object, so the typed helper methods below build the Message and
     * its array.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return createMessage(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newMessageArray(size);
        }

        public Message createMessage(Parcel in) {
            return new Message(in);
        }

        public Message[] newMessageArray(int size) {
            return new Message[size];
        }
    };
    /**
     * Placeholder defaults that stay in place only if a setter is never called.
     */
    private String mSender = "sender";
    private String mText = "text";
    private String mCaption = "caption";
    private int mTimeout = 100;
    private Priority mPriority = Priority.None;
    private int mToken;

    public Message(int token) {
        mToken = token;
    }

    private Message(Parcel in) {
        // Reads in the exact order writeToParcel writes: token, caption, sender, text, timeout,
        // priority.
        mToken = in.readInt();
        mCaption = in.readString();
        mSender = in.readString();
        mText = in.readString();
        mTimeout = in.readInt();
        mPriority = Priority.getPriorityFromInt(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCaption() {
        return mCaption;
    }

    public Priority getPriority() {
        return mPriority;
    }

    public String getSender() {
        return mSender;
    }

    public String getText() {
        return mText;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public int getToken() {
        return mToken;
    }

    public boolean isSenderQandA() {
        // Constant-first equals, so a null sender gives false instead of throwing.
        return QandASender.equals(mSender);
    }

    public void setCaption(String caption) {
        mCaption = caption;
    }

    public void setPriority(int priority) {
        // The stored int is mapped through getPriorityFromInt, so values outside 0-4 leave
        // mPriority null.
        mPriority = Priority.getPriorityFromInt(priority);
    }

    public void setSender(String sender) {
        mSender = sender;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    @Override
    public String toString() {
        return "Message{" +
                "mSender='" + mSender + '\'' +
                ", mText='" + mText + '\'' +
                ", mCaption='" + mCaption + '\'' +
                ", mTimeout=" + mTimeout +
                ", mPriority=" + mPriority +
                ", mToken=" + mToken +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mToken);
        dest.writeString(mCaption);
        dest.writeString(mSender);
        dest.writeString(mText);
        dest.writeInt(mTimeout);
        // The priority travels as its int value and is mapped back on read.
        dest.writeInt(mPriority.getValue());
    }

    public enum Priority {
        None(0),
        Information(1),
        Question(2),
        Warning(3),
        Stop(4);

        private int index;

        Priority(int i) {
            index = i;
        }

        public static Priority getPriorityFromInt(int priority) {
            // Checks each value in turn; 3 gives Warning, and any int without a matching constant
            // gives null.
            return priority == None.getValue() ? None :
                    priority == Information.getValue() ? Information :
                            priority == Question.getValue() ? Question :
                                    priority == Warning.getValue() ? Warning :
                                            priority == Stop.getValue() ? Stop : null;
        }

        public int getValue() {
            return index;
        }

    }

}
