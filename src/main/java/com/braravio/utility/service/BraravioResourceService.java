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
     * @param extension:       the file extension
     * @param idValue:         the 'rid' of the resource. This value can be null if 'guid' is provided. 
     * @param identificationValue:     the 'uniqueName' or 'guid' of the resource this value can be null if 'rid' is provided.
     * @return
     * @throws BraravioException
     */
    @SuppressWarnings("rawtypes")
    public ResponseEntity downloadAttachment(String extension, String idValue, String identificationValue) throws BraravioException;

    /**
     * Removes a resource blob.
     *
     * @param extension:       the file extension
     * @param idValue:         the 'rid' of the resource. This value can be null if 'guid' is provided. 
     * @param identificationValue:     the 'uniqueName' or 'guid' of the resource this value can be null if 'rid' is provided.
     * @throws BraravioException
     */
    public void removeAttachment(String extension, String idValue, String identificationValue) throws BraravioException;

    /**
     * Downloads a resource from file system.
     *
     * @param fileName:   the fileName of the resource present in file system.  
     * @param keyName:          this will be used to get the path from properties.
     * @param extension to build ResponseEntity
     * @return
     * @throws BraravioException
     */
    @SuppressWarnings("rawtypes")
    public ResponseEntity downloadFromPath(String fileName, String keyName, String extension) throws BraravioException;
}
