/*
 * On the cron schedule from audit.entry.cleanup.cron, deletes every BraravioAuditEntry created on
 * or before midnight a set number of days ago. The day count comes from BraravioPropertyService
 * when it returns a non-blank value, otherwise from the injected audit.entry.cleanup.exempt.days
 * property. Matching entries are found with one search and removed one at a time, so a failed
 * delete is logged and the loop moves on.
 */
package com.braravio.cronjobs;

import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioAuditEntry;
import com.braravio.service.BraravioDataAccessService;
import com.braravio.service.BraravioPropertyService;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Job for cleaning up Audit Entries in specified interval and exempting last
 * few days.
 */
@Component
public class BraravioAuditEntryCleanupJob {

    /** The Constant LOG. */
    private static final Logger LOG = LoggerFactory.getLogger(BraravioAuditEntryCleanupJob.class);

    /** The braravio data access service. */
    @Autowired
    private BraravioDataAccessService braravioDataAccessService;

    /** The braravio property service. */
    @Autowired
    private BraravioPropertyService braravioPropertyService;

    /** The days. */
    @Value("${audit.entry.cleanup.exempt.days}")
    private String days;

    /**
     * Audit entry cleanup.
     */
    @Scheduled(cron = "${audit.entry.cleanup.cron}")
    public void auditEntryCleanup() {
        LOG.info("Braravio Audit Entry Cleanup Job Triggered.");
        try {
            String dys = days;
            // The stored property overrides the configured value; it is trimmed because parseInt
            // rejects surrounding spaces.
            final String value = braravioPropertyService.getValue("audit.entry.cleanup.exempt.days");
            if (StringUtils.isNotBlank(value)) {
                dys = value.trim();
            }
            // A blank or negative count skips cleanup, zero is allowed, and a non-numeric value
            // throws NumberFormatException, which the outer catch logs.
            if (StringUtils.isNotBlank(dys) && Integer.parseInt(dys) > -1) {
                // Example: run with 7 days during the afternoon of the 10th, minusDays gives the
                // same time on the 3rd and withTime moves it to the start of the 3rd, so entries
                // created later on the 3rd are kept.
                final DateTime clean = new DateTime().minusDays(Integer.parseInt(dys)).withTime(0, 0, 0, 0);
                final SearchResult<BraravioAuditEntry> result = braravioDataAccessService
                        .loadAll(Collections.singletonList(new SearchParams("creationtime", "less than or equal", clean.toDate())),
                                BraravioAuditEntry.class, -1, -1);
                if (!CollectionUtils.isEmpty(result.getResults())) {
                    for (final BraravioAuditEntry entry : result.getResults()) {
                        // Each removal has its own try, so one entry that fails to delete does not
                        // stop the others.
                        try {
                            braravioDataAccessService.remove(entry, null);
                        } catch (Exception e) {
                            LOG.error("Exception occured while deleting Braravio Audit Entry: " + entry.getPk(), e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Exception occured while cleaning Braravio Audit Entries.", e);
        }
    }
}
