/*
 * Prepares a workflow instance for display when it is loaded. It replaces the assignedTo field
 * with content built from the "internal/workflow/assignedto" template, using the current value,
 * the current step's assignees and a disabled flag. When the logged-in user holds the current
 * assignment, it also fills nextSteps with content built from the "internal/workflow/nextsteps"
 * template and the list of possible next steps.
 */
package com.braravio.hooks.entities;

import com.braravio._form.service.BraravioEntityHelperService;
import com.braravio.data.WorkflowStepData;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioUser;
import com.braravio.entity.BraravioWorkflowInstance;
import com.braravio.exception.BraravioException;
import com.braravio.hooks.BraravioEntityHook;
import com.braravio.security.service.BraravioSecurityService;
import com.braravio.workflow.service.BraravioWorkflowService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("cabin4jWorkflowInstanceHook")
public class BraravioWorkflowInstanceHook implements BraravioEntityHook<BraravioWorkflowInstance> {

    private final static Logger LOG = LoggerFactory.getLogger(BraravioWorkflowInstanceHook.class);

    private static final String ASSIGNEDTO = "internal/workflow/assignedto";
    private static final String NEXTSTEPS = "internal/workflow/nextsteps";

    @Autowired
    private BraravioWorkflowService braravioWorkflowService;

    @Autowired
    private BraravioEntityHelperService braravioEntityHelperService;

    @Autowired
    private BraravioSecurityService braravioSecurityService;

    @Override
    public void loadHook(BraravioWorkflowInstance entity, BraravioEntitySchema schema) throws BraravioException {
        // Read before setAssignedTo below overwrites the field, so the template receives the
        // original assignee value.
        String assignedTo = entity.getAssignedTo();
        List<String> assignees = braravioWorkflowService.getAssigneesForCurrentStep(entity);
        Map<String, Object> context = new HashMap<>();
        context.put("assignedTo", assignedTo);
        context.put("assignees", assignees);
        // An admin, the template owner or the current step owner gets an empty disabled value, so
        // the rendered control stays usable; anyone else gets "disabled".
        if (braravioSecurityService.isCurrentUserAdmin()
                || braravioWorkflowService.isCurrentUserTemplateOwner(entity.getTemplate())
                || braravioWorkflowService.isCurrentUserCurrentStepOwner(entity)) {
            context.put("disabled", "");
        } else {
            context.put("disabled", "disabled");
        }
        // From here on, assignedTo holds the built content instead of the raw assignee value.
        entity.setAssignedTo(braravioEntityHelperService.createContent(context, ASSIGNEDTO));
        if (braravioSecurityService.isUserLoggedIn()) {
            BraravioUser currentSessionUser = braravioSecurityService.getCurrentUserInSession();
            // Requires both a session user and a current assignment; otherwise nextSteps is not
            // set by this hook.
            if (null != currentSessionUser && null != entity.getCurrentAssignment()) {
                // The match is by user code, so only the user the current step is assigned to gets
                // the next-steps content.
                if (currentSessionUser.getCode().equals(entity.getCurrentAssignment().getCode())) {
                    List<WorkflowStepData> nextSteps = braravioWorkflowService.getNextSteps(entity);
                    Map<String, Object> nextStepsContext = new HashMap<>();
                    nextStepsContext.put("nextSteps", nextSteps);
                    entity.setNextSteps(braravioEntityHelperService.createContent(nextStepsContext, NEXTSTEPS));
                }
            }
        }


    }

}
