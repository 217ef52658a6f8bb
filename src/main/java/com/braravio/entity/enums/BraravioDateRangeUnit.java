/*
 * Four date range units, from Seconds up to Days.
 */
package com.braravio.entity.enums;

public enum BraravioDateRangeUnit {
    Seconds,
    Minutes,
    Hours,
    Days
}
