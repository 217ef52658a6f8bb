package com.braravio.workflow.service;

import com.braravio.data.ResponseData;
import com.braravio.data.WorkflowData;
import com.braravio.data.WorkflowStepData;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioUser;
import com.braravio.entity.BraravioWorkflowInstance;
import com.braravio.entity.BraravioWorkflowTemplate;

import java.util.List;
import java.util.Map;

/**
 * This is the interface for managing workflows. Lifecycle of a workflow is
 * managed by this interface.
 *
 */
public interface BraravioWorkflowService {

    /**
     * To check whether a workflow exists for given the item primary key and entity schema
     *
     * @param pk
     * @param schema
     * @return
     */
    public <T> boolean workflowAlreadyExistsForItem(final String pk, final BraravioEntitySchema schema);

    /**
     * Checks whether the given item is checked out by logged in user.
     *
     * This method also checks if the item is assigned to this user to edit.
     *
     * @param pk
     * @param schema
     * @param loggedInUser
     * @return
     */
    public <T> boolean itemEditableByUserInWorkflow(final String pk, final BraravioEntitySchema schema,
            final BraravioUser loggedInUser);

    /**
     * Returns the workflow template for the given code.
     *
     * @param code
     *            : Workflow Code
     * @return
     */
    public BraravioWorkflowTemplate getBraravioWorkflowTemplateForCode(final String code);

    /**
     * Get workflow instance given an PK
     *
     * @param pk
     * @return
     */
    public BraravioWorkflowInstance getBraravioWorkflowInstanceForPK(final String pk);

    /**
     * Returns the json design of a workflow for the given item type and primary key.
     *
     * @param type
     * @param pk
     * @return
     */
    public String getWorkflowDesign(final String type, final String pk);

    /**
     * Updates the workflow design for given item type and primary key
     *
     * @param type
     * @param pk
     * @param data
     */
    public void updateWorkflowDesign(final String type, final String pk, final ResponseData data);

    /**
     * Compiles the given workflow design and returns WorkflowData from it.
     *
     * @param code
     * @param jsonString
     * @return
     */
    public WorkflowData compileWorkflowDesign(final String code, final String jsonString);

    /**
     * Load and return workflow data for given workflow code.
     *
     * @param code
     * @return
     */
    public WorkflowData getWorkflowData(final String code);

    /**
     * Load and return WorkflowData for given Workflow Entity.
     *
     * @param entity
     * @return
     */
    public WorkflowData getWorkflowData(final BraravioWorkflowTemplate entity);

    /**
     * Returns list of all groups which has access to current step of a workflow.
     *
     * @param wfid
     * @return
     */
    public List<String> getAccessGroupsForCurrentStep(final Long wfid);

    /**
     * Returns list of assignees for current step of workflow
     *
     * @param instance
     * @return
     */
    public List<String> getAssigneesForCurrentStep(final BraravioWorkflowInstance instance);

    /**
     * To check whether current user is workflow Owner.
     *
     * @param workflowEntity
     * @return
     */
    public boolean isCurrentUserTemplateOwner(final BraravioWorkflowTemplate workflowEntity);

    /**
     * To check if current user is assignee of current step.
     *
     * @param instance
     * @return
     */
    public boolean isCurrentUserCurrentStepOwner(final BraravioWorkflowInstance instance);

    public void startWorkflow(final String workflowCode, final Map<Object, String> vals, final BraravioUser loggedInUser);

    /**
     * Transitions a workflow instance to another step.
     *
     * @param instancePK
     * @param step
     */
    public void transitionWorkflowToStep(final String instancePK, final String step);

    /**
     * Assigns a workflow instance to another user.
     *
     * @param workflowPK
     * @param assigner
     * @param assignee
     */
    public void assignWorkflowToUser(final String workflowPK, final BraravioUser assigner, final BraravioUser assignee);

    /**
     * To check whether the logged in user can assign to other users
     *
     * @param workflowInstance
     * @param loggedInUser
     * @return
     */
    public boolean hasAssignmentRights(final BraravioWorkflowInstance workflowInstance, final BraravioUser loggedInUser);

    /**
     * Returns the list of next allowed steps for a workflow instance.
     *
     * @param workflowInstance
     * @return
     */
    public List<WorkflowStepData> getNextSteps(final BraravioWorkflowInstance workflowInstance);

}
