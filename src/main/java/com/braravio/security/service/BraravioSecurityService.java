/*
 * Defines lookups of the logged-in user, their authorities and groups, and read, create, update
 * and delete checks against an entity schema.
 */
package com.braravio.security.service;

import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioUser;
import com.braravio.entity.BraravioUserGroup;

import java.util.Set;

public interface BraravioSecurityService {

	BraravioUser getCurrentUserInSession();

	boolean isUserLoggedIn();

	boolean isCurrentUserAdmin();

	Set<String> getCurrentUserAuthorities();

	Set<BraravioUserGroup> getCurrentUserGroups();

	boolean hasReadRights(BraravioEntitySchema entitySchema);

	boolean hasCreateRights(BraravioEntitySchema entitySchema);

	boolean hasUpdateRights(BraravioEntitySchema entitySchema);

	boolean hasDeleteRights(BraravioEntitySchema entitySchema);

	/**
	 * Overloads that take a user judge that user's own groups instead of the current session.
	 */
	boolean hasReadRights(BraravioEntitySchema entitySchema, BraravioUser user);

	boolean hasCreateRights(BraravioEntitySchema entitySchema, BraravioUser user);

	boolean hasUpdateRights(BraravioEntitySchema entitySchema, BraravioUser user);

	boolean hasDeleteRights(BraravioEntitySchema entitySchema, BraravioUser user);

}
