/*
 * Renders and saves a single reference from one entity to another. Rendering derives the
 * referenced type name from the field's type, looks up that type's schema, and has
 * TableRendererHelper build a heading, a table section and table data from the value collection.
 * Saving takes the first element of a List value as an id. It loads that instance through
 * BraravioService using the field's declared type and passes it, or null, to setReferenceValue.
 */
package com.braravio._form.attribute.renderer.impl;

import com.braravio._form.attribute.renderer.AbstractBraravioAttributeRenderer;
import com.braravio._form.attribute.renderer.helper.TableRendererHelper;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component("referenceAttributeRenderer")
public class ReferenceAttributeRenderer extends AbstractBraravioAttributeRenderer {

	private static final Logger LOG = LoggerFactory.getLogger(ReferenceAttributeRenderer.class);

	private static final String EXCEPTION_OCCURED_WHILE_CASTING_VALUE_FOR_FIELD = "Exception occured while casting value for field: ";

	private static final String TABLE_SECTION = "tableSection";

	private static final String VMNAME = "reference";

	@Autowired
	private BraravioService braravioService;

	@Autowired
	private TableRendererHelper tableRendererHelper;

	@Override
	public String renderFormElement(BraravioEntitySchema schema, BraravioFormAttribute attribute, Object value,
			Object instance) throws BraravioException {
		String vmName = VMNAME;
		if (StringUtils.isNotBlank(attribute.getVmName())) {
			vmName = attribute.getVmName();
		}
		// The referenced entity's type name, used for the schema lookup here and stored as
		// "entity" in the context.
		String fieldType = this.getBraravioEntityHelperService().getFieldType(attribute,
				this.getBraravioEntityHelperService().getClass(schema.getTypeName()));
		BraravioEntitySchema refschema = this.getBraravioEntityHelperService().entitySchema(fieldType);
		Collection col = null;
		try {
			// A null value passes the cast. A non-collection is rethrown as BraravioException
			// naming the attribute code.
			col = (Collection) value;
		} catch (Exception e) {
			throw new BraravioException(EXCEPTION_OCCURED_WHILE_CASTING_VALUE_FOR_FIELD + attribute.getCode(), e);
		}
		return getBraravioEntityHelperService()
				.createContent(this.createAttributeContext(schema, refschema, col, instance, attribute, fieldType),
						vmName);
	}

	@Override
	public void setAttributeValue(BraravioEntitySchema schema, BraravioFormAttribute attribute, Object value,
			Object instance) throws BraravioException {

		// Stays null when the value is null or an empty list, so the strategy then receives null.
		Object obj = null;
		Class entityClass = this.getBraravioEntityHelperService().getClass(schema.getTypeName());
		Field declaredField = this.getBraravioEntityHelperService().getDeclaredField(attribute.getCode(), entityClass);
		declaredField.setAccessible(true);
		
		if (null != value) {
			// The value must be a List, and only its first element counts: ["7", "9"] loads the
			// instance for "7" and ignores "9".
			List li = new ArrayList((List) value);
			if (!CollectionUtils.isEmpty(li)) {
				// The element's toString is the id, and the declared field type decides which
				// class is loaded.
				obj = braravioService.loadInstance(li.get(0).toString(), declaredField.getType());
			}
		}
		this.getBraravioAttributeValueStrategy().setReferenceValue(attribute, obj, instance, declaredField);
	}

	/**
	 * Method used to create context
	 * 
	 * @param schema
	 * @param refschema
	 * @param value
	 * @param instance
	 * @param attribute
	 * @param fieldType
	 * @return
	 */
	private Map<String, Object> createAttributeContext(BraravioEntitySchema schema, BraravioEntitySchema refschema,
			Collection value, Object instance, BraravioFormAttribute attribute, String fieldType) {
		Map<String, Object> context = new HashMap<>();
		this.initializeAttributeContext(context, schema, attribute, instance);
		context.put("tableHeading", this.tableRendererHelper.createTableConfig(refschema));
		context.put(TABLE_SECTION,
				this.tableRendererHelper.generateReferenceTableContent(value, refschema, attribute));
		// getTableData receives the context itself instead of returning a value, so anything it
		// adds lands in the same map as the heading and section.
		this.tableRendererHelper.getTableData(value, refschema, context);
		// Always "singleton" here, matching the save path, which keeps just one loaded instance.
		context.put("cardinality", "singleton");
		context.put("entity", fieldType);
		// A new random key is drawn on every render.
		context.put("tableId", this.getBraravioEntityHelperService().randomAlphaNumericKey());
		return context;
	}
}
