/*
 * Both initiateExport overloads follow one path. They strip spaces from the column list, resolve
 * the schema and class for the type, validate every column path recursively, parse the search
 * query, build a process id, save the export record and publish the event. They differ only in
 * where the query string and the owning user come from. The caller receives the process id, which
 * names the type and the start time.
 */
package com.braravio._form.service.impl;

import com.braravio._form.data.SearchQuery;
import com.braravio._form.events.BraravioExportEvent;
import com.braravio._form.service.BraravioEntityHelperService;
import com.braravio._form.service.BraravioExportService;
import com.braravio._form.service.BraravioSearchService;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioExport;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.entity.BraravioUser;
import com.braravio.entity.enums.BraravioAttributeType;
import com.braravio.entity.enums.BraravioExportStatus;
import com.braravio.exception.BraravioException;
import com.braravio.security.service.BraravioSecurityService;
import com.braravio.service.BraravioDataAccessService;
import com.braravio.service.BraravioUserGroupAccessEvaluatorService;
import com.braravio.utility.InstanceCreatorUtility;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Starts exports. It validates the requested columns, stores a NEW export record and publishes an
 * event. The export itself is done by whatever handles BraravioExportEvent.
 */
@Service("cabin4jExportService")
public class DefaultBraravioExportService implements BraravioExportService {
	
	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioExportService.class);

	@Autowired
	private ApplicationEventPublisher applicationEventPublisher;
	@Autowired
	private BraravioEntityHelperService braravioEntityHelperService;
	@Autowired
	private BraravioDataAccessService braravioDataAccessService;
	@Autowired
	private BraravioSecurityService braravioSecurityService;
	@Autowired
	private BraravioSearchService braravioSearchService;
	@Autowired
	private BraravioUserGroupAccessEvaluatorService braravioUserGroupAccessEvaluatorService;
	
	@Override
	public String initiateExport(MultipartHttpServletRequest request, String type, String params) throws Exception {
		
		// Params is a comma-separated list of columns, each a colon-separated attribute path.
		// Every space is removed first, so "name, address : city" becomes "name,address:city".
		if(StringUtils.isBlank(params)) {
			throw new BraravioException("Please specify parameters for export.");
		}
		
		params = params.replaceAll(" ", "");
		
		BraravioEntitySchema schema = braravioEntityHelperService.entitySchema(type.trim());
		
		Class<?> clazz = braravioEntityHelperService.getClass(schema.getTypeName());
		
		// Validation runs before saving, so a rejected column list leaves no export record behind.
		validateParams(params, clazz, schema);
		
		SearchQuery query = braravioSearchService.parseSearchQuery(request.getParameter("query"), schema, clazz);
		
		String processId = processId(type);
		
		// A blank or missing query parameter is stored as an empty string. The record starts in
		// status NEW, owned by the user in session.
		BraravioExport export = new BraravioExport(processId, type, StringUtils.isBlank(request.getParameter("query")) ? "" : request.getParameter("query"), params, braravioSecurityService.getCurrentUserInSession(), BraravioExportStatus.NEW);
		
		// The record is saved before the event is published, because the event carries the key
		// returned by save.
		String exportPk = braravioDataAccessService.save(export, null);
		
		// When the parsed query has null or empty params, the event receives an empty list
		// instead.
		BraravioExportEvent event = new BraravioExportEvent(this, exportPk, CollectionUtils.isEmpty(query.getParams()) ? Collections.emptyList() : query.getParams(), clazz, schema);
		
		applicationEventPublisher.publishEvent(event);
		
		// The caller gets the process id, not the stored record's key.
		return processId;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public String initiateExport(String query, String type, String params, BraravioUser... users) throws Exception {
		
		if(StringUtils.isBlank(params)) {
			throw new BraravioException("Please specify parameters for export.");
		}
		
		params = params.replaceAll(" ", "");
		
		BraravioEntitySchema schema = braravioEntityHelperService.entitySchema(type.trim());
		
		Class<?> clazz = braravioEntityHelperService.getClass(schema.getTypeName());
		
		validateParams(params, clazz, schema);
		
		SearchQuery searchQuery = braravioSearchService.parseSearchQuery(query, schema, clazz);
		
		// Only the first supplied user is used. If no user is passed, the export is owned by the
		// user in session.
		BraravioUser user = users.length > 0 ? users[0] : braravioSecurityService.getCurrentUserInSession();
		
		String processId = processId(type);
		
		BraravioExport export = new BraravioExport(processId, type, StringUtils.isBlank(query) ? "" : query, params, user, BraravioExportStatus.NEW);
		
		String exportPk = braravioDataAccessService.save(export, null);
		
		BraravioExportEvent event = new BraravioExportEvent(this, exportPk, CollectionUtils.isEmpty(searchQuery.getParams()) ? Collections.emptyList() : searchQuery.getParams(), clazz, schema);
		
		applicationEventPublisher.publishEvent(event);
		
		return processId;
	}
	
	@SuppressWarnings("rawtypes")
	private void validateParams(String params, Class type, BraravioEntitySchema schema) throws BraravioException {
		
		// String.split drops trailing empty strings, so "name," validates as just name. An inner
		// gap such as "name,,code" yields a blank element and is rejected.
		for(String param : Arrays.asList(params.split(","))) {
			
			if(StringUtils.isNotBlank(param)) {
				validate(Arrays.asList(param.split(":")), type, 0, schema, false);	
			} else {
				throw new BraravioException("Please remove blank attributes from the header.");
			}
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void validate(List<String> params, Class type, int counter, BraravioEntitySchema schema, boolean collectionAlreadyExists) {
		
		// The counter indexes the path segment being checked, and recursion stops once it passes
		// the last segment. For example, the path [orders, items, code] is checked at 0, 1 and 2.
		if(CollectionUtils.isEmpty(params) || counter >= params.size()) return;
		
		String param = params.get(counter).trim();
		
		// Each segment is resolved on the schema reached so far and must be accessible to the
		// current user. A hidden attribute anywhere in a path therefore rejects the whole export.
		BraravioFormAttribute attribute = braravioEntityHelperService.getAttribute(schema, param);
		
		if(!braravioUserGroupAccessEvaluatorService.isAttributeAccessibleToCurrentUser(attribute)) {
			throw new BraravioException("Inaccessible attribute: " + attribute.getCode());
		}
		
		// A basic-type attribute ends a path: it may only be the last segment, and a file-type
		// attribute is refused even there.
		if("primitive".equals(braravioEntityHelperService.getAttributeType(attribute))) {
			
			if(counter < params.size() - 1) {
				throw new BraravioException("Attribute: " + param + " is basic type and cannot have nested attributes.");
			} else if(BraravioAttributeType.file.equals(attribute.getType())) {
				throw new BraravioException("Attribute: " + param + " is file type and cannot be exported.");
			}
			
		} else if("reference".equals(braravioEntityHelperService.getAttributeType(attribute))) {
			
			// Enums and collections of basic types are leaves like basic attributes, so they too
			// must be the last segment.
			if(braravioEntityHelperService.isEnumType(attribute, type)) {
				if(counter < params.size() - 1) {
					throw new BraravioException("Attribute: " + param + " is enum type and cannot have nested attributes.");
				}
			} else if(braravioEntityHelperService.isCollectionType(attribute, type) && InstanceCreatorUtility.referencePrimitiveTypes.contains(braravioEntityHelperService.getCollectionGenericType(attribute, type))) {
				if(counter < params.size() - 1) {
					throw new BraravioException("Attribute: " + param + " is collection of basic type and cannot have nested attributes.");
				}
			} else if(braravioEntityHelperService.isCollectionType(attribute, type) && !InstanceCreatorUtility.referencePrimitiveTypes.contains(braravioEntityHelperService.getCollectionGenericType(attribute, type))) {
				
				// A path may cross at most one entity collection, and collectionAlreadyExists is
				// passed down the recursion. So in orders:items:code, where orders and items are
				// both entity collections, validation fails at items.
				if(collectionAlreadyExists) {
					throw new BraravioException("Already processed a parent collection before attribute: " + param + ". Nested collections are not allowed.");
				}
				
				// For an entity collection, the walk moves to the next segment and checks it
				// against the collection's element type and its schema.
				counter++;
				collectionAlreadyExists = true;
				
				String nestedType = braravioEntityHelperService.getCollectionGenericType(attribute, type);
				
				BraravioEntitySchema nestedSchema = braravioEntityHelperService.entitySchema(nestedType.trim());
				
				Class<?> nestedClass = braravioEntityHelperService.getClass(nestedSchema.getTypeName());
				
				validate(params, nestedClass, counter, nestedSchema, collectionAlreadyExists);
			} else if(!braravioEntityHelperService.isCollectionType(attribute, type) && !InstanceCreatorUtility.referencePrimitiveTypes.contains(braravioEntityHelperService.getFieldType(attribute, type))) {
				// A single reference to an entity type continues the path the same way. It checks
				// the next segment against the field's declared type, without setting the
				// collection flag.
				counter++;
				
				String nestedType = braravioEntityHelperService.getFieldType(attribute, type);
				
				BraravioEntitySchema nestedSchema = braravioEntityHelperService.entitySchema(nestedType.trim());
				
				Class<?> nestedClass = braravioEntityHelperService.getClass(nestedSchema.getTypeName());
				
				validate(params, nestedClass, counter, nestedSchema, collectionAlreadyExists);
			}
		}
	}

	private String processId(String type) {
		
		// Only the part after the last dot is kept; for example, a.b.Order gives Order-<current
		// millis>. A name with no dot is used whole, because lastIndexOf returns -1 and the
		// substring starts at 0.
		type = type.substring(type.lastIndexOf(".") + 1);
		
		return type + "-" + System.currentTimeMillis();
	}
}
