/*
 * Eight lowercase attribute type constants, from bool to textarea.
 */
package com.braravio.entity.enums;

public enum BraravioAttributeType {
    bool,
    date,
    datetime,
    file,
    password,
    reference,
    text,
    textarea
}
