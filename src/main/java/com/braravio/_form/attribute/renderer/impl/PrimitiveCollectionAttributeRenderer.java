/*
 * Renders and saves attributes whose value is a collection of simple values. Rendering casts the
 * value to a Collection and puts it, or an empty list, into the context given to createContent,
 * together with a random table id. Saving copies a List value into a new ArrayList, resolves the
 * entity field by attribute code, and passes both to setPrimitiveCollectionValue with the mode
 * "replace".
 */
package com.braravio._form.attribute.renderer.impl;

import com.braravio._form.attribute.renderer.AbstractBraravioAttributeRenderer;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.exception.BraravioException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * @function This renderer is used for types which have collection of values eg:
 *           List<Strings>, List<Integer>, etc
 */
@Component("primitiveCollectionAttributeRenderer")
public class PrimitiveCollectionAttributeRenderer extends AbstractBraravioAttributeRenderer {

	private static final Logger LOG = LoggerFactory.getLogger(PrimitiveCollectionAttributeRenderer.class);

	private static final String EXCEPTION_OCCURED_WHILE_CASTING_VALUE_FOR_FIELD = "Exception occured while casting value for field: ";

	private static final String VMNAME = "primitive-collection";

	@Override
	public String renderFormElement(BraravioEntitySchema schema, BraravioFormAttribute attribute, Object value,
			Object instance) throws BraravioException {
		String vmName = VMNAME;
		// A non-blank attribute name overrides the default "primitive-collection".
		if (StringUtils.isNotBlank(attribute.getVmName())) {
			vmName = attribute.getVmName();
		}
		Collection col = null;
		try {
			// A null value passes the cast. A non-collection is rethrown as BraravioException
			// naming the attribute code.
			col = (Collection) value;
		} catch (Exception e) {
			throw new BraravioException(EXCEPTION_OCCURED_WHILE_CASTING_VALUE_FOR_FIELD + attribute.getCode(), e);
		}
		return getBraravioEntityHelperService().createContent(this.createAttributeContext(schema, attribute, col, instance),
				 vmName);
	}

	@Override
	public void setAttributeValue(BraravioEntitySchema schema, BraravioFormAttribute attribute, Object value,
			Object instance) throws BraravioException {
		Collection col = null;
		// A null value stays null and reaches the strategy as null.
		if (null != value) {
			// The value must be a List; a Set or any other type fails the cast here and is not
			// wrapped. The strategy gets a fresh ArrayList rather than the caller's list.
			col = new ArrayList<>((List) value);
		}
		// Same resolution as on the render side's siblings: the class comes from the schema's type
		// name, the field from the attribute code, and the field is opened for reflective writes.
		Class entityClass = this.getBraravioEntityHelperService().getClass(schema.getTypeName());
		Field declaredField = this.getBraravioEntityHelperService().getDeclaredField(attribute.getCode(), entityClass);
		declaredField.setAccessible(true);
		this.getBraravioAttributeValueStrategy().setPrimitiveCollectionValue(attribute, col, instance, declaredField,
				"replace");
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
			Collection value, Object instance) {
		Map<String, Object> context = new HashMap<>();
		this.initializeAttributeContext(context, schema, attribute, instance);
		// Null and empty both become the shared immutable Collections.EMPTY_LIST, so the context's
		// value is never null.
		if (!CollectionUtils.isEmpty(value)) {
			context.put("value", value);
		} else {
			context.put("value", Collections.EMPTY_LIST);
		}
		// A new random key is drawn on every render.
		context.put("tableId", this.getBraravioEntityHelperService().randomAlphaNumericKey());
		return context;
	}
}
