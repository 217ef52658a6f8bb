package com.braravio.service;

import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioEntitySchema;

import java.util.List;

/**
 * Service providing access to persistence layer.
 */
public interface BraravioDataAccessService {
	/**
	 * Load a single entity instance with provided pk
	 * @param pk
	 * @param clazz
	 * @param entitySchema
	 * @return a valid instance or null if not found.
	 */
	public <T> T load(String pk, Class<T> clazz, BraravioEntitySchema entitySchema) throws Exception;

	/**
	 * Save a single entity
	 * @param entity
	 * @param entitySchema
	 */
	public <T> String save(T entity, BraravioEntitySchema entitySchema) throws Exception;

	/**
	 * Update existing entity
	 * @param entity
	 * @param entitySchema
	 */
	public <T> void update(T entity, BraravioEntitySchema entitySchema) throws Exception;

	/**
	 * Delete existing entity
	 * @param entity
	 * @param entitySchema
	 */
	public <T> void remove(T entity, BraravioEntitySchema entitySchema) throws Exception;

	/**
	 * Search entity using search params
	 * @param searchParams
	 * @return search result matching search params
	 */
	public <T> SearchResult<T> loadAll(List<SearchParams> searchParams, Class<T> clazz, int pageSize, int currentPage)
			throws Exception;

	/**
	 * Updates the in memory entity with latest values from database.
	 * @param entity 
	 * @param entitySchema 
	 */
	public default <T> void refresh(T entity, BraravioEntitySchema entitySchema) throws Exception{
		
	};
}
