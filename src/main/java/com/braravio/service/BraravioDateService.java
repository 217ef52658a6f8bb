package com.braravio.service;

import com.braravio.entity.BraravioFormAttribute;
import com.braravio.exception.BraravioException;

import java.util.Date;

import org.joda.time.DateTime;

/**
 * Conversions between stored date field values, java.util.Date, Joda DateTime and strings. Methods
 * that take a date class name read the field value as that class, and any conversion failure is
 * reported as a BraravioException.
 */
public interface BraravioDateService {
	
	/**
	 * Return the field value as java util Date
	 * @param attr
	 * @param fieldvalue
	 * @param dateClass
	 * @return
	 * @throws BraravioException
	 */
	public Date getJavaUtilDate(BraravioFormAttribute attr, Object fieldvalue,String dateClass) throws BraravioException;
	
	/**
	 * Return the java util Date as Joda DateTime
	 * @param date
	 * @return
	 * @throws BraravioException
	 */
	public DateTime getJodaDateTime(Date date) throws BraravioException;
	
	/**
	 * Convert the string to DateTime format
	 * @param value
	 * @return
	 * @throws BraravioException
	 */
	public DateTime parseDateString(String value) throws BraravioException;
	
	/**
	 * Return the java util Date in string format
	 * @param attr
	 * @param fieldvalue
	 * @param dateClass
	 * @return
	 * @throws BraravioException
	 */
	public String getDateAsString(BraravioFormAttribute attr, Object fieldvalue,String dateClass) throws BraravioException;
}
