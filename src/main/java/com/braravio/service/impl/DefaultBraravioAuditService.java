/*
 * Writes CREATE, UPDATE and DELETE audit entries through the data access service, but only when
 * the entity schema has auditing on and that operation's level is enabled. Enabled levels are read
 * on every call from the property "entity.audit.levels", falling back to the injected
 * configuration list when the property gives a null or empty list. The acting user is the first
 * vararg user or, if none is passed, the current session user. Failures while building or saving
 * an entry are logged and swallowed, so the caller's own operation is not interrupted by them.
 */
package com.braravio.service.impl;

import com.braravio.entity.BraravioAuditEntry;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioUser;
import com.braravio.entity.enums.BraravioAuditLevels;
import com.braravio.security.service.BraravioSecurityService;
import com.braravio.service.BraravioAuditService;
import com.braravio.service.BraravioDataAccessService;
import com.braravio.service.BraravioHelperService;
import com.braravio.service.BraravioPropertyService;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("cabin4jAuditService")
public class DefaultBraravioAuditService implements BraravioAuditService{

	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioAuditService.class);

	@Autowired
	private BraravioSecurityService braravioSecurityService;

	@Autowired
	private BraravioDataAccessService braravioDataAccessService;

	@Autowired
	private BraravioHelperService braravioHelperService;
	
	@Autowired
	private BraravioPropertyService braravioPropertyService;
	
	/**
	 * The comma-separated property is split without trimming and the level checks compare exactly,
	 * so "CREATE, UPDATE" enables CREATE but yields " UPDATE", which does not match.
	 */
	@Value("#{'${entity.audit.levels}'.split(',')}")
	private List<String> auditLevels;

	@Override
	public <T> void createEntityUpdateAuditEntry(T entity, BraravioEntitySchema entitySchema,Set<String> modifications,BraravioUser... users) {
		// Both checks run outside the try, so an exception from the property lookup or a null
		// schema reaches the caller instead of being logged.
		if(isUpdateAuditEnabled()&&entitySchema.isAudit()) {
			String pk = null;
			StringBuilder build = new StringBuilder();
			try{
				// Joins changed field names with a trailing separator, e.g. {name, email} gives
				// "name;email;" in the set's iteration order; a null or empty set gives "".
				if(!CollectionUtils.isEmpty(modifications)){
					Iterator<String> iterator = modifications.iterator();
					while(iterator.hasNext()){
						build.append(iterator.next()).append(";");
					}
				}
				// pk is declared before the try so the error log can report it; it stays null if
				// the failure happens before this call.
				pk = braravioHelperService.getUniqueId(entitySchema, entity);
				// Only the first passed user is recorded; any further users are ignored.
				BraravioUser user = users.length>0?users[0]:braravioSecurityService.getCurrentUserInSession();
				BraravioAuditEntry entry = new BraravioAuditEntry(entitySchema.getTypeName(), pk, BraravioAuditLevels.UPDATE, user.getCode(),build.toString());
				braravioDataAccessService.save(entry, null);
			}catch(Exception e){
				LOG.error("Exception occured while creating audit entry! Entity: "+entitySchema.getTypeName()+" Unique Id: "+pk+" Operation: UPDATE", e);
			}
		}
	}

	@Override
	public void createEntityCreateAuditEntry(String pk, BraravioEntitySchema entitySchema, BraravioUser... users) {
		if(isCreateAuditEnabled()&&entitySchema.isAudit()) {
			try{
				BraravioUser user = users.length>0?users[0]:braravioSecurityService.getCurrentUserInSession();
				// The key is trimmed before storing, whereas the DELETE entry stores the key
				// exactly as given.
				BraravioAuditEntry entry = new BraravioAuditEntry(entitySchema.getTypeName(), pk.trim(), BraravioAuditLevels.CREATE, user.getCode(),null);
				braravioDataAccessService.save(entry, null);
			}catch(Exception e){
				LOG.error("Exception occured while creating audit entry! Entity: "+entitySchema.getTypeName()+" Unique Id: "+pk.trim()+" Operation: CREATE", e);
			}
		}
	}

	@Override
	public void createEntityDeleteAuditEntry(String pk, BraravioEntitySchema entitySchema, BraravioUser... users) {
		if(isDeleteAuditEnabled()&&entitySchema.isAudit()) {
			try{
				BraravioUser user = users.length>0?users[0]:braravioSecurityService.getCurrentUserInSession();
				BraravioAuditEntry entry = new BraravioAuditEntry(entitySchema.getTypeName(), pk, BraravioAuditLevels.DELETE, user.getCode(),null);
				braravioDataAccessService.save(entry, null);
			}catch(Exception e){
				LOG.error("Exception occured while creating audit entry! Entity: "+entitySchema.getTypeName()+" Unique Id: "+pk+" Operation: DELETE", e);
			}
		}
	}

	/**
	 * A non-empty property value replaces the injected list entirely, and it is looked up on each
	 * call rather than cached here.
	 */
	private boolean isCreateAuditEnabled() {
		List<String> als = this.auditLevels;
		List<String> values = braravioPropertyService.getValues("entity.audit.levels");
		if(!CollectionUtils.isEmpty(values)){
			als = values;
		}

		return als.contains("CREATE");
	}

	private boolean isUpdateAuditEnabled() {
		List<String> als = this.auditLevels;
		List<String> values = braravioPropertyService.getValues("entity.audit.levels");
		if(!CollectionUtils.isEmpty(values)){
			als = values;
		}
		return als.contains("UPDATE");
	}

	private boolean isDeleteAuditEnabled() {
		List<String> als = this.auditLevels;
		List<String> values = braravioPropertyService.getValues("entity.audit.levels");
		if(!CollectionUtils.isEmpty(values)){
			als = values;
		}
		
		return als.contains("DELETE");
	}

}
