/*
 * Checks the entity audit trail. One test checks which operations done through the type pages
 * produce BraravioAuditEntry rows for each type; the other checks that the cleanup job deletes
 * entries by age. The first test rewrites the seeded entity.audit.levels property and restores it
 * in a finally block, so the seeded value returns even when an assertion fails.
 */
package com.braravio.access;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.braravio.cronjobs.BraravioAuditEntryCleanupJob;
import com.braravio.data.SearchParams;
import com.braravio.entity.BraravioAuditEntry;
import com.braravio.entity.BraravioProperty;
import com.braravio.entity.enums.BraravioAuditLevels;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class AuditTest extends AbstractAccessTest {

    @Autowired
    private BraravioAuditEntryCleanupJob braravioAuditEntryCleanupJob;

    @Test
    void auditedTypeWritesEntriesForTheListedLevelsOnly() throws Exception {
        // seeded entity.audit.levels = UPDATE, put back at the end
        String levels = String.valueOf(find(BraravioProperty.class, new SearchParams("code", "equals", "entity.audit.levels")).get(0).getPk());
        // Sets the property to CREATE,DELETE through its pk; the message check only confirms that
        // the save answered.
        save(ADMIN, PROPERTY, levels, "{\"code\":\"entity.audit.levels\",\"value\":\"CREATE,DELETE\"}")
                .andExpect(jsonPath("$.fields.message").exists());
        try {
            assertThat(createUpdateRemove(PROPERTY)).containsExactlyInAnyOrder(BraravioAuditLevels.CREATE, BraravioAuditLevels.DELETE);
            assertThat(createUpdateRemove(NOTIFICATION)).isEmpty(); // not audited
            // a blank value lists no levels, so the setting's levels apply
            save(ADMIN, PROPERTY, levels, "{\"code\":\"entity.audit.levels\",\"value\":\"\"}");
            // Exactly one UPDATE entry is expected, because the cycle does a single save after the
            // create.
            assertThat(createUpdateRemove(PROPERTY)).containsExactly(BraravioAuditLevels.UPDATE);
        } finally {
            save(ADMIN, PROPERTY, levels, "{\"code\":\"entity.audit.levels\",\"value\":\"UPDATE\"}");
        }
    }

    /** Creates, updates and removes an item through the type pages; returns its audit operations. */
    private List<BraravioAuditLevels> createUpdateRemove(String type) throws Exception {
        String text = "acc.audit." + System.nanoTime();
        // A property takes a code and a value, and a notification takes a message. The nanoTime
        // text keeps each item distinct between runs.
        String pk = create(type, PROPERTY.equals(type) ? "{\"code\":\"" + text + "\",\"value\":\"a\"}" : "{\"message\":\"" + text + "\"}");
        save(ADMIN, type, pk, PROPERTY.equals(type) ? "{\"code\":\"" + text + "\",\"value\":\"b\"}" : "{\"message\":\"" + text + "b\"}")
                .andExpect(jsonPath("$.fields.message").value("Item successfully update!"));
        remove(type, pk).andExpect(jsonPath("$.fields.message").exists());
        // Audit entries are matched by type name and by uniqueId equal to the item's pk, so only
        // this item's entries come back, one per audited operation.
        return find(BraravioAuditEntry.class, new SearchParams("entity", "equals", type), new SearchParams("uniqueId", "equals", pk))
                .stream().map(BraravioAuditEntry::getOperation).collect(Collectors.toList());
    }

    @Test
    void cleanupJobDeletesOnlyEntriesOlderThanTheExemptDays() throws Exception {
        BraravioAuditEntry old = new BraravioAuditEntry("acc.cleanup", "old-" + System.nanoTime(), BraravioAuditLevels.UPDATE, "admin", "");
        dataAccessService.save(old, null);
        // Thirty days is 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, which exceeds the int maximum
        // of 2,147,483,647, hence the 30L literal. The backdated time is written with the update
        // that follows the save.
        old.setCreationtime(new Date(System.currentTimeMillis() - 30L * 24 * 3600 * 1000)); // seeded exempt days: 15
        dataAccessService.update(old, null);
        BraravioAuditEntry fresh = new BraravioAuditEntry("acc.cleanup", "new-" + System.nanoTime(), BraravioAuditLevels.UPDATE, "admin", "");
        dataAccessService.save(fresh, null);

        // Calls the job method directly, inside the test.
        braravioAuditEntryCleanupJob.auditEntryCleanup();

        List<String> left = find(BraravioAuditEntry.class, new SearchParams("entity", "equals", "acc.cleanup"))
                .stream().map(BraravioAuditEntry::getUniqueId).collect(Collectors.toList());
        // Only the two uniqueIds are checked, not a count, because every run uses the entity name
        // acc.cleanup and fresh entries from earlier runs may remain.
        assertThat(left).contains(fresh.getUniqueId()).doesNotContain(old.getUniqueId());
    }
}
