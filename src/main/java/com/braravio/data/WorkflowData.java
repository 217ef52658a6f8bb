package com.braravio.data;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * DTO Class for Workflow Data used by Braravio.
 */
public class WorkflowData implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The code. */
	private String code;

	/** The steps. */
	private Map<String, WorkflowStepData> steps;

	/** The links. */
	private Map<String, Set<String>> links;

	/**
	 * Gets the code.
	 *
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Sets the code.
	 *
	 * @param code
	 *            the code to set
	 */
	public void setCode(final String code) {
		this.code = code;
	}

	/**
	 * Gets the steps.
	 *
	 * @return the steps
	 */
	public Map<String, WorkflowStepData> getSteps() {
		return steps;
	}

	/**
	 * Sets the steps.
	 *
	 * @param steps
	 *            the steps to set
	 */
	public void setSteps(final Map<String, WorkflowStepData> steps) {
		// The map is kept by reference, not copied, so later changes by the caller show through
		// here.
		this.steps = steps;
	}

	/**
	 * Gets the links.
	 *
	 * @return the links
	 */
	public Map<String, Set<String>> getLinks() {
		return links;
	}

	/**
	 * Sets the links.
	 *
	 * @param links
	 *            the links to set
	 */
	public void setLinks(final Map<String, Set<String>> links) {
		// Links map each key to a Set, so a duplicate target under one key is stored only once.
		this.links = links;
	}
}
