/*
 * Narrows the inherited entity search to the current user unless that user holds the admingroup
 * authority. It reads the user's authorities from the security service, fails when there are none,
 * and otherwise appends an equals condition on the user field before delegating to the parent
 * search, which builds the query and paging. The caller's list is copied, so it is never modified.
 */
package com.braravio.service.impl;

import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.exception.BraravioException;
import com.braravio.security.service.BraravioSecurityService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Default implementation of {@link BraravioDataAccessService}
 * 
 *
 */
@Service("cabin4jExportDataAccessService")
public class DefaultBraravioExportDataAccessService extends DefaultBraravioDataAccessService {
	
	/** Logger instance **/
	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioExportDataAccessService.class);	
	@Autowired
	private BraravioSecurityService braravioSecurityService;
	
    /**
     * {@inheritDoc}
     */	
	@Override
	@Transactional(value = "cabin4jTransactionManager")
	public <T> SearchResult<T> loadAll(List<SearchParams> params, Class<T> type, int pageSize, int currentPage)  throws Exception {
		// A null or empty authority set stops the search with an exception before any query runs.
		final Set<String> grants = braravioSecurityService.getCurrentUserAuthorities();
		if(CollectionUtils.isEmpty(grants)) {
			throw new BraravioException("No authorities available for user in session.");
		}
		final List<SearchParams> paramList = new ArrayList<>();
		if(CollectionUtils.isNotEmpty(params)) {
			paramList.addAll(params);
		}
		//Only admin group users can access data outside their own profile.
		if(!grants.contains("admingroup")) {
		   // The added condition binds the session user to the entity's user attribute, so every
		   // searched entity needs a field named user.
		   paramList.add(new SearchParams("user", "equals", braravioSecurityService.getCurrentUserInSession()));
		}	
		return super.loadAll(paramList, type, pageSize, currentPage);
	}
}
