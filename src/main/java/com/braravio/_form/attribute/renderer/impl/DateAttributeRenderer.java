/*
 * Renders a date attribute as separate date and time strings and writes submitted values back
 * through the value strategy. When a value is present, the render path asks BraravioDateService to
 * turn it into a java.util.Date, using the field's type on the entity class, and then into a Joda
 * DateTime. The context then gets element ids built from the attribute code, plus the formatted
 * date and time. When there is no value, it gets empty strings instead. Saving resolves the field
 * by attribute code and delegates to setDateValue.
 */
package com.braravio._form.attribute.renderer.impl;

import com.braravio._form.attribute.renderer.AbstractBraravioAttributeRenderer;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioDateService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("dateAttributeRenderer")
public class DateAttributeRenderer extends AbstractBraravioAttributeRenderer {

	private static final Logger LOG = LoggerFactory.getLogger(DateAttributeRenderer.class);

	private static final String VMNAME = "date";

	private static final String FORMAT = "yyyy-MM-dd";

	private static final String DATE = "date";

	private static final String VALUE_DATE = "value_date";

	private static final String TIME = "time";

	private static final String VALUE_TIME = "value_time";

	/**
	 * Joda formatters are immutable and thread-safe, so this one instance can be shared across
	 * every call.
	 */
	private DateTimeFormatter formatter = DateTimeFormat.forPattern(FORMAT);

	@Autowired
	private BraravioDateService braravioDateService;

	@Override
	public String renderFormElement(BraravioEntitySchema schema, BraravioFormAttribute attribute, Object value,
			Object instance) throws BraravioException {
		
		String vmName = VMNAME;
		// A non-blank name set on the attribute overrides the default "date".
		if (StringUtils.isNotBlank(attribute.getVmName())) {
			vmName = attribute.getVmName();
		}
		
		// A null value skips the conversion entirely and renders with empty date and time values.
		if (null != value) {
			Class entityClass = this.getBraravioEntityHelperService().getClass(schema.getTypeName());
			DateTime date = braravioDateService.getJodaDateTime(braravioDateService.getJavaUtilDate(attribute, value,
					this.getBraravioEntityHelperService().getFieldType(attribute, entityClass)));
			return getBraravioEntityHelperService().createContent(this.createAttributeContext(schema, attribute, date, instance),
					 vmName);
		}
		return getBraravioEntityHelperService().createContent(this.createAttributeContext(schema, attribute, null, instance),
				 vmName);
	}

	@Override
	public void setAttributeValue(BraravioEntitySchema schema, BraravioFormAttribute attribute, Object value,
			Object instance) throws BraravioException {
		Class entityClass = this.getBraravioEntityHelperService().getClass(schema.getTypeName());
		Field declaredField = this.getBraravioEntityHelperService().getDeclaredField(attribute.getCode(), entityClass);
		declaredField.setAccessible(true);
		this.getBraravioAttributeValueStrategy().setDateValue(attribute, value, instance, declaredField);
	}

	/**
	 * Method used to create context
	 * 
	 * @param schema
	 * @param field
	 * @param date
	 * @param instance
	 * @return
	 */
	private Map<String, Object> createAttributeContext(BraravioEntitySchema schema, BraravioFormAttribute field,
			DateTime date, Object instance) {
		Map<String, Object> vc = new HashMap<>();
		this.initializeAttributeContext(vc, schema, field, instance);
		// Ids for the two inputs come from the attribute code: code "start" gives "start-date" and
		// "start-time".
		vc.put(DATE, field.getCode() + "-" + DATE);
		vc.put(TIME, field.getCode() + "-" + TIME);
		if (null != date) {
			// Prints year-month-day with zero padding, in the DateTime's own zone.
			vc.put(VALUE_DATE, this.formatter.print(date));
			vc.put(VALUE_TIME, this.getTimeFromDate(date));
		} else {
			vc.put(VALUE_DATE, "");
			vc.put(VALUE_TIME, "");
		}
		return vc;
	}

	/**
	 * Builds the time part as hour:minute:second:millis.
	 * 
	 * @param date
	 * @return
	 */
	private String getTimeFromDate(DateTime date) {
		// Parts are not zero-padded, and milliseconds follow a colon, not a dot: 9 h 5 min 7 s 30
		// ms gives "9:5:7:30".
		StringBuilder build = new StringBuilder();
		build.append(date.getHourOfDay()).append(":") //
				.append(date.getMinuteOfHour()).append(":") //
				.append(date.getSecondOfMinute()).append(":") //
				.append(date.getMillisOfSecond());
		return build.toString();
	}

}
