package com.braravio.comparators;

import java.util.Comparator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Orders map keys by their mapped values, ascending. A key whose value is missing or blank sorts
 * before others. Keys with equal or blank values are ordered by the keys themselves.
 */
public class BraravioMapStringValueComparator implements Comparator<String>{
	
	private static final Logger LOG = LoggerFactory.getLogger(BraravioMapStringValueComparator.class);
	
	//Map to be sorted by value
	private Map<String, String> base;
	
	public BraravioMapStringValueComparator(Map<String, String> base) {
		this.base = base;
	}
	
	@Override
	public int compare(String s1, String s2) {
		if(StringUtils.isBlank(base.get(s1))) {
			return StringUtils.isBlank(base.get(s2)) ? s1.compareTo(s2) : -1;
		}
		if(StringUtils.isBlank(base.get(s2))) {
			return 1;
		}
		
		if(base.get(s1).equals(base.get(s2))) {
			return s1.compareTo(s2);
		}else {
			return base.get(s1).compareTo(base.get(s2));
		}
	}
}
