/*
 * Evicts a cached entity schema whenever an entity schema is saved, updated or removed through
 * this data access service, then hands the write itself to the inherited implementation. Each of
 * the three write methods runs in a transaction on the named transaction manager and evicts before
 * delegating.
 */
package com.braravio.service.impl;

import com.braravio.entity.BraravioEntitySchema;
import com.braravio.service.BraravioDataAccessService;
import com.braravio.utility.service.BraravioCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of {@link BraravioDataAccessService BraravioDataAccessService} which removes entity schemas from the cache
 * when they are saved, updated or removed.
 */
@Service("entityCacheDataAccessService")
public class DefaultEntityCacheDataAccessService  extends DefaultBraravioDataAccessService
implements BraravioDataAccessService {

	private static final Logger LOG = LoggerFactory.getLogger(DefaultEntityCacheDataAccessService.class);

	@Autowired
	private BraravioCache<String, BraravioEntitySchema> braravioEntitySchemaCache;

	@Transactional("cabin4jTransactionManager")
	@Override
	public <T> String save(T entity, BraravioEntitySchema schema) throws Exception {

		removeEntitySchemaFromCache(entity);

		return super.save(entity, schema);

	}

	@Transactional("cabin4jTransactionManager")
	@Override
	public <T> void update(T entity, BraravioEntitySchema schema) throws Exception {

		removeEntitySchemaFromCache(entity);

		super.update(entity, schema);
	}

	@Transactional("cabin4jTransactionManager")
	@Override
	public <T> void remove(T entity, BraravioEntitySchema schema) throws Exception {

		removeEntitySchemaFromCache(entity);

		super.remove(entity, schema);
	}


	/**
	 * Only BraravioEntitySchema instances cause an eviction; any other entity, or null, fails the
	 * instanceof test and leaves the cache untouched.
	 */
	private <T> void removeEntitySchemaFromCache(T entity) {

		if(entity instanceof BraravioEntitySchema) {

			BraravioEntitySchema entitySchema = (BraravioEntitySchema)entity;
			this.braravioEntitySchemaCache.remove(entitySchema.getTypeName());
		}

	}

}
