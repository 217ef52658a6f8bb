package com.braravio.service;

import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioUser;

import java.util.Set;

/**
 * Audits creating/changing/deleting entry of the Braravio system
 *
 */
public interface BraravioAuditService {
	/**
	 * Creating UPDATE audit entry of the provided entity
	 * @param entity
	 * @param entitySchema
	 * @param modifications
	 * @param users Users who are responsible for making audit change. If no user is passed, the current user from session is used.
	 */
	public <T> void createEntityUpdateAuditEntry(T entity, BraravioEntitySchema entitySchema, Set<String> modifications, BraravioUser...users);

	/**
	 * Creating CREATE audit entry of the provided pk
	 * @param pk
	 * @param entitySchema
	 * @param users Users who are responsible for making audit change. If no user is passed, the current user from session is used.
	 */
	public void createEntityCreateAuditEntry(String pk, BraravioEntitySchema entitySchema, BraravioUser...users);

	/**
	 * Creating DELETE audit entry of the provided pk
	 * @param pk
	 * @param entitySchema
	 * @param users Users who are responsible for making audit change. If no user is passed, the current user from session is used.
	 */
	public void createEntityDeleteAuditEntry(String pk, BraravioEntitySchema entitySchema, BraravioUser...users);
}
