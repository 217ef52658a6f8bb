/*
 * Writes export results and export logs as single-entry zip archives under configured directories,
 * records each archive path on the export, and serves entity attachments as HTTP download
 * responses. downloadAttachment, removeAttachment and downloadFromPath all follow the same
 * sequence. They resolve the entity schema and check schema access, then attribute access, for the
 * current user. Then they load the instance by primary key and read or clear the named field
 * through the helper service. downloadAttachment sends the field's own bytes, while
 * downloadFromPath treats the field as a filesystem path and sends the file it names.
 */
package com.braravio.utility.service.impl;

import com.braravio._form.service.BraravioEntityHelperService;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioExport;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioService;
import com.braravio.service.BraravioUserGroupAccessEvaluatorService;
import com.braravio.utility.BraravioMimeTypeResolverUtility;
import com.braravio.utility.service.BraravioFileIO;
import com.braravio.utility.service.BraravioResourceService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service("cabin4jResourceService")
public class DefaultBraravioResourceService implements BraravioResourceService{

	
	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioResourceService.class);

	/**
	 * SLASH and BACKSLASH rewrite configured directories to forward slashes before file paths are
	 * joined.
	 */
	private static final String SLASH = "/";
	
	private static final String BACKSLASH = "\\";

	private static final String XLSX = ".xlsx";
	
	private static final String ZIP = ".zip";

	private static final String LOGEXT = ".log";
	
	private static final String LOGFILE = "-log";

	@Autowired
	private BraravioFileIO braravioFileIO;

	@Autowired
	private BraravioService braravioService;

	@Autowired
	private BraravioEntityHelperService braravioEntityHelperService;

	@Autowired
	private BraravioUserGroupAccessEvaluatorService braravioUserGroupAccessEvaluatorService;

	/**
	 * Base directory for export archives; if it is blank, generateExportFile throws before
	 * touching the filesystem.
	 */
	@Value("${braravio.resource.basedir.export}")
	private String exportPath;

	/**
	 * Base directory for log archives; if it is blank, generateExportLog only logs an error.
	 */
	@Value("${braravio.resource.basedir.log}")
	private String logPath;

	/**
	 * Write bytes as an xlsx entry and zip up the file to destination.
	 * Updates the contentPath.
	 * 
	 * @param export
	 * @param results
	 * throws BraravioException
	 * */
	@Override
	public void generateExportFile(BraravioExport export, byte[] results){

		// Checked outside the try, so this message is not wrapped by the catch below.
		if(StringUtils.isBlank(exportPath)){
			throw new BraravioException("Export directory not specified!");
		}

		try{
			// Backslashes become slashes before trimming, so "C:\data\exp " becomes "C:/data/exp".
			String directory = exportPath.replace(BACKSLASH, SLASH).trim();

			// The directory must exist before FileOutputStream opens the archive, or the open
			// fails.
			braravioFileIO.mkDirIfNotExist(directory);

			// Entry and archive share the export uid: uid "abc" gives entry "abc.xlsx" inside
			// "abc.zip".
			String fileName = export.getUid() + XLSX;
			String zipFileName = export.getUid() + ZIP;

			File zipfile = new File(directory + SLASH + zipFileName);

			// Closing the zip stream writes the archive's directory, so the content path is
			// recorded only after a successful close.
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipfile))) {
				ZipEntry entry = new ZipEntry(fileName);

				out.putNextEntry(entry);

				out.write(results, 0 , results.length);
				out.closeEntry();
			}

			export.setContentPath(directory + SLASH + zipFileName);
		}catch(Exception e){
			throw new BraravioException("Exception occurred while generating export file for export process: " + export.getUid(), e);
		}

		return;
	}
	

	/**
	 * Generate log.zip file and update the logPath.
	 * @param export
	 * @param log
	 * @throws BraravioException
	 * */
	@Override
	public void generateExportLog(BraravioExport export, byte[] log){

		// Unlike the export file, a missing log directory is not an error; the export's log path
		// is then left unchanged.
		if(StringUtils.isNotBlank(logPath)){
			try{
				String directory = logPath.replace(BACKSLASH, SLASH).trim();

				braravioFileIO.mkDirIfNotExist(directory);

				String fileName = export.getUid() + LOGEXT;
				// uid "abc" gives archive "abc-log.zip" holding the entry "abc.log".
				String zipFileName = export.getUid() + LOGFILE + ZIP;

				File zipfile = new File(directory + SLASH + zipFileName);

				try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipfile))) {
					ZipEntry entry = new ZipEntry(fileName);

					out.putNextEntry(entry);

					out.write(log, 0 , log.length);
					out.closeEntry();
				}

				export.setLogPath(directory + SLASH + zipFileName);
			}catch(Exception e){
				throw new BraravioException("Exception occurred while generating export log for export process: " + export.getUid(), e);
			}
		}else{
			LOG.error("Log path not specified!");
		}

		return;
	}

	@Override
	public ResponseEntity downloadAttachment(String pk, String entity, String attribute) throws BraravioException{

		// Schema access is checked first, then attribute access, and either denial throws before
		// any instance is loaded.
		BraravioEntitySchema schema = braravioEntityHelperService.entitySchema(entity);
		if(!braravioUserGroupAccessEvaluatorService.isEntitySchemaAccessibleToCurrentUser(schema)){
			throw new BraravioException("User does not have permissions for the current operation.");
		}

		BraravioFormAttribute formAttribute = braravioEntityHelperService.getAttribute(schema, attribute);
		if(!braravioUserGroupAccessEvaluatorService.isAttributeAccessibleToCurrentUser(formAttribute)){
			throw new BraravioException("User does not have permissions for the current operation.");
		}

		Class cls = braravioEntityHelperService.getClass(entity);
		Object obj = braravioService.loadInstance(pk, cls);

		Object value = braravioEntityHelperService.getFieldValue(attribute, obj, cls);

		boolean isMultiPart = false;
		MultipartFile partFile = null;

		// The declared field type, not the runtime value, decides whether the original upload name
		// may be used below.
		Field field = braravioEntityHelperService.getDeclaredField(attribute, cls);

		if(MultipartFile.class.isAssignableFrom(field.getType())){
			isMultiPart = true;
		}
		
		byte[] data = null;

		try{
	
			if(value instanceof Byte[] || value instanceof byte[]){
				
				// Boxed Byte[] values are unboxed through ArrayUtils, and primitive byte[] values
				// are sent as they are.
				data = value instanceof Byte[] ? ArrayUtils.toPrimitive((Byte[]) value) : (byte[]) value;
				
			} else if(value instanceof InputStream){
				
				data = IOUtils.toByteArray((InputStream) value);
				
			}else if(value instanceof MultipartFile){
				partFile = (MultipartFile) value;
				data = partFile.getBytes();
			}else{
				throw new BraravioException(value.getClass() + " not suitable for byte array conversion of field: " + attribute + " of type: " + entity + " with pk: " + pk);
			}
			
		}catch(BraravioException ce){
			
			throw ce;
			
		}catch(Exception e){
			
			throw new BraravioException("Exception occure while parsing byte array for field: " + attribute + " of type: " + entity + " with pk: " + pk, e);

		}
		
		if(null == data){
			throw new BraravioException("Unable to to get byte array for field: " + attribute + " of type: " + entity + " with pk: " + pk);
		}
		
		String fileName = "";
		String extension = "";

		// Both conditions must hold: the field is declared as MultipartFile and its value actually
		// was one.
		if(isMultiPart && null != partFile){
			fileName = partFile.getOriginalFilename();
			if(StringUtils.isBlank(fileName)){
				// A blank upload name falls back to the attribute name plus current milliseconds
				// and ".UNKNOWN".
				fileName = attribute + "-" + System.currentTimeMillis() + ".UNKNOWN";
			}
			
			// The extension excludes the dot: "report.pdf" gives "pdf". A name without a dot gives
			// the whole name, because lastIndexOf returns -1 and the substring starts at 0.
			extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
		}else{

			if(StringUtils.isBlank(formAttribute.getFileExtension())){
				throw new BraravioException("File extension not defined for field: " + attribute + " of type: " + entity + " with pk: " + pk);
			}

			// Here the extension keeps a leading dot, so "pdf" becomes ".pdf". It is used in both
			// the generated file name and the mime lookup.
			extension = StringUtils.prependIfMissing(formAttribute.getFileExtension(), ".");

			fileName = attribute + "-" + System.currentTimeMillis() + extension;

		}

		HttpHeaders responseHeaders = new HttpHeaders();                          
		responseHeaders.add("content-disposition", "attachment; filename=" + fileName);
		// The Content-Type is whatever the extension map holds for the key computed above.
		responseHeaders.add("Content-Type", BraravioMimeTypeResolverUtility.fileExtensionMap.get(extension));
		
		ResponseEntity respEntity = new ResponseEntity(data, responseHeaders, HttpStatus.OK);
		
		return respEntity;
	}

	
	@Override
	public void removeAttachment(String pk, String entity, String attribute) throws BraravioException{
		// Uses the same two-step access check as downloadAttachment. The attachment is removed by
		// nulling the field and persisting the instance through update.
		BraravioEntitySchema schema = braravioEntityHelperService.entitySchema(entity);
		if(!braravioUserGroupAccessEvaluatorService.isEntitySchemaAccessibleToCurrentUser(schema)){
			throw new BraravioException("User does not have permissions for the current operation.");
		}

		BraravioFormAttribute formAttribute = braravioEntityHelperService.getAttribute(schema, attribute);
		if(!braravioUserGroupAccessEvaluatorService.isAttributeAccessibleToCurrentUser(formAttribute)){
			throw new BraravioException("User does not have permissions for the current operation.");
		}

		Class cls = braravioEntityHelperService.getClass(entity);
		Object instance = braravioService.loadInstance(pk, cls);
		braravioEntityHelperService.setFieldValue(braravioEntityHelperService.getDeclaredField(attribute, cls), instance, null);
		braravioService.update(instance);
	}

	@Override
	public ResponseEntity downloadFromPath(String pk, String type, String attribute) throws BraravioException{

		// All three arguments must be non-blank before any lookup happens.
		if(StringUtils.isBlank(type)){
			throw new BraravioException("Entity type must not be blank!");
		}
		
		if(StringUtils.isBlank(pk)){
			throw new BraravioException("PK must not be blank!");
		}
		
		if(StringUtils.isBlank(attribute)){
			throw new BraravioException("Attribute must not be blank!");
		}
		
		
		BraravioEntitySchema schema = braravioEntityHelperService.entitySchema(type.trim());
		
		if(!braravioUserGroupAccessEvaluatorService.isEntitySchemaAccessibleToCurrentUser(schema)){
			throw new BraravioException("User does not have permissions for the current operation.");
		}

		BraravioFormAttribute formAttribute = braravioEntityHelperService.getAttribute(schema, attribute);
		if(!braravioUserGroupAccessEvaluatorService.isAttributeAccessibleToCurrentUser(formAttribute)){
			throw new BraravioException("User does not have permissions for the current operation.");
		}

		Class cls = braravioEntityHelperService.getClass(type);
		Object obj = braravioService.loadInstance(pk, cls);

		Object value = braravioEntityHelperService.getFieldValue(attribute, obj, cls);

		if(null == value){
			throw new BraravioException("No file available for download!");
		}

		// The attribute is expected to hold a file path string, and a non-String value fails this
		// cast.
		String path = (String) value;

		if(StringUtils.isBlank(path)){
			throw new BraravioException("No file available for download!");
		}
		
		try{

			File file = new File(path.trim());

			// Reads the whole file into memory before the response is built.
			byte[] bytes = FileUtils.readFileToByteArray(file);

			// getName drops any directory part: "/a/b/report.csv" gives "report.csv", and so the
			// extension "csv".
			String fileName = FilenameUtils.getName(path.trim());
			String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());

			HttpHeaders responseHeaders = new HttpHeaders();                          
			responseHeaders.add("content-disposition", "attachment; filename=" + fileName);
			responseHeaders.add("Content-Type", BraravioMimeTypeResolverUtility.fileExtensionMap.get(extension));

			ResponseEntity respEntity = new ResponseEntity(bytes, responseHeaders, HttpStatus.OK);

			return respEntity;
		}catch(Exception e){

			// The path is logged before the exception is wrapped, so the log shows which file
			// failed.
			LOG.error("Exception occurred while dowloading file from '{}'", path, e);

			throw new BraravioException("Exception occurred while downloading the file!", e);
		}
	}
}
