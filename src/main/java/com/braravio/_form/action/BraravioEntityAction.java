/*
 * Contract for an action on one T object and its entity schema, returning a String or throwing
 * BraravioException.
 */
package com.braravio._form.action;

import com.braravio.entity.BraravioEntitySchema;
import com.braravio.exception.BraravioException;

public interface BraravioEntityAction<T> {

  public String executeAction(T data,
                              BraravioEntitySchema schema) throws BraravioException;
}
