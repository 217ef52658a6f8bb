package com.braravio.service;

import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.exception.BraravioException;

import java.lang.reflect.Field;
import java.util.List;

/**
 *  General helper service
 */
public interface BraravioHelperService {

	/**
	 * Get entity schema with specific type name
	 * @param entitySchemaTypeName
	 * @return
	 * @throws BraravioException
	 */
	public BraravioEntitySchema entitySchema(String entitySchemaTypeName) throws BraravioException;

	/**
	 * Check if entity schema with specific type name exists
	 * @param entitySchemaTypeName
	 * @return
	 * @throws BraravioException
	 */
	public boolean entitySchemaExists(String entitySchemaTypeName) throws BraravioException;

	/**
	 * Get entity schema attribute with specific name
	 * @param entitySchema
	 * @param attributeName
	 * @return
	 */
	public BraravioFormAttribute getAttribute(BraravioEntitySchema entitySchema, String attributeName);

	/**
	 * Get the actual class attribute type
	 * @param attribute
	 * @return
	 */
	public String getAttributeType(BraravioFormAttribute attribute);

	/**
	 * Get unique id of provided entity : For now the unique id is the static "internal" unique identifier.
	 * @return
	 * @throws BraravioException
	 */
	public <T>  String getUniqueId(BraravioEntitySchema entitySchema, T entity) throws BraravioException;

	/**
	 * Not allowed in primary key: space, comma, colon, semi colon. Returns exception if any of these is found.
	 * @param valueToVet
	 * @return Vet returned when no error is found in value
	 */
	public String formatPK(String valueToVet);

	/**
	 * Do faster {@linkplain Class#forName(String, boolean, ClassLoader)} using class loader instance obtained from {@linkplain ClassUtils} for provided typename
	 * @param typeName
	 * @return
	 * @throws BraravioException 
	 */
	public Class getClass(String typeName) throws BraravioException;

	/**
	 * Gets the field value.
	 *
	 * @param fieldName the field name
	 * @param input the input
	 * @param clazz the clazz
	 * @return the field value
	 * @throws BraravioException the cabin 4 j exception
	 */
	public Object getFieldValue(String fieldName, Object input, Class clazz) throws BraravioException;

	/**
	 * Get the value of the field provided with the name.
	 * @param fieldName
	 * @param input
	 * @return {@link Object} containing the value of the field or null if value is not found.
	 * @throws BraravioException {@linkplain BraravioException} if any error occurs while access field
	 */
	public Object getFieldValue(String fieldName, Object input) throws BraravioException;

	/**
	 * Method to set value to a field object for a provided object.
	 * @param field
	 * @param input
	 * @param attribute
	 */
	public void setFieldValue(Field field, Object input, Object fieldValue) throws BraravioException;

	/**
	 * Get {@link Field} for field name of a class, provided field is declared.
	 * @param fieldName
	 * @param clazz
	 * @return
	 */
	public Field getDeclaredField(String fieldName, Class<?> clazz);

	/**
	 * Get all the fields for the provided class including the fields of super classes.
	 * @param clazz
	 * @return
	 */
	public List<Field> getAllFields(Class<?> clazz);

	/**
	 * Checks if the field is an enum type.
	 * @param attribute the attribute
	 * @return true if the field is an enum type
	 */
	public <T> boolean isEnumType(BraravioFormAttribute attribute, Class<T> clazz);

	/**
	 * Check if field represents a collection class including java.util.Collection or java.util.Map. Any class which extends these classes
	 * will not be treated as Collection for this method.
	 * @param attribute
	 * @return true if the field is a collection type
	 */
	public <T> boolean isCollectionType(BraravioFormAttribute attribute, Class<T> clazz);

	/**
	 * Gets the collection type for reference.
	 * @param attribute
	 * @return {@link String} representing the class type.
	 */
	public <T> String getCollectionType(BraravioFormAttribute attribute, Class<T> clazz);

	/**
	 * Gets the generic type parameter class for a given collection. If there are multiple parameter provide object class.
	 * <ul><li>Map&lt;String,Customer&gt;: will return com.braravio.entity.Customer</li>
	 * <li>Collection&lt;String&lt;Customer&gt;&gt;: will return com.braravio.entity.Customer</li>
	 * <li>Collection&lt;Holder&lt;Customer&gt;&gt;: will return com.braravio.common.crud.data.Holder&lt;com.braravio.entity.Customer&gt;</li></ul>
	 * @param attribute
	 * @return
	 */
	public <T> String getCollectionGenericType(BraravioFormAttribute attribute, Class<T> clazz);

	/**
	 * Gets the field type.
	 * @param attribute the attribute
	 * @return the field type
	 */
	public <T> String getFieldType(BraravioFormAttribute attribute, Class<T> clazz);

	/**
	 * Get the generic type of a field.
	 * @param attribute
	 * @return {@link String} representing the generic parameter type of a class. For multiple parameterized types, a semi-colon separated values are returned.
	 */
	public <T> String getGenericType(BraravioFormAttribute attribute, Class<T> clazz);

	/**
	 * Check if provided field is of type Map or not.
	 * @param attribute
	 * @return
	 */
	public <T> boolean isMapType(BraravioFormAttribute attribute, Class<T> clazz);
}
