package com.braravio.service;

import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioUser;
import com.braravio.exception.BraravioException;

import java.util.List;
import java.util.Set;

/**
 *
 * Service providing methods to perform all CRUD operations on {@linkplain BraravioEntitySchema} entities.<p>
 * Braravio internally uses the persistence layer to perform actual CRUD operations.
 *
 */
public interface BraravioService {
	/**
	 * Returns instance of  entity of type as defined by the provided class and with its identification value present in {@linkplain BraravioEntitySchema}.
	 * @see BraravioEntitySchema
	 * @param primaryKey
	 * @param clazz
	 * @return
	 * @throws BraravioException Exception while getting instance. Refer to {@linkplain BraravioException}
	 */
	public <T> T loadInstance(String primaryKey, Class<T> clazz,BraravioUser...user) throws BraravioException;
	
	/**
	 * Returns instance of  entity of type as defined by the provided class and with its identification value present in {@linkplain BraravioEntitySchema}.
	 * @see BraravioEntitySchema
	 * @param primaryKey
	 * @param clazz
	 * @return
	 * @throws BraravioException Exception while getting instance. Refer to {@linkplain BraravioException}
	 */
	public <T> T loadWithOutAccessCheck(String primaryKey, Class<T> clazz) throws BraravioException;

	/**
	 * Return list of entities using the search params.
	 * @param searchParams
	 * @param clazz
	 * @return the search result having a list of entities matching the search criteria in params.
	 * @throws BraravioException Exception while getting instances. Refer to {@linkplain BraravioException}
	 */
	public <T> SearchResult<T> loadAllInstances(List<SearchParams> searchParams, Class<T> clazz, int pageSize, int currentPage) throws BraravioException;

	/**
	 * Save entity of type T with specified primary key. If there is no primary key specified, Braravio framework will auto generate the primary key based on the type of {@linkplain BraravioEntitySchema}.
	 * @see BraravioEntitySchema
	 * @param entity
	 * @return primary key of the saved entity or null if entity is not unique.
	 * @throws BraravioException Exception while saving instance. Refer to {@linkplain BraravioException}
	 */
	public <T> String save(T entity,BraravioUser...user) throws BraravioException;

	/**
	 * Update an existing entity. If the entity schema of the provided entity does not exists, an exception occurs.
	 * @see BraravioEntitySchema
	 * @param entity
	 * @throws BraravioException Exception while updating instance. Refer to {@linkplain BraravioException}
	 */
	public <T> void update(T entity,BraravioUser...user) throws BraravioException;

	/**
	 * Update an existing entity. If the entity schema of the provided entity does not exists, an exception occurs.
	 * @see BraravioEntitySchema
	 * @param entity
	 * @param modifications
	 * @param user
	 * @throws BraravioException Exception while updating instance. Refer to {@linkplain BraravioException}
	 */
	public <T> void update(T entity,Set<String> modifications,BraravioUser...user) throws BraravioException;
	
	/**
	 * Remove the entity corresponding to specified type and primary key.
	 * @param pk
	 * @param clazz
	 * @throws BraravioException Exception while deleting instance. Refer to {@linkplain BraravioException}
	 */
	public <T> void remove(String pk, Class<T> clazz,BraravioUser...user) throws BraravioException;

	/**
	 * Remove the provided entity.
	 * @param entity
	 * @throws BraravioException Exception while deleting instance. Refer to {@linkplain BraravioException}
	 */
	public <T> void remove(T entity,BraravioUser...user) throws BraravioException;

	/*
	 * Read the latest information from database to refresh all properties of entity.
	 * Important: It should refresh the properties, not the references. References means that all existing references will not be replaced with newer version.
	 * But if the type of property is collection or map, existing collection or map will get all values replaced with values from database. Entire collection/map will be replaced entirely.
	 * @param entity
	 * @throws BraravioException Exception while refreshing instance. Refer to {@linkplain BraravioException}
	 */
	public <T> void refresh(T entity) throws BraravioException;
}
