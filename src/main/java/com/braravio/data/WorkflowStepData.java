package com.braravio.data;

import java.io.Serializable;
import java.util.List;

/**
 * DTO Class for one step of a compiled workflow design, used by Braravio. It is held by
 * {@link WorkflowData}, so it is Serializable too.
 */
public class WorkflowStepData implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The step id. */
	private String step;

	/** The title. */
	private String title;

	/** The action. */
	private String action;

	/** The entity access groups. */
	private List<String> entityaccessgroups;

	/** The users. */
	private List<String> users;

	/** The groups. */
	private List<String> groups;

	/** The step owners. */
	private List<String> stepowners;

	/** The step owner groups. */
	private List<String> stepownergroups;

	/** The button name. */
	private String buttonname;

	/** The button css. */
	private String buttoncss;

	/** The button priority. */
	private Integer buttonpriority;

	/** The transition message. */
	private String transitionMessage;

	/**
	 * Instantiates a new workflow step data.
	 */
	public WorkflowStepData() {
	}

	/**
	 * Gets the step id.
	 *
	 * @return the step id
	 */
	public String getStep() {
		return step;
	}

	/**
	 * Sets the step id.
	 *
	 * @param step
	 *            the step id to set
	 */
	public void setStep(final String step) {
		this.step = step;
	}

	/**
	 * Gets the title.
	 *
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title.
	 *
	 * @param title
	 *            the title to set
	 */
	public void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * Gets the action.
	 *
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * Sets the action.
	 *
	 * @param action
	 *            the action to set
	 */
	public void setAction(final String action) {
		this.action = action;
	}

	/**
	 * Gets the entity access groups.
	 *
	 * @return the entity access groups
	 */
	public List<String> getEntityaccessgroups() {
		return entityaccessgroups;
	}

	/**
	 * Sets the entity access groups.
	 *
	 * @param entityaccessgroups
	 *            the entity access groups to set
	 */
	public void setEntityaccessgroups(final List<String> entityaccessgroups) {
		// The list is kept by reference and may be null when the design does not name any.
		this.entityaccessgroups = entityaccessgroups;
	}

	/**
	 * Gets the users.
	 *
	 * @return the users
	 */
	public List<String> getUsers() {
		return users;
	}

	/**
	 * Sets the users.
	 *
	 * @param users
	 *            the users to set
	 */
	public void setUsers(final List<String> users) {
		// The list is kept by reference and may be null when the design does not name any.
		this.users = users;
	}

	/**
	 * Gets the groups.
	 *
	 * @return the groups
	 */
	public List<String> getGroups() {
		return groups;
	}

	/**
	 * Sets the groups.
	 *
	 * @param groups
	 *            the groups to set
	 */
	public void setGroups(final List<String> groups) {
		// The list is kept by reference and may be null when the design does not name any.
		this.groups = groups;
	}

	/**
	 * Gets the step owners.
	 *
	 * @return the step owners
	 */
	public List<String> getStepowners() {
		return stepowners;
	}

	/**
	 * Sets the step owners.
	 *
	 * @param stepowners
	 *            the step owners to set
	 */
	public void setStepowners(final List<String> stepowners) {
		// The list is kept by reference and may be null when the design does not name any.
		this.stepowners = stepowners;
	}

	/**
	 * Gets the step owner groups.
	 *
	 * @return the step owner groups
	 */
	public List<String> getStepownergroups() {
		return stepownergroups;
	}

	/**
	 * Sets the step owner groups.
	 *
	 * @param stepownergroups
	 *            the step owner groups to set
	 */
	public void setStepownergroups(final List<String> stepownergroups) {
		// The list is kept by reference and may be null when the design does not name any.
		this.stepownergroups = stepownergroups;
	}

	/**
	 * Gets the button name.
	 *
	 * @return the button name
	 */
	public String getButtonname() {
		return buttonname;
	}

	/**
	 * Sets the button name.
	 *
	 * @param buttonname
	 *            the button name to set
	 */
	public void setButtonname(final String buttonname) {
		this.buttonname = buttonname;
	}

	/**
	 * Gets the button css.
	 *
	 * @return the button css
	 */
	public String getButtoncss() {
		return buttoncss;
	}

	/**
	 * Sets the button css.
	 *
	 * @param buttoncss
	 *            the button css to set
	 */
	public void setButtoncss(final String buttoncss) {
		this.buttoncss = buttoncss;
	}

	/**
	 * Gets the button priority.
	 *
	 * @return the button priority
	 */
	public Integer getButtonpriority() {
		// May be null when never set; callers compare it null-safely.
		return buttonpriority;
	}

	/**
	 * Sets the button priority.
	 *
	 * @param buttonpriority
	 *            the button priority to set
	 */
	public void setButtonpriority(final Integer buttonpriority) {
		this.buttonpriority = buttonpriority;
	}

	/**
	 * Gets the transition message.
	 *
	 * @return the transition message
	 */
	public String getTransitionMessage() {
		return transitionMessage;
	}

	/**
	 * Sets the transition message.
	 *
	 * @param transitionMessage
	 *            the transition message to set
	 */
	public void setTransitionMessage(final String transitionMessage) {
		this.transitionMessage = transitionMessage;
	}
}
