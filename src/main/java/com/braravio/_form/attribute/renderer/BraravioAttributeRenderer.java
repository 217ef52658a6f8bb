/*
 * Declares a contract for turning a form attribute, with its value and owning instance, into
 * rendered text, and for applying a value back onto an instance using the entity schema.
 */
package com.braravio._form.attribute.renderer;

import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.exception.BraravioException;

public interface BraravioAttributeRenderer {

  String renderFormElement(BraravioEntitySchema schema,
                           BraravioFormAttribute attribute,
                           Object value,
                           Object instance) throws BraravioException;

  /**
   * Counterpart to renderFormElement; it takes the same four arguments but returns nothing.
   */
  void setAttributeValue(BraravioEntitySchema schema,
                         BraravioFormAttribute attribute,
                         Object value,
                         Object instance) throws BraravioException;
}
