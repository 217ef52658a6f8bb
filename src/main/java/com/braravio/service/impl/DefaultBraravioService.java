package com.braravio.service.impl;

import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioUser;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioAuditService;
import com.braravio.service.BraravioHelperService;
import com.braravio.service.BraravioService;
import com.braravio.strategy.BraravioStrategy;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Default implementation of {@link com.braravio.service.BraravioService BraravioService} service.
 * This service mainly performs CRUD operations, though there are also some other miscellaneous tasks.
 */
@Service("cabin4jService")
public final class DefaultBraravioService implements BraravioService {

	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioService.class);

	@Autowired
	private BraravioStrategy braravioStrategy;
	@Autowired
	private BraravioHelperService braravioHelperService;
	@Autowired
	private BraravioAuditService braravioAuditService;

	/**
	 * Load an instance of a given entity type identified with a given pk.
	 * The caller of this method can provide a BraravioUser who should have read access to the entity to be loaded. 
	 * This method uses EntitySchema corresponding to the className of the provided entity type, for instance, in process.
	 * 
	 * @param pk 	of the entity instance to be fetched.
	 * @param cls 	passed as Class type attribute for loading the specific entity instance.
	 * 
	 * @return 	Class&lt;T&gt; entity which we searched for from database.
	 * @throws	BraravioException if loading the entity fails.
	 * 
	 */
	@Override
	public <T> T loadInstance(String pk, Class<T> cls, BraravioUser... user)  throws BraravioException {

		// Every operation in this class resolves the entity schema from a class name and hands it
		// to the strategy together with the optional users.
		return braravioStrategy.loadInstance(pk, cls, braravioHelperService.entitySchema(cls.getName()), user);
	}

	/**
	 * Loads an entity instance without checking the access of the current user.
	 *
	 * @param pk 	of the entity instance to be fetched.
	 * @param cls 	passed as Class type attribute for loading the specific entity instance.
	 * 
	 * @return 	Class&lt;T&gt; entity which we searched for from database.
	 * @throws	BraravioException if loading the entity fails.
	 * 
	 */
	@Override
	public <T> T loadWithOutAccessCheck(String pk, Class<T> cls) throws BraravioException{

		// Same schema lookup as loadInstance, but no user is passed to the strategy.
		return this.braravioStrategy.loadWithOutAccessCheck(pk, cls, braravioHelperService.entitySchema(cls.getName()));
	}

	/**
	 * This service can load all instances of a single entity in database. Caller of this method can provide pageSize, to limit the number of entity instances 
	 * required to return in result, if required.
	 * 
	 * @param params which are used to search specific items through the criteria query.
	 *  
	 * @param cls 			the entity type which must be loaded for the given search parameters. This should never be null.
	 * @param pageSize 		if this is provided, it will limit the number of instances to return.
	 * @param currentPage 	signifies which page is required, if we are applying pagination on the query.
	 * 
	 * @return SearchResult&lt;T&gt; 	the entity instances which have been successfully searched.
	 * 
	 * 
	 * @throws BraravioException if loading the entities fails.
	 */
	@Override
	public <T> SearchResult<T> loadAllInstances(List<SearchParams> params, Class<T> cls, int pageSize, int currentPage)  throws BraravioException {

		// pageSize and currentPage pass through unchanged. The schema comes from cls.getName(), so
		// a null cls fails here with a NullPointerException.
		return braravioStrategy.loadAllInstances(params, cls, braravioHelperService.entitySchema(cls.getName()), pageSize, currentPage);
	}

	/**
	 * Caller of this service can save any persistent capable entity. The caller does not need to specify its BraravioUser.
	 * After saving, an entity create audit entry is created.
	 * 
	 * @param 	entity 	passed for being interpreted as persistence capable entity to save.
	 * 
	 * @return 	the primary key to the entity saved in database.
	 * @throws 	BraravioException if saving the entity fails.
	 */
	@Override
	public <T>  String save(T entity, BraravioUser... user) throws BraravioException{
		// The schema comes from the entity's runtime class, so a null entity fails here before
		// anything is written.
		BraravioEntitySchema schema = braravioHelperService.entitySchema(entity.getClass().getName());
		// The create audit entry is written only after the strategy returns the new pk. If saving
		// throws, no entry is created.
		String pk = braravioStrategy.save(entity, schema, user);

		//creating entity create type audit entry 
		braravioAuditService.createEntityCreateAuditEntry(pk, schema, user);

		return pk;
	}


	/**
	 * Caller of this service can modify or update any entity object provided through the parameter of this service, representing an entity type to update.
	 * 
	 * @param 	entity 	type object passed as the entity which should be updated
	 * 
	 * @throws 	BraravioException if updating the entity fails.
	 */

	@Override
	public <T> void update(T entity, BraravioUser... user)  throws BraravioException {
		// Delegates with an empty modification set, so the audit service receives no modified
		// names.
		update(entity, Collections.emptySet() , user);
	}

	@Override
	public <T> void update(T entity, Set<String> modifications, BraravioUser... user) throws BraravioException {
		BraravioEntitySchema schema = braravioHelperService.entitySchema(entity.getClass().getName());
		// The update audit entry follows only a successful update. A failure in the strategy skips
		// it.
		braravioStrategy.update(entity, schema, user);

		//creating entity update type audit entry
		braravioAuditService.createEntityUpdateAuditEntry(entity, schema, modifications, user);
	}

	/**
	 * Caller of this service can delete the entity identified with the given pk and type.
	 * 
	 * @param pk	of the entity which should be removed.
	 * @param cls	type of the entity which should be removed.
	 * 
	 * @throws BraravioException if loading or removing the entity fails.
	 */


	@Override
	public <T> void remove(String pk, Class<T> cls, BraravioUser... user)  throws BraravioException {

		// Loads the instance by pk and type, then reuses the entity overload, so both paths remove
		// and audit the same way.
		remove(loadInstance(pk, cls), user);
	}

	@Override
	public <T> void remove(T entity, BraravioUser... user)  throws BraravioException{
		BraravioEntitySchema schema = braravioHelperService.entitySchema(entity.getClass().getName());
		// The id is read before the removal. A failure to read it is only logged, so the removal
		// still runs and the delete audit entry receives a null pk.
		String pk = null;
		try {
			pk = braravioHelperService.getUniqueId(schema, entity);
		} catch (BraravioException e) {
			LOG.error(e.getMessage(), e);
		}

		braravioStrategy.remove(entity, schema, user);

		//creating entity delete type audit entry
		braravioAuditService.createEntityDeleteAuditEntry(pk, schema, user);

	}

	@Override
	public <T> void refresh(T entity) throws BraravioException {

		// Refresh writes no audit entry.
		BraravioEntitySchema schema = braravioHelperService.entitySchema(entity.getClass().getName());
		braravioStrategy.refresh(entity, schema);

	}


}
