/*
 * Runs an export job when a BraravioExportEvent is published: it loads the export record, finds
 * the data-access bean for the entity class named in the event, loads all rows that match the
 * requesting user's filter plus the event's search params, and turns each row into strings
 * according to the export's comma-separated header. A header column can be a colon-separated path
 * through references; getAttributesFromHeader resolves each path to an attribute list once, and
 * parseValues walks that list for every row. The rows become one XLSX sheet stored through the
 * resource service, while the export status moves to PROCESSING and then COMPLETED or ERROR. A
 * shared logs list gathers progress and error lines and is always stored as the export's log file.
 */
package com.braravio._form.events;

import com.braravio._form.service.BraravioEntityHelperService;
import com.braravio._form.service.BraravioSearchService;
import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioExport;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.entity.enums.BraravioAttributeType;
import com.braravio.entity.enums.BraravioExportStatus;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioDataAccessService;
import com.braravio.service.BraravioDateService;
import com.braravio.utility.InstanceCreatorUtility;
import com.braravio.utility.SpringUtils;
import com.braravio.utility.service.BraravioResourceService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * The Class BraravioExportEventListener. This class the event listener class responsible for
 * processing events for the export process.
 */
@Component
public class BraravioExportEventListener implements ApplicationListener<BraravioExportEvent> {

	private static final Logger LOG = LoggerFactory.getLogger(BraravioExportEventListener.class);

	/** SpringUtils for getting beans dynamically during runtime. */
	@Autowired
	private SpringUtils springUtils;
	
	/** The service instance for fetching entitySchema. */
	@Autowired
	private BraravioEntityHelperService braravioEntityHelperService;
	
	/** The service instance for fetching or updating entities in DB. */
	@Autowired
	private BraravioDataAccessService braravioDataAccessService;
	
	/** The service instance for date operations. */
	@Autowired
	private BraravioDateService braravioDateService;
	
	/** The instance for resource service. */
	@Autowired
	private BraravioResourceService braravioResourceService;
	
	/** The instance for search service. */
	@Autowired
	private BraravioSearchService braravioSearchService;
	
	@Override
	@Async
	public void onApplicationEvent(final BraravioExportEvent event) {
		
		// Data services that read the login (e.g. of exports and workflow instances) see the requester's.
		SecurityContextHolder.getContext().setAuthentication(event.getAuthentication());
		// If loading the export record fails here, there is no export to mark as ERROR or to
		// attach a log to, so only the outer catch logs it.
		try {
			List<String> logs = new ArrayList<>();
			// The export record is loaded with the schema of BraravioExport itself, not the schema
			// of the exported entity.
			BraravioEntitySchema exportSchema = this.braravioEntityHelperService.entitySchema(BraravioExport.class.getName());
			final BraravioExport export = this.braravioDataAccessService.load(event.getExportPk(), BraravioExport.class, exportSchema);
			
			// Each line added to logs becomes one line of the log file written in the finally
			// block below.
			logs.add("Export process: "+export.getUid()+" started at "+new Date());
			logs.add("Header: "+export.getHeader());
			logs.add("Search: "+export.getSearch());
			
			try {
				// Schema of the exported entity; its springBean value names the data-access bean
				// that loads its rows.
				BraravioEntitySchema exportEntitySchema = this.braravioEntityHelperService.entitySchema(event.getEntityClass().getName());
				
				BraravioDataAccessService service = null;
				
				// A lookup failure is rethrown as BraravioException with the bean id and type, so
				// the inner catch below marks the export ERROR.
				try {
					service = this.springUtils.getBean(exportEntitySchema.getSpringBean(), BraravioDataAccessService.class);
				} catch (Exception e) {
					throw new BraravioException("Exception occured while loading bean: "+exportEntitySchema.getSpringBean()+
							" of Type: "+event.getEntityClass().getName(), e);
				}
				
				if( null == service ) {
					throw new BraravioException("Something went wrong ! Bean cannot be null for bean id:"+
							exportEntitySchema.getSpringBean()+" of Type: "+event.getEntityClass().getName());
				}
				
				// User filter params go first and the event's params after them; the filter is
				// built from the export's user, not from the current login.
				List<SearchParams> searchParams = new ArrayList<>();
				
				List<SearchParams> filterparams = this.braravioSearchService.getBraravioEntityFilterSearch(exportEntitySchema, 
						export.getUser());
				
				if( !CollectionUtils.isEmpty(filterparams) ) {
					searchParams.addAll(filterparams);
				}
				
				if( !CollectionUtils.isEmpty(event.getSearchparams()) ) {
					searchParams.addAll(event.getSearchparams());
				}
				
				// Rows are loaded before the status is set to PROCESSING, so a failing query moves
				// the export straight to ERROR.
				SearchResult result = service.loadAll(searchParams, event.getEntityClass(), -1, -1);
				
				export.setStatus(BraravioExportStatus.PROCESSING);
				this.braravioDataAccessService.update(export, null);
				
				// The header stored on the export decides the columns, while the entity schema
				// passed in the event is used to resolve them.
				List<List<String>> parseResult = this.parseResult(export.getHeader(), result, event.getEntityClass(), 
						event.getSchema(), logs);
				
				// createWorkSheet stores the file and saves the export itself; COMPLETED is set
				// only after it returns.
				this.createWorkSheet(parseResult, export);
				
				export.setStatus(BraravioExportStatus.COMPLETED);
				this.braravioDataAccessService.update(export, null);
			} catch (Exception e) {
				// getMessage can be null, in which case the log file gets a line reading null.
				logs.add(e.getMessage());
				export.setStatus(BraravioExportStatus.ERROR);
				this.braravioDataAccessService.update(export, null);
				// Rethrown so the outer catch logs the stack trace; the finally block still runs
				// first and writes the log file.
				throw e;
			} finally {
				
				// Runs on success and failure alike, so every export whose record loaded gets a
				// log file, and the export is saved again after the log is generated.
				final byte[] bos = this.getLogs(logs);
				this.braravioResourceService.generateExportLog(export, bos);
				
				this.braravioDataAccessService.update(export, null);
			}
			
		} catch (Exception e) {
			LOG.error("Exception occured while executing export. PK: "+event.getExportPk(), e);
		} finally {
			// Clears the login set at the start, so a reused worker thread does not keep the
			// requester's authentication for its next task.
			SecurityContextHolder.clearContext();
		}
	}
	
