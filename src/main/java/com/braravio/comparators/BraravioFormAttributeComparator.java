package com.braravio.comparators;

import com.braravio.entity.BraravioFormAttribute;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Orders form attributes by descending priority, with null attributes last. When both priorities
 * are zero, names decide in ascending order, with blank names last. For example, priorities 5 and
 * 2 return -1, putting the 5 first.
 */
public class BraravioFormAttributeComparator implements Comparator<BraravioFormAttribute>{
	private static final Logger LOG = LoggerFactory.getLogger(BraravioFormAttributeComparator.class);
	@Override
	public int compare(final BraravioFormAttribute o1, final BraravioFormAttribute o2) {
		if(null == o1) {
			return 1;
		}
		if(null == o2) {
			return -1;
		}
		else if(0 == o1.getPriority() && 0 == o2.getPriority()) {
			if(StringUtils.isBlank(o1.getName())) {
				return 1;
			}
			if(StringUtils.isBlank(o2.getName())) {
				return -1;
			}
			return o1.getName().compareTo(o2.getName());
		}else if(o1.getPriority() <= o2.getPriority()) {
			return 1;
		}else {
			return -1;
		}
	}
}
