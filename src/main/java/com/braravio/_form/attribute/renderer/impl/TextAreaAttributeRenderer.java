/*
 * Renders a textarea form element and writes the submitted value back onto the entity field.
 * Rendering picks the attribute's vmName or falls back to "textarea", builds a context holding the
 * value, or an empty string, plus a random id, and hands it to createContent. Writing looks up the
 * field by attribute code on the schema's class and delegates conversion and assignment to the
 * shared text-value strategy.
 */
package com.braravio._form.attribute.renderer.impl;

import com.braravio._form.attribute.renderer.AbstractBraravioAttributeRenderer;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.exception.BraravioException;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("textareaAttributeRenderer")
public class TextAreaAttributeRenderer extends AbstractBraravioAttributeRenderer {

	private static final Logger LOG = LoggerFactory.getLogger(TextAreaAttributeRenderer.class);
	/**
	 * Default template, used only when the attribute's vmName is blank.
	 */
	private static final String VMNAME = "textarea";

	@Override
	public String renderFormElement(BraravioEntitySchema schema, BraravioFormAttribute attribute, Object value,
			Object instance) throws BraravioException {
		String vmName = VMNAME;
		if (StringUtils.isNotBlank(attribute.getVmName())) {
			vmName = attribute.getVmName();
		}
		return getBraravioEntityHelperService().createContent(createAttributeContext(schema, attribute, value, instance), vmName);
	}

	
	@Override
	public void setAttributeValue(BraravioEntitySchema schema, BraravioFormAttribute attribute, Object value,
			Object instance) throws BraravioException {
		// The field is resolved from the schema's type name, not from the instance's runtime
		// class.
		Class entityClass = getBraravioEntityHelperService().getClass(schema.getTypeName());
		Field declaredField = getBraravioEntityHelperService().getDeclaredField(attribute.getCode(), entityClass);
		// Opens reflection access so that a private field can be assigned.
		declaredField.setAccessible(true);
		getBraravioAttributeValueStrategy().setTextValue(attribute, value, instance, declaredField);
	}

	private Map<String, Object> createAttributeContext(BraravioEntitySchema schema, BraravioFormAttribute field, Object value,
			Object instance) {
		Map<String, Object> vc = new HashMap<String, Object>();
		initializeAttributeContext(vc, schema, field, instance);
		// A null value, or one whose toString is blank such as "   ", becomes "", so the template
		// never receives null. Otherwise the original object is stored, not its string.
		if (null != value && StringUtils.isNoneBlank(value.toString())) {
			vc.put("value", value);
		} else {
			vc.put("value", "");
		}
		// A new random id is generated on every render.
		vc.put("id", getBraravioEntityHelperService().randomAlphaNumericKey());
		return vc;
	}
}
