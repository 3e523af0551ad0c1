/*
 * Pairs a notification list with an unread total supplied by the caller; the total is stored as
 * given and never recounted from the items.
 */
package com.talvabex.model;

import java.util.ArrayList;

public class NotificationList {
	ArrayList<NotificationItem>arrNotifications;
	int totalUnread=0;
	public NotificationList(ArrayList<NotificationItem> arrNotifications,
			int totalUnread) {
		super();
		this.arrNotifications = arrNotifications;
		this.totalUnread = totalUnread;
	}
	public ArrayList<NotificationItem> getArrNotifications() {
		return arrNotifications;
	}
	public int getTotalUnread() {
		return totalUnread;
	}

}
