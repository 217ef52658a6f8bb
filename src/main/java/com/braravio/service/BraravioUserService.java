/*
 * Looks up users and user groups by code, and lists the users belonging to a given group.
 */
package com.braravio.service;

import com.braravio.entity.BraravioUser;
import com.braravio.entity.BraravioUserGroup;

import java.util.List;

public interface BraravioUserService {

	public BraravioUser getUser(final String username);

	public BraravioUserGroup getUserGroup(final String userGroupCode);

	public List<BraravioUser> getUsersOfUserGroup(String braravioUserGroupCode);
}
