/*
 * Adds entity helpers for forms to the general helper service this class extends. It generates
 * random 20-character keys, renders HTML templates from the classpath with a data context, and
 * builds a labelled list made of an entity type plus its related types. For that list, related
 * type names come from a class hierarchy cache. Each one is filtered by schema existence and by
 * the current user's access, then sorted by label.
 */
package com.braravio._form.service.impl;

import com.braravio._form.service.BraravioEntityHelperService;
import com.braravio.data.KeyValueData;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioDataAccessService;
import com.braravio.service.BraravioUserGroupAccessEvaluatorService;
import com.braravio.service.impl.DefaultBraravioHelperService;
import com.braravio.utility.service.BraravioFreemakerService;
import com.braravio.utility.service.impl.BraravioClassHierarchyCache;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cabin4jEntityHelperService")
public class DefaultBraravioEntityHelperService extends DefaultBraravioHelperService implements BraravioEntityHelperService {
	
	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioEntityHelperService.class);
	
	/**
	 * Alphabet of 62 characters (26 upper-case letters, 10 digits, 26 lower-case letters) from
	 * which randomAlphaNumericKey draws.
	 */
	protected static final String ALPHA_NUMERIC_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz";
	
	protected static final String TEMPLATES = "/templates/";
	protected static final String ENTITIES = "/entities/";
	private static final String HTML = ".html";
	private static final String JSON = ".json";
	
	private static final String SYSTEM_ENTITIES_PACKAGE = "com.braravio.entity";
	
	/**
	 * One SecureRandom instance is shared by every call. SecureRandom is thread-safe, so
	 * concurrent requests may draw from it.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	
	@Autowired
	private BraravioFreemakerService braravioFreemakerService;
	@Autowired
	private BraravioDataAccessService braravioDataAccessService;
	@Autowired
	private BraravioClassHierarchyCache braravioClassHierarchyCache;
	@Autowired
	private BraravioUserGroupAccessEvaluatorService braravioUserGroupAccessEvaluatorService;
	
	@Override
	public String randomAlphaNumericKey() {
        int count = 20;
		
        StringBuilder builder = new StringBuilder();
        
        // The post-decrement test runs the body while count reads 20, 19, down to 1, and stops
        // when it reads 0. So every key is exactly 20 characters, each picked uniformly from the
        // 62-character alphabet.
        while (count-- != 0) {
            int character = RANDOM.nextInt(ALPHA_NUMERIC_STRING.length());
            
            builder.append(ALPHA_NUMERIC_STRING.charAt(character));
        }
        
        return builder.toString();
    }
	
	@Override
	public String createContent(Map<String, Object> context, String vmName) throws BraravioException {
		
		try {
			// The template path is built as /templates/ plus vmName plus .html; for example,
			// vmName "editor" resolves to /templates/editor.html. Any exception from rendering is
			// rethrown as a BraravioException naming vmName.
			return (braravioFreemakerService.processTemplateFromClasspath(context, TEMPLATES + vmName + HTML));
		} catch (Exception e) {
			throw new BraravioException("Exception occured while creating content for VM: " + vmName, e);
		}
	}
	
	@Override
	public List<KeyValueData> getEntityTypeHierarchy(String type) {
		
		List<KeyValueData> finaltypes = new ArrayList<>();
		
		// The requested type goes first and is left out only when entitySchema returns null. Its
		// label is the alias when non-blank, otherwise the type name.
		BraravioEntitySchema superType = entitySchema(type);
		
		if(null != superType) {
			finaltypes.add(new KeyValueData(superType.getTypeName(), StringUtils.isNotBlank(superType.getAlias()) ? superType.getAlias() : superType.getTypeName()));
		}
		
		// Related type names come from the hierarchy cache, keyed by the trimmed type. Each one is
		// kept only if an entity schema exists for it and the current user may access that schema.
		Set<String> hierarchy = braravioClassHierarchyCache.get(type.trim());
		
		if(CollectionUtils.isNotEmpty(hierarchy)) {
			List<KeyValueData> types = new ArrayList<>();
			for(String hie : hierarchy) {
				if(entitySchemaExists(hie)) {
					BraravioEntitySchema cabinEntity = entitySchema(hie);

					if(braravioUserGroupAccessEvaluatorService.isEntitySchemaAccessibleToCurrentUser(cabinEntity)) {
						types.add(new KeyValueData(cabinEntity.getTypeName(), StringUtils.isNotBlank(cabinEntity.getAlias()) ? cabinEntity.getAlias() : cabinEntity.getTypeName()));
					}
				}
			}
			
			
			// Only the collected related types are sorted, ascending by label with
			// String.compareTo, so upper-case labels come before lower-case ones. They are then
			// appended after the requested type, which keeps first place.
			types.sort(new Comparator<KeyValueData>() {
                @Override
                public int compare(KeyValueData o1, KeyValueData o2) {
                    if (o1.getValue().equals(o2.getValue())) {
                        return 0;
                    }
                    return o1.getValue().compareTo(o2.getValue());
                }
            });
			
			finaltypes.addAll(types);
		}
		
		return finaltypes;
	}
}
