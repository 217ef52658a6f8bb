package com.braravio.utility.service;

import com.braravio.entity.BraravioExport;
import com.braravio.exception.BraravioException;

import org.springframework.http.ResponseEntity;

/**
 * This service is responsible for main resource related logic.
 *
 */
public interface BraravioResourceService {

    /**
     * Generates the export file for the given request.
     *
     * @param request
     * @param responseBytes
     */
    public void generateExportFile(final BraravioExport request, final byte[] responseBytes);

    /**
     * Generates the export log for the given request.
     *
     * @param request
     * @param responseBytes
     */
    public void generateExportLog(final BraravioExport request, final byte[] responseBytes);

    /**
     * Returns the {@link ResponseEntity} for the given ' blob data'.
     *
     * @param pk:              the primary key of the instance that holds the file.
     * @param entity:          the entity type of the instance.
     * @param attribute:       the attribute that holds the file.
     * @return
     * @throws BraravioException
     */
    @SuppressWarnings("rawtypes")
    public ResponseEntity downloadAttachment(String pk, String entity, String attribute) throws BraravioException;

    /**
     * Removes a resource blob.
     *
     * @param pk:              the primary key of the instance that holds the file.
     * @param entity:          the entity type of the instance.
     * @param attribute:       the attribute that holds the file.
     * @throws BraravioException
     */
    public void removeAttachment(String pk, String entity, String attribute) throws BraravioException;

    /**
     * Downloads a resource from file system.
     *
     * @param pk:         the primary key of the instance whose attribute holds the file path.
     * @param type:       the entity type of the instance.
     * @param attribute:  the attribute that holds the path of the file in the file system.
     * @return
     * @throws BraravioException
     */
    @SuppressWarnings("rawtypes")
    public ResponseEntity downloadFromPath(String pk, String type, String attribute) throws BraravioException;
}
