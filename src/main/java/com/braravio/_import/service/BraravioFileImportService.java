/*
 * Contract for turning rows of cells read from a file into import data, with problems reported
 * through the given log list.
 */
package com.braravio._import.service;

import com.braravio._import.data.ImportData;
import com.braravio._import.data.ImportLog;

import java.util.List;

public interface BraravioFileImportService {

    ImportData valiateAndParseData(List<List<String>> rows, List<ImportLog> logs);
}