	/**
	 * Returns the header row followed by one row per result. Example: header "name, ,address:city"
	 * splits into "name", " ", "address:city"; the blank entry is removed, leaving two columns.
	 * Entries are not trimmed here, so the header row keeps any spaces, and a null header throws,
	 * which ends the export as ERROR.
	 */
	private List<List<String>> parseResult(final String header, final SearchResult result, final Class entityClass, 
			final BraravioEntitySchema schema, final List<String> logs) {
		
		final List<List<String>> resultList = new ArrayList<>();
		
		List<String> headerList = new ArrayList<>( Arrays.asList(header.split(",")) );
		headerList.removeIf(b -> StringUtils.isBlank(b));
		
		// Attributes are resolved before the header row is added, so an unknown column stops the
		// export before any data row is built.
		final List<List<BraravioFormAttribute>> attributesList = this.getAttributesFromHeader(headerList, entityClass, schema);
		resultList.add(headerList);
		
		// A null result or an empty result list yields a sheet with only the header row.
		if( null != result && !CollectionUtils.isEmpty(result.getResults()) ) {
			
			logs.add("Results count:"+result.getResults().size());
			for (Object value : result.getResults()) {
				resultList.add(this.createValueList(attributesList, value, entityClass, schema, logs));
			}
		} else {
			logs.add("No results found!");
		}
		
		return resultList;
	}
	
	/**
	 * Returns one attribute list per header column, in the same order as headerList, so list i
	 * describes column i.
	 */
	private List<List<BraravioFormAttribute>> getAttributesFromHeader(final List<String> headerList, final Class entityClass,
			final BraravioEntitySchema schema) {
		
		final List<List<BraravioFormAttribute>> atrributesList = new ArrayList<>();
		
		for (String head : headerList) {
			List<BraravioFormAttribute> attributes = new ArrayList<>();
			// Splitting on ':' turns "address:city" into the path "address" then "city", resolved
			// from segment 0 against the exported entity's schema.
			this.getBraravioAttributeFromHeader(Arrays.asList(head.split(":")), entityClass, schema, attributes, 0);
			
			atrributesList.add(attributes);
		}
		
		return atrributesList;
	}
	
