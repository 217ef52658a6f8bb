/*
 * Creates, lists and marks as seen the notifications of users, stored through the data access
 * service. Listing and marking both filter on the user in the current session, so a user only
 * reaches their own notifications. A page of notifications is turned into NotificationData with
 * creation times formatted per thread, and its pagination's result size is replaced by the user's
 * count of unseen notifications. Read and update failures are logged and swallowed, while creation
 * failures are rethrown.
 */
package com.braravio.service.impl;

import com.braravio.data.NotificationData;
import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioNotification;
import com.braravio.entity.BraravioUser;
import com.braravio.exception.BraravioException;
import com.braravio.security.service.BraravioSecurityService;
import com.braravio.service.BraravioDataAccessService;
import com.braravio.service.BraravioNotificationService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Default implementation of {@link BraravioNotificationService}.
 */
@Service("cabin4jNotificationService")
public class DefaultBraravioNotificationService implements BraravioNotificationService {
    private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioNotificationService.class);

    @Autowired 
    private BraravioDataAccessService braravioDataAccessService;
    @Autowired 
    private BraravioSecurityService braravioSecurityService;

    /**
     * Page size for notification listings, 10 unless configured.
     */
    @Value("${braravio.notifications.result.size:10}") 
    private Integer size;
    /**
     * SimpleDateFormat pattern for creation times, dd-MM-yyyy unless configured.
     */
    @Value("${braravio.notifications.date.format:dd-MM-yyyy}") 
    private String format;

    /**
     * Built lazily from format on each thread's first use, then reused by that thread's later
     * calls, since one SimpleDateFormat cannot serve several threads at once.
     */
    private final ThreadLocal<SimpleDateFormat> dateFormatter = ThreadLocal.withInitial(() -> new SimpleDateFormat(format));

    @Override
    public void createNotification(BraravioUser user, String message) throws BraravioException {
        if (null == user) {
            throw new BraravioException("User must not be null!");
        }

        if (StringUtils.isBlank(message)) {
            throw new BraravioException("Notification message must not be blank!");
        }

        BraravioNotification notification = new BraravioNotification();
        notification.setUser(user);
        notification.setMessage(message);

        try {
            this.braravioDataAccessService.save(notification, null);
        } catch (Exception e) {
            LOG.error("Exception occurred while saving notification.", e);
            // Logged here and rethrown wrapped so the caller still sees the failure.
            throw new BraravioException(e);
        }
    }

    @Override
    public SearchResult<NotificationData> getNotificationsForCurrentUser(int page) {
        SearchResult<NotificationData> result = new SearchResult<NotificationData>();

        try {
            List<SearchParams> params = new ArrayList<SearchParams>();
            params.add(new SearchParams("user", "equals"
                    , this.braravioSecurityService.getCurrentUserInSession()));

            // Pages below 1 are raised to 1, so 0 or a negative page returns the first page.
            SearchResult<BraravioNotification> searchResult 
                    = braravioDataAccessService.loadAll(params, BraravioNotification.class, size, page<1?1:page);

            if (null != searchResult && CollectionUtils.isNotEmpty(searchResult.getResults())) {
                List<NotificationData> notifications = new ArrayList<NotificationData>();
                for (BraravioNotification notification : searchResult.getResults()) {
                    // A notification that fails to convert is logged and left out while the rest
                    // of the page is kept.
                    try {
                        notifications.add(new NotificationData(notification.getPk(), notification.isSeen(), 
                                notification.getMessage(), getDateFormatter().format(notification.getCreationtime())));
                    } catch (Exception e) {
                        LOG.error("Exception occurred while converting notification model with pk '{}' into data.", 
                                notification.getPk(), e);
                    }
                }

                result.setResults(notifications);
                // get the pagination for all not seen notifications.
                searchResult.getPagination().setResultSize(notSeenCount());
                // The pagination handed back therefore reports the unseen count as its result
                // size, not the number matched by the page query.
                result.setPagination(searchResult.getPagination());
            }
        } catch (Exception e) {
            LOG.error("Exception occurred while getting notifications.", e);
        }

        // On an empty page or any failure, the new SearchResult is returned without results or
        // pagination being set.
        return result;
    }

    /**
     * Failures are only logged, so the caller cannot tell whether the notification was marked.
     */
    @Override
    public void seen(Long pk) {
        try {
            List<SearchParams> params = new ArrayList<SearchParams>();
            params.add(new SearchParams("user", "equals"
                    , this.braravioSecurityService.getCurrentUserInSession()));
            // Filtering on the session user as well as pk means a pk that belongs to another user
            // matches nothing and stays unchanged.
            params.add(new SearchParams("pk", "equals", pk));

            SearchResult<BraravioNotification> searchResult = braravioDataAccessService.loadAll(
                    params
                    , BraravioNotification.class
                    , -1
                    , -1);
            if (null != searchResult && CollectionUtils.isNotEmpty(searchResult.getResults())) {
                BraravioNotification notification = searchResult.getResults().get(0);
                notification.setSeen(true);
                // Only the first match is marked, and update persists the seen flag.
                braravioDataAccessService.update(notification, null);
            }
        } catch (Exception e) {
            LOG.error("Exception occurred while updating seen on notification '{}'", pk, e);
        }
    }

    /*
     * Private helper methods
     */
    private long notSeenCount() {
        try {
            List<SearchParams> params = new ArrayList<SearchParams>();
            params.add(new SearchParams("user", "equals"
                    , this.braravioSecurityService.getCurrentUserInSession()));
            // One page of size one is queried: loadAll sets the pagination's result size to the
            // number of unseen notifications, which is used as the count.
            params.add(new SearchParams("seen", "equals", false));

            SearchResult<BraravioNotification> searchResult = braravioDataAccessService.loadAll(params, BraravioNotification.class, 1, 1);
            // A missing result or pagination counts as zero, as does any exception below.
            if (null == searchResult || null == searchResult.getPagination()) {
                return 0;
            } else {
                return searchResult.getPagination().getResultSize();
            }
        } catch (Exception e) {
            LOG.error("Exception occurred while getting notifications.", e);
        }

        return 0;
    }
    /**
     * Each call returns the formatter owned by the calling thread.
     */
    private SimpleDateFormat getDateFormatter() {
        return dateFormatter.get();
    }
}
