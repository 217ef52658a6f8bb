package com.braravio.strategy;

import com.braravio.entity.BraravioFormAttribute;
import com.braravio.exception.BraravioException;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * Converts a raw form value to the type of one field and writes it on the given instance. There is
 * one method per attribute kind, and each one reports failure as a BraravioException.
 */
public interface BraravioAttributeValueStrategy {
    void setTextValue(BraravioFormAttribute attribute, Object value, Object instance, Field declaredField)
            throws BraravioException;

    void setBooleanValue(BraravioFormAttribute attribute, Object value, Object instance, Field declaredField)
            throws BraravioException;

    void setEnumValue(BraravioFormAttribute attribute, Object value, Object instance, Field declaredField)
            throws BraravioException;

    void setDateValue(BraravioFormAttribute attribute, Object value, Object instance, Field declaredField)
            throws BraravioException;

    void setFileValue(BraravioFormAttribute attribute, Object value, Object instance, Field declaredField)
            throws BraravioException;

    void setReferenceValue(BraravioFormAttribute attribute, Object value, Object instance, Field declaredField)
            throws BraravioException;

    /**
     * In the default implementation, a mode of "append" (any case) keeps the field's existing
     * elements. Any other mode replaces them.
     */
    void setPrimitiveCollectionValue(BraravioFormAttribute attribute, Collection value, Object instance,
                                     Field declaredField, String mode)
            throws BraravioException;

    void setReferenceCollectionValue(BraravioFormAttribute attribute, Collection value, Object instance,
                                     Field declaredField, String mode)
            throws BraravioException;
}
