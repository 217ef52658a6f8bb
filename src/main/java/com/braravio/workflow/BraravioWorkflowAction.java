package com.braravio.workflow;

import com.braravio.entity.BraravioWorkflowInstance;

/**
 * Braravio Action Interface. All Workflow action classes must implement this interface.
 *
 */
public interface BraravioWorkflowAction {

    void execute(final BraravioWorkflowInstance instance);
}