	/**
	 * Appends the attribute for segment counter, then descends into the next segment only when
	 * that attribute is a non-enum reference to an entity, either a single field or a collection
	 * whose element type is not in referencePrimitiveTypes. Recursion stops at the end of the path
	 * or at a primitive, enum or primitive-collection attribute, so any later segments are
	 * dropped. Example: "address:city", with address a single entity reference, gives [address,
	 * city]; "name:x", with name primitive, gives [name].
	 */
	private void getBraravioAttributeFromHeader(final List<String> heads, final Class type, final BraravioEntitySchema schema,
			final List<BraravioFormAttribute> attributes, int counter) {
		
		if( !CollectionUtils.isEmpty(heads) && counter < heads.size() ) {
			
			String param = heads.get(counter).trim();
			
			BraravioFormAttribute attribute = this.braravioEntityHelperService.getAttribute(schema, param);
			
			attributes.add(attribute);
			
			// Passes for a reference that is not an enum and is either not a collection or a
			// collection of non-primitive elements; a single field whose type is in
			// referencePrimitiveTypes passes here but matches neither branch below, so the walk
			// stops.
			if( "reference".equals(this.braravioEntityHelperService.getAttributeType(attribute)) && 
					!this.braravioEntityHelperService.isEnumType(attribute, type) && 
					( !this.braravioEntityHelperService.isCollectionType(attribute, type) || 
							!InstanceCreatorUtility.referencePrimitiveTypes.contains( 
									this.braravioEntityHelperService.getCollectionGenericType(attribute, type) ) ) ) {
				
				if( this.braravioEntityHelperService.isCollectionType(attribute, type) && 
						!InstanceCreatorUtility.referencePrimitiveTypes.contains( 
								this.braravioEntityHelperService.getCollectionGenericType(attribute, type) ) ) {
					
					// counter is an int passed by value, so the increment only moves this call and
					// the recursive call to the next segment.
					counter++;
					String nestedType = this.braravioEntityHelperService.getCollectionGenericType(attribute, type);
					BraravioEntitySchema nestedSchema = this.braravioEntityHelperService.entitySchema(nestedType.trim());
					
					// The nested class from the schema's type name becomes the type that the next
					// segment's attribute is read from.
					Class nestedClass = this.braravioEntityHelperService.getClass(nestedSchema.getTypeName());
					
					this.getBraravioAttributeFromHeader(heads, nestedClass, nestedSchema, attributes, counter);
					
				} else if( !this.braravioEntityHelperService.isCollectionType(attribute, type) && 
						!InstanceCreatorUtility.referencePrimitiveTypes.contains( 
								this.braravioEntityHelperService.getFieldType(attribute, type))) {
					
					counter++;
					String nestedType = this.braravioEntityHelperService.getFieldType(attribute, type);
					BraravioEntitySchema nestedSchema = this.braravioEntityHelperService.entitySchema(nestedType.trim());
					
					Class nestedClass = this.braravioEntityHelperService.getClass(nestedSchema.getTypeName());
					
					this.getBraravioAttributeFromHeader(heads, nestedClass, nestedSchema, attributes, counter);
				}
			}
		}
	}
	
	/**
	 * Builds one data row by letting each column's attribute list append its cells. A null result
	 * object gives an empty row.
	 */
	private List<String> createValueList(final List<List<BraravioFormAttribute>> attributesList, final Object value,
			final Class entityClass, BraravioEntitySchema schema, final List<String> logs) {
		
		final List<String> row = new ArrayList<>();
		
		if( null != value ) {
			// An exception that escapes parseValues ends the row early; the cells added before it
			// stay, and the message goes to the log file.
			try {
				
				for (List<BraravioFormAttribute> attributes : attributesList) {
					// In every branch that matches, parseValues appends exactly one cell per
					// column, so cells normally line up with the header columns.
					this.parseValues(attributes, entityClass, value, row, 0, schema, logs);
				}
			} catch(Exception e) {
				LOG.debug("Exception occured while processing object.", e);
				logs.add(e.getMessage());
			}
		}
		
		return row;
	}
	
