/*
 * Resolves entity schemas by type name with a cache in front of the database, and offers
 * reflection helpers that read and write bean properties through their getters and setters and
 * inspect the declared type of the field behind a form attribute. entitySchema and
 * entitySchemaExists share the schema cache, so whichever loads a schema first spares later calls
 * for that name the query. The type helpers all resolve the field through getDeclaredField, so an
 * attribute code with no matching field in the class or its supertypes ends in a
 * BraravioException. Data layer and reflection failures are rethrown wrapped in BraravioException.
 */
package com.braravio.service.impl;

import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.entity.BraravioFormTab;
import com.braravio.entity.enums.BraravioAttributeType;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioDataAccessService;
import com.braravio.service.BraravioHelperService;
import com.braravio.utility.service.BraravioCache;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * This Service is Helper service with utilities to deal with Generic entity like Java Type.
 * 
 *
 */
@Primary
@Service("cabin4jHelperService")
public class DefaultBraravioHelperService implements BraravioHelperService {

	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioHelperService.class);

	/**
	 * An expression for string manipulation while calling format Primary Key method. -+^:, <space>
	 */
	private static final String EXP = "[-+^:, ]";

	@Autowired
	private BraravioDataAccessService braravioDataAccessService;

	/**
	 * Schemas keyed by entity type name, filled by entitySchema and entitySchemaExists.
	 */
	@Autowired
	private BraravioCache<String, BraravioEntitySchema> braravioEntitySchemaCache;

	@Override
	public BraravioEntitySchema entitySchema(String entity) throws BraravioException {

		if (StringUtils.isBlank(entity)) {
			throw new BraravioException("Entity Missing !!");
		}

		BraravioEntitySchema cabinEntity = null;
		// A key present with a null value is treated as a miss and falls through to the database
		// query.
		if (braravioEntitySchemaCache.contains(entity)) {
			cabinEntity = braravioEntitySchemaCache.get(entity);
			if (cabinEntity != null) {
				return cabinEntity;
			}
		}

		SearchParams param = new SearchParams("typeName", "equals", entity);
		SearchResult<BraravioEntitySchema> result = null;
		try {
			// Loads every schema whose typeName equals the given name; the result must then hold
			// exactly one non-null schema, else a BraravioException names the case.
			result = braravioDataAccessService.loadAll(Collections.singletonList(param), BraravioEntitySchema.class, -1, -1);
		} catch (Exception e) {
			throw new BraravioException("Exception occured while getting entity: " + entity, e);
		}

		if (null == result) {
			throw new BraravioException("Something went wrong while getting entity: " + entity);
		}

		if (CollectionUtils.isEmpty(result.getResults())) {
			throw new BraravioException("No entity schema found in database for: " + entity);
		}

		if (result.getResults().size() > 1) {
			throw new BraravioException("More than one entity schema found in database for: " + entity);
		}

		cabinEntity = result.getResults().get(0);
		if (null == cabinEntity) {
			throw new BraravioException("Unable to find cabin entity for type: " + entity);
		}

		// Only a schema that passed every check is cached, so a failed lookup is tried against the
		// database again on the next call.
		braravioEntitySchemaCache.put(entity, cabinEntity);

		return cabinEntity;
	}

	@Override
	public boolean entitySchemaExists(String entity) throws BraravioException {

		if (StringUtils.isBlank(entity)) {
			throw new BraravioException("Entity Missing !!");
		}

		if (braravioEntitySchemaCache.contains(entity)) {
			if (braravioEntitySchemaCache.get(entity) != null) {
				return true;
			}
		}

		SearchParams param = new SearchParams("typeName", "equals", entity);
		SearchResult<BraravioEntitySchema> result = null;
		try {
			result = braravioDataAccessService.loadAll(Collections.singletonList(param), BraravioEntitySchema.class, -1, -1);
		} catch (Exception e) {
			throw new BraravioException("Exception occured while getting entity: " + entity, e);
		}

		// A missing or empty result means false rather than an exception; a failing query still
		// throws.
		if ((null == result) || CollectionUtils.isEmpty(result.getResults())) {
			return false;
		}

		// Unlike entitySchema, several matches are not rejected here: the first one is cached and
		// so becomes what entitySchema returns for this name later.
		braravioEntitySchemaCache.put(entity, result.getResults().get(0));

		return true;
	}

	@Override
	public String getAttributeType(BraravioFormAttribute attribute) {

		// Only the reference type maps to "reference"; every other attribute type, including a
		// null type, is reported as "primitive".
		if (BraravioAttributeType.reference.equals(attribute.getType())) {
			return "reference";
		}

		return "primitive";
	}

	@Override
	public Class getClass(String className) throws BraravioException {

		try {
			return Class.forName(className);
		} catch (Exception e) {
			throw new BraravioException("Exception occured while getting class: " + className, e);
		}

	}

	/**
	 * This method remove & format primary key.
	 * 
	 * @param pk
	 * @return
	 */
	@Override
	public String formatPK(String pk) {

		if (StringUtils.isNotBlank(pk)) {
			// Strips every hyphen, plus, caret, colon, comma and space, so "AB-12 3:4" becomes
			// "AB1234"; a null or blank key is refused with an exception.
			return pk.replaceAll(EXP, "");
		} else {
			throw new BraravioException("Primary Key PK empty or missing !!");
		}

	}

	@Override
	public Object getFieldValue(String field, Object instance, Class cls) throws BraravioException {

		if (StringUtils.isBlank(field)) {
			throw new BraravioException("Field cannot be empty !");
		}

		if (null == instance) {
			throw new BraravioException("Instance cannot be null !");
		}

		if (null == cls) {
			throw new BraravioException("Class cannot be null !");
		}

		try {
			// Looked up first so that a name with no field in cls or its supertypes fails with a
			// clear message, and so that the field's type decides which getter prefix is tried.
			Field f = getDeclaredField(field, cls);
			// Capitalizes the first letter to build the accessor name, e.g. "active" gives
			// "Active" for getActive or isActive.
			String fname = field.substring(0, 1).toUpperCase() + field.substring(1, field.length()); // NOSONAR

			if (Boolean.class.isAssignableFrom(f.getType()) || boolean.class.isAssignableFrom(f.getType())) {
				// look for a "get" getter first, then an "is" getter
				Method m;

				// For Boolean and boolean fields a get-prefixed getter wins over an is-prefixed
				// one; getters are searched on the runtime class of instance, not on cls.
				if (null != MethodUtils.getMatchingMethod(instance.getClass(), "get" + fname)) {
					m = MethodUtils.getMatchingMethod(instance.getClass(), "get" + fname);
				} else if (null != MethodUtils.getMatchingMethod(instance.getClass(), "is" + fname)) {
					m = MethodUtils.getMatchingMethod(instance.getClass(), "is" + fname);
				} else {
					m = null;
				}

				if (m == null) {
					throw new BraravioException("Getter method not defined for attribute '" + fname + "' in Class '" + instance.getClass().getName() + "'.");
				}

				return m.invoke(instance, null);
			} else {
				// Fields of any other type are read only through a get-prefixed getter.
				Method m = MethodUtils.getMatchingMethod(instance.getClass(), "get" + fname);
				return m.invoke(instance, null);
			}
		} catch (BraravioException e) {
			throw e;
		} catch (Exception e) {
			throw new BraravioException("Exception occcured while getting field value for: " + field + " of Type: " + cls.getName(), e);
		}
	}

	@Override
	public Object getFieldValue(String field, Object instance) throws BraravioException {
		return getFieldValue(field, instance, instance.getClass());
	}

	@Override
	public Field getDeclaredField(String field, Class<?> type) {

		Field f = null;

		try {
			// With forceAccess true, FieldUtils also finds non-public fields and searches
			// superclasses and interfaces; it returns null when nothing matches, which is turned
			// into an exception below.
			f = FieldUtils.getField(type, field, true);
		} catch (Exception e) {
			throw new BraravioException("Exception occured while getting field: " + field + " for type/superclass/interface: " + type.getName(), e);
		}

		if (null == f) {
			throw new BraravioException("No field: " + field + " found for type/superclass/interfaces: " + type.getName());
		}

		return f;
	}

	@Override
	public List<Field> getAllFields(Class<?> type) {

		try {
			return FieldUtils.getAllFieldsList(type);
		} catch (Exception e) {
			throw new BraravioException("Exception occured while retrieving field for type: " + type.getName(), e);
		}
	}

	@Override
	public <T> boolean isEnumType(BraravioFormAttribute attribute, Class<T> type) {

		Field field = getDeclaredField(attribute.getCode(), type);
		if (Enum.class.isAssignableFrom(field.getType())) {
			return true;
		}

		return false;
	}

	@Override
	public <T> boolean isCollectionType(BraravioFormAttribute attribute, Class<T> type) {

		// True for a field declared as Collection or a subtype such as List or Set; Map fields do
		// not count.
		Field field = getDeclaredField(attribute.getCode(), type);
		if (Collection.class.isAssignableFrom(field.getType())) {
			return true;
		}

		return false;
	}

	@Override
	public <T> boolean isMapType(BraravioFormAttribute attribute, Class<T> type) {

		// Map is not a Collection, so map fields are recognised by this separate check.
		Field field = getDeclaredField(attribute.getCode(), type);
		if (Map.class.isAssignableFrom(field.getType())) {
			return true;
		}

		return false;
	}

	@Override
	public <T> String getCollectionType(BraravioFormAttribute attribute, Class<T> type) {

		Field field = getDeclaredField(attribute.getCode(), type);

		if (Collection.class.isAssignableFrom(field.getType())) {
			// Returns the declared container type, e.g. java.util.List for a List<String> field,
			// not its element type.
			return field.getType().getName();
		}

		throw new BraravioException(attribute.getCode() + " is not a Collection type.");
	}

	@Override
	public <T> String getCollectionGenericType(BraravioFormAttribute attribute, Class<T> type) {

		Field field = getDeclaredField(attribute.getCode(), type);
		if (Collection.class.isAssignableFrom(field.getType())) {
			String tname = field.getGenericType().getTypeName();
			if (tname.contains("<")) {
				// Takes the text between the first "<" and the first ">", so
				// java.util.List<java.lang.String> gives "java.lang.String".
				return tname.substring(tname.indexOf("<") + 1, tname.indexOf(">")).trim();
			}
			// A raw collection field carries no type argument, so Object is assumed for its
			// elements.
			return "java.lang.Object";
		}

		throw new BraravioException(attribute.getCode() + " is not a Collection type.");
	}

	@Override
	public <T> String getGenericType(BraravioFormAttribute attribute, Class<T> type) {

		Field field = getDeclaredField(attribute.getCode(), type);
		String tname = field.getGenericType().getTypeName();

		if (tname.contains("<")) {
			// Same bracket extraction as for collections; a field without type arguments returns
			// its full type name, e.g. "int" or "java.lang.String".
			return tname.substring(tname.indexOf("<") + 1, tname.indexOf(">")).trim();
		}

		return tname;
	}

	@Override
	public <T> String getFieldType(BraravioFormAttribute attribute, Class<T> type) {

		Field field = getDeclaredField(attribute.getCode(), type);
		return field.getType().getName();
	}

	@Override
	public void setFieldValue(Field field, Object instance, Object value) throws BraravioException {

		try {
			String fname = field.getName();
			fname = fname.substring(0, 1).toUpperCase() + fname.substring(1, fname.length());
			// The setter is matched with the field's declared type as its parameter, so the value
			// must be assignable to that type for invoke to succeed.
			Method m = MethodUtils.getMatchingMethod(instance.getClass(), "set" + fname, field.getType());

			m.invoke(instance, value);
		} catch (Exception e) {
			throw new BraravioException("Exception occured while setting value in field: " + field.getName(), e);
		}

	}

	@Override
	public BraravioFormAttribute getAttribute(BraravioEntitySchema schema, String code) throws BraravioException {

		// Scans tabs in order and returns the first attribute whose code matches, so a code
		// repeated across tabs resolves to the earliest tab; a blank code or a schema without tabs
		// goes straight to the exception.
		if (!CollectionUtils.isEmpty(schema.getTabs()) && StringUtils.isNotBlank(code)) {
			for (BraravioFormTab formTab : schema.getTabs()) {
				if (!CollectionUtils.isEmpty(formTab.getAttributes())) {
					for (BraravioFormAttribute attribute : formTab.getAttributes()) {
						if (code.equals(attribute.getCode())) {
							return attribute;
						}
					}
				}
			}
		}

		// If reached here it means we haven't found our attribute.
		throw new BraravioException("Unable to get attribute with code: " + code + " for entity schema type: " + schema.getTypeName());
	}

	@Override
	public <T> String getUniqueId(BraravioEntitySchema schema, T entity) throws BraravioException {

		try {
			// The schema's primaryKey names the field whose getter value, as text, serves as the
			// unique id.
			return getFieldValue(schema.getPrimaryKey(), entity).toString();
		} catch (BraravioException ce) {
			throw ce;
		} catch (Exception e) {
			throw new BraravioException("Exception occured while getting unique id for Type: " + schema.getTypeName(), e);
		}
	}
}
