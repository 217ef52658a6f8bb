/*
 * Guards export records: loading and deleting need the current user to pass the export access
 * check, while creating or updating is always refused. On delete, after the access check, it also
 * removes the export's content and log files from storage through the file IO service.
 */
package com.braravio.hooks.entities;

import com.braravio._form.service.impl.DefaultBraravioExportService;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioExport;
import com.braravio.exception.BraravioException;
import com.braravio.hooks.BraravioEntityHook;
import com.braravio.service.BraravioUserGroupAccessEvaluatorService;
import com.braravio.utility.service.BraravioFileIO;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("cabin4jExportHook")
public final class BraravioExportHook implements BraravioEntityHook<BraravioExport> {

    private final static Logger LOG = LoggerFactory.getLogger(DefaultBraravioExportService.class);

    @Autowired
    private BraravioUserGroupAccessEvaluatorService braravioUserGroupAccessEvaluatorService;

    @Autowired
    private BraravioFileIO braravioFileIO;

    @Override
    public void loadHook(BraravioExport entity, BraravioEntitySchema schema) throws BraravioException {
        // Access is checked per entity, so a user who cannot reach this export gets an exception
        // instead of the loaded record.
        if (!braravioUserGroupAccessEvaluatorService.isExportEntityAccessibleToCurrentUser(entity)) {
            throw new BraravioException("Braravio Export Inaccessible!");
        }
    }

    @Override
    public void saveHook(BraravioExport entity, BraravioEntitySchema schema) throws BraravioException {
        // Unconditional: no export can be saved as new through this hook.
        throw new BraravioException("BraravioExport cannot be created!");
    }

    @Override
    public void updateHook(BraravioExport entity, BraravioEntitySchema schema) throws BraravioException {
        // Unconditional, like saveHook, so stored exports cannot be edited here.
        throw new BraravioException("BraravioExport cannot be updated!");
    }

    @Override
    public void deleteHook(BraravioExport entity, BraravioEntitySchema schema) throws BraravioException {

        // The access check runs first, so an inaccessible export throws before any of its files
        // are touched.
        if (!braravioUserGroupAccessEvaluatorService.isExportEntityAccessibleToCurrentUser(entity)) {
            throw new BraravioException("Braravio Export Inaccessible!");
        }

        // A blank or null path means there is no file to delete. A failed delete is logged and
        // swallowed, so the entity delete is not blocked and the log file below is still
        // attempted.
        if (StringUtils.isNotBlank(entity.getContentPath())) {
            try {
                braravioFileIO.deleteFile(entity.getContentPath());
            } catch (Exception e) {
                LOG.error("Exception occurred while deleting content file '{}' for export item with uid '{}'", entity.getContentPath(), entity.getUid(), e);
            }
        }
        // Handled on its own, like the content file, so one file failing does not stop the other.
        if (StringUtils.isNotBlank(entity.getLogPath())) {
            try {
                braravioFileIO.deleteFile(entity.getLogPath());
            } catch (Exception e) {
                LOG.error("Exception occurred while deleting log file '{}' for export item with uid '{}'", entity.getLogPath(), entity.getUid(), e);
            }
        }

    }


}
