/*
 * Contract for running the action attached to the step a workflow instance moves to;
 * implementations report failures as BraravioException.
 */
package com.braravio.workflow.service;

import com.braravio.data.WorkflowStepData;
import com.braravio.entity.BraravioWorkflowInstance;
import com.braravio.exception.BraravioException;

/**
 * Braravio workflow action strategy interface.
 *
 */
public interface BraravioWorkflowActionStrategy {

    void execute(final BraravioWorkflowInstance instance, final WorkflowStepData next) throws BraravioException;
}
