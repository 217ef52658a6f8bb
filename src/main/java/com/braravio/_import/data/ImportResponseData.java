package com.braravio._import.data;

import java.util.List;

/**
 * The answer to an import or validation request: the log entries it produced. An empty list
 * means no problem was found.
 */
public class ImportResponseData {

    private final List<ImportLog> logs;

    public ImportResponseData(List<ImportLog> logs) {
        this.logs = logs;
    }

    public List<ImportLog> getLogs() {
        return logs;
    }
}
