package com.braravio.service;

import com.braravio.data.NotificationData;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioUser;
import com.braravio.exception.BraravioException;

/**
 * Operations to be performed on notification data objects.
 *
 */
public interface BraravioNotificationService {
	/**
	 * Create notification
	 * @param user User for which notification is for
	 * @param msg Message to be notified on UI
	 * @throws BraravioException Exception while saving the notification to database
	 */
	public void createNotification(BraravioUser user, String msg) throws BraravioException;

	/**
	 * Get notifications for current user in session
	 * @param page Page of notifications to get
	 * @return Notifications for current user in session
	 */
	public SearchResult<NotificationData> getNotificationsForCurrentUser(int page);

	/**
	 * Mark seen for a notification
	 * @param id Identifier
	 */
	public void seen(Long id);
}
