/*
 * Runs the action named on a workflow step by looking it up as a Spring bean of type
 * BraravioWorkflowAction and invoking it on the instance. A step with a blank action name does
 * nothing. A failed lookup, a null bean and a failing action all surface as BraravioException,
 * with the action, step and workflow named in the message.
 */
package com.braravio.workflow.service.impl;

import com.braravio.data.WorkflowStepData;
import com.braravio.entity.BraravioWorkflowInstance;
import com.braravio.exception.BraravioException;
import com.braravio.utility.SpringUtils;
import com.braravio.workflow.BraravioWorkflowAction;
import com.braravio.workflow.service.BraravioWorkflowActionStrategy;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cabin4jWorkflowActionStrategy")
public class DefaultBraravioWorkflowActionStrategy implements BraravioWorkflowActionStrategy {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioWorkflowActionStrategy.class);

    @Autowired
    private SpringUtils springUtils;

    @Override
    public void execute(final BraravioWorkflowInstance instance, final WorkflowStepData next)
            throws BraravioException {
        // A blank or null action name means the step has no action, so the method returns without
        // running anything.
        if (StringUtils.isNotBlank(next.getAction())) {
            BraravioWorkflowAction action = null;
            try {
                // The name is trimmed so that whitespace around it in the step definition does not
                // break the bean-name lookup.
                action = springUtils.getBean(next.getAction().trim(), BraravioWorkflowAction.class);
            } catch (final Exception e) {
                throw new BraravioException("Exception occured while loading workflow action '" + next.getAction() + "' for step '"
                        + next.getStep() + "' of workflow '" + instance.getWorkflow() + "'.", e);
            }
            // Handles a lookup that completes but yields no bean, as opposed to the throwing case
            // caught above.
            if (null == action) {
                throw new BraravioException("Something went wrong ! Implementation missing for workflow action'"
                        + next.getAction() + "' of step '" + next.getStep() + "' for workflow '"
                        + instance.getWorkflow() + "'.");
            }
            try {
                action.execute(instance);
            } catch (final BraravioException e) {
                // Logged and rethrown unchanged, so the action's own message reaches the caller.
                LOG.error(e.getMessage(), e);
                throw e;
            } catch (final Exception e) {
                // Any other failure is logged with the action, step and workflow, then wrapped
                // with the cause's message appended.
                LOG.error("Exception occured while executing workflow action '{}' of step '{}' for workflow '{}'.",
                        next.getAction(), next.getStep(), instance.getWorkflow(), e);
                throw new BraravioException("Exception occured while executing workflow action '" + next.getAction() + "' of step '"
                        + next.getStep() + "' for workflow '" + instance.getWorkflow() + "'. " + e.getMessage(), e);
            }
        }
    }
}
