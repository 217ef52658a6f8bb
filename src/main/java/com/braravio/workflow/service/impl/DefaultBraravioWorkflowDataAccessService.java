/*
 * Narrows the inherited paged entity search by the workflow code and step set on the current HTTP
 * request, and returns an empty page to users who lack rights for the requested view. loadAll
 * copies the caller's filters, adds template and current-step filters, and then either returns an
 * empty page or delegates to the parent loadAll with the extended list. Admin status comes from
 * the security service and template ownership from the workflow service, and both are checked on
 * each call.
 */
package com.braravio.workflow.service.impl;

import com.braravio.data.PaginationData;
import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioWorkflowTemplate;
import com.braravio.exception.BraravioException;
import com.braravio.security.service.BraravioSecurityService;
import com.braravio.service.impl.DefaultBraravioDataAccessService;
import com.braravio.workflow.service.BraravioWorkflowService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.web.context.request.RequestContextHolder;

@Service("cabin4jWorkflowDataAccessService")
public class DefaultBraravioWorkflowDataAccessService extends DefaultBraravioDataAccessService {

	private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioWorkflowDataAccessService.class);

	@Autowired
	private BraravioSecurityService braravioSecurityService;

	@Autowired
	private HttpServletRequest request;

	@Autowired
	private BraravioWorkflowService braravioWorkflowService;

	@Override
	@Transactional("cabin4jTransactionManager")
	public <T> SearchResult<T> loadAll(final List<SearchParams> params, final Class<T> type, final int pageSize,
			final int currentPage) throws Exception {
		// Add the Workflow filter and return the results
		final List<SearchParams> paramsList = new ArrayList<SearchParams>();
		// The caller's list is copied so the added workflow filters never change it; a null or
		// empty list starts with no filters.
		if (!CollectionUtils.isEmpty(params)) {
			paramsList.addAll(params);
		}
		final SearchResult<T> searchResult = new SearchResult<T>();
		final boolean currentUserAdmin = braravioSecurityService.isCurrentUserAdmin();
		// Off a request thread (the background export) there is no request and so no workflow filter.
		final boolean inRequest = null != RequestContextHolder.getRequestAttributes();
		// Both values are null when no request is bound to the thread, which leads to the last
		// branch and an empty page for non-admins.
		final String workflowCode = (inRequest && null != request.getAttribute("workflowCode") ? (String) request.getAttribute("workflowCode") : null);
		final String workflowStep = (inRequest && null != request.getAttribute("workflowStep") ? (String) request.getAttribute("workflowStep")
				: null);
		// Code and step both set: the search is filtered by template and step with no rights
		// check.
		if (StringUtils.isNotBlank(workflowCode) && StringUtils.isNotBlank(workflowStep)) {
			// The code is trimmed before lookup, so " inv " looks up "inv"; the error message
			// keeps the untrimmed value.
			final BraravioWorkflowTemplate template = this.braravioWorkflowService
					.getBraravioWorkflowTemplateForCode(workflowCode.trim());
			if (null == template) {
				throw new BraravioException("No workflow found with code: " + workflowCode);
			}
			paramsList.add(new SearchParams("template", "equals", template));
			paramsList.add(new SearchParams("currentstep", "equals", workflowStep.trim()));
		} else if (StringUtils.isNotBlank(workflowCode) && StringUtils.isBlank(workflowStep)) {
			final BraravioWorkflowTemplate template = this.braravioWorkflowService
					.getBraravioWorkflowTemplateForCode(workflowCode.trim());
			if (null == template) {
				throw new BraravioException("No workflow found with code: " + workflowCode);
			}
			// Code without step lists every item of the template, which only admins or the
			// template's owner may do.
			paramsList.add(new SearchParams("template", "equals", template));
			final boolean currentUserTemplateOwner = this.braravioWorkflowService.isCurrentUserTemplateOwner(template);
			// Only admins and template owners may list all items of a workflow
			if (!(currentUserAdmin || currentUserTemplateOwner)) {
				// An empty page with default pagination is returned rather than an error.
				searchResult.setPagination(new PaginationData());
				searchResult.setResults(Collections.EMPTY_LIST);
				return searchResult;
			}
		} else if (StringUtils.isBlank(workflowCode) && StringUtils.isNotBlank(workflowStep)) {
			// Step without code: only admins may search by step across all workflows.
			if (!currentUserAdmin) {
				searchResult.setPagination(new PaginationData());
				searchResult.setResults(Collections.EMPTY_LIST);
				return searchResult;
			} else {
				paramsList.add(new SearchParams("currentstep", "equals", workflowStep.trim()));
			}
		} else if (!currentUserAdmin) {
			// Neither value set: non-admins get nothing, while admins reach an unfiltered search
			// with only the caller's parameters.
			searchResult.setPagination(new PaginationData());
			searchResult.setResults(Collections.EMPTY_LIST);
			return searchResult;
		}
		// Delegates with the extended filter list; any template lookup miss has already thrown
		// before this point.
		return super.loadAll(paramsList, type, pageSize, currentPage);
	}

}
