package com.braravio.validators;

import com.braravio.entity.BraravioEntitySchema;
import com.braravio.exception.BraravioException;

/**
 * Braravio Entity Validator interface.
 *
 * Whenever a generic validation is required on an Entity type we can implement it in this Interface and
 * call it in service layer or anywhere.
 *
 */
public interface BraravioEntityValidator<T> {

    void validateEntity(final T object, final BraravioEntitySchema entityschema) throws BraravioException;
}
