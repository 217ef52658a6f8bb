/*
 * Converts raw form input into typed values and writes them into one field of an entity instance
 * by reflection, with a separate method for each kind of attribute: text, boolean, enum, date,
 * reference, collections and file. Text values, boolean values and primitive collection items are
 * parsed by a static method on InstanceCreatorUtility whose name is "get" plus the simple name of
 * the target type and which takes one String. Dates are parsed by BraravioDateService. Collections
 * are built from the class named by the attribute's collection type and, in "append" mode, start
 * with the field's current elements. Every write goes through setValueinField, which hands the
 * value to BraravioEntityHelperService.setFieldValue.
 */
package com.braravio.strategy.impl;

import com.braravio._form.service.BraravioEntityHelperService;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioDateService;
import com.braravio.strategy.BraravioAttributeValueStrategy;
import com.braravio.utility.InstanceCreatorUtility;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Date;
import java.util.Collection;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Registered as a Spring bean under this explicit name, so injection by that name resolves to this
 * class.
 */
@Service("cabin4jAttributeValueStrategy")
public class DefaultBraravioAttributeValueStrategy implements BraravioAttributeValueStrategy {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioAttributeValueStrategy.class);
    @Autowired
    private BraravioDateService braravioDateService;
    @Autowired
    private BraravioEntityHelperService braravioEntityHelperService;


    @Override
    public void setTextValue(BraravioFormAttribute attribute, Object value, Object instance, Field declaredField) throws BraravioException {
        Object obj = null;
        try {
            Class fieldType = declaredField.getType();
            // For a field of type Integer this looks up getInteger(String). If the field type has
            // no such method, getDeclaredMethod throws NoSuchMethodException, which the catch
            // below wraps with the field name.
            Method method = InstanceCreatorUtility.class.getDeclaredMethod("get" + fieldType.getSimpleName(), String.class);
            // The null receiver requires the looked-up method to be static. A non-String value
            // fails the String parameter check inside invoke, and that failure is wrapped the same
            // way.
            obj = method.invoke(null, value);
        } catch (Exception e) {
            throw new BraravioException("Exception occure while setting value in field: " + declaredField.getName(), e);
        }
        setValueinField(instance, obj, declaredField, attribute);
    }

    @Override
    public void setBooleanValue(BraravioFormAttribute attribute, Object value, Object instance, Field declaredField) throws BraravioException {
        Object obj = null;
        try {
            // The literal text "null" is treated as a missing value, so the parser receives a real
            // null.
            if ("null".equals(value)) {
                value = null;
            }
            Class fieldType = declaredField.getType();
            Method method = InstanceCreatorUtility.class.getDeclaredMethod("get" + fieldType.getSimpleName(), String.class);
            obj = method.invoke(null, value);
        } catch (Exception e) {
            throw new BraravioException("Exception occure while parsing value of field: " + declaredField.getName(), e);
        }
        setValueinField(instance, obj, declaredField, attribute);
    }

    @Override
    public void setEnumValue(BraravioFormAttribute attribute, Object value, Object instance, Field declaredField) throws BraravioException {
        // Null or blank input clears the field rather than reaching Enum.valueOf.
        if (null == value || StringUtils.isBlank(value.toString())) {
            setValueinField(instance, null, declaredField, attribute);
        } else {
            // valueOf needs the exact constant name, so "ACTIVE" matches a constant ACTIVE but
            // "active" does not. The resulting unchecked IllegalArgumentException propagates as it
            // is.
            setValueinField(instance, Enum.valueOf((Class) declaredField.getType(), value.toString()), declaredField, attribute);
        }
    }

    @Override
    public void setDateValue(BraravioFormAttribute attribute, Object value, Object instance, Field declaredField) throws BraravioException {
        if (null != value && StringUtils.isNotBlank(value.toString())) {
            try {
                String dateClass = declaredField.getType().getName();
                DateTime datetime = braravioDateService.parseDateString(value.toString());
                // When the date service returns null, nothing is written and the field keeps its
                // previous value.
                if (null != datetime) {
                    if ("java.sql.Date".equals(dateClass)) {
                        Date sqlDate = new Date((datetime.getMillis()));
                        setValueinField(instance, sqlDate, declaredField, attribute);
                    } else if ("java.util.Date".equals(dateClass)) {
                        setValueinField(instance, datetime.toDate(), declaredField, attribute);
                    } else {
                        // This is thrown inside the try block, so the catch below wraps it again
                        // with the field name.
                        throw new BraravioException("Date type of class: " + dateClass + " is not supported!");
                    }
                }
            } catch (Exception e) {
                throw new BraravioException("Exception occure while parsing value of field: " + declaredField.getName(), e);
            }
        } else {
            setValueinField(instance, null, declaredField, attribute);
        }
    }

    @Override
    public void setReferenceValue(BraravioFormAttribute attribute, Object value, Object instance, Field declaredField) throws BraravioException {
        setValueinField(instance, value, declaredField, attribute);
    }

    @Override
    public void setPrimitiveCollectionValue(BraravioFormAttribute attribute, Collection value, Object instance, Field declaredField, String mode) throws BraravioException {
        // A null or empty input collection sets the field to null, even in "append" mode.
        if (!CollectionUtils.isEmpty(value)) {
            // When the helper does not report a collection type, nothing is written and the field
            // is left unchanged.
            if (braravioEntityHelperService.isCollectionType(attribute, instance.getClass())) {
                if (StringUtils.isBlank(attribute.getCollectionType())) {
                    throw new BraravioException("No collection type defined for attribute: " + attribute.getCode());
                }
                Collection col = null;
                try {
                    // The configured name is trimmed and must name a concrete Collection class
                    // with a no-argument constructor, such as "java.util.ArrayList". Otherwise
                    // newInstance or the cast fails and the catch wraps the error.
                    col = Collection.class.cast(Class.forName(attribute.getCollectionType().trim()).newInstance());
                    // In "append" mode the existing elements are copied in before the new ones.
                    // Any other mode, including null, replaces the field's contents.
                    if ("append".equalsIgnoreCase(mode)) {
                        Object perv = declaredField.get(instance);
                        if (null != perv) {
                            col.addAll((Collection) perv);
                        }
                    }
                } catch (Exception e) {
                    throw new BraravioException("Exception occure while setting value in field: " + declaredField.getName(), e);
                }
                // The element class comes from the field's generic type. With a List<Long> field,
                // the item " 42 " is trimmed and passed to getLong("42").
                Class clz = braravioEntityHelperService.getClass(braravioEntityHelperService.getCollectionGenericType(attribute, instance.getClass()));
                for (Object item : value) {
                    if (null != item) {
                        try {
                            Method method = InstanceCreatorUtility.class.getDeclaredMethod("get" + clz.getSimpleName(), String.class);
                            // Each item is converted to its string form first, so the parser
                            // receives a String whatever the item's runtime type.
                            Object obj = method.invoke(null, item.toString().trim());
                            col.add(obj);
                        } catch (Exception e) {
                            throw new BraravioException("Exeption occured while setting values in field: " + declaredField.getName(), e);
                        }
                    }
                }
                setValueinField(instance, col, declaredField, attribute);
            }
        } else {
            setValueinField(instance, null, declaredField, attribute);
        }
    }

    @Override
    public void setReferenceCollectionValue(BraravioFormAttribute attribute, Collection value, Object instance, Field declaredField, String mode) throws BraravioException {
        if (!CollectionUtils.isEmpty(value)) {
            if (StringUtils.isBlank(attribute.getCollectionType())) {
                throw new BraravioException("No collection type defined for attribute: " + attribute.getCode());
            }
            Collection col = null;
            try {
                // Uses the same collection-class rule as the primitive case. No collection-type
                // check is made against the instance's class here.
                col = Collection.class.cast(Class.forName(attribute.getCollectionType().trim()).newInstance());
                if ("append".equalsIgnoreCase(mode)) {
                    Object perv = declaredField.get(instance);
                    if (null != perv) {
                        col.addAll((Collection) perv);
                    }
                }
            } catch (Exception e) {
                throw new BraravioException("Exception occure while setting value in field: " + declaredField.getName(), e);
            }
            for (Object item : value) {
                if (null != item) {
                    // Reference items are added as given, with no conversion, and null items are
                    // skipped.
                    col.add(item);
                }
            }
            setValueinField(instance, col, declaredField, attribute);
        } else {
            setValueinField(instance, null, declaredField, attribute);
        }
    }

    @Override
    public void setFileValue(BraravioFormAttribute attribute, Object value, Object instance, Field declaredField) throws BraravioException {
        try {
            // Values that are not MultipartFile are ignored and leave the field unchanged. The
            // same holds for field types other than the three handled below.
            if (value instanceof MultipartFile) {
                MultipartFile file = (MultipartFile) value;
                if (declaredField.getType() == Byte[].class || declaredField.getType() == byte[].class) {
                    // A Byte[] field needs each byte boxed by ArrayUtils.toObject, while a byte[]
                    // field takes the array from getBytes directly.
                    setValueinField(instance, declaredField.getType() == Byte[].class ? ArrayUtils.toObject(file.getBytes()) : file.getBytes(),
                            declaredField, attribute);
                } else if (InputStream.class.isAssignableFrom(declaredField.getType())) {
                    // The stream is opened here and stored in the field. Nothing in this method
                    // reads it or closes it.
                    setValueinField(instance, file.getInputStream(), declaredField, attribute);
                } else if (MultipartFile.class.isAssignableFrom(declaredField.getType())) {
                    setValueinField(instance, file, declaredField, attribute);
                }
            }
        } catch (IOException e) {
            throw new BraravioException("Exception occure while parsing value of field: " + declaredField.getName(), e);
        }
    }

    /**
     * BraravioExceptions from the helper pass through unchanged. All other failures are wrapped
     * with the field name.
     */
    private void setValueinField(Object instance, Object value, Field field, BraravioFormAttribute attribute) throws BraravioException {
        try {
            // The helper performs the actual reflective assignment. The attribute argument is not
            // passed to it.
            braravioEntityHelperService.setFieldValue(field, instance, value);
        } catch (BraravioException ce) {
            throw ce; //we are doing this to avoid rewrapping of exception
        } catch (Exception e) {
            throw new BraravioException("Exception occure while setting value in field: " + field.getName(), e);
        }
    }
}
