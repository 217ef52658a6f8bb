/*
 * Imports rows of tabular data into entities, once per pass, up to a given pass number. importData
 * repeats its work over every header. processImportDataHeader then creates, updates, deletes or
 * fetches one entity per row, according to the header's operation. populateInstance sets each
 * column's value on a field of that entity. Reference columns are resolved by getReferenceValues
 * and getReferenceCollectionValues, which may run a nested one-pass FETCH import through
 * BraravioImportService. The shared state is importData.getPks(), which maps row keys and internal
 * fetch references to primary keys; later rows, later passes and "*" references read it, while
 * rows that succeeded are flagged so later passes skip them.
 */
package com.braravio._import.strategy.impl;

import com.braravio._import.data.ImportAttributeMetadata;
import com.braravio._import.data.ImportData;
import com.braravio._import.data.ImportDataHeader;
import com.braravio._import.data.ImportDataRow;
import com.braravio._import.data.ImportLog;
import com.braravio._import.data.ImportOperation;
import com.braravio._import.data.ImportRowStatus;
import com.braravio._import.data.Severity;
import com.braravio._import.service.BraravioImportService;
import com.braravio._import.strategy.BraravioImportStrategy;
import com.braravio.constants.Constants;
import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.entity.BraravioUser;
import com.braravio.entity.enums.BraravioAttributeType;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioDateService;
import com.braravio.service.BraravioHelperService;
import com.braravio.service.BraravioService;
import com.braravio.strategy.BraravioAttributeValueStrategy;
import com.braravio.utility.InstanceCreatorUtility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Registered under the bean name "cabin4jImportStrategy", which is the name any qualifier-based
 * injection of this strategy must use.
 */
