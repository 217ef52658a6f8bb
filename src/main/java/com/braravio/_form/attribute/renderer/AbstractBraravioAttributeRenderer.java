/*
 * Shared base for attribute renderers: it holds three Spring-injected collaborators, exposes them
 * through getters and setters, and gives subclasses two helpers. One writes a value into an entity
 * field through the helper service and reports any other failure as a BraravioException naming the
 * field. The other fills a template context map with an attribute's form properties, the entity
 * type name, and whether an instance exists.
 */
package com.braravio._form.attribute.renderer;

import com.braravio._form.service.BraravioEntityHelperService;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.exception.BraravioException;
import com.braravio.strategy.BraravioAttributeValueStrategy;
import com.braravio.utility.SpringUtils;

import java.lang.reflect.Field;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractBraravioAttributeRenderer implements BraravioAttributeRenderer {

  private static final Logger LOG = LoggerFactory.getLogger(AbstractBraravioAttributeRenderer.class);

  /**
   * Both helpers below depend on this service, so an instance created outside Spring must have it
   * set through the setter before they run.
   */
  @Autowired
  private BraravioEntityHelperService braravioEntityHelperService;

  @Autowired
  private BraravioAttributeValueStrategy braravioAttributeValueStrategy;

  @Autowired
  private SpringUtils springUtils;

  /**
   * Lets a BraravioException pass through unchanged and wraps any other failure with the field
   * name, so callers only have to handle BraravioException.
   */
  protected void setValueinField(Object instance,
                                 Object value,
                                 Field field,
                                 BraravioFormAttribute attribute) throws BraravioException {
    try {
      braravioEntityHelperService.setFieldValue(field,
                                               instance,
                                               value);
    } catch (BraravioException ce) {
      throw ce;
    } catch (Exception e) {
      // The original exception is kept as the cause, and the field name is added to the message.
      throw new BraravioException("Exception occure while setting value in field: " + field.getName(), e);
    }
  }

  /**
   * Writes into vc the keys a form template reads for one element, replacing any entries already
   * stored under those keys; schema and attribute must not be null, because their getters are
   * called unconditionally.
   */
  protected void initializeAttributeContext(Map<String, Object> vc,
                                            BraravioEntitySchema schema,
                                            BraravioFormAttribute attribute,
                                            Object instance) {
    vc.put("code", attribute.getCode());

    vc.put("type", attribute.getType());

    vc.put("name", attribute.getName());

    // disabled is stored as the text "disabled" or an empty string, not as a boolean.
    if (attribute.isDisabled()) {
      vc.put("disabled", "disabled");
    } else {
      vc.put("disabled", "");
    }

    vc.put("placeholder", attribute.getPlaceholder());

    vc.put("typeName",
           schema.getTypeName());

    // A null instance counts as new, so isNew is "true" and pk is "". Otherwise isNew is "false"
    // and pk holds whatever the helper reads from the schema's primary-key field. Both flags are
    // strings, not Booleans.
    if (null == instance) {
      vc.put("isNew", Boolean.TRUE.toString());
      vc.put("pk", "");
    } else {
      vc.put("isNew", Boolean.FALSE.toString());
      vc.put("pk",
             getBraravioEntityHelperService().getFieldValue(schema.getPrimaryKey(),
                                                          instance));
    }
  }

  public BraravioEntityHelperService getBraravioEntityHelperService() {
    return braravioEntityHelperService;
  }

  public void setBraravioEntityHelperService(BraravioEntityHelperService braravioEntityHelperService) {
    this.braravioEntityHelperService = braravioEntityHelperService;
  }

  public SpringUtils getSpringUtils() {
    return springUtils;
  }

  public void setSpringUtils(SpringUtils springUtils) {
    this.springUtils = springUtils;
  }

  public BraravioAttributeValueStrategy getBraravioAttributeValueStrategy() {
    return braravioAttributeValueStrategy;
  }

  public void setBraravioAttributeValueStrategy(BraravioAttributeValueStrategy braravioAttributeValueStrategy) {
    this.braravioAttributeValueStrategy = braravioAttributeValueStrategy;
  }
}
