/*
 * Spring MVC interceptor that decides before a handler runs whether the current user may reach an
 * entity-type page, and passes workflow form context into the view. preHandle reads a page type
 * from the "page-type" parameter or PAGE-TYPE header. Workflow-form requests always pass and store
 * access groups, workflow code and step as request attributes. Other requests need a "type"
 * parameter naming exactly one stored entity schema that the access evaluator accepts. postHandle
 * copies the stored code and step into the model, so it depends on preHandle having set them on
 * the same request.
 */
package com.braravio.filters;

import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioService;
import com.braravio.service.BraravioUserGroupAccessEvaluatorService;
import com.braravio.workflow.service.BraravioWorkflowService;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.servlet.AsyncHandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class BraravioEntityAccessFilter implements AsyncHandlerInterceptor {

    private static final Logger LOG = LoggerFactory.getLogger(BraravioEntityAccessFilter.class);

    /**
     * Request parameter whose value is matched against the stored schemas' typeName.
     */
    private static final String TYPE = "type";

    @Autowired
    private BraravioUserGroupAccessEvaluatorService braravioUserGroupAccessEvaluatorService;
    @Autowired
    private BraravioService braravioService;
    @Autowired
    private BraravioWorkflowService braravioWorkflowService;

    @Override
    public boolean preHandle(final HttpServletRequest request,
                             final HttpServletResponse response, final Object handler)
            throws Exception {
        try {
            final String type;
            String pagetype = getPageTypeFromRequest(request);
            // Workflow forms skip the entity-schema check and return true without consulting the
            // access evaluator.
            if (StringUtils.isNotBlank(pagetype) && pagetype.equals("workflow-form")) {
                String instance = request.getHeader("WORKFLOW-INSTANCE");
                if (StringUtils.isNotBlank(instance)) {
                    // The header is trimmed and parsed as a long, so a non-numeric value throws,
                    // and the catch below then denies the request.
                    request.setAttribute("workflowEntityAccessGroup", braravioWorkflowService.getAccessGroupsForCurrentStep(Long.valueOf(instance.trim())));
                }

                // The parameter name is the lower-cased header name, such as "workflow-code", and
                // the parameter wins over the header when both are set.
                String workflowCode = request.getParameter("WORKFLOW-CODE".toLowerCase());
                if (StringUtils.isBlank(workflowCode)) {
                    workflowCode = request.getHeader("WORKFLOW-CODE");
                }
                request.setAttribute("workflowCode", workflowCode);

                String workflowStep = request.getParameter("WORKFLOW-STEP".toLowerCase());
                if (StringUtils.isBlank(workflowStep)) {
                    workflowStep = request.getHeader("WORKFLOW-STEP");
                }
                request.setAttribute("workflowStep", workflowStep);


                return true;
            } else if (!StringUtils.isNotBlank(type = request.getParameter(TYPE))) {
                return false;
            }
            final SearchResult<BraravioEntitySchema> result = braravioService
                    .loadAllInstances(Collections.singletonList(new SearchParams(
                                            "typeName"
                                            , "equals", type)),
                            BraravioEntitySchema.class, -1, -1);
            // Zero or several matching schemas both throw, and the catch turns either case into a
            // denied request.
            if (CollectionUtils.isEmpty(result.getResults())) {
                throw new BraravioException("No entity type found in database for: " + type);
            }
            if (result.getResults().size() > 1) {
                throw new BraravioException("More than one entity type found in database for: " + type);
            }
            final BraravioEntitySchema entity = result.getResults().get(0);
            return braravioUserGroupAccessEvaluatorService.isEntitySchemaAccessibleToCurrentUser(entity);
        } catch (final Exception e) {
            LOG.error("Exception occured while evaluating entity access rights.", e);
        }
        return false;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
        String pagetype = getPageTypeFromRequest(request);
        // The null check lets handlers that produce no ModelAndView pass through untouched.
        if (StringUtils.isNotBlank(pagetype) && pagetype.equals("workflow-form") && null != modelAndView) {
            modelAndView.addObject("workflowCode", request.getAttribute("workflowCode"));
            modelAndView.addObject("workflowStep", request.getAttribute("workflowStep"));
        }
    }

    /**
     * Lower-case parameter first, then the PAGE-TYPE header; returns null when neither is present.
     */
    private String getPageTypeFromRequest(HttpServletRequest request) {
        String pagetype = request.getParameter("PAGE-TYPE".toLowerCase());
        if (StringUtils.isBlank(pagetype)) {
            pagetype = request.getHeader("PAGE-TYPE");
        }
        return pagetype;
    }
}
