/*
 * Carries a notification's numeric id, a content id and an optional type string.
 */
package com.talvabex.model;

public class NotificationData {
    String contentId = "", notificationType = "";
    int notificationId = 0;

    /**
     * Leaves notificationType at its empty-string default, so this path never yields a null type.
     */
    public NotificationData(int notificationId, String contentId) {
        this.notificationId = notificationId;
        this.contentId = contentId;
    }

    public NotificationData(int notificationId, String contentId, String notificationType) {
        this.notificationId = notificationId;
        this.contentId = contentId;
        this.notificationType = notificationType;
    }

    public String getContentId() {
        return contentId;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getNotificationType() {
        return notificationType;
    }
}
