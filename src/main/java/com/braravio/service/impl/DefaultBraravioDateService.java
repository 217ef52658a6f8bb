/*
 * Converts dates for schema form attributes. Values of java.sql.Date or java.util.Date become
 * java.util.Date, and java.util.Date becomes a Joda DateTime. Strings of the form "yyyy-MM-dd"
 * with an optional "|" time part of colon-separated hour, minute, second and millisecond are
 * parsed to DateTime, and dates are formatted as "yyyy-MM-dd'T'HH:mm:ss" text. getDateAsString
 * relies on getJavaUtilDate for type checks and null handling before formatting.
 */
package com.braravio.service.impl;

import com.braravio.entity.BraravioFormAttribute;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioDateService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Default implementation for {@link BraravioDateService}
 * 
 *
 */
@Service("cabin4jDateService")
public class DefaultBraravioDateService implements BraravioDateService {

	/** Logger instance **/
	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioDateService.class);
	
	private static final String FORMAT = "yyyy-MM-dd";
	
	private static final String EXPORT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	
	/**
	 * Joda formatters are immutable and thread-safe, so a single instance is shared; it parses
	 * only the date part.
	 */
	private DateTimeFormatter formatter = DateTimeFormat.forPattern(FORMAT);
	
	/** One per thread, since one SimpleDateFormat cannot serve several threads at once. */
	private final ThreadLocal<SimpleDateFormat> exportformatter = ThreadLocal.withInitial(() -> new SimpleDateFormat(EXPORT_FORMAT));
	
    /**
     * {@inheritDoc}
     */
	@Override
	public Date  getJavaUtilDate(BraravioFormAttribute attribute, Object value, String dateClass) throws BraravioException {
		
		// The attribute is required even when the value is null; it is used only in the error
		// message.
		if(null == attribute) {
			throw new BraravioException("BraravioFormAttribute data unavaialable!");
		}
		
		// A null value returns null without checking dateClass.
		if(null != value) {
			 
			try {
				
				// dateClass decides the cast; a value of another type raises ClassCastException,
				// which is wrapped into a BraravioException naming the attribute code.
				if("java.sql.Date".equals(dateClass)) {
					final java.sql.Date sqlDate = (java.sql.Date) value;
				    return new Date(sqlDate.getTime());
				} else if("java.util.Date".equals(dateClass)) {
					return (Date) value;
				} else {
					throw new BraravioException("Date type of class: "+dateClass+" is not supported!");
					
				}
				
			} catch(BraravioException ce) {
				// Rethrown unchanged so the unsupported-type message is not wrapped a second time.
				throw ce;
			} catch(Exception e) {
				throw new BraravioException("Exception occured while parsing attribute: "+attribute.getCode(), e);
			}
		}
		return null;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public DateTime  getJodaDateTime(Date date) throws BraravioException {
		
		if(null != date) {
		  	try {
		  		
		  		// The DateTime uses the default time zone.
		  		return new DateTime(date);
		  		
		  	} catch(Exception e) {
		  		throw new BraravioException("Exception occured while converting java.util.Date to org.joda.time.DateTime", e);
		  	}
		}
	    
		return null;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public DateTime parseDateString(String value) throws BraravioException {

	    DateTime date = null;
		if(StringUtils.isNotBlank(value)) {
			// Pattern.quote is needed because a bare "|" in a regex is alternation and would split
			// between every character.
			final List<String> datetimeVals = Arrays.asList(value.split(Pattern.quote("|")));
			if(datetimeVals.size() > 1){
				int hour = 0; int min = 0; int sec = 0; int milli = 0;
				// Parts beyond the fourth are ignored; a non-numeric part throws
				// NumberFormatException, which is not wrapped. For "date|14:30" the hour is 14,
				// the minute 30, and seconds and milliseconds stay 0.
				for(int i=0; i<datetimeVals.get(1).split(":").length; i++){
					if(i==0){ String hr = datetimeVals.get(1).split(":")[i]; hour = Integer.parseInt(hr.trim());}
					if(i==1){ String m = datetimeVals.get(1).split(":")[i]; min = Integer.parseInt(m.trim());}
					if(i==2){ String s = datetimeVals.get(1).split(":")[i]; sec = Integer.parseInt(s.trim());}
					if(i==3){ String mill = datetimeVals.get(1).split(":")[i]; milli = Integer.parseInt(mill.trim());}
				}
				final DateTime intermediate = formatter.parseDateTime(datetimeVals.get(0).trim());
			    // Only year, month and day come from the parsed date; the time comes from the
			    // parsed parts in the default zone.
			    date = new DateTime(intermediate.getYear(), intermediate.getMonthOfYear(), intermediate.getDayOfMonth(), hour, min, sec, milli);
			} else if(datetimeVals.size() == 1) {
				final DateTime intermediate = formatter.parseDateTime(datetimeVals.get(0).trim());
				date = new DateTime(intermediate.getYear(), intermediate.getMonthOfYear(), intermediate.getDayOfMonth(), 0, 0, 0, 0);
			}
		}
		return date;
	}
	
	/**
     * {@inheritDoc}
     */
	@Override
	public String  getDateAsString(BraravioFormAttribute attribute, Object value, String dateClass) throws BraravioException {
		final Date date = getJavaUtilDate(attribute, value, dateClass);
		if(null != date){
			// Each thread uses its own formatter; a null date yields "" rather than null.
			return exportformatter.get().format(date);
		}
		return "";
	}
}
