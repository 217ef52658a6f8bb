/*
 * Renders a boolean form attribute and writes a submitted value back onto an entity. For display,
 * the value is turned into a string in a context map, which goes with a name to the helper
 * service's createContent. For saving, the entity class is found from the schema's type name, the
 * field is looked up by the attribute code, and the value is handed to the value strategy's
 * setBooleanValue.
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

@Component("booleanAttributeRenderer")
public class BooleanAttributeRenderer extends AbstractBraravioAttributeRenderer {

	private static final Logger LOG = LoggerFactory.getLogger(BooleanAttributeRenderer.class);

	private static final String VMNAME = "bool";

	@Override
	public String renderFormElement(BraravioEntitySchema schema, BraravioFormAttribute attribute, Object value,
			Object instance) throws BraravioException {
		
		String vmName = VMNAME;
		// A non-blank name set on the attribute replaces the default; a null, empty or
		// whitespace-only one keeps "bool".
		if (StringUtils.isNotBlank(attribute.getVmName())) {
			vmName = attribute.getVmName();
		}
		return getBraravioEntityHelperService().createContent(this.createAttributeContext(schema, attribute, value, instance),
				 vmName);
	}

	@Override
	public void setAttributeValue(BraravioEntitySchema schema, BraravioFormAttribute attribute, Object value,
			Object instance) throws BraravioException {
		Class entityClass = this.getBraravioEntityHelperService().getClass(schema.getTypeName());
		Field declaredField = this.getBraravioEntityHelperService().getDeclaredField(attribute.getCode(), entityClass);
		// Opens the field to reflection so the strategy can write it even when it is private.
		declaredField.setAccessible(true);
		this.getBraravioAttributeValueStrategy().setBooleanValue(attribute, value, instance, declaredField);
	}

	/**
	 * Method used to create context
	 * 
	 * @param schema
	 * @param attribute
	 * @param value
	 * @param instance
	 * @return
	 */
	private Map<String, Object> createAttributeContext(BraravioEntitySchema schema, BraravioFormAttribute attribute,
			Object value, Object instance) {
		Map<String, Object> vc = new HashMap<>();
		// The context is initialized first, so the "value" entry put below replaces any "value"
		// the initializer may have set.
		this.initializeAttributeContext(vc, schema, attribute, instance);
		// A null value becomes the literal text "null", not an empty string, while Boolean.TRUE
		// becomes "true".
		if (null == value) {
			vc.put("value", "null");
		} else {
			vc.put("value", value.toString());
		}
		return vc;
	}
}
