package com.zalmetix.decatur;

/**
 * Receives the core's notifications for one token.
 */
public interface Notifiable
{
    public void onNotification(int code, int a1, int a2, int a3);
}
