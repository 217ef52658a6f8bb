package com.braravio.service.impl;

import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioUser;
import com.braravio.entity.BraravioUserGroup;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioDataAccessService;
import com.braravio.service.BraravioUserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Default implementation of {@link BraravioUserService BraravioUserService} 
 */

@Service("cabin4jUserService")
public class DefaultBraravioUserService implements BraravioUserService
{
	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioUserService.class);
	@Autowired
	private BraravioDataAccessService braravioDataAccessService;

	/**
	 * This service searches for active {@link BraravioUser BraravioUser} instance corresponding to the param provided.
	 * 
	 * @param code value at which a single {@link BraravioUser BraravioUser} instance is to be searched for.
	 * 
	 * @return BraravioUser instance corresponding to the param value.
	 * 
	 * @throws BraravioException if the code is blank, or if no record found with the provided code value,
	 *  or if an unexpected exception occurs.
	 */


	@Override
	public BraravioUser getUser(String code) {

		// This check sits outside the try, so this exception is thrown without being logged.
		// BraravioException must be unchecked, since getUser declares no throws clause.
		if(StringUtils.isBlank(code)){
			throw new BraravioException("User code cannot be blank!");
		}
		try {

			// Only active users match the trimmed code. An inactive user is reported as not found.
			List<SearchParams> params= new ArrayList<>();
			 params.add(new SearchParams("code", "equals", code.trim()));
			 params.add(new SearchParams("active", "equals", true));

			final SearchResult<BraravioUser> searchResult = this.braravioDataAccessService.loadAll(params, BraravioUser.class, -1, -1);

			if(null == searchResult || CollectionUtils.isEmpty(searchResult.getResults())){
				throw new BraravioException("Unable to find with user with code '"+code+"'.");
			}

			// When several records match, the first one is returned without further check.
			return searchResult.getResults().get(0);
		} catch (BraravioException e) {
			// Logged and rethrown as is, so the generic catch below does not wrap it a second
			// time.
			LOG.error(e.getMessage(), e);
			throw e;
		}catch (Exception e) {
			LOG.error("Exception occurred while searching for user with code '{}'.", code,  e);
			throw new BraravioException("Exception occurred while searching for user with code '"+code+"'.", e);
		}
	}

	/**
	 * This service searches for {@link BraravioUserGroup BraravioUserGroup} instance corresponding to the param provided.
	 * 
	 * @param code value at which a single {@link BraravioUserGroup BraravioUserGroup} instance is to be searched for.
	 * 
	 * @return BraravioUserGroup instance corresponding to the param value.
	 * 
	 * @throws BraravioException if the code is blank, or if no record found with the provided code value,
	 *  or if an unexpected exception occurs.
	 */

	@Override
	public BraravioUserGroup getUserGroup(String code) {

		if(StringUtils.isBlank(code)){
			throw new BraravioException("User group code cannot be blank!");
		}

		try {
			List<SearchParams> params= new ArrayList<>();
			// There is no active filter for groups; any group with the trimmed code matches.
			params.add(new SearchParams("code", "equals", code.trim()));

			final SearchResult<BraravioUserGroup> searchResult = this.braravioDataAccessService.loadAll(params, BraravioUserGroup.class, -1, -1);

			if(null == searchResult || CollectionUtils.isEmpty(searchResult.getResults())){
				throw new BraravioException("Unable to find with user group with code '"+code+"'.");
			}

			return searchResult.getResults().get(0);
		} catch (BraravioException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		}catch (Exception e) {
			LOG.error("Exception occurred while searching for user group with code '{}'.", code,  e);
			throw new BraravioException("Exception occurred while searching for user group with code '"+code+"'.", e);
		}
	}


	@Override
	public List<BraravioUser> getUsersOfUserGroup(String code) {

		// Resolved outside the try, so a blank or missing group throws straight from getUserGroup
		// and is not logged again here.
		BraravioUserGroup usergroup = this.getUserGroup(code);

		try {

			List<SearchParams> params= new ArrayList<>();
			params.add(new SearchParams("active", "equals", Boolean.TRUE));
			// Users are matched against the group's pk in their userGroups, not against the group
			// code, and only active users are kept.
			params.add(new SearchParams("userGroups", "contains", usergroup.getPk()));

			final SearchResult<BraravioUser> searchResult = this.braravioDataAccessService.loadAll(params, BraravioUser.class,-1, -1);

			if(null != searchResult && CollectionUtils.isNotEmpty(searchResult.getResults())){
				return searchResult.getResults();
			}
		} catch (BraravioException e) {
			LOG.error(e.getMessage(), e);
			throw e;
		}catch (Exception e) {
			LOG.error("Exception occurred while searching  users for user group with code '{}'.", code,  e);
			throw new BraravioException("Exception occurred while searching users for user group with code '"+code+"'.", e);
		}

		// A group without active users gives an empty list rather than an error.
		return Collections.emptyList();

	}



}
