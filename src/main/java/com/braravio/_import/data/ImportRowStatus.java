/*
 * Parse outcome of a header or data row; both start NOK and become OK once parsed.
 */
package com.braravio._import.data;

public enum ImportRowStatus {

    OK, NOK
}