@Service("cabin4jImportStrategy")
public class DefaultBraravioImportStrategy implements BraravioImportStrategy {

	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioImportStrategy.class);

	/**
	 * Prefix joined with a field type's simple name to look up a static parser on
	 * InstanceCreatorUtility; for example a field of type Integer leads to the method name
	 * "getInteger".
	 */
	private static final String GET = "get";
	/**
	 * Appended to each attribute name in the header row of a generated FETCH; for example "code"
	 * becomes "code(unique=true)".
	 */
	private static final String UNIQUE_TRUE = "(unique=true)";

	@Autowired
	private BraravioHelperService braravioHelperService;

	@Autowired
	private BraravioService braravioService;

	@Autowired
	private BraravioAttributeValueStrategy braravioAttributeValueStrategy;

	@Autowired
	private BraravioDateService braravioDateService;

	@Autowired
	private BraravioImportService braravioImportService;

	/**
	 * Runs passes from importData's current pass up to and including importPass. For example, a
	 * current pass of 1 and an importPass of 3 give three passes, each retrying every row not yet
	 * imported. If the current pass already exceeds importPass, nothing runs. Afterwards the
	 * counter stands at importPass + 1.
	 */
	@Override
	public void importData(ImportData importData, List<ImportLog> logs, int importPass, BraravioUser... user) {
		while (importData.getPass() <= importPass) {
			// A null or empty header list still lets the pass counter advance, so the loop always
			// ends.
			if (!CollectionUtils.isEmpty(importData.getImportDataHeaders())) {
				for (ImportDataHeader header : importData.getImportDataHeaders()) {
					// Headers that are not OK, or that have no columns or no rows, are skipped on
					// every pass.
					if (ImportRowStatus.OK.equals(header.getStatus()) && !CollectionUtils.isEmpty(header.getHeaderMap())
							&& !CollectionUtils.isEmpty(header.getRows())) {
						processImportDataHeader(header, importData, logs, importPass, user);
					}
				}
			}
			// Advancing the counter both ends the loop and lets processImportDataHeader tell when
			// it is on the final pass, where errors are recorded.
			importData.setPass(importData.getPass() + 1);
		}
	}

	/**
	 * Handles each row that is still OK and not yet imported. A row counts as imported only once
	 * its whole operation finishes without an exception.
	 */
	private void processImportDataHeader(ImportDataHeader header, ImportData importData, List<ImportLog> logs, int importPass, BraravioUser... user) {
		for (ImportDataRow row : header.getRows()) {
			if (ImportRowStatus.OK.equals(row.getStatus()) && !row.isImported()) {
				try {
					// CREATE builds a fresh instance, fills every header column from the row value
					// with the same key, saves it and records the returned primary key.
					if (ImportOperation.CREATE.equals(header.getOperation())) {
						// Needs an accessible no-argument constructor; reflective failures reach
						// the generic catch below and fail the row.
						Object instance = header.getType().newInstance();
						Map<String, ImportAttributeMetadata> attributeMetadataMap = header.getHeaderMap();
						for (String attribute : attributeMetadataMap.keySet()) {
							populateInstance(instance, row.getRowVals().get(attribute), header.getType(), attributeMetadataMap.get(attribute), importData);
						}
						String pk = braravioService.save(instance, user);
						if (StringUtils.isNotBlank(row.getKey())) {
							// Recording the key lets later rows, or later passes, point at this
							// entity through a "*" reference.
							importData.getPks().put(row.getKey(), pk);
						}
					} else {
						// Every other operation must find an existing entity, so it needs row
						// values to search with.
						if (CollectionUtils.isEmpty(row.getRowVals())) {
							throw new BraravioException("No values defined!");
						} else {
							List<SearchParams> params = new ArrayList<SearchParams>();
							for (String attrKey : header.getHeaderMap().keySet()) {
								ImportAttributeMetadata attrmeta = header.getHeaderMap().get(attrKey);
								// Only columns marked unique add a search criterion; other columns
								// take part only in populating the entity.
								if (attrmeta.isUnique()) {
									String value = row.getRowVals().get(attrKey);
									BraravioFormAttribute formAttribute = attrmeta.getAttribute();
									Object obj = getParsedAttributeValue(formAttribute, attrmeta.getReference(), value, header.getSchema(), header.getType(), importData);
									// A blank value parses to null. With nullSearch the criterion
									// becomes "is null"; otherwise it stays "equals" with a null
									// value.
									if (null == obj && attrmeta.isNullSearch()) {
										params.add(new SearchParams(attrKey, "is null", null));
									} else {
										params.add(new SearchParams(attrKey, "equals", obj));
									}
								}
							}
							SearchResult searchResult = braravioService.loadAllInstances(params, header.getType(), -1, -1);
							// UPSERT with no match follows exactly the CREATE path: new instance,
							// populate, save, record key.
							if (CollectionUtils.isEmpty(searchResult.getResults()) && ImportOperation.UPSERT.equals(header.getOperation())) {
								Object instance = header.getType().newInstance();
								Map<String, ImportAttributeMetadata> attributeMetadataMap = header.getHeaderMap();
								for (String attribute : attributeMetadataMap.keySet()) {
									populateInstance(instance, row.getRowVals().get(attribute), header.getType(), attributeMetadataMap.get(attribute), importData);
								}
								String pk = braravioService.save(instance, user);
								if (StringUtils.isNotBlank(row.getKey())) {
									importData.getPks().put(row.getKey(), pk);
								}
							} else if (CollectionUtils.isEmpty(searchResult.getResults()) && ImportOperation.MODIFY.equals(header.getOperation())) {
								// MODIFY and FETCH both fail the row when nothing matches, while
								// DELETE with no match is treated as success.
								throw new BraravioException("Unable to find entity for attributes '" + StringUtils.join(header.getHeaderMap().keySet(), ",")
										+ "' of search type: " + header.getType().getName() + ". Please validate the data.");
							} else if (CollectionUtils.isEmpty(searchResult.getResults()) && ImportOperation.FETCH.equals(header.getOperation())) {
								throw new BraravioException("Unable to find entity for attributes '" + StringUtils.join(header.getHeaderMap().keySet(), ",")
										+ "' of search type: " + header.getType().getName() + ". Please validate the data.");
							} else if (CollectionUtils.isEmpty(searchResult.getResults()) && ImportOperation.DELETE.equals(header.getOperation())) {
								// doNothing..
							} else {
								// Several matches fail the row whatever the operation, so DELETE
								// never removes more than one entity.
								if (searchResult.getResults().size() > 1) {
									throw new BraravioException("More than one values found for attributes '" + StringUtils.join(header.getHeaderMap().keySet(), ",")
											+ "' of search type: " + header.getType().getName()
											+ ". Please provide a combination of attributes that uniquely identifies the data being searched.");
								} else {
									// With exactly one match, MODIFY and UPSERT overwrite the
									// found entity's columns and pass the header's column names to
									// update.
									if (ImportOperation.MODIFY.equals(header.getOperation()) || ImportOperation.UPSERT.equals(header.getOperation())) {
										Object instance = searchResult.getResults().get(0);
										Map<String, ImportAttributeMetadata> attributeMetadataMap = header.getHeaderMap();
										for (String attribute : attributeMetadataMap.keySet()) {
											populateInstance(instance, row.getRowVals().get(attribute), header.getType(), attributeMetadataMap.get(attribute), importData);
										}
										braravioService.update(instance, attributeMetadataMap.keySet(), user);
										if (StringUtils.isNotBlank(row.getKey())) {
											// The key maps to the entity's primary key, read
											// through the schema's primary-key field and turned
											// into a string.
											importData.getPks().put(row.getKey(),
													braravioHelperService.getFieldValue(header.getSchema().getPrimaryKey(), instance).toString());
										}
									} else if (ImportOperation.DELETE.equals(header.getOperation())) {
										braravioService.remove(searchResult.getResults().get(0), user);
									} else if (ImportOperation.FETCH.equals(header.getOperation()) && StringUtils.isNotBlank(row.getKey())) {
										Object instance = searchResult.getResults().get(0);
										importData.getPks().put(row.getKey(),
												braravioHelperService.getFieldValue(header.getSchema().getPrimaryKey(), instance).toString());
									}
								}
							}
						}
					}
					// Reached only when no exception was thrown, so failed rows stay unimported
					// and are retried on the next pass.
					row.setImported(true);
				} catch (BraravioException ce) {
					// On earlier passes errors are swallowed, leaving the row OK and unimported.
					// With importPass 2, a row failing in pass 1 because its "*" reference has no
					// key yet is retried in pass 2. Only a failure on the final pass is logged and
					// sets the row to NOK.
					if (importData.getPass() == importPass) {
						logs.add(new ImportLog(row.getLineNumber(), ce.getMessage(), ce, Severity.ERROR));
						row.setStatus(ImportRowStatus.NOK);
						LOG.error("Error occured during import.", ce);
					}
				} catch (Exception e) {
					if (importData.getPass() == importPass) {
						logs.add(new ImportLog(row.getLineNumber(), e.getMessage(), e, Severity.ERROR));
						row.setStatus(ImportRowStatus.NOK);
						LOG.error("Error occured during import.", e);
					}
				}
			}
		}
	}

	/**
	 * Sets one field of instance from one cell's string. The field is found by the attribute's
	 * code on entityClass and made accessible, so private fields can be written. The value-setting
	 * strategy does the actual conversion.
	 */
	private void populateInstance(Object instance, String data, Class entityClass, ImportAttributeMetadata metaData, ImportData importData) {
		BraravioFormAttribute attribute = metaData.getAttribute();
		Field field = braravioHelperService.getDeclaredField(attribute.getCode(), entityClass);
		field.setAccessible(true);
		if ("primitive".equals(braravioHelperService.getAttributeType(attribute))) {
			if (BraravioAttributeType.bool.equals(attribute.getType())) {
				braravioAttributeValueStrategy.setBooleanValue(attribute, data, instance, field);
			} else if (BraravioAttributeType.date.equals(attribute.getType()) || BraravioAttributeType.datetime.equals(attribute.getType())) {
				if (StringUtils.isNotBlank(data)) {
					// Every "T" in the string becomes "|" before the date strategy parses it, not
					// only the one between date and time.
					data = data.replace("T", "|");
				}
				braravioAttributeValueStrategy.setDateValue(attribute, data, instance, field);
			} else if (BraravioAttributeType.text.equals(attribute.getType()) || BraravioAttributeType.textarea.equals(attribute.getType())
					|| BraravioAttributeType.password.equals(attribute.getType())) {
				braravioAttributeValueStrategy.setTextValue(attribute, data, instance, field);
			} else {
				// Primitive types other than bool, date, datetime, text, textarea and password
				// fail the row.
				throw new BraravioException("Unrecognized attribute type: " + attribute.getType());
			}
		} else if ("reference".equals(braravioHelperService.getAttributeType(attribute))) {
			if (braravioHelperService.isEnumType(attribute, entityClass)) {
				braravioAttributeValueStrategy.setEnumValue(attribute, data, instance, field);
			} else if (braravioHelperService.isCollectionType(attribute, entityClass)
					&& InstanceCreatorUtility.referencePrimitiveTypes.contains(braravioHelperService.getCollectionGenericType(attribute, entityClass))) {
				// Blank data leaves the collection null, and null is handed to the strategy
				// together with the column's mode.
				Collection col = null;
				if (StringUtils.isNotBlank(data)) {
					col = new ArrayList<Object>();
					// Splits on commas not preceded by "~": "a,b~,c" gives "a" and "b~,c". Each
					// piece is trimmed, and matches of REVERSE_COMMA are replaced by a plain
					// comma.
					for (String val : Arrays.asList(data.split("(?<!\\~)\\,"))) {
						col.add(val.trim().replaceAll(Constants.SplitPatterns.REVERSE_COMMA, ","));
					}
				}
				braravioAttributeValueStrategy.setPrimitiveCollectionValue(attribute, col, instance, field, metaData.getMode());
			} else if (braravioHelperService.isCollectionType(attribute, entityClass)
					&& !InstanceCreatorUtility.referencePrimitiveTypes.contains(braravioHelperService.getCollectionGenericType(attribute, entityClass))) {
				Collection col = getReferenceCollectionValues(attribute, data, entityClass, metaData, field, importData);
				braravioAttributeValueStrategy.setReferenceCollectionValue(attribute, col, instance, field, metaData.getMode());
			} else if (!braravioHelperService.isCollectionType(attribute, entityClass)
					&& !InstanceCreatorUtility.referencePrimitiveTypes.contains(braravioHelperService.getFieldType(attribute, entityClass))) {
				Object o = getReferenceValues(attribute, data, entityClass, metaData, field, importData);
				braravioAttributeValueStrategy.setReferenceValue(attribute, o, instance, field);
			}
		}
	}

	/**
	 * Resolves one cell to a single referenced entity. The header reference takes one of three
	 * forms: "*", where the cell holds row keys in getPks(); a plain attribute name on the
	 * referenced type, or a macro; or colon-joined attribute names resolved through a nested
	 * FETCH. A blank reference fails.
	 */
	private Object getReferenceValues(BraravioFormAttribute attribute, String data, Class entityClass, ImportAttributeMetadata metaData, Field field, ImportData importData) {
		if (StringUtils.isBlank(metaData.getReference())) {
			throw new BraravioException("Unique identification attribute missing from header!");
		} else {
			BraravioEntitySchema schema = braravioHelperService.entitySchema(entityClass.getName());
			String genericType = braravioHelperService.getFieldType(attribute, entityClass);
			Class clz = braravioHelperService.getClass(genericType);
			// In the "*" form the cell is split on plain commas. The first non-blank key decides
			// the result: it returns the loaded entity or throws, so any later keys are never
			// read.
			if (metaData.getReference().trim().equals("*")) {
				Map<String, String> globalMap = importData.getPks();
				for (String ref : Arrays.asList(data.split(","))) {
					ref = ref.trim();
					if (StringUtils.isNotBlank(ref)) {
						if (globalMap.containsKey(ref)) {
							String refVal = globalMap.get(ref);
							if (StringUtils.isNotBlank(refVal)) {
								Object obj = braravioService.loadInstance(refVal.trim(), clz);
								if (null != obj) {
									return obj;
								}
								throw new BraravioException("Unable to find entry for: " + refVal + " of type: " + genericType);
							}
							throw new BraravioException("Unable to get value for reference: " + ref);
						} else {
							throw new BraravioException("Unidentified reference: " + ref);
						}
					}
				}
			} else {
				if (!metaData.getReference().trim().contains(":")) {
					String parsedRefValues = "";
					String reference = metaData.getReference().trim();
					Map<String, String> macros = importData.getMacros();
					// Each piece is either a macro looked up by its full "&" name or an unescaped
					// literal. Only the last non-blank piece is kept, so "x,y" resolves "y" alone.
					for (String ref : Arrays.asList(data.split("(?<!\\~)\\,"))) {
						if (StringUtils.isNotBlank(ref)) {
							ref = ref.trim();
							if (StringUtils.isNotBlank(ref)) {
								if (ref.startsWith("&")) {
									if (macros.containsKey(ref)) {
										parsedRefValues = macros.get(ref);
									} else {
										throw new BraravioException("Macro unrecognized: " + ref);
									}
								} else {
									parsedRefValues = ref.replaceAll(Constants.SplitPatterns.REVERSE_COMMA, ",");
								}
							}
						}
					}
					Object parsedObject = null;
					if (StringUtils.isNotBlank(parsedRefValues)) {
						// The kept value is matched against the reference attribute on the
						// referenced type. A blank value yields null, which is then set on the
						// field.
						parsedObject = getParsedAttributeValue(attribute, reference, parsedRefValues, schema, entityClass, importData);
					}
					return parsedObject;
				} else {
					String refEntityClass = "";
					if (braravioHelperService.isCollectionType(attribute, entityClass)) {
						refEntityClass = braravioHelperService.getGenericType(attribute, entityClass);
					} else {
						refEntityClass = braravioHelperService.getFieldType(attribute, entityClass);
					}
					Class refEntityType = braravioHelperService.getClass(refEntityClass);
					Map<String, String> globalMap = importData.getPks();
					String reference = metaData.getReference().trim();
					// A reference "code:version" gives the attributes [code, version]. Each piece
					// of the cell, split by the COMMA pattern and then the COLON pattern, supplies
					// their values by position.
					List<String> refAttrs = Arrays.asList(reference.split(":"));
					for (String ref : Arrays.asList(data.split(Constants.SplitPatterns.COMMA))) {
						if (StringUtils.isNotBlank(ref)) {
							List<String> vals = Arrays.asList(ref.split(Constants.SplitPatterns.COLON));
							// The internal reference is looked up in getPks() first, so a
							// combination already fetched is reused without another nested import.
							String internalFecthReference = getInternalFecthReference(refEntityType, refAttrs, vals);
							if (globalMap.containsKey(internalFecthReference) && StringUtils.isNotBlank(globalMap.get(internalFecthReference))) {
								Object obj = braravioService.loadInstance(globalMap.get(internalFecthReference).trim(), clz);
								if (null != obj) {
									return obj;
								}
								throw new BraravioException("Unable to find entry for: " + data + " of type: " + genericType);
							} else {
								// Otherwise a two-row FETCH table is built and imported in a
								// single pass. The primary key it records is cached in getPks()
								// before the entity is loaded.
								List<List<String>> rows = createInternalFecthStatements(refEntityType, refAttrs, vals, internalFecthReference);
								ImportData response = braravioImportService.importData(rows, 1);
								if (response.getPks().containsKey(internalFecthReference)) {
									String refVal = response.getPks().get(internalFecthReference);
									if (StringUtils.isNotBlank(refVal)) {
										globalMap.put(internalFecthReference, refVal.trim());
										Object obj = braravioService.loadInstance(globalMap.get(internalFecthReference).trim(), clz);
										if (null != obj) {
											return obj;
										}
										throw new BraravioException("Unable to find entry for: " + data + " of type: " + genericType);
									} else {
										throw new BraravioException(
												"Unable to resolve value in database for internal fetch reference '" + internalFecthReference + "' created for data: " + ref);
									}
								} else {
									throw new BraravioException("Unable to get value for internal fetch reference '" + internalFecthReference + "' created for data: " + ref);
								}
							}
						}
					}
				}
			}
		}
		// Reached when the cell has no non-blank piece in the "*" or colon forms, or when the
		// reference is "*" only after trimming.
		return null;
	}

	/**
	 * Collection form of getReferenceValues, with the same three reference forms. It resolves
	 * every piece instead of the first or last, keeps their order, and returns an empty list when
	 * no piece is non-blank. Any piece that fails to resolve fails the whole cell.
	 */
	private Collection getReferenceCollectionValues(BraravioFormAttribute attribute, String data, Class entityClass, ImportAttributeMetadata metaData, Field field, ImportData importData) {
		if (StringUtils.isBlank(metaData.getReference())) {
			throw new BraravioException("Unique identification attribute missing from header!");
		} else {
			BraravioEntitySchema schema = braravioHelperService.entitySchema(entityClass.getName());
			// Entities are loaded as the collection's element type, not the field type.
			String genericType = braravioHelperService.getGenericType(attribute, entityClass);
			Class clz = braravioHelperService.getClass(genericType);
			Collection col = new ArrayList();
			if (metaData.getReference().trim().equals("*")) {
				List<String> parsedRefValues = new ArrayList<String>();
				Map<String, String> globalMap = importData.getPks();
				for (String ref : Arrays.asList(data.split(","))) {
					ref = ref.trim();
					if (StringUtils.isNotBlank(ref)) {
						if (globalMap.containsKey(ref)) {
							String refVal = globalMap.get(ref);
							if (StringUtils.isNotBlank(refVal)) {
								parsedRefValues.add(refVal.trim());
							} else {
								throw new BraravioException("Unable to get value for reference: " + ref);
							}
						} else {
							throw new BraravioException("Unidentified reference: " + ref);
						}
					}
				}
				// Loading starts only after every key has resolved, so an unknown key fails before
				// any database load.
				for (String refVal : parsedRefValues) {
					Object o = braravioService.loadInstance(refVal, clz);
					if (null != o) {
						col.add(o);
					} else {
						throw new BraravioException("Unable to find entry for: " + refVal + " of type: " + genericType);
					}
				}
			} else {
				if (metaData.getReference().trim().contains(":")) {
					String refEntityClass = "";
					if (braravioHelperService.isCollectionType(attribute, entityClass)) {
						refEntityClass = braravioHelperService.getGenericType(attribute, entityClass);
					} else {
						refEntityClass = braravioHelperService.getFieldType(attribute, entityClass);
					}
					Class refEntityType = braravioHelperService.getClass(refEntityClass);
					List<String> parsedRefValues = new ArrayList<String>();
					Map<String, String> globalMap = importData.getPks();
					String reference = metaData.getReference().trim();
					List<String> refAttrs = Arrays.asList(reference.split(":"));
					for (String ref : Arrays.asList(data.split(Constants.SplitPatterns.COMMA))) {
						if (StringUtils.isNotBlank(ref)) {
							List<String> vals = Arrays.asList(ref.split(Constants.SplitPatterns.COLON));
							String internalFecthReference = getInternalFecthReference(refEntityType, refAttrs, vals);
							if (globalMap.containsKey(internalFecthReference) && StringUtils.isNotBlank(globalMap.get(internalFecthReference))) {
								parsedRefValues.add(globalMap.get(internalFecthReference).trim());
							} else {
								List<List<String>> rows = createInternalFecthStatements(refEntityType, refAttrs, vals, internalFecthReference);
								ImportData response = braravioImportService.importData(rows, 1);
								if (response.getPks().containsKey(internalFecthReference)) {
									String refVal = response.getPks().get(internalFecthReference);
									if (StringUtils.isNotBlank(refVal)) {
										parsedRefValues.add(refVal.trim());
										// Caching the primary key lets later cells with the same
										// combination skip the nested import.
										globalMap.put(internalFecthReference, refVal.trim());
									} else {
										throw new BraravioException(
												"Unable to resolve value in database for internal fetch reference '" + internalFecthReference + "' created for data: " + ref);
									}
								} else {
									throw new BraravioException("Unable to get value for internal fetch reference '" + internalFecthReference + "' created for data: " + ref);
								}
							}
						}
					}
					for (String refVal : parsedRefValues) {
						Object o = braravioService.loadInstance(refVal, clz);
						if (null != o) {
							col.add(o);
						} else {
							throw new BraravioException("Unable to find entry for: " + refVal + " of type: " + genericType);
						}
					}
				} else {
					List<String> parsedRefValues = new ArrayList<String>();
					String reference = metaData.getReference().trim();
					Map<String, String> macros = importData.getMacros();
					for (String ref : Arrays.asList(data.split("(?<!\\~)\\,"))) {
						if (StringUtils.isNotBlank(ref)) {
							ref = ref.trim();
							if (StringUtils.isNotBlank(ref)) {
								if (ref.startsWith("&")) {
									if (macros.containsKey(ref)) {
										parsedRefValues.add(macros.get(ref));
									} else {
										throw new BraravioException("Macro unrecognized: " + ref);
									}
								} else {
									parsedRefValues.add(ref.replaceAll(Constants.SplitPatterns.REVERSE_COMMA, ","));
								}
							}
						}
					}
					// Each value is resolved on its own, and a null result throws here, whereas
					// the single-value form returns null.
					for (String refVal : parsedRefValues) {
						if (StringUtils.isNotBlank(refVal)) {
							Object parsedObject = getParsedAttributeValue(attribute, reference, refVal, schema, entityClass, importData);
							if (null != parsedObject) {
								col.add(parsedObject);
							} else {
								throw new BraravioException(
										"Unable to find entries for attribute: " + attribute.getCode() + " with reference: " + reference + " of type: " + entityClass.getName());
							}
						}
					}
				}
			}
			return col;
		}
	}

	/**
	 * Turns one string into the value an attribute holds, or resolves it against refAttr when the
	 * attribute is a reference. Blank input gives null for every type. Any exception other than
	 * BraravioException is wrapped in one, so callers catch a single type.
	 */
	private Object getParsedAttributeValue(BraravioFormAttribute attribute, String refAttr, String val, BraravioEntitySchema schema, Class entityClass, ImportData importData) {
		// Works directly on the string, with no "T" handling beyond the date branch, and is used
		// both to build search criteria and to resolve reference values.
		try {
			Object o = null;
			if ("primitive".equals(braravioHelperService.getAttributeType(attribute))) {
				if (BraravioAttributeType.bool.equals(attribute.getType())) {
					if (StringUtils.isNotBlank(val)) {
						// parseBoolean yields true only for "true" in any letter case; every other
						// non-blank text gives false.
						return Boolean.parseBoolean(val);
					}
				} else if (BraravioAttributeType.date.equals(attribute.getType()) || BraravioAttributeType.datetime.equals(attribute.getType())) {
					if (StringUtils.isNotBlank(val)) {
						val = val.replace("T", "|").trim();
						String dateClass = braravioHelperService.getFieldType(attribute, entityClass);
						DateTime datetime = braravioDateService.parseDateString(val);
						// Date here is java.sql.Date through the import. The field's type name
						// decides the result: java.sql.Date is built from the parsed milliseconds,
						// java.util.Date comes from toDate, and any other type fails.
						if (Date.class.getName().equals(dateClass)) {
							return new java.sql.Date(datetime.getMillis());
						} else if (java.util.Date.class.getName().equals(dateClass)) {
							return datetime.toDate();
						} else {
							throw new BraravioException("Date type of class: " + dateClass + " is not supported!");
						}
					}
				} else {
					if (StringUtils.isNotBlank(val)) {
						Field declaredField = braravioHelperService.getDeclaredField(attribute.getCode(), entityClass);
						declaredField.setAccessible(true);
						// Other primitives are parsed by a static InstanceCreatorUtility method
						// named "get" plus the field type's simple name, so a String field uses
						// getString. A missing method raises NoSuchMethodException, which is
						// wrapped below.
						Method method = InstanceCreatorUtility.class.getDeclaredMethod(GET + declaredField.getType().getSimpleName(), String.class);
						return method.invoke(null, val);
					}
				}
			} else if ("reference".equals(braravioHelperService.getAttributeType(attribute))) {
				if (braravioHelperService.isEnumType(attribute, entityClass)) {
					if (StringUtils.isNotBlank(val)) {
						Class cls = braravioHelperService.getClass(braravioHelperService.getFieldType(attribute, entityClass));
						// valueOf needs the exact constant name; an unknown name raises
						// IllegalArgumentException, which is wrapped below.
						return Enum.valueOf(cls, val);
					}
				} else if (StringUtils.isNotBlank(val)) {
					String refEntityClass = "";
					if (braravioHelperService.isCollectionType(attribute, entityClass)) {
						refEntityClass = braravioHelperService.getGenericType(attribute, entityClass);
					} else {
						refEntityClass = braravioHelperService.getFieldType(attribute, entityClass);
					}
					Class refEntityType = braravioHelperService.getClass(refEntityClass);
					// In the "*" form the value is a row key in getPks(); an unknown key, a blank
					// stored key or a missing entity each throw.
					if ("*".equals(refAttr)) {
						Map<String, String> globalMap = importData.getPks();
						String resolvedReference = val.trim();
						if (globalMap.containsKey(resolvedReference)) {
							String resolvedRefVal = globalMap.get(resolvedReference);
							if (StringUtils.isNotBlank(resolvedRefVal)) {
								Object obj = braravioService.loadInstance(resolvedRefVal.trim(), refEntityType);
								if (null != obj) {
									return obj;
								}
								throw new BraravioException("Unable to find entry for: " + resolvedRefVal + " of type: " + refEntityClass);
							}
							throw new BraravioException("Unable to get value for reference: " + resolvedReference);
						}
						throw new BraravioException("Unidentified reference: " + resolvedReference);
					} else {
						// Otherwise refAttr names a field on the referenced type. The value is
						// parsed to that field's type through the same "get" lookup and searched
						// with "equals", and exactly one match is required.
						Field field = braravioHelperService.getDeclaredField(refAttr, refEntityType);
						Method method = InstanceCreatorUtility.class.getDeclaredMethod(GET + field.getType().getSimpleName(), String.class);
						SearchParams searchEntityParams = new SearchParams(refAttr, "equals", method.invoke(null, val.trim()));
						SearchResult result = braravioService.loadAllInstances(Collections.singletonList(searchEntityParams), refEntityType, -1, -1);
						if (CollectionUtils.isEmpty(result.getResults())) {
							throw new BraravioException(
									"No entity found in database for attribute: " + refAttr + " with value " + val + " of type: " + refEntityType.getName());
						} else if (result.getResults().size() > 1) {
							throw new BraravioException(
									"More than one entity found in database for attribute: " + refAttr + " with value " + val + " of type: " + refEntityType.getName());
						}
						return result.getResults().get(0);
					}
				}

			}
			// o is never assigned, so this returns null for blank input and for types no branch
			// handles.
			return o;
		} catch (BraravioException ce) {
			// Rethrown unchanged so its message is not wrapped a second time.
			throw ce;
		} catch (Exception e) {
			// Uses the message, else the localized message. If both are blank, string joining
			// appends the text "null".
			throw new BraravioException("Exception occured while parsing attribute value. "
					+ (StringUtils.isNotBlank(e.getMessage()) ? e.getMessage() : (StringUtils.isNotBlank(e.getLocalizedMessage()) ? e.getLocalizedMessage() : null)), e);
		}
	}

	/**
	 * Builds a tiny import table for a nested FETCH. With class com.x.Item, attributes [code,
	 * version] and values [A, 2], the header row is "FETCH com.x.Item", "code(unique=true)",
	 * "version(unique=true)". The data row is "com_x_Item_code_version_A_2", "A", "2", and the
	 * callers look up its first cell in the nested result's getPks().
	 */
	private List<List<String>> createInternalFecthStatements(Class refEntityType, List<String> refAttrs, List<String> vals, String internalFecthReference) {
		List<List<String>> rows = new ArrayList<List<String>>();
		List<String> row1 = new ArrayList<String>();
		row1.add(ImportOperation.FETCH.name() + " " + refEntityType.getName());
		for (String attr : refAttrs) {
			row1.add(attr + UNIQUE_TRUE);
		}
		rows.add(row1);
		List<String> row2 = new ArrayList<String>();
		row2.add(internalFecthReference);
		for (String val : vals) {
			// Values are unescaped for both colons and commas before they are searched.
			row2.add(val.replaceAll(Constants.SplitPatterns.REVERSE_COLON, ":").replaceAll(Constants.SplitPatterns.REVERSE_COMMA, ","));
		}
		rows.add(row2);
		return rows;
	}

	/**
	 * Joins the class name, with dots turned into underscores, the trimmed attribute names and the
	 * trimmed values with "_". Only REVERSE_COLON is unescaped here, so the same inputs always
	 * produce the same key for the getPks() cache.
	 */
	private String getInternalFecthReference(Class refEntityType, List<String> refAttrs, List<String> vals) {
		StringBuilder builder = new StringBuilder(refEntityType.getName().replace(".", "_"));
		for (String attr : refAttrs) {
			builder.append("_").append(attr.trim());
		}
		for (String val : vals) {
			builder.append("_").append(val.trim().replaceAll(Constants.SplitPatterns.REVERSE_COLON, ":"));
		}
		return builder.toString();
	}

}
