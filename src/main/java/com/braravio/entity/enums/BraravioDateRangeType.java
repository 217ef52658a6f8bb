/*
 * Two date range kinds: Relative and Absolute.
 */
package com.braravio.entity.enums;

public enum BraravioDateRangeType {
    Relative,
    Absolute
}
