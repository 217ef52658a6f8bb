package com.braravio.utility.service;

import com.braravio.exception.BraravioException;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * This interface specifies the contract for methods dealing with xlsx  File.
 *
 */
public interface BraravioXLSXService {

    /**
     * Returns the content from the specified sheet (only the sheet in the first position
     * will be read if sheetName is not provided) of given Xslx  Filei as list of records.
     * The first row of the sheet is assumed to be the header name of the file.
     *
     * @param xlsx  with header as first line
     * @param sheetName: the name of the sheet in xlsx . optional
     * @return
     * @throws BraravioException: If file is not valid xlsx .
     */
    public List<List<String>> getXLSXFileContent(final MultipartFile xlsx , final String sheetName) throws BraravioException;
}
