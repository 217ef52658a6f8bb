package com.braravio._import.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * One entry of an import's log: the line it is about, its message, the cause if any, and its
 * severity.
 */
public class ImportLog {

    private final int line;
    private final String message;
    private final Throwable exception;
    private final Severity severity;

    /**
     * The exception may be null.
     */
    public ImportLog(int line, String message, Throwable exception, Severity severity) {
        this.line = line;
        this.message = message;
        this.exception = exception;
        this.severity = severity;
    }

    public int getLine() {
        return line;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Left out of the JSON sent to the UI, which shows line, message and severity only.
     */
    @JsonIgnore
    public Throwable getException() {
        return exception;
    }

    public Severity getSeverity() {
        return severity;
    }
}
