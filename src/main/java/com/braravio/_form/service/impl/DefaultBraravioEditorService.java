/*
 * Reads, updates and prepares the editing view for one text attribute of one stored entity. Each
 * entity is identified by its type name, attribute name and primary key. All three public methods
 * follow the same path: check that the keys are not blank, resolve the entity schema for the type,
 * and check that the current user may access the attribute. The read and update methods then load
 * the instance and get or set the field through the helper service. The editor-setup method only
 * puts the identifying values into the view model.
 */
package com.braravio._form.service.impl;

import com.braravio._form.service.BraravioEditorService;
import com.braravio.data.ResponseData;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.exception.BraravioException;
import com.braravio.security.service.BraravioSecurityService;
import com.braravio.service.BraravioHelperService;
import com.braravio.service.BraravioService;
import com.braravio.service.BraravioUserGroupAccessEvaluatorService;

import java.lang.reflect.Field;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.ui.Model;
import org.springframework.util.CollectionUtils;

@Service("cabin4jEditorService")
public class DefaultBraravioEditorService implements BraravioEditorService {
	
	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioEditorService.class);
	
	@Autowired
	private BraravioHelperService braravioHelperService;
	@Autowired
	private BraravioUserGroupAccessEvaluatorService braravioUserGroupAccessEvaluatorService;
	@Autowired
	private BraravioSecurityService braravioSecurityService;
	@Autowired
	private BraravioService braravioService;
	
	/**
	 * Returns the String content present in the provided attribute, identified by PK, of the provided type
	 */
	@Override
	public String getContent(String type, String attribute, String pk) {
		
		// All three identifying arguments are checked for blankness before any lookup, so a blank
		// value fails with a BraravioException instead of reaching the schema or data layers.
		if(StringUtils.isBlank(type)) {
			throw new BraravioException("Entity type not specified!");
		}
		
		if(StringUtils.isBlank(attribute)) {
			throw new BraravioException("Attribute not specified!");
		}
		
		if(StringUtils.isBlank(pk)) {
			throw new BraravioException("Primary key not specified!");
		}
		
		BraravioEntitySchema schema = braravioHelperService.entitySchema(type.trim());
		
		BraravioFormAttribute formAttribute = braravioHelperService.getAttribute(schema, attribute);
		
		// The attribute access check runs before the instance is loaded, so a denied user causes
		// no load of the entity.
		if(!braravioUserGroupAccessEvaluatorService.isAttributeAccessibleToCurrentUser(formAttribute)) {
			throw new BraravioException("Permission Denied!");
		}
		
		Class<?> clazz = braravioHelperService.getClass(schema.getTypeName());
		
		Object instance = braravioService.loadInstance(pk, clazz);
		
		Object value = braravioHelperService.getFieldValue(attribute.trim(), instance, clazz);
		
		
		// A null field value becomes an empty string. Any other value is cast to String, so an
		// attribute holding a non-String type makes this throw ClassCastException.
		return (null != value ? (String) value : "");
	}
	
	/**
	 * Updates the String content present in the provided attribute, identified by PK, of the provided type
	 */
	@Override
	public void updateContent(String type, String attribute, String pk, ResponseData data) {
		
		if(StringUtils.isBlank(type)) {
			throw new BraravioException("Entity type not specified!");
		}
		
		if(StringUtils.isBlank(attribute)) {
			throw new BraravioException("Attribute not specified!");
		}
		
		if(StringUtils.isBlank(pk)) {
			throw new BraravioException("Primary key not specified!");
		}
		
		// The new content must arrive under the key pageContent in the submitted fields. A null
		// payload, an empty field map or a map without that key is rejected before any schema
		// lookup.
		if(null == data || CollectionUtils.isEmpty(data.getFields()) || !data.getFields().containsKey("pageContent")) {
			throw new BraravioException("Content missing!");
		}
		
		BraravioEntitySchema schema = braravioHelperService.entitySchema(type.trim());
		
		BraravioFormAttribute formAttribute = braravioHelperService.getAttribute(schema, attribute);
		
		if(!braravioUserGroupAccessEvaluatorService.isAttributeAccessibleToCurrentUser(formAttribute)) {
			throw new BraravioException("Permission Denied!");
		}
		
		Class<?> clazz = braravioHelperService.getClass(schema.getTypeName());
		
		Object instance = braravioService.loadInstance(pk, clazz);
		
		// The field is resolved on the loaded class and written by reflection with the raw
		// pageContent value. Then update persists the changed instance, and nothing is persisted
		// if an earlier step throws.
		Field field = braravioHelperService.getDeclaredField(attribute, clazz);
		
		braravioHelperService.setFieldValue(field, instance, data.getFields().get("pageContent"));
		
		braravioService.update(instance);
	}
	
	/**
	 * sets properties to show on the content editor
	 */
	@Override
	public void setEditorProperties(String type, String attribute, String pk, Model model) {

		if(StringUtils.isBlank(type)) {
			throw new BraravioException("Entity type not specified!");
		}
		
		if(StringUtils.isBlank(attribute)) {
			throw new BraravioException("Attribute not specified!");
		}
		
		if(StringUtils.isBlank(pk)) {
			throw new BraravioException("Primary key not specified!");
		}
		
		BraravioEntitySchema schema = braravioHelperService.entitySchema(type.trim());
		
		// Besides the attribute check the other two methods also make, this method first requires
		// read rights on the whole schema.
		if(!braravioSecurityService.hasReadRights(schema)) {
			throw new BraravioException("Permission Denied!");
		}
		
		if(!braravioUserGroupAccessEvaluatorService.isAttributeAccessibleToCurrentUser(braravioHelperService.getAttribute(schema, attribute))) {
			throw new BraravioException("Permission Denied!");
		}
		
		// The three values are stored as passed in, without trimming.
		model.addAttribute("entityType", type);
		model.addAttribute("entityAttribute", attribute);
		model.addAttribute("entityPk", pk);
	}
}
