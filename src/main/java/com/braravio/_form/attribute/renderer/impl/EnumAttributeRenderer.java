package com.braravio._form.attribute.renderer.impl;

import com.braravio._form.attribute.renderer.AbstractBraravioAttributeRenderer;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.exception.BraravioException;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * @function This class is responsible for rendering enum html code. For given
 *           field and value, a dropdown is created.
 */
@Component("enumAttributeRenderer")
public class EnumAttributeRenderer extends AbstractBraravioAttributeRenderer {

	private static final Logger LOG = LoggerFactory.getLogger(EnumAttributeRenderer.class);

	private static final String EXCEPTION_OCCURED_WHILE_FETCHING_VALUE_FOR_FIELD = "Exception occured while fetching value for field: ";

	private static final String SELECTED = "selected";

	private static final String VMNAME = "select";

	@Override
	public String renderFormElement(BraravioEntitySchema schema, BraravioFormAttribute attribute, Object value,
			Object instance) throws BraravioException {
		
		String vmName = VMNAME;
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
		declaredField.setAccessible(true);
		this.getBraravioAttributeValueStrategy().setEnumValue(attribute, value, instance, declaredField);
	}

	/**
	 * Method creating context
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
		Map<String, String> enumValues = new HashMap<>();
		Class entityClass = this.getBraravioEntityHelperService().getClass(schema.getTypeName());
		String selected = null;
		try {
			// The value must be a Collection or null. Any other type fails the cast and is
			// rethrown as BraravioException naming the attribute code. Only the first element
			// counts as the selection. A null or empty collection selects nothing.
			Collection col = (Collection) value;
			if (!CollectionUtils.isEmpty(col)) {
				selected = col.iterator().next().toString();
			}
		} catch (Exception e) {
			throw new BraravioException(EXCEPTION_OCCURED_WHILE_FETCHING_VALUE_FOR_FIELD + attribute.getCode(), e);
		}

		// Every constant of the field's enum type becomes an option. The constant whose toString()
		// equals the selection maps to "selected", and all others map to "". A HashMap keeps no
		// order, so options reach the template in no fixed order.
		for (Object object : this.getBraravioEntityHelperService()
				.getClass(this.getBraravioEntityHelperService().getFieldType(attribute, entityClass)).getEnumConstants()) {
			String enumValue = object.toString();
			// A blank selection never marks any option.
			if (StringUtils.isNotBlank(selected) && selected.equals(enumValue)) {
				enumValues.put(enumValue, SELECTED);
			} else {
				enumValues.put(enumValue, "");
			}
		}
		this.initializeAttributeContext(vc, schema, attribute, instance);
		vc.put("enumValues", enumValues);
		return vc;
	}
}
