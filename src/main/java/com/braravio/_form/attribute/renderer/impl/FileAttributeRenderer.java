/*
 * Renders a file upload attribute and writes submitted files back through the value strategy.
 * Every render gets a random file id, the attribute's accept setting and a fileAttached flag. When
 * the name set on the attribute starts with "image", the value is also read into bytes and
 * Base64-encoded so the current image can be shown. Saving resolves the field by attribute code
 * and delegates to setFileValue.
 */
package com.braravio._form.attribute.renderer.impl;

import com.braravio._form.attribute.renderer.AbstractBraravioAttributeRenderer;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.exception.BraravioException;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component("fileAttributeRenderer")
public class FileAttributeRenderer extends AbstractBraravioAttributeRenderer {

	private static final Logger LOG = LoggerFactory.getLogger(FileAttributeRenderer.class);

	private static final String NOT_SUITABLE_FOR_IMAGE_FILE_CONVERSION = " not suitable for image file conversion.";

	private static final String EXCEPTION_OCCURE_WHILE_PARSING_BYTE_ARRAY_FOR_IMAGE_OF_FIELD = "Exception occure while parsing byte array for image of field: ";

	private static final String VMNAME = "file";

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
		this.getBraravioAttributeValueStrategy().setFileValue(attribute, value, instance, declaredField);
	}

	/**
	 * Method creating context
	 * 
	 * @param schema
	 * @param field
	 * @param value
	 * @param instance
	 * @return
	 */
	private Map<String, Object> createAttributeContext(BraravioEntitySchema schema, BraravioFormAttribute field,
			Object value, Object instance) {
		Map<String, Object> vc = new HashMap<>();
		this.initializeAttributeContext(vc, schema, field, instance);
		// Drawn anew on every render rather than taken from the attribute.
		vc.put("fileId", this.getBraravioEntityHelperService().randomAlphaNumericKey());
		vc.put("accept", field.getAccept());
		// fileAttached is "true" for any non-null value, whether or not it is converted, and
		// "false" only for null.
		if (null != value) {
			if (StringUtils.isNotBlank(field.getVmName())) {
				// Conversion happens only for a non-blank attribute name starting with "image".
				// The default "file" never qualifies, so other values are not read at all.
				if (field.getVmName().startsWith("image")) {
					byte[] data = null;
					try {
						if (value instanceof Byte[] || value instanceof byte[]) {
							if (value instanceof Byte[]) {
								// Unboxes the wrapper array. A null element makes toPrimitive
								// throw, and the generic catch below wraps that.
								data = ArrayUtils.toPrimitive((Byte[]) value);
							} else {
								data = (byte[]) value;
							}
						} else {
							if (value instanceof InputStream) {
								// Reads the stream to its end, so it cannot be read again
								// afterwards.
								data = IOUtils.toByteArray((InputStream) value);
							} else {
								if (value instanceof MultipartFile) {
									data = ((MultipartFile) value).getBytes();
								} else {
									// Any other value type fails here, with its class named in the
									// message.
									throw new BraravioException(value.getClass() + NOT_SUITABLE_FOR_IMAGE_FILE_CONVERSION);
								}
							}
						}
						if (null != data) {
							// For example, bytes 1, 2, 3 encode to "AQID".
							vc.put("value", Base64.getEncoder().encodeToString(data));
						} else {
							vc.put("value", "");
						}
					} catch (BraravioException ce) {
						// Rethrown as is, so the unsuitable-type error is not wrapped a second
						// time by the generic catch below.
						throw ce;
					} catch (Exception e) {
						// Read failures such as I/O errors are wrapped with the field's name, not
						// its code.
						throw new BraravioException(
								EXCEPTION_OCCURE_WHILE_PARSING_BYTE_ARRAY_FOR_IMAGE_OF_FIELD + field.getName(), e);
					}
				}
			}
			vc.put("fileAttached", Boolean.TRUE.toString());
		} else {
			vc.put("fileAttached", Boolean.FALSE.toString());
		}
		return vc;
	}
}
