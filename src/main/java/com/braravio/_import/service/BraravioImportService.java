/*
 * Declares the import service contract. It validates or imports an uploaded multipart request for
 * a channel and sheet, imports a single file for optional users, imports already-parsed rows for a
 * given pass, and reads a file sheet into rows of text cells while collecting import logs.
 */
package com.braravio._import.service;

import com.braravio._import.data.ImportData;
import com.braravio._import.data.ImportLog;
import com.braravio._import.data.ImportResponseData;
import com.braravio.entity.BraravioUser;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

public interface BraravioImportService {

    ImportResponseData validateData(MultipartHttpServletRequest request, String channel, String sheetName);

    ImportResponseData importData(MultipartHttpServletRequest request, String channel, String sheetName);

    ImportResponseData importData(MultipartFile file, BraravioUser... user);

    ImportData importData(List<List<String>> data, int importPass);

    List<List<String>> getFileContent(MultipartFile file, List<ImportLog> logs, String sheetName);
}
