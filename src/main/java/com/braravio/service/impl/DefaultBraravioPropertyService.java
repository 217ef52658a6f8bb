package com.braravio.service.impl;

import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioProperty;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioPropertyService;
import com.braravio.service.BraravioService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Default implementation of {@link BraravioPropertyService BraravioPropertyService} 
 */
@Service("cabin4jPropertyService")
public class DefaultBraravioPropertyService implements BraravioPropertyService
{

	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioPropertyService.class);
	@Autowired
	private BraravioService braravioService;


	/**
	 * Returns one value of a named property. 
	 * 
	 * @param code of the property to be fetched.
	 * 
	 * @return String containing the value in one record of the named property having same code. 
	 * If the named property does not have a value, or if there is no property in database for the given code, then an empty String is returned.
	 * 
	 * @throws BraravioException if the code is blank, or if there are more than one records with the same code,
	 *  or if there is any unexpected exception occurred in the process.
	 * 
	 */
	@Override
	public String getValue(String code) throws BraravioException {

		// The code is trimmed before the lookup, so " x " and "x" find the same record. A blank
		// code is rejected before any query runs.
		if(StringUtils.isBlank(code))
			throw new BraravioException("Code cannot be blank!");

		final SearchResult<BraravioProperty> property = this.braravioService.loadAllInstances
				(Collections.singletonList(new SearchParams("code", "equals", code.trim())), BraravioProperty.class, -1, -1);

		String value = "";
		
		// No record gives an empty string rather than an error. Two or more records with the same
		// code throw instead of picking one.
		if(CollectionUtils.isEmpty(property.getResults())) {
			return value;
		} else if(property.getResults().size() > 1) {
			throw new BraravioException("More than one property found in database for: "+code);
		}

		// A null record or a blank value also gives an empty string. A stored value is always
		// returned trimmed.
		if(null != property.getResults().get(0) && StringUtils.isNotBlank(property.getResults().get(0).getValue())) {
			value = property.getResults().get(0).getValue().trim();
		}

		return value;
	}

	/**
	 * Returns array of values (stored as comma separated string) of a named property. 
	 * 
	 * @param code of the property to be fetched.
	 * 
	 * @return List of String containing the value(s) in the named property. This will be single String 
	 * value if property contains single value, or array of String values if property contains comma separated
	 *  string of values. If the named property does not have a value, or if there is no property in database for 
	 *  the given code, then an empty list is returned.
	 * 
	 * @throws BraravioException if the code is blank, or if there are more than one records with the same code,
	 *  or if there is any unexpected exception occurred in the process.
	 * 
	 */
	@Override
	public List<String> getValues(String code) throws BraravioException {

		if(StringUtils.isBlank(code))
			throw new BraravioException("Code cannot be blank!");

		final SearchResult<BraravioProperty> property = this.braravioService.loadAllInstances
				(Collections.singletonList(new SearchParams("code", "equals", code.trim())), BraravioProperty.class, -1, -1);
		
		// An absent record gives an empty list. Duplicates throw, as in getValue.
		if(CollectionUtils.isEmpty(property.getResults())) {
			return Collections.emptyList();
		} else if(property.getResults().size() > 1) {
			throw new BraravioException("More than one property found in database for: "+code);
		}

		String value = "";
		
		if(null != property.getResults().get(0) && StringUtils.isNotBlank(property.getResults().get(0).getValue())) {
			value = property.getResults().get(0).getValue().trim();
		}

		// Items are split on commas without trimming, so "a,b" gives ["a", "b"] and a value
		// without commas gives a one-item list; a blank value gives an empty list. Arrays.asList
		// returns a fixed-size list, so callers cannot add or remove items.
		return value.isEmpty() ? Collections.emptyList() : Arrays.asList(value.split(","));
	}

	/**
	 * This service saves or updates (depending if the property exist in database or not) a named property 
	 * with provided values (String separated CSV value).
	 *  
	 * @param code of the property to be saved or updated.
	 * @param value to be set to the provided named property. 
	 * 
	 * @throws BraravioException if the code is blank, or if there are more than one records with the same code,
	 *  or if there is any unexpected exception occurred in the process.
	 * 
	 */
	@Override
	public void setProperty(String code, String value) throws BraravioException {

		// One match is updated in place, no match creates a new record, and more than one match
		// throws before anything is written.
		if(StringUtils.isBlank(code))
			throw new BraravioException("Code cannot be blank!");

		final SearchResult<BraravioProperty> property = this.braravioService.loadAllInstances
				(Collections.singletonList(new SearchParams("code", "equals", code.trim())), BraravioProperty.class, -1, -1);

		if(CollectionUtils.isEmpty(property.getResults())) {

			BraravioProperty prop = new BraravioProperty(code.trim(), value);
			this.braravioService.save(prop);

		} else if(property.getResults().size() > 1) {

			throw new BraravioException("More than one property found in database for: "+code);
		} else {

			BraravioProperty prop = property.getResults().get(0);

			// A null or blank value is stored as an empty string. Any other value is stored
			// trimmed.
			prop.setValue(StringUtils.isNotBlank(value) ? value.trim() : StringUtils.EMPTY );
			this.braravioService.update(prop);
		}

	}

	/**
	 * Stores the list as one comma-joined value built by appendValues. It creates, updates or
	 * rejects the record by the same rules as the String overload.
	 */
	@Override
	public void setProperty(String code, List<String> values) throws BraravioException {

		if(StringUtils.isBlank(code))
			throw new BraravioException("Code cannot be blank!");

		final SearchResult<BraravioProperty> property = this.braravioService.loadAllInstances
				(Collections.singletonList(new SearchParams("code", "equals", code.trim())), BraravioProperty.class, -1, -1);

		if(CollectionUtils.isEmpty(property.getResults())) {

			BraravioProperty prop = new BraravioProperty(code.trim(), appendValues(values));
			this.braravioService.save(prop);

		} else if(property.getResults().size() > 1) {

			throw new BraravioException("More than one property found in database for: "+code);
		} else {

			BraravioProperty prop = property.getResults().get(0);

			prop.setValue(appendValues(values));
			this.braravioService.update(prop);
		}

	}

	/**
	 * To convert list of String values to comma separated string. 
	 * 
	 * @param values list of String values to be joined.
	 * 
	 * @return comma separated string value.
	 */	
	private String appendValues(List<String> values) {

		// A null or empty list gives an empty string. Blank items are skipped and the rest are
		// trimmed, so ["a", " b ", "c"] becomes "a,b,c".
		if(!CollectionUtils.isEmpty(values)) {

			final StringBuilder build = new StringBuilder();

			for(int i=0; i<values.size() ; i++) {
				if(StringUtils.isNotBlank(values.get(i))) {
					if(build.length() > 0) {
						build.append(",");
					}
					build.append(values.get(i).trim());
				}
			}

			return build.toString();
		}

		return StringUtils.EMPTY;
	}

}
