/*
 * Renders an attribute that holds a collection of references to other entities, and writes such a
 * collection back onto an entity. Rendering finds the collection's element type from the class
 * named by the owning schema and looks up that type's schema. It then has TableRendererHelper fill
 * a template context with the table heading, section and data, and hands the context to
 * createContent. Writing treats the submitted value as a list of identifiers, loads each through
 * BraravioService, and passes the loaded entities to the attribute value strategy in "replace"
 * mode on the reflected field.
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

@Component("referenceCollectionAttributeRenderer")
public class ReferenceCollectionAttributeRenderer extends AbstractBraravioAttributeRenderer {

	private static final Logger LOG = LoggerFactory.getLogger(ReferenceCollectionAttributeRenderer.class);

	/**
	 * The attribute code is appended to this prefix, so the wrapped exception names the field
	 * whose value could not be cast.
	 */
	private static final String EXCEPTION_OCCURED_WHILE_CASTING_VALUE_FOR_FIELD = "Exception occured while casting value for field: ";
	private static final String TABLE_SECTION = "tableSection";
	/**
	 * Default template name, used only when the attribute's own vmName is blank.
	 */
	private static final String VMNAME = "reference";

	@Autowired
	private TableRendererHelper tableRendererHelper;

	@Autowired
	private BraravioService braravioService;

	@Override
	public String renderFormElement(BraravioEntitySchema schema, BraravioFormAttribute attribute, Object value,
			Object instance) throws BraravioException {

		String vmName = VMNAME;
		if (StringUtils.isNotBlank(attribute.getVmName())) {
			vmName = attribute.getVmName();
		}
		// The element type is resolved against the class named by the schema, whereas
		// setAttributeValue resolves it against the instance's runtime class.
		String genericFieldType = getBraravioEntityHelperService().getCollectionGenericType(attribute,
				getBraravioEntityHelperService().getClass(schema.getTypeName()));
		BraravioEntitySchema refschema = getBraravioEntityHelperService().entitySchema(genericFieldType);
		Collection col = null;
		// A null value casts to a null collection without error. A non-Collection value raises
		// ClassCastException, which is rethrown as BraravioException carrying the attribute code.
		try {
			col = (Collection) value;
		} catch (Exception e) {
			throw new BraravioException(EXCEPTION_OCCURED_WHILE_CASTING_VALUE_FOR_FIELD + attribute.getCode(), e);
		}
		return getBraravioEntityHelperService()
				.createContent(createAttributeContext(schema, refschema, col, instance, attribute, genericFieldType), vmName);
	}

	@Override
	public void setAttributeValue(BraravioEntitySchema schema, BraravioFormAttribute attribute, Object value,
			Object instance) throws BraravioException {
		// Starting from an empty list means a null value still replaces the field's contents with
		// an empty collection.
		Collection col = new ArrayList();
		if (null != value) {
			// The value must be a List. It is copied before iterating, and a non-List value throws
			// ClassCastException here without being wrapped.
			List li = new ArrayList((List) value);
			String genericFieldType = getBraravioEntityHelperService().getCollectionGenericType(attribute, instance.getClass());
			Class entityClass = getBraravioEntityHelperService().getClass(genericFieldType);
			if (!CollectionUtils.isEmpty(li)) {
				for (Object item : li) {
					// Each item's toString is the identifier to load. Items that load as null are
					// logged and skipped, so for ["a","b"] where only "a" exists, the field ends
					// up with one entity.
					Object o = braravioService.loadInstance(item.toString(), entityClass);
					if (null != o) {
						col.add(o);
					} else {
						LOG.error("Unable to load entity: " + item.toString() + " of type: " + entityClass.getName());
					}
				}
			}
		}
		// The target field is looked up on the schema's class, not on the instance's class.
		Class entityClass = getBraravioEntityHelperService().getClass(schema.getTypeName());
		Field declaredField = getBraravioEntityHelperService().getDeclaredField(attribute.getCode(), entityClass);
		// Reflection access is opened so that a private field can still be written by the
		// strategy.
		declaredField.setAccessible(true);
		getBraravioAttributeValueStrategy().setReferenceCollectionValue(attribute, col, instance, declaredField, "replace");
	}

	/**
	 * Builds the template context: the base attribute entries, then the table pieces from
	 * TableRendererHelper, then the collection markers.
	 */
	private Map<String, Object> createAttributeContext(BraravioEntitySchema schema, BraravioEntitySchema refschema,
			Collection value, Object instance, BraravioFormAttribute attribute, String fieldType) {
		Map<String, Object> context = new HashMap<String, Object>();
		initializeAttributeContext(context, schema, attribute, instance);
		context.put("tableHeading", tableRendererHelper.createTableConfig(refschema));
		context.put(TABLE_SECTION, tableRendererHelper.generateReferenceTableContent(value, refschema, attribute));
		// Unlike the two puts above, getTableData writes its entries straight into the context
		// map.
		tableRendererHelper.getTableData(value, refschema, context);
		context.put("cardinality", "collection");
		context.put("entity", fieldType);
		// A fresh random key per render gives each rendered table its own id.
		context.put("tableId", getBraravioEntityHelperService().randomAlphaNumericKey());
		return context;
	}

}
