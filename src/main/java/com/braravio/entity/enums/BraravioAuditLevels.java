/*
 * Three audit levels, one each for create, update and delete.
 */
package com.braravio.entity.enums;

public enum BraravioAuditLevels {
    CREATE,
    UPDATE,
    DELETE
}
