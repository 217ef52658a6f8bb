/*
 * One data row of an import file: its cell values keyed by attribute name, the key from its first
 * cell, its file line, its parse status and whether it has been imported.
 */
package com.braravio._import.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImportDataRow {

    private boolean imported;
    /**
     * Keyed by attribute in the header's column order; the parser stores each value already
     * trimmed, defaulted and macro-expanded.
     */
    private Map<String, String> rowVals = new LinkedHashMap<String, String>();
    private int lineNumber;
    private ImportRowStatus status;
    /**
     * First cell of the row, trimmed; stays null when that cell is blank.
     */
    private String key;

    public ImportDataRow(boolean imported, int line, ImportRowStatus status) {
        this.imported = imported;
        this.lineNumber = line;
        this.status = status;
    }

    public ImportDataRow() {}

    public boolean isImported() {
        return imported;
    }

    public void setImported(boolean imported) {
        this.imported = imported;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int line) {
        this.lineNumber = line;
    }

    public Map<String, String> getRowVals() {
        return rowVals;
    }

    public void setRowVals(Map<String, String> rowVals) {
        this.rowVals = rowVals;
    }

    public ImportRowStatus getStatus() {
        return status;
    }

    public void setStatus(ImportRowStatus status) {
        this.status = status;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