	/**
	 * Reads the attribute at position counter from value and appends one cell to row. Where the
	 * path goes on through an entity reference, it recurses with counter + 1, the nested schema
	 * and the referenced object, so a path of n segments is walked one object level per segment.
	 */
	private void parseValues(final List<BraravioFormAttribute> attributes, final Class type, final Object value,
			final List<String> row, int counter, final BraravioEntitySchema schema, final List<String> logs ) {
		
		if( !CollectionUtils.isEmpty(attributes) && counter < attributes.size() ) {
			
			BraravioFormAttribute attribute = attributes.get(counter);
			
			// Primitive attributes end the path: date and datetime values are formatted by the
			// date service using the Java field type, and all others use toString.
			if( "primitive".equals(this.braravioEntityHelperService.getAttributeType(attribute)) ) {
				
				try {
					final Object val = this.braravioEntityHelperService.getFieldValue(attribute.getCode(), value, type);
					
					if( null != val ) {
						
						if( BraravioAttributeType.date.equals(attribute.getType()) || 
							BraravioAttributeType.datetime.equals( attribute.getType()) ) {
							row.add(this.braravioDateService.getDateAsString(attribute, val, 
									this.braravioEntityHelperService.getFieldType(attribute, type)));
						} else {
							row.add(val.toString());
						}
					} else {
						row.add("");
					}
					
				} catch(Exception e) {
					// A failure on one attribute gives an empty cell and a log line, and the rest
					// of the row is still built.
					LOG.debug("Exception occured while getting values from object for attribute: "+attribute.getCode(),e);
					row.add("");
					logs.add("Exception occured while getting values from object for attribute: "+attribute.getCode()+" "+e.getMessage());
				}
				
			} else if( "reference".equals(this.braravioEntityHelperService.getAttributeType(attribute)) ) {
				
				// Enum values are written with toString and end the path, whatever segments
				// follow.
				if( this.braravioEntityHelperService.isEnumType(attribute, type) ) {
					
					try {
						final Object val = this.braravioEntityHelperService.getFieldValue(attribute.getCode(), value, type);
						
						if( null != val ) {
							row.add(val.toString());
						} else {
							row.add("");
						}
						
					} catch(Exception e) {
						LOG.debug("Exception occured while getting values from object for attribute: "+attribute.getCode(),e);
						row.add("");
						logs.add("Exception occured while getting values from object for attribute: "+attribute.getCode()+" "+e.getMessage());
					}
					
				} else if( this.braravioEntityHelperService.isCollectionType(attribute, type) && InstanceCreatorUtility.referencePrimitiveTypes.contains( 
						this.braravioEntityHelperService.getCollectionGenericType(attribute, type) ) ) {
					
					// A collection of primitive-like elements becomes one cell; null elements are
					// skipped.
					try {
						final Object val = this.braravioEntityHelperService.getFieldValue(attribute.getCode(), value, type);
						
						if( null != val ) {
							Collection col = (Collection) val;
							
							final List<String> collectionValues = new ArrayList<>();
							
							for (Object object : col) {
								
								if( null != object ) {
									collectionValues.add(object.toString());
								}
							}
							
							String collString = collectionValues.toString();
							// List.toString gives "[a, b]", and cutting the first and last
							// characters leaves "a, b"; an empty collection gives "[]" and so an
							// empty cell.
							row.add(collString.substring(1, collString.length()-1));
						} else {
							row.add("");
						}
						
					} catch(Exception e) {
						LOG.debug("Exception occured while getting values from object for attribute: "+attribute.getCode(),e);
						row.add("");
						logs.add("Exception occured while getting values from object for attribute: "+attribute.getCode()+" "+e.getMessage());
					}
					
				} else if( this.braravioEntityHelperService.isCollectionType(attribute, type) && !InstanceCreatorUtility.referencePrimitiveTypes.contains( 
						this.braravioEntityHelperService.getCollectionGenericType(attribute, type) ) ) {
					
					// A collection of entities with more path segments: each non-null element is
					// walked with the rest of the path into collectionValues, then joined into one
					// cell. Example: "orders:number" with two orders numbered 1 and 2 gives the
					// cell "1, 2".
					if( (counter < attributes.size()-1) ) {
						
						counter++;
						
						try {
							final Object val = this.braravioEntityHelperService.getFieldValue(attribute.getCode(), value, type);
							
							if( null != val ) {
								Collection col = (Collection) val;
								
								final List<String> collectionValues = new ArrayList<>();
								
								for (Object object : col) {
									
									if( null != object ) {
										// The element type and nested schema are looked up again
										// for every element, though they are the same for the
										// whole collection.
										String nestedType = this.braravioEntityHelperService.getCollectionGenericType(attribute, type);
										BraravioEntitySchema nestedSchema = this.braravioEntityHelperService.entitySchema(nestedType.trim());
										
										Class nestedClass = this.braravioEntityHelperService.getClass(nestedSchema.getTypeName());
										
										this.parseValues(attributes, nestedClass, object, collectionValues, counter, nestedSchema, logs);
									}
								}
								
								String collString = collectionValues.toString();
								row.add(collString.substring(1, collString.length()-1));
							} else {
								row.add("");
							}
							
						} catch(Exception e) {
							LOG.debug("Exception occured while getting values from object for attribute: "+attribute.getCode(),e);
							row.add("");
							logs.add("Exception occured while getting values from object for attribute: "+attribute.getCode()+" "+e.getMessage());
						}
						
					} else {
						
						// When the entity collection is the last segment, each element is written
						// with toString.
						try {
							final Object val = this.braravioEntityHelperService.getFieldValue(attribute.getCode(), value, type);
							
							if( null != val ) {
								Collection col = (Collection) val;
								
								final List<String> collectionValues = new ArrayList<>();
								
								for (Object object : col) {
									
									if( null != object ) {
										collectionValues.add(object.toString());
									}
								}
								
								String collString = collectionValues.toString();
								row.add(collString.substring(1, collString.length()-1));
							} else {
								row.add("");
							}
							
						} catch(Exception e) {
							LOG.debug("Exception occured while getting values from object for attribute: "+attribute.getCode(),e);
							row.add("");
							logs.add("Exception occured while getting values from object for attribute: "+attribute.getCode()+" "+e.getMessage());
						}
					}
					
				} else if( !this.braravioEntityHelperService.isCollectionType(attribute, type) && !InstanceCreatorUtility.referencePrimitiveTypes.contains( 
						this.braravioEntityHelperService.getFieldType(attribute, type) ) ) {
					
					// A single entity reference with more segments: the referenced object is
					// walked with the next segment and its cell goes straight into row; a null
					// reference gives an empty cell.
					if( counter < attributes.size()-1 ) {
						
						counter++;
						try {
							final Object val = this.braravioEntityHelperService.getFieldValue(attribute.getCode(), value, type);
							
							if( null != val ) {
								
								String nestedType = this.braravioEntityHelperService.getFieldType(attribute, type);
								BraravioEntitySchema nestedSchema = this.braravioEntityHelperService.entitySchema(nestedType.trim());
								
								Class nestedClass = this.braravioEntityHelperService.getClass(nestedSchema.getTypeName());
								
								this.parseValues(attributes, nestedClass, val, row, counter, nestedSchema, logs);
							} else {
								row.add("");
							}
							
						} catch(Exception e) {
							LOG.debug("Exception occured while getting values from object for attribute: "+attribute.getCode(),e);
							row.add("");
							logs.add("Exception occured while getting values from object for attribute: "+attribute.getCode()+" "+e.getMessage());
						}
					} else {
						// When the reference is the last segment, the object's toString fills the
						// cell.
						try {
							final Object val = this.braravioEntityHelperService.getFieldValue(attribute.getCode(), value, type);
							
							if( null != val ) {
								row.add(val.toString());
							} else {
								row.add("");
							}
							
						} catch(Exception e) {
							LOG.debug("Exception occured while getting values from object for attribute: "+attribute.getCode(),e);
							row.add("");
							logs.add("Exception occured while getting values from object for attribute: "+attribute.getCode()+" "+e.getMessage());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds one sheet named after the export uid, with row i and cell j taken from parseResult.
	 * The bytes are stored through the resource service and the export is updated. Any failure is
	 * wrapped in BraravioException, and the workbook is closed either way.
	 */
	private void createWorkSheet(final List<List<String>> parseResult, final BraravioExport export) throws IOException {
		
		final XSSFWorkbook workbook = new XSSFWorkbook();
		
		try {
	
			// If POI rejects the export uid as a sheet name, the exception is wrapped below like
			// any other failure.
			final XSSFSheet worksheet = workbook.createSheet(export.getUid());
	
			if( !CollectionUtils.isEmpty(parseResult) ) {
				
				for(int i = 0; i < parseResult.size() ; i++) {
					
					// Row i of the sheet is parseResult entry i, so row 0 is the header and data
					// rows start at 1.
					final XSSFRow row = worksheet.createRow(i);
					
					final List<String> attributes = parseResult.get(i);
					for(int j = 0; j < attributes.size(); j++) {
						final XSSFCell cell = row.createCell(j);
						cell.setCellValue(attributes.get(j));
					}
				}
			}
			
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				workbook.write(bos);
			} finally {
				// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
				// written bytes afterwards.
				bos.close();
			}
			
			braravioResourceService.generateExportFile(export, bos.toByteArray());
			
			this.braravioDataAccessService.update(export, null);
			
		} catch(Exception e) {
			// The wrapped exception reaches the inner catch of onApplicationEvent, which marks the
			// export ERROR.
			throw new BraravioException("Exception occured while creating workbook for export process: "+export.getUid(), e);
		} finally {
			// Closing the workbook can itself throw IOException, which is why the method declares
			// it.
			workbook.close();
		}
	}
	
	/**
	 * Joins the log lines with a newline after each one; an empty or null list gives an empty
	 * array.
	 */
	private byte[] getLogs(final List<String> logs) {
		StringBuilder build = new StringBuilder();
		
		if( !CollectionUtils.isEmpty(logs) ) {
			for (String log : logs) {
				build.append(log).append("\n");
			}
		}
		
		// getBytes without an argument encodes with the platform's default charset.
		return build.toString().getBytes();
	}
}
