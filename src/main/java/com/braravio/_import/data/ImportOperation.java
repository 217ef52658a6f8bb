/*
 * Action named by the first word of a header row; only CREATE needs no unique column.
 */
package com.braravio._import.data;

public enum ImportOperation {

    CREATE, MODIFY, UPSERT, DELETE, FETCH
}
