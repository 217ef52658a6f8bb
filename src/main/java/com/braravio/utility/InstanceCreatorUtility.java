/*
 * Converts trimmed text into typed values. Wrapper-named methods (getInteger, getBoolean and the
 * like) return null for blank input, and lowercase primitive-named methods return 0 or false
 * instead. Integer parsers strip commas and spaces and keep only the part before the first dot.
 * Float and double parsers strip commas and spaces but keep the fraction. The public type-name
 * lists are lookup tables for callers.
 */
package com.braravio.utility;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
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

/**
 * @package com.braravio.utility  
 * @description This is a Utility class which is used to support parsing of string to respective data type primitives.
 */
 
public class InstanceCreatorUtility {

	/** The LOG object for this class. */
	private static final Logger LOG = LoggerFactory.getLogger(InstanceCreatorUtility.class);

	/**
	 * Fully qualified and primitive names of the numeric types, 14 entries.
	 */
	public static List<String> numbertypes = Arrays.asList("java.lang.Integer", "int", "java.lang.Long", "long",
			"java.lang.Float", "float", "java.lang.Double", "double", "java.lang.Short", "short", "java.lang.Byte",
			"byte", "java.math.BigDecimal", "java.math.BigInteger");

	public static List<String> texttypes = Arrays.asList("java.lang.String");

	/**
	 * Simple class names and primitive names, including Boolean, String and Date.
	 */
	public static List<String> types = Arrays.asList("BigDecimal", "BigInteger", "Integer", "int", "Long", "long",
			"Float", "float", "Double", "double", "Short", "short", "Byte", "byte", "Boolean", "boolean", "String", "Date");

	/**
	 * Fully qualified non-primitive names. The list includes Object and leaves out Boolean.
	 */
	public static List<String> referencePrimitiveTypes = Arrays.asList( "java.lang.Integer", "java.lang.Long",
		"java.lang.Float", "java.lang.Double", "java.lang.Short", "java.lang.Byte", "java.lang.String",
		"java.math.BigDecimal", "java.math.BigInteger", "java.util.Date", "java.lang.Object" );

	/**
	 * A regex character class that matches a comma or a space. Matches are removed, so "1,234" and
	 * "1 234" both become "1234".
	 */
	private static final String EXP = "[, ]";
	private static final String DOT = ".";

	/**
	 * The dot is quoted because split takes a regex, in which a bare dot matches any character.
	 * For example, "1,234.99" becomes "1234.99", which splits to "1234". Fractions are cut off
	 * rather than rounded, so "-1.5" gives -1.
	 */
	public static BigInteger getBigInteger(String in) {
		return StringUtils.isNotBlank(in) ? new BigInteger(in.trim().replaceAll(EXP, "").split(Pattern.quote(DOT))[0])
				: null;
	}

	/**
	 * Unlike the integer parsers, commas are not removed here, so "1,234.5" throws
	 * NumberFormatException. The fraction is kept.
	 */
	public static BigDecimal getBigDecimal(String in) throws NumberFormatException {
		return StringUtils.isNotBlank(in) ? new BigDecimal(in.trim()) : null;
	}

	public static Integer getInteger(String in) throws NumberFormatException {
		return StringUtils.isNotBlank(in) ? new Integer(in.trim().replaceAll(EXP, "").split(Pattern.quote(DOT))[0])
				: null;
	}

	public static Integer getint(String in) throws NumberFormatException {
		return StringUtils.isNotBlank(in) ? new Integer(in.trim().replaceAll(EXP, "").split(Pattern.quote(DOT))[0])
				: 0;
	}

	public static Long getLong(String lo) throws NumberFormatException {
		return StringUtils.isNotBlank(lo) ? new Long(lo.trim().replaceAll(EXP, "").split(Pattern.quote(DOT))[0]) : null;
	}

	public static Long getlong(String lo) throws NumberFormatException {
		return StringUtils.isNotBlank(lo) ? new Long(lo.trim().replaceAll(EXP, "").split(Pattern.quote(DOT))[0]) : 0L;
	}

	public static Float getFloat(String fl) throws NumberFormatException {
		return StringUtils.isNotBlank(fl) ? new Float(fl.trim().replaceAll(EXP, "")) : null;
	}

	public static Float getfloat(String fl) throws NumberFormatException {
		return StringUtils.isNotBlank(fl) ? new Float(fl.trim().replaceAll(EXP, "")) : 0.0f;
	}

	public static Double getDouble(String dl) throws NumberFormatException {
		return StringUtils.isNotBlank(dl) ? new Double(dl.trim().replaceAll(EXP, "")) : null;
	}

	public static Double getdouble(String dl) throws NumberFormatException {
		return StringUtils.isNotBlank(dl) ? new Double(dl.trim().replaceAll(EXP, "")) : 0.0;
	}

	public static Short getShort(String sh) throws NumberFormatException {
		return StringUtils.isNotBlank(sh) ? new Short(sh.trim().replaceAll(EXP, "").split(Pattern.quote(DOT))[0])
				: null;
	}

	public static Short getshort(String sh) throws NumberFormatException {
		return StringUtils.isNotBlank(sh) ? new Short(sh.trim().replaceAll(EXP, "").split(Pattern.quote(DOT))[0])
				: (short) 0;
	}

	/**
	 * A value outside the byte range, such as "300", throws NumberFormatException.
	 */
	public static Byte getByte(String by) throws NumberFormatException {
		return StringUtils.isNotBlank(by) ? new Byte(by.trim().replaceAll(EXP, "").split(Pattern.quote(DOT))[0])
				: null;
	}

	public static Byte getbyte(String by) throws NumberFormatException {
		return StringUtils.isNotBlank(by) ? new Byte(by.trim().replaceAll(EXP, "").split(Pattern.quote(DOT))[0])
				: (byte) 0;
	}

	/**
	 * Only "true", in any letter case, gives TRUE. Any other non-blank text gives FALSE rather
	 * than an error.
	 */
	public static Boolean getBoolean(String bool) {

		return StringUtils.isNotBlank(bool) ? new Boolean(bool.trim()) : null;
	}

	public static Boolean getboolean(String bool) {

		return StringUtils.isNotBlank(bool) ? new Boolean(bool.trim()) : false;
	}

	/**
	 * Blank dt returns null without reading format, but non-blank dt needs a non-null Joda
	 * pattern. Text that does not match the pattern makes Joda throw IllegalArgumentException.
	 */
	public static Date getDate(String dt, String format) throws ParseException {
		Date date = null;
		if (StringUtils.isNotBlank(dt)) {
			DateTimeFormatter formatter = DateTimeFormat.forPattern(format.trim());
			DateTime dateTime = formatter.parseDateTime(dt.trim());
			date = dateTime.toDate();
		}
		return date;
	}

	public static String getString(String in) {
		if (StringUtils.isNotBlank(in)) {
			in = in.trim();
			// Blank input maps to null, so the marker "string.blank", in any case and with
			// surrounding spaces, is the only way to get an empty string.
			if ("string.blank".equalsIgnoreCase(in)) {
				return "";
			} else {
				return in;
			}

		} else {
			return null;
		}
	}

	/**
	 * Returns the trimmed String itself, with no type conversion.
	 */
	public static Object getObject(String in) {
		if (StringUtils.isNotBlank(in)) {
			return in.trim();
		} else {
			return null;
		}

	}

}
