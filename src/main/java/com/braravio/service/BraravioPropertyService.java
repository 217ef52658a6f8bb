/*
 * Reads and writes named properties as a single string or a list of strings; any operation may
 * fail with BraravioException.
 */
package com.braravio.service;

import com.braravio.exception.BraravioException;

import java.util.List;

public interface BraravioPropertyService {
	
	public String getValue(String keyName) throws BraravioException;
	
	public List<String> getValues(String keyName) throws BraravioException;
	
	public void setProperty(String keyName, String keyValue)throws BraravioException ;
	
	public void setProperty(String keyName, List<String> keyValues)throws BraravioException ;
}
