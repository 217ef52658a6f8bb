/*
 * Four export states: NEW, PROCESSING, COMPLETED and ERROR.
 */
package com.braravio.entity.enums;

public enum BraravioExportStatus {
    NEW,
    PROCESSING,
    COMPLETED,
    ERROR
}
