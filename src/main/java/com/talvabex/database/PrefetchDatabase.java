/*
 * Stores notification detail payloads that are fetched ahead of time, and a capped list of saved
 * home-screen notifications, in one local SQLite database. The home-detail and multi-walk-in
 * tables work as queues: a row is inserted with IS_DETAIL_AVAILABLE 0, a getPending method hands
 * out the first such row, and an update or save method fills in its payload and sets the flag to
 * 1, so that row stops being returned. Saved notifications are read back sorted newest first with
 * an unread total, and inserting one beyond thirty first evicts the oldest along with its walk-in
 * rows. Every public data method is synchronized and closes both its database handle and the
 * helper before returning, so each call reopens the file. The schema is built in onCreate and
 * migrated step by step in onUpgrade.
 */
package com.talvabex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.model.NotificationData;
import com.talvabex.model.NotificationItem;
import com.talvabex.model.NotificationList;

import java.sql.SQLDataException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class PrefetchDatabase extends SQLiteOpenHelper {
	/**
	 * Raising this makes the next open call onUpgrade with the stored version as oldVersion, so
	 * any schema change needs both a new case there and the same column in onCreate.
	 */
	private static final int DB_VERSION = 9;
	private static final String DB_NAME = "walkInDataPrefetch.db";
	/**
	 * One row per walk-in, keyed by walk-in id; several rows may carry the same notification id,
	 * and deleteWalkInDetail removes all of them together.
	 */
	private static final String TABLE_PREFETCH_EVENT_DETAIL =
			"PREFETCH_WALK_IN_DETAIL_DATA_WITH_NOTIFICATION_ID";
	/**
	 * One row per notification, keyed by notification id, holding a combined payload and the list
	 * of walk-in ids it covers.
	 */
	private static final String TABLE_PREFETCH_MULTI_EVENT_DETAIL =
			"PREFETCH_MULTI_WALK_IN_DETAIL_DATA";
	/**
	 * Queue of home-screen notifications whose detail payload may still need fetching, keyed by
	 * notification id.
	 */
	private static final String TABLE_PREFETCH_HOME_SCREEN_DETAIL =
			"PREFETCH_HOME_SCREEN_DETAIL_DATA";
	// EVENT DETAIL COLUMNS.........................................
	private static final String EVENT_ID = "WALK_IN_ID";
	private static final String EVENT_DETAIL = "WALK_IN_DETAIL";
	private static final String MULTI_EVENT_DETAIL = "MULTI_WALK_IN_DETAIL";
	private static final String MULTI_EVENT_IDS = "MULTI_WALK_IN_IDS";
	private static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	private static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
	/**
	 * Saved notification list shown to the user, keyed by notification id and limited to thirty
	 * rows by saveHomeScreenNotification.
	 */
	private static final String TABLE_HOME_SCREEN_SAVED_DETAIL = "PREFETCH_HOME_SCREEN_SAVED_DETAIL_DATA";
	/**
	 * 0 marks a row whose payload is still pending and is what the getPending queries select; the
	 * update and save methods set it to 1 once the payload is stored.
	 */
	private static final String IS_DETAIL_AVAILABLE = "IS_DETAIL_AVAILABLE";
	private static final String CONTENT_ID = "CONTENT_ID";
	private static final String CATEGORY_ID = "CATEGORY_IDS";
	private static final String CONTENT_DATA = "CONTENT_DATA";
	private static final String SHAREABLE_LINK = "SHAREABLE_LINK";
	private static final String GIF_URL = "GIF_URL";
	private static final String SKILL_CATEGORY_ID = "SKILL_CATEGORY_ID";
	private static final String TEST_ID = "TEST_ID";
	private static final String CONTENT_TYPE = "CONTENT_TYPE";
	private static final String LINK_ORIGINAL = "LINK_ORIGINAL";
	private static final String WEBSITE_HANDLING_DATA = "WEBSITE_HANDLING_DATA";
	private static final String DETAIL_DATA = "DETAIL_DATA";
	private static final String MESSAGE = "MESSAGE";
	private static final String WALK_IN_ID_CSV = "WALK_IN_ID_CSV";
	private static final String TITLE = "TITLE";
	private static final String IMAGE_URL = "IMAGE_URL";
	private static final String QUIZ_ID = "QUIZ_ID";
	private static final String LINK = "LINK";
	private static final String ICON = "ICON";
	private static final String DELIVERY_TIME = "DELIVERY_TIME";
	private static final String UNREAD = "UNREAD";
	private static final String VIDEO_ID = "VIDEO_ID";
	
	
	/**
	 * No database is opened here; the first getReadableDatabase or getWritableDatabase call
	 * creates the file or migrates it through onCreate or onUpgrade.
	 */
	public PrefetchDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	
	/**
	 * Turns a stored delivery time into display text: under a minute gives "Just Now", under an
	 * hour gives minutes, under a day gives whole hours, and a day or more gives an absolute day,
	 * month and 12-hour time. Null or empty input gives "Just Now", and input that fails to parse
	 * is returned unchanged.
	 */
	private String formatRelativeTime(String inputTime) {
		String outputTime = "";
		if (!TextUtils.isEmpty(inputTime)) {
			// Parsing uses the device's default time zone and locale, so stored times are read as
			// local time.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date deliveryTime = null;
			try {
				deliveryTime = dateFormat.parse(inputTime);
			} catch (ParseException e) {
				e.printStackTrace();
				return inputTime;
			}
			long deliveryMilliseconds = deliveryTime.getTime();
			long timeDifferenceMilliseconds = System.currentTimeMillis() - deliveryMilliseconds;
			
			// Integer division truncates at each step; for example a difference of 5,399,000 ms
			// becomes 5399 seconds, then 89 minutes, which lands in the hour branch.
			long diffSeconds = timeDifferenceMilliseconds / 1000;
			long diffMinutes = diffSeconds / 60;
			
			// 60 * 24 = 1440 minutes, so anything at least one full day old switches to the
			// absolute "dd MMM hh:mm aaa" form instead of a relative count.
			if (diffMinutes >= 60 * 24) {
				SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM hh:mm aaa");
				outputTime = targetFormat.format(deliveryMilliseconds);
			} else if (diffMinutes >= 1) {
				if (diffMinutes >= 60) {
					// Hours are truncated, not rounded: 89 minutes gives 1 and "1 hour back",
					// while 150 minutes gives 2 and "2 hours back".
					int hour = (int) diffMinutes / 60;
					if (hour == 1) {
						outputTime = hour + " hour back";
					} else {
						outputTime = hour + " hours back";
					}
				} else if (diffMinutes == 1) {
					outputTime = ((int) diffMinutes) + " Minute back";
				} else {
					outputTime = ((int) diffMinutes) + " Minutes back";
				}
			} else {
				// Also reached when the delivery time lies in the future, because the negative
				// difference gives diffMinutes below 1.
				outputTime = "Just Now";
			}
		} else {
			outputTime = "Just Now";
		}
		return outputTime;
	}
	
	
	/**
	 * Returns the first row still waiting for its detail payload, as a NotificationData built from
	 * notification id, content id and type, or null if none is pending. Calling updateHomeDetail
	 * for that id flips its flag, so repeated calls step through the queue one row at a time.
	 */
	public synchronized NotificationData getPendingHomeDetail() {
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT " + " * FROM " + TABLE_PREFETCH_HOME_SCREEN_DETAIL
				+ " WHERE " + IS_DETAIL_AVAILABLE + " = '" + 0 + "'", null);
		int notificationId = 0;
		String notificationType = null;
		String contentId = null;
		try {
			if (cursor.getCount() == 0) {
				return null;
			} else {
				// Only the first matching row is read; any others stay pending for later calls.
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					notificationId = cursor.getInt(cursor.getColumnIndex(NOTIFICATION_ID));
					contentId = cursor.getString(cursor.getColumnIndex(CONTENT_ID));
					notificationType = cursor.getString(cursor.getColumnIndex(NOTIFICATION_TYPE));
					return new NotificationData(notificationId, contentId, notificationType);
				} else {
					return null;
				}
			}
		} finally {
			// The cursor, the database and the helper are all closed even on the early null
			// returns, because the return values are produced inside the try block.
			cursor.close();
			sqLiteDatabase.close();
			this.close();
		}
	}
	
	
	/**
	 * Looks up the home-detail row by content id rather than by notification id and returns its
	 * stored payload, or CommonUtils.EMPTY when no row matches. If several rows share the content
	 * id, only the first is used.
	 */
	public synchronized String getDetailData(String contentId) {
		String detailData = CommonUtils.EMPTY;
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT " + " * FROM " + TABLE_PREFETCH_HOME_SCREEN_DETAIL
				+ " WHERE " + CONTENT_ID + " = ?", new String[]{String.valueOf(contentId)});
		
		try {
			if (cursor.getCount() == 0) {
				return detailData;
			} else {
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					detailData = cursor.getString(cursor.getColumnIndex(DETAIL_DATA));
				}
			}
		} finally {
			cursor.close();
			sqLiteDatabase.close();
			this.close();
		}
		return detailData;
	}
	
	
	/**
	 * Deletes every walk-in row linked to this notification id; it is used alone and also as part
	 * of evicting a saved notification.
	 */
	public synchronized void deleteWalkInDetail(int notificationId) {
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		sqLiteDatabase.delete(TABLE_PREFETCH_EVENT_DETAIL, NOTIFICATION_ID + " = ?",
				new String[]{String.valueOf(notificationId)});
		sqLiteDatabase.close();
		this.close();
	}
	
	
	/**
	 * Stores the combined payload for an existing multi-walk-in row and marks it available; if no
	 * row has this notification id, the update changes nothing.
	 */
	public synchronized void saveMultiWalkInDetail(int notificationId, String multiEventDetail) {
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(MULTI_EVENT_DETAIL, multiEventDetail);
		contentValues.put(IS_DETAIL_AVAILABLE, 1);
		sqLiteDatabase.update(TABLE_PREFETCH_MULTI_EVENT_DETAIL, contentValues, NOTIFICATION_ID +
				" = ?", new String[]{String.valueOf(notificationId)});
		sqLiteDatabase.close();
		this.close();
	}
	
	
	/**
	 * Adds one walk-in detail row; isAvailable is stored as given, so the caller decides whether
	 * the payload is already complete.
	 */
	public synchronized void insertWalkInDetail(int walkInId, String walkInData, int notificationId,
			int isAvailable) throws SQLDataException{
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		sqLiteDatabase.beginTransaction();
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(EVENT_ID, walkInId);
		contentValues.put(EVENT_DETAIL, walkInData);
		contentValues.put(NOTIFICATION_ID, notificationId);
		contentValues.put(IS_DETAIL_AVAILABLE, isAvailable);
		
		// Because walk-in id is the primary key, inserting an id that already exists leaves the
		// earlier row as it is, and insert returns -1 instead of throwing.
		sqLiteDatabase.insert(TABLE_PREFETCH_EVENT_DETAIL, null, contentValues);
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();
		sqLiteDatabase.close();
		this.close();
	}
	
	
	/**
	 * Queues a multi-walk-in row for one notification, storing the walk-in id list that
	 * getPendingMultiWalkInDetail later returns.
	 */
	public synchronized void insertMultiWalkInDetail(int notificationId, String multiWalkInData,
			String walkInIds, int isAvailable) throws SQLDataException {
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		sqLiteDatabase.beginTransaction();
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(MULTI_EVENT_DETAIL, multiWalkInData);
		contentValues.put(NOTIFICATION_ID, notificationId);
		contentValues.put(MULTI_EVENT_IDS, walkInIds);
		contentValues.put(IS_DETAIL_AVAILABLE, isAvailable);
		
		sqLiteDatabase.insert(TABLE_PREFETCH_MULTI_EVENT_DETAIL, null, contentValues);
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();
		sqLiteDatabase.close();
		this.close();
	}
	
	
	/**
	 * Queues a home-detail row; passing isAvailable 0 makes it visible to getPendingHomeDetail
	 * until updateHomeDetail fills it.
	 */
	public synchronized void insertHomeDetail(int notificationId, String notificationType,
			String contentId, String detailData, int isAvailable) throws SQLDataException{
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		sqLiteDatabase.beginTransaction();
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(NOTIFICATION_ID, notificationId);
		contentValues.put(NOTIFICATION_TYPE, notificationType);
		contentValues.put(CONTENT_ID, contentId);
		contentValues.put(DETAIL_DATA, detailData);
		contentValues.put(IS_DETAIL_AVAILABLE, isAvailable);
		
		sqLiteDatabase.insert(TABLE_PREFETCH_HOME_SCREEN_DETAIL, null, contentValues);
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();
		sqLiteDatabase.close();
		this.close();
	}
	
	
	/**
	 * Saves one notification into the list, first making room when the list already holds thirty
	 * entries. The eviction reads and deletes through separate synchronized calls that each close
	 * the helper, and only then is a new connection opened for the insert.
	 */
	public synchronized void saveHomeScreenNotification(int notificationId, String notificationType,
			String message, String walkInIdCSV, String title, String imageUrl, String contentId,
			String quizId, String link, String icon, String deliveryTime, int unRead,
			String videoId, String shareAbleLink, String gifUrl, String skillCategoryId,
			int testId, String contentType, String orgLink, String websiteHandlingData,
			String categoryIds) throws SQLDataException {
		
		NotificationList list = getSavedNotifications();
		ArrayList<NotificationItem> notifications = list.getArrNotifications();
		int count = notifications.size();
		// The list comes back sorted newest first, so the last index is the oldest; with 30
		// entries count becomes 29 and the item at index 29 is removed. Only one entry is evicted
		// per call.
		if (count >= 30) {
			count -= 1;
			int oldestNotificationId = notifications.get(count).getId();
			deleteSavedNotification(oldestNotificationId);
			// The evicted notification's walk-in rows are removed along with it, so no detail rows
			// are left behind for an entry that no longer exists.
			deleteWalkInDetail(oldestNotificationId);
			deleteMultiWalkInDetail(oldestNotificationId);
		}
		
		// This reopens the database, because getSavedNotifications and the delete calls above each
		// closed the helper.
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		sqLiteDatabase.beginTransaction();
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(NOTIFICATION_ID, notificationId);
		contentValues.put(NOTIFICATION_TYPE, notificationType);
		contentValues.put(MESSAGE, message);
		contentValues.put(WALK_IN_ID_CSV, walkInIdCSV);
		contentValues.put(TITLE, title);
		contentValues.put(IMAGE_URL, imageUrl);
		contentValues.put(CONTENT_ID, contentId);
		contentValues.put(QUIZ_ID, quizId);
		contentValues.put(LINK, link);
		contentValues.put(LINK_ORIGINAL, orgLink);
		contentValues.put(WEBSITE_HANDLING_DATA, websiteHandlingData);
		contentValues.put(ICON, icon);
		contentValues.put(DELIVERY_TIME, deliveryTime);
		contentValues.put(UNREAD, unRead);
		contentValues.put(VIDEO_ID, videoId);
		contentValues.put(SHAREABLE_LINK, shareAbleLink);
		contentValues.put(GIF_URL, gifUrl);
		contentValues.put(SKILL_CATEGORY_ID, skillCategoryId);
		contentValues.put(CONTENT_TYPE, contentType);
		contentValues.put(TEST_ID, testId);
		contentValues.put(CATEGORY_ID, categoryIds);
		
		// Notification id is the primary key here, so saving an id that is already present leaves
		// the existing row unchanged.
		sqLiteDatabase.insert(TABLE_HOME_SCREEN_SAVED_DETAIL, null, contentValues);
		sqLiteDatabase.setTransactionSuccessful();
		sqLiteDatabase.endTransaction();
		sqLiteDatabase.close();
		this.close();
	}
	
	
	/**
	 * Multi-walk-in counterpart of getPendingHomeDetail: returns the first row with
	 * IS_DETAIL_AVAILABLE 0 as notification id plus walk-in id list, or null.
	 * saveMultiWalkInDetail then removes that row from the pending set.
	 */
	public synchronized NotificationData getPendingMultiWalkInDetail() {
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT " + " * FROM " +
				TABLE_PREFETCH_MULTI_EVENT_DETAIL + " WHERE " + IS_DETAIL_AVAILABLE + " = '" + 0 + "'", null);
		int notificationId;
		String multiWalkInIds;
		try {
			if (cursor.getCount() == 0) {
				return null;
			} else {
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					multiWalkInIds = cursor.getString(cursor.getColumnIndex(MULTI_EVENT_IDS));
					notificationId = cursor.getInt(cursor.getColumnIndex(NOTIFICATION_ID));
					return new NotificationData(notificationId, multiWalkInIds);
				} else {
					return null;
				}
			}
		} finally {
			cursor.close();
			sqLiteDatabase.close();
			this.close();
		}
	}
	
	
	/**
	 * Removes the single multi-walk-in row for this notification, if there is one.
	 */
	public synchronized void deleteMultiWalkInDetail(int notificationId) {
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		sqLiteDatabase.delete(TABLE_PREFETCH_MULTI_EVENT_DETAIL, NOTIFICATION_ID + " = ?",
				new String[]{String.valueOf(notificationId)});
		sqLiteDatabase.close();
		this.close();
	}
	
	
	/**
	 * Fills in the payload for the queued home-detail row and sets its flag to 1, which takes it
	 * out of getPendingHomeDetail's results.
	 */
	public synchronized void updateHomeDetail(int notificationId, String detailData) {
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(DETAIL_DATA, detailData);
		contentValues.put(IS_DETAIL_AVAILABLE, 1);
		sqLiteDatabase.update(TABLE_PREFETCH_HOME_SCREEN_DETAIL, contentValues, NOTIFICATION_ID +
				" = ?", new String[]{String.valueOf(notificationId)});
		sqLiteDatabase.close();
		this.close();
	}
	
	
	/**
	 * Reads every saved notification into NotificationItem objects, adds up the UNREAD values into
	 * the total, and returns them sorted newest first. An empty table gives an empty list with a
	 * total of 0.
	 */
	public synchronized NotificationList getSavedNotifications() {
		ArrayList<NotificationItem> arrNotifications = new ArrayList<>();
		NotificationList notificationList;
		int totalUnreadCount = 0;
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT " + " * FROM " +
				TABLE_HOME_SCREEN_SAVED_DETAIL, null);
		try {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					do {
						int notificationId = cursor.getInt(cursor.getColumnIndex(NOTIFICATION_ID));
						String notificationType = cursor.getString(cursor.getColumnIndex(NOTIFICATION_TYPE));
						String message = cursor.getString(cursor.getColumnIndex(MESSAGE));
						String walkInIdCsv = cursor.getString(cursor.getColumnIndex(WALK_IN_ID_CSV));
						String title = cursor.getString(cursor.getColumnIndex(TITLE));
						String imageUrl = cursor.getString(cursor.getColumnIndex(IMAGE_URL));
						String contentId = cursor.getString(cursor.getColumnIndex(CONTENT_ID));
						String quizId = cursor.getString(cursor.getColumnIndex(QUIZ_ID));
						String link = cursor.getString(cursor.getColumnIndex(LINK));
						String linkOrginal = cursor.getString(cursor.getColumnIndex(LINK_ORIGINAL));
						String icon = cursor.getString(cursor.getColumnIndex(ICON));
						String deliveryTime = cursor.getString(cursor.getColumnIndex(DELIVERY_TIME));
						String videoId = cursor.getString(cursor.getColumnIndex(VIDEO_ID));
						String shareableLink = cursor.getString(cursor.getColumnIndex(SHAREABLE_LINK));
						String gifUrl = cursor.getString(cursor.getColumnIndex(GIF_URL));
						String skillCategoryId = cursor.getString(cursor.getColumnIndex(SKILL_CATEGORY_ID));
						String contentType = cursor.getString(cursor.getColumnIndex(CONTENT_TYPE));
						String websiteHandlingData =
								cursor.getString(cursor.getColumnIndex(WEBSITE_HANDLING_DATA));
						String categoryIds = cursor.getString(cursor.getColumnIndex(CATEGORY_ID));
						String contentData = cursor.getString(cursor.getColumnIndex(CONTENT_DATA));
						int testId = cursor.getInt(cursor.getColumnIndex(TEST_ID));
						
						// The relative text is computed once at read time, so it reflects the
						// clock at the moment this method runs; the raw delivery time is also kept
						// on the item for sorting.
						String relativeTime = formatRelativeTime(deliveryTime);
						int unRead = cursor.getInt(cursor.getColumnIndex(UNREAD));
						// UNREAD is summed, not counted, so the total is only a count of unread
						// items while markNotificationRead keeps each value at 0 or 1.
						totalUnreadCount += unRead;
						arrNotifications.add(new NotificationItem(message, notificationType,
								walkInIdCsv, notificationId, title, imageUrl, contentId, quizId, link,
								icon, relativeTime, unRead, deliveryTime, videoId, shareableLink, gifUrl,
								skillCategoryId, testId, contentType, linkOrginal, websiteHandlingData,
								categoryIds, contentData));
						
					} while (cursor.moveToNext());
				}
			}
		} finally {
			cursor.close();
			sqLiteDatabase.close();
			this.close();
			// The sort runs after the cursor is closed, ordering the items with
			// DeliveryTimeComparator, whose newest-first order saveHomeScreenNotification relies
			// on when it picks the last entry.
			Collections.sort(arrNotifications, new DeliveryTimeComparator());
			notificationList = new NotificationList(arrNotifications, totalUnreadCount);
		}
		return notificationList;
	}
	
	
	/**
	 * Deletes only the saved-list row; the linked walk-in rows are removed by separate calls.
	 */
	public synchronized void deleteSavedNotification(int notificationId) {
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		sqLiteDatabase.delete(TABLE_HOME_SCREEN_SAVED_DETAIL, NOTIFICATION_ID + " = ?",
				new String[]{String.valueOf(notificationId)});
		sqLiteDatabase.close();
		this.close();
	}
	
	
	/**
	 * Returns the stored detail for one walk-in id, or CommonUtils.EMPTY when the id has no row.
	 */
	public synchronized String getWalkInDetail(int walkInId) {
		String result = CommonUtils.EMPTY;
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT " + " * FROM " + TABLE_PREFETCH_EVENT_DETAIL +
				" WHERE " + EVENT_ID + " = '" + walkInId + "'", null);
		try {
			if (cursor.getCount() == 0) {
			} else {
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					result = cursor.getString(cursor.getColumnIndex(EVENT_DETAIL));
				}
			}
		} finally {
			cursor.close();
			sqLiteDatabase.close();
			this.close();
		}
		return result;
	}
	
	
	/**
	 * Sets UNREAD to 0, which lowers the unread total that getSavedNotifications reports on its
	 * next read.
	 */
	public synchronized void markNotificationRead(int notificationId) {
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(UNREAD, 0);
		sqLiteDatabase.update(TABLE_HOME_SCREEN_SAVED_DETAIL, contentValues, NOTIFICATION_ID +
				" = ?", new String[]{String.valueOf(notificationId)});
		sqLiteDatabase.close();
		this.close();
	}
	
	
	/**
	 * Runs only on first creation of the database file and builds all four tables at the current
	 * schema, so a fresh install never goes through onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		String query = "CREATE TABLE " + TABLE_PREFETCH_HOME_SCREEN_DETAIL + " ( " +
				NOTIFICATION_ID + " INTEGER PRIMARY KEY, " + NOTIFICATION_TYPE + " STRING, " +
				CONTENT_ID + " STRING, " + DETAIL_DATA + " STRING, " + IS_DETAIL_AVAILABLE +
				" INTEGER)";
		sqLiteDatabase.execSQL(query);
		
		query = "CREATE TABLE " + TABLE_HOME_SCREEN_SAVED_DETAIL + " ( " +
				NOTIFICATION_ID + " INTEGER PRIMARY KEY, " + NOTIFICATION_TYPE + " STRING, " +
				MESSAGE + " STRING, " + WALK_IN_ID_CSV + " STRING, " + TITLE + " STRING, " + IMAGE_URL +
				" STRING, " + CONTENT_ID + " STRING, " + QUIZ_ID + " STRING, " +
				LINK + " STRING, " + LINK_ORIGINAL + " STRING, " + WEBSITE_HANDLING_DATA + " STRING, "
				+ ICON + " STRING, " + DELIVERY_TIME + " STRING, " +
				UNREAD + " INTEGER, " + VIDEO_ID + " STRING, " +
				SHAREABLE_LINK + " STRING, " + GIF_URL + " STRING, " +
				SKILL_CATEGORY_ID + " STRING, " + CONTENT_TYPE + " STRING, " +
				CATEGORY_ID + " STRING, " + CONTENT_DATA + " STRING, " + TEST_ID + " INTEGER)";
		sqLiteDatabase.execSQL(query);
		
		// Walk-in id is the key here, while the other three tables are keyed by notification id.
		query = "CREATE TABLE " + TABLE_PREFETCH_EVENT_DETAIL + " ( " +
				EVENT_ID + " INTEGER PRIMARY KEY, " + EVENT_DETAIL + " STRING, " +
				NOTIFICATION_ID + " INTEGER, " + IS_DETAIL_AVAILABLE + " INTEGER)";
		sqLiteDatabase.execSQL(query);
		
		String createTable = "CREATE TABLE " + TABLE_PREFETCH_MULTI_EVENT_DETAIL + " ( " +
				NOTIFICATION_ID + " INTEGER PRIMARY KEY, " + MULTI_EVENT_DETAIL + " STRING, " +
				MULTI_EVENT_IDS + " STRING, " + IS_DETAIL_AVAILABLE + " INTEGER)";
		sqLiteDatabase.execSQL(createTable);
	}
	
	
	/**
	 * Migrates an existing database. The old-named walk-in table is dropped on every upgrade, then
	 * the switch starts at the stored version and, with no breaks, runs every later step; for
	 * example oldVersion 5 adds CONTENT_TYPE, LINK_ORIGINAL, WEBSITE_HANDLING_DATA, CATEGORY_IDS
	 * and CONTENT_DATA, then creates the walk-in table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// removes the older walk-in detail table
		String command = "DROP TABLE IF EXISTS PREFETCH_WALK_IN_DETAIL_DATA";
		sqLiteDatabase.execSQL(command);
		
		String query;
		// each version falls through to apply every later migration as well
		switch (oldVersion) {
			case 1:
				query = "ALTER TABLE " + TABLE_HOME_SCREEN_SAVED_DETAIL + " ADD COLUMN " + VIDEO_ID + " STRING ";
				sqLiteDatabase.execSQL(query);
			
			case 2:
				query = "ALTER TABLE " + TABLE_HOME_SCREEN_SAVED_DETAIL + " ADD COLUMN " + SHAREABLE_LINK + " STRING ";
				sqLiteDatabase.execSQL(query);
			
			case 3:
				query = "ALTER TABLE " + TABLE_HOME_SCREEN_SAVED_DETAIL + " ADD COLUMN " + GIF_URL + " STRING ";
				sqLiteDatabase.execSQL(query);
				
				query = "ALTER TABLE " + TABLE_HOME_SCREEN_SAVED_DETAIL + " ADD COLUMN " + SKILL_CATEGORY_ID + " STRING ";
				sqLiteDatabase.execSQL(query);
			
			case 4:
				// Rows that already exist get AppUtils.nullErrorCode as their TEST_ID, not SQL
				// NULL.
				query = "ALTER TABLE " + TABLE_HOME_SCREEN_SAVED_DETAIL + " ADD COLUMN " + TEST_ID + " INTEGER " +
						"DEFAULT " + AppUtils.nullErrorCode + ";";
				sqLiteDatabase.execSQL(query);
			
			case 5:
				query = "ALTER TABLE " + TABLE_HOME_SCREEN_SAVED_DETAIL + " ADD COLUMN " + CONTENT_TYPE + " STRING ";
				sqLiteDatabase.execSQL(query);
			
			case 6:
				query = "ALTER TABLE " + TABLE_HOME_SCREEN_SAVED_DETAIL + " ADD COLUMN " + LINK_ORIGINAL + " STRING ";
				sqLiteDatabase.execSQL(query);
				
				query = "ALTER TABLE " + TABLE_HOME_SCREEN_SAVED_DETAIL + " ADD COLUMN " + WEBSITE_HANDLING_DATA + " STRING ";
				sqLiteDatabase.execSQL(query);
			
			case 7:
				query = "ALTER TABLE " + TABLE_HOME_SCREEN_SAVED_DETAIL + " ADD COLUMN " + CATEGORY_ID + " STRING ";
				sqLiteDatabase.execSQL(query);
			
			case 8:
				query = "ALTER TABLE " + TABLE_HOME_SCREEN_SAVED_DETAIL + " ADD COLUMN " + CONTENT_DATA + " STRING ";
				sqLiteDatabase.execSQL(query);
				
				// Upgrades from any version from 1 to 8 end up here, so the walk-in detail table
				// is created exactly once, after the old-named one was dropped at the top.
				query = "CREATE TABLE " + TABLE_PREFETCH_EVENT_DETAIL + " ( " +
						EVENT_ID + " INTEGER PRIMARY KEY, " + EVENT_DETAIL + " STRING, " +
						NOTIFICATION_ID + " INTEGER, " + IS_DETAIL_AVAILABLE + " INTEGER)";
				sqLiteDatabase.execSQL(query);
		}
	}
	
	
	/*
	* below class is used for sort Notifications by delivery time*/
	public class DeliveryTimeComparator implements Comparator<NotificationItem>{
		@Override
		public int compare(NotificationItem notificationItem, NotificationItem other) {
			// The arguments are compared in reverse, so later times sort first; with times stored
			// in the fixed-width yyyy-MM-dd HH:mm:ss form, plain string order matches time order.
			return other.getDeliveryTime().compareTo(notificationItem.getDeliveryTime());
		}
	}
}
