/*
 * Makes audit entries read-only through the hook layer by throwing from both saveHook and
 * updateHook; load, delete and refresh fall through to the interface's empty defaults.
 */
package com.braravio.hooks.entities;

import com.braravio.entity.BraravioAuditEntry;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.exception.BraravioException;
import com.braravio.hooks.BraravioEntityHook;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("cabin4jAuditEntryHook")
public final class BraravioAuditEntryHook implements BraravioEntityHook<BraravioAuditEntry> {

    private final static Logger LOG = LoggerFactory.getLogger(BraravioAuditEntryHook.class);

    @Override
    public void saveHook(BraravioAuditEntry entity, BraravioEntitySchema schema) throws BraravioException {
        // Thrown for every entity, with no inspection of its fields, so no audit entry can pass
        // this hook on save.
        throw new BraravioException("BraravioAuditEntry cannot be created!");
    }

    @Override
    public void updateHook(BraravioAuditEntry entity, BraravioEntitySchema schema) throws BraravioException {
        // Same unconditional rejection on update, so an existing entry cannot be changed through
        // this hook.
        throw new BraravioException("BraravioAuditEntry cannot be updated!");
    }


}
