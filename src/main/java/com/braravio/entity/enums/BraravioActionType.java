/*
 * Two action kinds: Custom and Link.
 */
package com.braravio.entity.enums;

public enum BraravioActionType {
    Custom,
    Link
}
