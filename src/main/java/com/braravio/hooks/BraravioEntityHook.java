/*
 * Declares lifecycle callbacks for one entity type, each receiving the entity and its schema and
 * allowed to throw BraravioException. Every method defaults to doing nothing, so an implementation
 * overrides only the events it cares about.
 */
package com.braravio.hooks;

import com.braravio.entity.BraravioEntitySchema;
import com.braravio.exception.BraravioException;

public interface BraravioEntityHook<T> {

	/**
	 * The shown implementations override only load, save, update and delete; the refresh and
	 * after-event hooks keep these empty defaults everywhere.
	 */
	public default void loadHook(T entity, BraravioEntitySchema schema) throws BraravioException {
		// do nothing
	}

	public default void saveHook(T entity, BraravioEntitySchema schema) throws BraravioException {
		// do nothing
	}

	public default void updateHook(T entity, BraravioEntitySchema schema) throws BraravioException {
		// do nothing
	}

	public default void deleteHook(T entity, BraravioEntitySchema schema) throws BraravioException {
		// do nothing
	}

	public default void refreshHook(T entity, BraravioEntitySchema schema) throws BraravioException {
		// do nothing
	}

	public default void afterSaveHook(T entity, BraravioEntitySchema schema) throws BraravioException {
		// do nothing
	}

	public default void afterUpdateHook(T entity, BraravioEntitySchema schema) throws BraravioException {
		// do nothing
	}

	public default void afterRefreshHook(T entity, BraravioEntitySchema schema) throws BraravioException {
		// do nothing
	}
}
