/*
 * Turns typed-in rows, text files or spreadsheets into parsed rows, validates them and passes
 * valid data to an import strategy. Each entry point starts a fresh log list, and validation, file
 * reading and import all add to it. Import runs only when parsing returned data and left the list
 * empty. The request and file methods return the logs in a response, while the raw-rows method
 * throws the first log as an exception.
 */
package com.braravio._import.service.impl;

import com.braravio._import.data.ImportData;
import com.braravio._import.data.ImportLog;
import com.braravio._import.data.ImportResponseData;
import com.braravio._import.data.Severity;
import com.braravio._import.service.BraravioFileImportService;
import com.braravio._import.service.BraravioImportService;
import com.braravio._import.strategy.BraravioImportStrategy;
import com.braravio.entity.BraravioUser;
import com.braravio.exception.BraravioException;
import com.braravio.security.service.BraravioSecurityService;
import com.braravio.utility.service.BraravioXLSXService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Service("cabin4jImportService")
public class DefaultBraravioImportService implements BraravioImportService {
	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioImportService.class);
	private static final String FILE = "file";
	/**
	 * FILE is both the channel value and the multipart part key; INPUT is the request parameter
	 * that holds typed-in rows.
	 */
	private static final String INPUT = "input";
	
	/**
	 * This pass count goes to every strategy call made from the request and upload methods; the
	 * raw-rows method uses its own argument instead.
	 */
	@Value("${braravio.import.pass}")
	private int importPass = 2;
	
	@Autowired
	private BraravioXLSXService braravioXLSXService;
	
	@Autowired
	private BraravioFileImportService braravioFileImportService;
	
	@Autowired
	private BraravioImportStrategy braravioImportStrategy;
	
	@Autowired
	private BraravioSecurityService braravioSecurityService;
	
	
	@Override
	public ImportData importData(List<List<String>> lines, final int importPass) {
		// Null or empty input fails at once, before any validation.
		if(CollectionUtils.isEmpty(lines)) {
			throw new BraravioException("No statements found!");
		}
		
		final List<ImportLog> logs = new ArrayList<ImportLog>();
		ImportData importData = braravioFileImportService.valiateAndParseData(lines, logs);
		
		// The strategy adds to the same logs list, so anything it records is seen by the checks
		// below.
		if(null!=importData && CollectionUtils.isEmpty(logs)) {
			braravioImportStrategy.importData(importData, logs, importPass);
		}
		
		// A null result is reported with the first logged message and its exception if validation
		// logged anything, otherwise with all rows joined by newlines.
		if(null==importData) {
			if(!CollectionUtils.isEmpty(logs)) {
				throw new BraravioException(logs.get(0).getMessage(), logs.get(0).getException());
			}else {
				throw new BraravioException("Something went wrong as import data received is null for lines "+StringUtils.join(lines, "\n"));
			}
		}
		
		// Reached only with non-null data; logs here come from validation or from the import, and
		// only the first is thrown.
		if(!CollectionUtils.isEmpty(logs)) {
			throw new BraravioException(logs.get(0).getMessage(), logs.get(0).getException());
		}
		
		return importData;
	}

	@Override
	public ImportResponseData importData(MultipartHttpServletRequest request, String channel, String sheetName) {
		final List<ImportLog> logs = new ArrayList<ImportLog>();
		ImportData importData = null;
		
		// The user is looked up before the channel is checked, even when neither branch matches.
		BraravioUser user = braravioSecurityService.getCurrentUserInSession();
		
		// Channel must be non-null since it is trimmed; values other than console and file give a
		// response with an empty log list.
		if("console".equals(channel.trim())) {
			importData = braravioFileImportService.valiateAndParseData(getInputFromHttpRequest(request), logs);
			if(null!=importData && CollectionUtils.isEmpty(logs)) {
				braravioImportStrategy.importData(importData, logs, importPass, user);
			}
		}else if(FILE.equals(channel.trim())) {
			MultipartFile file = getMultipartFileFromHttpRequest(request);
			
			if(null!=file) {
				// If reading fails, getFileContent adds an error log and returns null, so the
				// non-empty list blocks the import whatever validation returns.
				importData = braravioFileImportService.valiateAndParseData(getFileContent(file, logs, sheetName), logs);
				if(null!=importData && CollectionUtils.isEmpty(logs)) {
					braravioImportStrategy.importData(importData, logs, importPass, user);
				}
			}
		}
		
		return new ImportResponseData(logs);
	}
	
	/**
	 * Same input handling as the request import, but it stops after validation, drops the parsed
	 * data and returns only the logs.
	 */
	@Override
	public ImportResponseData validateData(MultipartHttpServletRequest request, String channel, String sheetName) {
		final List<ImportLog> logs = new ArrayList<ImportLog>();
		
		if("console".equals(channel.trim())) {
			braravioFileImportService.valiateAndParseData(getInputFromHttpRequest(request), logs);
		}else if(FILE.equals(channel.trim())) {
			MultipartFile file = getMultipartFileFromHttpRequest(request);
			
			if(null!=file) {
				braravioFileImportService.valiateAndParseData(getFileContent(file, logs, sheetName), logs);
			}
		}
		
		return new ImportResponseData(logs);
	}

	@Override
	public ImportResponseData importData(MultipartFile file, BraravioUser... user) {
		final List<ImportLog> logs = new ArrayList<ImportLog>();
		// No sheet name is given, and the varargs users, possibly none, go straight to the
		// strategy.
		ImportData importData = braravioFileImportService.valiateAndParseData(getFileContent(file, logs, null), logs);
		
		if(null!=importData && CollectionUtils.isEmpty(logs)) {
			braravioImportStrategy.importData(importData, logs, importPass, user);
		}
		
		return new ImportResponseData(logs);
	}
	
	@Override
	public List<List<String>> getFileContent(final MultipartFile file, final List<ImportLog> logs, String sheetName){
		try {
			// Only the last path segment of the client name is kept, and the suffix test ignores
			// case, so Data.XLSX goes to the spreadsheet reader.
			final String fileName = FilenameUtils.getName(file.getOriginalFilename());
			
			if(fileName.toLowerCase().endsWith("xlsx") || fileName.toLowerCase().endsWith("xls")) {
				return braravioXLSXService.getXLSXFileContent(file, sheetName);
			}else {
				final List<List<String>> lines = new ArrayList<List<String>>();
				final List<String> inputRows;
				try (InputStream in = file.getInputStream()) {
					inputRows = IOUtils.readLines(in, "UTF-8");
				}
				if(!CollectionUtils.isEmpty(inputRows)) {
					for(String row: inputRows) {
						if(StringUtils.isNotBlank(row)) {
							// Splits on a pipe not preceded by a tilde, so a|b~|c gives [a, b~|c];
							// String.split also drops trailing empty fields, so a|b|| gives [a,
							// b].
							lines.add(Arrays.asList(row.split("(?<!\\~)\\|")));
						}else {
							// Blank rows stay as empty lists so the output keeps one entry per
							// input row.
							lines.add(Collections.EMPTY_LIST);
						}
					}
				}
				
				return lines;
			}
		} catch (Exception e) {
			String message = "Exception occured while reading file: "+file.getName();
			// Any failure, including in the spreadsheet reader, becomes an ERROR log with 0 as its
			// first argument and the exception's message, then the method returns null.
			logs.add(new ImportLog(0, e.getMessage(), e, Severity.ERROR));
			LOG.error(message, e);
		}
		
		return null;
	}
	
	private MultipartFile getMultipartFileFromHttpRequest(MultipartHttpServletRequest request) {
		// Null when the request has no part under the key file.
		if(!CollectionUtils.isEmpty(request.getFileMap()) && request.getFileMap().containsKey(FILE)) {
			return request.getFileMap().get(FILE);
		}
		return null;
	}
	
	private List<List<String>> getInputFromHttpRequest(MultipartHttpServletRequest request){
		final List<List<String>> lines = new ArrayList<List<String>>();
		// Missing or blank input yields an empty list, not null.
		if(StringUtils.isNotBlank(request.getParameter(INPUT))) {
			final String input = request.getParameter(INPUT);
			
			// Rows are split on newline only, then use the same pipe splitting and blank-row
			// handling as text files.
			final List<String> inputRows = Arrays.asList(input.split("\n"));
			if(!CollectionUtils.isEmpty(inputRows)) {
				for(String row: inputRows) {
					if(StringUtils.isNotBlank(row)) {
						lines.add(Arrays.asList(row.split("(?<!\\~)\\|")));
					}else {
						lines.add(Collections.EMPTY_LIST);
					}
				}
			}
		}
		return lines;
	}
}
